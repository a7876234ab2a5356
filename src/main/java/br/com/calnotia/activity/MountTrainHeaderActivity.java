/*
 * Program editor for one student, built on TrainModelActivity's screen with its own layouts.
 * Trainers see the student's name; while the program has no id, tapping it opens
 * SearchAthleteActivity, and the choice comes back through the "athlete" entry of AppContext, read
 * in onRestart. preparaProgramaTreino clears every id when the "copied" extra is set, so the copy
 * is saved as new records, and then picks the student. salvar refuses to go on without a student
 * that has an id.
 */
package br.com.calnotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.MountTrainHeaderHelp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.DayTrainingRun;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.utility.AppContext;

import java.util.ArrayList;
import java.util.Date;

/**
 * Programa de treino de um aluno: a tela de modelo de treino mais o aluno.
 */
public class MountTrainHeaderActivity extends TrainModelActivity {

	/**
	 * Shows the chosen student; it is updated in onRestart after a search.
	 */
	private TextView labelAthlete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		labelAthlete = (TextView) findViewById(R.id.labelAthlete);
		// Trainers can choose the student only while the program has no id, that is, before it is
		// saved. For students, the student and trainer sections are hidden.
		if (getLoggedUser().getPersonalTrainer() != null) {
			labelAthlete.setText(programTrain.getAthlete() != null ? programTrain.getAthlete().getName() : "<selecione>");
			if (programTrain.getId() == null) {
				labelAthlete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This screen is not finished, so it is restarted when the search returns
						// and onRestart picks up the choice.
						startActivity(new Intent(MountTrainHeaderActivity.this, SearchAthleteActivity.class));
					}
				});
			}
		} else {
			findViewById(R.id.containerAthlete).setVisibility(View.GONE);
			findViewById(R.id.containerTreinador).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				MountTrainHeaderHelp.getInstance(MountTrainHeaderActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
	}

	@Override
	protected int getLayoutTela() {
		// Layouts handed to the base screen in place of its own.
		return R.layout.activity_mount_train_header;
	}

	@Override
	protected int getLayoutActionBar() {
		return R.layout.activity_mount_train_header_actionbar;
	}

	/**
	 * Turns off the base screen's guide, so help opens only with a long press on the title.
	 */
	@Override
	protected void exibeGuia() {
		// ajuda só com o toque longo no título
	}

	@Override
	protected void preparaProgramaTreino() {
		super.preparaProgramaTreino();

		// With "copied" set, the program is cleared of ids and version so saving creates a new
		// program. Its dates are reset to now and its model flags are dropped. Days lose their run
		// history and parent link, and exercises and executions lose their ids.
		if (getIntent().getBooleanExtra("copied", false)) {
			// novo programa a partir do modelo
			programTrain.setId(null);
			programTrain.setVersao(0);
			programTrain.setStart(new Date());
			programTrain.setFinish(new Date());
			programTrain.setModelGlobal(null);
			programTrain.setModelEditable(null);
			// A trainer who copies a model becomes its trainer.
			if (getLoggedUser().getPersonalTrainer() != null) {
				programTrain.setPersonalTrainer(getLoggedUser().getPersonalTrainer());
			}
			if (programTrain.getDaysTrain() != null) {
				for (DayTraining day : programTrain.getDaysTrain()) {
					day.setId(null);
					day.setProgramTrain(null);
					day.setDaysRun(new ArrayList<DayTrainingRun>());
					if (day.getExercises() != null) {
						for (ExerciseExecution exe : day.getExercises()) {
							exe.setId(null);
							if (exe.getExecutions() != null) {
								for (Execution execution : exe.getExecutions()) {
									execution.setId(null);
								}
							}
						}
					}
				}
			}
		}

		// modelos têm aluno 0: o programa é do aluno escolhido (ou do próprio aluno stand-alone)
		if (programTrain.getAthlete() == null || Long.valueOf(0).equals(programTrain.getAthlete().getId())) {
			// For a trainer, the student is left null to force a choice, and salvar blocks until
			// one is picked. For a student, the program goes to their own athlete record.
			programTrain.setAthlete(getLoggedUser().getPersonalTrainer() == null ? getLoggedUser().getAthlete() : null);
		}
	}

	@Override
	protected void onRestart() {
		// Recupera selecao do atleta
		Athlete a = (Athlete) AppContext.getInstance().removeContextProperties("athlete");
		// The entry is removed as it is read, so a later restart does not apply the same choice
		// again. It runs before super.onRestart.
		if (a != null) {
			programTrain.setAthlete(a);
			labelAthlete.setText(a.getName());
		}
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Hides the menu_use item from the base screen's menu.
		menu.findItem(R.id.menu_use).setVisible(false);
		return true;
	}

	@Override
	protected void salvar() {
		// A student without an id is also rejected.
		if (programTrain.getAthlete() == null || programTrain.getAthlete().getId() == null) {
			Toast.makeText(this, getResources().getString(R.string.msg_empty_athlete), Toast.LENGTH_SHORT).show();
			return;
		}
		super.salvar();
	}
}
