/*
 * Walks the user through a chain of up to seven ShowcaseView overlays on a training-model screen,
 * each pointing at one view or menu item. The public entry step builds the first overlay. Each
 * overlay's click listener hides it and builds the next, so control moves from step to step only
 * through user clicks. Step 2 runs only when the logged user has a personal trainer, and step 4 is
 * skipped when the remove menu item is hidden. All steps share one activity reference held by a
 * static singleton, which the last step clears.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;
import br.com.calnotia.activity.TrainModelActivity;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class MountTrainHeaderHelp {

	/**
	 * Shared instance. The final step sets it back to null, so the next getInstance call starts
	 * from a new object.
	 */
	private static MountTrainHeaderHelp instance;

	private BaseActivity activity;

	/**
	 * Holds one overlay per step, so each step's own listener can hide it. showInstrucoes2 and
	 * showInstrucoes4 stay null when their steps are skipped.
	 */
	private ShowcaseView showInstrucoes1,showInstrucoes2,showInstrucoes3,showInstrucoes4,showInstrucoes5,showInstrucoes6,showInstrucoes7;

	private MountTrainHeaderHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reuses the existing instance but always rebinds it to the given activity, so the overlays
	 * are built against whichever screen asked last.
	 */
	public static MountTrainHeaderHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new MountTrainHeaderHelp(activity);
		}
		instance.activity = activity;

		return instance;
	}
	
	public void exibeInstrucoesPasso1(){
		
		// Only this entry step checks the API level. The other steps are private and reached only
		// from this listener chain, so they are never built below Honeycomb.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget vt = new ViewTarget(R.id.textView1, activity);

			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(vt)
					.useDecorViewAsParent()
					.setContentTitle(R.string.help_mount_train_header_passo1_title)
					.setContentText(R.string.help_mount_train_header_passo1_txt)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showInstrucoes1.hide();
							// Users with a personal trainer see the athlete-container step next.
							// Everyone else jumps straight to the header step, and showInstrucoes2
							// is left null.
							if (activity.getLoggedUser().getPersonalTrainer() != null){
								exibeInstrucoesPasso2();
							} else {
								exibeInstrucoesPasso3();
							}
						}
					}).build();
		}
		
	}
	
	private void exibeInstrucoesPasso2(){
		ViewTarget vt = new ViewTarget(R.id.containerAthlete, activity);

		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_mount_train_header_passo2_title)
				.setContentText(R.string.help_mount_train_header_passo2_txt)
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
		
		// Focus moves to the header before the target is created from its id.
		activity.findViewById(R.id.view_train_header).requestFocus();
		
		ViewTarget vt = new ViewTarget(R.id.view_train_header, activity);

		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_mount_train_header_passo3_title)
				.setContentText(R.string.help_mount_train_header_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showInstrucoes3.hide();
						

						exibeInstrucoesPasso4();
					}
				}).build();
		
	}
	
	private void exibeInstrucoesPasso4(){
		
		activity.findViewById(R.id.labelNome).requestFocus();
		
		// Requires the activity to be a TrainModelActivity whose menu field is already set; for
		// any other BaseActivity the cast throws ClassCastException. When the remove item is
		// hidden (a new program, per the inline comment), no overlay is built for this step and
		// the tour goes straight to step 5.
		if (!((TrainModelActivity) activity).menu.findItem(R.id.menu_remove).isVisible()) {
			// programa novo: sem remover
			exibeInstrucoesPasso5();
			// The return stops the remove overlay from being built after step 5 has already
			// started.
			return;
		}
		ViewTarget vt = new ViewTarget(R.id.menu_remove, activity);

		showInstrucoes4 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_mount_train_header_passo4_title)
				.setContentText(R.string.help_mount_train_header_passo4_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showInstrucoes4.hide();
						

						exibeInstrucoesPasso5();
					}
				}).build();
		
	}
	
	private void exibeInstrucoesPasso5(){
		ViewTarget vt = new ViewTarget(R.id.menu_add_day, activity);

		showInstrucoes5 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_mount_train_header_passo5_title)
				.setContentText(R.string.help_mount_train_header_passo5_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showInstrucoes5.hide();
						

						exibeInstrucoesPasso6();
					}
				}).build();
	}
	
	private void exibeInstrucoesPasso6(){
		ViewTarget vt = new ViewTarget(R.id.menu_copy, activity);

		showInstrucoes6 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_mount_train_header_passo6_title)
				.setContentText(R.string.help_mount_train_header_passo6_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showInstrucoes6.hide();
						

						exibeInstrucoesPasso7();
					}
				}).build();
	}
	
	private void exibeInstrucoesPasso7(){
		ViewTarget vt = new ViewTarget(R.id.menu_save, activity);

		// This last step uses the Finish style; the other six use CustomShowcaseTheme2.
		showInstrucoes7 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_mount_train_header_passo7_title)
				.setContentText(R.string.help_mount_train_header_passo7_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (showInstrucoes7 != null) {
							showInstrucoes7.hide();
						}

						// Dropping every overlay, the activity and the static instance ends the
						// tour. A later getInstance call builds a fresh helper instead of reusing
						// this one.
						showInstrucoes1 = null;
						showInstrucoes2 = null;
						showInstrucoes3 = null;
						showInstrucoes4 = null;
						showInstrucoes5 = null;
						showInstrucoes6 = null;
						showInstrucoes7 = null;
						
						activity = null;
						instance = null;
					}
				}).build();
	}
}
