/*
 * Shows the user's pending notifications, kept as a JSON array in the "notifications" shared
 * preference, and lets the user resolve or dismiss them. onCreate takes the list from the
 * "notifications" intent extra, or parses the preference if the extra is missing, and
 * montaListaNotificacoes draws one row per PENDING item. Dismissing or resolving runs ResolveTask,
 * which marks the matching stored entries COMPLETED and rewrites the preference. It then starts
 * LoadNotificationTask, which reparses the preference into the list field and redraws the rows.
 * After resolving a single item, ResolveTask also opens a follow-up screen chosen by the
 * notification's type.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calnotia.help.NotificationHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.DayTrainingRun;
import br.com.calnotia.model.domain.Notification;
import br.com.calnotia.model.domain.enumeration.NotificationStatus;
import br.com.calnotia.model.domain.enumeration.NotificationType;
import br.com.calnotia.utility.AppContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotificationsActivity extends BaseActivity {

	/**
	 * Current notifications, replaced wholesale by LoadNotificationTask; row order text and the
	 * context menu both index into this same list.
	 */
	private NotificationsList list;
	private LinearLayout notificationListView;
	private LinearLayout titleEmpty;
	private ImageButton pesquisar;
	private ImageButton dispensarTodos;
	private ImageButton enviar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_notifications_actionbar);

		setDefaultFont((ViewGroup)findViewById(R.id.notificationView));
		setHeaderFont(R.id.textView1);

		notificationListView = (LinearLayout) findViewById(R.id.notificationListView);
		titleEmpty = (LinearLayout) findViewById(R.id.titleEmpty);
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		pesquisar = (ImageButton) findViewById(R.id.btoCarregar);
		pesquisar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pesquisar.getWindowToken(), 0);
				new LoadNotificationTask(NotificationsActivity.this, true).execute();
			}
		});

		dispensarTodos = (ImageButton) findViewById(R.id.btoDispenseAll);
		dispensarTodos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pesquisar.getWindowToken(), 0);

				openConfirmDialog(R.string.msg_dispense_all_notification, NotificationsActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes every notification in the list, not only the pending ones shown,
						// to ResolveTask as Object varargs.
						if(list != null && list.getList() != null && !list.getList().isEmpty()) {
							new ResolveTask(NotificationsActivity.this, true).execute(list.getList().toArray());
						}
					}
				}, null);


			}
		});

		enviar = (ImageButton) findViewById(R.id.btoEnviar);
		// Only users with a personal trainer get the send button; for everyone else it is hidden
		// and has no listener.
		if(getLoggedUser().getPersonalTrainer() != null) {
			enviar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(NotificationsActivity.this, CreateNotificationActivity.class);
					startActivityForResult(it, 0);
				}
			});
		} else {
			enviar.setVisibility(View.GONE);
		}

		((TextView)findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				NotificationHelp.getInstance(NotificationsActivity.this).exibeInstrucoes();
				return true;
			}
		});

		// A NullPointerException here means the intent carried no extras bundle, so list stays
		// null and the fallback below runs.
		try {
			list = (NotificationsList) getIntent().getExtras().getSerializable("notifications");
		} catch (NullPointerException e) { }

		// Falls back to parsing the stored preference; any failure, such as a missing value or
		// malformed JSON, leaves list null, which is then shown as the empty title.
		if(list == null) {
			try {
				list = new NotificationsList(((UserBO)UserBOImp.getInstanceBO(this)).extractedNotifications(new JSONArray(getSharePreference("notifications"))));
			} catch (Exception e) { }
		}

		montaListaNotificacoes();
	}

	/**
	 * Rebuilds all rows from list; called on creation and after every reload, so it must clear old
	 * views first.
	 */
	@SuppressLint("InflateParams")
	private void montaListaNotificacoes() {
		if(list == null || list.getList() == null || list.getList().isEmpty()) {
			notificationListView.removeAllViews();
			titleEmpty.setVisibility(View.VISIBLE);
		} else {
			LayoutInflater inflate = LayoutInflater.from(this);
			notificationListView.removeAllViews();
			// count numbers only the rows actually shown and drives both the row striping and the
			// empty-state check.
			int count = 0;
			for(final Notification item : list.getList()){
				if(NotificationStatus.PENDING.equals(item.getStatus())) {

					LinearLayout row = (LinearLayout)inflate.inflate(R.layout.row_notifications, null);

					// Odd displayed rows get a white background; with pending items at list
					// positions 0 and 2, the second shown row (count 1) turns white even though
					// its list index is 2.
					if (count % 2 != 0) {
						row.setBackgroundColor(getResources().getColor(R.color.white));
					}

					TextView nomeView = (TextView)row.findViewById(R.id.nome);
					// Any type other than the first three, including FINISH_DAY_TRAIN, gets
					// "Comentário do treino", and onCreateContextMenu later tests for that text to
					// retitle the resolve item.
					nomeView.setText(NotificationType.EXPIRATION_EVALUATION.equals(item.getType())?"Avaliação vencida":
						NotificationType.EXPIRATION_PROGRAM_TRAIN.equals(item.getType())?"Treino vencido":
							NotificationType.MESSAGE.equals(item.getType())?"Mensagem":"Comentário do treino");
					nomeView.setTypeface(getDefaultFontApp());

					TextView descricaoView = (TextView)row.findViewById(R.id.descricao);
					// Both branches render the description as HTML; only text containing "<a" also
					// gets LinkMovementMethod so its links respond to taps.
					if(item.getDescription().contains("<a")) {
						descricaoView.setText(Html.fromHtml(item.getDescription()));
						descricaoView.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						descricaoView.setText(Html.fromHtml(item.getDescription()));
					}
					descricaoView.setTypeface(getDefaultFontApp());

					TextView inicioView = (TextView)row.findViewById(R.id.data);
					inicioView.setText(sdfTime.format(item.getStart()));
					inicioView.setTypeface(getDefaultFontApp());

					// position in the full list, read back by the context menu
					TextView order = (TextView)row.findViewById(R.id.order);
					order.setText(list.getList().indexOf(item)+"");
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Athletes get a confirm dialog that dismisses the notification; other
							// users get the row's context menu instead.
							if(getLoggedUser().getAthlete() != null){
								openConfirmDialog(R.string.msg_dispense_notification, NotificationsActivity.this, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new ResolveTask(NotificationsActivity.this, true).execute(item);
									}
								}, null);
							} else {
								openContextMenu(view);
							}
						}
					});

					// Registration is what lets openContextMenu above work and also opens the menu
					// on a long press.
					registerForContextMenu(row);

					count++;
					notificationListView.addView(row);
				}
			}

			// A non-empty list with no pending items still ends up showing the empty title.
			if(count > 0) {
				titleEmpty.setVisibility(View.GONE);
			} else {
				notificationListView.removeAllViews();
				titleEmpty.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu is built only for views with id widget0; any other registered view gets just
		// the superclass menu.
		if (v.getId()==R.id.widget0) {

			getMenuInflater().inflate(R.menu.activity_notification_context, menu);

			MenuItem resolve = menu.findItem(R.id.menu_resolve);
			MenuItem dispense = menu.findItem(R.id.menu_dispense);
			MenuItem responde = menu.findItem(R.id.menu_responde);
			final TextView orderView = (TextView)v.findViewById(R.id.order);
			TextView nomeView = ((TextView)v.findViewById(R.id.nome));
			if(nomeView.getText().toString().contains("Comentário do treino")) resolve.setTitle(R.string.label_ver);

			// Parses the index stored in the row's order view back into the current list to find
			// the notification the row shows.
			final Notification not = list.getList().get(Integer.parseInt(orderView.getText().toString()));

			// Resolve passes dispense false, so after saving, ResolveTask opens the follow-up
			// screen for this notification's type.
			resolve.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					new ResolveTask(NotificationsActivity.this, false).execute(not);
					return true;
				}
			});

			// Dismiss passes dispense true, so the task only marks it completed and reloads.
			dispense.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					new ResolveTask(NotificationsActivity.this, true).execute(not);
					return true;
				}
			});

			// Replying is offered only for FINISH_DAY_TRAIN; the notification travels to
			// CreateNotificationActivity as the "notification" extra.
			if(NotificationType.FINISH_DAY_TRAIN.equals(not.getType())) {
				responde.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent it = new Intent(NotificationsActivity.this, CreateNotificationActivity.class);
						it.putExtra("notification",not);
						startActivityForResult(it, 0);
						return true;
					}
				});
			} else {
				responde.setVisible(false);
			}
		}
	}

	/**
	 * Marks the given notifications COMPLETED in the stored preference, then reloads the list and,
	 * when not dismissing, navigates by type.
	 */
	public class ResolveTask extends AsyncTask<Object, Integer, Object> {

		private NotificationsActivity activity;
		private ProgressDialog progressDialog;
		private Notification notificationResolve;
		private List<Notification> notificationsList;
		private Boolean dispense;
		public ResolveTask(NotificationsActivity activity,  Boolean dispense) {
			this.activity = activity;
			this.dispense = dispense;
		}
		@Override
		protected void onPreExecute() {
			if(progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the progress dialog cancels the task, so onPostExecute and
						// its reload do not run.
						cancel(true);
					}
				});
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... notifications) {
			try {
				notificationsList = new ArrayList<Notification>();
				for(Object not : notifications) {
					notificationsList.add((Notification)not);
				}

				// notificationResolve is set only for a single-item call, so dismiss-all with
				// several items never triggers follow-up navigation.
				if(notifications.length == 1) notificationResolve = (Notification)notifications[0];

				String jsonArray = getSharePreference("notifications");
				// With an empty or missing preference nothing is written, yet the task still
				// returns true and the list is reloaded.
				if(jsonArray != null && !"".equals(jsonArray)) {
					List<Notification> notGravadas = ((UserBO)UserBOImp.getInstanceBO(getApplicationContext())).extractedNotifications(new JSONArray(jsonArray));

					// For each passed notification the first stored entry with an equal id is
					// marked COMPLETED; the preference is rewritten after every outer pass, so
					// three items cause three writes, the last holding all changes.
					for(Notification notAtual : notificationsList) {
						for(Notification not : notGravadas) {
							if(not.getId().equals(notAtual.getId())) {
								not.setStatus(NotificationStatus.COMPLETED);
								break;
							}
						}

						// Dates are written as ddMMyyyy-HHmmss and nulls are kept as explicit JSON
						// nulls in the stored array.
						Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").create();
						setSharePreference("notifications", gson.toJson(notGravadas));

					}
				}
			} catch (Exception e) {
				// Any failure returns false, which onPostExecute answers with no reload, no
				// navigation and no message.
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			progressDialog.dismiss();

			// Both paths reload; only resolve then branches: EXPIRATION_EVALUATION starts a
			// body-state task, EXPIRATION_PROGRAM_TRAIN opens MountTrainHeaderActivity,
			// FINISH_DAY_TRAIN fetches the run whose id is getItem(), and other types only reload.
			if(Boolean.TRUE.equals(result)) {
				if(dispense) {
					new LoadNotificationTask(NotificationsActivity.this, true).execute();
				} else {
					new LoadNotificationTask(NotificationsActivity.this, true).execute();
					if(notificationResolve != null) {
						if(NotificationType.EXPIRATION_EVALUATION.equals(notificationResolve.getType())) {
							new BodyStateActivity.NewBodyStateAthleteTask(NotificationsActivity.this).execute();
						} else if(NotificationType.EXPIRATION_PROGRAM_TRAIN.equals(notificationResolve.getType())) {
							carregaTela(MountTrainHeaderActivity.class);
						} else if(NotificationType.FINISH_DAY_TRAIN.equals(notificationResolve.getType())) {
							new GetFullDayTrainingRunTask(NotificationsActivity.this).execute(notificationResolve.getItem());
						}
					}
				}
			}
		}
	}

	/**
	 * Reparses the stored preference in the background and redraws the rows; process decides
	 * whether a progress dialog is shown.
	 */
	public class LoadNotificationTask extends AsyncTask<Object, Integer, Object> {

		private NotificationsActivity activity;
		private ProgressDialog progressDialog;
		private Boolean process;

		public LoadNotificationTask(NotificationsActivity activity, Boolean process) {
			this.activity = activity;
			this.process = process;
		}

		@Override
		protected void onPreExecute() {
			if(process && progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				String jsonArray = getSharePreference("notifications");
				if(jsonArray != null && !"".equals(jsonArray)) {
					List<Notification> notGravadas = ((UserBO)UserBOImp.getInstanceBO(getApplicationContext())).extractedNotifications(new JSONArray(jsonArray));
					return notGravadas;
				} else {
					// Returning null for an empty preference makes onPostExecute wrap a null list,
					// which montaListaNotificacoes shows as the empty title.
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// result is either the parsed list or null, since doInBackground returns nothing else.
			list = new NotificationsList((List<Notification>)result);

			if(progressDialog != null) progressDialog.dismiss();

			montaListaNotificacoes();
		}
	}

	/**
	 * Serializable wrapper so the notification list can be passed as the "notifications" intent
	 * extra that onCreate reads.
	 */
	public static class NotificationsList implements Serializable {
		public NotificationsList(List<Notification> list) {
			super();
			this.list = list;
		}
		private List<Notification> list;

		public List<Notification> getList() {
			return list;
		}
		public void setList(List<Notification> list) {
			this.list = list;
		}

	}

	/**
	 * Loads a full day training run by id with the logged user's token, stores its program and day
	 * training in AppContext and opens TrainingSummaryActivity.
	 */
	public class GetFullDayTrainingRunTask extends AsyncTask<Object, Integer, Object> {

		private ProgressDialog progressDialog;
		private NotificationsActivity activity;

		public GetFullDayTrainingRunTask(NotificationsActivity activity) {
			this.activity = activity;
		}


		@Override
		protected void onPreExecute() {
			if(progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading));
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {

			DayTrainingRun ret = null;
			try {
				TrainingBO trainingBO = (TrainingBO)TrainingBOImp.getInstanceBO(activity);
				ret = trainingBO.getFullDayTrainingRun(getLoggedUser().getToken(), (Long)params[0]);
				// Replaces the day training's runs with a fresh list holding only this run.
				ret.getDayTraining().setDaysRun(new ArrayList<DayTrainingRun>());
				ret.getDayTraining().getDaysRun().add(ret);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a null result from the business call, leads onPostExecute
				// to show an error dialog instead of navigating.
				ret = null;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {
			if(result != null) {
				DayTrainingRun dayTrainingRun = (DayTrainingRun)result;
				AppContext.getInstance().addContextProperties("programTrain", dayTrainingRun.getDayTraining().getProgramTrain());
				AppContext.getInstance().addContextProperties("currentTrain", dayTrainingRun.getDayTraining());
				AppContext.getInstance().addContextProperties("backFunction", TrainResultsActivity.class);
				progressDialog.dismiss();
				activity.carregaTela(TrainingSummaryActivity.class);
			} else {
				progressDialog.dismiss();
				openErroDialog("Não foi possível carregar o treino, tente novamente mais tarde!", activity, null);
			}
		}
	}
}
