/*
 * Shows three chained ShowcaseView overlays, pointing first at textView1, then at the
 * seekPercentual control, then at the btoSave button. A shared instance holds the activity and the
 * overlays. Each overlay's click hides it and builds the next, and the last click clears all
 * fields and the static instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ExerciseUsedMuscleHelp {

	private static ExerciseUsedMuscleHelp instance;

	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;
	private BaseActivity activity;

	private ExerciseUsedMuscleHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reuses the instance but always swaps in the given activity, which later steps read when they
	 * are built.
	 */
	public static ExerciseUsedMuscleHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new ExerciseUsedMuscleHelp(activity);
		}

		instance.activity = activity;
		return instance;
	}

	public void exibeInstrucoesPasso1() {
		// On API levels below Honeycomb no overlay is built, so none of the three steps appears.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ViewTarget target = new ViewTarget(R.id.textView1, activity);

			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(target)
					.useDecorViewAsParent()
					.setContentTitle(
							R.string.help_exercise_used_muscle_passo1_title)
					.setContentText(R.string.help_exercise_used_muscle_passo1_txt)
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

	private void exibeInstrucoesPasso2() {
		ViewTarget target = new ViewTarget(R.id.seekPercentual, activity);

		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(
						R.string.help_exercise_used_muscle_passo2_title)
				.setContentText(R.string.help_exercise_used_muscle_passo2_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes2.hide();
						exibeInstrucoesPasso3();
					}
				}).build();
	}

	/**
	 * Final step: it uses the Finish style, and its click handler resets state instead of chaining
	 * to another step.
	 */
	private void exibeInstrucoesPasso3() {
		ViewTarget target = new ViewTarget(R.id.btoSave, activity);

		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(
						R.string.help_exercise_used_muscle_passo3_title)
				.setContentText(R.string.help_exercise_used_muscle_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The check lets a repeated click pass once the fields below are already
						// cleared.
						if (showInstrucoes3 != null) {
							showInstrucoes3.hide();
						}
						showInstrucoes1 = null;
						showInstrucoes2 = null;
						showInstrucoes3 = null;
						// With the static instance cleared, the next getInstance creates a fresh
						// helper instead of reusing this one and its activity.
						activity = null;
						instance = null;
					}
				}).build();
	}
}
