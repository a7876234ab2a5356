/*
 * Runs a guided tour over the athlete search screen as a chain of ShowcaseView overlays, each
 * highlighting one view. A caller gets the shared helper through getInstance, which binds it to
 * the current activity and search-only flag, then calls exibeInstrucoesPasso1. Every later step is
 * started only from the click listener of the previous overlay, so the steps run strictly in
 * sequence. The search-only flag swaps the texts of the first and last steps and skips the step on
 * btoNovo. The last overlay's click clears every field, including the static instance, which ends
 * the tour.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class SearchAthleteHelp {
	
	/**
	 * Single shared helper; it is set to null when the tour finishes, so the next getInstance call
	 * builds a new one.
	 */
	private static SearchAthleteHelp				instance;
	private BaseActivity							activity;
	
	private ShowcaseView							showInstrucoes1;
	private ShowcaseView							showInstrucoesEscolha;
	private ShowcaseView							showInstrucoes2;
	private ShowcaseView							showInstrucoes3;
	private ShowcaseView							showInstrucoes4;
	
	/**
	 * When true, steps 1 and 4 use the search-only texts and step 3 is skipped; every getInstance
	 * call rewrites it.
	 */
	private boolean									somentePesquisa			= false;
	
	private SearchAthleteHelp(BaseActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Reuses the existing instance but always overwrites its activity and flag, so overlays are
	 * built against the activity passed last.
	 */
	public static SearchAthleteHelp getInstance(BaseActivity activity, boolean somentePesquisa) {
		if (instance == null) {
			instance = new SearchAthleteHelp(activity);
		}
		instance.activity = activity;
		instance.somentePesquisa = somentePesquisa;
		return instance;
	}
	
	public void exibeInstrucoesPasso1() {
		// Below Honeycomb nothing is shown and no later step runs, because each step is started
		// only from the previous overlay's click.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int texto = R.string.help_search_athlete_passo1_txt;
			if (somentePesquisa) {
				texto = R.string.help_search_athlete_passo1_pesquisa_txt;
			}
			ViewTarget target = new ViewTarget(R.id.textView1, activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
			    .setTarget(target)
			    .useDecorViewAsParent()
			    .setContentTitle(R.string.help_search_athlete_passo1_title)
			    .setContentText(texto)
			    .setStyle(R.style.CustomShowcaseTheme2)
			    .setOnClickListener(new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	showInstrucoes1.hide();
				    	exibeInstrucoesEscolha();
				    }
			    })
			    .build();
		}
	}
	
	private void exibeInstrucoesEscolha() {
		ViewTarget target = new ViewTarget(R.id.containerAthlete, activity);
		showInstrucoesEscolha = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_search_athlete_passoEscolha_title)
		    .setContentText(R.string.help_search_athlete_passoEscolha_txt)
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
		    .setContentTitle(R.string.help_search_athlete_passo2_title)
		    .setContentText(R.string.help_search_athlete_passo2_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	showInstrucoes2.hide();
			    	// Example: with somentePesquisa true the tour shows textView1,
			    	// containerAthlete, btoCarregar, then container_accordion, four overlays; with
			    	// false, btoNovo comes before the last one, giving five overlays.
			    	if (somentePesquisa) {
			    		exibeInstrucoesPasso4();
			    	} else {
			    		exibeInstrucoesPasso3();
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
		    .setContentTitle(R.string.help_search_athlete_passo3_title)
		    .setContentText(R.string.help_search_athlete_passo3_txt)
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
		int texto = R.string.help_search_athlete_passo4_txt;
		if (somentePesquisa) {
			texto = R.string.help_search_athlete_passo4_pesquisa_txt;
		}
		ViewTarget target = new ViewTarget(R.id.container_accordion, activity);
		showInstrucoes4 = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_search_athlete_passo4_title)
		    .setContentText(texto)
		    .setStyle(R.style.CustomShowcaseTheme2Finish)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	if (showInstrucoes4 != null) {
			    		showInstrucoes4.hide();
			    	}
			    	// Dropping the overlays, the activity and the static instance releases them
			    	// once the tour ends; a later getInstance call creates a fresh helper.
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
