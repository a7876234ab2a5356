/*
 * Walks the user through a chain of up to five showcase overlays on the training model list
 * screen, each one highlighting a single view by its resource id. One shared instance holds the
 * activity and the overlays built so far, and getInstance rebinds the activity on every call so
 * overlays are built for the screen that asked. exibeInstrucoesPasso1 is the only public entry
 * point; each overlay's click handler hides it and builds the next one, and the last one clears
 * every field and the static instance so the next request starts fresh.
 */
package br.com.calnotia.help;

import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Subtela de Lista de modelos de Treino.
 */
public class TrainModelListHelp {

	/**
	 * Shared across calls and stays set until the final step's click handler clears it, so a later
	 * getInstance returns this same object with only its activity replaced.
	 */
	private static TrainModelListHelp instance = null;
	
	private BaseActivity activity;
	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	private ShowcaseView showInstrucoes3;
	private ShowcaseView showInstrucoes4;
	private ShowcaseView showInstrucoes5;
	
	private TrainModelListHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Creates the instance on first use and otherwise reuses it, but always overwrites the
	 * activity, so overlays target views of the latest caller rather than one captured earlier.
	 */
	public static TrainModelListHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new TrainModelListHelp(activity);
		}
		instance.activity = activity;
		return instance;
	}

	public void exibeInstrucoesPasso1() {
		// Below Honeycomb nothing is built, so the chain never starts and the instance stays set.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget target = new ViewTarget(R.id.textView1, activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(target).useDecorViewAsParent()
					.setContentTitle(R.string.help_train_model_list_passo1_title)
					.setContentText(R.string.help_train_model_list_passo1_txt)
					.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hides this overlay before building the next one, so only one overlay
							// covers the screen at a time.
							showInstrucoes1.hide();
							exibeInstrucoesPasso2();
						}
					}).build();
		}
	}

	private void exibeInstrucoesPasso2() {
		ViewTarget target = new ViewTarget(R.id.btoCarregar, activity);
		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_train_model_list_passo2_title)
				.setContentText(R.string.help_train_model_list_passo2_txt)
				.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes2.hide();
						exibeInstrucoesPasso3();
					}
				}).build();
	}

	private void exibeInstrucoesPasso3() {
		ViewTarget target = new ViewTarget(R.id.btoNovo, activity);
		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_train_model_list_passo3_title)
				.setContentText(R.string.help_train_model_list_passo3_txt)
				.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes3.hide();
						// Step 4 (trainer name layout) appears only when the personal trainer is
						// non-null and getRealAcademy returns TRUE; a null or FALSE value jumps
						// straight to step 5. Boolean.TRUE.equals treats null as false without
						// unboxing it.
						if (activity.getLoggedUser().getPersonalTrainer() != null && Boolean.TRUE.equals(activity.getLoggedUser().getPersonalTrainer().getRealAcademy())) {
							exibeInstrucoesPasso4();
						} else {
							exibeInstrucoesPasso5();
						}
					}
				}).build();
	}

	private void exibeInstrucoesPasso4() {
		ViewTarget target = new ViewTarget(R.id.trainerNameLayout, activity);
		showInstrucoes4 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_train_model_list_passo4_title)
				.setContentText(R.string.help_train_model_list_passo4_txt)
				.setStyle(R.style.CustomShowcaseTheme2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInstrucoes4.hide();
						exibeInstrucoesPasso5();
					}
				}).build();
	}

	private void exibeInstrucoesPasso5() {
		ViewTarget target = new ViewTarget(R.id.container_accordion, activity);
		showInstrucoes5 = new ShowcaseView.Builder(activity, false)
				.setTarget(target).useDecorViewAsParent()
				.setContentTitle(R.string.help_train_model_list_passo5_title)
				.setContentText(R.string.help_train_model_list_passo5_txt)
				.setStyle(R.style.CustomShowcaseTheme2Finish).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (showInstrucoes5 != null) 
							showInstrucoes5.hide();
						
						// Drops the overlays and the activity and nulls the static instance once
						// the chain ends, so nothing here keeps the activity reachable and the
						// next getInstance constructs a new helper.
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
