/*
 * Shows a single ShowcaseView overlay explaining the evaluation anamnesis screen, with a different
 * text when the logged user is an athlete. getInstance keeps one static helper bound to the latest
 * activity. Clicking the overlay hides it and clears the overlay, the activity and the static
 * instance.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Exibe as instrucoes na tela de anamnese da avaliacao
 */
public class EvaluationAnamnesisHelp {

    private static EvaluationAnamnesisHelp instance;

    private BaseActivity activity;

    private ShowcaseView showInstrucoes;

    private EvaluationAnamnesisHelp(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Retorna uma instancia do {@link EvaluationAnamnesisHelp}
     * @param activity
     * @return {@link EvaluationAnamnesisHelp}
     */
    public static EvaluationAnamnesisHelp getInstance(BaseActivity activity) {
        if (instance == null)
            instance = new EvaluationAnamnesisHelp(activity);
        // Rebinds on every call so the overlay targets the current activity.
        instance.activity = activity;
        return instance;
    }

    /**
     * Exibe as instrucoes
     */
    public void exibeInstrucoes() {
        // Below Honeycomb no overlay is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int texto = R.string.help_evaluation_anamnese_txt;
            // Any logged user with an athlete gets the athlete text; otherwise the general text
            // stays.
            if (activity.getLoggedUser().getAthlete() != null) {
                texto = R.string.help_evaluation_anamnese_athlete_txt;
            }
            ViewTarget viewTarget = new ViewTarget(R.id.textView1, activity);
            // Uses the Finish style because this is the only step.
            showInstrucoes = new ShowcaseView.Builder(activity, false)
                    .setTarget(viewTarget)
                    .useDecorViewAsParent()
                    .setContentTitle(R.string.help_evaluation_anamnese_title)
                    .setContentText(texto)
                    .setStyle(R.style.CustomShowcaseTheme2Finish)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInstrucoes.hide();
                            // After this reset, the next getInstance builds a new helper.
                            showInstrucoes = null;
                            activity = null;
                            instance = null;
                        }
                    })
                    .build();
        }
    }
}
