/*
 * First, identification step of the evaluation, which fills in the appraiser, athlete, age,
 * evaluation number, evaluation date and validity date. A stand-alone user is tied to their own
 * athlete. Other users pick an athlete in SearchAthleteActivity, and onRestart reads the pick from
 * AppContext and starts LoadFullAthleteTask to replace it with the fully loaded athlete. An
 * existing bodyState overrides the defaults shown on screen. preencheAvaliacao checks the step and
 * writes the values into bodyState, creating it when absent.
 */
package br.com.calnotia.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.R;
import br.com.calnotia.help.EvaluationIdHelp;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class EvaluationIdActivity extends EvaluationBaseActivity {

	private TextView appraiserName;
	private EditText editAppraiserName;
	private EditText editIdade;
	private EditText editNumber;
	private EditText selectAtleta;
	private TextView listAtletas;
	private TextView datePickerAvaliacao;
	private TextView datePickerValidade;
	/**
	 * Athlete the evaluation is for; it is set from the logged user, an existing bodyState, a
	 * search result or the background load.
	 */
	private Athlete selecioando;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_evaluation_id);
		configuraActionBar(R.layout.activity_evaluation_base_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.evaluationIdView));
		setHeaderFont(R.id.textView1);
		setHeaderFont(R.id.passoAtual);
		((TextView) findViewById(R.id.passoAtual))
				.setText(R.string.title_activity_evaluation_id);
		configuraAcoesActionBar();

		appraiserName = ((TextView) findViewById(R.id.appraiserName));
		editAppraiserName = (EditText) findViewById(R.id.editAppraiserName);
		// Age, appraiser and number are computed, not typed, so their fields are read-only.
		editAppraiserName.setEnabled(false);
		editIdade = (EditText) findViewById(R.id.editIdade);
		editIdade.setEnabled(false);
		editNumber = (EditText) findViewById(R.id.editNumber);
		editNumber.setEnabled(false);

		selectAtleta = (EditText) findViewById(R.id.editAthleteName);
		selectAtleta.setVisibility(View.GONE);
		listAtletas = (TextView) findViewById(R.id.listAtletas);
		listAtletas.setVisibility(View.VISIBLE);

		// Se o usuário for um Stand Alone
		if (getLoggedUser().getAthlete() != null
				&& getLoggedUser().isStandAlone()) {
			appraiserName.setVisibility(View.GONE);
			editAppraiserName.setVisibility(View.GONE);
			listAtletas.setText(getLoggedUser().getAthlete().getName());
			selecioando = getLoggedUser().getAthlete();
			// Age is derived from the birthday through DateUtils.calculaIdade.
			this.editIdade.setText(""
					+ DateUtils.getInstance().calculaIdade(
							getLoggedUser().getAthlete().getBirthday()));

			// Calcula o número da próxima avaliação
			if (getLoggedUser().getAthlete().getActualEvaluationNumber() != null)
				this.editNumber.setText(""
						+ (getLoggedUser().getAthlete().getActualEvaluationNumber() + 1));
			else
				this.editNumber.setText("1");
		} else {
			editAppraiserName.setText(getLoggedUser().getPersonalTrainer()
					.getName());
			listAtletas.setText("<selecione>");
			listAtletas.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(EvaluationIdActivity.this, SearchAthleteActivity.class);
					startActivity(it);
				}
			});
		}

		datePickerAvaliacao = (TextView) findViewById(R.id.datePickerAvaliacao);
		datePickerAvaliacao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openDatePicker(datePickerAvaliacao.getText().toString(),
						datePickerListenerIni);
			}
		});

		datePickerValidade = (TextView) findViewById(R.id.datePickerValidade);
		datePickerValidade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openDatePicker(datePickerValidade.getText().toString(),
						datePickerListenerFim);
			}
		});

		// Runs after the stand-alone branch on purpose: when editing a saved evaluation, its
		// athlete, number and dates replace the defaults set above.
		if (bodyState != null) {
			selecioando = bodyState.getAthlete();

			if (bodyState.getAppraiser() != null)
				editAppraiserName.setText(bodyState.getAppraiser().getName());
			listAtletas.setText(bodyState.getAthlete().getName());
			editNumber.setText(bodyState.getEvaluationNumber().toString());
			editIdade.setText(""
					+ DateUtils.getInstance().calculaIdade(
							bodyState.getAthlete().getBirthday()));

			datePickerAvaliacao.setText(sdf.format(bodyState
					.getDateEvaluation()));
			datePickerValidade.setText(sdf.format(bodyState.getValidate()));
		} else {
			// Calcula a data de validade do bodyState
			Integer meses = 0;
			String mesesStr = getParamValue("Intervalo entre Avaliações (meses)");
			if (mesesStr != null && !"".equals(mesesStr))
				meses = Integer.valueOf(mesesStr);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, meses);

			datePickerAvaliacao.setText(sdf.format(new Date()));
			datePickerValidade.setText(sdf.format(c.getTime()));
		}
		
		// Verifica se a opção exibir guia já foi marcada e nunca mais exibe
		String exibeGuia = this.getSharePreference("exibeGuiaEvaluationID");
		// The key is absent only on first use; it is saved before the guide opens, so the guide
		// shows automatically only once.
		if( exibeGuia == null ){
			this.setSharePreference("exibeGuiaEvaluationID", "N");
			EvaluationIdHelp.getInstance(this).exibeInstrucoes();
		}

		// Seta Listener de Help
		((TextView) findViewById(R.id.textView1))
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						EvaluationIdHelp.getInstance(
								EvaluationIdActivity.this)
								.exibeInstrucoes();
						return true;
					}
				});
	}

	/**
	 * Calendar.getInstance starts from now, so only year, month and day change and the current
	 * time of day is kept; DatePicker months are zero-based, as Calendar.MONTH expects.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerIni = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, selectedYear);
			c.set(Calendar.MONTH, selectedMonth);
			c.set(Calendar.DAY_OF_MONTH, selectedDay);
			datePickerAvaliacao.setText(sdf.format(c.getTime()));
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListenerFim = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, selectedYear);
			c.set(Calendar.MONTH, selectedMonth);
			c.set(Calendar.DAY_OF_MONTH, selectedDay);
			datePickerValidade.setText(sdf.format(c.getTime()));
		}
	};

	@Override
	protected void onRestart() {
		// Takes the athlete left under "athlete" by the search screen; this is null when the user
		// came back without choosing one.
		Athlete escolhido = (Athlete) AppContext.getInstance()
				.removeContextProperties("athlete");
		if (escolhido != null) {
			selecioando = escolhido;
			listAtletas.setText(selecioando.getName());
			this.editIdade.setText(""
					+ DateUtils.getInstance().calculaIdade(
							selecioando.getBirthday()));

			// Calcula o número da próxima avaliação
			if (selecioando.getActualEvaluationNumber() != null)
				this.editNumber.setText(""
						+ (selecioando.getActualEvaluationNumber() + 1));
			else
				this.editNumber.setText("1");

			LoadFullAthleteTask task = new LoadFullAthleteTask(
					EvaluationIdActivity.this);
			// The athlete from the search result is used at once, and the full record later
			// replaces it in onPostExecute.
			task.execute(selecioando.getId());
		} else if (selecioando == null) {
			// Nothing was chosen now or before, so placeholder and empty fields are restored.
			listAtletas.setText("<selecione>");
			this.editIdade.setText("");
			this.editNumber.setText("");
		}

		super.onRestart();
	}

	/**
	 * Loads the full user record of the chosen athlete off the main thread while a progress dialog
	 * is shown.
	 */
	public class LoadFullAthleteTask extends AsyncTask<Object, Integer, Object> {
		private Context activity;
		private ProgressDialog progressDialog;

		public LoadFullAthleteTask(Context activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog( (Activity)activity, getString(R.string.label_loading));
				progressDialog.show();
			}
		};

		@Override
		protected Object doInBackground(Object... arg0) {
			User user = null;
			if (arg0 == null) {
				return null;
			} else {
				try {
					// The call receives the logged user's token, the athlete id and the literal
					// "AT"; any exception turns into a null result and the error toast.
					user = ((UserBO) UserBOImp.getInstanceBO(activity)).getFullUser(getLoggedUser().getToken(),
							(Long) arg0[0], "AT");
					if (user != null) {
						// The email and status on the returned user are copied onto its athlete,
						// which becomes the selected athlete.
						user.getAthlete().setEmail(user.getEmail());
						user.getAthlete().setStatus(user.getStatus());
					}
				} catch (Exception e) {
					user = null;
				}
			}

			return user;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				selecioando = ((User) result).getAthlete();
			} else {
				Toast.makeText(activity,
						"Erro na recuperação do dados do atleta.",
						Toast.LENGTH_LONG).show();
			}

			// The dialog is dismissed on both success and failure.
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean preencheAvaliacao() {
		boolean ok = true;

		// A stand-alone user's own athlete also satisfies this check.
		if (selecioando == null && getLoggedUser().getAthlete() == null) {
			Toast.makeText(this, "Selecione um atleta.", Toast.LENGTH_LONG)
					.show();
			ok = false;
		}

		// A non-null result from isEmpty counts as a failure, and all three checks still run.
		if (isEmpty(this.editIdade) != null)
			ok = false;
		if (isEmpty(this.editNumber) != null)
			ok = false;

		// Constrói o objeto Evaluation
		if (ok) {
			if (bodyState == null)
				bodyState = new BodyState();
			bodyState.setAthlete(selecioando);
			// A saved appraiser is kept; the logged trainer is set only when none exists.
			if (getLoggedUser().getPersonalTrainer() != null
					&& bodyState.getAppraiser() == null)
				bodyState.setAppraiser(getLoggedUser()
						.getPersonalTrainer());
			bodyState
					.setEvaluationNumber(Long.valueOf(editNumber.getText().toString()));
			try {
				// A date that cannot be parsed is only printed; that date keeps its earlier value
				// and the method still returns true.
				bodyState.setDateEvaluation(sdf.parse(datePickerAvaliacao
						.getText().toString()));
				bodyState.setValidate(sdf.parse(datePickerValidade.getText()
						.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		return ok;
	}
}
