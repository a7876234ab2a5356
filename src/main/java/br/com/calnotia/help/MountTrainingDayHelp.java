/*
 * Runs a four-step ShowcaseView tour over a training-day editing screen, covering the name label,
 * the add-exercise button, the exercise area and then the save button. The public first step
 * checks the API level and builds its overlay. Each overlay's click listener hides it and builds
 * the next. The third step picks its target from what is currently visible, and the last step
 * clears the overlays, the activity and the static singleton.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class MountTrainingDayHelp {

	private static MountTrainingDayHelp instance;

	private BaseActivity activity;

	private ShowcaseView showInstrucoes1,showInstrucoes2,showInstrucoes3,showInstrucoes4;

	private MountTrainingDayHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Creates the singleton once and rebinds it to the caller's activity on every call, because
	 * each step resolves its views through that field.
	 */
	public static MountTrainingDayHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new MountTrainingDayHelp(activity);
		}
		instance.activity = activity;

		return instance;
	}
	
	public void exibeInstrucoesPasso1(){
		
		// The later steps are private and reached only through this chain, so this single check
		// gates the whole tour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget vt = new ViewTarget(R.id.labelNome, activity);

			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(vt)
					.useDecorViewAsParent()
					.setContentTitle(R.string.help_mount_train_day_passo1_title)
					.setContentText(R.string.help_mount_train_day_passo1_txt)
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
		ViewTarget vt = new ViewTarget(R.id.btoAddExercise, activity);

		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_mount_train_day_passo2_title)
				.setContentText(R.string.help_mount_train_day_passo2_txt)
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
		
		// The target defaults to the add text and switches to the exercise container when that
		// container is visible. For example, with exercises listed (container VISIBLE) the overlay
		// points at the list, while a GONE or INVISIBLE container leaves it on txtAdicionar.
		int id = R.id.txtAdicionar;
		
		if (activity.findViewById(R.id.container_exercises).getVisibility() == View.VISIBLE){
			id = R.id.container_exercises;
		}
		
		ViewTarget vt = new ViewTarget(id, activity);

		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_mount_train_day_passo3_title)
				.setContentText(R.string.help_mount_train_day_passo3_txt)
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
		
		ViewTarget vt = new ViewTarget(R.id.btoSave, activity);

		// The Finish style marks this as the final step.
		showInstrucoes4 = new ShowcaseView.Builder(activity, false)
				.setTarget(vt)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_mount_train_day_passo4_title)
				.setContentText(R.string.help_mount_train_day_passo4_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (showInstrucoes4 != null) {
							showInstrucoes4.hide();
						}
						
						// Clearing all state here ends the tour. The next getInstance call creates
						// a new helper bound to whatever activity it is given.
						showInstrucoes1 = null;
						showInstrucoes2 = null;
						showInstrucoes3 = null;
						showInstrucoes4 = null;	
						
						activity = null;
						instance = null;
					}
				}).build();
		
	}
}
