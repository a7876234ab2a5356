/*
 * Shows a dialog listing each exercise of a day's training with its planned series, repetitions
 * and interval, and whether the current run has done it. The dialog holds the planned day and the
 * run it compares against. onCreate builds the header and a live chronometer from the run's start
 * time, then inflates one row per planned exercise. A row's status comes from the run's exercise
 * record with the same exercise id and order: X when none was done, -- when there are fewer
 * executions than series, OK otherwise.
 */
package br.com.calnotia.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.DayTrainingRun;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ExerciseRun;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.utility.DateUtils;

import java.text.NumberFormat;
import java.util.Calendar;

public class ExerciseSequenceDialog extends Dialog {
	/**
	 * Planned day whose exercises become the rows; its name and optional auxiliary name form the
	 * second header line.
	 */
	private DayTraining currentDayTrain;
	/**
	 * Run whose start time drives the chronometer and whose exercise records decide each row's
	 * status mark.
	 */
	private DayTrainingRun currentRun;
	private BaseActivity activity;

	public ExerciseSequenceDialog(BaseActivity context, DayTraining dayToTrain, DayTrainingRun run, int theme) {
		super(context, theme);
		this.activity = context;
		this.currentDayTrain = dayToTrain;
		this.currentRun = run;
	}

	public ExerciseSequenceDialog(BaseActivity context, DayTraining dayToTrain, DayTrainingRun run) {
		super(context);
		this.activity = context;
		this.currentDayTrain = dayToTrain;
		this.currentRun = run;
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exercise_sequence);
		activity.setDefaultFont((ViewGroup) findViewById(R.id.exerciseSequenceContainer));
		activity.setDialogFontColor((ViewGroup) findViewById(R.id.exerciseSequenceContainer));

		// Definindo o Título
		TextView headerExerciseSequence = (TextView) findViewById(R.id.headerExerciseSequence);
		headerExerciseSequence.setTypeface(activity.getDefaultFontHeader(), Typeface.BOLD);
		TextView headerExerciseSequence2 = (TextView) findViewById(R.id.headerExerciseSequence2);
		headerExerciseSequence2.setTypeface(activity.getDefaultFontHeader(), Typeface.BOLD);
		// A null auxiliary name is left out entirely, so the header shows just the name with no
		// trailing separator.
		headerExerciseSequence2.setText(this.currentDayTrain.getName() + (currentDayTrain.getNameAux() != null ? " - " + currentDayTrain.getNameAux() : ""));
		
		ImageButton btoSairDialog = (ImageButton) findViewById(R.id.btoSairDialog);
		final ExerciseSequenceDialog dialog = this;
		btoSairDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView tempo = (TextView) findViewById(R.id.tempo);
		tempo.setText("Tempo de treino: ");
		final Chronometer tempoTreino = (Chronometer) findViewById(R.id.tempoTreino);
		// Makes the chronometer count from the run's start, not from the moment the dialog opens.
		calculaTempoGasto(tempoTreino);
		
		LinearLayout exerciseList = (LinearLayout) findViewById(R.id.exerciseList);
		LayoutInflater inflater = LayoutInflater.from(this.activity.getApplicationContext());
		
		
		// Preenche o histórico
		for (ExerciseExecution exr : currentDayTrain.getExercises()) {
			LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_exercise_sequence, null);
			
			TextView exOrder = (TextView) row.findViewById(R.id.sequence);
			TextView exName = (TextView) row.findViewById(R.id.name);
			TextView exExec = (TextView) row.findViewById(R.id.executed);
			exOrder.setTypeface(activity.getDefaultFontApp());
			exName.setTypeface(activity.getDefaultFontApp());
			exExec.setTypeface(activity.getDefaultFontApp());
			exOrder.setText(BaseActivity.ordemVirtual(currentDayTrain, exr, false)) ;
			exName.setText(exr.getExercise().getName());
			
			TextView exExecution = (TextView) row.findViewById(R.id.execution);
			// Execution text starts with the series count; e.g. 3 series of 12 with a 60-second
			// interval reads 3 x 12  - 60" for a non-aerobic exercise.
			String executionTxt = exr.getSeries() + " x ";
			StringBuffer repeticoes = new StringBuffer("");
			// A fixed non-zero repetition count takes priority over per-series executions; for
			// aerobic exercises it is formatted as a time, and -1 is shown as F.
			if (exr.getRepetitions() != null && exr.getRepetitions() != 0) {
				if (ExerciseType.AEROBIC.name().equals(exr.getExercise().getType())) {
					repeticoes.append(exr.getRepetitions() != null ? DateUtils.getInstance().getTimeMinFormat(exr.getRepetitions()) : ""); 
				} else {
					repeticoes.append(exr.getRepetitions() != null ? (exr.getRepetitions() == -1 ? "F" : exr.getRepetitions()) : ""); 
				}
			} else if (exr.getExecutions() != null && !exr.getExecutions().isEmpty()) {
				// The separator is empty for the first item and set after each one, so executions
				// of 10, 8 and 6 give 10 / 8 / 6, or 10 a 8 a 6 when the variations text contains
				// MAX.
				String div = "";
				for (Execution item : exr.getExecutions()) {
					if (item.getRepetitions() != null && item.getRepetitions() != null) {
						if (ExerciseType.AEROBIC.name().equals(exr.getExercise().getType())) {
							repeticoes.append(div + (item.getRepetitions() != null ? DateUtils.getInstance().getTimeMinFormat(item.getRepetitions()) : "")); 
						} else {
							repeticoes.append(div + (item.getRepetitions() != null ? (item.getRepetitions() == -1 ? "F" : item.getRepetitions()) : ""));
						}
					}
					
					if (exr.getVariations() != null && exr.getVariations().toString().contains("MAX")) {
						div = " a ";
					} else {
						div = " / ";
					}
				}
			} else {
				// With neither fixed repetitions nor executions, the row shows 0 repetitions.
				repeticoes.append("0");
			}
			
			if (ExerciseType.AEROBIC.name().equals(exr.getExercise().getType())) {
				// Interval is multiplied by 1000, so it is taken as seconds and shown as a total
				// time.
				exExecution.setText(executionTxt + repeticoes.toString() + "  Total: " + DateUtils.getInstance().getTimeFormat(exr.getInterval() * 1000));
				exExecution.setTypeface(activity.getDefaultFontApp());
			} else {
				exExecution.setText(executionTxt + repeticoes.toString() + "  - " + exr.getInterval().longValue() + "\"");
				exExecution.setTypeface(activity.getDefaultFontApp());
			}
			
			ExerciseRun er = null;
			// A match needs both exercise id and order, so the same exercise planned twice in a
			// day is tracked per slot; the first match wins.
			if (this.currentRun.getExercisesRun() != null && !this.currentRun.getExercisesRun().isEmpty()) {
		      	for (ExerciseRun exAux : this.currentRun.getExercisesRun()) {
		      		if (exAux.getExerciseRun().getId().equals(exr.getExercise().getId()) && exAux.getOrder().equals(exr.getOrder())) {
		      			er = exAux;
		      			break;
		      		}
		      	}
		    }
			
			// With 3 planned series, 2 recorded executions give --, and 3 or more give OK.
			if (er == null || er.getExecutions() == null || er.getExecutions().isEmpty()) {
				exExec.setText("X");
			} else {
				if (er.getExecutions().size() == 0) {
					exExec.setText("X");
				} else if (exr.getSeries() <= er.getExecutions().size()) {
					exExec.setText("OK");
				} else if (exr.getSeries() > er.getExecutions().size()) {
					exExec.setText("--");
				} else {
					exExec.setText("X");
				}
			}
			
			exerciseList.addView(row);
		}
		
		setCancelable(true);
	}
	
	// Método para calcular o tempo gasto no treino
		private String calculaTempoGasto() {
			Calendar ini = Calendar.getInstance();
			ini.setTime(this.currentRun.getStart());
			Calendar fim = Calendar.getInstance();
			long segundos = (fim.getTimeInMillis() - ini.getTimeInMillis()) / 1000;
			long horas = segundos / (60 * 60);
			segundos = segundos % (60 * 60);
			long minutos = segundos / 60;
			segundos = segundos % 60;
			
			NumberFormat nfTime = NumberFormat.getNumberInstance();
			nfTime.setMaximumIntegerDigits(2);
			nfTime.setMinimumIntegerDigits(2);
			
			return nfTime.format(horas) + ":" + nfTime.format(minutos) + ":" + nfTime.format(segundos);
		}
		
		// Método para calcular o tempo gasto no treino
		private void calculaTempoGasto(final Chronometer tempo) {
			Calendar ini = Calendar.getInstance();
			ini.setTime(this.currentRun.getStart());
			Calendar fim = Calendar.getInstance();
			
			// Turns the wall-clock time elapsed since the run's start into a base on the
			// elapsedRealtime clock that Chronometer counts from, so the display shows the run's
			// total duration.
			long delta = (fim.getTimeInMillis() - ini.getTimeInMillis());
			long millis = SystemClock.elapsedRealtime() - delta;
			tempo.setBase(millis);
			tempo.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer chronometer) {
					// Chronometer shows MM:SS under an hour and H:MM:SS from one to nine hours;
					// this padding turns 04:12 into 00:04:12 and 1:04:12 into 01:04:12, so the
					// display always reads HH:MM:SS.
					int cTextSize = chronometer.getText().length();
					if (cTextSize == 5) {
						chronometer.setText("00:" + chronometer.getText().toString());
					} else if (cTextSize == 7) {
						chronometer.setText("0" + chronometer.getText().toString());
					}
				}
			});
			tempo.start();
		}
}
