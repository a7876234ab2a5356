/*
 * Runs a three-step form for filling in a body assessment. Step 1 takes the athlete, the dates,
 * the evaluation number and the anamnesis answers. Step 2 takes weight and height and shows the
 * computed index. Step 3 only marks the record completed. Moving between steps reopens this same
 * activity through carregaTela, passing the step number and the BodyState being edited in the
 * AppContext properties "proxItem" and "bodyState". Each move forward, back or save first copies
 * widget values into the entity with atualizaEntidadeConformePasso, and any exception it raises is
 * shown as a toast.
 */
package br.com.calnotia.activity;

import android.app.ActionBar;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import br.com.calnotia.model.domain.Anamnesis;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.BodyComposition;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.enumeration.BodyStateStatus;
import br.com.calnotia.utility.AppContext;

import java.util.Calendar;
import java.util.Date;

public class DoBodyStateActivity extends BaseBodyStateActivity {

	private TextView listAtletas;
	private TextView header;
	private ImageButton btoSave;
	private ImageButton btoProx;
	/**
	 * One-based step shown by this instance; it stays 1 when no "proxItem" was handed over, and
	 * only the values 1, 2 and 3 select a panel.
	 */
	private int currentStep = 1;
	private LinearLayout passo1;
	private LinearLayout passo2;
	private LinearLayout passo3;
	private TextView textTitleStep1Anamnese;
	private TextView textTitleStep1Geral;
	private TextView textTitleStep2;
	private TextView textTitleStep3;
	/**
	 * Athlete chosen for step 1. It is set either from the search result in onRestart or from the
	 * loaded entity in montaTela, and step 1 refuses to save without it.
	 */
	private Athlete selecioando;
	/**
	 * Screen to return to when step 1 is cancelled, taken from the "backFunction" property; when
	 * absent, cancelling returns to BodyStateActivity.
	 */
	private Class backActivity;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_body_state);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(
				R.layout.activity_do_body_state_actionbar);

		// Configurando a fonte padrão
		setDefaultFont((ViewGroup) findViewById(R.id.doBodyStateView));

		setHeaderFont(R.id.textView1);
		
		// Reads the hand-off values left by the previous screen. A missing bodyState is replaced
		// by a new entity in LoadTask, but only on step 1; on step 2, montaTela skips filling when
		// bodyState is null.
		Integer prox = (Integer) AppContext.getInstance().removeContextProperties("proxItem");
		bodyState = (BodyState) AppContext.getInstance().removeContextProperties("bodyState");
		backActivity = (Class) AppContext.getInstance().removeContextProperties("backFunction");
		
		if (prox != null) {
			currentStep = prox;
		}
		
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btoProx = (ImageButton) findViewById(R.id.btoProx);
		btoProx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nextStep();
			}
		});
		
		btoSave = (ImageButton) findViewById(R.id.btoSave);
		btoSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveIncomplete();
			}
		});

		header = (TextView) findViewById(R.id.textView1);

		textTitleStep1Geral = (TextView) findViewById(R.id.textTitleStep1Geral);
		textTitleStep1Geral.setTypeface(getDefaultFontApp(), Typeface.NORMAL);

		textTitleStep1Anamnese = (TextView) findViewById(R.id.textTitleStep1Anamnese);
		textTitleStep1Anamnese.setTypeface(getDefaultFontApp(), Typeface.NORMAL);

		textTitleStep2 = (TextView) findViewById(R.id.textTitleStep2);
		textTitleStep2.setTypeface(getDefaultFontApp(), Typeface.NORMAL);
		
		textTitleStep3 = (TextView) findViewById(R.id.textTitleStep3);
		textTitleStep3.setTypeface(getDefaultFontApp(), Typeface.NORMAL);
		
		passo1 = (LinearLayout) findViewById(R.id.passo1);
		passo2 = (LinearLayout) findViewById(R.id.passo2);
		passo3 = (LinearLayout) findViewById(R.id.passo3);

		// Shows only the panel for the current step; a step outside 1 to 3 leaves the panels and
		// header as the layout defines them.
		if (currentStep == 1) {
			header.setText(getResources().getString(R.string.title_do_body_state_step1));
			passo1.setVisibility(LinearLayout.VISIBLE);
			passo2.setVisibility(LinearLayout.GONE);
			passo3.setVisibility(LinearLayout.GONE);
		} else if (currentStep == 2) {
			header.setText(getResources().getString(R.string.title_do_body_state_step2));
			passo1.setVisibility(LinearLayout.GONE);
			passo2.setVisibility(LinearLayout.VISIBLE);
			passo3.setVisibility(LinearLayout.GONE);
		} else if (currentStep == 3) {
			header.setText(getResources().getString(R.string.title_do_body_state_step3));
			passo1.setVisibility(LinearLayout.GONE);
			passo2.setVisibility(LinearLayout.GONE);
			passo3.setVisibility(LinearLayout.VISIBLE);
		}
		
		listAtletas = (TextView) findViewById(R.id.listAtletas);
		// The same placeholder literal is compared against in atualizaEntidadeConformePasso to
		// detect that no real choice was made.
		listAtletas.setText("<selecione>");
		listAtletas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The athlete picked on the search screen comes back through the "athlete" context
				// property, which onRestart reads.
				Intent it = new Intent(DoBodyStateActivity.this, SearchAthleteActivity.class);
				startActivity(it);
			}
		});
		
		listAtletas.setVisibility(View.VISIBLE);
		
		montaTelaInit();

		editAthleteName.setVisibility(View.GONE);
		
		// Started after all views are bound, because onPostExecute calls montaTela, which writes
		// into them.
		new LoadTask(this).execute();
	}

	@Override
	protected void onRestart() {
		
		// Runs when returning from the athlete search. A chosen athlete replaces the selection and
		// locks the age and number fields. If nothing was chosen and no athlete was selected
		// before, those fields are cleared.
		Athlete escolhido = (Athlete) AppContext.getInstance().removeContextProperties("athlete");
		
		if (escolhido != null) {
			selecioando = escolhido;
			listAtletas.setText(selecioando.getName());
			editIdade.setText("26");
			editIdade.setEnabled(false);
			
			editNumber.setText("7");
			editNumber.setEnabled(false);
		} else if (selecioando == null) {
			editIdade.setText(null);
			editNumber.setText(null);
		}
		super.onRestart();
	}
	
	/**
	 * Fills the widgets of the current step from bodyState. Step 1 dereferences bodyState without
	 * a null check, relying on LoadTask having created it for that step.
	 */
	private void montaTela() {
		if (currentStep == 1) {
			if (bodyState.getAthlete() != null) {
				selecioando = bodyState.getAthlete();
				listAtletas.setText(bodyState.getAthlete().getName());
				editIdade.setText("26");
			}
			
			// A record with no evaluation date shows today's date, formatted with sdf so it can be
			// parsed back when saving.
			datePickerAvaliacao.setText(sdf.format(bodyState.getDateEvaluation() == null ? new Date() : bodyState.getDateEvaluation()));
			datePickerAvaliacao.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The picker opens at the date currently in the field. The chosen date is
					// written back in the same sdf format that atualizaEntidadeConformePasso
					// parses.
					openDatePicker(datePickerAvaliacao.getText().toString(), new OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
							// Only year, month and day are replaced, so the current time of day
							// stays in the Calendar. DatePicker's month is zero-based, the same as
							// Calendar.MONTH, so it is set directly.
							Calendar c = Calendar.getInstance();
				     		c.set(Calendar.YEAR, selectedYear);
				     		c.set(Calendar.MONTH, selectedMonth);
				     		c.set(Calendar.DAY_OF_MONTH, selectedDay);
				     		datePickerAvaliacao.setText(sdf.format(c.getTime())); 
						}
					});
				}
			});
			
			// The default validity is six months after today. Calendar.add clamps the day, so a
			// start on the 31st whose sixth following month has 30 days ends on the 30th.
			Calendar validade = Calendar.getInstance();
			validade.setTime(new Date());
				validade.add(Calendar.MONTH, 6);
			datePickerValidade.setText(sdf.format(bodyState.getValidate() == null ? validade.getTime() : bodyState.getValidate()));
			datePickerValidade.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openDatePicker(datePickerValidade.getText().toString(), new OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
							Calendar c = Calendar.getInstance();
				     		c.set(Calendar.YEAR, selectedYear);
				     		c.set(Calendar.MONTH, selectedMonth);
				     		c.set(Calendar.DAY_OF_MONTH, selectedDay);
				     		datePickerValidade.setText(sdf.format(c.getTime())); 
						}
					});
				}
			});
			
			// When the logged user is a personal trainer, the appraiser is that trainer and the
			// field is locked; atualizaEntidadeConformePasso stores the same trainer.
			if (getLoggedUser().getPersonalTrainer() != null) {
				editAppraiserName.setText(getLoggedUser().getPersonalTrainer().getName());
				editAppraiserName.setEnabled(false);
			}
			
			if (bodyState.getEvaluationNumber() != null) {
				editNumber.setText(bodyState.getEvaluationNumber().toString());
			}
			
			if (bodyState.getAnamnesis() != null) {
				Anamnesis a = bodyState.getAnamnesis();
				editObjetivo.setText(a.getGoal());
				editPraticaAtividade.setText(a.getIsActive());
				editUsaMedicamento.setText(a.getDrogsDescrition());
				editDoencaFamilia.setText(a.getFamiliarAidDescrition());
				editObservacao.setText(a.getObs());
				
				// Spinner position 1 stands for true and 2 for false; a null answer leaves the
				// spinner where it is. Saving reads the label "SIM" instead of the position, so
				// entry order and labels must stay aligned.
				if (a.getChestPainInActive() != null) {
					listDorPeito.setSelection(a.getChestPainInActive() ? 1 : 2);
				}
				
				if (a.getChestPainInMoth() != null) {
					listDorPeitoUltimoMes.setSelection(a.getChestPainInMoth() ? 1 : 2);
				}
				
				if (a.getDoUsePressMedical() != null) {
					listMedicamentoCoracao.setSelection(a.getDoUsePressMedical() ? 1 : 2);
				}
				
				if (a.getFaint() != null) {
					listTemTonteira.setSelection(a.getFaint() ? 1 : 2);
				}
				
				if (a.getHaveImpeditionsToActive() != null) {
					listImpedimentoAtividadeFisica.setSelection(a.getHaveImpeditionsToActive() ? 1 : 2);
				}
				
				if (a.getHeartProblem() != null) {
					listProblemaCoracao.setSelection(a.getHeartProblem() ? 1 : 2);
				}
				
				if (a.getProblemAgravateInActive() != null) {
					listProblemaMuscl.setSelection(a.getProblemAgravateInActive() ? 1 : 2);
				}
			}
		} else if (currentStep == 2) {
			// The listeners below are attached only when a composition exists; LoadTask creates
			// one for step 2 whenever bodyState is present.
			if (bodyState != null && bodyState.getBodyComposition() != null) {
				BodyComposition comp = bodyState.getBodyComposition();
				
				editPeso.setText(comp.getWeight() != null ? nf.format(comp.getWeight()) : "");
				// The editor action on weight recalculates the index and moves focus to height.
				editPeso.setOnEditorActionListener(new OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						calculaImc();
						editAltura.requestFocus();
						return true;
					}
				});
				
				editAltura.setText(comp.getHeight() != null ? nf.format(comp.getHeight()) : "");
				// The editor action on height hides the soft keyboard and then recalculates the
				// index.
				editAltura.setOnEditorActionListener(new OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(editAltura.getWindowToken(), 0);
						
						calculaImc();
						return true;
					}
				});
				
				editImc.setText(comp.getImc() != null ? nf.format(comp.getImc()) : "");
				// The index is computed only, so the field is not editable; its text is still
				// parsed and stored on save.
				editImc.setEnabled(false);
			}
		} else if (currentStep == 3) {
			
		}
	}
	
	/**
	 * Recomputes the index only when both fields have text. A comma is accepted as the decimal
	 * mark, so "72,5" becomes 72.5. Text that is not a number makes Double.valueOf throw
	 * NumberFormatException, which is not caught here. A null result from calcImc leaves the
	 * previous value on screen.
	 */
	protected void calculaImc() {
		Double weight = null;
		Double height = null;
		
		if (!TextUtils.isEmpty(editPeso.getText())) {
			weight = Double.valueOf(editPeso.getText().toString().replace(",", "."));
		}
		
		if (!TextUtils.isEmpty(editAltura.getText())) {
			height = Double.valueOf(editAltura.getText().toString().replace(",", "."));
		}
		
		if (weight != null && height != null) {
			Double imc = evaluationBO.calcImc(weight, height);
			if (imc != null) {
				editImc.setText(nf.format(imc));
			}
		}
	}

	/**
	 * Saves the current step into the entity first, so a validation or parse error stops
	 * navigation and shows its message. On step 3 the user confirms and returns to
	 * EvaluationActivity. Otherwise the next step number is passed on, for example 2 when leaving
	 * step 1, together with the same entity.
	 */
	private void nextStep() {
		try {
			atualizaEntidadeConformePasso();
			
			
			if (currentStep == 3) {
				openConfirmDialog(R.string.msg_confirm_body_state_send, DoBodyStateActivity.this,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Toast.makeText(DoBodyStateActivity.this, getResources()
												.getString(R.string.msg_body_state_enviado), Toast.LENGTH_LONG).show();

								carregaTelaVoltando(EvaluationActivity.class);
							}
						}, null);
			} else {
				Integer i = currentStep;
				i++;
				AppContext.getInstance().addContextProperties("proxItem", i);
				AppContext.getInstance().addContextProperties("bodyState", bodyState);
				carregaTela(DoBodyStateActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(DoBodyStateActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The entity is updated only after the user confirms. Steps 1 and 2 leave the status
	 * IN_PROGRESS, while step 3 sets COMPLETED even on this path.
	 */
	private void saveIncomplete() {
		openConfirmDialog(R.string.msg_confirm_body_state_send_incomplete, DoBodyStateActivity.this,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							atualizaEntidadeConformePasso();
							Toast.makeText(DoBodyStateActivity.this, getResources().getString(R.string.msg_body_state_enviado_incompleto),
									Toast.LENGTH_LONG).show();
		
							carregaTelaVoltando(EvaluationActivity.class);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(DoBodyStateActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}, null);
	}
	
	/**
	 * Copies the widgets of the current step into bodyState. Callers show the message of any
	 * exception thrown here and do not navigate.
	 */
	private void atualizaEntidadeConformePasso() throws Exception {
		if (currentStep == 1) {
			if (bodyState != null) {
				// The athlete is mandatory on step 1. A name equal to the placeholder is treated
				// the same as having no athlete.
				if (selecioando == null || "<selecione>".equals(selecioando.getName())) {
					throw new Exception(getResources().getString(R.string.msg_empty_athlete));
				}
				bodyState.setAthlete(selecioando);
				// sdf.parse throws ParseException for text not in its format. Long.valueOf throws
				// NumberFormatException for an empty or non-numeric evaluation number.
				bodyState.setDateEvaluation(sdf.parse(datePickerAvaliacao.getText().toString()));
				bodyState.setValidate(sdf.parse(datePickerValidade.getText().toString()));
				bodyState.setEvaluationNumber(Long.valueOf(editNumber.getText().toString()));
				bodyState.setAppraiser(getLoggedUser().getPersonalTrainer());
				bodyState.setStatus(BodyStateStatus.IN_PROGRESS.toString());
				
				// The anamnesis is created on first save so the setters below always have an
				// object.
				if (bodyState.getAnamnesis() == null) {
					bodyState.setAnamnesis(new Anamnesis());
				}
				
				bodyState.getAnamnesis().setGoal(editObjetivo.getText().toString());
				bodyState.getAnamnesis().setIsActive(editPraticaAtividade.getText().toString());
				bodyState.getAnamnesis().setDrogsDescrition(editUsaMedicamento.getText().toString());
				bodyState.getAnamnesis().setFamiliarAidDescrition(editDoencaFamilia.getText().toString());
				bodyState.getAnamnesis().setObs(editObservacao.getText().toString());
				
				// A spinner left on the placeholder keeps any earlier stored answer. Any label
				// other than "SIM" is stored as false.
				if (!"<selecione>".equals(listDorPeito.getSelectedItem())) {
					bodyState.getAnamnesis().setChestPainInActive("SIM".equals(listDorPeito.getSelectedItem()));
				}
				
				if (!"<selecione>".equals(listDorPeitoUltimoMes.getSelectedItem())) {
					bodyState.getAnamnesis().setChestPainInMoth("SIM".equals(listDorPeitoUltimoMes.getSelectedItem()));
				}
				
				if (!"<selecione>".equals(listMedicamentoCoracao.getSelectedItem())) {
					bodyState.getAnamnesis().setDoUsePressMedical("SIM".equals(listMedicamentoCoracao.getSelectedItem()));
				}
				
				if (!"<selecione>".equals(listTemTonteira.getSelectedItem())) {
					bodyState.getAnamnesis().setFaint("SIM".equals(listTemTonteira.getSelectedItem()));
				}
				
				if (!"<selecione>".equals(listImpedimentoAtividadeFisica.getSelectedItem())) {
					bodyState.getAnamnesis().setHaveImpeditionsToActive("SIM".equals(listImpedimentoAtividadeFisica.getSelectedItem()));
				}
				
				if (!"<selecione>".equals(listProblemaCoracao.getSelectedItem())) {
					bodyState.getAnamnesis().setHeartProblem("SIM".equals(listProblemaCoracao.getSelectedItem()));
				}
				
				if (!"<selecione>".equals(listProblemaMuscl.getSelectedItem())) {
					bodyState.getAnamnesis().setProblemAgravateInActive("SIM".equals(listProblemaMuscl.getSelectedItem()));
				}
			}
		} else if (currentStep == 2) {
			if (bodyState != null) {
				bodyState.setStatus(BodyStateStatus.IN_PROGRESS.toString());
				
				if (bodyState.getBodyComposition() == null) {
					bodyState.setBodyComposition(new BodyComposition());
				}
				
				// Empty fields leave the stored value unchanged. A comma is read as the decimal
				// point, as in calculaImc.
				if (!TextUtils.isEmpty(editPeso.getText())) {
					bodyState.getBodyComposition().setWeight(Double.valueOf(editPeso.getText().toString().replace(",", ".")));
				}
				
				if (!TextUtils.isEmpty(editAltura.getText())) {
					bodyState.getBodyComposition().setHeight(Double.valueOf(editAltura.getText().toString().replace(",", ".")));
				}
				
				if (!TextUtils.isEmpty(editImc.getText())) {
					bodyState.getBodyComposition().setImc(Double.valueOf(editImc.getText().toString().replace(",", ".")));
				}
			}
		} else if (currentStep == 3) {
			// Step 3 has no inputs, so saving it only marks the record completed.
			if (bodyState != null) {
				bodyState.setStatus(BodyStateStatus.COMPLETED.toString());
			}
		}
	}

	/**
	 * On step 1, back asks whether to cancel and then leaves the form. The entity is handed back
	 * only when returning to ViewBodyStateActivity. On later steps, back saves the current values
	 * and reopens the previous step, so invalid input also blocks going back.
	 */
	@Override
    public void onBackPressed() {
		try {
			if (currentStep == 1) {
				openConfirmDialog(R.string.msg_confirm_body_state_cancel, DoBodyStateActivity.this,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (backActivity != null) {
									if (backActivity.equals(ViewBodyStateActivity.class)) {
										AppContext.getInstance().addContextProperties("bodyState", bodyState);
									}
									carregaTelaVoltando(backActivity);
								} else {
									carregaTelaVoltando(BodyStateActivity.class);
								}
							}
						}, null);
			} else {
				atualizaEntidadeConformePasso();
				Integer i = currentStep;
				i--;
				AppContext.getInstance().addContextProperties("proxItem", i);
				AppContext.getInstance().addContextProperties("bodyState", bodyState);
				carregaTelaVoltando(DoBodyStateActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(DoBodyStateActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns true without inflating anything, so the options menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Ensures an entity exists for the current step, then populates the screen behind a
	 * cancellable progress dialog. If cancelled, AsyncTask skips onPostExecute, so montaTela does
	 * not run.
	 */
	public class LoadTask extends AsyncTask<Object, Integer, Object> {

		private ProgressDialog progressDialog;
		
		private DoBodyStateActivity activity;

		public LoadTask(DoBodyStateActivity activity){
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new OnCancelListener() {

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
				
				// Only step 1 creates a BodyState; later steps expect it from the previous screen
				// and only add a missing body composition.
				if (currentStep == 1) {
					if (bodyState == null) {
						bodyState = new BodyState();
					}
				} else if (currentStep == 2) {
					if (bodyState != null && bodyState.getBodyComposition() == null) {
						bodyState.setBodyComposition(new BodyComposition());
					}
				} else if (currentStep == 3) {
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, so filling widgets here is allowed.
			activity.montaTela();
			progressDialog.dismiss();
		}
	}
}
