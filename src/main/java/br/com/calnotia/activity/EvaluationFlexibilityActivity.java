/*
 * Second step of the evaluation, which collects flexibility data: seven free-text measurements, an
 * observation field and a left/right rating for each body part in
 * AppConstants.LISTA_FLEXIBILIDADE_PADRAO. onCreate builds the shared rating adapter and then one
 * row per body part. It then creates an empty Flexibility on bodyState, or fills the screen from
 * the one already stored there. preencheAvaliacao later copies the screen back into that same
 * Flexibility object. Rows and stored parts are matched only by position, so both follow the order
 * of LISTA_FLEXIBILIDADE_PADRAO.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calnotia.R;
import br.com.calnotia.help.EvaluationFlexibilityHelp;
import br.com.calnotia.model.domain.Flexibility;
import br.com.calnotia.model.domain.FlexibilityPart;
import br.com.calnotia.model.domain.enumeration.FlexibilityEvaluation;
import br.com.calnotia.utility.AppConstants;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class EvaluationFlexibilityActivity extends
		EvaluationBaseActivity {

	private EditText editRitmoEscapuloUmeral;
	private EditText editRitmoLomboPelvico;
	private EditText editHiperExtensaoColuna;
	private EditText editInclinacaoLateral;
	private EditText editAgachamentoBipodal;
	private EditText editAgachamentoUnipodal;
	private EditText editObs;
	private LinearLayout flexPartsListView;
	/**
	 * Flexibility object held by bodyState; edits are written into it in place, so bodyState
	 * always sees them.
	 */
	private Flexibility flex;
	/**
	 * One adapter shared by both spinners of every row; position n in it is
	 * FlexibilityEvaluation.values()[n].
	 */
	private ArrayAdapter<String> spinnerFlexEvaluationArrayAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_evaluation_flexibility);
		configuraActionBar(R.layout.activity_evaluation_base_actionbar);
		setDefaultFont( (ViewGroup) findViewById(R.id.evaluationFlexibilityView) );
		setHeaderFont(R.id.textView1);
		setHeaderFont(R.id.passoAtual);
		((TextView) findViewById(R.id.passoAtual)).setText(R.string.title_activity_evaluation_flexibility);
		configuraAcoesActionBar();
		
		this.editRitmoEscapuloUmeral = (EditText) findViewById(R.id.editRitmoEscapuloUmeral);
		this.editRitmoLomboPelvico = (EditText) findViewById(R.id.editRitmoLomboPelvico);
		this.editHiperExtensaoColuna = (EditText) findViewById(R.id.editHiperExtensaoColuna);
		this.editInclinacaoLateral = (EditText) findViewById(R.id.editInclinacaoLateral);
		this.editAgachamentoBipodal = (EditText) findViewById(R.id.editAgachamentoBipodal);
		this.editAgachamentoUnipodal = (EditText) findViewById(R.id.editAgachamentoUnipodal);
		this.editObs = (EditText) findViewById(R.id.editObs);
		this.flexPartsListView = (LinearLayout) findViewById(R.id.flexPartsListView);

		// Must run before montaFlexParts, which attaches this adapter to every spinner; in the
		// other order the spinners would get a null adapter.
		montaListaFlexEvaluation();
		montaFlexParts();
		
		// Seta Listener de Help
		((TextView) findViewById(R.id.textView1)).setOnLongClickListener( new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				EvaluationFlexibilityHelp.getInstance(EvaluationFlexibilityActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
		
		if( bodyState.getFlexibility() == null ){
			flex = new Flexibility();
			flex.setParts(new ArrayList<FlexibilityPart>());
			bodyState.setFlexibility(flex);
		}else{
			flex = bodyState.getFlexibility();
			
			editRitmoEscapuloUmeral.setText(flex.getRitmoEscapuloUmeral());
			editRitmoLomboPelvico.setText(flex.getRitmoLomboPelvico());
			editHiperExtensaoColuna.setText(flex.getHiperExtensaoColuna());
			editInclinacaoLateral.setText(flex.getInclinacaoLateral());
			editAgachamentoBipodal.setText(flex.getAgachamentoBipodal());
			editAgachamentoUnipodal.setText(flex.getAgachamentoUnipodal());
			editObs.setText(flex.getObs());
			
			int i = 0;
			// Part i is shown in row i, so stored parts must keep the list order and must not
			// outnumber the rows.
			for (FlexibilityPart p : flex.getParts()) {
				LinearLayout view = (LinearLayout) flexPartsListView.getChildAt(i);
				// The part name is a string resource key, resolved to the translated label at
				// runtime.
				int pName = getResources().getIdentifier(p.getName(), "string", this.getPackageName());
				((TextView) view.getChildAt(0)).setText(getString(pName));
				((Spinner) view.getChildAt(1)).setSelection( p.getLeft() == null ? 0 : p.getLeft().ordinal() );
				((Spinner) view.getChildAt(2)).setSelection( p.getRight() == null ? 0 : p.getRight().ordinal() );
				// Position equals ordinal because the adapter lists the enum values in declaration
				// order; a null rating selects position 0, the first enum value.
				i++;
			}
		}
	}
	
	private void montaFlexParts(){
		LayoutInflater inflater = LayoutInflater.from(this);
		// Clears old rows so repeated calls never stack duplicate rows.
		flexPartsListView.removeAllViews();
		
		int count = 0;
		for(String flexPart : AppConstants.LISTA_FLEXIBILIDADE_PADRAO){
			// Each row holds the name label at child 0, the left spinner at child 1 and the right
			// spinner at child 2; onCreate and preencheAvaliacao both read rows by these indexes.
			LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_flex_part, null);
			
			// Assinala a cor de fundo da linha
			if( count%2 != 0 )
				row.setBackgroundColor(getResources().getColor( R.color.white ));
			
			TextView flexPartName = (TextView) row.findViewById(R.id.name);
			int pName = getResources().getIdentifier(flexPart, "string", this.getPackageName());
			flexPartName.setText(getString(pName));
			flexPartName.setTypeface(getDefaultFontApp());
			
			Spinner listValue1 = (Spinner) row.findViewById(R.id.listValue1);
			listValue1.setAdapter(spinnerFlexEvaluationArrayAdapter);
			
			Spinner listValue2 = (Spinner) row.findViewById(R.id.listValue2);
			listValue2.setAdapter(spinnerFlexEvaluationArrayAdapter);
			
			flexPartsListView.addView(row);
			count++;
		}
	}

	protected void montaListaFlexEvaluation() {
		try {
			List<String> list = new ArrayList<String>();
			for( FlexibilityEvaluation item : FlexibilityEvaluation.values() ){
				// Each enum constant's toString is used as a string resource name for its label.
				int pName = getResources().getIdentifier(item.toString(), "string", this.getPackageName());
				list.add( getString(pName) );
			}
			
			spinnerFlexEvaluationArrayAdapter = new ArrayAdapter<String>( this, R.layout.spinner, list);
			spinnerFlexEvaluationArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		} catch (Exception e) {
			// On failure the adapter stays unset and the spinners show no choices.
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}

	@Override
	public boolean preencheAvaliacao(){
		flex.setRitmoEscapuloUmeral( editRitmoEscapuloUmeral.getText() != null ? editRitmoEscapuloUmeral.getText().toString() : null );
		flex.setRitmoLomboPelvico( editRitmoLomboPelvico.getText() != null ? editRitmoLomboPelvico.getText().toString() : null );
		flex.setHiperExtensaoColuna( editHiperExtensaoColuna.getText() != null ? editHiperExtensaoColuna.getText().toString() : null );
		flex.setInclinacaoLateral( editInclinacaoLateral.getText() != null ? editInclinacaoLateral.getText().toString() : null );
		flex.setAgachamentoBipodal( editAgachamentoBipodal.getText() != null ? editAgachamentoBipodal.getText().toString() : null );
		flex.setAgachamentoUnipodal( editAgachamentoUnipodal.getText() != null ? editAgachamentoUnipodal.getText().toString() : null );
		flex.setObs( editObs.getText() != null ? editObs.getText().toString() : null );

		// Carrega cada das partes da flex
		if( flexPartsListView != null && flexPartsListView.getChildCount() > 0 ){
			for(int i = 0; i < flexPartsListView.getChildCount(); i++ ){
				LinearLayout view = (LinearLayout) flexPartsListView.getChildAt(i);
				// A part that already exists at index i is updated in place; otherwise a new part
				// is named from the list entry at the same index and appended.
				FlexibilityPart p = null;
				boolean add = false;
				if( flex.getParts() == null || flex.getParts().size() <= i ){
					p = new FlexibilityPart();
					p.setName(AppConstants.LISTA_FLEXIBILIDADE_PADRAO[i]);
					add = true;
				}else{
					p = flex.getParts().get(i);
				}
				
				int left = ((Spinner) view.getChildAt(1)).getSelectedItemPosition();
				int right = ((Spinner) view.getChildAt(2)).getSelectedItemPosition();
				
				// getSelectedItemPosition returns a negative value when nothing is selected, and
				// the stored rating then stays unchanged.
				if( left >= 0 ) p.setLeft( FlexibilityEvaluation.values()[left] );
				if( right >= 0 ) p.setRight( FlexibilityEvaluation.values()[right] );
				if( add ) flex.getParts().add(p);
			}
		}
		// Always true: this step never blocks moving on.
		return true;
	}
}
