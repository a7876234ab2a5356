/*
 * Guides the user through the main screen's menu with a chain of ShowcaseView overlays: the logo,
 * then evaluations, training, settings, personal data and finally the floating action button. The
 * evaluations step is skipped when the build flavor is "sescdf". The evaluations, training and
 * settings steps pick their text by whether the logged user has an athlete. One shared instance,
 * rebound to the caller's activity by getInstance, holds one overlay per step so each click can
 * hide its own before building the next; the last click clears everything.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.BuildConfig;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class MainHelp {

	private BaseActivity activity;
	
	/**
	 * Null before first use and after the tour finishes; the last step resets it so the next
	 * getInstance starts over.
	 */
	private static MainHelp instance;

	private ShowcaseView showInstrucoes;
	/**
	 * One overlay per step, each kept so its own click listener can hide it.
	 */
	private ShowcaseView showAvalicacao;
	private ShowcaseView showTreino;
	private ShowcaseView showConfiguracao;
	private ShowcaseView showDadosPessoais;
	private ShowcaseView showBotaoTreinar;
	
    private MainHelp(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Always overwrites activity, even on an existing instance, so steps built later use the
     * newest activity.
     */
    public static MainHelp getInstance(BaseActivity activity) {
        if (instance == null) {
            instance = new MainHelp(activity);
        }
        instance.activity = activity;
        return instance;
    }
    
    /**
     * Public entry point; below API level 11 it returns without showing anything, which also
     * covers every later step since they are reached only through this one.
     */
    public void exibeInstrucoes(){
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return;

        final ViewTarget targetInstrucao = new ViewTarget(R.id.logo, activity);
        showInstrucoes = new ShowcaseView.Builder(activity, false)
                .setTarget(targetInstrucao)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_main_instrucoes_title)
                .setContentText(R.string.help_main_instrucoes_txt)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    	showInstrucoes.hide();
                    	// Example: in the sescdf flavor the chain goes from the logo straight to
                    	// training, so showAvalicacao is never built.
                    	if(!BuildConfig.FLAVOR.equals("sescdf")){
                    		exibeInstrucoesMenuAvaliacao();
                    	}else{
                    		exibeInstrucoesMenuTreino();
                    	}
                    	
                    }
                })
                .build();
    }
    
    private void exibeInstrucoesMenuAvaliacao(){
    	// Picks the text by kind of user: a logged user with a non-null athlete gets the athlete
    	// wording, any other user gets the trainer wording; the title stays the same.
    	int texto;
        if(activity.getLoggedUser().getAthlete()!=null){
        	texto = R.string.help_main_avalicacao_atleta_txt;
        }else{
        	texto = R.string.help_main_avalicacao_treinador_txt;
        }
       	
        final ViewTarget targetInstrucao = new ViewTarget(R.id.btoAvaliacoes, activity);
        showAvalicacao = new ShowcaseView.Builder(activity, false)
                .setTarget(targetInstrucao)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_main_avalicacao_title)
                .setContentText(texto)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    	showAvalicacao.hide();
                    	exibeInstrucoesMenuTreino();
                    }
                })
                .build();
    }
    
    private void exibeInstrucoesMenuTreino(){
    	int texto;
        if(activity.getLoggedUser().getAthlete()!=null){
        	texto = R.string.help_main_treino_atleta_txt;
        }else{
        	texto = R.string.help_main_treino_treinador_txt;
        }
       	
        final ViewTarget targetInstrucao = new ViewTarget(R.id.btoCarregaTreino, activity);
        showTreino = new ShowcaseView.Builder(activity, false)
                .setTarget(targetInstrucao)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_main_treino_title)
                .setContentText(texto)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    	showTreino.hide();
                    	exibeInstrucoesMenuConfiguracao();
                    }
                })
                .build();
    }
    
    private void exibeInstrucoesMenuConfiguracao(){
    	int texto;
        if(activity.getLoggedUser().getAthlete()!=null){
        	texto = R.string.help_main_configuracao_atleta_txt;
        }else{
        	texto = R.string.help_main_configuracao_treinador_txt;
        }
       	
        final ViewTarget targetInstrucao = new ViewTarget(R.id.btoConfiguracoes, activity);
        showConfiguracao = new ShowcaseView.Builder(activity, false)
                .setTarget(targetInstrucao)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_main_configuracao_title)
                .setContentText(texto)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    	showConfiguracao.hide();
                    	exibeInstrucoesMenuDadosPessoais();
                    }
                })
                .build();
    }
    
    /**
     * The personal data text is the same for every user.
     */
    private void exibeInstrucoesMenuDadosPessoais(){
        final ViewTarget targetInstrucao = new ViewTarget(R.id.btoDadosPessoais, activity);
        showDadosPessoais = new ShowcaseView.Builder(activity, false)
                .setTarget(targetInstrucao)
                .useDecorViewAsParent()
                .setContentTitle(R.string.help_main_dados_pessoais_title)
                .setContentText(R.string.help_main_dados_pessoais_txt)
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    	showDadosPessoais.hide();
                    	exibeInstrucoesBotaoTreino();
                    }
                })
                .build();
    }
    
    /**
     * Last step, targeting R.id.fab with literal title and text instead of string resources, and
     * using the Finish style.
     */
    private void exibeInstrucoesBotaoTreino(){
        final ViewTarget targetInstrucao = new ViewTarget(R.id.fab, activity);
        showBotaoTreinar = new ShowcaseView.Builder(activity, false)
                .setTarget(targetInstrucao)
                .useDecorViewAsParent()
                .setContentTitle("Comece a treinar agora mesmo!")
                .setContentText("Toque aqui para iniciar seu treino ativo, caso não tenha treino ainda, converse com seu treinador.")
                .setStyle(R.style.CustomShowcaseTheme2Finish)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                    	// Hides the overlay if it is still referenced, then drops all six
                    	// overlays, the activity and the shared instance, so the next getInstance
                    	// builds a new object.
                    	if(showBotaoTreinar!=null){
                    		showBotaoTreinar.hide();
                    	}
                		
                		showInstrucoes = null;
                		showAvalicacao = null;
                		showTreino = null;
                		showConfiguracao = null;
                		showDadosPessoais = null;
                		showBotaoTreinar = null;
                		activity = null;
                		instance = null;
                    }
                })
                .build();
        // Runs after build() because the overlay's first child only exists then; its params are
        // cast to RelativeLayout.LayoutParams and given bottom and left alignment rules, placing
        // that child at the bottom-left of the overlay.
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) showBotaoTreinar.getChildAt(0).getLayoutParams();
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // removeRule exists only from API level 17, so on older devices any existing
        // right-alignment rule stays in place alongside the new left one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lps.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // Setting the params again applies the changed rules to the child.
        showBotaoTreinar.getChildAt(0).setLayoutParams(lps);
    }
    
}
