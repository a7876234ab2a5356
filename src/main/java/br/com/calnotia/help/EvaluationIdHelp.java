/*
 * Runs a five-step guided overlay on an evaluation identification screen. It spotlights, in order,
 * the title text and the cancel, save, back and next buttons of the current activity. One shared
 * instance holds the activity and a ShowcaseView per step. exibeInstrucoes starts the tour, and
 * each overlay's click listener hides that overlay and calls the next numbered method. The fifth
 * click clears all five overlays, the static instance and the activity, so the next getInstance
 * call builds a new helper.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class EvaluationIdHelp {
	/**
	 * Holds the first step's overlay. Unlike the other four, its name carries no number.
	 */
	private ShowcaseView showInstrucoes ;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;
	private ShowcaseView showInstrucoes4;
	private ShowcaseView showInstrucoes5;
	
	/**
	 * Shared by every getInstance caller until the final click resets it.
	 */
	private static EvaluationIdHelp instance;
	private BaseActivity activity;
	
	private EvaluationIdHelp(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The instance is created only once, but the activity is reassigned each time. A caller on a
	 * new screen therefore gets overlays anchored to that screen's views.
	 */
	public static EvaluationIdHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new EvaluationIdHelp(activity);
		}
		
		instance.activity = activity;
		
		return instance;
	}
	
	public void exibeInstrucoes() {
	    // Guarded by API level 11 (Honeycomb); on older devices the method does nothing and no
	    // later step runs.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.textView1, activity);
			showInstrucoes = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_id_title)
		    .setContentText(R.string.help_evaluation_id_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// The field is set once build() returns, which is before the user can click,
			    	// so hide() acts on this step's overlay.
			    	showInstrucoes.hide();
			    	exibeInstrucoes2();
			    }
		    }).build();
		};
    }
	
	public void exibeInstrucoes2() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	// Each step from here builds its overlay the same way, changing only the target view
	    	// id and the string resources.
	    	com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.btoCancelar, activity);
			showInstrucoes2 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_id_passo2_title)
		    .setContentText(R.string.help_evaluation_id_passo2_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// Hiding before building the next overlay keeps a single overlay on screen at
			    	// a time.
			    	showInstrucoes2.hide();
			    	exibeInstrucoes3();
			    }
		    }).build();
		};
    }
	
	public void exibeInstrucoes3() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.btoSave, activity);
			showInstrucoes3 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_id_passo3_title)
		    .setContentText(R.string.help_evaluation_id_passo3_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showInstrucoes3.hide();
			    	exibeInstrucoes4();
			    }
		    }).build();
		};
    }
	
	public void exibeInstrucoes4() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.btoVoltar, activity);
			showInstrucoes4 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_id_passo4_title)
		    .setContentText(R.string.help_evaluation_id_passo4_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showInstrucoes4.hide();
			    	exibeInstrucoes5();
			    }
		    }).build();
		};
    }
	
	public void exibeInstrucoes5() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.btoProx, activity);
			showInstrucoes5 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_id_passo5_title)
		    .setContentText(R.string.help_evaluation_id_passo5_txt)
		    .setStyle(R.style.CustomShowcaseTheme2Finish)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showInstrucoes5.hide();
			    	// Dropping every overlay reference lets the views be released once the tour
			    	// ends.
			    	showInstrucoes = null;
			    	showInstrucoes2 = null;
			    	showInstrucoes3 = null;
			    	showInstrucoes4 = null;
			    	showInstrucoes5 = null;
			    	
			    	// Resetting the static instance means the next getInstance creates a new
			    	// helper.
			    	instance = null;
			    	activity = null;
			    }
		    }).build();
		};
    }
}
