/*
 * Shows one saved body evaluation on a read-only screen and offers share, rate, continue/edit and
 * remove actions. onCreate gets the evaluation from AppContext and builds the base screen with
 * montaTelaInit. It then starts LoadTask, which fetches the full evaluation in the background,
 * replaces bodyState and calls montaTela. montaTela fills the general, anamnesis, body
 * composition, cardio and flexibility sections in turn, and hides any section with no data by its
 * fixed accordion index (1 to 4). Which menu actions appear depends on the logged user's athlete,
 * personal trainer and standalone flags and on the "backFunction" context property, which
 * onBackPressed later removes to choose where the user returns. RemoveTrainTask deletes the
 * evaluation through EvaluationBO.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.ViewBodyStateHelp;
import br.com.calnotia.model.business.evaluation.EvaluationBO;
import br.com.calnotia.model.business.evaluation.EvaluationBOImp;
import br.com.calnotia.model.domain.AerobicCicle;
import br.com.calnotia.model.domain.Anamnesis;
import br.com.calnotia.model.domain.AnamnesisAnswer;
import br.com.calnotia.model.domain.AnamnesisGroupAnswer;
import br.com.calnotia.model.domain.AnamnesisQuestion;
import br.com.calnotia.model.domain.BodyComposition;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.Cardiorespiratory;
import br.com.calnotia.model.domain.FlexibilityPart;
import br.com.calnotia.model.domain.Perimeter;
import br.com.calnotia.model.domain.enumeration.AdpometerMethod;
import br.com.calnotia.model.domain.enumeration.CicleProtocol;
import br.com.calnotia.model.domain.enumeration.QuestionType;
import br.com.calnotia.model.domain.enumeration.Sex;
import br.com.calnotia.utility.AppContext;

import java.util.Calendar;

@SuppressLint("InflateParams")
public class ViewBodyStateActivity extends BaseBodyStateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the font helpers and findViewById calls below, because
		// they all look up views in it.
		setContentView(R.layout.activity_view_body_state);
		 
		// Replaces the standard action bar content with a custom view that holds the back button
		// wired up below.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_view_body_state_actionbar);
		
		setDefaultFont((ViewGroup)findViewById(R.id.viewBodyStateView));
		setHeaderFont(R.id.textView1);
		
		// The back button runs the same logic as the system back key, so the backFunction routing
		// in onBackPressed applies to both.
		btoVoltar = (ImageButton)findViewById(R.id.btoVoltar);
		
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
        // Reads the evaluation from the shared context only when none is held yet, so a body state
        // that is already set is not replaced.
        if (this.bodyState == null) {
            this.bodyState = (BodyState) AppContext.getInstance().removeContextProperties("bodyState");
        }
        
        // montaTelaInit has to run before LoadTask starts, because montaTela later writes into the
        // views and accordions that montaTelaInit sets up.
        montaTelaInit();
        
        //ESCONDE O TECLADO
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		((TextView)findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The help is shown in its first-step mode only when the logged user has no
				// athlete and the evaluation is not COMPLETED; every other case gets the plain
				// instructions.
				ViewBodyStateHelp.getInstance(ViewBodyStateActivity.this).exibeInstrucoesPasso1((getLoggedUser().getAthlete() == null && !"COMPLETED".equals(bodyState.getStatus())));
				return true;
			}
		});
		
		// Loading runs only after the views exist. Until LoadTask finishes, the screen shows just
		// what montaTelaInit prepared.
		new LoadTask(this).execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_body_state, menu);
		
		 // ESCONDE AS OPCOES QUE NAO FAZEM PARTE DESSA TELA
        if (this.bodyState == null) {
            // The menu can be built before or after onCreate finishes, so the same lazy lookup is
            // repeated here, because the code below reads bodyState's status.
            this.bodyState = (BodyState) AppContext.getInstance().removeContextProperties("bodyState");
        }
        
        MenuItem btoRate = menu.findItem(R.id.btoRate);
        MenuItem btoShare = menu.findItem(R.id.btoShare);
        MenuItem btoContinuar = menu.findItem(R.id.btoContinuar);
        MenuItem btoRemove = menu.findItem(R.id.btoRemove);
        
        btoShare.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				// The share text is built when the item is tapped, so it reflects the full body
				// state once LoadTask has replaced it.
				compartilharTexto(getString(R.string.compartilhar_resumo_avaliacao), getString(R.string.compartilhar_resumo_avaliacao_assunto), montaTextoCompartilharAvaliacao());
				return true;
			}
		});
        
        // Rating the appraiser is offered only to an athlete who is not standalone; users without
        // an athlete and standalone users never see the item.
        if (getLoggedUser().getAthlete() == null || getLoggedUser().isStandAlone()) {
            btoRate.setVisible(false);
        } else {
            
            btoRate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Returns false, so the tap is not marked as consumed and the menu may still
					// pass it on to other handlers.
					avaliarPersonal(true, bodyState.getAppraiser(), bodyState.getAthlete());
					return false;
				}
			});
        }
        

        // Continue and remove are hidden for a user who has no personal trainer profile, unless
        // that user is a standalone athlete. Example: trainer null, athlete set, standalone true
        // makes the condition false, so both items stay visible.
        if (getLoggedUser().getPersonalTrainer() == null && (getLoggedUser().getAthlete() == null || !getLoggedUser().isStandAlone())) {
        		btoContinuar.setVisible(false);
        		btoRemove.setVisible(false);
            
        } else {
        	
        	// A finished evaluation can only be edited, so the same item is relabelled while its
        	// action stays continueEvaluation.
        	if ("COMPLETED".equals(bodyState.getStatus())) {
        		btoContinuar.setTitle(R.string.menu_edit);
        	}
        	
        	btoContinuar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        		@Override
                public boolean onMenuItemClick(MenuItem arg0) {
        			continueEvaluation();
	                return true;
                }
			});
        	
        	// Uses getContextProperties rather than remove here, so the flag is still there for
        	// onBackPressed to read and clear later.
        	if ("S".equals(AppContext.getInstance().getContextProperties("backFunction"))) {
        		btoRemove.setVisible(false);
			}else{
				btoRemove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						// Removal needs confirmation first. The task gets bodyState as its single
						// argument, and RemoveTrainTask checks that argument for null.
						openConfirmDialog(R.string.msg_confirm_remove_body_state, ViewBodyStateActivity.this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new RemoveTrainTask(ViewBodyStateActivity.this).execute(bodyState);
							}
						}, null);
						return true;
					}
				});
			}
        }
        
        return true;
	}
	
	/**
	 * Asks for confirmation with a message that depends on status: COMPLETED gets the edit text,
	 * anything else gets the continue text. After confirmation it hands the current bodyState to
	 * BodyStateActivity's NewBodyStateAthleteTask.
	 */
	private void continueEvaluation() {
		int confirmMsg = "COMPLETED".equals(bodyState.getStatus()) 
				? R.string.msg_confirm_body_state_edit 
				: R.string.msg_confirm_body_state_continue;
		
		 openConfirmDialog(confirmMsg, this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new BodyStateActivity.NewBodyStateAthleteTask(ViewBodyStateActivity.this).execute(bodyState);
			}
		}, null);
	}
	
	public void montaTela() {
		
		// Called from LoadTask once the full evaluation is in. The sections are filled in this
		// fixed order, and each one hides its own accordion entry when its data is absent.
		if (bodyState != null) {
			dadosGerais();
			
			anamnese();
			
			composicaoCorporal();
			
			cardio();
			
			flexibilidade();
		}
		
	}

	private void flexibilidade() {
		// A null flexibility block hides accordion entry 4 and its section header (see the else
		// branch).
		if (bodyState.getFlexibility() != null) {
			
			editRitmoEscapuloUmeral.setText(bodyState.getFlexibility().getRitmoEscapuloUmeral());
			editRitmoLomboPelvico.setText(bodyState.getFlexibility().getRitmoLomboPelvico());
			editHiperExtensaoColuna.setText(bodyState.getFlexibility().getHiperExtensaoColuna());
			editInclinacaoLateral.setText(bodyState.getFlexibility().getInclinacaoLateral());
			editAgachamentoBipodal.setText(bodyState.getFlexibility().getAgachamentoBipodal());
			editAgachamentoUnipodal.setText(bodyState.getFlexibility().getAgachamentoUnipodal());
			editObs.setText(bodyState.getFlexibility().getObs());
			
			// Parts are matched to the children of flexPartsListView by position, so that list
			// needs at least as many rows as there are parts, in the same order.
			int i = 0;
			for (FlexibilityPart p : bodyState.getFlexibility().getParts()) {
				
				LinearLayout view = (LinearLayout)flexPartsListView.getChildAt(i);
				
				// The stored part name is used as the name of a string resource, so every name
				// saved in a part must exist as a string in this app.
				int pName = getResources().getIdentifier(p.getName(), "string", getPackageName());
				((TextView)view.getChildAt(0)).setText(getString(pName));
				((Spinner)view.getChildAt(1)).setSelection(p.getLeft() == null ? 0 : p.getLeft().ordinal()+1);
				((Spinner)view.getChildAt(2)).setSelection(p.getRight() == null ? 0 : p.getRight().ordinal()+1);
				
				// Spinner position 0 stands for no value (null). Any enum value is shifted by one,
				// so the first constant (ordinal 0) selects position 1.
				i++;
			}
			
		}else{
			// Entry 4 of the evaluation accordion is the flexibility section. The matching header
			// is found through its child's id and hidden as well.
			accordionViewBodyState.getChildren()[4].setVisibility(View.GONE);
			accordionViewBodyState.getSectionByChildId().get(accordionViewBodyState.getChildren()[4].getId()).setVisibility(View.GONE);

		}
    }
	
	private void cardio() {
		if (bodyState.getCardiorespiratory() != null) {
			
			Cardiorespiratory cardio = bodyState.getCardiorespiratory();
			
			// Every cardio field is disabled after it is filled, because this screen only displays
			// the evaluation.
			listProtocoloAvaliacaoCardio.setEnabled(false);
			
			editCargaUtilizada.setText(nf.format(cardio.getWork()));
			editCargaUtilizada.setEnabled(false);
			editVoMaximoObtido.setText(nf.format(cardio.getMaxVoObtained()));
			editVoMaximoObtido.setEnabled(false);
			editVoMaximoPrevisto.setText(nf.format(cardio.getMaxVoExpected()));
			editVoMaximoPrevisto.setEnabled(false);
			editDeficitAero.setText(nf.format(cardio.getAerobicFunctionalDeficit()));
			editDeficitAero.setEnabled(false);
			editResultadoCardio.setText(cardio.getEvaluation());
			editResultadoCardio.setEnabled(false);
			
			/*********
			 *	MONTA CICLOS
			 *********/
			if (cardio.getAerobicCicles() == null || cardio.getAerobicCicles().isEmpty()) {
				// With no cycles the method stops here. The protocol spinner, header columns and
				// cycle list then stay as montaTelaInit left them.
				return ;
			}
			
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());  
			
			// Clears earlier rows first, so calling montaTela again does not add the cycles twice.
			cardioCicleListView.removeAllViews();
			
			LinearLayout headerCardioCicles = (LinearLayout)findViewById(R.id.headerCardioCicles);
			
			// The protocol is stored as an enum name. Only an exact ASTRAND_5 match takes this
			// branch; any other value, including null, is shown as BRUCE.
			if (CicleProtocol.ASTRAND_5.name().equals(cardio.getCicleProtocol())) {
				
				listProtocoloAvaliacaoCardio.setSelection(CicleProtocol.ASTRAND_5.ordinal());
				// Astrand rows have no speed or inclination columns, so those header cells are
				// hidden to keep the header aligned with the rows.
				headerCardioCicles.findViewById(R.id.speedHeader).setVisibility(View.GONE);
				headerCardioCicles.findViewById(R.id.inclinationHeader).setVisibility(View.GONE);
				
				labelCarga.setText(getText(R.string.label_body_state_carga_utilizada));
				
				int count = 0;
				for (AerobicCicle c : cardio.getAerobicCicles()) {
					
					LinearLayout row = (LinearLayout)inflater.inflate(R.layout.row_cicle_cardio, null);  
					
					// Alternate rows are striped: rows 1, 3, 5 get a white background and rows 0,
					// 2, 4 keep the layout default.
					if ((count % 2) !=  0) { 
						row.setBackgroundColor(getResources().getColor(R.color.white));
					}
					
					TextView estagio = (TextView)row.findViewById(R.id.estagio);
					EditText duracao = (EditText)row.findViewById(R.id.duracao);
					EditText frequencia = (EditText)row.findViewById(R.id.frequencia);
					EditText pressao = (EditText)row.findViewById(R.id.pressao);
					
					estagio.setText(c.getStage().toString());
					estagio.setTypeface(getDefaultFontApp());
					estagio.setEnabled(false);
					
					duracao.setText(nf.format(c.getDuration()));
					duracao.setTypeface(getDefaultFontApp());
					duracao.setEnabled(false);
					
					frequencia.setText(nf.format(c.getCardiacFrequency()));
					frequencia.setTypeface(getDefaultFontApp());
					frequencia.setEnabled(false);
					
					pressao.setText(nf.format(c.getBloodPressure()));
					pressao.setTypeface(getDefaultFontApp());
					pressao.setEnabled(false);
					
					cardioCicleListView.addView(row);
					count++;
				}
				
			}else{
				
				// Bruce rows use a wider layout with speed and inclination, so both header cells
				// are shown again in case an earlier fill hid them.
				listProtocoloAvaliacaoCardio.setSelection(CicleProtocol.BRUCE.ordinal());
				headerCardioCicles.findViewById(R.id.speedHeader).setVisibility(View.VISIBLE);
				headerCardioCicles.findViewById(R.id.inclinationHeader).setVisibility(View.VISIBLE);
				
				editCargaUtilizada.setEnabled(false);
				
				// In this protocol the load label is changed to the test-used text instead of the
				// load-used text.
				labelCarga.setText(getText(R.string.label_body_state_teste_utilizando));
				
				int count = 0;
				for (AerobicCicle c : cardio.getAerobicCicles()) {

					LinearLayout row = (LinearLayout)inflater.inflate(R.layout.row_cicle_cardio_bruce, null);  

					if ((count % 2) !=  0) { 
						row.setBackgroundColor(getResources().getColor(R.color.white));
					}

					TextView estagio = (TextView)row.findViewById(R.id.estagio);
					EditText duracao = (EditText)row.findViewById(R.id.duracao);
					EditText frequencia = (EditText)row.findViewById(R.id.frequencia);
					EditText pressao = (EditText)row.findViewById(R.id.pressao);
					EditText veloc = (EditText)row.findViewById(R.id.velocidade);
					EditText inclinacao = (EditText)row.findViewById(R.id.inclinacao);

					estagio.setText(c.getStage().toString());
					estagio.setTypeface(getDefaultFontApp());
					estagio.setEnabled(false);

					duracao.setText(nf.format(c.getDuration()));
					duracao.setTypeface(getDefaultFontApp());
					duracao.setEnabled(false);

					frequencia.setText(nf.format(c.getCardiacFrequency()));
					frequencia.setTypeface(getDefaultFontApp());
					frequencia.setEnabled(false);

					pressao.setText(nf.format(c.getBloodPressure()));
					pressao.setTypeface(getDefaultFontApp());
					pressao.setEnabled(false);

					veloc.setText(nf.format(c.getSpeed()));
					veloc.setTypeface(getDefaultFontApp());
					veloc.setEnabled(false);

					inclinacao.setText(nf.format(c.getInclination()));
					inclinacao.setTypeface(getDefaultFontApp());
					inclinacao.setEnabled(false);

					
					cardioCicleListView.addView(row);
					count++;
				}
			}
			
		}else{
			accordionViewBodyState.getChildren()[3].setVisibility(View.GONE);
			accordionViewBodyState.getSectionByChildId().get(accordionViewBodyState.getChildren()[3].getId()).setVisibility(View.GONE);

		}
	}

	@SuppressWarnings("deprecation")
	private void composicaoCorporal() {
		// A null composition hides accordion entry 2 (see the else branch).
		if (bodyState.getBodyComposition() != null) {
			BodyComposition composition = bodyState.getBodyComposition();
			
			editPeso.setText(nf.format(composition.getWeight()));
			editPeso.setEnabled(false);
			editAltura.setText(nf.format(composition.getHeight()));
			editAltura.setEnabled(false);
			editImc.setText(nf.format(composition.getImc()));
			editImc.setEnabled(false);
			
			RadioButton com = (RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoCom);
			RadioButton sem = (RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoSem);
			
			// The without-method option is chosen when there is neither a subescapular skinfold
			// nor a method. Passing -1 to configuraAccordionAdpometerMethod matches none of panels
			// 0 to 3, so all four are hidden.
			if (composition.getSkinfoldSubescapular() == null && composition.getPercentualMuscleMethod() == null) {
				
				sem.setChecked(true);
				adpometerMethodContainer.setVisibility(View.GONE);
				configuraAccordionAdpometerMethod(-1);
				
			}else{
				com.setChecked(true);
				adpometerMethodContainer.setVisibility(View.VISIBLE);
				
				if (composition.getPercentualMuscleMethod() == null) {
					// Skinfolds without a stored method default to POLLOCK_7. This changes the
					// loaded composition object itself, not just what is shown.
					composition.setPercentualMuscleMethod(AdpometerMethod.POLLOCK_7);
				}
				
				((Spinner)adpometerMethodContainer.findViewById(R.id.listMethods)).setSelection(composition.getPercentualMuscleMethod().ordinal());
				// Spinner positions follow the AdpometerMethod ordinals, so the spinner entries
				// must be listed in enum declaration order.
				habilitaContainerAdpometerMethod(composition.getPercentualMuscleMethod());
			}
			
			sem.setEnabled(false);
			com.setEnabled(false);
			radioMetodo.setEnabled(false);
			
			// The perimeter list is rebuilt only when perimeters exist. Otherwise it keeps
			// whatever rows it already had.
			if (composition.getPerimeters() != null && !composition.getPerimeters().isEmpty()) {
			
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			
			perimetersListView.removeAllViews();
			LinearLayout row = null;
			int pName = 0;
			int count = 0;
			for (Perimeter p : composition.getPerimeters()) {
				
				// A perimeter with a second value is shown as a paired row with both sides. One
				// without a second value gets the simple single-value row.
				if(p.getValue2() == null){
					row = (LinearLayout)inflater.inflate(R.layout.row_simple_perimeter, null);
				}else{
					row = (LinearLayout)inflater.inflate(R.layout.row_couple_perimeter, null);
				}
				
				if ((count % 2) !=  0) { 
					row.setBackgroundColor(getResources().getColor(R.color.white));
				}

				TextView perimeterName = (TextView)row.findViewById(R.id.perimeterName);
				EditText editValue1 = (EditText)row.findViewById(R.id.editValue1);

				// As with flexibility parts, the perimeter name must be the name of a string
				// resource in this package.
				pName = getResources().getIdentifier(p.getName(), "string", getPackageName());
				perimeterName.setText(getString(pName));
				perimeterName.setTypeface(getDefaultFontApp());
				editValue1.setText(nf.format(p.getValue1()));
				editValue1.setTypeface(getDefaultFontApp());
				editValue1.setEnabled(false);
				

				if (p.getValue2() != null) {
					
					TextView direito = (TextView)row.findViewById(R.id.direito);
					direito.setTypeface(getDefaultFontApp());
					
					TextView esquerdo = (TextView)row.findViewById(R.id.esquerdo);
					esquerdo.setTypeface(getDefaultFontApp());
					
					EditText editValue2 = (EditText)row.findViewById(R.id.editValue2);
					editValue2.setText(nf.format(p.getValue2()));
					editValue2.setTypeface(getDefaultFontApp());
					editValue2.setEnabled(false);
				}

				perimetersListView.addView(row);
				count++;
				
            }
			}
			
			// Negative fat percentages below -1 are shown as positive: -12.5 becomes 12.5. A value
			// from -1 up to 0, such as -0.5, is left unchanged.
			if(composition.getPercentualFat() < -1){
				composition.setPercentualFat(composition.getPercentualFat() * -1);
			}
			
			editPercentualGordura.setText(nf.format(composition.getPercentualFat()));
			editPercentualGordura.setEnabled(false);
			
			// Fat mass is weight times the fat fraction, and lean mass is the rest. Example: 80 kg
			// at 20% gives 16 kg fat and 64 kg lean.
			Double massaGorda = composition.getWeight() * (composition.getPercentualFat()/100);
			Double massaMagra = composition.getWeight() - massaGorda;
			
			editMassaMagra.setText(nf.format(massaMagra));
			editMassaMagra.setEnabled(false);
			
			editMassaGorda.setText(nf.format(massaGorda));
			editMassaGorda.setEnabled(false);
		
		}
		else{
			// Entry 2 of the evaluation accordion is body composition.
			accordionViewBodyState.getChildren()[2].setVisibility(View.GONE);
			accordionViewBodyState.getSectionByChildId().get(accordionViewBodyState.getChildren()[2].getId()).setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Maps a method to one of the four skinfold panels: null or POLLOCK_7 gives 0, POLLOCK_3 with
	 * a female athlete gives 1, POLLOCK_3 with a male athlete gives 2, and PREDICTION gives 3.
	 * POLLOCK_3 without a recognised sex, or any other method, matches no branch and changes
	 * nothing.
	 */
	private void habilitaContainerAdpometerMethod(AdpometerMethod method) {
		if(method != null && !AdpometerMethod.POLLOCK_7.equals(method)){
			
			if (AdpometerMethod.POLLOCK_3.equals(method) && bodyState != null && bodyState.getAthlete() != null && Sex.FEMALE.name().equals(bodyState.getAthlete().getSex())) {
				configuraAccordionAdpometerMethod(1);
			}else if (AdpometerMethod.POLLOCK_3.equals(method) && bodyState != null && bodyState.getAthlete() != null  && Sex.MALE.name().equals(bodyState.getAthlete().getSex())) {
				configuraAccordionAdpometerMethod(2);
			}else if (AdpometerMethod.PREDICTION.equals(method)) {
				configuraAccordionAdpometerMethod(3);
			 }	
			
		}else{
			configuraAccordionAdpometerMethod(0);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void configuraAccordionAdpometerMethod(int visible){
		
		// The composition is read again here, so the skinfold values come from the same object
		// that composicaoCorporal may have just given a default method.
		BodyComposition composition = bodyState.getBodyComposition();
		
		// The loop covers exactly four panels (0 to 3). Exactly one is shown when visible is in
		// that range; none is shown for -1.
		for (int i = 0; i < 4; i++) {
			
			if (i == visible) {
				/* MOSTRA O LAYOUT */
				accordionBodyComposition.getChildren()[i].setVisibility(View.VISIBLE);
				
				// For the chosen panel, its wrapper and its section header must be made visible
				// too, or the panel stays collapsed or has no title.
				accordionBodyComposition.getWrappedChildren()[i].setVisibility(View.VISIBLE);
				
				accordionBodyComposition.getSectionByChildId().get(accordionBodyComposition.getChildren()[i].getId()).setVisibility(View.VISIBLE);
			
				// Each skinfold field is looked up inside the chosen panel only. Panels hold
				// different subsets, so a missing view is skipped, and the activity fields end up
				// pointing at this panel's copies.
				View v = accordionBodyComposition.getChildren()[i];
				
				if (v.findViewById(R.id.editSubescapular) != null) {
					editSubescapular = (EditText)v.findViewById(R.id.editSubescapular);
					// A skinfold with no value shows as an empty field instead of a formatted
					// number.
					editSubescapular.setText(composition.getSkinfoldSubescapular() != null ? nf.format(composition.getSkinfoldSubescapular()) : "");
					editSubescapular.setEnabled(false);
				}
				
				if (v.findViewById(R.id.editBicipital) != null) {
					editBicipital = (EditText)v.findViewById(R.id.editBicipital);
					editBicipital.setText(composition.getSkinfoldBicipital() != null ? nf.format(composition.getSkinfoldBicipital()) : "");
					editBicipital.setEnabled(false);
				}
				
				if (v.findViewById(R.id.editTricipital) != null) {
					editTricipital = (EditText)v.findViewById(R.id.editTricipital);
					editTricipital.setText(composition.getSkinfoldTricipital() != null ? nf.format(composition.getSkinfoldTricipital()) : "");
					editTricipital.setEnabled(false);
				}
				
				if (v.findViewById(R.id.editAxiliarMedia) != null) {
					editAxiliarMedia = (EditText)v.findViewById(R.id.editAxiliarMedia);
					editAxiliarMedia.setText(composition.getSkinfoldMediumAxilar() != null ? nf.format(composition.getSkinfoldMediumAxilar()) : "");
					editAxiliarMedia.setEnabled(false);
				}
				
				if (v.findViewById(R.id.editSupraIliaca) != null) {
					editSupraIliaca = (EditText)v.findViewById(R.id.editSupraIliaca);
					editSupraIliaca.setText(composition.getSkinfoldSupraIliaca() != null ? nf.format(composition.getSkinfoldSupraIliaca()) : "");
					editSupraIliaca.setEnabled(false);
				}

				if (v.findViewById(R.id.editPeitoral) != null) {
					editPeitoral = (EditText)v.findViewById(R.id.editPeitoral);
					editPeitoral.setText(composition.getSkinfoldPectoral() != null ? nf.format(composition.getSkinfoldPectoral()) : "");
					editPeitoral.setEnabled(false);
				}

				if (v.findViewById(R.id.editAbdominal) != null) {
					editAbdominal = (EditText)v.findViewById(R.id.editAbdominal);
					editAbdominal.setText(composition.getSkinfoldAbdominal() != null ? nf.format(composition.getSkinfoldAbdominal()) : "");
					editAbdominal.setEnabled(false);
				}

				if (v.findViewById(R.id.editCoxa) != null) {
					editCoxa = (EditText)v.findViewById(R.id.editCoxa);
					editCoxa.setText(composition.getSkinfoldThigh() != null ? nf.format(composition.getSkinfoldThigh()) : "");
					editCoxa.setEnabled(false);
				}

				if (v.findViewById(R.id.editPanturrilha) != null) {
					editPanturrilha = (EditText)v.findViewById(R.id.editPanturrilha);
					editPanturrilha.setText(composition.getSkinfoldCalf() != null ? nf.format(composition.getSkinfoldCalf()) : "");
					editPanturrilha.setEnabled(false);
				}
			
			}else{
				/* ESCONDE O MENU O LAYOUT */
				accordionBodyComposition.setSectionVisibility(i, View.GONE);
				// Hiding both the section header and the child keeps unused protocols out of the
				// accordion completely.
				accordionBodyComposition.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}
	
	private void anamnese() {
		// A null anamnesis hides accordion entry 1 (see the else branch).
		if (bodyState.getAnamnesis() != null) {
			Anamnesis anamnesis = bodyState.getAnamnesis();
			
			editObjetivo.setText(anamnesis.getGoal());
			editObjetivo.setEnabled(false);
			
			editObservacao.setText(anamnesis.getObs());
			editObservacao.setEnabled(false);
			
			// Each optional free-text answer that is null or empty is hidden together with its
			// label, so no blank question is shown.
			if (anamnesis.getDrogsDescrition() != null && !"".equals(anamnesis.getDrogsDescrition())) {
				editUsaMedicamento.setText(anamnesis.getDrogsDescrition());
				editUsaMedicamento.setEnabled(false);
			}else{
				findViewById(R.id.textUsaMedicamento).setVisibility(View.GONE);
				editUsaMedicamento.setVisibility(View.GONE);
			}

			if (anamnesis.getFamiliarAidDescrition() != null && !"".equals(anamnesis.getFamiliarAidDescrition())) {
				editDoencaFamilia.setText(anamnesis.getFamiliarAidDescrition());
				editDoencaFamilia.setEnabled(false);
			}else{
				findViewById(R.id.textDoencaFamilia).setVisibility(View.GONE);
				editDoencaFamilia.setVisibility(View.GONE);
			}

			if (anamnesis.getIsActive() != null && !"".equals(anamnesis.getIsActive())) {
				editPraticaAtividade.setText(anamnesis.getIsActive());
				editPraticaAtividade.setEnabled(false);
			}else{
				findViewById(R.id.textPraticaAtividade).setVisibility(View.GONE);
				editPraticaAtividade.setVisibility(View.GONE);
			}
			
			// A non-null heartProblem is taken to mean the whole questionnaire block was answered;
			// otherwise the block with id parq is hidden. In these spinners position 1 means yes
			// and position 2 means no.
			if (anamnesis.getHeartProblem() != null) {
				
				listProblemaCoracao.setSelection(anamnesis.getHeartProblem() ? 1 : 2);
				listProblemaCoracao.setEnabled(false);
				
				listDorPeito.setSelection(anamnesis.getChestPainInActive() ? 1 : 2);
				listDorPeito.setEnabled(false);
				
				listDorPeitoUltimoMes.setSelection(anamnesis.getChestPainInMoth() ? 1 : 2);
				listDorPeitoUltimoMes.setEnabled(false);
				
				listProblemaMuscl.setSelection(anamnesis.getProblemAgravateInActive() ? 1 : 2);
				listProblemaMuscl.setEnabled(false);
				
				listMedicamentoCoracao.setSelection(anamnesis.getDoUsePressMedical() ? 1 : 2);
				listMedicamentoCoracao.setEnabled(false);
				
				listImpedimentoAtividadeFisica.setSelection(anamnesis.getHaveImpeditionsToActive() ? 1 : 2);
				listImpedimentoAtividadeFisica.setEnabled(false);
				
				listTemTonteira.setSelection(anamnesis.getFaint() ? 1 : 2);
				listTemTonteira.setEnabled(false);
				
			}else{
				findViewById(R.id.parq).setVisibility(View.GONE);
			}
			
			if (anamnesis.getGroupAnswers() == null || anamnesis.getGroupAnswers().isEmpty()) {
				// Without dynamic groups the method ends here, so dynamicContainer gets no rows
				// and setDefaultFont below is not applied to it.
				return ;
			}
			
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout groupContainer = null;
			LinearLayout questionContainer = null;
			LinearLayout edit = null;
			
			montaListaBooleanEspec();
			
			// Builds one container per group and one question row inside it per answer, and adds
			// them to dynamicContainer in the order the lists give.
			for (AnamnesisGroupAnswer groupAnswer : anamnesis.getGroupAnswers()) {
				
				groupContainer = (LinearLayout)inflater.inflate(R.layout.group_container, null);  
				
				((TextView)groupContainer.findViewById(R.id.name)).setText(groupAnswer.getGroup().getName());
				
				for (AnamnesisAnswer answer : groupAnswer.getAnswes()) {
					
					AnamnesisQuestion q = answer.getQuestion();
					
					questionContainer = (LinearLayout)inflater.inflate(R.layout.question_container, null);
					((TextView)questionContainer.findViewById(R.id.name)).setText(q.getLabel());
					
					// Reset for each answer, so a type that matches no branch adds no input and
					// the question shows only its label.
					edit = null;
					
					// The stored type string is compared with each QuestionType's toString, so it
					// must match exactly.
					if (QuestionType.AREA_TEXTO.toString().equals(q.getType())) {
						edit = (LinearLayout)inflater.inflate(R.layout.dynamic_text_area, null); 
						((EditText)edit.findViewById(R.id.field)).setText(answer.getValue());
					
					} else if (QuestionType.DATA.toString().equals(q.getType())) {
						edit = (LinearLayout)inflater.inflate(R.layout.dynamic_date_picker, null); 
						final TextView datePicker = (TextView)edit.findViewById(R.id.field);
						
						if (answer.getDateValue() != null) {
							datePicker.setText(sdf.format(answer.getDateValue()));
						}
						
						// The date field still responds to taps. It opens a picker seeded with the
						// current text and writes the chosen day back with sdf, using the current
						// time of day from Calendar.getInstance.
						datePicker.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								openDatePicker(((TextView)view).getText().toString(), new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker date, int selectedYear, int selectedMonth, int selectedDay) {
										Calendar c = Calendar.getInstance();
										c.set(Calendar.YEAR, selectedYear);
										c.set(Calendar.MONTH, selectedMonth);
										c.set(Calendar.DAY_OF_MONTH, selectedDay);
										
										((TextView)view).setText(sdf.format(c.getTime()));
									}
								});
							}
						});
					
					} else if (QuestionType.DECIMAL.toString().equals(q.getType())) {
						edit = (LinearLayout)inflater.inflate(R.layout.dynamic_decimal, null); 
						((EditText)edit.findViewById(R.id.field)).setText(answer.getValue());
					
					} else if (QuestionType.NUMERICO.toString().equals(q.getType())) {
						edit = (LinearLayout)inflater.inflate(R.layout.dynamic_number, null); 
						((EditText)edit.findViewById(R.id.field)).setText(answer.getValue());
					
					} else if (QuestionType.SIM_NAO.toString().equals(q.getType())) {
						edit = (LinearLayout)inflater.inflate(R.layout.dynamic_yes_no, null); 
						((Spinner)edit.findViewById(R.id.field)).setAdapter(spinnerArrayAdapterBoolean);
						((Spinner)edit.findViewById(R.id.field)).setSelection(Boolean.TRUE.toString().equals(answer.getValue()) ? 0 : 1);
					
					} else if (QuestionType.TEXTO.toString().equals(q.getType())) {
						edit = (LinearLayout)inflater.inflate(R.layout.dynamic_text, null); 
						((EditText)edit.findViewById(R.id.field)).setText(answer.getValue());
					}
					
					if (edit != null) {
						questionContainer.addView(edit);	
					}
					
					groupContainer.addView(questionContainer);
				}
				
				dynamicContainer.addView(groupContainer);
			}
			
			// These rows were inflated after onCreate applied the default font, so the font has to
			// be applied again to the new views.
			setDefaultFont(dynamicContainer);
			
		}else{
			accordionViewBodyState.getChildren()[1].setVisibility(View.GONE);
			accordionViewBodyState.getSectionByChildId().get(accordionViewBodyState.getChildren()[1].getId()).setVisibility(View.GONE);

		}
		
    }

	private void dadosGerais() {
		// Assumes every evaluation has an athlete. The appraiser is optional and is hidden with
		// its label when absent.
		editAthleteName.setText(bodyState.getAthlete().getName());
		editAthleteName.setEnabled(false);
		
		if (bodyState.getAppraiser() != null) {
			editAppraiserName.setText(bodyState.getAppraiser().getName());
			editAppraiserName.setEnabled(false);
		}else{
			editAppraiserName.setVisibility(View.GONE);
			findViewById(R.id.appraiserName).setVisibility(View.GONE);
		}
		
		editNumber.setText(bodyState.getEvaluationNumber().toString());
		editNumber.setEnabled(false);
		
		// Age is measured at the evaluation date, not today, so an old evaluation shows the age
		// the athlete had then.
		editIdade.setText(calculaIdade(bodyState.getAthlete().getBirthday(), bodyState.getDateEvaluation()).toString());
		editIdade.setEnabled(false);
		
		datePickerAvaliacao.setText(sdf.format(bodyState.getDateEvaluation()));
		datePickerValidade.setText(sdf.format(bodyState.getValidate()));
    }
	
	@Override
    public void onBackPressed() {
		
		// The flag is removed as it is read, so it applies to one back press only. "S" closes this
		// screen and opens BodyStateActivity through carregaTelaVoltando. Any other value uses the
		// default back with a slide animation.
		if ("S".equals(AppContext.getInstance().removeContextProperties("backFunction"))) {
			finish();
			carregaTelaVoltando(BodyStateActivity.class);
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
    }
	
	/**
	 * Builds the share text in Portuguese. The composition lines are included only when a
	 * composition exists, and fat weight uses the same weight-times-fraction formula as
	 * composicaoCorporal.
	 */
	private String montaTextoCompartilharAvaliacao(){
		
		String resumo = 
				"Resumo da minha Avaliação Física realizada no "+getResources().getString(R.string.app_name)+"\n\n" +
				"Atleta: "+bodyState.getAthlete().getName()+"\n" +
				"Avaliação de número: "+bodyState.getEvaluationNumber()+"\n" +
				"Data: "+sdf.format(bodyState.getDateEvaluation())+"\n" +
				(bodyState.getBodyComposition() != null ?
				"Percent gordura: "+nf.format(bodyState.getBodyComposition().getPercentualFat())+" %\n" +
				"Percent massa magra: "+nf.format(bodyState.getBodyComposition().getPercentualMuscle())+"%\n"+
				"Peso Gordo: "+nf.format(bodyState.getBodyComposition().getWeight() * (bodyState.getBodyComposition().getPercentualFat()/100))+" KG\n"+
				"Peso Atual: "+nf.format(bodyState.getBodyComposition().getWeight())+" KG\n" : "") + "\n" +
				getResources().getString(R.string.app_hashtag)+" #treino #academia #fitness #vamostreinar\n\n" +
				"Acesse "+getResources().getString(R.string.app_name_site)+" e conheça mais!";
		
		return resumo;
	}
	
	/**
	 * Removes an evaluation in the background while a cancelable progress dialog is shown. The
	 * outcome is passed through mensagem: "OK" for success, an error text otherwise.
	 */
	public class RemoveTrainTask extends AsyncTask<Object, Integer, Object> {
		
		private String mensagem;
		private ProgressDialog progressDialog; 
		private EvaluationBO evaluationBO;
		private ViewBodyStateActivity activity;
		
		public RemoveTrainTask(ViewBodyStateActivity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog is created only once per task instance. Cancelling it calls cancel(true)
			// on the task.
			if (progressDialog == null){
				
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						RemoveTrainTask.this.cancel(true);
					}
				});
				progressDialog.show(); 
			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			
			// A null argument fails at once with a fixed error message, without calling the
			// business layer.
			if (arg0[0] == null) {
				mensagem = "Erro ao remover Avaliação. Tente novamente mais tarde";
				return null;
			}else{
				
				try {
					evaluationBO = (EvaluationBO)EvaluationBOImp.getInstanceBO(activity);
					
					// Removal uses the logged user's token and the evaluation id. Any exception's
					// message becomes the error text shown later.
					evaluationBO.remove(getLoggedUser().getToken(), ((BodyState)arg0[0]).getId());
				} catch (Exception e) {
					mensagem = e.getMessage();
					return null;
				}
				
				mensagem = "OK";
				return "OK";
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			
			// If the exception had no message, mensagem stays null and this method does nothing.
			if (mensagem != null) {
				if ("OK".equals(mensagem)) {
					Toast.makeText(activity, activity.getResources().getString(R.string.msg_body_state_removed), Toast.LENGTH_LONG).show();
					// After removal, the back handling decides the next screen, so a pending
					// backFunction still applies.
					activity.onBackPressed();
				
				}else{
					String m = mensagem;
					
					// An error text containing "rolled" is replaced with the app's own message for
					// that case; other texts are shown unchanged.
					if (m.contains("rolled")) {
						m = getString(R.string.msg_uc007_treino_treinado);
					}
					
					progressDialog.dismiss();
					openErroDialog(m, activity, null);
				}
			}
		}
	}
	
	/**
	 * Fetches the complete evaluation for the id of the bodyState held when the task was started,
	 * while a cancelable progress dialog is shown.
	 */
	public class LoadTask extends AsyncTask<Object, Integer, Object> {
		
		private String mensagem;
		private ProgressDialog progressDialog; 
		private ViewBodyStateActivity activity;
		
		public LoadTask(ViewBodyStateActivity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			if (progressDialog == null){
				
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						LoadTask.this.cancel(true);
					}
				});
				progressDialog.show(); 
			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				
				// Uses the activity's evaluationBO and the logged user's token. On an exception
				// the stack trace is printed, its message is kept, and null is returned as the
				// failure signal.
				return evaluationBO.getFullBodyState(getLoggedUser().getToken(), bodyState.getId());
				
			} catch (Exception e) {
				e.printStackTrace();
				mensagem = e.getMessage();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				// The field is replaced before montaTela runs, because every section reads
				// bodyState instead of taking it as a parameter.
				bodyState = (BodyState) result;
				activity.montaTela();
				progressDialog.dismiss();
				
			}else{
				progressDialog.dismiss();
				// On failure the error dialog's button sends the user back to BodyStateActivity
				// instead of leaving a half-filled screen.
				openErroDialog(mensagem, activity, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						carregaTelaVoltando(BodyStateActivity.class);
					}
				});
			}
		}
	}
}
