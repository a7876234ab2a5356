/*
 * Runs a three-step ShowcaseView tour on the program-loading screen, pointing in turn at
 * R.id.textView1, R.id.labelAthlete and R.id.btoCarregar. getInstance hands out one shared
 * instance rebound to the caller's activity, and only exibeInstrucoesPasso1 is public. Each step's
 * click hides its overlay and builds the next. Dismissing the third step clears all references,
 * including the static instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class LoadProgramTrainHelp {

	private BaseActivity activity;

	/**
	 * Null until first use and reset to null by the last step, so a finished tour is rebuilt from
	 * scratch.
	 */
	private static LoadProgramTrainHelp instance;

	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;

	private LoadProgramTrainHelp(BaseActivity activity) {
		this.activity = activity;
	}

	public static LoadProgramTrainHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new LoadProgramTrainHelp(activity);
		}
		// Rebinding on every call keeps the steps, which read activity when they are built, tied
		// to the current screen.
		instance.activity = activity;
		return instance;
	}

	public void exibeInstrucoesPasso1() {
		// Nothing is shown below API level 11; later steps follow suit because they only start
		// from this step's click.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			final ViewTarget targetInstrucao = new ViewTarget(R.id.textView1,
					activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(targetInstrucao).useDecorViewAsParent()
					.setContentTitle(R.string.help_load_program_train_passo1_title)
					.setContentText(R.string.help_load_program_train_passo1_txt)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							showInstrucoes1.hide();
							exibeInstrucoesPasso2();
						}
					}).build();
		}
	}

	private void exibeInstrucoesPasso2() {

		final ViewTarget targetInstrucao = new ViewTarget(R.id.labelAthlete,
				activity);
		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(targetInstrucao).useDecorViewAsParent()
				.setContentTitle(R.string.help_load_program_train_passo2_title)
				.setContentText(R.string.help_load_program_train_passo2_txt)
				.setStyle(R.style.CustomShowcaseTheme2)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						showInstrucoes2.hide();
						exibeInstrucoesPasso3();
					}
				}).build();
	}

	private void exibeInstrucoesPasso3() {
		final ViewTarget targetInstrucao = new ViewTarget(R.id.btoCarregar,
				activity);
		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(targetInstrucao).useDecorViewAsParent()
				.setContentTitle(R.string.help_load_program_train_passo3_title)
				.setContentText(R.string.help_load_program_train_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (showInstrucoes3 != null) {
							showInstrucoes3.hide();
						}

						showInstrucoes1 = null;
						showInstrucoes2 = null;
						showInstrucoes3 = null;
						// With the activity and instance dropped, this class no longer holds the
						// activity; a new tour needs a new instance from getInstance.
						activity = null;
						instance = null;
					}
				}).build();
	}
}
