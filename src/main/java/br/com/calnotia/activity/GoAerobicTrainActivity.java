/*
 * Runs one aerobic exercise of a planned day of training: a chronometer measures the elapsed time,
 * a circle display fills toward the exercise's total time, and each completed series is recorded
 * as a row on screen and as an ExecutionRun in the current run. Starting the timer also starts
 * TimerAerobicEffectService and stores the chronometer base under the "startWhen" preference. On
 * the next launch, onCreate reads that value back and resumes the timer without restarting the
 * service. The service broadcasts GPS speed, which updateUI stores and getVelocAtual prefers over
 * the planned speed. On every tick, the listener compares the elapsed time with the cumulative
 * target from getRepeticaoAtual and calls adicionaSerie when a series is due.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.GoAerobicTrainHelp;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.ExecutionRun;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ExerciseRun;
import br.com.calnotia.service.TimerAerobicEffectService;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.DateUtils;
import br.com.calnotia.utility.ServiceUtil;
import br.com.calnotia.view.CircleDisplay;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Uses the inherited flag chronoStart to mean "timer idle". When it is true, a tap on the timer
 * starts it. When it is false, the timer is running: series can be added, but the back and next
 * buttons do nothing.
 */
@SuppressLint({ "InflateParams", "NewApi", "ResourceAsColor" })
public class GoAerobicTrainActivity extends BaseGoActivity {

	private Chronometer btoTimer;
	private TextView series;
	private TextView textVeloc;

	private ImageButton btoNovo;
	private CircleDisplay mCircleDisplay;

	// Chronometer base in elapsedRealtime milliseconds. This is the value persisted as "startWhen"
	// so a restart can resume from it.
	private long init = SystemClock.elapsedRealtime();

	// Total time of the exercise in seconds, used as the circle's maximum. acionaTimer overwrites
	// it, so 90 only applies before the first start.
	private float total = 90;
	private float count = -1;
	// Milliseconds elapsed since the chronometer base, refreshed on each tick. resetCrono sets it
	// to -1, and acionaTimer sends it to the service when resuming.
	private long countTemp = 0;

	private ScrollView containerAccordion;

	private TextView aciona;

	private ImageButton btoReset;
	// Chronometer text captured at pause. A null value makes acionaTimer start fresh instead of
	// resuming.
	private String time;
	// Chronometer base minus the current time at pause, which is the negative of the elapsed
	// milliseconds; acionaTimer adds it back to the current time on resume.
	private Long timeWhenStopped;
	// Last GPS speed accepted by updateUI. It is 0 when the reading was missing or below 3 km/h.
	private Float velocGPS;

	public static final String METRICA_VELOC = "km/h";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_aerobic_train);

		configuraActionBar(R.layout.activity_go_aerobic_train_actionbar);

		setDefaultFont((ViewGroup) findViewById(R.id.goTrainView));
		setHeaderFont(R.id.textView1);

		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);

		// Must run before montaTela and montaReferenciaSerie, which read currentDayTrain and
		// indexExercise.
		recuperaDados();

		containerAccordion = (ScrollView) findViewById(R.id.container_accordion);
		executionListView = (LinearLayout) findViewById(R.id.executionListView);
		titleEmpty = (TextView) findViewById(R.id.titleEmpty);
		headerList = (LinearLayout) findViewById(R.id.headerList);

		textVeloc = (TextView) findViewById(R.id.textVeloc);
		textVeloc.setText("0,00 km/h");

		montaTela(true);

		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving is only allowed while the timer is idle.
				if (chronoStart)
					back();
			}
		});
		btoVoltar.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// The bounds check keeps the lookup of the previous exercise inside the list.
				if (indexExercise > 0)
					Toast.makeText(
							GoAerobicTrainActivity.this,
							"Anterior: "
									+ currentDayTrain.getExercises()
											.get(indexExercise - 1)
											.getExercise().getName(),
							Toast.LENGTH_LONG).show();
				return true;
			}
		});

		btoProx = (ImageButton) findViewById(R.id.btoProx);
		btoProx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chronoStart)
					carregaProximoExercicio();
			}
		});
		btoProx.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (indexExercise < currentDayTrain.getExercises().size() - 1)
					Toast.makeText(
							GoAerobicTrainActivity.this,
							"Próximo: "
									+ currentDayTrain.getExercises()
											.get(indexExercise + 1)
											.getExercise().getName(),
							Toast.LENGTH_LONG).show();
				return true;
			}
		});

		btoNovo = (ImageButton) findViewById(R.id.btoNovo);
		btoNovo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A series can only be added manually while the timer runs. While it is idle, the
				// user is asked to start the aerobic training first.
				if (!chronoStart)
					adicionaSerie();
				else
					Toast.makeText(GoAerobicTrainActivity.this,
							R.string.msg_inicie_treino_aerobico,
							Toast.LENGTH_SHORT).show();
			}
		});

		btoReset = (ImageButton) findViewById(R.id.btoReset);
		btoReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				openConfirmDialog(R.string.msg_confirm_reset_treino_aerobico,
						GoAerobicTrainActivity.this,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								resetCrono();
							}
						}, null);

			}
		});

		series = (TextView) findViewById(R.id.series);
		montaReferenciaSerie(indexExercise, true);

		mCircleDisplay = (CircleDisplay) findViewById(R.id.circleDisplay);
		mCircleDisplay.setValueWidthPercent(5f);
		mCircleDisplay.setTouchEnabled(false);
		mCircleDisplay.setDrawText(false);

		mCircleDisplay.setStepSize(1);

		mCircleDisplay.setColor(getResources().getColor(R.color.blue),
				getResources().getColor(R.color.orange));

		aciona = (TextView) findViewById(R.id.aciona);

		btoTimer = (Chronometer) findViewById(R.id.btoTimer);
		btoTimer.setText("00:00:00");
		btoTimer.setOnChronometerTickListener(new TimerAerobicTickRestPause());

		aciona = (TextView) findViewById(R.id.aciona);
		aciona.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An exercise with zero total time cannot be timed, so the tap is ignored.
				if (currentDayTrain.getExercises().get(indexExercise)
						.getTotalTime().doubleValue() != 0.0)
					acionaTimer(null);
			}
		});

		btoTimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentDayTrain.getExercises().get(indexExercise)
						.getTotalTime().doubleValue() != 0.0)
					acionaTimer(null);

			}
		});

		// The preference is null only before the guide has ever been shown. Storing "N" makes the
		// guide appear once.
		String exibeGuia = getSharePreference("exibeGuiaGoAerobicTrain");

		if (exibeGuia == null) {
			setSharePreference("exibeGuiaGoAerobicTrain", "N");
			GoAerobicTrainHelp.getInstance(this).exibeInstrucoesPasso1();
		}

		// A non-zero "startWhen" extra takes priority. If the intent has extras but no such value,
		// the stored preference is not checked. In both cases, passing a base resumes the
		// chronometer without starting the service again.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Long startWhen = getIntent().getLongExtra("startWhen", 0L);
			if (startWhen != 0) {
				acionaTimer(startWhen);
			}
		} else {
			String startWhenStr = getSharePreference("startWhen");
			if (startWhenStr != null && !"".equals(startWhenStr)) {
				Long startWhen = Long.valueOf(startWhenStr);
				acionaTimer(startWhen);
			}
		}
	}

	// Records one series. It appends a row showing the order, the current speed and the
	// chronometer text, then stores the same values in the ExerciseRun that matches the current
	// exercise by id and order. The ExerciseRun is created with order indexExercise + 1 if it is
	// missing. The displayed time is converted back to milliseconds as the execution's repetition
	// count, and countExecution is incremented afterwards. It is called by the add button and
	// automatically from the tick listener when a series target is reached.
	public void adicionaSerie() {

		final LinearLayout row = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.row_exercise_execution, null);

		// Gives every row with an even order a white background, which alternates the row colors.
		if (countExecution % 2 == 0) {
			row.setBackgroundColor(getResources().getColor(R.color.white));
		}

		TextView exOrder = (TextView) row.findViewById(R.id.exOrder);
		TextView exName = (TextView) row.findViewById(R.id.exName);
		TextView exExec = (TextView) row.findViewById(R.id.exExec);
		ImageButton exEdit = (ImageButton) row.findViewById(R.id.exEdit);

		exOrder.setText("" + countExecution);
		exOrder.setTypeface(getDefaultFontApp());
		exName.setText(nf.format(getVelocAtual()));
		exName.setTypeface(getDefaultFontApp());
		exExec.setText(btoTimer.getText());
		exExec.setTypeface(getDefaultFontApp());

		// Both the row and its edit button open the same context menu built for the row, so
		// onCreateContextMenu reads the order from the row.
		registerForContextMenu(row);
		row.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				openContextMenu(row);
				return true;
			}
		});

		registerForContextMenu(exEdit);
		exEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openContextMenu(row);
			}
		});

		executionListView.addView(row);
		titleEmpty.setVisibility(View.GONE);
		headerList.setVisibility(View.VISIBLE);

		ExerciseRun er = null;
		if (currentRun.getExercisesRun() != null
				&& !currentRun.getExercisesRun().isEmpty()) {
			for (ExerciseRun exAux : currentRun.getExercisesRun()) {
				if (exAux.getExerciseRun().getId()
						.equals(currentDayTrain.getExercises().get(indexExercise)
								.getExercise().getId())
						&& exAux.getOrder()
								.equals(currentDayTrain.getExercises().get(indexExercise)
										.getOrder())) {
					er = exAux;
					break;
				}
			}
		}
		if (er == null) {
			er = new ExerciseRun(
					null,
					currentDayTrain.getExercises().get(indexExercise)
							.getExercise(), indexExercise + 1l);
			er.setExecutions(new ArrayList<ExecutionRun>());
			currentRun.getExercisesRun().add(er);
		}
		if (er != null) {
			ExecutionRun execution = new ExecutionRun(
					null,
					new Long(countExecution),
					DateUtils.getInstance().getTimeMillis(
							exExec.getText().toString()), getVelocAtual());
			er.getExecutions().add(execution);
		}

		countExecution++;

		containerAccordion.setVisibility(View.VISIBLE);
		montaReferenciaSerie(indexExercise, true);
		// Persists the run after each series so it can be restored after a restart.
		salvaTreinoIncompleto();
	}

	@Override
	protected void apagaTreinoIncompleto() {
		Intent i = new Intent(this, TimerAerobicEffectService.class);
		i.putExtra("stop", true);
		startService(i);

		removeSharePreference("startWhen");
		super.apagaTreinoIncompleto();
	}

	// Returns the timer to zero and the idle state. Clearing time makes the next start fresh
	// rather than a resume. The service is only told to stop when ServiceUtil reports it running.
	// Recorded series are kept.
	private void resetCrono() {

		btoTimer.stop();
		btoTimer.setText("00:00:00");
		chronoStart = true;
		destacouFimDescanso = false;

		btoTimer.setTypeface(getDefaultFontApp(), Typeface.NORMAL);
		aciona.setText(R.string.label_inicia);

		if (ServiceUtil.isServiceRunning(this,
				TimerAerobicEffectService.class.getCanonicalName())) {

			Intent i = new Intent(this, TimerAerobicEffectService.class);
			i.putExtra("stop", true);
			startService(i);

			removeSharePreference("startWhen");
		}

		count = 0;

		countTemp = -1;
		mCircleDisplay.showValue(count, total, false);
		time = null;

		btoReset.setVisibility(View.GONE);

		textVeloc.setText("0,00 km/h");
		unregisterVeloc();

	}

	// Builds the planned-speed text for the header from the planned exercise's weight values.
	// MAX_MIN variations show a range from the first two executions. VARIED variations use the
	// execution at countExecution - 1 if it is non-zero. Other variations use the single weight
	// while series remain. When no case applies, it returns "-".
	private String getVeloc() {

		if (ex == null)
			ex = currentDayTrain.getExercises().get(indexExercise);

		String veloc = "-";

		if ("MAX_MIN_WEIGHT".equals(ex.getVariations())
				|| "MAX_MIN_REPS_WEIGHT".equals(ex.getVariations())) {
			veloc = nf.format(ex.getExecutions().get(0).getWeight()) + " a "
					+ nf.format(ex.getExecutions().get(1).getWeight());
		} else if ("VARIED_WEIGHT".equals(ex.getVariations())
				|| "VARIED_REPS_WEIGHT".equals(ex.getVariations())) {
			if (countExecution <= ex.getExecutions().size()) {
				Execution execution = ex.getExecutions().get(countExecution - 1);
				if (execution.getWeight() != null
						&& execution.getWeight().longValue() != 0L)
					veloc = nf.format(execution.getWeight());
			}
		} else {
			if (ex.getWeight() != null) {
				if (ex.getExecutions() == null
						|| countExecution <= ex.getExecutions().size()) {
					veloc = nf.format(ex.getWeight());
				}
			}
		}

		return veloc;
	}

	// Returns the speed recorded with a new series. A GPS reading wins. Otherwise it uses the same
	// planned values as getVeloc, and it falls back to 0.0 when nothing applies, so the result is
	// never null.
	private Double getVelocAtual() {

		Double veloc = getVelocGPS();

		if (veloc == null) {

			if (ex == null)
				ex = currentDayTrain.getExercises().get(indexExercise);

			if ("MAX_MIN_WEIGHT".equals(ex.getVariations())
					|| "MAX_MIN_REPS_WEIGHT".equals(ex.getVariations())) {
				veloc = ex.getExecutions().get(0).getWeight();
			} else if ("VARIED_WEIGHT".equals(ex.getVariations())
					|| "VARIED_REPS_WEIGHT".equals(ex.getVariations())) {
				if (countExecution <= ex.getExecutions().size()) {
					Execution execution = ex.getExecutions().get(
							countExecution - 1);
					if (execution.getWeight() != null
							&& execution.getWeight().longValue() != 0L)
						veloc = execution.getWeight();
				}
			} else {
				if (ex.getWeight() != null) {
					if (ex.getExecutions() == null
							|| countExecution <= ex.getExecutions().size()) {
						veloc = ex.getWeight();
					} else {
						veloc = 0.0D;
					}
				}
			}
		}

		if (veloc == null)
			veloc = 0.0D;

		return veloc;
	}

	private Double getVelocGPS() {

		// Zero counts as no reading, because updateUI stores 0 for speeds under 3 km/h. In that
		// case the planned speed is used instead.
		if (velocGPS != null && velocGPS != 0.0f)
			return velocGPS.doubleValue();
		else
			return null;
	}

	@Override
	protected void montaReferenciaSerie(int index, boolean refresh) {
		ex = currentDayTrain.getExercises().get(indexExercise);
		// The header shows the series number and planned speed while countExecution is within the
		// planned series count, and dashes after the last series.
		if (countExecution <= ex.getSeries())
			series.setText("Série: " + countExecution + "/" + ex.getSeries()
					+ "\nVeloc: " + getVeloc() + " " + METRICA_VELOC + " ");
		else
			series.setText("Série:  - /" + ex.getSeries() + "\nVeloc:  - ");
	}

	// Toggles the timer. A null base means the user tapped: the service is started and the base is
	// persisted. A non-null base restores a running session, so the service and the preference are
	// left as they are. Pausing stops the chronometer, stops the service and keeps the offset
	// needed to resume.
	private void acionaTimer(Long base) {

		ex = currentDayTrain.getExercises().get(indexExercise);
		// The tick listener relies on total and ex being set here, before the chronometer starts.
		total = ex.getTotalTime().floatValue();

		if (chronoStart) {
			if (time == null) {

				if (base != null)
					init = base;
				else
					init = SystemClock.elapsedRealtime();

				btoTimer.setBase(init);
			} else {
				// Resuming keeps the elapsed time. For example, a pause at 30 s stored -30000, so
				// the new base is now - 30000 and the display continues from 00:00:30.
				init = SystemClock.elapsedRealtime() + timeWhenStopped;
				btoTimer.setBase(init);
			}
			btoTimer.start();

			if (base == null) {
				Intent i = new Intent(this, TimerAerobicEffectService.class);
				i.putExtra("time", ex.getTotalTime().longValue());
				i.putExtra("ex", ex);
				i.putExtra("vibration", (Boolean) AppContext.getInstance()
						.getContextProperties("vibration"));
				i.putExtra("sound", (Boolean) AppContext.getInstance()
						.getContextProperties("sound"));

				// The "continue" label is only shown after a pause. The service then receives the
				// elapsed milliseconds and series count so it picks up where it stopped.
				if (aciona.getText().equals(
						getResources().getString(R.string.label_continuar))) {
					i.putExtra("secondsElapsed", countTemp);
					i.putExtra("seriesCount", countExecution);
				}

				startService(i);

				setSharePreference("startWhen", String.valueOf(init));
			}

			chronoStart = false;

			btoTimer.setTypeface(getDefaultFontApp(), Typeface.BOLD);
			aciona.setText(R.string.label_parar);
			aciona.setTypeface(getDefaultFontApp(), Typeface.BOLD);

			btoReset.setVisibility(View.VISIBLE);

			// Starts listening for the service's speed broadcasts while the timer runs. Pausing
			// and onPause unregister the receiver.
			registerReceiver(broadcastReceiver, new IntentFilter(
					"TimerAerobicEffectService.Broadcast"));

		} else {

			time = btoTimer.getText().toString();
			btoTimer.stop();

			Intent i = new Intent(this, TimerAerobicEffectService.class);
			i.putExtra("stop", true);
			startService(i);

			removeSharePreference("startWhen");

			chronoStart = true;
			destacouFimDescanso = false;
			aciona.setText(R.string.label_continuar);

			btoTimer.setText(time);
			// Negative elapsed milliseconds, stored for the resume branch above.
			timeWhenStopped = btoTimer.getBase() - SystemClock.elapsedRealtime();

			textVeloc.setText("0,00 km/h");
			unregisterVeloc();

			removeSharePreference("startWhen");
		}
	}

	@Override
	protected void montaTela(boolean criaExecucoes) {

		iniciaDadosTreinados();

		montaTitulo();

		ExerciseRun exRun = null;
		if (criaExecucoes && currentRun != null
				&& currentRun.getExercisesRun() != null
				&& !currentRun.getExercisesRun().isEmpty()) {
			for (ExerciseRun exAux : currentRun.getExercisesRun()) {
				if (exAux.getExerciseRun().getId()
						.equals(currentDayTrain.getExercises().get(indexExercise)
								.getExercise().getId())
						&& exAux.getOrder()
								.equals(currentDayTrain.getExercises().get(indexExercise)
										.getOrder())) {
					exRun = exAux;
					break;
				}
			}
			if (exRun != null && exRun.getExecutions() != null
					&& !exRun.getExecutions().isEmpty()) {
				final LayoutInflater inflater = LayoutInflater.from(this);
				for (final ExecutionRun exr : exRun.getExecutions()) {
					final LinearLayout row = (LinearLayout) inflater.inflate(
							R.layout.row_exercise_execution, null);

					if (countExecution % 2 == 0) {
						row.setBackgroundColor(getResources().getColor(
								R.color.white));
					}

					TextView exOrder = (TextView) row.findViewById(R.id.exOrder);
					TextView exName = (TextView) row.findViewById(R.id.exName);
					TextView exExec = (TextView) row.findViewById(R.id.exExec);
					ImageButton exEdit = (ImageButton) row
							.findViewById(R.id.exEdit);

					exOrder.setText("" + exr.getOrder());
					exOrder.setTypeface(getDefaultFontApp());
					exName.setText(nf.format(exr.getWeight()));
					exName.setTypeface(getDefaultFontApp());
					// The repetition count of an aerobic execution holds elapsed milliseconds, so
					// it is shown formatted as a time.
					exExec.setText(DateUtils.getInstance().getTimeFormat(
							exr.getRepetionCount()));
					exExec.setTypeface(getDefaultFontApp());

					registerForContextMenu(row);

					row.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							openContextMenu(row);
							return true;
						}
					});

					registerForContextMenu(exEdit);
					exEdit.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openContextMenu(row);
						}
					});

					executionListView.addView(row);
					countExecution++;
				}

				titleEmpty.setVisibility(View.GONE);
				headerList.setVisibility(View.VISIBLE);
				containerAccordion.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void exibeAjuda(TextView view) {
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				GoAerobicTrainHelp.getInstance(instance)
						.exibeInstrucoesPasso1();
				return true;
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Series rows get edit and remove actions that act on the order shown in the row. The
		// exercise edit button gets its own menu.
		if (v.getId() == R.id.widget1) {
			getMenuInflater().inflate(R.menu.activity_go_train_context, menu);

			final TextView exOrder = (TextView) v.findViewById(R.id.exOrder);

			MenuItem editar = menu.findItem(R.id.menu_edit);
			editar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					AlertDialog edit = createSerieEdit(exOrder);
					edit.show();
					return true;
				}
			});

			MenuItem remover = menu.findItem(R.id.menu_remove);
			remover.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					openConfirmDialog(
							getResources().getString(
									R.string.msg_confirm_day_train_run_remove_series)
									+ " " + exOrder.getText() + "?",
							GoAerobicTrainActivity.this,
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
			getMenuInflater().inflate(R.menu.activity_go_train_edit_context,
					menu);
			constroiMenuEdit(menu);
		}

	}

	@Override
	protected void removeSerie(TextView exOrder) {
		super.removeSerie(exOrder);

		// A hidden header means the list is empty, so the whole container is hidden too.
		if (headerList.getVisibility() == View.GONE)
			containerAccordion.setVisibility(View.GONE);
	}

	// Returns the cumulative target at which the current series ends, or null when no target
	// applies. MAX_MIN variations multiply the second execution's repetitions by countExecution.
	// VARIED variations sum the first countExecution entries. Others multiply the exercise's
	// repetitions by countExecution. For example, 5 repetitions in series 2 gives 10.
	private Long getRepeticaoAtual() {

		Long repeticao = null;

		if (ex == null)
			ex = currentDayTrain.getExercises().get(indexExercise);

		if ("MAX_MIN_REPS".equals(ex.getVariations())
				|| "MAX_MIN_REPS_WEIGHT".equals(ex.getVariations())) {
			if (countExecution <= ex.getSeries())
				repeticao = ex.getExecutions().get(1).getRepetitions() * countExecution;
		} else if ("VARIED_REPS".equals(ex.getVariations())
				|| "VARIED_REPS_WEIGHT".equals(ex.getVariations())) {
			if (countExecution <= ex.getExecutions().size()) {

				long sum = 0;
				for (int i = 1; i <= countExecution; i++) {
					sum += ex.getExecutions().get(i - 1).getRepetitions();
				}

				// A zero sum means no target was planned, so null disables the automatic series
				// for this series.
				if (sum == 0)
					repeticao = null;
				else
					repeticao = sum;
			}
		} else {
			if (ex.getRepetitions() != null) {
				if (countExecution <= ex.getSeries()) {
					repeticao = ex.getRepetitions() * countExecution;
				}
			}
		}

		return repeticao;
	}

	// Builds the dialog that edits a recorded series' speed and time. The order text minus one is
	// used as the index both into the stored executions and into the rows of executionListView, so
	// positions must match orders. If no ExerciseRun matches, the dialog has only a title.
	private AlertDialog createSerieEdit(TextView exOrder) {
		AlertDialog.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this, getAppTheme());
		} else {
			builder = new AlertDialog.Builder(this);
		}
		final LinearLayout edit = (LinearLayout) getLayoutInflater().inflate(
				R.layout.series_aerobic_edit, null);
		setDefaultFont((ViewGroup) edit.findViewById(R.id.serieEditContainer));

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
				if (exAux.getExerciseRun().getId()
						.equals(currentDayTrain.getExercises().get(indexExercise)
								.getExercise().getId())
						&& exAux.getOrder()
								.equals(currentDayTrain.getExercises().get(indexExercise)
										.getOrder())) {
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
			editRepeticoes.setText(DateUtils.getInstance().getTimeFormat(
					execution.getRepetionCount()));

			builder.setView(edit)
					.setPositiveButton(R.string.label_dialog_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									// The speed is parsed with the locale format first, then as a
									// plain number. If both fail, the previous speed is kept.
									try {
										execution.setWeight(nf.parse(
												editCarga.getText().toString())
												.doubleValue());
									} catch (ParseException e) {
										try {
											execution.setWeight(Double.valueOf(
													editCarga.getText().toString())
													.doubleValue());
										} catch (NumberFormatException nfe) {
										}
									}
									// The time field uses the same formatted text as the row,
									// converted back to milliseconds.
									execution.setRepetionCount(DateUtils
											.getInstance().getTimeMillis(
													editRepeticoes.getText()
															.toString()));

									((TextView) executionLayout
											.findViewById(R.id.exName))
											.setText(nf.format(execution
													.getWeight()));
									((TextView) executionLayout
											.findViewById(R.id.exExec))
											.setText(DateUtils.getInstance()
													.getTimeFormat(
															execution.getRepetionCount()));

									// Hides the keyboard opened by the dialog's input fields.
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											editRepeticoes.getWindowToken(), 0);
								}
							})
					.setNegativeButton(R.string.label_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											editRepeticoes.getWindowToken(), 0);
								}
							});
		}

		builder.setTitle(R.string.label_dados_serie_edit);
		// Create the AlertDialog object and return it
		return builder.create();
	}

	public class TimerAerobicTickRestPause implements
			OnChronometerTickListener {

		/**
		 * Runs on every chronometer tick. It updates the circle in seconds, hands off when the
		 * total time is reached, pads the display to HH:MM:SS and drives the automatic series.
		 */
		public void onChronometerTick(Chronometer chronometer) {
			count = count + 1;

			countTemp = SystemClock.elapsedRealtime() - chronometer.getBase();

			mCircleDisplay.showValue(countTemp / 1000, total, false);

			// Once elapsed time reaches the exercise's total seconds times 1000, control passes to
			// voltaExercicioAnterior.
			if (SystemClock.elapsedRealtime() >= chronometer.getBase()
					+ ex.getTotalTime().longValue() * 1000l) {
				voltaExercicioAnterior(indexExercise);
			}

			int cTextSize = chronometer.getText().length();

			// The chronometer shows "MM:SS" below one hour and "H:MM:SS" below ten hours. Both
			// forms are padded to "HH:MM:SS" so rows and stored times share one format.
			if (cTextSize == 5) {
				chronometer.setText("00:" + chronometer.getText().toString());
			} else if (cTextSize == 7) {
				chronometer.setText("0" + chronometer.getText().toString());
			}

			Long rep = getRepeticaoAtual();

			if (rep != null) {

				long repMillis;

				// values from 1000 on are already milliseconds, smaller ones are minutes
				if (rep >= 1000l)
					repMillis = rep;
				else
					repMillis = rep * 60l * 1000l;

				// Highlights the last 5 seconds before the target. For example, a target of 3
				// minutes is 180000 ms, so the timer turns orange from 175000 up to 179999. At
				// 180000 a series is added, which advances countExecution and moves the target.
				if (countTemp >= (repMillis - 5000l) && countTemp < repMillis) {
					btoTimer.setTextColor(getResources().getColor(
							R.color.orange));
				} else if (countTemp >= repMillis) {
					btoTimer.setTextColor(getResources().getColor(
							R.color.default_text));
					adicionaSerie();
				} else {
					btoTimer.setTextColor(getResources().getColor(
							R.color.default_text));
				}
			}
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}
	};

	// Accepts a Float "velocidade" extra of at least 3.0 km/h. Anything else resets the displayed
	// and stored speed to zero.
	private void updateUI(Intent intent) {
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().get("velocidade") != null
				&& intent.getExtras().get("velocidade") instanceof Float
				&& (Float) intent.getExtras().get("velocidade") >= 3.0f) {

			velocGPS = (Float) intent.getExtras().get("velocidade");
			textVeloc.setText(nf.format(velocGPS) + " km/h");
		} else {
			velocGPS = 0.0f;
			textVeloc.setText("0,00 km/h");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the speed receiver again when returning to the screen.
		registerReceiver(broadcastReceiver, new IntentFilter(
				"TimerAerobicEffectService.Broadcast"));
	}

	@Override
	protected void onPause() {
		unregisterVeloc();
		super.onPause();
	}

	// unregisterReceiver throws when the receiver is not registered. This method is called from
	// pause, reset and onPause in any order, so the error is ignored.
	private void unregisterVeloc() {
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (Throwable t) {
			// ignore
		}
	}
}
