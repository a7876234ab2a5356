/*
 * Shows a four-step ShowcaseView tour of a notification list screen, covering an intro, the
 * dismiss-all button, the reload button and the list itself. Each overlay's click listener hides
 * it and calls the next step, ending at the list step, whose listener only hides. Every step here
 * is public and checks the API level itself, so the tour can be entered at any step. The singleton
 * is never reset, so it keeps its last activity until getInstance rebinds it.
 */
package br.com.calnotia.help;

import android.os.Build;
import android.view.View;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class NotificationHelp  {
	
	private static NotificationHelp instance;
	
	private BaseActivity activity;

	/**
	 * Each overlay is stored so that its own click listener can hide it.
	 */
	private ShowcaseView showInstrucoes, showDispensarTodos,showAtualizarLista,showDadosNotificacao;
	
	private NotificationHelp(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Rebinds the shared instance to the caller's activity on each call, since the steps read the
	 * activity field when they run.
	 */
	public static NotificationHelp getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new NotificationHelp(activity);
		}
		instance.activity = activity;

		return instance;
	}
	
	public void exibeInstrucoes() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget vt = new ViewTarget(R.id.textView1, activity);

			showInstrucoes = new ShowcaseView.Builder(activity, false)
					.setTarget(vt).useDecorViewAsParent()
					.setContentTitle(R.string.help_notification_instrucoes_title)
					.setContentText(R.string.help_notification_instrucoes_txt)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showInstrucoes.hide();
							exibeDipensarTodos();
						}
					}).build();
		}
	}
	
	/**
	 * Can also be called directly; clicking its overlay continues to the refresh and list steps.
	 */
	public void exibeDipensarTodos() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget vt = new ViewTarget(R.id.btoDispenseAll, activity);

			showDispensarTodos = new ShowcaseView.Builder(activity, false)
					.setTarget(vt).useDecorViewAsParent()
					.setContentTitle(R.string.help_notification_dispense_all_title)
					.setContentText(R.string.help_notification_dispense_all_txt)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDispensarTodos.hide();
							exibeAtualizaLista();
						}
					}).build();
		}
	}
	
	public void exibeAtualizaLista() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			ViewTarget vt = new ViewTarget(R.id.btoCarregar, activity);

			showAtualizarLista = new ShowcaseView.Builder(activity, false)
					.setTarget(vt).useDecorViewAsParent()
					.setContentTitle(R.string.help_notification_refresh_title)
					.setContentText(R.string.help_notification_refresh_txt)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showAtualizarLista.hide();
							exibeDadosNotificacao();
						}
					}).build();
		}
	}
	
	public void exibeDadosNotificacao() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			int texto;
			
			// The list text depends on the logged user: a user with an athlete record gets the
			// athlete text, and anyone else gets the trainer text.
			if (activity.getLoggedUser().getAthlete() != null){
				texto = R.string.help_notification_atleta_txt;
			} else {
				texto = R.string.help_notification_treinador_txt;
			}
			
			ViewTarget vt = new ViewTarget(R.id.notificationListView, activity);

			// This last step uses the Finish style, and its listener only hides the overlay,
			// leaving the fields and the singleton in place.
			showDadosNotificacao = new ShowcaseView.Builder(activity, false)
					.setTarget(vt).useDecorViewAsParent()
					.setContentTitle(R.string.help_notification_title)
					.setContentText(texto)
					.setStyle(R.style.CustomShowcaseTheme2Finish)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDadosNotificacao.hide();
						}
					}).build();
		}
	}

}
