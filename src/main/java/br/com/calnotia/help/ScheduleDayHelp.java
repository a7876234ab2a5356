/*
 * Presents a three-step ShowcaseView tour of a day schedule screen, covering an intro text, the
 * new button and the accordion container. The public first step checks the API level and builds
 * the first overlay, and each overlay's listener hides it and builds the next. The final step
 * hides its overlay and clears every field and the static singleton, so a later tour starts from a
 * new helper.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ScheduleDayHelp {

	private static ScheduleDayHelp instance;

	private BaseActivity activity;

	/**
	 * Holds the overlay of each step, so the step's listener can hide it.
	 */
	private ShowcaseView showInstrucoes1,showInstrucoes2,showInstrucoes3;

	private ScheduleDayHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Single shared helper. Each call rebinds it to the given activity, because the steps find
	 * their target views through that field.
	 */
	public static ScheduleDayHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new ScheduleDayHelp(activity);
		}
		instance.activity = activity;

		return instance;
	}
	
	public void exibeInstrucoesPasso1(){
		
		// This check gates the whole tour, because the private steps are only reached from this
		// overlay's listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget vt = new ViewTarget(R.id.textView1, activity);

			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(vt)
					.useDecorViewAsParent()
					.setContentTitle(R.string.help_schedule_day_passo1_title)
					.setContentText(R.string.help_schedule_day_passo1_txt)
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
		ViewTarget vt = new ViewTarget(R.id.btoNovo, activity);

		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_schedule_day_passo2_title)
				.setContentText(R.string.help_schedule_day_passo2_txt)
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
		ViewTarget vt = new ViewTarget(R.id.container_accordion, activity);

		// The Finish style marks the end of the tour.
		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_schedule_day_passo3_title)
				.setContentText(R.string.help_schedule_day_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (showInstrucoes3 != null) {
							showInstrucoes3.hide();
						}
						
						// Releasing the overlays and the activity and resetting the singleton ends
						// the tour. The next getInstance call builds a new instance.
						showInstrucoes1 = null;
						showInstrucoes2 = null;
						showInstrucoes3 = null;
						
						activity = null;
						instance = null;
					}
				}).build();
		
	}
}
