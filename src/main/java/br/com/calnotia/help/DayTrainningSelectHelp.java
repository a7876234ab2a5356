/*
 * Guides the user through the exercise selection screen with a chain of four ShowcaseView
 * overlays: a title text, the training name label, the date label and the day accordion. One
 * static helper is kept and rebound to the given activity by getInstance. exibeInstrucoesPasso1
 * starts the chain, and each overlay's click hides it and builds the next. The fourth click clears
 * all four overlays, the activity and the static instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Exibe as instrucoes da tela de selecionar exercicios
 */
public class DayTrainningSelectHelp {

    /**
     * Lives until the last step's click resets it to null.
     */
    private static DayTrainningSelectHelp instance;

    private BaseActivity activity;

    private ShowcaseView showInstrucoes1;

    private ShowcaseView showInstrucoes2;

    private ShowcaseView showInstrucoes3;

    private ShowcaseView showInstrucoes4;

    private DayTrainningSelectHelp(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Retorna uma instancia do {@link DayTrainningSelectHelp}
     * @param activity
     * @return {@link DayTrainningSelectHelp}
     */
    public static DayTrainningSelectHelp getInstance(BaseActivity activity) {
        if (instance == null)
            instance = new DayTrainningSelectHelp(activity);
        // Even a reused instance is bound to the latest activity, since each ViewTarget looks up
        // its view there.
        instance.activity = activity;
        return instance;
    }

    /**
     * Exibe as instrucoes Passo 1 {@link R.id#textView1}
     */
    public void exibeInstrucoesPasso1() {
        // Devices below Honeycomb get no tour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Targets the view with this id, so the activity must already show its layout when
            // this runs.
            ViewTarget viewTarget = new ViewTarget(R.id.textView1, activity);
            // Steps 1 to 3 use CustomShowcaseTheme2 and step 4 uses the Finish style, so the style
            // marks the closing step.
            showInstrucoes1 = new ShowcaseView.Builder(activity, false)
                    .setTarget(viewTarget)
                    .useDecorViewAsParent()
                    .setContentTitle(R.string.help_day_trainning_select_passo1_title)
                    .setContentText(R.string.help_day_trainning_select_passo1_txt)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the current overlay before building the next, so two are never
                            // shown together.
                            showInstrucoes1.hide();
                            exibeInstrucoesPasso2();
                        }
                    })
                    .build();
        }
    }

    /**
     * Exibe as instrucoes Passo2 {@link R.id#labelNomeTreino}
     */
    private void exibeInstrucoesPasso2() {
        // Step 2 is built only on the first click, not in advance, so its target only has to exist
        // by then.
        ViewTarget viewTarget = new ViewTarget(R.id.labelNomeTreino, activity);
        showInstrucoes2 = new ShowcaseView.Builder(activity, false)
                .setTarget(viewTarget)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_day_trainning_select_passo2_title)
                .setContentText(R.string.help_day_trainning_select_passo2_txt)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInstrucoes2.hide();
                        exibeInstrucoesPasso3();
                    }
                })
                .build();
    }

    /**
     * Exibe as instrucoes Passo 3 {@link R.id#labelData}
     */
    private void exibeInstrucoesPasso3() {
        ViewTarget viewTarget = new ViewTarget(R.id.labelData, activity);
        showInstrucoes3 = new ShowcaseView.Builder(activity, false)
                .setTarget(viewTarget)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_day_trainning_select_passo3_title)
                .setContentText(R.string.help_day_trainning_select_passo3_txt)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInstrucoes3.hide();
                        // Step 3's click is the only path into step 4.
                        exibeInstrucoesPasso4();
                    }
                })
                .build();
    }

    /**
     * Exibe as instrucoes Passo 4 {@link R.id#accordion_view_day}
     */
    private void exibeInstrucoesPasso4() {
        // The last step highlights the accordion of days.
        ViewTarget viewTarget = new ViewTarget(R.id.accordion_view_day, activity);
        showInstrucoes4 = new ShowcaseView.Builder(activity, false)
                .setTarget(viewTarget)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_day_trainning_select_passo4_title)
                .setContentText(R.string.help_day_trainning_select_passo4_txt)
                .setStyle(R.style.CustomShowcaseTheme2Finish)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guard lets the click finish even if the field has already been
                        // cleared.
                        if (showInstrucoes4 != null) {
                            showInstrucoes4.hide();
                        }
                        // Nulling the fields and the static instance releases the activity. The
                        // next getInstance builds a new helper, and the tour can run again from
                        // step 1.
                        showInstrucoes1 = null;
                        showInstrucoes2 = null;
                        showInstrucoes3 = null;
                        showInstrucoes4 = null;
                        activity = null;
                        instance = null;
                    }
                })
                .build();
    }
}
