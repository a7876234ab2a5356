/*
 * Shows one or two showcase overlays on the body state view screen: a title view and, when
 * requested, the continue button. A static instance keeps the activity and the overlays, and
 * getInstance rebinds the activity. The passo2 flag passed to exibeInstrucoesPasso1 decides
 * whether the chain goes on or ends there. Step 2 is public and repeats the SDK check, so callers
 * may also start there.
 */
package br.com.calnotia.help;

import android.view.View;
import android.view.View.OnClickListener;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Subtela de visualização do estado do físico.
 */
public class ViewBodyStateHelp {

	private static ViewBodyStateHelp instance = null;
	
	private BaseActivity activity;
	private ShowcaseView showInstrucoes1;
	private ShowcaseView showInstrucoes2;
	
	private ViewBodyStateHelp(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Creates the helper on first use and otherwise reuses it, replacing its activity each time.
	 */
	public static ViewBodyStateHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new ViewBodyStateHelp(activity);
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * passo2 picks both the style (Finish when false) and what the click does: true builds step 2,
	 * while false clears the first overlay, the activity and the static instance.
	 */
	public void exibeInstrucoesPasso1(final boolean passo2) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget target = new ViewTarget(R.id.textView1, activity);
			showInstrucoes1 = new ShowcaseView.Builder(activity, false)
					.setTarget(target).useDecorViewAsParent()
					.setContentTitle(R.string.help_view_body_state_passo1_title)
					.setContentText(R.string.help_view_body_state_passo1_txt)
					.setStyle(passo2 ? R.style.CustomShowcaseTheme2 : R.style.CustomShowcaseTheme2Finish)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showInstrucoes1.hide();
							if (passo2)
								exibeInstrucoesPasso2();
							else {
								showInstrucoes1 = null;
								activity = null;
								instance = null;
							}
						}
					}).build();
		}
	}

	public void exibeInstrucoesPasso2() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ViewTarget target = new ViewTarget(R.id.btoContinuar, activity);
			showInstrucoes2 = new ShowcaseView.Builder(activity, false)
					.setTarget(target).useDecorViewAsParent()
					.setContentTitle(R.string.help_view_body_state_passo2_title)
					.setContentText(R.string.help_view_body_state_passo2_txt)
					.setStyle(R.style.CustomShowcaseTheme2Finish)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Ending here nulls both overlays, the activity and the instance, so
							// the next getInstance builds a new helper.
							showInstrucoes2.hide();
							showInstrucoes1 = null;
							showInstrucoes2 = null;
							activity = null;
							instance = null;
						}
					}).build();
		}
	}
}
