/*
 * Chains showcase overlays on the training execution screen: a title step, then an athlete label
 * step only for users with a personal trainer, then the load button, then the calendar. One static
 * instance keeps the activity and the overlays between clicks. getInstance refreshes its activity,
 * exibeInstrucoesPasso1 starts the chain, and each click hides the current overlay and builds the
 * next. The final click drops the references and clears the static instance so the next request
 * builds a new helper.
 */
package br.com.calnotia.help;

import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Subtela de execução dos treinos.
 */
public class TrainResultsHelp {

	private static TrainResultsHelp instance = null;
	
	private BaseActivity activity;
	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoesAtleta;
	private ShowcaseView showInstrucoes3;
	private ShowcaseView showInstrucoes4;
	
	private TrainResultsHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reuses the shared instance if present but rebinds it to the given activity on every call.
	 */
	public static TrainResultsHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new TrainResultsHelp(activity);
		}
		instance.activity = activity;
		return instance;
	}

	public void exibeInstrucoesPasso1() {
		// On devices below Honeycomb no overlay is built and the chain does not start.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			// Defaults to the trainer text; a logged user with a non-null athlete gets the athlete
			// text instead.
			int txt = R.string.help_train_results_passo1_treinador_txt;
			if (activity.getLoggedUser().getAthlete() != null) 
				txt = R.string.help_train_results_passo1_atleta_txt;
			
			ViewTarget target = new ViewTarget(R.id.textView1, activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(target).useDecorViewAsParent()
					.setContentTitle(R.string.help_train_results_passo1_title)
					.setContentText(txt)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showInstrucoes1.hide();
							// The branch tests for a non-null personal trainer, not the athlete
							// check above, so a user who has both gets the athlete text in step 1
							// and still sees the athlete label step.
							if (activity.getLoggedUser().getPersonalTrainer() != null) 
								exibeInstrucoesPassoAtleta();
							else
								exibeInstrucoesPasso3();
						}
					}).build();
		}
	}
	
	private void exibeInstrucoesPassoAtleta() {
		ViewTarget target = new ViewTarget(R.id.labelAthlete, activity);
		showInstrucoesAtleta = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_train_results_passoAtleta_title)
				.setContentText(R.string.help_train_results_passoAtleta_txt)
				.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoesAtleta.hide();
						exibeInstrucoesPasso3();
					}
				}).build();
	}

	private void exibeInstrucoesPasso3() {
		ViewTarget target = new ViewTarget(R.id.btoCarregar, activity);
		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_train_results_passo3_title)
				.setContentText(R.string.help_train_results_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes3.hide();
						exibeInstrucoesPasso4();
					}
				}).build();
	}

	private void exibeInstrucoesPasso4() {
		ViewTarget target = new ViewTarget(R.id.calendar1, activity);
		showInstrucoes4 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_train_results_passo4_title)
				.setContentText(R.string.help_train_results_passo4_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (showInstrucoes4 != null) 
							showInstrucoes4.hide();
						
						// Clears the kept overlays and the activity, and nulls the static
						// instance, so a later getInstance constructs a new helper.
						showInstrucoes1 = null;
						showInstrucoesAtleta = null;
						showInstrucoes3 = null;
						activity = null;
						instance = null;
					}
				}).build();
	}
}
