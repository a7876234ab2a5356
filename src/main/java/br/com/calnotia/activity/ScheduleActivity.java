package br.com.calnotia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import br.com.calnotia.model.domain.enumeration.EventType;
import br.com.calnotia.view.ProCalendarView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleActivity extends BaseActivity {

	private CaldroidFragment caldroidFragment;
	private Spinner spinnerTipoEvento;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_schedule_actionbar);

		setDefaultFont((ViewGroup)findViewById(R.id.scheduleView));
		setHeaderFont(R.id.textView1);

		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		spinnerTipoEvento = (Spinner) findViewById(R.id.spinnerTipoEvento);
		montaTiposEvento();
		criaCalendarView();

	}

	private void criaCalendarView() {

		caldroidFragment = new ProCalendarView(getDefaultFontApp());

		// Setup arguments
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();

		// Calendar.MONTH counts from zero while the Caldroid argument is 1 to 12, so January (0)
		// is passed as 1.
		args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
		args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));

		caldroidFragment.setArguments(args);

		caldroidFragment.setCaldroidListener(new ScheduleCalendarListenerImp());
		// Sets a static field shared by every ProCalendarView instance to the blue color resource
		// id.
		ProCalendarView.selectedBackgroundDrawable = R.color.blue;
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

	}

	private void montaTiposEvento() {
		try {
			List<Object> list = new ArrayList<Object>();

			list.add("Todos");
			for(EventType value : EventType.values()) {
				list.add(value.toString());
			}

			ArrayAdapter<Object> spinnerArrayAdapter = new ArrayAdapter<Object>(this, R.layout.spinner_fill, list);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			spinnerTipoEvento.setAdapter(spinnerArrayAdapter);
		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never pops this screen; it always loads SettingsActivity through
		// carregaTelaVoltando.
		carregaTelaVoltando(SettingsActivity.class);
	}

	public class ScheduleCalendarListenerImp extends CaldroidListener {
		@Override
		public void onSelectDate(Date date, View view) {
		}
		@Override
		public void onChangeMonth(int month, int year) {
		}
	}
}
