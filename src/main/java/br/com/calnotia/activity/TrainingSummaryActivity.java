/*
 * Shows the summary of one executed training day. onCreate takes the program, the day and an
 * optional return activity out of AppContext, fills the header from the day's first
 * DayTrainingRun, and builds one row per executed exercise. With no return activity, the header
 * offers a button to the main screen; otherwise it offers removal through RemoveDayTrainnedTask,
 * which either drops a pending run from the "diasTreinoParaEnvio" preference or asks TrainingBO to
 * delete it on the server. onBackPressed either goes back to the stored activity or, after
 * confirmation, puts the program and day back into AppContext to start the training again. All
 * later methods rely on fields that onCreate sets only after its early-return check passes.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.dialog.ExerciseTrainDialog;
import br.com.calnotia.dialog.ProgramTrainDialog;
import br.com.calnotia.help.TrainingSummaryHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.DayTrainingRun;
import br.com.calnotia.model.domain.ExecutionRun;
import br.com.calnotia.model.domain.ExerciseRun;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 
 * Activity que exibe o resumo de um treino executado
 * 
 */
@SuppressLint({"SimpleDateFormat", "InflateParams"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TrainingSummaryActivity extends BaseActivity {

	// Day, month, year and 24-hour time for the start and finish labels; it is only used from
	// onCreate, on the UI thread.
	private SimpleDateFormat sdfDateTime = new SimpleDateFormat(
			"dd/MM/yyyy HH:mm:ss");

	private TrainingBO			trainingBO;
	private ImageButton			btoProx;
	private ImageButton			btoShare;
	private ImageButton			btoRemove;
	// Non-null only when the screen was opened from a list of trained days; it decides which
	// header buttons show, what back does and whether the options menu is built.
	private Class				backActivity;
	private ProgramTrain		programTrain;
	private DayTraining			dayTraining;
	// The first entry of dayTraining.getDaysRun(); the times, executor, comment and exercise rows
	// all come from this single run.
	private DayTrainingRun		dayTrained;
	private TextView			labelNomeTreino;
	private TextView			labelNomeDia;
	private TextView			labelNomeExecutor;
	private TextView			labelInicio;
	private TextView			labelFim;
	private TextView			labelTempoTotal;
	private TextView			nomeTreino;
	private TextView			nomeDia;
	private TextView			nomeExecutor;
	private TextView			nomeInicio;
	private TextView			nomeFim;
	private TextView			nomeTempoTotal;
	private LinearLayout		exerciseRunListView;
	private LinearLayout		containerComentario;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_summary);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_training_summary_actionbar);
		
		setDefaultFont((ViewGroup)findViewById(R.id.trainingSummaryView));
		setHeaderFont(R.id.textView1);

		// recupera variaveis guardadas
		programTrain = (ProgramTrain) AppContext.getInstance().removeContextProperties("programTrain");
		// These keys are the same ones onBackPressed writes back before restarting the training,
		// so this screen and the execution screen hand the program and day to each other through
		// AppContext.
		dayTraining = (DayTraining) AppContext.getInstance().removeContextProperties("currentTrain");
		backActivity = (Class)AppContext.getInstance().removeContextProperties("backFunction"); 

		// se variavel estiver vazia, retorna para tela anterior
		if (programTrain == null || dayTraining == null || dayTraining.getDaysRun() == null || dayTraining.getDaysRun().isEmpty()) {
			// Returning here is required: the fields below stay null, and the rest of onCreate
			// would dereference them.
			this.carregaTelaVoltando(MainActivity.class);
			return;
		} else
			// carrega o primeiro dia executado
			dayTrained = dayTraining.getDaysRun().get(0);

		// Only RemoveDayTrainnedTask uses this business object, for removal on the server.
		this.trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);

		this.btoVoltar = (ImageButton) this.findViewById(R.id.btoVoltar);
		this.btoVoltar.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				});

		this.btoShare = (ImageButton) this.findViewById(R.id.btoShare);
		this.btoShare.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The share text is rebuilt on every click from the current fields rather
						// than cached.
						compartilharTexto(getString(R.string.compartilhar_resumo_treino),
								getString(R.string.compartilhar_resumo_treino_assunto),
								montaTextoCompartilharTreino());
					}
				});

		this.btoProx = (ImageButton) this.findViewById(R.id.btoProx);
		
		// se chegou da listview de treinos treinados, não exibe botao prox, mas exibe o apagar
		if (backActivity != null) {
			// When coming back from the list there is no next screen to go to, so the next button
			// is hidden and removal is offered instead.
			this.btoProx.setVisibility(View.GONE);
			// ajusta margin do botao share para ficar lado a lado com o botao remove
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)btoShare.getLayoutParams();
			// With the next button gone, a zero right margin keeps the share button next to the
			// remove button.
			params.rightMargin = 0;

			this.btoRemove = (ImageButton) this.findViewById(R.id.btoRemove);
			this.btoRemove.setVisibility(View.VISIBLE);
			this.btoRemove.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							apagaDiaTreinado();
						}
					});

		} else {
			this.btoProx.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							// With no return activity, the next button leads straight to the main
							// screen.
							carregaTela(MainActivity.class);
						}
					});
		}
		
		this.labelNomeTreino = (TextView) this.findViewById(R.id.labelNomeTreino);
		this.labelNomeDia = (TextView) this.findViewById(R.id.labelNomeDia);
		this.labelNomeExecutor = (TextView) this.findViewById(R.id.labelNomeExecutor);
		this.labelInicio = (TextView) this.findViewById(R.id.labelInicio);
		this.labelFim = (TextView) this.findViewById(R.id.labelFim);
		this.labelTempoTotal = (TextView) this.findViewById(R.id.labelTempoTotal);

		this.labelNomeTreino.setTypeface(getDefaultFontApp(), Typeface.BOLD);
		this.labelNomeDia.setTypeface(getDefaultFontApp(), Typeface.BOLD);
		this.labelNomeExecutor.setTypeface(getDefaultFontApp(), Typeface.BOLD);
		this.labelInicio.setTypeface(getDefaultFontApp(), Typeface.BOLD);
		this.labelFim.setTypeface(getDefaultFontApp(), Typeface.BOLD);
		this.labelTempoTotal.setTypeface(getDefaultFontApp(), Typeface.BOLD);

		this.nomeTreino = (TextView) this.findViewById(R.id.nomeTreino);
		this.nomeDia = (TextView) this.findViewById(R.id.nomeDia);
		this.nomeExecutor = (TextView) this.findViewById(R.id.nomeExecutor);
		this.nomeInicio = (TextView) this.findViewById(R.id.nomeInicio);
		this.nomeFim = (TextView) this.findViewById(R.id.nomeFim);
		this.nomeTempoTotal = (TextView) this.findViewById(R.id.nomeTempoTotal);

		this.exerciseRunListView = (LinearLayout)this.findViewById(R.id.exerciseRunListView);

		// Tapping the program name opens its details dialog.
		this.nomeTreino.setText(this.programTrain.getName());
		this.nomeTreino.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// exibe detalhes do programa de treino
						ProgramTrainDialog details = null;
						// The app theme layout is passed only on Honeycomb or newer; older
						// versions use the dialog's two-argument constructor.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							details = new ProgramTrainDialog(TrainingSummaryActivity.this, programTrain,getAppThemeLayout());
						} else {
							details = new ProgramTrainDialog(TrainingSummaryActivity.this, programTrain);
						}
						details.show();

					}
				});

		// The auxiliary name is appended after " - " only when present, for example "Day A" with
		// aux "upper" shows "Day A - upper"; a null aux shows just "Day A".
		this.nomeDia.setText(this.dayTraining.getName() + (// adiciona o nome auxiliar, se tiver
				(this.dayTraining.getNameAux() != null ? " - " + this.dayTraining.getNameAux() : "")));

		// pega o nome do executor no DayTrainingRun, se for null, pega do usuario logado
		if ((this.dayTrained.getExecutor() != null) && (this.dayTrained.getExecutor().getAthlete() != null))
			this.nomeExecutor.setText(this.dayTrained.getExecutor().getAthlete().getName());
		else if ((this.dayTrained.getExecutor() != null) && (this.dayTrained.getExecutor().getPersonalTrainer() != null))
			this.nomeExecutor.setText(this.dayTrained.getExecutor().getPersonalTrainer().getName());
		else if (this.getLoggedUser().getPersonalTrainer() != null)
			this.nomeExecutor.setText(this.getLoggedUser().getAthlete() != null? this.getLoggedUser().getAthlete().getName() : this.getLoggedUser().getPersonalTrainer().getName());
		else
			this.nomeExecutor.setText(this.getLoggedUser().getAthlete().getName());

		this.nomeInicio.setText(sdfDateTime.format(this.dayTrained.getStart()));
		this.nomeFim.setText(sdfDateTime.format(this.dayTrained.getFinish()));
		// The total time is derived from the same start and finish shown above, so the three
		// labels always agree.
		this.nomeTempoTotal.setText(this.calculaTempoTotal());

		this.containerComentario = (LinearLayout)this.findViewById(R.id.containerComentario);
		// The comment block is made visible only when the run has a comment; otherwise it keeps
		// the layout's default visibility.
		if (this.dayTrained.getComment() != null)
		{
			this.containerComentario.setVisibility(View.VISIBLE);
			((TextView)this.containerComentario.findViewById(R.id.labelComentario)).setTypeface(getDefaultFontApp(), Typeface.BOLD);
			((TextView)this.containerComentario.findViewById(R.id.comentario)).setText(this.dayTrained.getComment());
		}

		// Rows are built after the header so every view referenced by montaListaExecutados is
		// already bound.
		this.montaListaExecutados();
		
		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(
				new OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						// A long press on the title opens the first step of this screen's help.
						TrainingSummaryHelp.getInstance(TrainingSummaryActivity.this).exibeInstrucoesPasso1();
						return true;
					}
				});

	}

	// Builds the share message: the "encerrei" label, an optional date and hour prefix, wording
	// that depends on whether the logged user is a personal trainer, and finally the app site
	// string after a blank line.
	protected String montaTextoCompartilharTreino()
	{
		SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");

		String msg = getString(R.string.label_encerrei) +" ";

		Calendar hj = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		// The finish is compared with now by year and day of year; a run finished yesterday gets
		// the "on day dd/MM/yyyy at HH:mm," prefix, while one finished earlier today gets none.
		c.setTime(dayTrained.getFinish());

		// se de dias diferentes, exibe a data e a hora no comeco da frase
		if (c.get(Calendar.YEAR) != hj.get(Calendar.YEAR) || c.get(Calendar.DAY_OF_YEAR) != hj.get(Calendar.DAY_OF_YEAR))
			msg += getString(R.string.label_no_dia) +" "+ sdf.format(dayTrained.getFinish()) +getString(R.string.label_as) +" "+  sdfHour.format(dayTrained.getFinish()) + ", ";

		// A logged personal trainer gets third-person wording that names the program's athlete;
		// any other user gets the "my training" wording.
		if (this.getLoggedUser().getPersonalTrainer() != null)
			msg += getString(R.string.label_o_treino) +" " + this.dayTraining.getName() + (this.dayTraining.getNameAux() != null? " - " + this.dayTraining.getNameAux() : "") +" " + getString(R.string.label_com) +" "+ (programTrain.getAthlete().getName()) +" "+ getString(R.string.label_usando);
		else
			msg += getString(R.string.label_meu_treino) +" "+ this.dayTraining.getName() + (this.dayTraining.getNameAux() != null? " - " + this.dayTraining.getNameAux() : "") +" "+ getString(R.string.label_usando);

		// The blank line separates the app's site string from the sentence.
		msg +=  "\n\n" + getString(R.string.app_name_site);

		return msg;
	}

	// Inflates one row per ExerciseRun, in list order, into exerciseRunListView; removeAllViews
	// runs first so a repeated call does not duplicate rows.
	private void montaListaExecutados() {
		LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
		Typeface tf = getDefaultFontApp();

		this.exerciseRunListView.removeAllViews();
		
		int cont = 0;
		for (final ExerciseRun execution : this.dayTrained.getExercisesRun()) {
			LinearLayout infExercise = (LinearLayout) inflater.inflate(R.layout.row_exercise_day_train, null);

			// Alternate rows are painted white: rows 0 and 2 keep the layout background, rows 1
			// and 3 turn white.
			if (cont % 2 != 0)
				infExercise.setBackgroundColor(getResources().getColor(R.color.white));

			TextView tv = (TextView) infExercise.findViewById(R.id.exOrder);
			tv.setText(execution.getOrder().toString());
			tv.setTypeface(tf);

			tv = (TextView) infExercise.findViewById(R.id.exName);
			tv.setText(execution.getExerciseRun().getName());
			tv.setTypeface(tf);
			// Tapping an exercise name opens the details dialog for that exercise.
			tv.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// exibe detalhes do exercicio
							ExerciseTrainDialog details = null;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								details = new ExerciseTrainDialog(TrainingSummaryActivity.this, execution.getExerciseRun(),getAppThemeLayout());
							} else {
								details = new ExerciseTrainDialog(TrainingSummaryActivity.this, execution.getExerciseRun());
							}
							details.show();
						}
					});

			tv = (TextView) infExercise.findViewById(R.id.exExec);
			// Default labels are for strength exercises; aerobic ones switch to time and speed
			// labels below.
			String series = "S\u00e9ries: ";
			String cargas = "Cargas: ";
			
			// The type is stored as a string and compared with the enum constant's name.
			if (ExerciseType.AEROBIC.name().equals(execution.getExerciseRun().getType())) {
				series = "Tempos: ";
				cargas = "Veloc: ";
			}

			// A run with no executions shows only the two labels, with nothing after them.
			if (execution.getExecutions() != null && !execution.getExecutions().isEmpty()) {
				String separador = "";
				// Brazilian format with exactly two decimals, so a weight of 12.5 prints as
				// "12,50".
				NumberFormat nf = NumberFormat.getInstance(new Locale("pt", "BR"));
				nf.setMinimumFractionDigits(2); 
				nf.setMaximumFractionDigits(2);
				
				for (ExecutionRun exec : execution.getExecutions()) {
					if (ExerciseType.AEROBIC.name().equals(execution.getExerciseRun().getType())) {
						// For aerobic exercises the repetition count is formatted as a time by
						// DateUtils; for others it is printed as the raw number.
						series += separador + DateUtils.getInstance().getTimeFormat(exec.getRepetionCount());
					} else {
						series += separador + exec.getRepetionCount();
					}
					cargas += separador + nf.format(exec.getWeight());
					// The separator is set only after the first value, so three sets read "10 / 8
					// / 6" with no leading slash.
					separador = " / ";
				}
			} 
			
			// Html.fromHtml turns the <br/> into a line break, putting the weights under the
			// series.
			tv.setText(Html.fromHtml(series + "<br/>" + cargas));
			tv.setTypeface(tf);

			this.exerciseRunListView.addView(infExercise);

			cont ++;
		}
	}

	// Splits finish minus start into hours, minutes and seconds by integer division and remainder.
	// For example, 3,725,000 ms is 3725 s, which is 1 h with 125 s left, then 2 min and 5 s,
	// giving "01:02:05".
	private String calculaTempoTotal() {
		Calendar cIni = Calendar.getInstance();
		cIni.setTime(this.dayTrained.getStart());
		Calendar cFim = Calendar.getInstance();
		cFim.setTime(this.dayTrained.getFinish());

		// descobre o tempo de treinamento
		long mliseconds = (cFim.getTimeInMillis() - cIni.getTimeInMillis());
		long segundos, horas, minutos;
		segundos = (mliseconds / 1000);

		horas = segundos / 3600;
		segundos = segundos % 3600;

		minutos = segundos / 60;
		segundos = segundos % 60;

		// The minimum and maximum integer digits are both set to two, so every part is printed
		// with exactly two digits.
		NumberFormat nfTime = NumberFormat.getNumberInstance();
		nfTime.setMaximumIntegerDigits(2);
		nfTime.setMinimumIntegerDigits(2);

		return nfTime.format(horas)+":" + nfTime.format(minutos)+":" + nfTime.format(segundos);

	}

	/**
	 * Volta para a tela de origem ou pergunta se o treino deve ser realizado novamente
	 */
	@Override
	public void onBackPressed() {

		// From the list, the program's athlete is placed in AppContext under "athlete" before
		// returning to the stored activity.
		if (backActivity != null) {
			AppContext.getInstance().addContextProperties("athlete", programTrain.getAthlete());
			carregaTelaVoltando(backActivity);
		}
		else {
			this.openConfirmDialog(
					"Deseja realizar o treino novamente?", 
					this, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// salva a data da ultima vez treinada
							programTrain.setLastDateTrain(new Date());

							// guarda o treino e o dia para executar novamente
							dayTraining.setDaysRun(null);
							// daysRun was cleared just above, so the repeated training starts with
							// no runs, and proxItem is reset to 0 alongside the keys that onCreate
							// reads; the execution screen is then chosen from the type of the
							// day's first exercise.
							AppContext.getInstance().addContextProperties("programTrain", programTrain);
							AppContext.getInstance().addContextProperties("currentTrain", dayTraining);
							AppContext.getInstance().addContextProperties("proxItem", 0);

							// abre a execucao conforme o tipo do primeiro exercicio
							openGoTrain(ExerciseType.valueOf(dayTraining.getExercises().get(0).getExercise().getType()));
						}

					}, null);
		}
	}
	
	// Asks for confirmation, then removes the shown run in the background.
	private void apagaDiaTreinado() {
		this.openConfirmDialog(
				R.string.msg_confirm_remover_dia_treinado, 
				this, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new RemoveDayTrainnedTask(TrainingSummaryActivity.this).execute(dayTrained);
					}
				}, null);
	}
	
	// The options menu is built only when backActivity is set; returning false otherwise leaves
	// the screen without a menu.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// soh analisa os itens de menu se vier de uma tela especifica
		if (backActivity == null)
			return false;
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Task para apagar um Dia treinado
	 */
	public class RemoveDayTrainnedTask extends AsyncTask<Object, Integer, Object> {

		/**
		 * The activity that started the task; its dialogs, toast and back navigation are driven
		 * from here.
		 */
		private TrainingSummaryActivity activity;
		private ProgressDialog progressDialog;
		private String mensagem;
		
		public RemoveDayTrainnedTask(TrainingSummaryActivity activity){
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			// The progress dialog is created once; cancelling it calls cancel(true), which
			// interrupts the background work.
			if (this.progressDialog == null) {
				this.progressDialog = createProcessDialog(this.activity, getString(R.string.label_loading), 
						new DialogInterface.OnCancelListener() { 

					public void onCancel(DialogInterface dialog) {
						// cancela a task
						cancel(true);
					}
				});
				this.progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// A null run leaves an error message and a null result, which onPostExecute shows as
			// an error dialog.
			if (params[0] == null) {
				mensagem = "Erro ao remover Dia treinado. Tente novamente mais tarde";
				return null;
			}

			try {
				DayTrainingRun dayTrainingRun = (DayTrainingRun) params[0]	;
				
				// dia ainda nao enviado ao servidor: remove da lista pendente em SharedPreferences
				if (dayTrainingRun.getId() == null) {
					// A run with no id has never been sent to the server, so removing it only
					// means taking its entry out of the pending list.
					String runRemove = null;
					// Dates inside the stored entries are parsed with this pattern, and the
					// trimmed list is written back with the same Gson, nulls included.
					Gson gson = new GsonBuilder()
					.serializeNulls()
					.setDateFormat("ddMMyyyy-HHmmss")
					.create();

					// pego todos os dados pendentes para envio
					String listaPendentes = getSharePreference("diasTreinoParaEnvio");
					// With no stored list there is nothing to remove, and the task still reports
					// OK.
					if (listaPendentes != null) {
						// The preference holds a JSON list of strings, and each string is an
						// object whose "object" field is a serialized DayTraining.
						List<String> listaDiasTreino = gson.fromJson(listaPendentes, new TypeToken<List<String>>() {}.getType());

						for (String dadoTreino : listaDiasTreino) {
							JSONObject dadoTreinoJSON = new JSONObject(dadoTreino);
							JSONObject dayTrain = dadoTreinoJSON.getJSONObject("object");

							DayTraining dt = gson.fromJson(dayTrain.toString(), DayTraining.class);

							// An entry matches when its day id and order and one of its runs'
							// start and finish equal the shown run; the whole entry string is kept
							// for removal.
							for (DayTrainingRun run : dt.getDaysRun()) {
								// verifica se o dia, o inicio, o fim e a ordem sao iguais
								if (dt.getId().equals(dayTrained.getDayTraining().getId()) && 
										run.getStart().equals(dayTrained.getStart()) && run.getFinish().equals(dayTrained.getFinish())
										&& dt.getOrder().equals(dayTrained.getDayTraining().getOrder())) {
									runRemove = dadoTreino;
									break;
								}
							}

							if (runRemove != null)
								break;
						}

						// The first string equal to the matched entry is removed, and the list is
						// saved back under the same key.
						if (runRemove != null) {
							// remove a execução
							listaDiasTreino.remove(runRemove);

							//salva a lista
							setSharePreference("diasTreinoParaEnvio", gson.toJson(listaDiasTreino));
						}
					}
					// OK is also reported when no pending entry matched.
					mensagem = "OK";
					return mensagem;
				}

				// remove no servidor
			    trainingBO.removeDayRunned(getLoggedUser().getToken(), ((DayTrainingRun)params[0]).getId());

			} catch (Exception e) {
				// Any failure, in parsing or on the server, stores its message and returns null,
				// which leads to the error branch of onPostExecute.
				mensagem = e.getMessage();
				return null;
			}

			mensagem = "OK";
			return mensagem;
		}


		@Override 
		protected void onPostExecute( Object result ) {
			// With a null message nothing is shown.
			if (mensagem != null) {
				if ("OK".equals(mensagem)){
					// Removal is only offered when backActivity is set, so onBackPressed here
					// returns to the stored list screen.
					Toast.makeText(this.activity, TrainingSummaryActivity.this.getResources().getString(R.string.msg_day_trainned_removed), Toast.LENGTH_LONG).show();
					this.activity.onBackPressed();
				}

				else {
					String msg = mensagem;
					// Messages containing "rolled" are replaced by a fixed string resource; any
					// other message is shown as received.
					if (mensagem.contains("rolled"))
						msg = getString(R.string.msg_uc007_treino_treinado);
					// The progress dialog is dismissed before the error dialog opens.
					this.progressDialog.dismiss();
					openErroDialog(msg, this.activity, null);
				}
			}
		}
	}

}
