/*
 * Runs a seven-step ShowcaseView tour over the exercise screen, with each overlay pointing at one
 * view or menu item and showing its own title and text. A single shared instance holds the current
 * activity and every step's overlay. Only exibeInstrucoesPasso1 is public; each later step is
 * built from the click handler of the step before, which first hides its own overlay. Clicking the
 * last overlay clears all fields and the static instance, so the next getInstance call starts from
 * a fresh object.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.ExerciseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ExerciseHelper {

	/**
	 * Shared across calls; it stays set, with its activity reference, until the last step is
	 * clicked.
	 */
	private static ExerciseHelper instance;

	/**
	 * Each field keeps one step's overlay so that the step's own click handler can hide it.
	 */
	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;
	private ShowcaseView showInstrucoes4;
	private ShowcaseView showInstrucoes5;
	private ShowcaseView showInstrucoes6;
	private ShowcaseView showInstrucoes7;
	private BaseActivity activity;

	private ExerciseHelper(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reuses the existing instance but always replaces its activity, so the tour draws over the
	 * screen passed most recently. Each step reads the field when it runs, so a call made mid-tour
	 * moves the remaining steps to the new activity.
	 */
	public static ExerciseHelper getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new ExerciseHelper(activity);
		}

		instance.activity = activity;
		return instance;
	}

	public void exibeInstrucoesPasso1() {
		// Below Honeycomb nothing is shown, and the whole tour is skipped because every later step
		// is reached only through this overlay.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ViewTarget target = new ViewTarget(R.id.textView1, activity);

			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(target)
					.useDecorViewAsParent()
					.setContentTitle(R.string.help_exercise_passo1_title)
					.setContentText(R.string.help_exercise_passo1_txt)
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

	/**
	 * Requires the activity to be an ExerciseActivity, since the cast fails otherwise. Focus moves
	 * to its layoutExercise before that view is targeted.
	 */
	private void exibeInstrucoesPasso2() {
		((ExerciseActivity) activity).layoutExercise.requestFocus();

		ViewTarget target = new ViewTarget(R.id.layoutExercise, activity);

		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_exercise_passo2_title)
				.setContentText(R.string.help_exercise_passo2_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes2.hide();
						exibeInstrucoesPasso3();
					}
				}).build();
	}

	private void exibeInstrucoesPasso3() {
		// The layout must contain labelNomeExercicio, or findViewById returns null and
		// requestFocus throws. Focus goes there before the overlay targets the menu_remove item.
		activity.findViewById(R.id.labelNomeExercicio)
				.requestFocus();

		ViewTarget target = new ViewTarget(R.id.menu_remove, activity);

		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_exercise_passo3_title)
				.setContentText(R.string.help_exercise_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes3.hide();
						exibeInstrucoesPasso4();
					}
				}).build();
	}

	/**
	 * Steps four to six differ only in the menu item they target and the strings they show.
	 */
	private void exibeInstrucoesPasso4() {
		ViewTarget target = new ViewTarget(R.id.menu_add_group, activity);

		showInstrucoes4 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_exercise_passo4_title)
				.setContentText(R.string.help_exercise_passo4_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes4.hide();
						exibeInstrucoesPasso5();
					}
				}).build();
	}

	private void exibeInstrucoesPasso5() {
		ViewTarget target = new ViewTarget(R.id.menu_add_image, activity);

		showInstrucoes5 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_exercise_passo5_title)
				.setContentText(R.string.help_exercise_passo5_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes5.hide();
						exibeInstrucoesPasso6();
					}
				}).build();
	}

	private void exibeInstrucoesPasso6() {
		ViewTarget target = new ViewTarget(R.id.menu_copy, activity);

		showInstrucoes6 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_exercise_passo6_title)
				.setContentText(R.string.help_exercise_passo6_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes6.hide();
						exibeInstrucoesPasso7();
					}
				}).build();
	}

	/**
	 * Last step: it uses the Finish style and tears the tour down instead of chaining to another
	 * step.
	 */
	private void exibeInstrucoesPasso7() {
		ViewTarget target = new ViewTarget(R.id.menu_save, activity);

		showInstrucoes7 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(R.string.help_exercise_passo7_title)
				.setContentText(R.string.help_exercise_passo7_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Skips hide when the field is already null, as on a further click after
						// the reset below has run.
						if (showInstrucoes7 != null) {
							showInstrucoes7.hide();
						}
						// Dropping the overlays, the activity and the static instance lets a later
						// getInstance build a new helper that holds no reference to a finished
						// screen.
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
