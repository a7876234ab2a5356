/*
 * Edits one ExerciseExecution of a training day and hands it back to the caller. The object
 * arrives as the "exerciseDetails" extra, or a new one is created, and the form is filled from it.
 * An "editAll" extra of "S" locks every field except load and repetitions. Changes to the
 * variation spinner, the series count or the dropset box rebuild a list of per-execution rows
 * through montaExecucoes, which keeps typed values by position. salvar validates the form, writes
 * it into the same object, returns it with RESULT_OK and leaves through onBackPressed.
 */
package br.com.calnotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.MountTrainExerciseHelp;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.model.domain.enumeration.Variations;
import br.com.calnotia.utility.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edição de um exercício (ExerciseExecution) de um dia de treino.
 */
public class MountTrainExerciseActivity extends BaseActivity {

	private ExerciseExecution exerciseExecution;
	private Exercise exercise;
	/**
	 * Defaults to full editing, and stays so when the intent has no extras.
	 */
	private boolean editAll = true;

	private TextView labelExercicio;
	private TextView labelRepeticoes;
	private TextView labelCarga;
	private Spinner spinnerVariacao;
	private EditText editSeries;
	private EditText editRepeticoes;
	private EditText editCarga;
	private EditText editIntervalo;
	private EditText editTempoTotal;
	private EditText editObservacao;
	private CheckBox checkDropset;
	private LinearLayout containerRepeticoes;
	private LinearLayout containerCarga;
	private LinearLayout containerExecucoes;
	private LinearLayout containerTempoTotal;
	private LinearLayout listaExecucoes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mount_train_exercise);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_mount_train_exercise_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.mountTrainExerciseView));
		setHeaderFont(R.id.textView1);

		// Must run before the views are filled, since every field below reads exerciseExecution
		// and exercise.
		preparaExercicio();

		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((ImageButton) findViewById(R.id.btoSave)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvar();
			}
		});

		labelExercicio = (TextView) findViewById(R.id.labelExercicio);
		labelRepeticoes = (TextView) findViewById(R.id.labelRepeticoes);
		labelCarga = (TextView) findViewById(R.id.labelCarga);
		spinnerVariacao = (Spinner) findViewById(R.id.spinnerVariacao);
		editSeries = (EditText) findViewById(R.id.editSeries);
		editRepeticoes = (EditText) findViewById(R.id.editRepeticoes);
		editCarga = (EditText) findViewById(R.id.editCarga);
		editIntervalo = (EditText) findViewById(R.id.editIntervalo);
		editTempoTotal = (EditText) findViewById(R.id.editTempoTotal);
		editObservacao = (EditText) findViewById(R.id.editObservacao);
		checkDropset = (CheckBox) findViewById(R.id.checkDropset);
		containerRepeticoes = (LinearLayout) findViewById(R.id.containerRepeticoes);
		containerCarga = (LinearLayout) findViewById(R.id.containerCarga);
		containerExecucoes = (LinearLayout) findViewById(R.id.containerExecucoes);
		containerTempoTotal = (LinearLayout) findViewById(R.id.containerTempoTotal);
		listaExecucoes = (LinearLayout) findViewById(R.id.listaExecucoes);

		// The adapter has to be in place before setSelection, or the initial variation could not
		// be selected.
		montaListaVariacoes();

		// preenchendo a tela
		labelExercicio.setText(exercise != null ? exercise.getName() : "<selecione o exercício>");
		// Position 0 is "Nenhuma", so a stored variation appears one position after its enum
		// ordinal.
		spinnerVariacao.setSelection(getVariacaoInicial());
		editSeries.setText(exerciseExecution.getSeries() != null ? exerciseExecution.getSeries().toString() : "");
		editRepeticoes.setText(textoRepeticoes(exerciseExecution.getRepetitions()));
		editCarga.setText(textoDecimal(exerciseExecution.getWeight()));
		editIntervalo.setText(textoDecimal(exerciseExecution.getInterval()));
		if (exerciseExecution.getTotalTime() != null) {
			// totalTime is kept in seconds, so it is multiplied by 1000 to get the milliseconds
			// that getTimeFormat takes; 90 becomes 90000.
			editTempoTotal.setText(DateUtils.getInstance().getTimeFormat(exerciseExecution.getTotalTime() * 1000));
		}
		checkDropset.setChecked(Boolean.TRUE.equals(exerciseExecution.getDropset()));
		editObservacao.setText(exerciseExecution.getObservations() != null ? exerciseExecution.getObservations() : "");
		// atualizaTipo already rebuilds the rows from the still-empty list. The next call replaces
		// them with the stored executions, so this order matters.
		atualizaTipo();
		montaExecucoes(exerciseExecution.getExecutions());

		// Rebuilding with null reads back the rows on screen, so values already typed survive a
		// change of variation wherever the row index still exists.
		spinnerVariacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				montaExecucoes(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		editSeries.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit of the series count resizes the list. Going from 3 to 4 with dropset
				// on keeps three filled rows and adds an empty "Drop 4"; clearing the field
				// removes every row.
				montaExecucoes(null);
			}
		});
		checkDropset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				montaExecucoes(null);
			}
		});

		if (editAll) {
			labelExercicio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(MountTrainExerciseActivity.this, ExerciseListActivity.class);
					it.putExtra("caller", MountTrainExerciseActivity.class.getCanonicalName());
					// The chosen exercise comes back through result code 3, which onActivityResult
					// tests instead of the request code.
					startActivityForResult(it, 3);
				}
			});
		} else {
			// durante o treino só carga e repetições podem ser alteradas
			spinnerVariacao.setEnabled(false);
			editSeries.setEnabled(false);
			editIntervalo.setEnabled(false);
			editTempoTotal.setEnabled(false);
			checkDropset.setEnabled(false);
			editObservacao.setEnabled(false);
		}

		// Keeps the keyboard closed when the screen opens, even though the form starts with
		// editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MountTrainExerciseHelp.getInstance(MountTrainExerciseActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
	}

	private void preparaExercicio() {
		try {
			// Missing extras throw NullPointerException, which is swallowed, leaving null so that
			// a new ExerciseExecution is created below.
			exerciseExecution = (ExerciseExecution) getIntent().getExtras().getSerializable("exerciseDetails");
		} catch (NullPointerException e) {}
		try {
			// Only the exact string "S" disables full editing; any other value or no extras leaves
			// editAll true.
			editAll = !"S".equals(getIntent().getExtras().getString("editAll"));
		} catch (NullPointerException e) {}

		if (exerciseExecution == null) {
			exerciseExecution = new ExerciseExecution();
		}
		exercise = exerciseExecution.getExercise();
	}

	private void montaListaVariacoes() {
		try {
			List<String> v = new ArrayList<String>();
			v.add("Nenhuma");
			// Entries follow Variations.values() order after the "Nenhuma" slot, which getVariacao
			// relies on to map a position back to an enum constant.
			for (Variations variacao : Variations.values()) {
				v.add(variacao.toString());
			}
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_fill, v);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			spinnerVariacao.setAdapter(arrayAdapter);
		} catch (Exception e) {
			Log.e("montaListaVariacoes", e.getMessage(), e);
		}
	}

	private int getVariacaoInicial() {
		try {
			// A null or unknown stored name makes valueOf throw, and the method falls back to 0
			// ("Nenhuma"). Ordinal 2 maps to position 3.
			return Variations.valueOf(exerciseExecution.getVariations()).ordinal() + 1;
		} catch (Exception e) {
			return 0;
		}
	}

	private Variations getVariacao() {
		int pos = spinnerVariacao.getSelectedItemPosition();
		// Undoes the one-slot shift of the list; position 0 gives no variation.
		return pos > 0 ? Variations.values()[pos - 1] : null;
	}

	private boolean aerobico() {
		return exercise != null && ExerciseType.AEROBIC.name().equals(exercise.getType());
	}

	private boolean variaRepeticoes() {
		Variations v = getVariacao();
		// With a variation, its enum name decides whether repetitions go per row. Without one, the
		// dropset box makes both repetitions and load vary per row.
		return v != null ? v.name().contains("REPS") : checkDropset.isChecked();
	}

	private boolean variaCarga() {
		Variations v = getVariacao();
		return v != null ? v.name().contains("WEIGHT") : checkDropset.isChecked();
	}

	private int quantidadeExecucoes() {
		Variations v = getVariacao();
		// Variations whose name starts with MAX_MIN always get exactly two rows (minimum and
		// maximum), whatever the series count.
		if (v != null && v.name().startsWith("MAX_MIN")) {
			return 2;
		}
		// Otherwise the row count is the series count, but only when a variation or dropset is
		// active. Empty or non-numeric text gives 0 rows; dropset with "4" gives Drop 1 to Drop 4.
		if (v != null || checkDropset.isChecked()) {
			try {
				return Integer.parseInt(editSeries.getText().toString().trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Repetições (aeróbico: duração em minutos) e cargas por série, por drop ou mínimo/máximo.
	 */
	private void montaExecucoes(List<Execution> origem) {
		List<String[]> valores = new ArrayList<String[]>();
		// Saved executions fill the rows on first display. A null argument instead reads the
		// current rows, where child 1 is repetitions and child 2 is load.
		if (origem != null) {
			for (Execution execution : origem) {
				valores.add(new String[] {textoRepeticoes(execution.getRepetitions()), textoDecimal(execution.getWeight())});
			}
		} else {
			for (int i = 0; i < listaExecucoes.getChildCount(); i++) {
				LinearLayout row = (LinearLayout) listaExecucoes.getChildAt(i);
				valores.add(new String[] {((EditText) row.getChildAt(1)).getText().toString(), ((EditText) row.getChildAt(2)).getText().toString()});
			}
		}
		// All rows are rebuilt. Values carry over by index, so shrinking the count drops the
		// trailing values.
		listaExecucoes.removeAllViews();

		Variations v = getVariacao();
		boolean variaRep = variaRepeticoes();
		boolean variaCarga = variaCarga();
		// The single repetitions and load fields are hidden whenever those values are entered per
		// row instead.
		containerRepeticoes.setVisibility(variaRep ? View.GONE : View.VISIBLE);
		containerCarga.setVisibility(variaCarga ? View.GONE : View.VISIBLE);

		int n = quantidadeExecucoes();
		for (int i = 0; i < n; i++) {
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);

			TextView nome = new TextView(this);
			// Rows are labelled Mín/Máx for MAX_MIN, "Série n" for other variations and "Drop n"
			// when only dropset is on.
			if (n == 2 && v != null && v.name().startsWith("MAX_MIN")) {
				nome.setText(i == 0 ? "Mín" : "Máx");
			} else {
				nome.setText((v != null ? "Série " : "Drop ") + (i + 1));
			}
			row.addView(nome, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			EditText rep = new EditText(this);
			// Plain text input so "F" (to failure) can be typed as a repetition value.
			rep.setInputType(InputType.TYPE_CLASS_TEXT);
			rep.setHint(aerobico() ? "Min." : "Rep.");
			rep.setVisibility(variaRep ? View.VISIBLE : View.GONE);
			row.addView(rep, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			EditText carga = new EditText(this);
			carga.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			carga.setHint(aerobico() ? "Veloc." : "Carga");
			carga.setVisibility(variaCarga ? View.VISIBLE : View.GONE);
			row.addView(carga, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			// Rows beyond the carried-over values start empty.
			if (i < valores.size()) {
				rep.setText(valores.get(i)[0]);
				carga.setText(valores.get(i)[1]);
			}
			listaExecucoes.addView(row);
		}
		containerExecucoes.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
		// The fonts are applied again because the rows are new views created after the initial
		// setDefaultFont call.
		setDefaultFont(listaExecucoes);
	}

	private void atualizaTipo() {
		if (aerobico()) {
			labelRepeticoes.setText("Duração de cada série (min)");
			labelCarga.setText("Velocidade (km/h)");
			containerTempoTotal.setVisibility(View.VISIBLE);
		} else {
			labelRepeticoes.setText("Repetições (F = até a falha)");
			labelCarga.setText("Carga (kg)");
			containerTempoTotal.setVisibility(View.GONE);
		}
		// Rebuilds the rows so their hints (Min./Rep., Veloc./Carga) follow the current exercise
		// type.
		montaExecucoes(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing or unreadable "ex" extra leaves the current exercise unchanged.
		if (resultCode == 3) {
			Exercise ex = null;
			try {
				ex = (Exercise) data.getExtras().get("ex");
			} catch (Exception e) {}
			if (ex != null) {
				exercise = ex;
				labelExercicio.setText(ex.getName());
				// A new exercise can switch between aerobic and non-aerobic, so the labels, the
				// total-time field and the row hints are refreshed.
				atualizaTipo();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void salvar() {

		boolean save = true;
		boolean variaRep = variaRepeticoes();
		boolean variaCarga = variaCarga();

		// The checks do not stop at the first failure; they all run, and the method returns once
		// at the end if any failed.
		if (exercise == null) {
			Toast.makeText(this, "Escolha o exercício.", Toast.LENGTH_SHORT).show();
			save = false;
		}
		if (isEmpty(editSeries) != null) {
			save = false;
		}
		// The single repetitions field is required only when repetitions are not entered per row.
		if (!variaRep && isEmpty(editRepeticoes) != null) {
			save = false;
		}
		if (isEmpty(editIntervalo) != null) {
			save = false;
		}
		if (!save) {
			return;
		}

		try {
			Long series = Long.valueOf(editSeries.getText().toString().trim());
			// Zero or a negative count is rejected even though the field itself is filled.
			if (series < 1) {
				Toast.makeText(this, "Informe pelo menos uma série.", Toast.LENGTH_SHORT).show();
				return;
			}

			List<Execution> antigas = exerciseExecution.getExecutions();
			List<Execution> execucoes = new ArrayList<Execution>();
			for (int i = 0; i < listaExecucoes.getChildCount(); i++) {
				LinearLayout row = (LinearLayout) listaExecucoes.getChildAt(i);
				String rep = ((EditText) row.getChildAt(1)).getText().toString().trim();
				String carga = ((EditText) row.getChildAt(2)).getText().toString().trim();
				// A per-row field that is in use but blank aborts the whole save.
				if ((variaRep && "".equals(rep)) || (variaCarga && "".equals(carga))) {
					Toast.makeText(this, "Preencha todas as execuções.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Existing Execution objects are reused by index so their other data is kept;
				// extra rows get new instances.
				Execution execution = antigas != null && i < antigas.size() ? antigas.get(i) : new Execution();
				execution.setRepetitions(variaRep ? leRepeticoes(rep) : null);
				execution.setWeight(variaCarga ? leDecimal(carga) : null);
				execucoes.add(execution);
			}

			// Per-row values replace the single field, so the single value is cleared to null
			// rather than kept.
			Long repeticoes = variaRep ? null : leRepeticoes(editRepeticoes.getText().toString().trim());
			Double peso = variaCarga ? null : leDecimal(editCarga.getText().toString().trim());
			Double intervalo = leDecimal(editIntervalo.getText().toString().trim());

			Variations v = getVariacao();
			exerciseExecution.setExercise(exercise);
			// exercise was checked as non-null above, so getId is reached only with a chosen
			// exercise.
			exerciseExecution.setIdExercise(exercise.getId());
			exerciseExecution.setVariations(v != null ? v.name() : null);
			exerciseExecution.setSeries(series);
			exerciseExecution.setRepetitions(repeticoes);
			exerciseExecution.setWeight(peso);
			exerciseExecution.setInterval(intervalo);
			// Non-aerobic exercises leave whatever totalTime the object already held.
			if (aerobico()) {
				// segundos
				exerciseExecution.setTotalTime(DateUtils.getInstance().getTimeMillis(editTempoTotal.getText().toString()) / 1000d);
			}
			exerciseExecution.setDropset(checkDropset.isChecked());
			exerciseExecution.setObservations(editObservacao.getText().toString());
			// An empty list is stored as null rather than as an empty list.
			exerciseExecution.setExecutions(execucoes.isEmpty() ? null : execucoes);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Valor inválido.", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent data = new Intent();
		// The same instance that arrived in the intent, now updated, is what goes back under the
		// same key.
		data.putExtra("exerciseDetails", exerciseExecution);
		setResult(RESULT_OK, data);
		onBackPressed();
	}

	private Long leRepeticoes(String texto) {
		// "F" in any letter case means "until failure" and is stored as -1, but only for
		// non-aerobic exercises.
		if (!aerobico() && "F".equalsIgnoreCase(texto)) {
			return -1L;
		}
		return Long.valueOf(texto);
	}

	private Double leDecimal(String texto) {
		if ("".equals(texto)) {
			return null;
		}
		// A comma is accepted as the decimal separator: "12,5" becomes 12.5. Empty text becomes
		// null instead of failing.
		return Double.valueOf(texto.replace(",", "."));
	}

	private String textoRepeticoes(Long repeticoes) {
		// The inverse of leRepeticoes: -1 is shown as "F" and null as an empty field.
		return repeticoes == null ? "" : repeticoes == -1 ? "F" : repeticoes.toString();
	}

	private String textoDecimal(Double valor) {
		if (valor == null) {
			return "";
		}
		// Whole values are shown without a fraction: 20.0 gives "20", while 12.5 stays "12.5".
		return valor == Math.floor(valor) ? String.valueOf(valor.longValue()) : valor.toString();
	}
}
