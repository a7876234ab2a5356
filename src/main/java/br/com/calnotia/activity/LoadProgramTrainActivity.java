/*
 * Lets the user pick an athlete and then load that athlete's training program. Tapping the athlete
 * label opens SearchAthleteActivity. When the user comes back, onRestart reads the chosen Athlete
 * from the shared AppContext under "athlete" and shows its name. The load button starts
 * TreinarTask with the selected athlete's id, and shows an error dialog instead while none is
 * chosen. Both the back button and the system back go to TrainingActivity.
 */
package br.com.calnotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.calnotia.help.LoadProgramTrainHelp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.utility.AppContext;

public class LoadProgramTrainActivity extends BaseActivity {

	private TextView labelAthlete;
	/**
	 * Stays null until an athlete comes back from the search screen, and the load button checks it
	 * before starting the task.
	 */
	private Athlete selecionado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_program_train);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_load_program_train_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.loadProgramTrainView));
		setHeaderFont(R.id.textView1);

		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		labelAthlete = (TextView) findViewById(R.id.labelAthlete);
		labelAthlete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoadProgramTrainActivity.this, SearchAthleteActivity.class));
			}
		});

		((ImageButton) findViewById(R.id.btoCarregar)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selecionado == null) {
					openErroDialog("Selecione o aluno.", LoadProgramTrainActivity.this, null);
				} else {
					new TreinarTask().execute(selecionado.getId());
				}
			}
		});

		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LoadProgramTrainHelp.getInstance(LoadProgramTrainActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
	}

	@Override
	protected void onRestart() {
		// Recupera selecao do atleta
		Athlete a = (Athlete) AppContext.getInstance().removeContextProperties("athlete");
		// The property is taken through removeContextProperties. A null result, such as a restart
		// with no new pick, keeps the earlier selection and label.
		if (a != null) {
			selecionado = a;
			labelAthlete.setText(a.getName());
		}
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		// btoVoltar also routes here, so both exits open TrainingActivity through
		// carregaTelaVoltando instead of the default back behaviour.
		carregaTelaVoltando(TrainingActivity.class);
	}
}
