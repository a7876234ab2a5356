/*
 * Runs a three-step ShowcaseView tour on the athlete screen: a title text, then the photo, then
 * the save menu item. getInstance keeps one static helper, rebinds it to the given activity and
 * records whether the screen is editing an existing athlete. That flag picks the text of the last
 * step. Each step's click hides its overlay and builds the next, and the last click clears every
 * reference and the static instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Exibe as instrucoes da tela de atleta
 */
public class AthleteHelper {

    private static AthleteHelper instance;

    private BaseActivity activity;

    private ShowcaseView showInstrucoes1;

    private ShowcaseView showInstrucoes2;

    private ShowcaseView showInstrucoes3;

    /**
     * Set on every getInstance call; false picks the text for a new athlete and true picks the
     * text for editing.
     */
    private boolean edicao = false;

    private AthleteHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Retorna uma instancia do {@link AthleteHelper}
     * @param activity
     * @return {@link AthleteHelper}
     */
    public static AthleteHelper getInstance(BaseActivity activity, boolean edicao) {
        if (instance == null)
            instance = new AthleteHelper(activity);
        // Both fields are overwritten even when the instance is reused, so a tour started after a
        // later call uses that call's activity and mode.
        instance.activity = activity;
        instance.edicao = edicao;
        return instance;
    }

    /**
     * Exibe instrucoes Passo 1 que sao {@link R.id#textView1}
     */
    public void exibeInstrucoesPasso1() {
        // On devices below Honeycomb the tour never starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ViewTarget viewTarget = new ViewTarget(R.id.textView1, activity);
            showInstrucoes1 = new ShowcaseView.Builder(activity, false)
                    .setTarget(viewTarget)
                    .setContentTitle(R.string.help_athlete_passo1_title)
                    .setContentText(R.string.help_athlete_passo1_txt)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the current overlay before the next one is built, keeping one
                            // on screen at a time.
                            showInstrucoes1.hide();
                            exibeInstrucoesPasso2();
                        }
                    })
                    .build();
        }
    }

    /**
     * Exibe instrucoes Passo 2 que sao {@link R.id#photo}
     */
    private void exibeInstrucoesPasso2() {
        ViewTarget viewTarget = new ViewTarget(R.id.photo, activity);
        showInstrucoes2 = new ShowcaseView.Builder(activity, false)
                .setTarget(viewTarget)
                .setContentTitle(R.string.help_athlete_passo2_title)
                .setContentText(R.string.help_athlete_passo2_txt)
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
     * Exibe instrucoes Passo 3 que sao {@link R.id#menu_save}
     */
    private void exibeInstrucoesPasso3() {
        // Example: getInstance(a, true) makes the final step show the editing text, while
        // getInstance(a, false) leaves the new-athlete text.
        int texto = R.string.help_athlete_passo3_novo_txt;
        if (edicao) {
            texto = R.string.help_athlete_passo3_edicao_txt;
        }
        // Points at the save action's view, so that view must exist in the activity when this step
        // runs.
        ViewTarget viewTarget = new ViewTarget(R.id.menu_save, activity);
        // The Finish style marks the last step; the two earlier steps use CustomShowcaseTheme2.
        showInstrucoes3 = new ShowcaseView.Builder(activity, false)
                .setTarget(viewTarget)
                .setContentTitle(R.string.help_athlete_passo3_title)
                .setContentText(texto)
                .setStyle(R.style.CustomShowcaseTheme2Finish)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showInstrucoes3 != null) {
                            showInstrucoes3.hide();
                        }
                        // Clearing the overlays, the activity and the static instance lets the
                        // next getInstance build a fresh helper.
                        showInstrucoes1 = null;
                        showInstrucoes2 = null;
                        showInstrucoes3 = null;
                        activity = null;
                        instance = null;
                    }
                }).build();
    }
}
