/*
 * Collects a cardiorespiratory test under one of two protocols chosen in a spinner and shows the
 * VO max results computed from it. Position 0 is a five-stage cycle-ergometer protocol and
 * position 1 a six-stage treadmill protocol. montaListaCiclos inflates the stage rows into a
 * container; calculaVOAstrand and calculaVOBruce read those rows back by child index into the
 * Cardiorespiratory held by bodyState, call evaluationBO.calcVOMax and copy the outcome into the
 * disabled result fields. The calculation reruns whenever the load field or a heart-rate field
 * gains or loses focus, and again in preencheAvaliacao before the required fields are checked. A
 * flag lets a restored evaluation survive the first protocol selection event without its rows
 * being rebuilt.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calnotia.help.EvaluationCardioHelp;
import br.com.calnotia.model.domain.AerobicCicle;
import br.com.calnotia.model.domain.Cardiorespiratory;
import br.com.calnotia.model.domain.enumeration.CicleProtocol;
import br.com.calnotia.model.domain.enumeration.InitialCharge;
import br.com.calnotia.utility.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses bodyState, configuration, evaluationBO, the number formatter nf and the font and decimal
 * helpers from its base activity; none of them are declared here.
 */
public class EvaluationCardioActivity extends EvaluationBaseActivity {

	private TextView listInitialChargeLabel;
	/**
	 * Under the cycle protocol this holds the starting load, and under the treadmill protocol the
	 * locked target heart rate; either value is stored through cardio.setWork.
	 */
	private EditText editCargaUtilizada;
	private EditText editVoMaximoObtido;
	private EditText editVoMaximoPrevisto;
	private EditText editDeficitAero;
	private EditText editResultadoCardio;
	private LinearLayout cardioCicleListView;
	/**
	 * Set to true only after a saved evaluation is copied back into the rows. The protocol
	 * listener then skips one rebuild and clears the flag, so later protocol changes rebuild the
	 * rows and drop the collected cycles.
	 */
	private boolean calculoRealizado = false;
	private Spinner listInitialCharge;
	private Spinner listProtocoloAvaliacaoCardio;
	/**
	 * Same object as bodyState's cardiorespiratory, so every value set here lands in the
	 * evaluation being built.
	 */
	private Cardiorespiratory cardio;
	private TextView labelCarga;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_cardio);

		configuraActionBar(R.layout.activity_evaluation_base_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.evaluationCardioView));
		setDecimalListener((ViewGroup) findViewById(R.id.evaluationCardioView));

		setHeaderFont(R.id.textView1);
		setHeaderFont(R.id.passoAtual);
		((TextView) findViewById(R.id.passoAtual))
				.setText(R.string.title_activity_evaluation_cardio);
		configuraAcoesActionBar();

		editCargaUtilizada = (EditText) findViewById(R.id.editCargaUtilizada);
		editVoMaximoObtido = (EditText) findViewById(R.id.editVoMaximoObtido);
		// The four result fields are outputs of calcVOMax and are disabled, so only the
		// calculation fills them.
		editVoMaximoObtido.setEnabled(false);

		editVoMaximoPrevisto = (EditText) findViewById(R.id.editVoMaximoPrevisto);
		editVoMaximoPrevisto.setEnabled(false);
		editDeficitAero = (EditText) findViewById(R.id.editDeficitAero);
		editDeficitAero.setEnabled(false);
		editResultadoCardio = (EditText) findViewById(R.id.editResultadoCardio);
		editResultadoCardio.setEnabled(false);
		listProtocoloAvaliacaoCardio = (Spinner) findViewById(R.id.listProtocoloAvaliacaoCardio);
		cardioCicleListView = (LinearLayout) findViewById(R.id.cardioCicleListView);
		listInitialCharge = (Spinner) findViewById(R.id.listInitialCharge);
		listInitialChargeLabel = (TextView) findViewById(R.id.listInitialChargeLabel);
		labelCarga = (TextView) findViewById(R.id.labelCarga);

		// Entering or leaving the load field reruns the calculation, so a changed load or target
		// heart rate updates the results.
		editCargaUtilizada
				.setOnFocusChangeListener(new VOCalculatorFocusListener());
		// Both spinners get their adapters and listeners before any selection is applied below, so
		// the protocol listener sees the saved or default protocol.
		montaListaProtocoloCardio();
		montaListaCargaInicial();

		// A new evaluation gets an empty cycle list and is attached to bodyState at once, so later
		// calculations write into it.
		if (bodyState.getCardiorespiratory() == null) {
			cardio = new Cardiorespiratory();
			cardio.setAerobicCicles(new ArrayList<AerobicCicle>());
			bodyState.setCardiorespiratory(cardio);
			if (configuration != null
					&& configuration.getDefaulCicleProcotol() != null) {
				// The enum ordinal is used directly as the spinner position, which holds only
				// while CicleProtocol lists its values in the spinner's order.
				listProtocoloAvaliacaoCardio.setSelection(configuration
						.getDefaulCicleProcotol().ordinal());
			}
			montaListaCiclos();
		} else {
			cardio = bodyState.getCardiorespiratory();
			// Any stored protocol other than the treadmill one, including null, is shown as the
			// cycle protocol.
			if (CicleProtocol.BRUCE.toString().equals(
					cardio.getCicleProtocol())) {
				listProtocoloAvaliacaoCardio.setSelection(CicleProtocol.BRUCE
						.ordinal(), false);
			} else {
				listProtocoloAvaliacaoCardio
						.setSelection(CicleProtocol.ASTRAND_5.ordinal(), false);
			}
			// Builds empty rows for the protocol just selected; the saved values are then written
			// over them.
			montaListaCiclos();
			
			editCargaUtilizada.setText(cardio.getWork() != null ? nf
					.format(cardio.getWork()) : null);

			editVoMaximoObtido.setText(cardio.getMaxVoObtained() != null ? nf
					.format(cardio.getMaxVoObtained()) : null);
			editVoMaximoPrevisto.setText(cardio.getMaxVoObtained() != null ? nf
					.format(cardio.getMaxVoExpected()) : null);
			editDeficitAero.setText(cardio.getMaxVoObtained() != null ? nf
					.format(cardio.getAerobicFunctionalDeficit()) : null);
			editResultadoCardio.setText(cardio.getEvaluation());

			// Keeps the selection event that follows these setSelection calls from rebuilding the
			// rows and discarding the values restored below.
			calculoRealizado = true;
			int i = 0;
			// Saved cycles go into rows by position, so the list must not hold more cycles than
			// the protocol builds rows (five or six). Child 0 is the stage and child 1 the
			// duration. Treadmill rows continue with speed, inclination, heart rate and pressure,
			// and cycle rows with heart rate and pressure.
			for (AerobicCicle c : cardio.getAerobicCicles()) {
				LinearLayout view = (LinearLayout) cardioCicleListView
						.getChildAt(i);
				((TextView) view.getChildAt(0)).setText("" + c.getStage());
				((TextView) view.getChildAt(1)).setText(c.getDuration() != null ? nf
						.format(c.getDuration()) : null);
				if (CicleProtocol.BRUCE.toString().equals(
						cardio.getCicleProtocol())) {
					((TextView) view.getChildAt(2)).setText(c.getSpeed() != null ? nf
							.format(c.getSpeed()) : null);
					((TextView) view.getChildAt(3))
							.setText(c.getInclination() != null ? nf.format(c
									.getInclination()) : null);
					((TextView) view.getChildAt(4))
							.setText(c.getCardiacFrequency() != null ? nf
									.format(c.getCardiacFrequency()) : null);
					((TextView) view.getChildAt(5)).setText(c
							.getBloodPressure() != null ? nf.format(c
							.getBloodPressure()) : null);

				} else {

					((TextView) view.getChildAt(2))
							.setText(c.getCardiacFrequency() != null ? nf
									.format(c.getCardiacFrequency()) : null);
					((TextView) view.getChildAt(3)).setText(c
							.getBloodPressure() != null ? nf.format(c
							.getBloodPressure()) : null);

				}
				i++;
			}

		}

		((TextView) findViewById(R.id.textView1))
				.setOnLongClickListener(new View.OnLongClickListener() {


					// Consumes the long press on the header and opens the help text for this step.
					@Override
					public boolean onLongClick(View v) {
						EvaluationCardioHelp.getInstance(
								EvaluationCardioActivity.this)
								.exibeInstrucoesPasso1();
						return true;
					}
				});
	}

	/**
	 * 
	 * Valida da avaliação
	 */
	@Override
	public boolean preencheAvaliacao() {
		// Recomputes first so cardio matches the current fields, then accepts only when the load
		// and every row's required fields are filled. A non-null result from isEmpty marks a field
		// as empty. Every field is checked rather than stopping at the first gap.
		if (listProtocoloAvaliacaoCardio.getSelectedItemPosition() == 0) {
			calculaVOAstrand();
		} else {
			calculaVOBruce();
		}
		boolean save = true;
		if (isEmpty(editCargaUtilizada) != null) {
			save = false;
		}

		if (cardioCicleListView != null
				&& cardioCicleListView.getChildCount() > 0) {
			for (int i = 0; i < cardioCicleListView.getChildCount(); i++) {
				LinearLayout view = (LinearLayout) cardioCicleListView
						.getChildAt(i);
				// Children 1 and 2 are duration and heart rate on cycle rows, but duration and
				// speed on treadmill rows.
				if (isEmpty((EditText) view.getChildAt(1)) != null) {
					save = false;
				}

				if (isEmpty((EditText) view.getChildAt(2)) != null) {
					save = false;
				}

				// Treadmill rows also need inclination and heart rate; blood pressure is not
				// required under either protocol.
				if (listProtocoloAvaliacaoCardio.getSelectedItemPosition() == 1) {
					if (isEmpty((EditText) view.getChildAt(3)) != null) {
						save = false;
					}

					if (isEmpty((EditText) view.getChildAt(4)) != null) {
						save = false;
					}
				}
			}
		} else {
			// With no rows at all the evaluation is refused.
			save = false;
		}
		return save;
	}

	/**
	 * Monta a lista dos ciclos de acordo com o protocolo de cardio.
	 */
	@SuppressLint("InflateParams")
	private void montaListaCiclos() {
		// Rebuilds the stage rows for the selected protocol and adapts the load controls. The old
		// rows are removed and the results cleared, so any typed stage values are lost; callers
		// reset or repopulate cardio's cycles themselves.
		LayoutInflater inflater = LayoutInflater.from(this);
		cardioCicleListView.removeAllViews();
		LinearLayout headerCardioCicles = (LinearLayout) findViewById(R.id.headerCardioCicles);

		if (listProtocoloAvaliacaoCardio.getSelectedItemPosition() == 0) {

			/* Esconde colunas de velocidade e inclinação (esteira) */
			headerCardioCicles.findViewById(R.id.speedHeader).setVisibility(
					View.GONE);
			headerCardioCicles.findViewById(R.id.inclinationHeader)
					.setVisibility(View.GONE);

			// Exibe os itens que informam a carga inicial.
			listInitialCharge.setVisibility(View.VISIBLE);
			listInitialChargeLabel.setVisibility(View.VISIBLE);
			editCargaUtilizada.setEnabled(true);
			labelCarga.setText(getText(R.string.label_body_state_carga_utilizada));

			// The load comes from the InitialCharge entry at the spinner's position, so the four
			// spinner labels must stay in InitialCharge order.
			editCargaUtilizada.setText(nf
					.format(InitialCharge.values()[listInitialCharge
							.getSelectedItemPosition()].getCharge()));

			/* Astrand */
			for (int i = 0; i < 5; i++) {
				LinearLayout row = (LinearLayout) inflater.inflate(
						R.layout.row_cicle_cardio, null);
				if (i % 2 != 0) {
					row.setBackgroundColor(getResources().getColor(R.color.white));
				}

				setDecimalListener(row);
				TextView estagio = (TextView) row.findViewById(R.id.estagio);
				EditText duracao = (EditText) row.findViewById(R.id.duracao);
				EditText frequencia = (EditText) row
						.findViewById(R.id.frequencia);
				EditText pressao = (EditText) row.findViewById(R.id.pressao);
				estagio.setText("" + (i + 1));
				estagio.setTypeface(getDefaultFontApp());
				duracao.setTypeface(getDefaultFontApp());
				duracao.setText("1");
				frequencia.setTypeface(getDefaultFontApp());
				pressao.setTypeface(getDefaultFontApp());
				// Each heart-rate field reruns the calculation on focus changes.
				frequencia
						.setOnFocusChangeListener(new VOCalculatorFocusListener());

				cardioCicleListView.addView(row);
			}

		} else {

			/* Exibe colunas de velocidade e inclinação (esteira) */
			headerCardioCicles.findViewById(R.id.speedHeader).setVisibility(
					View.VISIBLE);
			headerCardioCicles.findViewById(R.id.inclinationHeader)
					.setVisibility(View.VISIBLE);

			// Esconde os itens que informam a carga inicial.
			listInitialCharge.setVisibility(View.GONE);
			listInitialChargeLabel.setVisibility(View.GONE);
			// Under the treadmill protocol the load field holds the target heart rate, which is
			// computed and locked rather than typed.
			editCargaUtilizada.setEnabled(false);
			labelCarga.setText(getText(R.string.label_body_state_teste_utilizando));

			Long idade = DateUtils.getInstance().calculaIdade(
					bodyState.getAthlete().getBirthday());
			if (idade != null) {
				// Target is 85% of 220 minus age: for a 40-year-old, (220 - 40) * 0.85 = 153.
				// Without a known age the target is 0.
				editCargaUtilizada.setText(nf
						.format((220 - Double.valueOf(idade)) * 0.85));
			} else {
				editCargaUtilizada.setText(nf.format(0.0));
			}

			/* Bruce */
			for (int i = 0, duracao = 3; i < 6; i++, duracao += 3) {
				LinearLayout row = (LinearLayout) inflater.inflate(
						R.layout.row_cicle_cardio_bruce, null);
				if (i % 2 != 0) {
					row.setBackgroundColor(getResources().getColor(R.color.white));
				}
				TextView estagio = (TextView) row.findViewById(R.id.estagio);
				EditText cDuracao = (EditText) row.findViewById(R.id.duracao);
				EditText veloc = (EditText) row.findViewById(R.id.velocidade);
				EditText inclinacao = (EditText) row
						.findViewById(R.id.inclinacao);
				EditText frequencia = (EditText) row
						.findViewById(R.id.frequencia);
				EditText pressao = (EditText) row.findViewById(R.id.pressao);

				estagio.setText("" + (i + 1));
				estagio.setTypeface(getDefaultFontApp());
				cDuracao.setText("" + duracao);
				cDuracao.setTypeface(getDefaultFontApp());
				veloc.setText(nf.format(CicleProtocol.speedTable(i + 1)));
				veloc.setTypeface(getDefaultFontApp());
				inclinacao.setText(nf.format(CicleProtocol
						.inclinationTable(i + 1)));
				inclinacao.setTypeface(getDefaultFontApp());
				frequencia.setTypeface(getDefaultFontApp());
				pressao.setTypeface(getDefaultFontApp());
				frequencia
						.setOnFocusChangeListener(new VOCalculatorFocusListener());

				cardioCicleListView.addView(row);
			}
		}

		// The rows have just changed, so results from any earlier calculation no longer apply.
		editVoMaximoObtido.setText(null);
		editVoMaximoPrevisto.setText(null);
		editDeficitAero.setText(null);
		editResultadoCardio.setText(null);
	}

	/**
	 * Define a lista de protocolos de avaliação cardiorespiratória e registra o
	 * evento que ocorre ao mudar o item selecionado.
	 */
	private void montaListaProtocoloCardio() {
		try {
			List<String> list = new ArrayList<String>();
			// The order of these entries fixes the positions tested elsewhere: 0 is the cycle
			// protocol and 1 the treadmill one.
			list.add("Protocolo Astrand - 5 Minutos (cicloergométricos)");
			list.add("Protocolo de BRUCE (Esteiras)");

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					this, R.layout.spinner, list);
			spinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_list_item_1);
			listProtocoloAvaliacaoCardio.setAdapter(spinnerArrayAdapter);
			listProtocoloAvaliacaoCardio
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// A real protocol change discards the collected cycles and rebuilds
							// the rows; the one event after restoring saved data is skipped and
							// the flag reset.
							if (!calculoRealizado) {
								cardio.setAerobicCicles(new ArrayList<AerobicCicle>());
								montaListaCiclos();
							}
							calculoRealizado = false;
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}

	/**
	 * Fills the initial-load spinner with four profiles whose order matches
	 * InitialCharge.values(). It preselects index 1 without animation and copies the chosen
	 * profile's charge into the load field on every selection.
	 */
	private void montaListaCargaInicial() {
		try {
			List<String> list = new ArrayList<String>();
			list.add(getString(R.string.NON_CONDITIONED_MEN));
			list.add(getString(R.string.CONDITIONED_MEN));
			list.add(getString(R.string.NON_CONDITIONED_WOMEN));
			list.add(getString(R.string.CONDITIONED_WOMEN));

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
					this, R.layout.spinner, list);
			spinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_list_item_1);
			listInitialCharge.setAdapter(spinnerArrayAdapter);
			listInitialCharge.setSelection(1, false);
			listInitialCharge
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							editCargaUtilizada.setText(nf
									.format(InitialCharge.values()[position]
											.getCharge()));
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}

	/**
	 * Calcula as informações de VO máximo de acordo com o Protocolo de Bruce.
	 */
	private void calculaVOBruce() {
		// Reads the treadmill rows from the top until the stopping stage, trims the rows to the
		// stages read, and computes VO max only if a stopping stage was found. Any parsing or
		// calculation error is caught and printed, and the results are left as they were.
		try {
			// Commas become points so decimal input such as "1,5" parses as 1.5; an empty field
			// stores null.
			cardio.setWork(!TextUtils.isEmpty(editCargaUtilizada.getText()
					.toString()) ? Double.valueOf(editCargaUtilizada.getText()
					.toString().replace(",", ".")) : null);

			boolean calcula = false;
			if (cardioCicleListView != null
					&& cardioCicleListView.getChildCount() > 0) {
				// The cycle list is rebuilt from the rows on each call rather than updated in
				// place.
				cardio.setAerobicCicles(new ArrayList<AerobicCicle>());
				int cicles = 1;
				for (int i = 0; i < cardioCicleListView.getChildCount(); i++) {
					LinearLayout view = (LinearLayout) cardioCicleListView
							.getChildAt(i);
					AerobicCicle a = new AerobicCicle();
					a.setStage(Long.valueOf(((TextView) view.getChildAt(0))
							.getText().toString()));
					a.setDuration(!TextUtils.isEmpty(((EditText) view
							.getChildAt(1)).getText().toString()) ? Double
							.valueOf(((EditText) view.getChildAt(1)).getText()
									.toString().replace(",", ".")) : null);
					a.setSpeed(!TextUtils.isEmpty(((EditText) view
							.getChildAt(2)).getText().toString()) ? Double
							.valueOf(((EditText) view.getChildAt(2)).getText()
									.toString().replace(",", ".")) : null);
					a.setInclination(!TextUtils.isEmpty(((EditText) view
							.getChildAt(3)).getText().toString()) ? Double
							.valueOf(((EditText) view.getChildAt(3)).getText()
									.toString().replace(",", ".")) : null);
					a.setCardiacFrequency(!TextUtils.isEmpty(((EditText) view
							.getChildAt(4)).getText().toString()) ? Double
							.valueOf(((EditText) view.getChildAt(4)).getText()
									.toString().replace(",", ".")) : null);
					a.setBloodPressure(!TextUtils.isEmpty(((EditText) view
							.getChildAt(5)).getText().toString()) ? Double
							.valueOf(((EditText) view.getChildAt(5)).getText()
									.toString().replace(",", ".")) : null);
					cardio.getAerobicCicles().add(a);

					// The test stops at the first stage whose heart rate reaches the target kept
					// in work. With a target of 153 and heart rates 120, 140 and 155, stage 3 is
					// the last one kept.
					if (a.getCardiacFrequency() != null
							&& a.getCardiacFrequency() >= cardio.getWork()) {
						calcula = true;
						break;
					}
					// If the target is never reached, the last row still counts as the stop once
					// it has a heart rate. If that last heart rate is blank, calcula stays false
					// and nothing is calculated.
					if (cicles == cardioCicleListView.getChildCount()
							&& a.getCardiacFrequency() != null) {
						calcula = true;
						break;
					}
					cicles++;
				}
				// Rows after the stopping stage are dropped by redrawing only the collected
				// cycles, so in the example above three rows remain. Durations are shown as whole
				// numbers, so 3.0 appears as 3.
				if (calcula) {
					LayoutInflater inflater = LayoutInflater.from(this);
					cardioCicleListView.removeAllViews();
					int count = 0;
					for (AerobicCicle a : cardio.getAerobicCicles()) {
						LinearLayout row = (LinearLayout) inflater.inflate(
								R.layout.row_cicle_cardio_bruce, null);
						if (count % 2 != 0) {
							row.setBackgroundColor(getResources().getColor(
									R.color.white));
						}
						TextView estagio = (TextView) row
								.findViewById(R.id.estagio);
						EditText cDuracao = (EditText) row
								.findViewById(R.id.duracao);
						EditText veloc = (EditText) row
								.findViewById(R.id.velocidade);
						EditText inclinacao = (EditText) row
								.findViewById(R.id.inclinacao);
						EditText frequencia = (EditText) row
								.findViewById(R.id.frequencia);
						EditText pressao = (EditText) row
								.findViewById(R.id.pressao);

						estagio.setText(a.getStage().intValue() + "");
						estagio.setTypeface(getDefaultFontApp());
						cDuracao.setText(a.getDuration() != null ? a.getDuration().intValue() + "" : null);
						cDuracao.setTypeface(getDefaultFontApp());
						veloc.setText(a.getSpeed() != null ? nf.format(a.getSpeed()) : null);
						veloc.setTypeface(getDefaultFontApp());
						inclinacao.setText(a.getInclination() != null ? nf.format(a.getInclination()) : null);
						inclinacao.setTypeface(getDefaultFontApp());
						frequencia.setTypeface(getDefaultFontApp());
						frequencia.setText(a.getCardiacFrequency() != null ? nf.format(a.getCardiacFrequency()) : null);
						pressao.setTypeface(getDefaultFontApp());
						pressao.setText(a.getBloodPressure() != null ? nf
								.format(a.getBloodPressure()) : null);
						frequencia
								.setOnFocusChangeListener(new VOCalculatorFocusListener());

						cardioCicleListView.addView(row);
						count++;
					}
				}
			}
			// The protocol name is stored before calcVOMax, so a later restore rebuilds treadmill
			// rows.
			if (calcula) {
				cardio.setCicleProtocol(CicleProtocol.BRUCE.toString());
				evaluationBO.calcVOMax(bodyState.getAthlete(), cardio,
						bodyState.getBodyComposition());
				editVoMaximoObtido.setText(cardio.getMaxVoObtained() != null ? nf
						.format(cardio.getMaxVoObtained()) : null);
				editVoMaximoPrevisto.setText(cardio.getMaxVoObtained() != null ? nf
						.format(cardio.getMaxVoExpected()) : null);
				editDeficitAero.setText(cardio.getMaxVoObtained() != null ? nf
						.format(cardio.getAerobicFunctionalDeficit()) : null);
				editResultadoCardio.setText(cardio.getEvaluation());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Calcula as informações de VO máximo de acordo com o Protocolo de ASTRAND.
	 */
	private void calculaVOAstrand() {
		// Copies the cycle rows into cardio and runs calcVOMax on every call that parses, even
		// when rows are blank. Existing cycles are updated in place by index. A new cycle, with
		// its stage taken from the row label, is created only when the list is shorter than the
		// rows.
		try {

			cardio.setWork(!TextUtils.isEmpty(editCargaUtilizada.getText()
					.toString()) ? Double.valueOf(editCargaUtilizada.getText()
					.toString().replace(",", ".")) : null);

			if (cardioCicleListView != null
					&& cardioCicleListView.getChildCount() > 0) {
				for (int i = 0; i < cardioCicleListView.getChildCount(); i++) {
					LinearLayout view = (LinearLayout) cardioCicleListView
							.getChildAt(i);
					AerobicCicle a;
					boolean add;
					if (cardio.getAerobicCicles() != null
							&& cardio.getAerobicCicles().size() > i) {
						a = cardio.getAerobicCicles().get(i);
						add = false;
					} else {
						a = new AerobicCicle();
						a.setStage(Long.valueOf(((TextView) view.getChildAt(0))
								.getText().toString()));
						add = true;
					}

					a.setDuration(!TextUtils.isEmpty(((EditText) view
							.getChildAt(1)).getText().toString()) ? Double
							.valueOf(((EditText) view.getChildAt(1)).getText()
									.toString().replace(",", ".")) : null);
					// Cycle rows have no speed or inclination, so heart rate is child 2 and
					// pressure child 3.
					a.setCardiacFrequency(!TextUtils.isEmpty(((EditText) view
							.getChildAt(2)).getText().toString()) ? Double
							.valueOf(((EditText) view.getChildAt(2)).getText()
									.toString().replace(",", ".")) : null);
					a.setBloodPressure(!TextUtils.isEmpty(((EditText) view
							.getChildAt(3)).getText().toString()) ? Double
							.valueOf(((EditText) view.getChildAt(3)).getText()
									.toString().replace(",", ".")) : null);
					if (add) {
						cardio.getAerobicCicles().add(a);
					}
				}
			}
			// Stored so a later restore rebuilds cycle rows, since any name other than the
			// treadmill one maps back to this protocol.
			cardio.setCicleProtocol(CicleProtocol.ASTRAND_5.toString());
			evaluationBO.calcVOMax(bodyState.getAthlete(), cardio,
					bodyState.getBodyComposition());
			editVoMaximoObtido.setText(cardio.getMaxVoObtained() != null ? nf
					.format(cardio.getMaxVoObtained()) : null);
			editVoMaximoPrevisto.setText(cardio.getMaxVoObtained() != null ? nf
					.format(cardio.getMaxVoExpected()) : null);
			editDeficitAero.setText(cardio.getMaxVoObtained() != null ? nf
					.format(cardio.getAerobicFunctionalDeficit()) : null);
			editResultadoCardio.setText(cardio.getEvaluation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recalcula o VO máximo pelo protocolo selecionado ao mudar o foco.
	 */
	public class VOCalculatorFocusListener implements
			android.view.View.OnFocusChangeListener {

		/**
		 * Recomputes with the selected protocol both on gaining and on losing focus, since
		 * hasFocus is not checked.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (listProtocoloAvaliacaoCardio.getSelectedItemPosition() == 0) {
				calculaVOAstrand();
			} else {
				calculaVOBruce();
			}
		}
	}
}
