/*
 * Guides the user through the exercise list with up to four ShowcaseView overlays, chained so that
 * each overlay's click hides it and builds the next. The shared instance keeps the activity and a
 * search-only flag, and every getInstance call replaces both. The logged user's trainer and
 * stand-alone state, together with that flag, decide whether the third step runs and which text
 * the last one shows. Clicking the final overlay clears the fields and the static instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ExerciseListHelp {

	private static ExerciseListHelp instance;

	/**
	 * Set through getInstance and read both when step two branches and when step four picks its
	 * text.
	 */
	private boolean somentePesquisa = false;
	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;
	private ShowcaseView showInstrucoes4;
	private BaseActivity activity;

	private ExerciseListHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * The flag given here overwrites the previous one even when the instance is reused.
	 */
	public static ExerciseListHelp getInstance(BaseActivity activity,
			boolean somentePesquisa) {
		if (instance == null) {
			instance = new ExerciseListHelp(activity);
		}

		instance.activity = activity;
		instance.somentePesquisa = somentePesquisa;
		return instance;
	}

	public void exibeInstrucoesPasso1() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ViewTarget target = new ViewTarget(R.id.textView1, activity);

			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(target)
					.useDecorViewAsParent()
					.setContentTitle(
							R.string.help_exercise_list_passo1_title)
					.setContentText(R.string.help_exercise_list_passo1_txt)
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
		ViewTarget target = new ViewTarget(R.id.btoCarregar, activity);

		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(
						R.string.help_exercise_list_passo2_title)
				.setContentText(R.string.help_exercise_list_passo2_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes2.hide();
						// athletes without a trainer, or search-only mode, skip the "new" step
						if ((activity.getLoggedUser().getPersonalTrainer() == null && !activity
								.getLoggedUser().isStandAlone()) || somentePesquisa) {
							exibeInstrucoesPasso4();
						} else {
							exibeInstrucoesPasso3();
						}
					}
				}).build();
	}

	private void exibeInstrucoesPasso3() {
		ViewTarget target = new ViewTarget(R.id.btoNovo, activity);

		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(
						R.string.help_exercise_list_passo3_title)
				.setContentText(R.string.help_exercise_list_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes3.hide();
						exibeInstrucoesPasso4();
					}
				}).build();
	}

	private void exibeInstrucoesPasso4() {
		// The text is chosen so that the last matching rule wins. The athlete text is the default,
		// the trainer text applies when the user has a trainer or is stand-alone, and the choice
		// text applies whenever search-only is set. For example, a stand-alone user in search-only
		// mode gets the choice text.
		int texto = R.string.help_exercise_list_passo4_atleta_txt;
		if ((activity.getLoggedUser().getPersonalTrainer() != null || activity
				.getLoggedUser().isStandAlone())) {
			texto = R.string.help_exercise_list_passo4_treinador_txt;
		}
		if (somentePesquisa) {
			texto = R.string.help_exercise_list_passo4_escolha_txt;
		}
		
		ViewTarget target = new ViewTarget(R.id.container_accordion, activity);

		showInstrucoes4 = new ShowcaseView.Builder(activity, false)
				.setTarget(target)
				.useDecorViewAsParent()
				.setContentTitle(
						R.string.help_exercise_list_passo4_title)
				.setContentText(texto)
				.setStyle(R.style.CustomShowcaseTheme2Finish)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guarded because a further click after the reset below finds the field
						// null.
						if (showInstrucoes4 != null) {
							showInstrucoes4.hide();
						}
						// Clearing everything, including the static instance, makes the next
						// getInstance start a new helper.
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
