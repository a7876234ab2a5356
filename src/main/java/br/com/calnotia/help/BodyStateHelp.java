/*
 * Shows a ShowcaseView tour on the body state screen whose length depends on the logged user. The
 * first overlay explains the screen with a text chosen for trainers, standalone athletes or other
 * athletes. Trainers and standalone athletes then see an overlay on the new-record button, and
 * only trainers get a third one on the athlete label. getInstance keeps a single static helper
 * rebound to the current activity, and each overlay's style shows whether another step follows.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Exibe as instrucoes da tela de estado corporal
 */
public class BodyStateHelp {

    private static BodyStateHelp instance;

    private BaseActivity activity;

    private ShowcaseView showInstrucoes;

    private ShowcaseView showInstrucoesCadastro;

    private ShowcaseView showInstrucoesEscolha;

    private BodyStateHelp(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Retorna uma instancia do {@link BodyStateHelp}
     * @param activity
     * @return {@link BodyStateHelp}
     */
    public static BodyStateHelp getInstance(BaseActivity activity) {
        if (instance == null)
            instance = new BodyStateHelp(activity);
        instance.activity = activity;
        return instance;
    }

    /**
     * Exibe instrucoes
     */
    public void exibeInstrucoes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Default text, kept when there is no athlete or when isStandAlone is null.
            int texto = R.string.help_body_state_instrucoes_treinador_txt;
            // Boolean.TRUE.equals and Boolean.FALSE.equals treat a null isStandAlone as neither,
            // so an athlete with a null flag keeps the trainer text.
            if (activity.getLoggedUser().getAthlete() != null &&
                    Boolean.TRUE.equals(activity.getLoggedUser().isStandAlone())) {
                texto = R.string.help_body_state_instrucoes_atleta_individual_txt;
            } else if (activity.getLoggedUser().getAthlete() != null &&
                    Boolean.FALSE.equals(activity.getLoggedUser().isStandAlone())) {
                texto = R.string.help_body_state_instrucoes_atleta_txt;
            }

            ViewTarget viewTarget = new ViewTarget(R.id.textView1, activity);
            // In the style test, && binds tighter than ||, so it reads (athlete and standalone) or
            // trainer. That is the same test the click handler uses, so Theme2 is chosen exactly
            // when a next step will follow and Finish otherwise.
            showInstrucoes = new ShowcaseView.Builder(activity, false)
                    .setTarget(viewTarget)
                    .useDecorViewAsParent()
                    .setContentTitle(R.string.help_body_state_instrucoes_title)
                    .setContentText(texto)
                    .setStyle(activity.getLoggedUser().getAthlete() != null &&
                            Boolean.TRUE.equals(activity.getLoggedUser().isStandAlone()) ||
                            activity.getLoggedUser().getPersonalTrainer() != null ?
                            R.style.CustomShowcaseTheme2 : R.style.CustomShowcaseTheme2Finish)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInstrucoes.hide();
                            // Example: an athlete with standalone FALSE and no trainer fails both
                            // sides, so the tour ends here. A standalone athlete passes the first
                            // side and moves on to the register step.
                            if (activity.getLoggedUser().getAthlete() != null &&
                                    Boolean.TRUE.equals(activity.getLoggedUser().isStandAlone()) ||
                                    activity.getLoggedUser().getPersonalTrainer() != null) {
                                exibeInstrucoesCadastro();
                            }
                        }
                    })
                    .build();
        }
    }

    /**
     * Exibe instrucoes de cadastro
     */
    private void exibeInstrucoesCadastro() {
        ViewTarget viewTarget = new ViewTarget(R.id.btoNovo, activity);
        // A standalone athlete without a trainer gets the Finish style here, because the tour
        // stops after this step.
        showInstrucoesCadastro = new ShowcaseView.Builder(activity, false)
                .setTarget(viewTarget)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_body_state_cadastro_title)
                .setContentText(R.string.help_body_state_cadastro_txt)
                .setStyle(activity.getLoggedUser().getPersonalTrainer() != null ?
                        R.style.CustomShowcaseTheme2 : R.style.CustomShowcaseTheme2Finish)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInstrucoesCadastro.hide();
                        // Only trainers continue to the choice step.
                        if (activity.getLoggedUser().getPersonalTrainer() != null) {
                            exibeInstrucoesEscolha();
                        }
                    }
                })
                .build();
    }

    /**
     * Exibe instrucoes de escolha
     */
    private void exibeInstrucoesEscolha() {
        ViewTarget viewTarget = new ViewTarget(R.id.labelAthlete, activity);
        showInstrucoesEscolha = new ShowcaseView.Builder(activity, false)
                .setTarget(viewTarget)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_body_state_escolha_title)
                .setContentText(R.string.help_body_state_escolha_txt)
                .setStyle(R.style.CustomShowcaseTheme2Finish)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showInstrucoesEscolha != null) {
                            showInstrucoesEscolha.hide();
                        }
                        // Only this final step clears the overlays, the activity and the static
                        // instance. Tours that end at an earlier step leave them set until a later
                        // getInstance rebinds the activity.
                        showInstrucoes = null;
                        showInstrucoesCadastro = null;
                        showInstrucoesEscolha = null;
                        activity = null;
                        instance = null;
                    }
                })
                .build();
    }
}
