/*
 * Binds and fills the widgets of a multi-section evaluation form: yes/no question spinners, body
 * and skinfold fields, a cardio protocol list and a flexibility grid, all left protected for
 * extending activities to read and fill. montaTelaInit is the single entry point: it looks up each
 * view by id, then calls helper builders, each of which needs its target view assigned first and
 * so runs after the matching findViewById. The flexibility adapter is built before the flex rows
 * that reuse it, and nf gets two fraction digits only at the end of that call. calculaIdade is a
 * standalone whole-year age calculation.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calnotia.R;
import br.com.calnotia.model.business.evaluation.EvaluationBO;
import br.com.calnotia.model.business.evaluation.EvaluationBOImp;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.enumeration.AdpometerMethod;
import br.com.calnotia.model.domain.enumeration.FlexibilityEvaluation;
import br.com.calnotia.utility.AppConstants;
import br.com.calnotia.view.AccordionView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds only view references and shared helpers; none of the widget fields are usable until
 * montaTelaInit has run after the content view is set.
 */
public class BaseBodyStateActivity extends BaseActivity {
	protected EditText editAthleteName;
	protected EditText editAppraiserName;
	protected EditText editNumber;
	protected EditText editIdade;
	protected EditText editObjetivo;
	protected EditText editPraticaAtividade;
	protected EditText editUsaMedicamento;
	protected EditText editDoencaFamilia;
	protected EditText editObservacao;
	
	protected AccordionView accordionViewBodyState;
	protected LinearLayout dynamicContainer;

	protected EditText editPeso;
	protected EditText editAltura;
	protected EditText editImc;
	
	protected EditText editMassaMagra;
	protected EditText editMassaGorda;
	protected EditText editPercentualGordura;
	protected LinearLayout adpometerMethodContainer;
	protected Spinner listMedicamentoCoracao;
	protected RadioGroup radioMetodo;
	protected EditText editSubescapular;
	protected EditText editBicipital;
	protected EditText editTricipital;
	protected EditText editAxiliarMedia;
	protected EditText editSupraIliaca;
	protected EditText editPeitoral;
	protected EditText editAbdominal;
	protected EditText editCoxa;
	protected EditText editPanturrilha;
	protected AccordionView accordionBodyComposition;
	protected LinearLayout perimetersListView;
	
	protected Spinner listProblemaCoracao;
	protected Spinner listDorPeito;
	protected Spinner listDorPeitoUltimoMes;
	protected Spinner listProblemaMuscl;
	protected Spinner listImpedimentoAtividadeFisica;
	protected Spinner listTemTonteira;

	protected EditText editCargaUtilizada;
	protected EditText editVoMaximoObtido;
	protected EditText editVoMaximoPrevisto;
	protected EditText editDeficitAero;
	protected EditText editResultadoCardio;
	protected Spinner listProtocoloAvaliacaoCardio;
	protected LinearLayout cardioCicleListView;	
	protected TextView labelCarga;
	protected TextView listInitialChargeLabel;	

	protected EditText editRitmoEscapuloUmeral;
	protected EditText editRitmoLomboPelvico;
	protected EditText editHiperExtensaoColuna;
	protected EditText editInclinacaoLateral;
	protected EditText editAgachamentoBipodal;
	protected EditText editAgachamentoUnipodal;
	protected EditText editObs;
	protected LinearLayout flexPartsListView;

	
	
	protected TextView datePickerAvaliacao;
	protected TextView datePickerValidade;
	
	
	/**
	 * Yes/no adapter without a placeholder, built only by montaListaBooleanEspec; null until that
	 * runs.
	 */
	protected ArrayAdapter<String> spinnerArrayAdapterBoolean;
	/**
	 * Shared by both value spinners of every flex row; position 0 is the placeholder, so
	 * FlexibilityEvaluation ordinal n sits at position n+1.
	 */
	protected ArrayAdapter<String> spinnerFlexEvaluationArrayAdapter;
	

	
	/**
	 * Not assigned in this class; stays null unless extending code sets it.
	 */
	protected BodyState bodyState;		
	/**
	 * Obtained in the field initializer, that is while the activity object is being constructed,
	 * before any lifecycle callback runs.
	 */
	protected EvaluationBO evaluationBO = (EvaluationBO) EvaluationBOImp.getInstanceBO(this);

	/**
	 * pt-BR formatting uses a comma decimal separator and dot grouping; once montaTelaInit fixes
	 * two fraction digits, 1234.5 formats as "1.234,50".
	 */
	protected NumberFormat nf = NumberFormat.getInstance(new Locale("pt", "BR"));
 
	protected void montaTelaInit() {	
		accordionViewBodyState = (AccordionView) findViewById(R.id.accordion_view_body_state);
		editAthleteName = (EditText) findViewById(R.id.editAthleteName);
		editAppraiserName = (EditText) findViewById(R.id.editAppraiserName);
		editNumber = (EditText) findViewById(R.id.editNumber);
		
		editIdade = (EditText) findViewById(R.id.editIdade);
		datePickerAvaliacao = (TextView) findViewById(R.id.datePickerAvaliacao);
		datePickerValidade = (TextView) findViewById(R.id.datePickerValidade);
		
		editObjetivo = (EditText) findViewById(R.id.editObjetivo);
		editPraticaAtividade = (EditText) findViewById(R.id.editPraticaAtividade);
		editUsaMedicamento = (EditText) findViewById(R.id.editUsaMedicamento);
		editDoencaFamilia = (EditText) findViewById(R.id.editDoencaFamilia);
		editObservacao = (EditText) findViewById(R.id.editObservacao);
		
		
		listProblemaCoracao = (Spinner) findViewById(R.id.listProblemaCoracao);
		listDorPeito = (Spinner) findViewById(R.id.listDorPeito);
		listDorPeitoUltimoMes = (Spinner) findViewById(R.id.listDorPeitoUltimoMes);
		listProblemaMuscl = (Spinner) findViewById(R.id.listProblemaMuscl);
		listMedicamentoCoracao = (Spinner) findViewById(R.id.listMedicamentoCoracao);
		listImpedimentoAtividadeFisica = (Spinner) findViewById(R.id.listImpedimentoAtividadeFisica);
		listTemTonteira = (Spinner) findViewById(R.id.listTemTonteira);
				
		// Must follow the seven findViewById calls above, since it sets an adapter on each of
		// those spinners.
		montaListaBoolean();
		
		dynamicContainer = (LinearLayout) findViewById(R.id.dynamic_container); 
		editPeso = (EditText) findViewById(R.id.editPeso);
		editAltura = (EditText) findViewById(R.id.editAltura);
		editImc = (EditText) findViewById(R.id.editImc);
		
		radioMetodo = (RadioGroup) findViewById(R.id.radioMetodo);
		editPercentualGordura = (EditText) findViewById(R.id.editPercentualGordura);
		
		adpometerMethodContainer = (LinearLayout) findViewById(R.id.adpometerMethodContainer);
		// Needs adpometerMethodContainer assigned first, because the spinner is looked up inside
		// that container.
		montaListAdpometerMethod();
		editMassaMagra = (EditText) findViewById(R.id.editMassaMagra);
		editMassaGorda = (EditText) findViewById(R.id.editMassaGorda);
		accordionBodyComposition = (AccordionView) findViewById(R.id.accordion_body_composition);
		editSubescapular = (EditText) findViewById(R.id.editSubescapular);
		editBicipital = (EditText) findViewById(R.id.editBicipital);
		editTricipital = (EditText) findViewById(R.id.editTricipital);
		editAxiliarMedia = (EditText) findViewById(R.id.editAxiliarMedia);
		editSupraIliaca = (EditText) findViewById(R.id.editSupraIliaca);
		editPeitoral = (EditText) findViewById(R.id.editPeitoral);
		editAbdominal = (EditText) findViewById(R.id.editAbdominal);
		editCoxa = (EditText) findViewById(R.id.editCoxa);
		editPanturrilha = (EditText) findViewById(R.id.editPanturrilha);
		perimetersListView = (LinearLayout) findViewById(R.id.perimetersListView);
		
		editCargaUtilizada = (EditText) findViewById(R.id.editCargaUtilizada);
		editVoMaximoObtido = (EditText) findViewById(R.id.editVoMaximoObtido);
		editVoMaximoPrevisto = (EditText) findViewById(R.id.editVoMaximoPrevisto);
		editDeficitAero = (EditText) findViewById(R.id.editDeficitAero);
		editResultadoCardio = (EditText) findViewById(R.id.editResultadoCardio);
		listProtocoloAvaliacaoCardio = (Spinner) findViewById(R.id.listProtocoloAvaliacaoCardio);		
		cardioCicleListView = (LinearLayout) findViewById(R.id.cardioCicleListView);
		labelCarga = (TextView) findViewById(R.id.labelCarga);
		listInitialChargeLabel = (TextView) findViewById(R.id.listInitialChargeLabel);
		// Starts hidden.
		listInitialChargeLabel.setVisibility(View.GONE);
		
		montaListaProtocoloCardio();
		
		editRitmoEscapuloUmeral = (EditText) findViewById(R.id.editRitmoEscapuloUmeral);
		editRitmoLomboPelvico = (EditText) findViewById(R.id.editRitmoLomboPelvico);
		editHiperExtensaoColuna = (EditText) findViewById(R.id.editHiperExtensaoColuna);
		editInclinacaoLateral = (EditText) findViewById(R.id.editInclinacaoLateral);
		editAgachamentoBipodal = (EditText) findViewById(R.id.editAgachamentoBipodal);
		editAgachamentoUnipodal = (EditText) findViewById(R.id.editAgachamentoUnipodal);
		editObs = (EditText) findViewById(R.id.editObs);
		flexPartsListView = (LinearLayout) findViewById(R.id.flexPartsListView);
		// Order matters: montaFlexParts hands spinnerFlexEvaluationArrayAdapter to every row, so
		// it must be built first or the rows would get a null adapter.
		montaListaFlexEvaluation();
		montaFlexParts();
		
		// With both bounds at 2 every formatted value shows exactly two decimals, e.g. 70 becomes
		// "70,00" and 1.236 becomes "1,24".
		nf.setMinimumFractionDigits(2);	
		nf.setMaximumFractionDigits(2);		
	}
	
	private void montaListAdpometerMethod(){
		try {
			List<String> spinnerArray =  new ArrayList<String>();
	        
			for( AdpometerMethod item : AdpometerMethod.values()) {
				// Each enum constant's toString must name a string resource; a missing name gives
				// id 0, getString then throws and the catch below logs it, leaving the spinner
				// without an adapter.
				int pName = getResources().getIdentifier( item.toString(), "string", getPackageName());
				spinnerArray.add(getString(pName)); 			
			}

			// Entries follow AdpometerMethod.values() order, so spinner position equals the
			// constant's ordinal.
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);			
			Spinner adpometerMethodSpinner = (Spinner) adpometerMethodContainer.findViewById(R.id.listMethods);
			adpometerMethodSpinner.setAdapter(spinnerArrayAdapter);
			// Disabled, so the user can see but not change the selection; it stays at whatever
			// position code sets.
			adpometerMethodSpinner.setEnabled(false);
		} catch (Exception e) {
			Log.e("montaListAdpometerMethod", e.getMessage(), e);
		}
	}
	
	@SuppressLint("InflateParams")
	private void montaFlexParts(){
		final LayoutInflater inflater = LayoutInflater.from(this);		
		// Clearing first lets the grid be rebuilt without stacking duplicate rows.
		flexPartsListView.removeAllViews();
		
        int count = 0;
		for (String flexPart: AppConstants.LISTA_FLEXIBILIDADE_PADRAO) {
			// Inflating with a null parent means the row root's layout_* attributes are not
			// applied; addView below gives it the container's default params.
			LinearLayout flexPartRow = (LinearLayout) inflater.inflate(R.layout.row_flex_part, null);
			// Odd indexes get a white background, giving alternating stripes: rows 0, 2, 4 keep
			// the layout's own background, rows 1, 3 turn white.
			if((count%2) != 0){
				flexPartRow.setBackgroundColor(getResources().getColor(R.color.white));
			}
			TextView flexPartName = (TextView)flexPartRow.findViewById(R.id.name);
			// There is no try/catch here, so a list name without a matching string resource makes
			// getString throw out of montaTelaInit.
			int pName = getResources().getIdentifier( flexPart, "string", getPackageName());
			flexPartName.setText(getString(pName));
			flexPartName.setTypeface(getDefaultFontApp());

			Spinner listValue1 = (Spinner) flexPartRow.findViewById(R.id.listValue1);
			// Both spinners of every row share one adapter instance, so all rows offer the same
			// entries.
			listValue1.setAdapter(spinnerFlexEvaluationArrayAdapter);
			
			Spinner listValue2 = (Spinner) flexPartRow.findViewById(R.id.listValue2);
			listValue2.setAdapter(spinnerFlexEvaluationArrayAdapter);
			flexPartsListView.addView(flexPartRow);
			count++;
		}
	}
	
	protected void montaListaFlexEvaluation() {
		try {
			List<String> spinnerArray =  new ArrayList<String>();

			// Placeholder at position 0 so an untouched spinner means no choice; real values are
			// offset by one.
			spinnerArray.add("<selecione>");
			
	        
			for( FlexibilityEvaluation item : FlexibilityEvaluation.values()) {
				int pName = getResources().getIdentifier( item.toString(), "string", getPackageName());
				spinnerArray.add(getString(pName)); 			
			}
			spinnerFlexEvaluationArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, spinnerArray);
			spinnerFlexEvaluationArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			
		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}	
	
	protected void montaListaProtocoloCardio() {
		try {
			List<String> spinnerArray =  new ArrayList<String>();
				
			// Fixed order: position 0 is the Astrand cycle-ergometer protocol and 1 is Bruce; a
			// selection is identified only by this position.
			spinnerArray.add("Protocolo Astrand - 5 Minutos (cicloergométricos)");
			spinnerArray.add("Protocolo de BRUCE (Esteiras)");			
				
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner, spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			listProtocoloAvaliacaoCardio.setAdapter(spinnerArrayAdapter);
		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}	
	}
	
	protected void montaListaBoolean() {
		try {
			List<String> spinnerArray =  new ArrayList<String>();

			// Position 0 is the placeholder, 1 SIM, 2 NÃO; one adapter instance is shared by all
			// seven spinners below.
			spinnerArray.add("<selecione>");
			spinnerArray.add("SIM");
			spinnerArray.add("NÃO");
			
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,R.layout.spinner, spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			listProblemaCoracao.setAdapter(spinnerArrayAdapter);
			listDorPeito.setAdapter(spinnerArrayAdapter);
			listDorPeitoUltimoMes.setAdapter(spinnerArrayAdapter);
			listProblemaMuscl.setAdapter(spinnerArrayAdapter);
			listMedicamentoCoracao.setAdapter(spinnerArrayAdapter);
			listImpedimentoAtividadeFisica.setAdapter(spinnerArrayAdapter);
			listTemTonteira.setAdapter(spinnerArrayAdapter);
		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}
	
	protected void montaListaBooleanEspec() {
		try {
			List<String> spinnerArray =  new ArrayList<String>();
			// Unlike montaListaBoolean there is no placeholder, so 0 is SIM and 1 is NÃO; the
			// adapter is only stored, not attached to any spinner.
			spinnerArray.add("SIM");
			spinnerArray.add("NÃO");
			spinnerArrayAdapterBoolean = new ArrayAdapter<String>(this, R.layout.spinner, spinnerArray);
			spinnerArrayAdapterBoolean.setDropDownViewResource(android.R.layout.simple_list_item_1);

		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}
	
	/**
	 * Counts whole years between the two dates, one less when the reference falls before that
	 * year's birthday.
	 */
	public Long calculaIdade(Date nascimento, Date dataReferencia) {
	    Long idade = 0L;
	    Calendar c = Calendar.getInstance();
	    c.setTime(dataReferencia);
	    Calendar b = Calendar.getInstance();
	    Calendar aniversario = Calendar.getInstance();
	    b.setTime(nascimento);
	    // Birth date moved into the reference year, keeping its month, day and time of day.
	    aniversario.setTime(nascimento);
	    aniversario.set(Calendar.YEAR, c.get(Calendar.YEAR));
	    idade += c.get(Calendar.YEAR) - b.get(Calendar.YEAR);
	    // Compared to the millisecond, so on the birthday itself a reference earlier in the day
	    // than the birth time still counts as before it. Example: born in June, reference in March
	    // 30 years later gives 30 - 1 = 29; reference in July gives 30.
	    if(c.getTime().getTime() < aniversario.getTime().getTime()) {
	        idade--; 
	    }
	    return idade;
	}
}
