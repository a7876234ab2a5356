/*
 * Shared base screen for the app. On creation it copies stored preferences into AppContext and
 * installs a gesture detector that turns long horizontal flings into the slideToLeft and
 * slideToRight hooks. The logged-in user comes from AppContext, or is rebuilt from the
 * "loggedUser" preference, and parameter lookup, the training flow and trainer rating all start
 * from it. Navigation helpers start another screen, finish this one and animate the change. The
 * two AsyncTasks show a progress dialog, call a business object off the UI thread, then report
 * through a toast, an error dialog or a screen change. Dialogs share the theme from getAppTheme; a
 * custom dialog body is read from layoutEspecifico, which must be set right before the call
 * because it is cleared afterwards.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.Notification;
import br.com.calnotia.model.domain.PersonalTrainer;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.model.domain.enumeration.NotificationStatus;
import br.com.calnotia.model.domain.enumeration.NotificationType;
import br.com.calnotia.model.exceptions.AppException;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.SharedPreferencesUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Tela base do aplicativo: usuario logado, fontes, tema, dialogos, navegacao e utilitarios comuns.
 */
@SuppressLint("SimpleDateFormat")
public class BaseActivity extends AppCompatActivity {

	/**
	 * Request code for openSelectImage; the picked image comes back in onActivityResult under this
	 * code.
	 */
	public static final int RESULT_LOAD_IMAGE = 1;

	protected ImageButton btoVoltar;
	/**
	 * Three formats: plain dates for openDatePicker, full date-time for openTimePicker, and
	 * hour:minute for openOnlyTimePicker.
	 */
	protected SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	protected SimpleDateFormat sdfTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	protected SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");
	/**
	 * Last dialog built from layoutEspecifico by mostraDialogoEspecifico; it is replaced on each
	 * such call.
	 */
	protected AlertDialog confirmarDialog;
	/**
	 * Custom body for the next openConfirmDialog or openNeutroDialog called with a null message.
	 * mostraDialogoEspecifico sets it back to null, so it must be filled again before every custom
	 * dialog.
	 */
	protected LinearLayout layoutEspecifico;

	/**
	 * Created in onCreate; dispatchTouchEvent skips it while it is still null.
	 */
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills AppContext before any screen code runs, so getAppTheme and the other readers see
		// the stored values.
		carregaPreferenciasApp();

		// Minimum horizontal travel of 100 dp in pixels; at density 2.0 this is 200 px.
		final float minimo = 100 * getResources().getDisplayMetrics().density;
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Android can pass a null start event to onFling, and then no distance can be
				// measured.
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// A swipe counts only when it travels farther than the minimum, its horizontal
				// travel is more than twice its vertical travel, and its horizontal speed is above
				// 200 px/s. Example at density 2.0: dx = -250 and dy = 60 give 250 > 200 and 250 >
				// 120, so with enough speed slideToLeft runs (a negative dx means the finger moved
				// left).
				if (Math.abs(dx) > minimo && Math.abs(dx) > Math.abs(dy) * 2 && Math.abs(velocityX) > 200) {
					if (dx < 0) {
						slideToLeft();
					} else {
						slideToRight();
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Carrega no AppContext as preferencias gravadas por AppSettingsActivity.
	 */
	private void carregaPreferenciasApp() {
		AppContext ctx = AppContext.getInstance();
		// Boolean settings are copied only when AppContext has no value for them yet, so a value
		// already set in this process wins over the stored one.
		for (String nome : new String[] { "sound", "vibration", "gesture", "notification", "notificationSound" }) {
			String valor = getSharePreference(nome);
			if (ctx.getContextProperties(nome) == null && valor != null) {
				ctx.addContextProperties(nome, Boolean.valueOf(valor));
			}
		}
		// Integer settings; a stored value that is not a number is skipped silently and the key
		// stays unset, so getAppTheme then falls back to the dark theme.
		for (String nome : new String[] { "gesturePrecision", "theme" }) {
			String valor = getSharePreference(nome);
			if (ctx.getContextProperties(nome) == null && valor != null) {
				try {
					ctx.addContextProperties(nome, Integer.valueOf(valor));
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch first and its result is ignored, so the views still get
		// every event, swipes included.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Empty hooks for subclasses to override; they run from onFling when a qualifying swipe goes
	 * left or right.
	 */
	protected void slideToLeft() {
	}

	protected void slideToRight() {
	}

	// ---------------------------------------------------------------- usuario

	public User getLoggedUser() {
		// The in-memory user is used first. Otherwise the user is rebuilt from the JSON stored
		// under "loggedUser" and cached. Any failure, such as a missing preference or bad JSON,
		// gives null, which enviaTelaPrincipal and treinar treat as logged out.
		User user = AppContext.getInstance().getLoggedUser();
		if (user == null) {
			try {
				user = new User(new JSONObject(getSharePreference("loggedUser")));
				AppContext.getInstance().setLoggedUser(user);
			} catch (Exception e) {
				user = null;
			}
		}
		return user;
	}

	/**
	 * A token is usable only when it is non-null, not blank and not the literal text "null".
	 */
	protected boolean validaToken(String token) {
		return token != null && token.trim().length() > 0 && !"null".equals(token);
	}

	protected String getParamValue(String paramLabel) {
		User user = getLoggedUser();
		if (user == null || user.getParameters() == null || paramLabel == null) {
			return null;
		}
		String parametros = user.getParameters().trim();
		// JSON form: a missing key, a JSON null or malformed text all give null.
		if (parametros.startsWith("{")) {
			try {
				JSONObject o = new JSONObject(parametros);
				return o.isNull(paramLabel) ? null : o.getString(paramLabel);
			} catch (Exception e) {
				return null;
			}
		}
		// Plain form: entries are split on ';' or a newline and each one is "key=value". The first
		// matching key wins and its value is trimmed. For example, "a=1;b= 2" with label "b" gives
		// "2". An entry that starts with '=' is skipped because i must be greater than 0.
		for (String item : parametros.split("[;\n]")) {
			int i = item.indexOf('=');
			if (i > 0 && paramLabel.equals(item.substring(0, i).trim())) {
				return item.substring(i + 1).trim();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- fontes e tema

	public Typeface getDefaultFontApp() {
		return Typeface.DEFAULT;
	}

	public Typeface getDefaultFontHeader() {
		return Typeface.DEFAULT_BOLD;
	}

	public void setDefaultFont(ViewGroup view) {
		if (view == null) {
			return;
		}
		// Walks the whole view tree recursively. Every TextView, including subclasses such as
		// EditText and Button, gets the app font.
		for (int i = 0; i < view.getChildCount(); i++) {
			View filho = view.getChildAt(i);
			if (filho instanceof ViewGroup) {
				setDefaultFont((ViewGroup) filho);
			} else if (filho instanceof TextView) {
				TextView texto = (TextView) filho;
				// Keeps each view's own style, such as bold or italic, and swaps only the
				// typeface; a view without a typeface gets normal style.
				texto.setTypeface(getDefaultFontApp(), texto.getTypeface() != null ? texto.getTypeface().getStyle() : Typeface.NORMAL);
			}
		}
	}

	protected void setHeaderFont(int viewId) {
		View view = findViewById(viewId);
		// Ids that are missing or not a TextView are ignored.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(getDefaultFontHeader());
		}
	}

	public void setDialogFontColor(ViewGroup view) {
		if (view == null) {
			return;
		}
		// Text is dark (default_text) on the light theme and white on the dark one, so dialog text
		// stays readable.
		int cor = getAppTheme() == AlertDialog.THEME_HOLO_LIGHT ? getResources().getColor(R.color.default_text) : Color.WHITE;
		for (int i = 0; i < view.getChildCount(); i++) {
			View filho = view.getChildAt(i);
			if (filho instanceof ViewGroup) {
				setDialogFontColor((ViewGroup) filho);
			} else if (filho instanceof TextView) {
				((TextView) filho).setTextColor(cor);
			}
		}
	}

	protected int getAppTheme() {
		// Theme value 1 means light. Any other value, or no stored value at all, means dark. The
		// value is an Integer because carregaPreferenciasApp stores it with Integer.valueOf.
		Integer tema = (Integer) AppContext.getInstance().getContextProperties("theme");
		return tema != null && tema == 1 ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK;
	}

	protected int getAppThemeLayout() {
		// Maps the current theme to the matching Holo dialog style without an action bar.
		return getAppTheme() == AlertDialog.THEME_HOLO_LIGHT ? android.R.style.Theme_Holo_Light_Dialog_NoActionBar
				: android.R.style.Theme_Holo_Dialog_NoActionBar;
	}

	protected void configuraActionBar(int layoutId) {
		// Replaces the action bar content with the given layout, which is inflated by the support
		// library.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(layoutId);
	}

	// ---------------------------------------------------------------- campos

	protected View isEmpty(EditText edit) {
		// Whitespace-only text counts as empty. The field is returned so the caller can focus or
		// collect it, and null means it is filled.
		if (edit.getText() == null || edit.getText().toString().trim().length() == 0) {
			edit.setError("Campo obrigatório.");
			return edit;
		}
		return null;
	}

	protected void setError(int msg, EditText edit) {
		// Shows the message on the field and moves focus there, so the user sees the first invalid
		// input.
		edit.setError(getString(msg));
		edit.requestFocus();
	}

	/**
	 * Aceita virgula ou ponto nos campos decimais (os chamadores trocam "," por ".").
	 */
	protected void setDecimalListener(ViewGroup view) {
		if (view == null) {
			return;
		}
		for (int i = 0; i < view.getChildCount(); i++) {
			View filho = view.getChildAt(i);
			if (filho instanceof ViewGroup) {
				setDecimalListener((ViewGroup) filho);
			} else if (filho instanceof EditText) {
				EditText edit = (EditText) filho;
				int tipo = edit.getInputType();
				// Only fields declared as decimal numbers are changed. setKeyListener also resets
				// the input type from the listener, so the decimal number type is set again
				// afterwards to keep the numeric keyboard.
				if ((tipo & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER && (tipo & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
					edit.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
					edit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
			}
		}
	}

	protected void montaTiposExercicio(Spinner spinner) {
		List<String> tipos = new ArrayList<String>();
		// Position 0 is the "<Selecione>" placeholder, so ExerciseType.values()[k] sits at spinner
		// position k + 1.
		tipos.add("<Selecione>");
		for (ExerciseType tipo : ExerciseType.values()) {
			tipos.add(tipo.getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, tipos);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		spinner.setAdapter(adapter);
	}

	/**
	 * Numero do exercicio no dia; exercicios agrupados (intervalo 0 junta com o seguinte) dividem o numero: 3.1, 3.2.
	 */
	public static String ordemVirtual(DayTraining day, ExerciseExecution execution, boolean comTotal) {
		// A null day or a null exercise list gives an empty label.
		if (day == null || day.getExercises() == null) {
			return "";
		}
		List<ExerciseExecution> exercicios = day.getExercises();
		String ordem = "";
		int numero = 1;
		int sub = 1;
		boolean anteriorJunta = false;
		for (int i = 0; i < exercicios.size(); i++) {
			ExerciseExecution ex = exercicios.get(i);
			// Aerobic exercises never group, even with an interval of 0.
			boolean aerobico = ex.getExercise() != null && ExerciseType.AEROBIC.name().equals(ex.getExercise().getType());
			// An interval of 0 joins an exercise with the next one, except the last exercise,
			// which has nothing to join.
			boolean juntaProximo = !aerobico && ex.getInterval() != null && ex.getInterval() == 0 && i < exercicios.size() - 1;
			// Worked case, all non-aerobic with intervals 60,0,0,60,60: the labels are "1", "2.1",
			// "2.2", "2.3", "3", and numero ends at 4. The third "2.x" entry closes its group
			// because anteriorJunta is true while juntaProximo is false, and only then does numero
			// advance and sub reset.
			String label = (juntaProximo || anteriorJunta) ? numero + "." + sub++ : String.valueOf(numero);
			if (!juntaProximo) {
				numero++;
				sub = 1;
			}
			anteriorJunta = juntaProximo;
			// Compares by identity, so execution must be the very object in the day's list.
			// Otherwise the label stays empty and comTotal gives only "/total".
			if (ex == execution) {
				ordem = label;
			}
		}
		// numero starts at 1 and advances once per group, so numero - 1 is the number of groups;
		// the example above gives "/3".
		return comTotal ? ordem + "/" + (numero - 1) : ordem;
	}

	// ---------------------------------------------------------------- navegacao

	protected void carregaTela(Class<?> tela) {
		// Finishing this screen keeps it out of the back stack. The animation is set after
		// startActivity and finish, as overridePendingTransition requires.
		startActivity(new Intent(this, tela));
		finish();
		overridePendingTransition(R.anim.right_out, R.anim.left_in);
	}

	protected void carregaTelaVoltando(Class<?> tela) {
		startActivity(new Intent(this, tela));
		finish();
		// Same as carregaTela but with the opposite slide animations, for moves back toward the
		// start.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	protected void enviaTelaPrincipal() {
		// With a logged user this goes to MainActivity, otherwise to LoginActivity.
		carregaTelaVoltando(getLoggedUser() != null ? MainActivity.class : LoginActivity.class);
	}

	protected void openGoTrain(ExerciseType type) {
		// Aerobic opens the aerobic training screen; any other type, null included, opens
		// GoTrainActivity.
		carregaTela(ExerciseType.AEROBIC.equals(type) ? GoAerobicTrainActivity.class : GoTrainActivity.class);
	}

	protected void treinar() {
		// Users with an athlete record load their active program in the background. Users without
		// one open LoadProgramTrainActivity directly.
		User user = getLoggedUser();
		if (user == null) {
			enviaTelaPrincipal();
		} else if (user.getAthlete() != null) {
			new TreinarTask().execute(user.getAthlete().getId());
		} else {
			carregaTela(LoadProgramTrainActivity.class);
		}
	}

	/**
	 * Carrega o treino ativo do aluno (id) e abre a selecao do dia.
	 */
	protected class TreinarTask extends AsyncTask<Long, Integer, Object> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// The dialog can be cancelled. Cancelling calls cancel(true), and AsyncTask then runs
			// onCancelled instead of onPostExecute, so no navigation happens.
			progressDialog = createProcessDialog(BaseActivity.this, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Long... params) {
			try {
				TrainingBO bo = (TrainingBO) TrainingBOImp.getInstanceBO(BaseActivity.this);
				List<ProgramTrain> treinos = bo.seachTrainings(getLoggedUser().getToken(), params[0]);
				if (treinos != null) {
					for (ProgramTrain treino : treinos) {
						// Takes the first program, in the order the business object returns them,
						// whose status is null, "ACTIVE" or "Ativo".
						if (treino.getStatus() == null || "ACTIVE".equals(treino.getStatus()) || "Ativo".equals(treino.getStatus())) {
							return treino;
						}
					}
				}
				return "Você não possui treino ativo.";
			} catch (Exception e) {
				// The text can be null when the exception has no message.
				return mensagemErro(e);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			progressDialog.dismiss();
			if (result instanceof ProgramTrain) {
				// The program and the calling screen's class are handed to
				// DayTrainingSelectActivity through AppContext. They must be stored before
				// carregaTela starts that screen.
				AppContext.getInstance().addContextProperties("programTrain", result);
				AppContext.getInstance().addContextProperties("backFunction", BaseActivity.this.getClass());
				carregaTela(DayTrainingSelectActivity.class);
			} else {
				openErroDialog((String) result, BaseActivity.this, null);
			}
		}
	}

	protected void montaMenuPadrao(Menu menu) {
		// No item id is used, and order 100 places the entry after items with a lower order value.
		menu.add(Menu.NONE, Menu.NONE, 100, "Início").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				enviaTelaPrincipal();
				return true;
			}
		});
	}

	protected void compartilharTexto(String titulo, String assunto, String texto) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, assunto);
		it.putExtra(Intent.EXTRA_TEXT, texto);
		// The chooser always opens, with titulo as its header, even when a default sharing app
		// exists.
		startActivity(Intent.createChooser(it, titulo));
	}

	/**
	 * O aluno avalia o treinador: a nota segue como notificacao (mensagem) para o treinador.
	 */
	protected void avaliarPersonal(final boolean avaliacaoFisica, final PersonalTrainer personal, final Athlete athlete) {
		// The trainer id is required because it becomes the notification's recipient.
		if (personal == null || personal.getId() == null) {
			openErroDialog("Treinador não encontrado.", this, null);
			return;
		}
		// A margin of 16 dp in pixels, used for the top and sides of the dialog body.
		int margem = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout corpo = new LinearLayout(this);
		corpo.setOrientation(LinearLayout.VERTICAL);
		corpo.setPadding(margem, margem, margem, 0);
		final RatingBar nota = new RatingBar(this);
		nota.setNumStars(5);
		// Whole-star steps, so the int cast of the rating below loses nothing.
		nota.setStepSize(1f);
		corpo.addView(nota, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final EditText comentario = new EditText(this);
		comentario.setHint("Comentário (opcional)");
		corpo.addView(comentario, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setDefaultFont(corpo);

		new AlertDialog.Builder(this, getAppTheme())
				.setTitle("Avaliar " + (personal.getName() != null ? personal.getName() : "treinador"))
				.setView(corpo)
				.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A rating of 0 only shows a toast and nothing is sent. The builder's
						// positive button still closes the dialog.
						if (nota.getRating() < 1) {
							Toast.makeText(BaseActivity.this, "Escolha uma nota de 1 a 5.", Toast.LENGTH_SHORT).show();
							return;
						}
						// Uses the given athlete, or else the logged user's athlete, for the name
						// in the text.
						Athlete aluno = athlete != null ? athlete : getLoggedUser().getAthlete();
						// The text uses HTML line breaks, and newlines in the comment are turned
						// into <br/>. With 4 stars, a training rating and no athlete, it reads
						// "Avaliação de aluno sobre o treino:<br/><br/>Nota: 4 de 5".
						String texto = "Avaliação de " + (aluno != null ? aluno.getName() : "aluno")
								+ (avaliacaoFisica ? " sobre a avaliação física" : " sobre o treino")
								+ ":<br/><br/>Nota: " + (int) nota.getRating() + " de 5";
						if (comentario.getText().toString().trim().length() > 0) {
							texto += "<br/>" + comentario.getText().toString().trim().replace("\n", "<br/>");
						}
						Notification notification = new Notification();
						notification.setStart(new Date());
						notification.setStatus(NotificationStatus.PENDING);
						notification.setType(NotificationType.MESSAGE);
						// The notification is addressed to the trainer's id, starts now, and is
						// sent as a pending message.
						notification.setIdUser(personal.getId());
						notification.setNameUser("PT");
						notification.setDescription(texto);
						new AvaliarPersonalTask().execute(notification);
					}
				})
				.setNegativeButton(R.string.label_dialog_cancel, null)
				.show();
	}

	private class AvaliarPersonalTask extends AsyncTask<Notification, Integer, String> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// This dialog cannot be cancelled, so the user waits for the send to finish.
			progressDialog = createProcessDialog(BaseActivity.this, getString(R.string.label_loading));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Notification... params) {
			try {
				UserBO bo = (UserBO) UserBOImp.getInstanceBO(getApplicationContext());
				// A null return means success; otherwise it returns the text shown in the error
				// dialog.
				bo.sendNotification(getLoggedUser().getToken(), params[0]);
				return null;
			} catch (Exception e) {
				String msg = mensagemErro(e);
				// Falls back to a generic text when the exception has no message.
				return msg != null ? msg : "Erro ao enviar a avaliação. Tente novamente mais tarde.";
			}
		}

		@Override
		protected void onPostExecute(String erro) {
			progressDialog.dismiss();
			if (erro == null) {
				Toast.makeText(BaseActivity.this, "Avaliação enviada ao treinador.", Toast.LENGTH_LONG).show();
			} else {
				openErroDialog(erro, BaseActivity.this, null);
			}
		}
	}

	protected String mensagemErro(Exception e) {
		// An AppException carrying a string resource gets the localized text. Anything else gets
		// the raw exception message, which may be null.
		if (e instanceof AppException && ((AppException) e).getAndroidMessage() != null) {
			return getString(((AppException) e).getAndroidMessage());
		}
		return e.getMessage();
	}

	// ---------------------------------------------------------------- dialogos

	protected void openErroDialog(String msg, Context activity, DialogInterface.OnClickListener ok) {
		// A null listener means OK only closes the dialog.
		new AlertDialog.Builder(activity, getAppTheme())
				.setTitle("Erro")
				.setMessage(msg)
				.setPositiveButton(R.string.label_dialog_ok, ok)
				.show();
	}

	protected void openErroDialog(int msg, Context activity, DialogInterface.OnClickListener ok) {
		openErroDialog(getString(msg), activity, ok);
	}

	/**
	 * Confirmacao Sim/Nao. Com msg 0 o corpo e layoutEspecifico, e o dialogo fica em confirmarDialog.
	 */
	protected void openConfirmDialog(int msg, Context activity, DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
		// Message id 0 becomes a null message, which selects the custom layoutEspecifico body.
		openConfirmDialog(msg != 0 ? getString(msg) : null, activity, sim, nao);
	}

	protected void openConfirmDialog(String msg, Context activity, DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, getAppTheme());
		// The custom body is used only when the message is null and a layout is set. It gets
		// OK/Cancel buttons, while the plain form uses Sim/Não. A null message without a layout
		// shows a confirmation with no text.
		if (msg == null && layoutEspecifico != null) {
			builder.setView(layoutEspecifico)
					.setPositiveButton(R.string.label_dialog_ok, sim)
					.setNegativeButton(R.string.label_dialog_cancel, nao);
			mostraDialogoEspecifico(builder);
		} else {
			builder.setTitle("Confirmação")
					.setMessage(msg)
					.setPositiveButton("Sim", sim)
					.setNegativeButton("Não", nao)
					.show();
		}
	}

	protected void openNeutroDialog(String msg, String title, Context activity) {
		openNeutroDialog(msg, title, activity, null);
	}

	protected void openNeutroDialog(String msg, String title, Context activity, DialogInterface.OnClickListener ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, getAppTheme())
				.setTitle(title)
				.setPositiveButton(R.string.label_dialog_ok, ok);
		// Same rule as openConfirmDialog: a null message plus a layout shows the custom body.
		if (msg == null && layoutEspecifico != null) {
			builder.setView(layoutEspecifico);
			mostraDialogoEspecifico(builder);
		} else {
			builder.setMessage(msg).show();
		}
	}

	private void mostraDialogoEspecifico(AlertDialog.Builder builder) {
		// Applies the app font to the body and keeps the built dialog in confirmarDialog.
		// layoutEspecifico is cleared before showing so a later null-message dialog does not
		// attach the same view again.
		setDefaultFont(layoutEspecifico);
		confirmarDialog = builder.create();
		layoutEspecifico = null;
		confirmarDialog.show();
	}

	protected void openListDialog(String title, List<String> items, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, getAppTheme());
		if (title != null) {
			builder.setTitle(title);
		}
		// A null title leaves the list without a header.
		builder.setItems(items.toArray(new CharSequence[items.size()]), listener).show();
	}

	protected void openDatePicker(String data, DatePickerDialog.OnDateSetListener listener) {
		// Starts at today. A null or unparsable date silently falls back to today.
		Calendar c = Calendar.getInstance();
		try {
			if (data != null) {
				c.setTime(sdf.parse(data));
			}
		} catch (ParseException e) {
		}
		// Calendar and DatePickerDialog both use zero-based months, so the month passes through
		// unchanged.
		new DatePickerDialog(this, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	protected void openTimePicker(String dataHora, TimePickerDialog.OnTimeSetListener listener) {
		// Expects text like sdfTime; only the hour and minute are used.
		abreTimePicker(dataHora, sdfTime, listener);
	}

	protected void openOnlyTimePicker(String hora, TimePickerDialog.OnTimeSetListener listener) {
		// Expects "HH:mm" text, such as "07:30".
		abreTimePicker(hora, sdfHour, listener);
	}

	private void abreTimePicker(String texto, SimpleDateFormat formato, TimePickerDialog.OnTimeSetListener listener) {
		Calendar c = Calendar.getInstance();
		try {
			if (texto != null) {
				c.setTime(formato.parse(texto));
			}
		} catch (ParseException e) {
		}
		// true selects the 24-hour clock.
		new TimePickerDialog(this, listener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
	}

	protected ProgressDialog createProcessDialog(Context context, String msg) {
		// Indeterminate and not cancellable. The three-argument overload makes it cancellable and
		// attaches the listener.
		ProgressDialog progressDialog = new ProgressDialog(context, getAppTheme());
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	protected ProgressDialog createProcessDialog(Context context, String msg, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog progressDialog = createProcessDialog(context, msg);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(cancelListener);
		return progressDialog;
	}

	// ---------------------------------------------------------------- imagens

	protected void openSelectImage() {
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		// The crop and size extras are honored only by picker apps that support them.
		// "return-data" asks for the cropped bitmap in the result intent.
		it.putExtra("crop", "true");
		it.putExtra("aspectX", 1);
		it.putExtra("aspectY", 1);
		it.putExtra("outputX", 256);
		it.putExtra("outputY", 256);
		it.putExtra("return-data", true);
		try {
			startActivityForResult(it, RESULT_LOAD_IMAGE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Nenhum aplicativo de imagens encontrado.", Toast.LENGTH_SHORT).show();
		}
	}

	public Bitmap getImageBitmap(byte[] imagem) {
		// Null or empty data gives null. BitmapFactory also returns null for bytes it cannot
		// decode.
		if (imagem == null || imagem.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(imagem, 0, imagem.length);
	}

	protected byte[] getImageBytes(ImageView image) {
		Drawable drawable = image.getDrawable();
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap;
		// A BitmapDrawable's own bitmap is reused. Other drawables are drawn onto a new bitmap
		// whose intrinsic size is clamped to at least 1 px, since drawables without a size report
		// -1.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int largura = Math.max(1, drawable.getIntrinsicWidth());
			int altura = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, largura, altura);
			drawable.draw(canvas);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90, which has no alpha channel, so any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	protected byte[] getImagemRedimensionada(Bitmap bitmap) {
		// Images larger than 640 px on either side are scaled down keeping their aspect ratio. For
		// 1280x960 the scale is min(0.5, 0.667) = 0.5, giving 640x480. Smaller images are only
		// re-encoded, at JPEG quality 80.
		int maximo = 640;
		int largura = bitmap.getWidth();
		int altura = bitmap.getHeight();
		if (largura > maximo || altura > maximo) {
			float escala = Math.min((float) maximo / largura, (float) maximo / altura);
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(largura * escala)), Math.max(1, Math.round(altura * escala)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- preferencias e json

	protected String getSharePreference(String name) {
		// These three helpers delegate to SharedPreferencesUtil with this activity as the context.
		return SharedPreferencesUtil.getSharePreference(name, this);
	}

	protected void setSharePreference(String name, String value) {
		SharedPreferencesUtil.setSharePreference(name, value, this);
	}

	protected void removeSharePreference(String name) {
		SharedPreferencesUtil.removeSharePreference(name, this);
	}

	protected String jsonConvert(Object object) {
		// Builds a new Gson on each call. It writes null fields, writes dates as "ddMMyyyy-HHmmss"
		// and writes byte arrays as Base64 text.
		return new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss")
				.registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create().toJson(object);
	}

	/**
	 * byte[] em JSON como texto Base64 (o mesmo que Person(JSONObject) decodifica).
	 */
	public static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

		public ByteArrayToBase64TypeAdapter() {
		}

		@Override
		public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Base64.DEFAULT decoding also accepts text that contains line breaks.
			return Base64.decode(json.getAsString(), Base64.DEFAULT);
		}

		@Override
		public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
			// NO_WRAP writes the whole array as one line with no newlines.
			return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
		}
	}
}
