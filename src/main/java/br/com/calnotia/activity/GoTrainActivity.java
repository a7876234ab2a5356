/*
 * Drives the workout screen where the user logs the sets of the current exercise and times the
 * rest between them. onCreate reads the saved run, builds the screen and wires the buttons. Each
 * logged set goes through adicionaSerie: it checks the fields, adds a row, stores an ExecutionRun
 * in currentRun and calls montaReferenciaSerie, which shows the next target and may move to the
 * next exercise. acionaTimer starts or stops the rest chronometer and TimerEffectService, keeping
 * the start time in the "startWhen" preference so a reopened screen can resume. The chronoStart
 * flag is true while no rest is running. TimerTickRestPause watches the rest on each tick, and the
 * context menu edits or removes logged sets.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import br.com.calnotia.help.GoTrainHelp;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.ExecutionRun;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ExerciseRun;
import br.com.calnotia.service.TimerEffectService;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.ServiceUtil;
import br.com.calnotia.view.listener.ShakeListener;

import java.util.ArrayList;

@SuppressLint({ "SimpleDateFormat", "ShowToast", "ResourceAsColor",
		"InflateParams", "NewApi" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GoTrainActivity extends BaseGoActivity {

	private LinearLayout btoTimerLayout;
	private Button btoAdicionarSerie;
	private EditText editCarga;
	private EditText editRepeticoes;
	private TextView repInicial;
	private TextView cargaInicial;
	private TextView serie;
	private Chronometer btoTimer;
	// Chronometer base, in SystemClock.elapsedRealtime milliseconds, of the current rest; the tick
	// listener adds the interval to it to find when the rest ends.
	long init = SystemClock.elapsedRealtime();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_go_train);
		configuraActionBar(R.layout.activity_go_train_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.goTrainView));
		setHeaderFont(R.id.textView1);
		// Weights are shown and parsed with exactly two fraction digits, so a stored 12.5 is
		// displayed with two decimals.
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);

		// Data must be loaded before montaTela, which reads currentRun and currentDayTrain;
		// passing true rebuilds the rows of sets already recorded for this exercise.
		recuperaDados();
		montaTela(true);

		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Going back only works while no rest is counting, since chronoStart is true only
				// when the timer is idle.
				if (chronoStart) {
					back();
				}
			}
		});

		btoVoltar.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// A long press only names the previous exercise in a toast and does not navigate;
				// the index guard avoids reading before the first exercise.
				if (indexExercise > 0) {
					Toast.makeText(
							GoTrainActivity.this,
							"Anterior: "
									+ currentDayTrain.getExercises()
											.get(indexExercise - 1)
											.getExercise().getName(),
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		btoProx = (ImageButton) findViewById(R.id.btoProx);
		btoProx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (chronoStart) {
					carregaProximoExercicio();
				}
			}
		});

		btoProx.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				// The guard keeps the lookup inside the list, so on the last exercise a long press
				// shows nothing.
				if (indexExercise < currentDayTrain.getExercises().size() - 1) {
					Toast.makeText(
							GoTrainActivity.this,
							"Próximo: "
									+ currentDayTrain.getExercises()
											.get(indexExercise + 1)
											.getExercise().getName(),
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
		});

		btoAdicionarSerie = (Button) findViewById(R.id.btoAdicionarSerie);
		btoAdicionarSerie.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden before the set is added, because adding may rebuild the
				// target labels or move to another exercise.
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btoAdicionarSerie.getWindowToken(),
						0);
				adicionaSerie();
			}
		});

		btoTimer = (Chronometer) findViewById(R.id.btoTimer);
		// Every tick runs TimerTickRestPause, which checks the end of the rest against init and
		// ex.
		btoTimer.setOnChronometerTickListener(new TimerTickRestPause());

		// An interval of 0 means the exercise has no rest, so the timer shows a placeholder and
		// clicking it does nothing.
		if (currentDayTrain.getExercises().get(
				indexExercise).getInterval() == 0) {
			btoTimer.setText("--:--");
		}

		btoTimerLayout = (LinearLayout) findViewById(R.id.btoTimerLayout);
		btoTimerLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (currentDayTrain.getExercises().get(
						indexExercise).getInterval() != 0) {
					acionaTimer(null);
				}
			}
		});

		// Definição do Backgroung padrão do layout
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			btoTimerLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.apptheme_btn_default_holo_light));
			btoTimerLayout.setBackground(getResources().getDrawable(
					R.drawable.apptheme_btn_default_holo_light));
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			btoTimerLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.apptheme_btn_default_holo_light));
		} else {
			btoTimerLayout.setBackgroundDrawable(getResources().getDrawable(
					android.R.drawable.btn_default));
		}

		// Marks that the screen state should be saved; the flag is read outside this class.
		saveState = true;

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Shaking the device stands in for the buttons. While a rest runs it stops the rest.
		// Otherwise it logs a set with the target values and starts the rest.
		if (useGesture) {
			mShaker = new ShakeListener(this);
			mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {
				public void onShake() {
					// chronoStart false means a rest is running, so this call stops it.
					if (!chronoStart) {
						acionaTimer(null);
					} else {
						// "-" means montaReferenciaSerie found no target, so no set is logged from
						// the shake.
						if (!"-".equals(cargaInicial.getText())) {

							String carga = null;
							// A range target such as "8 a 12" is split on "a", and element 1 is "
							// 12", so the upper bound is used once the spaces are removed.
							if (!cargaInicial.getText().toString()
									.contains("a")) {
								carga = cargaInicial.getText().toString();
							} else {
								carga = cargaInicial.getText().toString()
										.split("a")[1];
							}

							String reps = null;
							if (!repInicial.getText().toString().contains("a")) {
								reps = repInicial.getText().toString();
							} else {
								reps = repInicial.getText().toString()
										.split("a")[1];
							}

							// Spaces are stripped so the values parse in adicionaSerie. A
							// repetition target of "F" fails the Long parse there, so no set is
							// added.
							editCarga.setText(carga.replace(" ", ""));
							editRepeticoes.setText(reps.replace(" ", ""));

							adicionaSerie();
						}
						// Starts the rest after the logged set; adicionaSerie may already have
						// moved indexExercise to the next exercise, whose interval is then used.
						acionaTimer(null);
					}
				}
			});
		}

		// A missing preference means this is the first visit, so step 1 of the guide is shown once
		// and "N" is stored to stop it from appearing again.
		String exibeGuia = getSharePreference("exibeGuiaGoTrain");
		if (exibeGuia == null) {
			// Grava a configuração no aparelho como a primeira vez
			setSharePreference("exibeGuiaGoTrain", "N");
			GoTrainHelp.getInstance(this).exibeInstrucoesPasso1();
		}

		// A start time passed in the intent wins over the saved preference. When extras exist
		// without "startWhen", the preference is not consulted.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Long startWhen = getIntent().getLongExtra("startWhen", 0);
			if (startWhen != 0) {
				acionaTimer(startWhen);
			}
		} else {
			// Recupera do share se houver algum intervalo iniciado
			// anteriormente
			String startWhenStr = getSharePreference("startWhen");
			if (startWhenStr != null && !"".equals(startWhenStr)) {
				// The stored value is an elapsedRealtime base, so passing it resumes the rest with
				// its real elapsed time instead of restarting it.
				Long startWhen = Long.valueOf(startWhenStr);
				acionaTimer(startWhen);
			}
		}

	}

	// Toggles the rest. When idle, it starts the chronometer at base, or at now when base is null.
	// When running, it stops everything and clears the saved start. A non-null base means an
	// existing rest is being resumed, so the service is not started again and the preference is
	// not rewritten.
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void acionaTimer(Long base) {
		// Caches the current exercise in ex, which the tick listener reads for the interval
		// length.
		ex = currentDayTrain.getExercises().get(indexExercise);
		init = base != null ? base : SystemClock.elapsedRealtime();
		btoTimer.setBase(init);
		if (chronoStart) {
			// Tints the timer background blue while the rest runs; the tick listener later
			// switches it to orange or restores the plain drawable.
			btoTimerLayout.getBackground().setColorFilter(
					new LightingColorFilter(0x01, getResources().getColor(
							R.color.blue)));
			btoTimer.start();

			if (base == null) {
				// liga o serviço para tocar o som e exibir a mensagem de
				// término do descanso
				Intent i = new Intent(this, TimerEffectService.class);
				// The interval is in seconds, as the tick listener multiplies it by 1000; the
				// service also gets the exercise name and the vibration and sound flags held in
				// AppContext.
				i.putExtra("time", ex.getInterval().longValue());
				i.putExtra("exName", ex.getExercise().getName());
				i.putExtra("vibration",
						(Boolean) AppContext.getInstance().getContextProperties(
								"vibration"));
				i.putExtra("sound",
						(Boolean) AppContext.getInstance().getContextProperties("sound"));
				startService(i);

				// Persisting the base lets onCreate resume this rest after the screen is
				// recreated.
				setSharePreference("startWhen", String.valueOf(init));
			}

			// The flag is flipped after the service is started, so a second call takes the stop
			// branch.
			chronoStart = false;
			btoTimer.setTypeface(getDefaultFontApp(), Typeface.BOLD);
		} else {
			// Definição do Backgroung padrão do layout
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				btoTimerLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.apptheme_btn_default_holo_light));
				btoTimerLayout.setBackground(getResources().getDrawable(
						R.drawable.apptheme_btn_default_holo_light));
			} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				btoTimerLayout.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.apptheme_btn_default_holo_light));
			} else {
				btoTimerLayout.setBackgroundDrawable(getResources()
						.getDrawable(android.R.drawable.btn_default));
			}
			btoTimer.stop();

			// Interrompe o serviço
			Intent i = new Intent(this, TimerEffectService.class);
			// The "stop" extra tells the same service to end the running rest effects instead of
			// starting a new one.
			i.putExtra("stop", true);
			startService(i);

			chronoStart = true;
			// Resetting the highlight flag lets the orange highlight of the last 10 seconds run
			// again in the next rest.
			destacouFimDescanso = false;
			btoTimer.setTypeface(getDefaultFontApp(), Typeface.NORMAL);

			removeSharePreference("startWhen");
		}
	}

	// Stops the rest service and clears the saved start before the parent discards the run, so a
	// discarded workout leaves no rest to resume.
	@Override
	protected void apagaTreinoIncompleto() {
		// interrompe o serviço
		Intent i = new Intent(this, TimerEffectService.class);
		i.putExtra("stop", true);
		startService(i);

		removeSharePreference("startWhen");

		super.apagaTreinoIncompleto();
	}

	// Validates the weight and repetition fields, then appends a display row and an ExecutionRun
	// for the set numbered countExecution. It then advances the counter, refreshes the target and
	// saves the unfinished run; on invalid input nothing changes except focus.
	public void adicionaSerie() {
		boolean invalido = false;

		// isEmpty returns a view when the field fails its check, and a non-null result marks the
		// input invalid.
		View focusView = isEmpty(editCarga);
		if (focusView != null)
			invalido = true;

		focusView = isEmpty(editRepeticoes);
		if (focusView != null)
			invalido = true;

		// Both fields must parse: the weight through nf and the repetitions as a whole number, so
		// "12.5" in the repetitions field is rejected.
		try {
			nf.parse(editCarga.getText().toString());
			Long.valueOf(editRepeticoes.getText().toString());
		} catch (Exception e) {
			invalido = true;
		}

		if (invalido) {
			if (focusView != null) {
				focusView.requestFocus();
			}
		} else {
			LinearLayout row = (LinearLayout) LayoutInflater.from(
					getApplicationContext()).inflate(
					R.layout.row_exercise_execution, null);

			// Even set numbers get a white background, giving alternating row colors.
			if (countExecution % 2 == 0) {
				row.setBackgroundColor(getResources().getColor(R.color.white));
			}

			final TextView exOrder = (TextView) row.findViewById(R.id.exOrder);
			final TextView exName = (TextView) row.findViewById(R.id.exName);
			final TextView exExec = (TextView) row.findViewById(R.id.exExec);
			final ImageButton exEdit = (ImageButton) row
					.findViewById(R.id.exEdit);

			// countExecution is 1-based and doubles as the set number; createSerieEdit subtracts 1
			// from this text to find the row and the stored execution.
			exOrder.setText(countExecution + "");
			exOrder.setTypeface(getDefaultFontApp());

			try {
				exName.setText(nf.format(nf.parse(editCarga.getText()
						.toString())));
				exName.setTypeface(getDefaultFontApp());
			} catch (Exception e) {
			}
			exExec.setText(editRepeticoes.getText().toString());
			exExec.setTypeface(getDefaultFontApp());
			final View serieRow = row;

			// Both the row and its edit button open the same context menu, which
			// onCreateContextMenu builds for rows.
			registerForContextMenu(row);
			row.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
					exibeMenuAlteracaoSerie(serieRow);
					return true;
				}
			});
			registerForContextMenu(exEdit);
			exEdit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					exibeMenuAlteracaoSerie(serieRow);
				}
			});
			executionListView.addView(row);

			titleEmpty.setVisibility(View.GONE);
			headerList.setVisibility(View.VISIBLE);

			// Monta os objetos para gravação
			ExerciseRun er = null;
			// Looks up the run entry whose exercise id and order match the plan entry at
			// indexExercise, so the same exercise planned twice keeps separate entries.
			if (currentRun.getExercisesRun() != null
					&& !currentRun.getExercisesRun().isEmpty()) {
				for (ExerciseRun exAux : currentRun.getExercisesRun()) {
					if (exAux.getExerciseRun().getId().equals(
							currentDayTrain.getExercises()
									.get(indexExercise).getExercise().getId())
							&& exAux.getOrder().equals(
									currentDayTrain
											.getExercises().get(indexExercise)
											.getOrder())) {
						er = exAux;
						break;
					}
				}
			}

			if (er == null) {
				// A new entry gets order indexExercise + 1, which later lookups compare with the
				// plan's order for this exercise. The entry goes into currentRun's list, which
				// must already exist here.
				er = new ExerciseRun(null, currentDayTrain.getExercises()
						.get(indexExercise).getExercise(),
						indexExercise + 1L);
				er.setExecutions(new ArrayList<ExecutionRun>());
				currentRun.getExercisesRun().add(er);
			}

			if (er != null) {
				try {
					// The set is stored with order countExecution, the parsed repetitions and the
					// weight as a double; a parse failure here silently skips storing it.
					ExecutionRun execution = new ExecutionRun(null,
							Long.valueOf(countExecution), Long.valueOf(editRepeticoes
									.getText().toString()), nf.parse(
									editCarga.getText().toString())
									.doubleValue());
					er.getExecutions().add(execution);
				} catch (Exception e) {
				}
			}

			// Limpa os campos editaveis
			editCarga.setText("");
			editRepeticoes.setText("");

			// The counter is advanced before montaReferenciaSerie, which reads it as the number of
			// the next set.
			countExecution++;

			montaReferenciaSerie(indexExercise, true);

			// Persists the partial run after each set so the logged sets survive a restart.
			salvaTreinoIncompleto();

		}
	}

	// Looks up the views. When criaExecucoes is true it rebuilds one row for each set already
	// stored for the current exercise, then refreshes the title and the target without
	// auto-advancing.
	@Override
	protected void montaTela(boolean criaExecucoes) {
		editCarga = (EditText) findViewById(R.id.editCarga);

		editRepeticoes = (EditText) findViewById(R.id.editRepeticoes);
		// The editor action on the weight field logs the set directly, like the add button.
		editCarga.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Esconde o teclado
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editRepeticoes.getWindowToken(), 0);
				adicionaSerie();
				return true;
			}
		});

		executionListView = (LinearLayout) findViewById(R.id.executionListView);
		titleEmpty = (TextView) findViewById(R.id.titleEmpty);
		headerList = (LinearLayout) findViewById(R.id.headerList);
		cargaInicial = (TextView) findViewById(R.id.cargaInicial);
		repInicial = (TextView) findViewById(R.id.repInicial);
		serie = (TextView) findViewById(R.id.serie);

		iniciaDadosTreinados();

		if (criaExecucoes && currentRun != null
				&& currentRun.getExercisesRun() != null
				&& !currentRun.getExercisesRun().isEmpty()) {
			ExerciseRun exRun = null;
			for (ExerciseRun exAux : currentRun.getExercisesRun()) {
				if (exAux.getExerciseRun()
						.getId()
						.equals(currentDayTrain.getExercises()
								.get(indexExercise).getExercise().getId())
						&& exAux.getOrder().equals(
								currentDayTrain.getExercises()
										.get(indexExercise).getOrder())) {
					exRun = exAux;
					break;
				}
			}

			if (exRun != null && exRun.getExecutions() != null
					&& !exRun.getExecutions().isEmpty()) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				// Each rebuilt row also increments countExecution, so after three stored sets the
				// next new set is numbered 4 (assuming the counter started at 1).
				for (ExecutionRun exr : exRun.getExecutions()) {
					LinearLayout row = (LinearLayout) inflater.inflate(
							R.layout.row_exercise_execution, null);

					if (countExecution % 2 == 0) {
						row.setBackgroundColor(getResources().getColor(R.color.white));
					}

					final TextView exOrder = (TextView) row
							.findViewById(R.id.exOrder);
					final TextView exName = (TextView) row
							.findViewById(R.id.exName);
					final TextView exExec = (TextView) row
							.findViewById(R.id.exExec);
					final ImageButton exEdit = (ImageButton) row
							.findViewById(R.id.exEdit);

					// Rebuilt rows show the stored order rather than the counter, so their numbers
					// match the indexes createSerieEdit computes.
					exOrder.setText(exr.getOrder() + "");
					exOrder.setTypeface(getDefaultFontApp());

					exName.setText(nf.format(exr.getWeight()));
					exName.setTypeface(getDefaultFontApp());
					exExec.setText(exr.getRepetionCount().toString());
					exExec.setTypeface(getDefaultFontApp());
					final View serieRow = row;

					registerForContextMenu(row);
					row.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View v) {
							exibeMenuAlteracaoSerie(serieRow);
							return true;
						}
					});
					registerForContextMenu(exExec);
					exEdit.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							exibeMenuAlteracaoSerie(serieRow);
						}
					});
					executionListView.addView(row);
					countExecution++;
				}
				titleEmpty.setVisibility(View.GONE);
				headerList.setVisibility(View.VISIBLE);
			}
		}

		if (currentDayTrain != null) {
			montaTitulo();

			// Atualiza dados de execução
			montaReferenciaSerie(indexExercise, false);
		}
	}

	// Opens the context menu registered for the row; onCreateContextMenu matches it by the row's
	// id.
	private void exibeMenuAlteracaoSerie(View series) {
		openContextMenu(series);
	}

	// Fills the target labels for set number countExecution of the exercise at currentExercise,
	// and shows how many sets are done. When addSerie is true, it moves on once the exercise has
	// no rest or all its sets are done.
	@Override
	protected void montaReferenciaSerie(int currentExercise, boolean addSerie) {
		ExerciseExecution exerciseExec = currentDayTrain.getExercises().get(
				currentExercise);

		// Once every planned set is done, the targets show "-" instead of a value.
		if (countExecution <= exerciseExec.getSeries()) {
			boolean preencheuCarga = false;
			boolean preencheuRep = false;
			if (exerciseExec.getExecutions() != null
					&& !exerciseExec.getExecutions().isEmpty()) {
				// Range variations read planned executions 0 and 1 as the minimum and maximum, so
				// at least two must exist. Repetitions of 10 and 12 show "10 a 12".
				if ("MAX_MIN_REPS".equals(exerciseExec.getVariations())) {
					preencheuRep = true;
					String rep = getRepetitionStr(exerciseExec.getExecutions()
							.get(0).getRepetitions())
							+ " a "
							+ getRepetitionStr(exerciseExec.getExecutions()
									.get(1).getRepetitions());
					repInicial.setText(rep);
				} else if ("MAX_MIN_WEIGHT".equals(exerciseExec.getVariations())) {
					preencheuCarga = true;
					String weight = nf.format(exerciseExec.getExecutions()
							.get(0).getWeight())
							+ " a "
							+ nf.format(exerciseExec.getExecutions().get(1)
									.getWeight());
					cargaInicial.setText(weight);
				} else if ("MAX_MIN_REPS_WEIGHT".equals(exerciseExec
						.getVariations())) {
					preencheuRep = true;
					preencheuCarga = true;
					String rep = getRepetitionStr(exerciseExec.getExecutions()
							.get(0).getRepetitions())
							+ " a "
							+ getRepetitionStr(exerciseExec.getExecutions()
									.get(1).getRepetitions());
					repInicial.setText(rep);
					String weight = nf.format(exerciseExec.getExecutions()
							.get(0).getWeight())
							+ " a "
							+ nf.format(exerciseExec.getExecutions().get(1)
									.getWeight());
					cargaInicial.setText(weight);
				} else if (Boolean.TRUE.equals(exerciseExec.getDropset())) {
					// For a drop set the brackets are stripped from the stored repetition text, so
					// "[12, 10, 8]" shows as "12, 10, 8".
					repInicial.setText(exerciseExec.getExecutionRepet()
							.replace("[", "").replace("]", ""));
					cargaInicial.setText(exerciseExec.getExecutionWeight());
					preencheuCarga = true;
					preencheuRep = true;
				} else if (exerciseExec.getExecutions() == null
						|| countExecution <= exerciseExec.getExecutions().size()) {
					// Otherwise the plan holds one execution per set, read at countExecution - 1.
					// Set 2 reads index 1, and a null or 0 value leaves that label to the fallback
					// below.
					Execution execution = exerciseExec.getExecutions().get(
							countExecution - 1);
					if (execution.getRepetitions() != null
							&& execution.getRepetitions() != 0) {
						preencheuRep = true;
						repInicial.setText(getRepetitionStr(execution
								.getRepetitions()));
					}
					if (execution.getWeight() != null
							&& execution.getWeight().longValue() != 0) {
						preencheuCarga = true;
						cargaInicial.setText(nf.format(execution.getWeight()));
					}
				}
			}

			// Labels not filled from the executions fall back to the exercise-level repetitions
			// and weight.
			if (!preencheuRep) {
				if (exerciseExec.getRepetitions() != null) {
					repInicial.setText(getRepetitionStr(exerciseExec
							.getRepetitions()));
				}
			}
			if (!preencheuCarga) {
				if (exerciseExec.getWeight() != null) {
					cargaInicial.setText(nf.format(exerciseExec.getWeight()));
				}
			}
		} else {
			cargaInicial.setText("-");
			repInicial.setText("-");
		}

		// An empty label also becomes "-", which the shake handler treats as having no target.
		if ("".equals(cargaInicial.getText().toString())) {
			cargaInicial.setText("-");
		}

		if ("".equals(repInicial.getText().toString())) {
			repInicial.setText("-");
		}

		// countExecution - 1 is the number of sets done: with 4 planned and countExecution 3, it
		// shows "2/4".
		serie.setText((countExecution - 1) + "/" + exerciseExec.getSeries()
				+ " séries executadas");

		if (addSerie) {
			// With 3 planned sets, adding the third leaves countExecution at 4, so 4 - 1 == 3
			// loads the next exercise.
			if (exerciseExec.getInterval() == 0
					|| countExecution - 1 == exerciseExec.getSeries()) {
				carregaProximoExercicio();
			}
		}
	}

	// Runs on every chronometer tick. It saves the shown time as "restPause", ends the rest once
	// the interval has passed, and highlights the timer in orange from 10 seconds before the end.
	// With init 100000 and a 60 s interval, the highlight starts at 150000 and the rest ends at
	// 160000.
	public class TimerTickRestPause implements Chronometer.OnChronometerTickListener {
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			if (chronometer.getText() != null) {
				setSharePreference("restPause", chronometer.getText()
						.toString());
			}

			// The end is measured against elapsedRealtime rather than the displayed text, so it
			// stays correct for a rest resumed from a saved base.
			if (SystemClock.elapsedRealtime() >= init
					+ (ex.getInterval().longValue() * 1000L)) {
				// Definição do Backgroung padrão do layout
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					btoTimerLayout.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.apptheme_btn_default_holo_light));
					btoTimerLayout.setBackground(getResources().getDrawable(
							R.drawable.apptheme_btn_default_holo_light));
				} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					btoTimerLayout.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.apptheme_btn_default_holo_light));
				} else {
					btoTimerLayout.setBackgroundDrawable(getResources()
							.getDrawable(android.R.drawable.btn_default));
				}
				btoTimer.stop();
				// The display is pinned to "00:00" so it does not show a value past the interval
				// after stopping.
				btoTimer.setText("00:00");
				chronoStart = true;
				destacouFimDescanso = false;
				btoTimer.setTypeface(getDefaultFontApp(), Typeface.NORMAL);

				// Para o serviço
				if (ServiceUtil.isServiceRunning(GoTrainActivity.this,
						TimerEffectService.class.getCanonicalName())
						&& getSharePreference("killProcess") != null) {
					removeSharePreference("killProcess");
					Intent i = new Intent(GoTrainActivity.this,
							TimerEffectService.class);
					i.putExtra("stop", true);
					startService(i);
				}
				removeSharePreference("startWhen");

				// Hands the ended rest to voltaExercicioAnterior with the current index.
				voltaExercicioAnterior(indexExercise);
			} else if ((SystemClock.elapsedRealtime() >= (init + ((ex
					.getInterval().longValue() - 10L) * 1000L)))) {
				// The flag makes the highlight and the preference cleanup run once per rest
				// instead of on every tick.
				if (!destacouFimDescanso) {
					// Destaca o timer nos últimos 10 segundos do descanso
					btoTimerLayout.getBackground().setColorFilter(
							new LightingColorFilter(0x01, getResources()
									.getColor(R.color.orange)));
					removeSharePreference("restPause");
					// Clearing "startWhen" here means that from the last 10 seconds on, a
					// recreated screen no longer resumes this rest.
					removeSharePreference("startWhen");
					destacouFimDescanso = true;
				}
			}
		}
	}

	// Formats a repetition count: null gives "-", -1 gives "F", and any other value gives its
	// digits, so 12 gives "12".
	public String getRepetitionStr(Long repetition) {
		return repetition == null ? "-" : repetition == -1 ? "F" : repetition
				.toString();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// widget1 is the id that set rows answer to here, so only they get the edit and remove
		// menu; the set number is read from the row's exOrder label.
		if (v.getId() == R.id.widget1) {
			// Obtem o MenuInflater
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_go_train_context, menu);

			final TextView exOrder = (TextView) v.findViewById(R.id.exOrder);

			MenuItem editar = menu.findItem(R.id.menu_edit);
			editar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					AlertDialog edit = createSerieEdit(exOrder);
					edit.show();
					return true;
				}
			});
			MenuItem remover = menu.findItem(R.id.menu_remove);
			remover.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// The confirmation text ends with the set number, and removeSerie runs only
					// when the dialog is accepted.
					openConfirmDialog(
							getResources().getString(
									R.string.msg_confirm_day_train_run_remove_series)
									+ " " + exOrder.getText() + "?",
							GoTrainActivity.this,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeSerie(exOrder);
								}

							}, null);
					return true;
				}
			});

		} else if (v.getId() == R.id.menu_edit_exercise) {
			// Obtem o MenuInflater
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.activity_go_train_edit_context, menu);

			constroiMenuEdit(menu);
		}
	}

	// Builds the dialog that edits one logged set. The set number in exOrder, minus 1, indexes
	// both the stored executions and the children of executionListView, so set "3" edits index 2
	// in both; this relies on the rows being added in the same order as the executions. With no
	// matching run entry, the dialog has only its title.
	private AlertDialog createSerieEdit(final TextView exOrder) {
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new Builder(this, getAppTheme());
		} else {
			builder = new Builder(this);
		}

		LinearLayout edit = (LinearLayout) getLayoutInflater().inflate(
				R.layout.series_edit, null);
		setDefaultFont((ViewGroup) edit.findViewById(R.id.serieEditContainer));

		// On the light theme the labels get the default text color.
		if (getAppTheme() == AlertDialog.THEME_HOLO_LIGHT) {
			((TextView) edit.findViewById(R.id.labelCarga))
					.setTextColor(getResources().getColor(R.color.default_text));
			((TextView) edit.findViewById(R.id.labelRepet))
					.setTextColor(getResources().getColor(R.color.default_text));
		}

		final EditText editCarga = (EditText) edit.findViewById(R.id.editCarga);
		final EditText editRepeticoes = (EditText) edit
				.findViewById(R.id.editRepeticoes);

		ExerciseRun er = null;
		if (currentRun.getExercisesRun() != null
				&& !currentRun.getExercisesRun().isEmpty()) {
			for (ExerciseRun exAux : currentRun.getExercisesRun()) {
				if (exAux.getExerciseRun()
						.getId()
						.equals(currentDayTrain.getExercises()
								.get(indexExercise).getExercise().getId())
						&& exAux.getOrder().equals(
								currentDayTrain.getExercises()
										.get(indexExercise).getOrder())) {
					er = exAux;
					break;
				}
			}
		}

		if (er != null) {
			final int index = Integer.valueOf(exOrder.getText().toString()) - 1;
			final ExecutionRun execution = er.getExecutions().get(index);
			final LinearLayout executionLayout = (LinearLayout) executionListView
					.getChildAt(index);

			editCarga.setText(nf.format(execution.getWeight()));
			editRepeticoes.setText(execution.getRepetionCount().toString());

			builder.setView(edit)
					.setPositiveButton(R.string.label_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Only empty fields are checked up front. Parse errors are
									// swallowed in the try, and the row is then redrawn from the
									// execution's current values.
									boolean invalido = false;

									View focusView = isEmpty(editCarga);
									if (focusView != null)
										invalido = true;

									if (isEmpty(editRepeticoes) != null)
										invalido = true;

									if (!invalido) {
										try {
											// The weight is set before the repetitions are parsed,
											// so a bad repetition value still keeps a new valid
											// weight.
											execution.setWeight(nf.parse(
													editCarga.getText()
															.toString())
													.doubleValue());
											execution.setRepetionCount(Long
													.valueOf(editRepeticoes
															.getText()
															.toString()));
										} catch (Exception e) {
										}
										((TextView) executionLayout
												.findViewById(R.id.exName))
												.setText(nf.format(execution
														.getWeight()));

										((TextView) executionLayout
												.findViewById(R.id.exExec))
												.setText(execution
														.getRepetionCount()
														.toString());
									}

									// The keyboard is hidden on both buttons, because the dialog's
									// fields may have opened it.
									InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											editRepeticoes.getWindowToken(), 0);

								}
							})
					.setNegativeButton(R.string.label_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											editRepeticoes.getWindowToken(), 0);
								}
							});
		}
		builder.setTitle(R.string.label_dados_serie_edit);
		return builder.create();
	}

	/*
	 * Exibe o help super simples e facilmente acessível
	 */
	@Override
	protected void exibeAjuda(TextView view) {
		// A long press on the given view reopens step 1 of the guide at any time, independent of
		// the first-visit preference checked in onCreate.
		view.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				GoTrainHelp.getInstance(instance).exibeInstrucoesPasso1();
				return true;
			}
		});
	}

}
