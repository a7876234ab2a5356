/*
 * Shows three showcase overlays in a fixed order on the training summary screen: a title view,
 * then the share button, then the exercise accordion. A static instance holds the activity and the
 * overlays. getInstance rebinds the activity, exibeInstrucoesPasso1 starts the chain, and each
 * overlay's click handler hides it and builds the next. The last click clears the fields and the
 * static instance.
 */
package br.com.calnotia.help;

import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Subtela de sumário dos treinos.
 */
public class TrainingSummaryHelp {

	private static TrainingSummaryHelp instance = null;
	
	private BaseActivity activity;
	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;
	
	private TrainingSummaryHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the shared helper, creating it on first use, with its activity replaced by the
	 * argument.
	 */
	public static TrainingSummaryHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new TrainingSummaryHelp(activity);
		}
		instance.activity = activity;
		return instance;
	}

	public void exibeInstrucoesPasso1() {
		// On devices below Honeycomb no overlay is built.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget target = new ViewTarget(R.id.textView1, activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(target).useDecorViewAsParent()
					.setContentTitle(R.string.help_trainning_summary_passo1_title)
					.setContentText(R.string.help_trainning_summary_passo1_txt)
					.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hiding before building the next step keeps a single overlay visible.
							showInstrucoes1.hide();
							exibeInstrucoesPasso2();
						}
					}).build();
		}
	}

	private void exibeInstrucoesPasso2() {
		ViewTarget target = new ViewTarget(R.id.btoShare, activity);
		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_trainning_summary_passo2_title)
				.setContentText(R.string.help_trainning_summary_passo2_txt)
				.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes2.hide();
						exibeInstrucoesPasso3();
					}
				}).build();
	}

	private void exibeInstrucoesPasso3() {
		ViewTarget target = new ViewTarget(R.id.accordion_exercise_run, activity);
		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_trainning_summary_passo3_title)
				.setContentText(R.string.help_trainning_summary_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (showInstrucoes3 != null) 
							showInstrucoes3.hide();
						
						// Releasing the activity and nulling the instance lets getInstance start
						// over with a new helper next time.
						showInstrucoes1 = null;
						showInstrucoes2 = null;
						showInstrucoes3 = null;
						activity = null;
						instance = null;
					}
				}).build();
	}
}
