/*
 * Runs a three-step guided overlay on an event screen, spotlighting a title text, the save button
 * and a recurrence label. The shared instance stores the activity and an edit-mode flag. Both are
 * set on every getInstance call. The flag picks the second step's text. Only exibeInstrucoesPasso1
 * is public, so the tour can be entered only at its start, and each overlay's click chains to the
 * next. The third click clears the overlays, the activity and the static instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class EventHelp {
	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;
	
	private static EventHelp instance;
	/**
	 * Set on every getInstance call, so each caller's value replaces the previous caller's.
	 */
	private boolean edicao = false;
	
	private BaseActivity activity;
	
	private EventHelp(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Unlike the other helpers, this one also takes the edit flag. Both the flag and the activity
	 * are overwritten even when an instance already exists.
	 */
	public static EventHelp getInstance(BaseActivity activity, boolean isEdicao) {
		if (instance == null) {
			instance = new EventHelp(activity);
		}
		
		instance.activity = activity;
		instance.edicao = isEdicao;
		
		return instance;
	}
	
	public void exibeInstrucoesPasso1() {
		// Below API level 11 (Honeycomb) step 1 builds nothing. The private later steps are then
		// never reached, because they are called only from these click listeners.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.textView1, activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_event_passo1_title)
		    .setContentText(R.string.help_event_passo1_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showInstrucoes1.hide();
			    	exibeInstrucoesPasso2();
			    }
		    }).build();
		};
    }
	
	private void exibeInstrucoesPasso2() {
		// Chooses the text by mode. With getInstance(activity, false) the text stays
		// help_event_passo2_novo_txt, and with true it becomes help_event_passo2_edita_txt. The
		// title is the same in both modes.
		int texto = R.string.help_event_passo2_novo_txt;
		
		if (edicao) {
			texto = R.string.help_event_passo2_edita_txt;
		}
		
		// There is no API-level check here because this step runs only from step 1's click, which
		// exists only when that check passed.
		com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.btoSave, activity);
		showInstrucoes2 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_event_passo2_title)
		    .setContentText(texto)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	showInstrucoes2.hide();
			    	exibeInstrucoesPasso3();
			    }
		    }).build();
    }
	
	private void exibeInstrucoesPasso3() {
		com.github.amlcurran.showcaseview.targets.Target t = new ViewTarget(R.id.labelRecorrent, activity);
		showInstrucoes3 = new ShowcaseView.Builder(activity, false).setTarget(t)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_event_passo3_title)
		    .setContentText(R.string.help_event_passo3_txt)
		    .setStyle(R.style.CustomShowcaseTheme2Finish)
		    .setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	if (showInstrucoes3 != null) {
			    		showInstrucoes3.hide();
			    	}
			    	
			    	// Clearing the overlays, the activity and the static instance ends the tour. A
			    	// later getInstance then starts a new helper with a fresh edit flag.
			    	showInstrucoes1 = null;
					showInstrucoes2 = null;
					showInstrucoes3 = null;
			    	activity = null;
			    	
			    	instance = null;
			    }
		    }).build();
    }
}
