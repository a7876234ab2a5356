/*
 * Lets the user create or edit a single calendar event and hand it to the business layer to save
 * or remove. onCreate takes the Event from the launching intent, or builds a new one starting now,
 * then wires the form and fills it from that event. The date/time label and its click handler
 * switch between a date-then-time picker and a time-only picker according to the recurrence
 * checkbox. Picker callbacks write the chosen moment into the shared evento field as both start
 * and finish, while salvaEvento copies name, local, type and weekdays in on save. SaveTask and
 * RemoveEventTask call EventBO off the main thread and on success return to ScheduleDayActivity.
 */
package br.com.calnotia.activity;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.calnotia.help.EventHelp;
import br.com.calnotia.model.business.schedule.EventBO;
import br.com.calnotia.model.business.schedule.EventBOImp;
import br.com.calnotia.model.domain.Event;
import br.com.calnotia.model.domain.enumeration.EventType;
import br.com.calnotia.model.domain.enumeration.Weekday;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventActivity extends BaseActivity {

	private EditText editName;
	private EditText editLocal;
	private Spinner spinnerTipoEvento;
	private CheckBox checkBoxRecorrent;
	private LinearLayout weekContainer;
	private CheckBox checkBoxDomingo;
	private CheckBox checkBoxSegunda;
	private CheckBox checkBoxTerca;
	private CheckBox checkBoxQuarta;
	private CheckBox checkBoxQuinta;
	private CheckBox checkBoxSexta;
	private CheckBox checkBoxSabado;
	private ImageButton btoRemove;
	private ImageButton btoSave;
	/**
	 * Shared by every callback and both tasks; it is set by montaEvento before any view reads it,
	 * and the background tasks send this same instance.
	 */
	private Event evento;
	private TextView labelDataHora;
	private TextView datePicker;
	
	// Create an anonymous implementation of OnTimeSetListener
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

	    // Time-only callback used while recurrence is checked: it parses the label with sdfHour,
	    // applies the chosen hour and minute with seconds zeroed, and stores the result as both
	    // start and finish. If parsing fails, the exception is swallowed and neither the event nor
	    // the label changes.
	    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
	    	try{
				Date date = sdfHour.parse(datePicker.getText().toString());
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				c.set(Calendar.HOUR_OF_DAY, selectedHour);
				c.set(Calendar.MINUTE, selectedMinute);
				c.set(Calendar.SECOND, 0);
				evento.setStart(c.getTime());
				evento.setFinish(c.getTime());
				datePicker.setText(sdfHour.format(c.getTime()));
	    	} catch (Exception e) {}
	    }
	};
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Starts from the current moment so the time of day stays as now; only year, month and
			// day come from the dialog, and the label shows this provisional value until a time is
			// chosen.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, selectedYear);
			c.set(Calendar.MONTH, selectedMonth);
			c.set(Calendar.DAY_OF_MONTH, selectedDay);
			datePicker.setText(sdfTime.format(c.getTime()));
			
			// evento is updated only in this inner callback, so closing the time dialog without
			// choosing leaves the event's start unchanged even though the label already shows the
			// new date.
			openTimePicker(datePicker.getText().toString(), new TimePickerDialog.OnTimeSetListener() {
			    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			    	try{
						// Reads back the text written just above with the same sdfTime formatter,
						// so the date picked in the first dialog is kept and only hour, minute and
						// second are replaced.
						Date date = sdfTime.parse(datePicker.getText().toString());
						Calendar c = Calendar.getInstance();
						c.setTime(date);
						c.set(Calendar.HOUR_OF_DAY, selectedHour);
						c.set(Calendar.MINUTE, selectedMinute);
						c.set(Calendar.SECOND, 0);
						evento.setStart(c.getTime());
						evento.setFinish(c.getTime());
						datePicker.setText(sdfTime.format(c.getTime()));
			    	} catch (Exception e) {}
			    }
			});
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_event);
        
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_event_actionbar);
        
        setDefaultFont((ViewGroup)findViewById(R.id.eventView));
        setHeaderFont(R.id.textView1);
        
        btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
        btoVoltar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
        // Must run before the datePicker text is set below, because that line formats
        // evento.getStart() and evento is null until montaEvento assigns it.
        montaEvento();
        
        weekContainer = (LinearLayout) findViewById(R.id.weekContainer);
        labelDataHora = (TextView) findViewById(R.id.labelDataHora);
        datePicker = (TextView) findViewById(R.id.datePicker);
        datePicker.setText(sdfTime.format(evento.getStart()));
        datePicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openDatePicker(datePicker.getText().toString(), datePickerListener);
			}
		});
        
        checkBoxRecorrent = (CheckBox) findViewById(R.id.checkBoxRecorrent);
        // Each toggle replaces the label's click handler, so the label's picker mode always
        // follows the checkbox state: time-only with sdfHour when checked, date-then-time with
        // sdfTime when unchecked.
        checkBoxRecorrent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (isChecked) {
            		weekContainer.setVisibility(View.VISIBLE);
            		labelDataHora.setText(R.string.label_event_hora);
            		datePicker.setText(sdfHour.format(evento.getStart()));
            		datePicker.setOnClickListener(new View.OnClickListener() {
            			
            			@Override
            			public void onClick(View v) {
            				openOnlyTimePicker(datePicker.getText().toString(), timePickerListener);
            			}
            		});
        		} else {
        			weekContainer.setVisibility(View.GONE);
        			labelDataHora.setText(R.string.label_event_data);
        			datePicker.setText(sdfTime.format(evento.getStart()));
              		datePicker.setOnClickListener(new View.OnClickListener() {
            			
            			@Override
            			public void onClick(View v) {
            				openDatePicker(datePicker.getText().toString(), datePickerListener);
            			}
            		});
        		}
            }
        });
        btoSave =(ImageButton) findViewById(R.id.btoSave);
        btoSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				salvaEvento();
			}
		});
		
        btoRemove =(ImageButton) findViewById(R.id.btoRemove);
        btoRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeEvento();
			}
		});
        
        editName = (EditText) findViewById(R.id.editName);
        editLocal = (EditText) findViewById(R.id.editLocal);
        checkBoxDomingo = (CheckBox) findViewById(R.id.checkBoxDomingo);
        checkBoxSegunda = (CheckBox) findViewById(R.id.checkBoxSegunda);
        checkBoxTerca = (CheckBox) findViewById(R.id.checkBoxTerca);
        checkBoxQuarta = (CheckBox) findViewById(R.id.checkBoxQuarta);
        checkBoxQuinta = (CheckBox) findViewById(R.id.checkBoxQuinta);
        checkBoxSexta = (CheckBox) findViewById(R.id.checkBoxSexta);
        checkBoxSabado = (CheckBox) findViewById(R.id.checkBoxSabado);
        spinnerTipoEvento = (Spinner) findViewById(R.id.spinnerTipoEvento);
        // Has to fill the spinner before the setSelection call below, which needs the adapter's
        // placeholder entry plus one entry per EventType.
        montaTiposEvento();
        
        if (evento.getId() != null) {
        	btoRemove.setVisibility(View.VISIBLE);
        	editName.setText(evento.getName()); 
        	editLocal.setText(evento.getDescrition());
        	// Position 0 is the placeholder, so the spinner index is the ordinal plus one; an
        	// event whose type has ordinal 0 selects position 1.
        	spinnerTipoEvento.setSelection(evento.getEventType().ordinal() + 1);
            if (evento.getRecorrentDays() != null) {
                for (Weekday weekday : Weekday.values()) {
                    // The stored value is a comma-joined string, so membership is tested with a
                    // substring match on each weekday's toString.
                    if(evento.getRecorrentDays().contains(weekday.toString())) {
                        if (weekday.equals(Weekday.Monday)) {
                            checkBoxSegunda.setChecked(true);
                        } else if (weekday.equals(Weekday.Tuesday)) {
                            checkBoxTerca.setChecked(true);
                        } else if (weekday.equals(Weekday.Wednesday)) {
                            checkBoxQuarta.setChecked(true);
                        } else if (weekday.equals(Weekday.Thursday)) {
                            checkBoxQuinta.setChecked(true);
                        } else if (weekday.equals(Weekday.Friday)) {
                            checkBoxSexta.setChecked(true);
                        } else if (weekday.equals(Weekday.Saturday)) {
                            checkBoxSabado.setChecked(true);
                        } else if (weekday.equals(Weekday.Sunday)) {
                            checkBoxDomingo.setChecked(true);
                        }
                    }
                }
                // The checked-change listener is already registered, so this call also switches
                // the label to time-only mode; setChecked(false) below only fires the listener
                // when the box was checked before.
                checkBoxRecorrent.setChecked(true);
                datePicker.setText(sdfHour.format(evento.getStart()));
            } else {
            	checkBoxRecorrent.setChecked(false);
            	datePicker.setText(sdfTime.format(evento.getStart()));
            }
            TextView titulo = (TextView) findViewById(R.id.textView1);
    		titulo.setOnLongClickListener(new View.OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				EventHelp.getInstance(EventActivity.this, true).exibeInstrucoesPasso1();
    				return true;
    			}
    		});
        } else {
        	TextView titulo = (TextView) findViewById(R.id.textView1);
    		titulo.setOnLongClickListener(new View.OnLongClickListener() {
    			
    			@Override
    			public boolean onLongClick(View v) {
    				EventHelp.getInstance(EventActivity.this, false).exibeInstrucoesPasso1();
    				return true;
    			}
    		});
        }
	}
	
	/**
	 * getExtras() returns null when the intent carries no extras, which raises the caught
	 * NullPointerException; in that case, or when no "event" entry exists, a new Event starting
	 * now is used.
	 */
	private void montaEvento(){
		try{
			evento = (Event) getIntent().getExtras().getSerializable("event");
		} catch(NullPointerException e){}
		
		if (evento == null) {
			evento = new Event();
			evento.setStart(new Date());
		}
	}
	
	private void salvaEvento() {
		boolean salvar = true;

		// isEmpty comes from the base class; any non-null result blocks saving, and the same
		// applies to the local field below.
		if (isEmpty(editName) != null) {
			salvar = false;
		}
		
		if (isEmpty(editLocal) != null) {
			salvar = false;
		}
		
		// Position 0 is the "<Selecione>" placeholder, so choosing no real type blocks the save
		// and shows a toast.
		if (spinnerTipoEvento.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "Escolha um tipo de evento.", Toast.LENGTH_SHORT).show();
			salvar = false;
		}
		
		if (salvar) {
			evento.setName(editName.getText().toString());
			evento.setDescrition(editLocal.getText().toString());
			// Reverses the +1 offset used when loading: spinner position 3, for example, maps to
			// EventType.values()[2].
			evento.setEventType(EventType.values()[spinnerTipoEvento.getSelectedItemPosition() - 1]);
			
			if (checkBoxRecorrent.isChecked()) {
				// Builds the days in Monday-to-Sunday order, with the separator empty until the
				// first match; Monday and Friday checked gives Monday's toString, a comma, then
				// Friday's. With no box checked the string is empty but the event is still marked
				// recurrent.
				String diasSemanaStr = "";
				String separador = "";
				if(checkBoxSegunda.isChecked())
				{
					diasSemanaStr += separador + Weekday.Monday.toString();
					separador = ",";
				}
				
				if(checkBoxTerca.isChecked())
				{
					diasSemanaStr += separador + Weekday.Tuesday.toString();
					separador = ",";
				}
				
				if(checkBoxQuarta.isChecked())
				{
					diasSemanaStr += separador + Weekday.Wednesday.toString();
					separador = ",";
				}
				
				if(checkBoxQuinta.isChecked())
				{
					diasSemanaStr += separador + Weekday.Thursday.toString();
					separador = ",";
				}
				
				if(checkBoxSexta.isChecked())
				{
					diasSemanaStr += separador + Weekday.Friday.toString();
					separador = ",";
				}		
				
				if(checkBoxSabado.isChecked())
				{
					diasSemanaStr += separador + Weekday.Saturday.toString();
					separador = ",";
				}		
				
				if(checkBoxDomingo.isChecked())
				{
					diasSemanaStr += separador + Weekday.Sunday.toString();
				}
					
				evento.setRecorrentDays(diasSemanaStr);
				evento.setRecurrent(true);
				
				// Keeps the time of day from the picker but fixes the date to day 28, month index
				// 2 (March, since Calendar months start at 0), year 2000, so a recurring event's
				// stored start date never depends on the day that was picked.
				Calendar c = Calendar.getInstance();
				c.setTime(evento.getStart());
				c.set(Calendar.DAY_OF_MONTH, 28);
				c.set(Calendar.MONTH, 2);
				c.set(Calendar.YEAR, 2000);
				evento.setStart(c.getTime());
			} else {
				evento.setRecurrent(false);
				evento.setRecorrentDays(null);
			}
			
			// Only reached when every validation passed; the task reads evento directly, so the
			// fields set above must be complete before this call.
			new SaveTask(this).execute();
		}
	}

	/**
	 * Runs the save off the main thread and reports the result through mensagem: "OK" on success,
	 * otherwise the exception message or a default network-error text.
	 */
	public class SaveTask extends AsyncTask<Object, Integer, Object> {
		private EventActivity activity;
		private ProgressDialog progressDialog;
		private String mensagem;
		
		public SaveTask(EventActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog calls cancel(true); AsyncTask then skips onPostExecute, so no
			// success toast or navigation happens.
			if (progressDialog == null) {		
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				progressDialog.show();
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			try {
				((EventBO) EventBOImp.getInstance(activity)).saveEvent(getLoggedUser().getToken(), evento);
			} catch (Exception e) {
				mensagem = e.getMessage() != null ? e.getMessage() : getString(R.string.msg_erro_internet);
				return null;
			}
			mensagem = "OK";
			return mensagem;
		}

		@Override
		protected void onPostExecute(Object result) {
			// On success the activity navigates back to ScheduleDayActivity; only the failure
			// branch dismisses the progress dialog before showing the error.
			if (mensagem != null ) {
				if ("OK".equals(mensagem)){
					Toast.makeText(EventActivity.this, getResources().getString(R.string.msg_saved_event), Toast.LENGTH_LONG).show();
					carregaTelaVoltando(ScheduleDayActivity.class);
				} else {
					progressDialog.dismiss();
					openErroDialog(mensagem, EventActivity.this, null);
				}
			}
		}
	}
	
	/**
	 * The removal runs only after the user confirms; passing null as the last argument gives the
	 * negative choice no action.
	 */
	private void removeEvento() {
		openConfirmDialog(R.string.msg_confirm_remover_event, this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new RemoveEventTask(EventActivity.this).execute();
			}

		}, null);
	}
	
	/**
	 * Mirrors SaveTask step for step, but calls removeEvent and shows the removal message on
	 * success.
	 */
	public class RemoveEventTask extends AsyncTask<Object, Integer, Object> {
		private EventActivity activity;
		private ProgressDialog progressDialog;
		private String mensagem;
		
		public RemoveEventTask(EventActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {		
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				progressDialog.show();
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			try {
				((EventBO) EventBOImp.getInstance(activity)).removeEvent(getLoggedUser().getToken(), evento);
			} catch (Exception e) {
				mensagem = e.getMessage() != null ? e.getMessage() : getString(R.string.msg_erro_internet);
				return null;
			}
			mensagem = "OK";
			return mensagem;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mensagem != null ) {
				if ("OK".equals(mensagem)){
					Toast.makeText(EventActivity.this, getResources().getString(R.string.msg_event_remove), Toast.LENGTH_LONG).show();
					carregaTelaVoltando(ScheduleDayActivity.class);
				} else {
					progressDialog.dismiss();
					openErroDialog(mensagem, EventActivity.this, null);
				}
			}
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void montaTiposEvento() {
		try {
			List tipos = new ArrayList();
			tipos.add("<Selecione>");
			
			for (EventType tipo : EventType.values()) {
				tipos.add(tipo.toString());
			}
					
			final ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this,R.layout.spinner_fill, tipos);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			spinnerTipoEvento.setAdapter(spinnerArrayAdapter);
		} catch (Exception e) {
			// On failure the spinner has no adapter, so a later setSelection on it has nothing to
			// select.
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}

}
