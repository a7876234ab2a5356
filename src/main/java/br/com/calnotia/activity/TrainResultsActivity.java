/*
 * Shows, on a month calendar, the days a chosen athlete ran a training and opens the summary of a
 * run when its day is tapped. The athlete comes from the logged user when that user is an athlete,
 * or, for a personal trainer, from the "athlete" entry in AppContext after a search screen.
 * LoadTrainResultsTask fetches the runs of the month held in actualMonth/actualYear into
 * listTrainingRun. montaListaDiasTreinados then paints those days and fills the runs map. A tap on
 * a painted day runs GetFullDayTrainingRunTask, which stores fullDayRun for enviaTelaResumo to
 * hand to TrainingSummaryActivity.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.R;
import br.com.calnotia.help.TrainResultsHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.DayTrainingRun;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.view.ProCalendarView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "SimpleDateFormat", "UseSparseArrays" })
public class TrainResultsActivity extends BaseActivity {

	// Business object used by both background tasks to query runs with the logged user's token.
	private TrainingBO trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);

	private ImageButton btoCarregar;
	private ProCalendarView caldroidFragment;
	private TextView listAtletas;
	private TextView resumoMes;

	// Runs of the displayed month as returned by the last load; null after a failed load.
	private List<DayTrainingRun> listTrainingRun = null;
	private DayTrainingRun fullDayRun;
	private Athlete selecioando = null;

	// Zero-based month (Calendar.MONTH) and year of the month the calendar shows; updated by
	// onChangeMonth and read by the load task and the tap handler.
	private int actualMonth = Calendar.getInstance().get(Calendar.MONTH);
	private int actualYear = Calendar.getInstance().get(Calendar.YEAR);
	// Day of month to run, rebuilt on each load; when two runs share a day only the later one in
	// the list is kept here, so onSelectDate rescans listTrainingRun to find all of them.
	private Map<Integer, DayTrainingRun> runs = new HashMap<Integer, DayTrainingRun>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_results);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_train_results_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.tranningResultView));
		setHeaderFont(R.id.textView1);

		criaCalendarView();

		runs = new HashMap<Integer, DayTrainingRun>();
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btoCarregar = (ImageButton) findViewById(R.id.btoCarregar);
		btoCarregar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carregaTreinosAtletaSelecionado();
			}
		});

		resumoMes = (TextView) findViewById(R.id.resumoMes);
		resumoMes.setText(getString(R.string.label_resumo) + ": 0 " + getString(R.string.label_resumo_mes));

		// A personal trainer must pick the athlete, so the label opens the search screen; an
		// athlete sees only their own results, which load at once.
		if (getLoggedUser().getPersonalTrainer() != null) {
			listAtletas = (TextView) findViewById(R.id.listAtletas);
			listAtletas.setText("<selecione>");
			listAtletas.setHint("Selecione o atleta clicando aqui");
			listAtletas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TrainResultsActivity.this, SearchAthleteActivity.class);
					startActivity(intent);
				}
			});

			// Takes an athlete already placed under the "athlete" key, so a pick made before this
			// screen opens loads without waiting for onRestart.
			selecioando = (Athlete) AppContext.getInstance().removeContextProperties("athlete");
			if (selecioando != null) {
				listAtletas.setText(selecioando.getName());
				new LoadTrainResultsTask(this).execute();
			}
		} else if (getLoggedUser().getAthlete() != null) {
			listAtletas = (TextView) findViewById(R.id.listAtletas);
			listAtletas.setText(getLoggedUser().getAthlete().getName());
			selecioando = getLoggedUser().getAthlete();
			new LoadTrainResultsTask(this).execute();
		}

		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				TrainResultsHelp.getInstance(TrainResultsActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
	}

	private void criaCalendarView() {
		caldroidFragment = new ProCalendarView(getDefaultFontApp());
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Caldroid counts months from 1 while Calendar.MONTH counts from 0, so July (Calendar 6)
		// is passed as 7.
		args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
		args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
		caldroidFragment.setArguments(args);
		caldroidFragment.setCaldroidListener(new CalendarListenerImp());
		// Static field, so the colour applies to every ProCalendarView instance, not only this
		// one.
		ProCalendarView.selectedBackgroundDrawable = R.color.blue;
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
	}

	@Override
	protected void onRestart() {
		// Runs when the user returns from the athlete search; the calendar is cleared and reloaded
		// only if a new athlete was stored.
		Athlete athlete = (Athlete) AppContext.getInstance().removeContextProperties("athlete");
		if (athlete != null) {
			selecioando = athlete;
			if (selecioando != null) {
				resetProCalendarView();
				listAtletas.setText(selecioando.getName());
				new LoadTrainResultsTask(this).execute();
			}
		}
		super.onRestart();
	}

	private void resetProCalendarView() {
		if (caldroidFragment != null) {
			caldroidFragment.clearSelectedDates();
			caldroidFragment.refreshView();
		}
	}

	private void carregaTreinosAtletaSelecionado() {
		try {
			// The "<selecione>" name check covers an athlete whose name holds the label
			// placeholder text.
			if (selecioando == null) {
				Toast.makeText(this, getResources().getString(R.string.msg_empty_athlete), Toast.LENGTH_LONG).show();
			} else if ("<selecione>".equals(selecioando.getName())) {
				Toast.makeText(this, getResources().getString(R.string.msg_empty_athlete), Toast.LENGTH_LONG).show();
			} else {
				Date inicio = new Date();
				Date fim = new Date();
				if (inicio.getTime() > fim.getTime()) {
					Toast.makeText(this, getResources().getString(R.string.msg_ini_date_upper_finish), Toast.LENGTH_LONG).show();
				} else if (diasEntreDatas(inicio, fim) > 15) {
					Toast.makeText(this, getResources().getString(R.string.msg_periodo_maior_dez), Toast.LENGTH_LONG).show();
				} else {
					new LoadTrainResultsTask(this).execute();
				}
			}
		} catch (Exception e) {
			Log.e("carregaTreinosAtletaSelecionado", e.getMessage(), e);
		}
	}

	private Long diasEntreDatas(Date d1, Date d2) {
		// Integer division of milliseconds by 86,400,000 truncates, so 36 hours gives 1 day.
		return (d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000);
	}

	@Override
	public void onBackPressed() {
		carregaTelaVoltando(TrainingActivity.class);
	}

	// Must run on the UI thread after listTrainingRun is set, because it changes calendar views;
	// it is called from onPostExecute.
	private void montaListaDiasTreinados() {
		if (listTrainingRun != null && !listTrainingRun.isEmpty()) {
			runs = new HashMap<Integer, DayTrainingRun>();
			for (DayTrainingRun item : listTrainingRun) {
				if (caldroidFragment != null) {
					// Every run's start day is painted blue with white text and indexed by its day
					// of month.
					caldroidFragment.setBackgroundResourceForDate(R.color.blue, item.getStart());
					caldroidFragment.setTextColorForDate(R.color.white, item.getStart());

					Calendar c = Calendar.getInstance();
					c.setTime(item.getStart());
					runs.put(c.get(Calendar.DAY_OF_MONTH), item);
				}
			}

			Calendar cal = Calendar.getInstance();
			// Today always gets a red border; when the shown month matches today's month and today
			// has a run, the border is drawn over the blue fill instead of replacing it.
			if (cal.get(Calendar.MONTH) == actualMonth && runs.containsKey(cal.get(Calendar.DAY_OF_MONTH))) {
				caldroidFragment.setBackgroundResourceForDate(R.drawable.red_border_blue_content, cal.getTime());
				caldroidFragment.setTextColorForDate(R.color.white, cal.getTime());
			} else {
				caldroidFragment.setBackgroundResourceForDate(R.drawable.red_border, cal.getTime());
			}

			caldroidFragment.refreshView();
			// The summary counts runs, not distinct days, so two runs on one day count as 2.
			resumoMes.setText(getString(R.string.label_resumo) + ": " + listTrainingRun.size() + " " + getString(R.string.label_resumo_mes));
		} else {
			// no runs in the displayed month: drop the previous month's days
			runs = new HashMap<Integer, DayTrainingRun>();
			resumoMes.setText(getString(R.string.label_resumo) + ": 0 " + getString(R.string.label_resumo_mes));
		}
	}

	// Hands the run's program and day training to the summary screen through AppContext, along
	// with this class as the screen to return to.
	public void enviaTelaResumo() {
		if (fullDayRun != null) {
			AppContext.getInstance().addContextProperties("programTrain", fullDayRun.getDayTraining().getProgramTrain());
			AppContext.getInstance().addContextProperties("currentTrain", fullDayRun.getDayTraining());
			AppContext.getInstance().addContextProperties("backFunction", TrainResultsActivity.class);
			carregaTela(TrainingSummaryActivity.class);
		} else {
			openErroDialog("Resumo do treino não carregado!", this, null);
		}
	}

	/**
	 * AsyncTask para carregar os treinos executados pelo atleta selecionado no mês exibido.
	 */
	public class LoadTrainResultsTask extends AsyncTask<Object, Integer, Object> {
		private ProgressDialog progressDialog;

		private TrainResultsActivity activity;

		public LoadTrainResultsTask(TrainResultsActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				// Cancelling the dialog cancels the task.
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						LoadTrainResultsTask.this.cancel(true);
					}
				});

				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Calendar ini = Calendar.getInstance();
				Calendar fim = Calendar.getInstance();

				ini.setTime(new Date());
				// Start of range: day 1 of the shown month at 00:00:00.
				ini.set(Calendar.MONTH, actualMonth);
				ini.set(Calendar.YEAR, actualYear);
				ini.set(Calendar.DAY_OF_MONTH, 1);
				ini.set(Calendar.HOUR_OF_DAY, 0);
				ini.set(Calendar.MINUTE, 0);
				ini.set(Calendar.SECOND, 0);

				fim.setTime(new Date());
				// Day is set to 1 before the month so getActualMaximum sees the target month;
				// otherwise a current day of 31 with a 30-day target month would roll into the
				// next month and use its length.
				fim.set(Calendar.DAY_OF_MONTH, 1);
				fim.set(Calendar.MONTH, actualMonth);
				fim.set(Calendar.YEAR, actualYear);
				// For a non-leap February this gives day 28, so the range ends on day 28 at
				// 23:59:59.
				fim.set(Calendar.DAY_OF_MONTH, fim.getActualMaximum(Calendar.DAY_OF_MONTH));
				fim.set(Calendar.HOUR_OF_DAY, 23);
				fim.set(Calendar.MINUTE, 59);
				fim.set(Calendar.SECOND, 59);

				// Written from the background thread; the UI reads it only in onPostExecute.
				activity.listTrainingRun = activity.trainingBO.getDaysTrainingRun(getLoggedUser().getToken(), activity.selecioando.getId(), ini.getTime(), fim.getTime());
			} catch (Exception e) {
				activity.listTrainingRun = null;
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			// Calendar is painted before the dialog closes, and it is painted in the failure case
			// too, which resets the counter to 0.
			activity.montaListaDiasTreinados();
			progressDialog.dismiss();
		}
	}

	/**
	 * AsyncTask para carregar o treino executado completo do dia selecionado.
	 */
	public class GetFullDayTrainingRunTask extends AsyncTask<Object, Integer, Object> {
		private ProgressDialog progressDialog;

		private TrainResultsActivity activity;

		public GetFullDayTrainingRunTask(TrainResultsActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading));
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// params[0] is the run picked on the calendar or in the choice dialog; a run
				// without an id is used as it is instead of being fetched.
				DayTrainingRun run = (DayTrainingRun) params[0];
				if (run != null) {
					if (run.getId() == null) {
						activity.fullDayRun = run;
					} else {
						activity.fullDayRun = activity.trainingBO.getFullDayTrainingRun(getLoggedUser().getToken(), run.getId());
					}

					// The day training's run list is replaced by a one-element list holding just
					// this run, so the summary screen sees only the chosen execution.
					fullDayRun.getDayTraining().setDaysRun(new ArrayList<DayTrainingRun>());
					fullDayRun.getDayTraining().getDaysRun().add(fullDayRun);
				} else {
					activity.fullDayRun = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.fullDayRun = null;
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			// enviaTelaResumo shows an error dialog when fullDayRun ended up null.
			activity.enviaTelaResumo();
			progressDialog.dismiss();
		}
	}

	public class CalendarListenerImp extends CaldroidListener {

		@Override
		public void onSelectDate(Date date, View view) {
			// The day of month is read from the tapped cell's text, e.g. "14" gives 14, and used
			// as the key into runs.
			Integer i = Integer.valueOf(((TextView) view).getText().toString());
			Calendar selecionada = Calendar.getInstance();
			selecionada.setTime(date);

			// Taps on days outside the shown month (greyed neighbours) or on days without a run do
			// nothing.
			if (selecionada.get(Calendar.MONTH) == actualMonth && runs.get(i) != null) {
				List<DayTrainingRun> list = new ArrayList<DayTrainingRun>();
				for (DayTrainingRun item : listTrainingRun) {
					Calendar start = Calendar.getInstance();
					start.setTime(item.getStart());
					if (i == start.get(Calendar.DAY_OF_MONTH)) {
						list.add(item);
					}
				}

				// Several runs on one day open a chooser; a single run goes straight to loading
				// its full record.
				if (list.size() > 1) {
					openListDayRunDialog(i, list);
				} else {
					new GetFullDayTrainingRunTask(TrainResultsActivity.this).execute(runs.get(i));
				}
			}
		}

		@Override
		public void onChangeMonth(int month, int year) {
			// Converts Caldroid's 1-based month back to Calendar's 0-based form before reloading.
			actualMonth = month - 1;
			actualYear = year;
			if (selecioando != null) {
				new LoadTrainResultsTask(TrainResultsActivity.this).execute();
			}
		}

		@Override
		public void onCaldroidViewCreated() {
			super.onCaldroidViewCreated();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void openListDayRunDialog(final Integer i, final List<DayTrainingRun> runs) {
		AlertDialog.Builder neutro = null;
		// The themed Builder constructor exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			neutro = new AlertDialog.Builder(this, getAppTheme());
		} else {
			neutro = new AlertDialog.Builder(this);
		}
		neutro.setTitle("Dia " + i + " - Escolha o treino");

		SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm:ss");

		List<Object> list = new ArrayList<Object>();
		for (DayTrainingRun item : runs) {
			// Each label reads "program - day name[ - aux name] - HH:mm:ss", with the start time
			// telling apart runs of the same training.
			list.add(item.getDayTraining().getProgramTrain().getName() + " - " + item.getDayTraining().getName()
					+ ((item.getDayTraining().getNameAux() != null) ? (" - " + item.getDayTraining().getNameAux()) : "") + " - "
					+ sdfHour.format(item.getStart()));
		}

		// A dark Holo theme gets the white-text row layout, any other theme the black one.
		ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(this, (AlertDialog.THEME_HOLO_DARK == getAppTheme()) ? R.layout.spinner_dialog_white
				: R.layout.spinner_dialog_black, list);

		neutro.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new GetFullDayTrainingRunTask(TrainResultsActivity.this).execute(runs.get(which));
			}
		});
		neutro.setNeutralButton(R.string.label_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		neutro.show();
	}
}
