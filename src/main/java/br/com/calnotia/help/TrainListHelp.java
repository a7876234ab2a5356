/*
 * Guides the user through the training list screen with a chain of ShowcaseView overlays whose
 * path depends on the logged-in user read from the activity. exibeInstrucoesPasso1 on the shared
 * helper from getInstance starts the tour, and each overlay's click hides it and builds the next
 * one. A personal-trainer record adds the step on labelAthlete. That record, or the standalone
 * flag, adds the step on btoNovo. The athlete record chooses between the athlete and trainer
 * wording of the first and last texts. The final overlay's click clears every field and the static
 * instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class TrainListHelp {
	
	private static TrainListHelp					instance;
	private BaseActivity							activity;
	
	private ShowcaseView							showInstrucoes1;
	/**
	 * Built only for users with a personal-trainer record; it uses the passo2 strings, so from
	 * here on the string numbering runs one ahead of the method names.
	 */
	private ShowcaseView							showInstrucoesEscolha;
	private ShowcaseView							showInstrucoes2;
	private ShowcaseView							showInstrucoes3;
	private ShowcaseView							showInstrucoes4;
	
	private TrainListHelp(BaseActivity activity) {
		super();
		this.activity = activity;
	}
	
	public static TrainListHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new TrainListHelp(activity);
		}
		instance.activity = activity;
		return instance;
	}
	
	public void exibeInstrucoesPasso1() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int texto;
			// The user is read again each time this step runs; an athlete record selects the
			// athlete text, and otherwise the trainer text is used.
			if (activity.getLoggedUser().getAthlete() != null) {
				texto = R.string.help_train_list_passo1_atleta_txt;
			} else {
				texto = R.string.help_train_list_passo1_treinador_txt;
			}
			ViewTarget target = new ViewTarget(R.id.textView1, activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
			    .setTarget(target)
			    .useDecorViewAsParent()
			    .setContentTitle(R.string.help_train_list_passo1_title)
			    .setContentText(texto)
			    .setStyle(R.style.CustomShowcaseTheme2)
			    .setOnClickListener(new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	showInstrucoes1.hide();
				    	// Example: a user with a trainer record sees textView1, labelAthlete,
				    	// btoCarregar, btoNovo, container_accordion, five overlays; a
				    	// non-standalone user with neither record skips labelAthlete and btoNovo
				    	// and sees three, all with trainer wording.
				    	if (activity.getLoggedUser().getPersonalTrainer() != null) {
				    		exibeInstrucoesEscolha();
				    	} else {
				    		exibeInstrucoesPasso2();
				    	}
				    }
			    })
			    .build();
		}
	}
	
	private void exibeInstrucoesEscolha() {
		ViewTarget target = new ViewTarget(R.id.labelAthlete, activity);
		showInstrucoesEscolha = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_train_list_passo2_title)
		    .setContentText(R.string.help_train_list_passo2_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	showInstrucoesEscolha.hide();
			    	exibeInstrucoesPasso2();
			    }
		    })
		    .build();
	}
	
	private void exibeInstrucoesPasso2() {
		ViewTarget target = new ViewTarget(R.id.btoCarregar, activity);
		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_train_list_passo3_title)
		    .setContentText(R.string.help_train_list_passo3_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	showInstrucoes2.hide();
			    	// btoNovo is shown to users with a trainer record and to standalone users;
			    	// everyone else goes straight to the last step.
			    	if (activity.getLoggedUser().getPersonalTrainer() != null || activity.getLoggedUser().isStandAlone()) {
			    		exibeInstrucoesPasso3();
			    	} else {
			    		exibeInstrucoesPasso4();
			    	}
			    	
			    }
		    })
		    .build();
	}
	
	private void exibeInstrucoesPasso3() {
		ViewTarget target = new ViewTarget(R.id.btoNovo, activity);
		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_train_list_passo4_title)
		    .setContentText(R.string.help_train_list_passo4_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	showInstrucoes3.hide();
			    	exibeInstrucoesPasso4();
			    }
		    })
		    .build();
	}
	
	private void exibeInstrucoesPasso4() {
		int texto;
		// The athlete text needs both an athlete record and a standalone flag equal to false, so a
		// standalone athlete gets the trainer text.
		if (activity.getLoggedUser().getAthlete() != null && Boolean.FALSE.equals(activity.getLoggedUser().isStandAlone())) {
			// é um atleta
			texto = R.string.help_train_list_passo5_atleta_txt;
		} else {
			texto = R.string.help_train_list_passo5_treinador_txt;
		}
		ViewTarget target = new ViewTarget(R.id.container_accordion, activity);
		showInstrucoes4 = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_train_list_passo5_title)
		    .setContentText(texto)
		    .setStyle(R.style.CustomShowcaseTheme2Finish)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	if (showInstrucoes4 != null) {
			    		showInstrucoes4.hide();
			    	}
			    	// Releasing the overlays, the activity and the static instance ends this tour;
			    	// the next getInstance call builds a fresh helper.
			    	showInstrucoes1 = null;
					showInstrucoes2 = null;
					showInstrucoes3 = null;
					showInstrucoes4 = null;
					
					showInstrucoesEscolha = null;
					activity = null;
					instance = null;
			    }
		    })
		    .build();
	}
	
}
