/*
 * Shows one training program's days as an accordion, each day listing its exercises with series,
 * repetitions and rest, and lets the user pick a start date-time and start a day's workout.
 * onCreate takes the program and a return screen from the shared AppContext, fills the header and
 * starts LoadTask. LoadTask fetches the days off the main thread into the days field, then calls
 * carregaDiasTreino on the main thread to build the rows. The start-time text in datePicker is
 * shared state: the date and time pickers rewrite it, and the Start button parses it back into the
 * program before storing the program, day and position in AppContext and opening the workout
 * screen. Back navigation goes to the stored return screen, or to a default chosen by whether the
 * user has an athlete.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.calnotia.R;
import br.com.calnotia.dialog.ExerciseTrainDialog;
import br.com.calnotia.dialog.ProgramTrainDialog;
import br.com.calnotia.help.DayTrainningSelectHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.DateUtils;
import br.com.calnotia.view.AccordionView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class DayTrainingSelectActivity extends BaseActivity {

	// Built at field initialization, before onCreate runs, with this activity as the argument.
	private TrainingBO trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);
	private Class backClass;

	protected ScrollView container_accordion;
	private LinearLayout status;
	private ProgressBar statusBar;
	private ProgressBar statusBarHolo;

	private TextView headerTrain;
	protected TextView headerLastTrain;

	private TextView labelNomeTreino;
	private TextView labelUltimo;
	private TextView labelData;

	private TextView datePicker;

	private ProgramTrain programTrain;

	// Pattern of the start date-time text. The default text and the time listener both write with
	// it, and the listener parses the text back with it, so all of them must keep the same
	// pattern.
	private SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	// Stays null when no program was passed; LoadTask is only started after this is set.
	private Long idTraining = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_day_training_select);
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_day_training_select_actionbar);

		container_accordion = (ScrollView) findViewById(R.id.container_accordion);
		// Hidden until carregaDiasTreino has rows to show; if that method throws partway, the
		// container stays hidden.
		container_accordion.setVisibility(View.GONE);

		status = (LinearLayout) findViewById(R.id.status);
		statusBar = (ProgressBar) findViewById(R.id.statusBar);
		statusBarHolo = (ProgressBar) findViewById(R.id.statusBarHolo);

		setDefaultFont((ViewGroup) findViewById(R.id.dayTrainingSelectView));
		setHeaderFont(R.id.textView1);

		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DayTrainingSelectActivity.this.onBackPressed();
			}
		});

		datePicker = (TextView) findViewById(R.id.datePicker);
		// Defaults to the current moment in sdfDateTime's pattern.
		datePicker.setText(sdfDateTime.format(new Date()));
		datePicker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDatePicker(datePicker.getText().toString(), datePickerListener);
			}
		});

		headerTrain = (TextView) findViewById(R.id.headerTrain);

		labelNomeTreino = (TextView) findViewById(R.id.labelNomeTreino);
		labelUltimo = (TextView) findViewById(R.id.labelUltimo);
		labelData = (TextView) findViewById(R.id.labelData);

		labelNomeTreino.setTypeface(getDefaultFontApp(), Typeface.BOLD);
		labelUltimo.setTypeface(getDefaultFontApp(), Typeface.BOLD);
		labelData.setTypeface(getDefaultFontApp(), Typeface.BOLD);

		headerLastTrain = (TextView) findViewById(R.id.headerLastTrain);

		// Both values are taken out through removeContextProperties. When programTrain is null, no
		// header is set and LoadTask never runs.
		programTrain = (ProgramTrain) AppContext.getInstance().removeContextProperties("programTrain");
		backClass = (Class) AppContext.getInstance().removeContextProperties("backFunction");

		if (programTrain != null) {
			headerTrain.setText(programTrain.getName());
			headerTrain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProgramTrainDialog details;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						details = new ProgramTrainDialog(DayTrainingSelectActivity.this, programTrain, getAppThemeLayout());
					} else {
						details = new ProgramTrainDialog(DayTrainingSelectActivity.this, programTrain);
					}
					details.show();					
				}
			});
			
			// "-" marks that there is no previous day; carregaDiasTreino checks for this exact
			// text to open the first section.
			if (programTrain.getLastDayTrain() != null) {
				headerLastTrain.setText(programTrain.getLastDayTrain());
			} else {
				headerLastTrain.setText("-");
			}

			idTraining = programTrain.getId();

			new LoadTask(this).execute();

		}
		
		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				DayTrainningSelectHelp.getInstance(DayTrainingSelectActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// Two-step picker: choosing a date writes it and then opens a time picker. The time flag keeps
	// a second time picker from opening until onTimeSet resets it.
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		private boolean time = true;

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, selectedYear);
			c.set(Calendar.MONTH, selectedMonth);
			c.set(Calendar.DAY_OF_MONTH, selectedDay);

			// Calendar.getInstance() starts from now, so until a time is picked the text carries
			// the current hour, minute and second on the chosen day.
			datePicker.setText(sdfDateTime.format(c.getTime()));

			if (time) {
				time = false;
				openTimePicker(datePicker.getText().toString(), new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						try {
							// Re-reads the text just written so the chosen time lands on the
							// chosen day, with seconds zeroed; picking 18:30 gives a time part of
							// 18:30:00. On a parse failure the text stays as the date step wrote
							// it.
							Date date = sdfDateTime.parse(datePicker.getText().toString());
							Calendar c = Calendar.getInstance();
							c.setTime(date);
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);
							c.set(Calendar.SECOND, 0);
							datePicker.setText(sdfDateTime.format(c.getTime()));
						} catch (Exception e) {
						}

						// Re-arms the date listener so a later date choice opens the time picker
						// again.
						time = true;
					}
				});
			}
		}
	};

	// Runs the fetch off the UI thread; onPreExecute and onPostExecute run on the UI thread, so
	// all view changes happen there.
	public class LoadTask extends AsyncTask<Object, Integer, Object> {

		private DayTrainingSelectActivity activity;

		public LoadTask(DayTrainingSelectActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			status.setVisibility(View.VISIBLE);
			// From this API level the Holo-style bar replaces the plain one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				statusBar.setVisibility(View.GONE);
				statusBarHolo.setVisibility(View.VISIBLE);
			}
			this.activity.toString();
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// A list that is already loaded is reused; only a null or empty list triggers the
				// service call with the user's token and the program id.
				if (days == null || days.isEmpty()) {
					days = new ArrayList<DayTraining>();
					days = trainingBO.getDaysTraining(getLoggedUser().getToken(), idTraining);
				}
			} catch (Exception e) {
				// Any failure leaves days null, which carregaDiasTreino shows as the empty state.
				days = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Builds the rows before the progress layout is hidden.
			carregaDiasTreino();

			status.setVisibility(View.GONE);
		}
	}

	// Filled by LoadTask in the background and read by carregaDiasTreino after it; null or empty
	// means there is nothing to show.
	protected List<DayTraining> days = null;

	// Fills one accordion section per day in list order, hides the unused sections, then opens one
	// section. Everything sits inside one try, so any exception is logged and the remaining steps,
	// including showing the container, are skipped.
	protected void carregaDiasTreino() {
		try {
			AccordionView accordionView = (AccordionView) findViewById(R.id.accordion_view_day);
			if (days != null && !days.isEmpty()) {

				// The layout has ten day slots. An eleventh day makes includes[i] throw, and the
				// catch below ends the rendering with the first ten slots filled.
				int[] includes = new int[] { R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7, R.id.day8, R.id.day9, R.id.day10 };

				int i = 0;
				LinearLayout row;
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				Typeface defaultTypeface = getDefaultFontApp();

				for (final DayTraining day : days) {
					View include = (View) accordionView.findViewById(includes[i]);
					// Section headers are looked up by a numeric id equal to the day's position, 0
					// to 9, not by a resource id.
					View header = (View) accordionView.findViewById(i);

					TextView headerSection = (TextView) header.findViewById(R.id.foldText);
					headerSection.setText(day.getName() + (day.getNameAux() != null ? "  - " + day.getNameAux() : ""));

					if (day.getExercises() != null && !day.getExercises().isEmpty()) {
						TextView exOrder;
						TextView exName;
						TextView exExec;

						LinearLayout exerciseListView = (LinearLayout) include.findViewById(R.id.exerciseListView);
						// Clears any rows left from an earlier fill before new ones are added.
						exerciseListView.removeAllViews();

						int count = 0;
						for (final ExerciseExecution execution : day.getExercises()) {
							row = (LinearLayout) inflater.inflate(R.layout.row_exercise_day_train, null);
							// Odd rows (the second, fourth, and so on) get a white background to
							// stripe the list.
							if (count % 2 != 0) {
								row.setBackgroundColor(getResources().getColor(R.color.white));
							}

							exOrder = (TextView) row.findViewById(R.id.exOrder);
							exOrder.setText(ordemVirtual(day, execution, false));
							exOrder.setTypeface(defaultTypeface);

							exName = (TextView) row.findViewById(R.id.exName);
							exName.setText(execution.getExercise().getName());
							exName.setTypeface(defaultTypeface);
							exName.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ExerciseTrainDialog details;
									
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										details = new ExerciseTrainDialog(DayTrainingSelectActivity.this, execution.getExercise(), getAppThemeLayout());
									} else {
										details = new ExerciseTrainDialog(DayTrainingSelectActivity.this, execution.getExercise());
									}
									details.show();
								}
							});

							exExec = (TextView) row.findViewById(R.id.exExec);

							// The text takes the form of series, "x", repetitions and a rest
							// suffix; 3 series, 12 repetitions and an interval of 60 give 3 x 12
							// - 60".
							String executionTxt = execution.getSeries() + " x ";

							StringBuffer repeticoes = new StringBuffer("");
							// A single non-zero repetitions value wins over the per-set
							// executions. For aerobic work it is formatted as a time; otherwise -1
							// prints as "F".
							if (execution.getRepetitions() != null && execution.getRepetitions() != 0) {
								if (ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())) {
									repeticoes.append(execution.getRepetitions() != null ? DateUtils.getInstance().getTimeMinFormat(execution.getRepetitions()) : "");
								} else {
									repeticoes.append(execution.getRepetitions() != null ? execution.getRepetitions() == -1 ? "F" : execution.getRepetitions().toString() : "");
								}
							} else {
								// Otherwise the per-set values are joined. The separator is set
								// after each item, so the first item gets none, and a set with
								// null repetitions adds nothing but still sets it. Sets of 12, 10
								// and 8 give "12 / 10 / 8", or "12 a 10 a 8" when the variations
								// text contains "MAX".
								if (execution.getExecutions() != null && !execution.getExecutions().isEmpty()) {
									String div = "";
									for (Execution item : execution.getExecutions()) {
										
										if (item.getRepetitions() != null) {
											if (ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())) {
												repeticoes.append(div + (item.getRepetitions() != null ? DateUtils.getInstance().getTimeMinFormat(item.getRepetitions()) : ""));
											} else {
												repeticoes.append(div + (item.getRepetitions() != null ? item.getRepetitions() == -1 ? "F" : item.getRepetitions().toString() : ""));												
											}
										}
								
										if (execution.getVariations() != null && execution.getVariations().toString().contains("MAX")) {
											div = " a ";
										} else {
											div = " / ";
										}
									}
								} else {
									// An exercise with no repetitions and no sets prints "0".
									repeticoes.append("0");
								}
							}

							if (ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())) {
								// Aerobic rows show a total computed from the interval multiplied
								// by 1000L; the long literal keeps the product in long arithmetic.
								exExec.setText(executionTxt + repeticoes.toString() + "  Total: " + DateUtils.getInstance().getTimeFormat(execution.getInterval() * 1000L));
								exExec.setTypeface(getDefaultFontApp());
							} else {
								// Only a dropset of exactly true wraps the repetitions in
								// brackets, as in 3 x [12 / 10 / 8]  - 60". A null dropset counts
								// as false.
								exExec.setText(executionTxt + (Boolean.TRUE.equals(execution.getDropset()) ? "[" + repeticoes.toString() + "]" : repeticoes.toString()) + "  - " + execution.getInterval().longValue() + "\"");
								exExec.setTypeface(getDefaultFontApp());
								
							}

							exerciseListView.addView(row);

							count++;
						}
					}
					

					Button btoIniciar = (Button) include.findViewById(R.id.btoIniciar);
					btoIniciar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A day without exercises shows a message instead of starting, since
							// the next screen is chosen from the first exercise.
							if (day.getExercises() == null || day.getExercises().isEmpty()) {
								Toast.makeText(DayTrainingSelectActivity.this, R.string.msg_empty_day, Toast.LENGTH_LONG).show();
								return;
							}
							try {
								// Parsed with sdfTime, not sdfDateTime. If parsing fails, the
								// error is printed and the start goes ahead with the program's
								// last date left as it was.
								programTrain.setLastDateTrain(sdfTime.parse(datePicker.getText().toString()));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							AppContext.getInstance().addContextProperties("programTrain", programTrain);
							AppContext.getInstance().addContextProperties("currentTrain", day);
							// The opened screen is handed the program, the chosen day and a
							// position of 0 through AppContext.
							AppContext.getInstance().addContextProperties("proxItem", 0);

							// The first exercise's type string must match the name of an
							// ExerciseType constant, or valueOf throws.
							openGoTrain(ExerciseType.valueOf(day.getExercises().get(0).getExercise().getType()));
						}
					});
					i++;
				}

				// Each slot from the first unused one through the tenth is hidden in three parts:
				// child, wrapper and section header. With ten days the loop does nothing.
				for (int j = i; j < includes.length; j++) {
					accordionView.getChildren()[j].setVisibility(View.GONE);
					accordionView.getWrappedChildren()[j].setVisibility(View.GONE);
					accordionView.getSectionByChildId().get(accordionView.getChildren()[j].getId()).setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(headerLastTrain.getText().toString()) && !"-".equals(headerLastTrain.getText().toString())) {
					// Takes the second space-separated word of the last-train text as a section
					// number, so "Day 2" gives 2. Text without a numeric second word throws, and
					// the catch leaves the container hidden.
					Long section = Long.valueOf(headerLastTrain.getText().toString().split(" ")[1]);

					// A number past the last loaded day falls back to section 0; for example, 5
					// with 3 days opens section 0.
					if (section.intValue() < days.size()) {
						accordionView.setSectionVisibility(section.intValue(), View.VISIBLE);
					} else {
						accordionView.setSectionVisibility(0, View.VISIBLE);
					}
				} else {
					accordionView.setSectionVisibility(0, View.VISIBLE);
				}

				findViewById(R.id.labelEmpty).setVisibility(View.GONE);
				container_accordion.setVisibility(View.VISIBLE);
			} else {
				// Also reached when the fetch failed and days is null.
				findViewById(R.id.labelEmpty).setVisibility(View.VISIBLE);
				container_accordion.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e("carregaDiasTreino", e.getMessage(), e);
		}
	}

	@Override
	public void onBackPressed() {
		// A return screen passed in through AppContext takes priority. Otherwise users with an
		// athlete go to TrainingActivity and all others to LoadProgramTrainActivity.
		if (backClass != null) {
			carregaTelaVoltando(backClass);
		} else if (getLoggedUser().getAthlete() != null) {
			carregaTelaVoltando(TrainingActivity.class);
		} else {
			carregaTelaVoltando(LoadProgramTrainActivity.class);
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_day_training_select, menu);
		
		montaMenuPadrao(menu);

		MenuItem rate = menu.findItem(R.id.menu_rate);
		// Rating is offered only to users who have an athlete and are not in standalone mode.
		if (getLoggedUser().getAthlete() == null || getLoggedUser().isStandAlone()) {
			rate.setVisible(false);
		} else {
			rate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					avaliarPersonal(false, programTrain.getPersonalTrainer(), programTrain.getAthlete());
					// Returning false leaves the click unconsumed, so the menu's normal item
					// handling still runs.
					return false;
				}
			});
		}
		
		
		return true;
	}

}
