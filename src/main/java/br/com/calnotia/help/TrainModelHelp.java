/*
 * Runs a guided tour of the training model screen with up to eight ShowcaseView overlays, covering
 * on-screen views and action bar menu items. exibeInstrucoesPasso1 on the shared helper from
 * getInstance starts the chain, and each overlay's click hides it and builds the next one. Steps 4
 * and 7 read the activity's menu and skip their overlay when the item is hidden. Step 7 also ends
 * the tour itself when menu_save is hidden. The activity bound through getInstance must be a
 * TrainModelActivity with its menu already set, because those steps cast to it and query its menu.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;
import br.com.calnotia.activity.TrainModelActivity;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class TrainModelHelp {
	
	/**
	 * Shared helper; it is cleared at the end of the tour, so the next getInstance call builds a
	 * new one.
	 */
	private static TrainModelHelp				instance;
	private BaseActivity						activity;
	
	private ShowcaseView						showInstrucoes1;
	private ShowcaseView						showInstrucoes2;
	private ShowcaseView						showInstrucoes3;
	private ShowcaseView						showInstrucoes4;
	private ShowcaseView						showInstrucoes5;
	private ShowcaseView						showInstrucoes6;
	private ShowcaseView						showInstrucoes7;
	private ShowcaseView						showInstrucoes8;
	
	private TrainModelHelp(BaseActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Always rebinds to the activity given, so the overlays and menu lookups use the latest
	 * screen.
	 */
	public static TrainModelHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new TrainModelHelp(activity);
		}
		instance.activity = activity;
		return instance;
	}
	
	public void exibeInstrucoesPasso1() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ViewTarget target = new ViewTarget(R.id.textView1, activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
			    .setTarget(target)
			    .useDecorViewAsParent()
			    .setContentTitle(R.string.help_train_model_passo1_title)
			    .setContentText(R.string.help_train_model_passo1_txt)
			    .setStyle(R.style.CustomShowcaseTheme2)
			    .setOnClickListener(new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	showInstrucoes1.hide();
				    	// The opcoesModelo step runs only when the trainer record exists and its
				    	// real-academy value is Boolean.TRUE; a null value leads to step 3, just
				    	// as false does.
				    	if (activity.getLoggedUser().getPersonalTrainer() != null && Boolean.TRUE.equals(activity.getLoggedUser().getPersonalTrainer().getRealAcademy())) {
				    		exibeInstrucoesPasso2();
				    	} else {
				    		exibeInstrucoesPasso3();
				    	}
				    }
			    })
			    .build();
		}
	}
	
	private void exibeInstrucoesPasso2() {
		ViewTarget target = new ViewTarget(R.id.opcoesModelo, activity);
		showInstrucoes2 = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_train_model_passo2_title)
		    .setContentText(R.string.help_train_model_passo2_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	showInstrucoes2.hide();
			    	exibeInstrucoesPasso3();
			    }
		    })
		    .build();
	}
	
	private void exibeInstrucoesPasso3() {
		// Focus moves to the header before the overlay that targets it is built.
		activity.findViewById(R.id.view_train_header).requestFocus();
		ViewTarget target = new ViewTarget(R.id.view_train_header, activity);
		showInstrucoes3 = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_train_model_passo3_title)
		    .setContentText(R.string.help_train_model_passo3_txt)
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
		activity.findViewById(R.id.labelNome).requestFocus();
		// The cast requires a TrainModelActivity, and the item is looked up each time this step
		// runs, so its visibility at that moment decides the path.
		final MenuItem remove = ((TrainModelActivity) activity).menu.findItem(R.id.menu_remove);
		// With menu_remove hidden, no overlay 4 is built and the tour continues straight at step
		// 5.
		if (!remove.isVisible()) {
			exibeInstrucoesPasso5();
		} else {
			ViewTarget target = new ViewTarget(R.id.menu_remove, activity);
			showInstrucoes4 = new ShowcaseView.Builder(activity, false)
			    .setTarget(target)
			    .useDecorViewAsParent()
			    .setContentTitle(R.string.help_train_model_passo4_title)
			    .setContentText(R.string.help_train_model_passo4_txt)
			    .setStyle(R.style.CustomShowcaseTheme2)
			    .setOnClickListener(new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	showInstrucoes4.hide();
				    	exibeInstrucoesPasso5();
				    }
			    })
			    .build();
		}
	}
	
	private void exibeInstrucoesPasso5() {
		ViewTarget target = new ViewTarget(R.id.menu_add_day, activity);
		showInstrucoes5 = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_train_model_passo5_title)
		    .setContentText(R.string.help_train_model_passo5_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	showInstrucoes5.hide();
			    	exibeInstrucoesPasso6();
			    }
		    })
		    .build();
	}
	
	private void exibeInstrucoesPasso6() {
		ViewTarget target = new ViewTarget(R.id.menu_copy, activity);
		showInstrucoes6 = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_train_model_passo6_title)
		    .setContentText(R.string.help_train_model_passo6_txt)
		    .setStyle(R.style.CustomShowcaseTheme2)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	showInstrucoes6.hide();
			    	exibeInstrucoesPasso7();
			    }
		    })
		    .build();
	}
	
	private void exibeInstrucoesPasso7() {
		// With menu_use hidden, step 8 follows at once and menu_save's visibility is never
		// checked.
		final MenuItem use = ((TrainModelActivity) activity).menu.findItem(R.id.menu_use);
		if (!use.isVisible()) {
			exibeInstrucoesPasso8();
		} else {
			// menu_save's visibility is read twice: once here to choose the style, and again on
			// click to decide whether step 8 follows.
			final MenuItem save = ((TrainModelActivity) activity).menu.findItem(R.id.menu_save);
			ViewTarget target = new ViewTarget(R.id.menu_use, activity);
			// A hidden save item makes this the last overlay, so it takes the finishing style.
			showInstrucoes7 = new ShowcaseView.Builder(activity, false)
			    .setTarget(target)
			    .useDecorViewAsParent()
			    .setContentTitle(R.string.help_train_model_passo7_title)
			    .setContentText(R.string.help_train_model_passo7_txt)
			    .setStyle(save.isVisible() ? R.style.CustomShowcaseTheme2 : R.style.CustomShowcaseTheme2Finish)
			    .setOnClickListener(new OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	showInstrucoes7.hide();
				    	if (save.isVisible()) {
				    		exibeInstrucoesPasso8();
				    	} else {
				    		// Example: no real academy, menu_remove hidden, menu_use visible and
				    		// menu_save hidden gives textView1, view_train_header, menu_add_day,
				    		// menu_copy and menu_use, five overlays, ending here with the fields
				    		// and static instance cleared.
				    		showInstrucoes1 = null;
							showInstrucoes2 = null;
							showInstrucoes3 = null;
							showInstrucoes4 = null;
							showInstrucoes5 = null;
							showInstrucoes6 = null;
							showInstrucoes7 = null;
							activity = null;
							instance = null;
				    	}
				    }
			    })
			    .build();
		}
	}
	
	private void exibeInstrucoesPasso8() {
		ViewTarget target = new ViewTarget(R.id.menu_save, activity);
		showInstrucoes8 = new ShowcaseView.Builder(activity, false)
		    .setTarget(target)
		    .useDecorViewAsParent()
		    .setContentTitle(R.string.help_train_model_passo8_title)
		    .setContentText(R.string.help_train_model_passo8_txt)
		    .setStyle(R.style.CustomShowcaseTheme2Finish)
		    .setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	if (showInstrucoes8 != null) {
			    		showInstrucoes8.hide();
			    	}
			    	// This is the final step on every path that reaches it; clearing the overlays,
			    	// the activity and the static instance ends the tour.
			    	showInstrucoes1 = null;
					showInstrucoes2 = null;
					showInstrucoes3 = null;
					showInstrucoes4 = null;
					showInstrucoes5 = null;
					showInstrucoes6 = null;
					showInstrucoes7 = null;
					showInstrucoes8 = null;
					activity = null;
					instance = null;
			    }
		    })
		    .build();
	}
	
}
