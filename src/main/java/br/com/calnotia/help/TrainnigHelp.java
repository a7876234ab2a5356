/*
 * Guides the user through the training list screen with up to five showcase overlays whose texts,
 * targets and length depend on the logged user. Step 1 picks between stand-alone, athlete and
 * trainer texts, and step 2 jumps to step 4 for athletes. Step 4 ends the chain when the user has
 * no personal trainer; otherwise step 5, on the training model button, follows. A static instance
 * holds the activity and the built overlays between clicks, and each ending click clears them
 * along with the instance so the next getInstance starts over.
 */
package br.com.calnotia.help;

import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Subtela de listagem de Treinos.
 */
public class TrainnigHelp {

	private static TrainnigHelp instance = null;
	
	private BaseActivity activity;
	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;
	private ShowcaseView showInstrucoes4;
	private ShowcaseView showInstrucoes5;
	
	private TrainnigHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reuses or creates the shared helper and rebinds its activity on every call.
	 */
	public static TrainnigHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new TrainnigHelp(activity);
		}
		instance.activity = activity;
		return instance;
	}

	public void exibeInstrucoesPasso1() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			// The trainer text is the default. isStandAlone returning TRUE takes priority over
			// having an athlete, and Boolean.TRUE.equals treats a null result as not stand-alone.
			int txt = R.string.help_trainning_passo1_treinador_txt;
			if (Boolean.TRUE.equals(activity.getLoggedUser().isStandAlone())) 
				txt = R.string.help_trainning_passo1_atleta_individual_txt;
			else if (activity.getLoggedUser().getAthlete() != null) 
				txt = R.string.help_trainning_passo1_atleta_txt;
			
			ViewTarget target = new ViewTarget(R.id.btoTreinar, activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(target).useDecorViewAsParent()
					.setContentTitle(R.string.help_trainning_passo1_title)
					.setContentText(txt)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showInstrucoes1.hide();
							exibeInstrucoesPasso2();
						}
					}).build();
		}
	}

	private void exibeInstrucoesPasso2() {
		// Same rule as step 1 minus the stand-alone case: any non-null athlete gets the athlete
		// text.
		int txt = R.string.help_trainning_passo2_treinador_txt;
		if (activity.getLoggedUser().getAthlete() != null) 
			txt = R.string.help_trainning_passo2_atleta_txt;
		
		ViewTarget target = new ViewTarget(R.id.btoListarTreinosExecutados, activity);
		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_trainning_passo2_title)
				.setContentText(txt)
				.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes2.hide();
						// Users with an athlete skip step 3, the exercise list button, and go
						// straight to the build button.
						if (activity.getLoggedUser().getAthlete() != null) 
							exibeInstrucoesPasso4();
						else
							exibeInstrucoesPasso3();
					}
				}).build();
	}

	private void exibeInstrucoesPasso3() {
		int txt = R.string.help_trainning_passo3_treinador_txt;
		// The athlete text needs a non-null athlete and isStandAlone returning exactly FALSE; a
		// null result counts as neither and keeps the trainer text.
		if (activity.getLoggedUser().getAthlete() != null && Boolean.FALSE.equals(activity.getLoggedUser().isStandAlone())) 
			txt = R.string.help_trainning_passo3_atleta_txt;
		
		ViewTarget target = new ViewTarget(R.id.btoListarExercicios, activity);
		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_trainning_passo3_title)
				.setContentText(txt)
				.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes3.hide();
						exibeInstrucoesPasso4();
					}
				}).build();
	}

	private void exibeInstrucoesPasso4() {
		int txt = R.string.help_trainning_passo4_treinador_txt;
		// Non-stand-alone athletes get the bottom build button as target. For example, athlete set
		// and isStandAlone FALSE gives btoMontarTreinoBottom, while a stand-alone athlete keeps
		// btoMontarTreino.
		int bto = R.id.btoMontarTreino;
		if (activity.getLoggedUser().getAthlete() != null && Boolean.FALSE.equals(activity.getLoggedUser().isStandAlone())) { 
			txt = R.string.help_trainning_passo4_atleta_txt;
			bto = R.id.btoMontarTreinoBottom;
		}
		
		ViewTarget target = new ViewTarget(bto, activity);
		showInstrucoes4 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_trainning_passo4_title)
				.setContentText(txt)
				.setStyle(activity.getLoggedUser().getPersonalTrainer() == null ? R.style.CustomShowcaseTheme2Finish : R.style.CustomShowcaseTheme2)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The personal trainer is read again at click time, not captured when the
						// overlay was built.
						if (activity.getLoggedUser().getPersonalTrainer() == null) {
							if (showInstrucoes4 != null) 
								showInstrucoes4.hide();
							
							showInstrucoes1 = null;
							showInstrucoes2 = null;
							showInstrucoes3 = null;
							showInstrucoes4 = null;
							activity = null;
							instance = null;
						} else {
							// With a personal trainer, step 5 highlights the training model button
							// before the chain ends.
							showInstrucoes4.hide();
							exibeInstrucoesPasso5();
						}
					}
				}).build();
	}
	
	private void exibeInstrucoesPasso5() {
		ViewTarget target = new ViewTarget(R.id.btoModeloTreino, activity);
		showInstrucoes5 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_trainning_passo5_title)
				.setContentText(R.string.help_trainning_passo5_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (showInstrucoes5 != null) 
							showInstrucoes5.hide();
						
						// Same teardown as the no-trainer branch of step 4, plus the fifth
						// overlay.
						showInstrucoes1 = null;
						showInstrucoes2 = null;
						showInstrucoes3 = null;
						showInstrucoes4 = null;
						showInstrucoes5 = null;
						activity = null;
						instance = null;
					}
				}).build();
	}
}
