/*
 * Guides the user through three ShowcaseView overlays on a personal information screen, covering
 * an intro, the photo view and the save button. The public first step checks the API level, and
 * each overlay's listener hides it and builds the next. The singleton and its activity are not
 * cleared at the end, so the helper stays bound to the last screen until getInstance is called
 * again.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class PersonalInformationHelp {

	private static PersonalInformationHelp instance;

	private BaseActivity activity;

	/**
	 * Each step stores its overlay here so its listener can hide it.
	 */
	private ShowcaseView showInstrucoes1,showInstrucoes2,showInstrucoes3,showInstrucoes4;

	private PersonalInformationHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps one instance and rebinds its activity on every call, so the steps always target views
	 * of the most recent caller.
	 */
	public static PersonalInformationHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new PersonalInformationHelp(activity);
		}
		instance.activity = activity;

		return instance;
	}
	
	public void exibeInstrucoesPasso1(){
		
		// The later steps are private and only follow this one, so they share this API-level gate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget vt = new ViewTarget(R.id.textView1, activity);

			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(vt)
					.useDecorViewAsParent()
					.setContentTitle(R.string.help_personal_information_passo1_title)
					.setContentText(R.string.help_personal_information_passo1_txt)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showInstrucoes1.hide();
							

							exibeInstrucoesPasso2();
						}
					}).build();
		}
		
	}
	
	private void exibeInstrucoesPasso2(){
		ViewTarget vt = new ViewTarget(R.id.photo, activity);

		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_personal_information_passo2_title)
				.setContentText(R.string.help_personal_information_passo2_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showInstrucoes2.hide();
						

						exibeInstrucoesPasso3();
					}
				}).build();
		
	}
	
	private void exibeInstrucoesPasso3(){
		
		ViewTarget vt = new ViewTarget(R.id.btoSave, activity);

		// This final step keeps the regular style, and its listener only hides the overlay without
		// clearing any state.
		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_personal_information_passo3_title)
				.setContentText(R.string.help_personal_information_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showInstrucoes3.hide();
					}
				}).build();
		
	}
}
