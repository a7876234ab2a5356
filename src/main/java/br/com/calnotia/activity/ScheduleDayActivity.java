/*
 * Shows one day of the logged user's agenda as a column of hourly rows and lets the user move
 * between days and open events. onCreate reads the hour window, wires the buttons and starts the
 * first LoadEventsTask for today. Every later day change (slideToLeft, slideToRight or a date
 * picked in AlteraDataCaldroidListener) first updates hoje and the header text, then starts a new
 * LoadEventsTask. That task fetches events off the UI thread, stores them in eventosDia and calls
 * montaEventosDia, which rebuilds every row from eventosDia, so the field must be set before the
 * rebuild runs.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calnotia.help.ScheduleDayHelp;
import br.com.calnotia.model.business.schedule.EventBO;
import br.com.calnotia.model.business.schedule.EventBOImp;
import br.com.calnotia.model.domain.Event;
import br.com.calnotia.model.domain.enumeration.EventType;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({"SimpleDateFormat","InflateParams"})
public class ScheduleDayActivity extends BaseActivity {
	
	private TextView diaAtual;
	private LinearLayout events;
	private LinearLayout layoutDia;
	private ImageButton btoNovo;
	private ImageButton btoCarregar;
	// Day being displayed. The hour rows, the header text and each load all read it, so every date
	// change must update it before starting a LoadEventsTask.
	private Date hoje = new Date();
	private SimpleDateFormat sdfLong = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");
	private SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");
	private List<Event> eventosDia;
	// Hour window of the agenda, inclusive at both ends, so 6 and 22 give 17 rows. onCreate may
	// replace these values with the user's parameters, and they are also sent to the event query.
	private Integer inicioAgenda = 6;
	private Integer fimAgenda = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Carrega o layout da agenda.
		setContentView(R.layout.activity_schedule_day);
		
		// Customiza a ActionBar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_schedule_day_actionbar);

		setDefaultFont((ViewGroup) findViewById(R.id.scheduleView));
		
		setHeaderFont(R.id.textView1);
		setHeaderFont(R.id.diaAtual);
		
		diaAtual = (TextView)findViewById(R.id.diaAtual);
		hoje = new Date();
		diaAtual.setText(sdfLong.format(hoje));
		
		btoVoltar = (ImageButton)findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btoNovo = (ImageButton)findViewById(R.id.btoNovo);
		btoNovo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(ScheduleDayActivity.this, EventActivity.class);
				// Request code 1 marks a new event, while montaEventosDia uses 2 when an existing
				// event is opened.
				startActivityForResult(it, 1);
			}
		});
		
		btoCarregar = (ImageButton)findViewById(R.id.btoCarregar);
		btoCarregar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calendar.MONTH counts from zero while the picker takes 1 to 12, so March gives 2
				// + 1 = 3. The picker always opens on the current month, not on the displayed day.
				CaldroidFragment dialogCaldroidFragment = CaldroidFragment.newInstance("Selecione a data",
						Calendar.getInstance().get(Calendar.MONTH)+1,
						Calendar.getInstance().get(Calendar.YEAR));
				dialogCaldroidFragment.setCaldroidListener(new AlteraDataCaldroidListener(dialogCaldroidFragment));
				dialogCaldroidFragment.show(getSupportFragmentManager(), "TAG");
			}
		});
		
		layoutDia = (LinearLayout)findViewById(R.id.layoutDia);
		layoutDia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CaldroidFragment dialogCaldroidFragment = CaldroidFragment.newInstance("Selecione a data",
						Calendar.getInstance().get(Calendar.MONTH)+1,
						Calendar.getInstance().get(Calendar.YEAR));
				dialogCaldroidFragment.setCaldroidListener(new AlteraDataCaldroidListener(dialogCaldroidFragment));
				dialogCaldroidFragment.show(getSupportFragmentManager(), "TAG");
			}
		});
		
		// Empty or missing parameters keep the defaults, while a non-numeric value makes
		// Integer.valueOf throw here, before the first load is started.
		String inicio = getParamValue("Hora de Início da Agenda");
		String fim = getParamValue("Hora de Final da Agenda");
		if (inicio != null && !"".equals(inicio))
			inicioAgenda = Integer.valueOf(inicio);
		if (fim != null && !"".equals(fim))
			fimAgenda = Integer.valueOf(fim);
		
		events = (LinearLayout)findViewById(R.id.events);
		// The hour window must be settled before this load, since the task passes it to the query
		// and the rebuild iterates over it.
		new LoadEventsTask(this).execute(hoje);
        ((TextView)findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ScheduleDayHelp.getInstance(ScheduleDayActivity.this).exibeInstrucoesPasso1();
                return true;
            }
        });

	}
	
	// Rebuilds all hour rows from eventosDia and discards the previous views. Each event lands in
	// the row whose hour equals the hour of its start time, so an event starting at 14:35 goes
	// into the 14:00 row and one starting outside the window is not shown. Every row scans the
	// whole list, and rows get no adapter when the list is null or empty.
	public void montaEventosDia() {
		
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		events.removeAllViews();
		
		int count = 0;
		for (int i=inicioAgenda; i<=fimAgenda; i++) {
			LinearLayout row = (LinearLayout)inflater.inflate(R.layout.event_item, null);
			// Alternates row shading, so the second, fourth and every other odd-indexed row get
			// the white background.
			if (count % 2 != 0)
				row.setBackgroundColor(getResources().getColor(R.color.white));
			TextView hora = (TextView)row.findViewById(R.id.hora);
			hora.setTypeface(getDefaultFontApp());
			String horaStr = "" + i;
			// Pads single-digit hours, so 6 becomes "06:00" while 14 stays "14:00".
			hora.setText((horaStr.length() == 1 ? ("0"+horaStr) : horaStr)+":00");
			GridView eventsView = (GridView)row.findViewById(R.id.eventsView);
			
			if (eventosDia != null && !eventosDia.isEmpty()) {
				List<View> eventViews = new ArrayList<View>();
				for (final Event event : eventosDia) {
					
					Calendar c = Calendar.getInstance();
					c.setTime(event.getStart());
					
					if (c.get(Calendar.HOUR_OF_DAY) == i) {
						
						LinearLayout dadosEvento = (LinearLayout)inflater.inflate(R.layout.event_data, null);
						((TextView)dadosEvento.findViewById(R.id.hora)).setText(sdfHour.format(event.getStart()));
						((TextView)dadosEvento.findViewById(R.id.event)).setText(event.getName());
						
						// Types other than these four keep the layout's own background.
						if (EventType.EVALUATION.equals(event.getEventType())) {
							dadosEvento.findViewById(R.id.data).setBackgroundColor(getResources().getColor(R.color.white_blue));
						} else if (EventType.CHANGE_TRAINING.equals(event.getEventType())) {
							dadosEvento.findViewById(R.id.data).setBackgroundColor(getResources().getColor(R.color.green));
						} else if (EventType.TRAINING_DAY.equals(event.getEventType())) {
							dadosEvento.findViewById(R.id.data).setBackgroundColor(getResources().getColor(R.color.yellow));
						} else if (EventType.OTHERS.equals(event.getEventType())) {
							dadosEvento.findViewById(R.id.data).setBackgroundColor(getResources().getColor(R.color.red));
						} 
						
						dadosEvento.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent it = new Intent(ScheduleDayActivity.this, EventActivity.class);
								// Passes the event itself to EventActivity, which needs Event to
								// be serializable or parcelable for putExtra to accept it.
								it.putExtra("event", event);
								startActivityForResult(it, 2);
							}
						});
						
						eventViews.add(dadosEvento);
					}
				}
				eventsView.setVerticalScrollBarEnabled(false);
				eventsView.setAdapter(new EventAdapter(eventViews));
			}
			
			events.addView(row);
			count++;
		}
	}
	
	// Hands the already-built event views to the GridView. getView ignores convertView and returns
	// the stored view for each position, and getItem and getItemId carry no data.
	public class EventAdapter extends BaseAdapter {
		
		private List<View> eventsList;
		
		public EventAdapter(List<View> eventsList) {
			this.eventsList = eventsList;
		}

		@Override
		public int getCount() {
			return eventsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return eventsList.get(position);
		}
		
	};
	
	@Override
	public void onBackPressed() {
		// Leaves through carregaTelaVoltando with SettingsActivity as the target instead of the
		// default back behaviour, and the header's back button lands here too.
		carregaTelaVoltando(SettingsActivity.class);
	}
	
	@Override
	protected void slideToLeft() {
		// Moves the displayed day one day forward, letting Calendar cross month and year ends (31
		// December becomes 1 January), then reloads.
		Calendar c = Calendar.getInstance();
		c.setTime(hoje);
		c.add(Calendar.DATE, 1);
		hoje = c.getTime();
		diaAtual.setText(sdfLong.format(hoje));
		new LoadEventsTask(this).execute(hoje);
	}

	@Override
	protected void slideToRight() {
		// Same as slideToLeft, but one day back.
		Calendar c = Calendar.getInstance();
		c.setTime(hoje);
		c.add(Calendar.DATE, -1);
		hoje = c.getTime();
		diaAtual.setText(sdfLong.format(hoje));
		new LoadEventsTask(this).execute(hoje);
	}
	
	// Loads the events for the date given as the first execute parameter, using the activity's
	// hour window.
	public class LoadEventsTask extends AsyncTask<Object, Integer, Object>  {

		private ProgressDialog progressDialog;
		private ScheduleDayActivity activity;
		private String mensagem;
		
		public LoadEventsTask(ScheduleDayActivity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			// Each day change creates a new task, so the dialog is always created here. Cancelling
			// it cancels the task, and a cancelled task does not reach onPostExecute, so the
			// previous rows stay on screen.
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						LoadEventsTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Starts as an empty list so that a failed fetch still rebuilds the rows, only without
			// events.
			List<Event> eventos = new ArrayList<Event>();
			try {
				eventos = ((EventBO)EventBOImp.getInstance(ScheduleDayActivity.this)).getEventListOfMonth(activity.getLoggedUser().getToken(), (Date) params[0], inicioAgenda, fimAgenda);
			} catch (Exception e) {
				// Falls back to the connection error text when the exception has no message, and
				// onPostExecute shows it after the rows are rebuilt.
				mensagem = e.getMessage() != null ? e.getMessage() : getString(R.string.msg_erro_internet);
			}
			
			return eventos;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Must be set before montaEventosDia, which reads this field rather than the result.
			eventosDia = (List<Event>) result;
			activity.montaEventosDia();
			progressDialog.dismiss();
			if (mensagem != null) {
				openErroDialog(mensagem, activity, null);
			}
		}

	};
	
	public class AlteraDataCaldroidListener extends CaldroidListener {
		
		private CaldroidFragment dialogCaldroidFragment;
		
		public AlteraDataCaldroidListener(CaldroidFragment caldroidFragment) {
			this.dialogCaldroidFragment = caldroidFragment;
		}

		@Override
		public void onSelectDate(Date date, View view) {
			// Takes the picked date as the new displayed day, reloads it and closes the picker
			// dialog that this listener was created for.
			hoje = date;
			diaAtual.setText(sdfLong.format(hoje));
			new LoadEventsTask(ScheduleDayActivity.this).execute(hoje);
			dialogCaldroidFragment.dismiss();
		}
	}
	
}
