/*
 * Home screen for a logged-in user. After BaseActivity's setup it sets the custom action bar and
 * fonts, and shows a toast when the launching intent carries "msgsSucesso". Each button opens its
 * screen through carregaTela, and the floating button starts the training flow through treinar.
 * Logout stops the background service, clears the stored and in-memory user, and returns to the
 * login screen.
 */
package br.com.calnotia.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.MainHelp;
import br.com.calnotia.service.StartTasksService;
import br.com.calnotia.utility.AppContext;

public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate loads preferences and the swipe detector before the layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_main_actionbar);
		// Runs after setContentView because the view tree must exist before fonts can be applied.
		setDefaultFont((ViewGroup) findViewById(R.id.mainView));
		setHeaderFont(R.id.textView1);

		String msgsSucesso = getIntent().getStringExtra("msgsSucesso");
		if (msgsSucesso != null) {
			Toast.makeText(this, msgsSucesso, Toast.LENGTH_SHORT).show();
		}

		findViewById(R.id.btoAvaliacoes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				carregaTela(EvaluationActivity.class);
			}
		});

		findViewById(R.id.btoCarregaTreino).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				carregaTela(TrainingActivity.class);
			}
		});

		findViewById(R.id.btoConfiguracoes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trainers open SettingsActivity; everyone else opens AppSettingsActivity.
				carregaTela(getLoggedUser().getPersonalTrainer() != null ? SettingsActivity.class : AppSettingsActivity.class);
			}
		});

		findViewById(R.id.btoDadosPessoais).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				carregaTela(PersonalInfornationsActivity.class);
			}
		});

		findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				treinar();
			}
		});

		findViewById(R.id.btoSair).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The user is cleared both from storage and from AppContext. getLoggedUser
				// rebuilds it from the "loggedUser" preference whenever AppContext is empty, so
				// clearing only one would keep the session alive.
				StartTasksService.para(MainActivity.this);
				setSharePreference("loggedUser", null);
				setSharePreference("loggedUserLogado", Boolean.FALSE.toString());
				AppContext.getInstance().setLoggedUser(null);
				carregaTelaVoltando(LoginActivity.class);
			}
		});

		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press on the title opens the help for this screen.
				MainHelp.getInstance(MainActivity.this).exibeInstrucoes();
				return true;
			}
		});
	}
}
