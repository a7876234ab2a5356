/*
 * Searches training models by name, and optionally by trainer name, through TrainingBO on a
 * background task, then draws them as alternating rows that the user can open or pick. A boolean
 * extra "volta" switches modes. In edit mode a row tap loads the model's days in a second task and
 * opens TrainModelActivity. In copy mode a row tap asks for confirmation and returns the model
 * with result code 12. Both tasks and onActivityResult share listProgramTrain, and
 * montaListaTreinos redraws the rows from it.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import br.com.calnotia.R;
import br.com.calnotia.help.TrainModelListHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.ProgramTrain;

import java.util.List;

public class TrainModelListActivity extends BaseActivity {

	private LinearLayout headerList, trainingListView, trainerNameLayout;
	private EditText nomeModelo, trainerName;
	private TextView titleEmpty;
	private ImageButton pesquisar, novo;
	/**
	 * Null until a search runs, and set back to null when a search fails; montaListaTreinos treats
	 * null the same as an empty list.
	 */
	private List<ProgramTrain> listProgramTrain = null;
	/**
	 * Only its id is used, as the athlete filter of the search; onCreate sets it to 0.
	 */
	private Athlete selecioando = null;
	/**
	 * Runs when the activity object is constructed, so getInstanceBO receives the activity before
	 * onCreate has run.
	 */
	private TrainingBO trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);
	/**
	 * True when opened to copy a model's days; it changes the header, hides the new button, and
	 * changes what a row tap and the back button do.
	 */
	private boolean volta = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_model_list);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_train_model_list_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.trainModelListView));
		setHeaderFont(R.id.textView1);

		try {
			// getExtras returns null when the intent carries no extras, so the catch leaves volta
			// false.
			volta = getIntent().getExtras().getBoolean("volta", false);
		} catch (NullPointerException e) {
			// caso não tenha sido passado
		}

		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		pesquisar = (ImageButton) findViewById(R.id.btoCarregar);
		pesquisar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pesquisar.getWindowToken(), 0);
				carregaModelos();
			}
		});

		novo = (ImageButton) findViewById(R.id.btoNovo);
		novo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(TrainModelListActivity.this, TrainModelActivity.class);
				// Request code 200 is not checked later, because onActivityResult looks only at
				// the result code.
				startActivityForResult(it, 200);
				overridePendingTransition(R.anim.right_out, R.anim.left_in);
			}
		});

		if (volta) {
			TextView header = (TextView) findViewById(R.id.textView1);
			header.setText(R.string.header_copy_days_model);

			novo.setVisibility(View.GONE);
			btoVoltar.setImageResource(R.drawable.navigation_down_item_white);
			// With the new button gone, the search button's right margin is set to zero.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pesquisar.getLayoutParams();
			layoutParams.rightMargin = 0;
		}

		headerList = (LinearLayout) findViewById(R.id.headerList);
		titleEmpty = (TextView) findViewById(R.id.titleEmpty);
		trainingListView = (LinearLayout) findViewById(R.id.trainingListView);

		nomeModelo = (EditText) findViewById(R.id.nomeModelo);
		nomeModelo.requestFocus();
		selecioando = new Athlete();
		selecioando.setId(0l);

		trainerNameLayout = (LinearLayout) findViewById(R.id.trainerNameLayout);
		trainerName = (EditText) findViewById(R.id.trainerName);
		// The trainer field stays visible when the user has no personal trainer, or when
		// getRealAcademy is true or null. In that case only the trainer field's keyboard action
		// starts a search; otherwise the field is hidden and the model name field's action does.
		if (getLoggedUser().getPersonalTrainer() == null
				|| !Boolean.FALSE.equals(getLoggedUser().getPersonalTrainer().getRealAcademy())) {
			trainerName.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(trainerNameLayout.getWindowToken(), 0);
					carregaModelos();
					return true;
				}
			});

		} else {
			trainerNameLayout.setVisibility(LinearLayout.GONE);
			nomeModelo.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nomeModelo.getWindowToken(), 0);
					carregaModelos();
					return true;
				}
			});
		}

		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press on the header shows the first help step.
				TrainModelListHelp.getInstance(TrainModelListActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});

	}

	private void carregaModelos() {
		try {
			// The search only starts when isEmpty returns null for the name field; any other
			// return skips it silently.
			if (isEmpty(nomeModelo) == null) {
				new LoadModelsTask(this).execute();
			}
		} catch (Exception e) {
			Log.e("carregaTreinosAtleta", e.getMessage(), e);
		}
	}

	/**
	 * Shows a cancellable progress dialog, runs the search off the main thread and then redraws
	 * the list.
	 */
	public class LoadModelsTask extends AsyncTask<Object, Integer, Object> {

		private ProgressDialog progressDialog;
		private TrainModelListActivity activity;

		public LoadModelsTask(TrainModelListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Each task instance starts with no dialog, so one is created and shown per execution.
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// After cancel, AsyncTask skips onPostExecute, so the list is not
								// redrawn for a cancelled search.
								LoadModelsTask.this.cancel(true);
							}
						});
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Writes the result straight into the activity's field, using the athlete id and
				// both text fields as filters. Any exception leaves the list null, which then
				// shows the empty message.
				activity.listProgramTrain = trainingBO.seachAllModelsByName(getLoggedUser().getToken(),
						activity.selecioando.getId(), nomeModelo.getText().toString(), trainerName.getText().toString());
			} catch (Exception e) {
				activity.listProgramTrain = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread, so the rows are rebuilt before the dialog closes.
			activity.montaListaTreinos();
			progressDialog.dismiss();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored; any result code 2 is treated as a saved model passed in the
		// "train" extra.
		if (resultCode == 2) {
			ProgramTrain train = null;
			try {
				// Missing data or extras throw here, leaving train null so nothing changes.
				train = (ProgramTrain) data.getExtras().get("train");
			} catch (Exception e) {
			}

			// When no search has run yet, a new model falls through to the next branch, which
			// skips the merge and redraws the empty state.
			if (train != null && train.getId() == null && listProgramTrain != null) {
				// modelo novo: o id so existe no servidor, refaz a pesquisa
				new LoadModelsTask(this).execute();
			} else if (train != null) {
				// The merge only happens for a non-empty list. If the list is empty, the returned
				// model is not added and the redraw still shows the empty message.
				if (listProgramTrain != null && !listProgramTrain.isEmpty()) {
					// ja havia um item da lista como este? Se sim, atualizou ele, se não adiciona na lista
					boolean encontrou = false;
					for (ProgramTrain p : listProgramTrain) {
						// Matches by id and copies only name, status and start into the existing
						// entry; its other fields are kept.
						if (p.getId().equals(train.getId())) {
							encontrou = true;
							p.setName(train.getName());
							p.setStatus(train.getStatus());
							p.setStart(train.getStart());
							break;
						}
					}
					if (!encontrou) {
						listProgramTrain.add(train);
					}
				}
				montaListaTreinos();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("static-access")
	@SuppressLint("InflateParams")
	private void montaListaTreinos() {
		// Null and empty both clear the rows, hide the header and show the empty title.
		if (listProgramTrain == null || listProgramTrain.isEmpty()) {
			trainingListView.removeAllViews();
			headerList.setVisibility(LinearLayout.GONE);
			titleEmpty.setVisibility(TextView.VISIBLE);
		} else {
			final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			trainingListView.removeAllViews();
			int count = 0;
			for (final ProgramTrain item : listProgramTrain) {
				LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_training, null);
				// Rows at odd positions, such as count 1 and 3, get a white background, giving
				// alternating rows.
				if (count % 2 != 0) {
					row.setBackgroundColor(getResources().getColor(R.color.white));
				}

				TextView nome = (TextView) row.findViewById(R.id.nome);
				nome.setText(item.getName());
				nome.setTypeface(getDefaultFontApp());

				TextView status = (TextView) row.findViewById(R.id.status);
				// Only the exact text "ACTIVE" shows "Ativo"; any other status, null included,
				// shows "Inativo", followed by " - " and the trainer's name.
				status.setText(("ACTIVE".equals(item.getStatus()) ? "Ativo" : "Inativo") + " - "
						+ item.getPersonalTrainer().getName());
				status.setTypeface(getDefaultFontApp());

				TextView inicio = (TextView) row.findViewById(R.id.inicio);
				inicio.setText(sdf.format(item.getStart()));
				inicio.setTypeface(getDefaultFontApp());

				// Each row gets its own listener that captures that row's item.
				OnClickListener click = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (volta) {
							// copia todos os dias desse model para os dias atuais do program train onde está sendo feita a edição
							openConfirmDialog(R.string.msg_confirm_copy_train, TrainModelListActivity.this, checkListener,
									null);
						} else {
							// aqui que chama a function para carregar todos os dias com todos os seus itens
							new LoadFullTrainModelTask(TrainModelListActivity.this).execute(item);
						}
					}

					// A field of the anonymous listener, so it is bound to the same item. It
					// returns result code 12 with the model under "programTrain", then closes
					// through onBackPressed, which in copy mode finishes normally.
					DialogInterface.OnClickListener checkListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final Intent data = new Intent();
							data.putExtra("programTrain", item);
							setResult(12, data);

							onBackPressed();
						}
					};
				};

				row.setOnClickListener(click);

				count++;
				trainingListView.addView(row);
			}

			headerList.setVisibility(LinearLayout.VISIBLE);
			titleEmpty.setVisibility(TextView.GONE);
		}

	}

	/**
	 * Takes the model as the first parameter, fills in its days and returns it, or null on
	 * failure.
	 */
	public class LoadFullTrainModelTask extends AsyncTask<Object, Integer, Object> {

		private ProgressDialog progressDialog;
		private TrainModelListActivity activity;

		public LoadFullTrainModelTask(TrainModelListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading));
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			ProgramTrain train = null;
			try {
				if (params != null) {
					train = (ProgramTrain) params[0];
					// params[0] is the list entry itself, so the loaded days stay attached to that
					// entry.
					train.setDaysTrain(trainingBO.getDaysTraining(getLoggedUser().getToken(), train.getId()));
					// The version comes from the first day's trainVersion; with no days, or a null
					// version, it is left unchanged.
					if (!train.getDaysTrain().isEmpty() && train.getDaysTrain().get(0).getTrainVersion() != null) {
						train.setVersao(train.getDaysTrain().get(0).getTrainVersion().intValue());
					}
				}
			} catch (Exception e) {
				// A failure also clears the list field, while the rows already drawn stay on
				// screen until the next redraw.
				activity.listProgramTrain = null;
				train = null;
			}
			return train;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result, from an error or missing params, shows an error toast instead of
			// opening the editor.
			if (result != null) {
				Intent it = new Intent(TrainModelListActivity.this, TrainModelActivity.class);
				it.putExtra("programTrain", (ProgramTrain) result);
				startActivityForResult(it, 0);
				overridePendingTransition(R.anim.right_out, R.anim.left_in);
			} else {
				Toast.makeText(activity, "Erro na recuperação do modelo completo", Toast.LENGTH_LONG).show();
			}
			progressDialog.dismiss();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In copy mode it returns true without calling the base class, so the base menu is not
		// added.
		return volta ? true : super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// In copy mode back returns to the caller; otherwise navigation goes through
		// carregaTelaVoltando with TrainingActivity.
		if (volta) {
			super.onBackPressed();
		} else {
			carregaTelaVoltando(TrainingActivity.class);
		}
	}

}
