/*
 * Runs a four-step guided overlay on a cardio evaluation screen. It spotlights, in turn, a text
 * view, a protocol list, a load field and a cycle list of the current activity. A single shared
 * instance keeps the activity and one ShowcaseView per step. exibeInstrucoesPasso1 begins the
 * sequence, and each overlay's click listener hides its own overlay and calls the next step's
 * method. The fourth click releases all overlays, the activity and the static instance, so a later
 * getInstance creates a new helper.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class EvaluationCardioHelp {
	private ShowcaseView showInstrucoesPasso1;
	private ShowcaseView showInstrucoesPasso2;
	private ShowcaseView showInstrucoesPasso3;
	private ShowcaseView showInstrucoesPasso4;
	
	/**
	 * Static, so every caller of getInstance shares one helper and its overlays until the tour
	 * finishes.
	 */
	private static EvaluationCardioHelp instance;
	private BaseActivity activity;
	
	private EvaluationCardioHelp(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Creates the helper on the first call only. The assignment that follows updates the activity
	 * on every call, even when the instance already existed, so later steps target the most recent
	 * screen.
	 */
	public static EvaluationCardioHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new EvaluationCardioHelp(activity);
		}
		
		instance.activity = activity;
		
		return instance;
	}
	
	public void exibeInstrucoesPasso1() {
	    // On devices older than API level 11 (Honeycomb) this builds nothing, and the later steps
	    // are never reached through the click chain.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.textView1, activity);
			showInstrucoesPasso1 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_cardio_passo1_title)
		    .setContentText(R.string.help_evaluation_cardio_passo1_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// Reading the field works here because build() has returned and stored the
			    	// overlay before any click can be delivered.
			    	showInstrucoesPasso1.hide();
			    	exibeInstrucoesPasso2();
			    }
		    }).build();
		};
    }
	
	public void exibeInstrucoesPasso2() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Same pattern as step 1, pointing at the protocol list instead of the title text.
			com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.listProtocoloAvaliacaoCardio, activity);
			showInstrucoesPasso2 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_cardio_passo2_title)
		    .setContentText(R.string.help_evaluation_cardio_passo2_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showInstrucoesPasso2.hide();
			    	exibeInstrucoesPasso3();
			    }
		    }).build();
		};
    }
	
	public void exibeInstrucoesPasso3() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.editCargaUtilizada, activity);
			showInstrucoesPasso3 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_cardio_passo3_title)
		    .setContentText(R.string.help_evaluation_cardio_passo3_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showInstrucoesPasso3.hide();
			    	exibeInstrucoesPasso4();
			    }
		    }).build();
		};
    }
	
	public void exibeInstrucoesPasso4() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.cardioCicleListView, activity);
			showInstrucoesPasso4 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_cardio_passo4_title)
		    .setContentText(R.string.help_evaluation_cardio_passo4_txt)
		    .setStyle(R.style.CustomShowcaseTheme2Finish)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showInstrucoesPasso4.hide();
			    	
			    	// Nulling every overlay and the activity releases them once the tour ends.
			    	// Resetting the static instance makes the next getInstance build a new helper.
			    	showInstrucoesPasso1 = null;
			    	showInstrucoesPasso2 = null;
			    	showInstrucoesPasso3 = null;
			    	showInstrucoesPasso4 = null;
			    	activity = null;
			    	instance = null;
			    }
		    }).build();
		};
    }
}
