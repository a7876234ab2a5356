/*
 * Runs a two-step guided overlay on a flexibility evaluation screen. It first spotlights the title
 * text of the current activity and then a single-leg squat input field. One shared instance keeps
 * the activity and both ShowcaseViews. The first overlay's click hides it and shows the second.
 * The second click clears both overlays, the activity and the static instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class EvaluationFlexibilityHelp {
	private ShowcaseView showInstrucoesPasso1;
	private ShowcaseView showInstrucoesPasso2;
	
	private static EvaluationFlexibilityHelp instance;
	private BaseActivity activity;
	
	private EvaluationFlexibilityHelp(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Lazily creates the shared helper, then always points it at the caller's activity so the view
	 * lookups use the current screen.
	 */
	public static EvaluationFlexibilityHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new EvaluationFlexibilityHelp(activity);
		}
		
		instance.activity = activity;
		
		return instance;
	}
	
	public void exibeInstrucoesPasso1() {
		// Nothing happens below API level 11 (Honeycomb).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.textView1, activity);
			showInstrucoesPasso1 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_flex_passo1_title)
		    .setContentText(R.string.help_evaluation_flex_passo1_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	// By click time, build() has returned and this field holds the overlay being
			    	// hidden.
			    	showInstrucoesPasso1.hide();
			    	exibeInstrucoesPasso2();
			    }
		    }).build();
		};
    }
	
	public void exibeInstrucoesPasso2() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.editAgachamentoUnipodal, activity);
			showInstrucoesPasso2 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_evaluation_flex_passo2_title)
		    .setContentText(R.string.help_evaluation_flex_passo2_txt)
		    .setStyle(R.style.CustomShowcaseTheme2Finish)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showInstrucoesPasso2.hide();
			    	// With the static instance reset here, the next getInstance starts a new
			    	// helper instead of reusing this one.
			    	showInstrucoesPasso1 = null;
			    	showInstrucoesPasso2 = null;
			    	activity = null;
			    	instance = null;
			    }
		    }).build();
		};
    }
}
