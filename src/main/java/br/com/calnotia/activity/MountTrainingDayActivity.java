/*
 * Edits one training day: it takes a DayTraining from the launching intent, or builds a new one,
 * shows its exercises as inflated rows, and hands the finished day back to the caller. Adding or
 * editing an exercise goes through MountTrainExerciseActivity, and the returned exercise is merged
 * into the list in onActivityResult. Removing, moving and joining exercises run from a per-row
 * context menu. Each change edits dayTraining's exercise list, renumbers orders where positions
 * shift, then redraws through montaExercicios. The context menu finds an exercise by the 1-based
 * order stored in a hidden row field, so each exercise's order must equal its list index plus one.
 */
package br.com.calnotia.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.MountTrainingDayHelp;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.utility.DateUtils;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class MountTrainingDayActivity extends BaseActivity {
	/**
	 * Single shared state of the screen: every handler reads and edits this object's exercise
	 * list, and salvaDia returns it in the "dayTrain" extra.
	 */
	private DayTraining dayTraining;
	private ImageButton btoAddExercise, btoSave;
	private EditText nomeDiaTreinoAux;
	private TextView nomeDiaTreino, txtAdicionar;
	private LinearLayout exerciseListView;
	private LinearLayout titleEmpty;
	private ScrollView container_exercises;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mount_training_day);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_mount_training_day_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.mountTrainingDayView));
		setHeaderFont(R.id.textView1);
		setHeaderFont(R.id.textView2);

		// Must run before the getName call below, which dereferences dayTraining.
		preencheDiaTreino();
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btoAddExercise = (ImageButton) findViewById(R.id.btoAddExercise);
		btoAddExercise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MountTrainingDayActivity.this, MountTrainExerciseActivity.class);

				// onActivityResult ignores this request code and the result code, and acts only on
				// an "exerciseDetails" extra.
				MountTrainingDayActivity.this.startActivityForResult(it, 2);
			}
		});

		btoSave = (ImageButton) findViewById(R.id.btoSave);
		btoSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				salvaDia();
			}
		});
		txtAdicionar = (TextView) findViewById(R.id.txtAdicionar);
		txtAdicionar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MountTrainingDayActivity.this, MountTrainExerciseActivity.class);
				MountTrainingDayActivity.this.startActivityForResult(it, 2);
			}
		});
		nomeDiaTreino = (TextView) findViewById(R.id.textView2);
		nomeDiaTreino.setText(dayTraining.getName());
		nomeDiaTreinoAux = (EditText) findViewById(R.id.nomeDiaTreino);
		exerciseListView = (LinearLayout) findViewById(R.id.exerciseListView);
		titleEmpty = (LinearLayout) findViewById(R.id.titleEmpty);
		container_exercises = (ScrollView) findViewById(R.id.container_exercises);
		nomeDiaTreinoAux.setText(dayTraining.getNameAux());
		// Depends on the list and container views looked up just above, so it cannot move earlier.
		montaExercicios();
		// Keeps the keyboard closed on entry even though the screen holds an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MountTrainingDayHelp.getInstance(MountTrainingDayActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
	}

	/**
	 * A missing extras bundle throws NullPointerException, which is swallowed, so a launch without
	 * extras creates a fresh day named from R.string.title_cont_dia.
	 */
	private void preencheDiaTreino() {
		try {
			dayTraining = (DayTraining) getIntent().getExtras().getSerializable("currentDay");
		}
		catch (NullPointerException e) {
		}

		if (dayTraining == null) {
			dayTraining = new DayTraining();
			String prox = this.getString(R.string.title_cont_dia);
			try {
				prox = getIntent().getExtras().getString("proxDay");
			}
			catch (NullPointerException e) {
			}
			dayTraining.setName(prox);
		}

	}

	/**
	 * Returning without a result leaves data null; the exception is swallowed and nothing changes.
	 * An exercise that already has an order came from the edit path and replaces the element at
	 * index order-1. A new one is appended with order size+1: with 3 exercises it gets order 4.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		ExerciseExecution ex = null;
		try {
			ex = (ExerciseExecution) data.getExtras().get("exerciseDetails");
		}
		catch (Exception e) {
		}

		if (ex != null) {
			if (dayTraining != null) {
				if (dayTraining.getExercises() == null) {
					dayTraining.setExercises(new ArrayList<ExerciseExecution>());
				}

				if (ex.getOrder() != null) {
					// Removing and then inserting at the same index replaces the old entry and
					// keeps its position.
					dayTraining.getExercises().remove((int) (ex.getOrder() - 1));
					dayTraining.getExercises().add((int) (ex.getOrder() - 1), ex);
				}
				else {
					ex.setOrder((long) dayTraining.getExercises().size() + 1);
					dayTraining.getExercises().add(ex);
				}
			}
			montaExercicios();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds every row from the list, with odd-indexed rows (count 1, 3, ...) on a white
	 * background. An empty or null list shows titleEmpty and hides the scroll container.
	 */
	private void montaExercicios() {
		if (dayTraining.getExercises() != null && !dayTraining.getExercises().isEmpty()) {
			exerciseListView.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			int count = 0;
			for (final ExerciseExecution execution : dayTraining.getExercises()) {
				final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_exercise_day_train, null);
				if (count % 2 != 0) {
					row.setBackgroundColor(getResources().getColor(R.color.white));
				}
				TextView exOrder = (TextView) row.findViewById(R.id.exOrder);
				exOrder.setText(ordemVirtual(dayTraining, execution, false));
				exOrder.setTypeface(getDefaultFontApp());

				// Hidden copies of order and interval that onCreateContextMenu reads back to
				// locate and inspect this row's exercise.
				TextView exOrderOculta = (TextView) row.findViewById(R.id.exOrderOculta);
				exOrderOculta.setText(execution.getOrder().toString());

				TextView exIntervaloOculta = (TextView) row.findViewById(R.id.exIntervaloOculta);
				exIntervaloOculta.setText(execution.getInterval().toString());

				TextView exName = (TextView) row.findViewById(R.id.exName);

				exName.setText(execution.getExercise().getName());
				exName.setTypeface(getDefaultFontApp());

				TextView exExec = (TextView) row.findViewById(R.id.exExec);
				// Builds "series x reps". A single non-zero repetition count is used when present,
				// with -1 shown as "F" and aerobic counts formatted as minutes. Otherwise the
				// per-set executions are joined.
				String executionTxt = execution.getSeries() + " x ";
				StringBuffer repeticoes = new StringBuffer("");
				if (execution.getRepetitions() != null && execution.getRepetitions() != 0) {
					if (ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())) {
						repeticoes.append( (execution.getRepetitions() != null ? DateUtils.getInstance().getTimeMinFormat(execution.getRepetitions()) : ""));
					}
					else {
						repeticoes.append( (execution.getRepetitions() != null ? (execution.getRepetitions() == -1 ? "F" : execution.getRepetitions()
								.toString()) : ""));
					}
				}
				else if (execution.getExecutions() != null && !execution.getExecutions().isEmpty()) {
					// The separator is set after each item, so it only prefixes later ones: sets
					// 12, 10, 8 give "12 / 10 / 8", or "12 a 10 a 8" when the variations text
					// contains "MAX".
					String div = "";
					for (Execution item : execution.getExecutions()) {
						if (item.getRepetitions() != null) {
							if (ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())) {
								repeticoes.append(div + (item.getRepetitions() != null ? DateUtils.getInstance().getTimeMinFormat(item.getRepetitions())
										: ""));
							}
							else {
								repeticoes.append(div
										+ (item.getRepetitions() != null ? (item.getRepetitions() == -1 ? "F" : item.getRepetitions().toString()) : ""));
							}
						}
						if (execution.getVariations() != null && execution.getVariations().toString().contains("MAX")) {
							div = " a ";
						}
						else {
							div = " / ";
						}
					}
				}
				else {
					// Neither source present: for example "3 x 0".
					repeticoes.append("0");
				}
				if (ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())) {

					if (ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())) {
						// values below 1000 are in seconds, larger ones already in milliseconds
						if (execution.getTotalTime() != null && execution.getTotalTime() >= 1000) {
							exExec.setText(executionTxt + repeticoes.toString() + "  Total: " + DateUtils.getInstance().getTimeFormat(execution.getTotalTime().longValue()));
						}
						else if (execution.getTotalTime() != null) {
							// A totalTime of 90 is taken as seconds and formatted as 90000 ms.
							exExec.setText(executionTxt + repeticoes.toString() + "  Total: " + DateUtils.getInstance().getTimeFormat(execution.getTotalTime().longValue() * 1000));
						}
						else {
							exExec.setText(executionTxt + repeticoes.toString());
						}
						exExec.setTypeface(getDefaultFontApp());
					}
					else {
						exExec.setText(executionTxt + repeticoes.toString() + "  - " + execution.getTotalTime().longValue() + "\"");
						exExec.setTypeface(getDefaultFontApp());
					}
					exExec.setTypeface(getDefaultFontApp());
				}
				else {
					// Interval meanings: a positive value is the rest shown in seconds (for
					// example "  - 60\""), -1 means rest not yet set and shows " ---- ", and 0
					// means the exercise is joined to the next one, so no rest is shown. Dropset
					// repetitions are wrapped in brackets.
					if (execution.getInterval().longValue() > 0) {
						exExec.setText(executionTxt + (Boolean.TRUE.equals(execution.getDropset()) ? "["+repeticoes.toString()+"]" : repeticoes.toString()) + "  - " + execution.getInterval().longValue() + "\"");
					}
					else if (execution.getInterval() == -1) {
						exExec.setText(executionTxt + (Boolean.TRUE.equals(execution.getDropset()) ? "["+repeticoes.toString()+"]" : repeticoes.toString()) + " ---- ");
					}
					else {
						exExec.setText(executionTxt + (Boolean.TRUE.equals(execution.getDropset()) ? "["+repeticoes.toString()+"]" : repeticoes.toString()));
					}
					exExec.setTypeface(getDefaultFontApp());

				}

				// A plain tap opens the same menu as a long press; registerForContextMenu is what
				// lets openContextMenu show it for this row.
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openContextMenu(row);
					}
				});
				registerForContextMenu(row);
				exerciseListView.addView(row);
				count++;

			}
			titleEmpty.setVisibility(View.GONE);
			container_exercises.setVisibility(View.VISIBLE);
		}
		else {
			titleEmpty.setVisibility(View.VISIBLE);
			container_exercises.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Builds the menu only for a view with id widget1, which must contain the exOrderOculta
		// and exIntervaloOculta children read below.
		if (v.getId() == R.id.widget1) {
			getMenuInflater().inflate(R.menu.activity_mount_train_day_context, menu);

			MenuItem remove = menu.findItem(R.id.menu_remove);
			MenuItem edit = menu.findItem(R.id.menu_edit);
			MenuItem acima = menu.findItem(R.id.menu_acima);
			MenuItem abaixo = menu.findItem(R.id.menu_abaixo);
			MenuItem cancel = menu.findItem(R.id.menu_cancel);
			final MenuItem aglutinar = menu.findItem(R.id.menu_aglutinar);
			aglutinar.setVisible(true);

			final TextView exOrder = (TextView) v.findViewById(R.id.exOrderOculta);

			final TextView exInterval = (TextView) v.findViewById(R.id.exIntervaloOculta);
			// A zero interval means the exercise is already joined, so the same item is relabelled
			// to undo the join.
			final Double interval = Double.valueOf(exInterval.getText().toString());

			if (interval == 0){
				aglutinar.setTitle(R.string.menu_desaglutinar);
			}
			remove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {
					// Removal waits for confirmation; the dialog text shows the hidden order
					// number.
					openConfirmDialog(getResources().getString(R.string.msg_confirm_mount_day_train_remove_exercise) + " " + exOrder.getText() + "?",
							MountTrainingDayActivity.this, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int which) {
									removeExercicio(exOrder);
								}
							}, null);
					return true;
				}
			});

			edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {
					// The exercise keeps its order, so the result comes back through the
					// replace-in-place branch of onActivityResult.
					ExerciseExecution ex = encontraExercicio(Integer.valueOf(exOrder.getText().toString()));

						Intent it = new Intent(MountTrainingDayActivity.this, MountTrainExerciseActivity.class);
						it.putExtra("exerciseDetails", ex);
						startActivityForResult(it, 2);

					return true;
				}
			});

			acima.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {

					ordenaExercicioAcima(exOrder);
					return true;
				}
			});
			abaixo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {

					ordenaExercicioAbaixo(exOrder);
					return true;
				}
			});

			cancel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {

					return true;
				}
			});
			aglutinar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				public boolean onMenuItemClick(MenuItem item) {
					ExerciseExecution ex = encontraExercicio(Integer.valueOf(exOrder.getText().toString()));


						// an interval of 0 joins the exercise with the next one; undoing takes the next non-zero interval
						if (interval == 0) {
							Double t = -1d;
							// The search starts at this exercise's own index, whose interval is 0,
							// so in effect it starts at the next one. Only the last exercise
							// wraps, and it searches from the first. Example: intervals 0, 0, 60
							// at orders 2 to 4, chosen from order 2, gives 60. If none is found, t
							// stays -1, which salvaDia rejects until a rest is set.
							int orderI = Integer.valueOf(exOrder.getText().toString());
							if (orderI == dayTraining.getExercises().size()) {
								orderI = 1;
							}
							for (int i = orderI - 1; i < dayTraining.getExercises().size(); i++) {
								ExerciseExecution exT = dayTraining.getExercises().get(i);
								if (exT.getInterval() != 0) {
									t = exT.getInterval();
									break;
								}

							}
							ex.setInterval(t);
						}
						else {
							// Joining sets the interval to 0, which montaExercicios shows with no
							// rest time.
							ex.setInterval(0d);
						}
						montaExercicios();
					return true;
				}
			});
		}
	}

	/**
	 * Maps a 1-based order to list index order-1, and returns null when the list is null or empty.
	 */
	private ExerciseExecution encontraExercicio(Integer order) {
		if (dayTraining != null && dayTraining.getExercises() != null && !dayTraining.getExercises().isEmpty()) {
			return dayTraining.getExercises().get(order - 1);
		}
		else {
			return null;
		}
	}

	private void removeExercicio(TextView exOrder) {
		if (dayTraining != null && dayTraining.getExercises() != null && !dayTraining.getExercises().isEmpty()) {
			// parseInt yields a primitive int, so this calls the index-based List.remove rather
			// than removing by object.
			dayTraining.getExercises().remove(Integer.parseInt(exOrder.getText().toString()) - 1);
			reordenaExercicio();
			montaExercicios();
		}
	}

	/**
	 * Moves up one place by inserting at old order-2, computed before renumbering: order 3 goes to
	 * index 1 and then becomes order 2. The first exercise is left in place.
	 */
	private void ordenaExercicioAcima(TextView exOrder) {
		ExerciseExecution ex = encontraExercicio(Integer.valueOf(exOrder.getText().toString()));
		if (ex != null && ex.getOrder() > 1) {
			dayTraining.getExercises().remove(ex);
			dayTraining.getExercises().add( (ex.getOrder().intValue() - 2) , ex);
			reordenaExercicio();
			montaExercicios();
		}
	}

	/**
	 * Inserting at the old order value moves the exercise down one place: order 2 (index 1) goes
	 * to index 2 and then becomes order 3. The last exercise is left in place.
	 */
	private void ordenaExercicioAbaixo(TextView exOrder) {
		ExerciseExecution ex = encontraExercicio(Integer.valueOf(exOrder.getText().toString()));
		if (ex != null && ex.getOrder() < dayTraining.getExercises().size()) {
			dayTraining.getExercises().remove(ex);
			dayTraining.getExercises().add(ex.getOrder().intValue() , ex);
			reordenaExercicio();
			montaExercicios();
		}
	}

	/**
	 * Rewrites orders 1..n in list order, restoring the order equals index plus one rule that
	 * encontraExercicio and the hidden row fields rely on.
	 */
	private void reordenaExercicio() {
		if (dayTraining != null && dayTraining.getExercises() != null && !dayTraining.getExercises().isEmpty()) {

			long order = 1;
			for (ExerciseExecution ex : dayTraining.getExercises()) {
				ex.setOrder(order++);
			}
		}
	}

	/**
	 * Refuses to save while any exercise has interval -1, naming the first such exercise in a
	 * toast. A day with no exercises is also refused. On success it copies the edited auxiliary
	 * name, sets RESULT_FIRST_USER with the day, and finishes through onBackPressed.
	 */
	private void salvaDia() {
		if (dayTraining != null) {
			if (dayTraining.getExercises() != null && !dayTraining.getExercises().isEmpty()) {
				for (ExerciseExecution ex : dayTraining.getExercises()) {
					if (ex.getInterval() == -1){
						Toast.makeText(this, "Defina o tempo de descanso para o exercício " + ex.getExercise().getName(), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				dayTraining.setNameAux(nomeDiaTreinoAux.getText().toString());
				Intent data = new Intent();
				data.putExtra("dayTrain", dayTraining);
				setResult(Activity.RESULT_FIRST_USER, data);
				onBackPressed();
			}
			else {
				Toast.makeText(this, R.string.msg_empty_day, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
