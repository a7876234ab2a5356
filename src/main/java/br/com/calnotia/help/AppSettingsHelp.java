/*
 * Walks the user through a short guided tour of the general settings screen using ShowcaseView
 * overlays. A single static instance is kept, and getInstance rebinds it to the current activity
 * on each call. exibeInstrucoesPasso1 builds the first overlay; its click handler hides it and
 * builds the next one over the theme preference. The last click clears the overlays, the activity
 * and the static instance, so a later getInstance starts fresh.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Exibe as instrucoes da tela de configuracoes gerais do app
 */
public class AppSettingsHelp {

    /**
     * Shared across calls until the final step sets it back to null.
     */
    private static AppSettingsHelp instance;

    private BaseActivity activity;

    private ShowcaseView showInstrucoes1;

    private ShowcaseView showInstrucoes3;

    private AppSettingsHelp(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Retorna uma instancia do {@link AppSettingsHelp}
     * @param activity
     * @return {@link AppSettingsHelp}
     */
    public static AppSettingsHelp getInstance(BaseActivity activity) {
        if (instance == null)
            instance = new AppSettingsHelp(activity);
        // Runs even for an existing instance, so overlays built after this call target the latest
        // activity.
        instance.activity = activity;
        return instance;
    }

    /**
     * Exibe instrucoes Passo 1 que sao {@link R.id#textTitleStep1Geral}
     */
    public void exibeInstrucoesPasso1() {
        // Below Honeycomb nothing is shown and no step is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Highlights the view with this id in the current activity's layout.
            ViewTarget viewTarget = new ViewTarget(R.id.textTitleStep1Geral, activity);
            showInstrucoes1 = new ShowcaseView.Builder(activity, false)
                    .setTarget(viewTarget)
                    .useDecorViewAsParent()
                    .setContentTitle(R.string.help_app_settings_passo1_title)
                    .setContentText(R.string.help_app_settings_passo1_txt)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each step hides itself before building the next, so only one overlay
                            // is on screen at a time.
                            showInstrucoes1.hide();
                            exibeInstrucoesPasso3();
                        }
                    })
                    .build();
        }
    }

    /**
     * Exibe instrucoes Passo 3 que sao {@link R.id#pref_theme}
     */
    private void exibeInstrucoesPasso3() {
        ViewTarget viewTarget = new ViewTarget(R.id.pref_theme, activity);
        // The Finish style marks this as the closing step; the first step uses
        // CustomShowcaseTheme2.
        showInstrucoes3 = new ShowcaseView.Builder(activity, false)
                .setTarget(viewTarget)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_app_settings_passo3_title)
                .setContentText(R.string.help_app_settings_passo3_txt)
                .setStyle(R.style.CustomShowcaseTheme2Finish)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showInstrucoes3 != null) {
                            showInstrucoes3.hide();
                        }
                        // Dropping these references and the static instance releases the activity,
                        // and the next getInstance creates a new helper.
                        showInstrucoes1 = null;
                        showInstrucoes3 = null;
                        activity = null;
                        instance = null;
                    }
                }).build();
    }
}
