/*
 * Handles login, forgotten password, pre-registration and sign-up. LoginTask validates the typed
 * credentials through LoginBO on a background thread. On a User result it stores the user as JSON
 * in shared preferences under "loggedUser", sets it on AppContext, starts StartTasksService and
 * opens MainActivity. EnvioTask serves both the forgotten-password and the pre-registration
 * requests, and tells them apart by how many strings it receives. Sign-up opens NewUserActivity
 * for a result, which can pre-fill the login fields.
 */
package br.com.calnotia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.LoginHelp;
import br.com.calnotia.model.business.login.LoginBO;
import br.com.calnotia.model.business.login.LoginBOImpl;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.service.StartTasksService;
import br.com.calnotia.utility.AppContext;

public class LoginActivity extends BaseActivity {

	private EditText editEmail, editSenha;

	/**
	 * Built at field initialization, so the activity is passed to getInstance before onCreate
	 * runs.
	 */
	private LoginBO loginBO = (LoginBO) LoginBOImpl.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_login_actionbar);
		setDefaultFont((ViewGroup) findViewById(R.id.loginView));
		setHeaderFont(R.id.textView1);

		editEmail = (EditText) findViewById(R.id.editEmail);
		editSenha = (EditText) findViewById(R.id.editSenha);

		((Button) findViewById(R.id.btoEntrar)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isEmpty returns the failing view or null. The password is checked first and the
				// email result overrides it, so when both fields are empty the email field gets
				// focus.
				View focusView = isEmpty(editSenha);
				if (isEmpty(editEmail) != null) {
					focusView = editEmail;
				}
				if (focusView != null) {
					focusView.requestFocus();
				} else {
					User user = new User();
					// The email is trimmed but the password is not, so leading or trailing spaces
					// stay part of the password sent for validation.
					user.setEmail(editEmail.getText().toString().trim());
					user.setPassword(editSenha.getText().toString());
					new LoginTask().execute(user);
				}
			}
		});

		((Button) findViewById(R.id.btoEsqueciSenha)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request is sent only when isEmpty reports the email field as filled;
				// otherwise the tap does nothing here.
				if (isEmpty(editEmail) == null) {
					new EnvioTask().execute(editEmail.getText().toString().trim());
				}
			}
		});

		((Button) findViewById(R.id.btoPreCadastro)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abrePreCadastro();
			}
		});

		((Button) findViewById(R.id.btoNovoUsuario)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Index-aligned with the dialog labels, so which = 1 ("Academia") sends "AC";
				// reordering either list breaks the mapping.
				final String[] tipos = { "PT", "AC", "ST" };
				openListDialog("Cadastrar como", java.util.Arrays.asList("Treinador", "Academia", "Estúdio"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(LoginActivity.this, NewUserActivity.class);
								it.putExtra("userType", tipos[which]);
								// Request code 1 is not checked on return: onActivityResult
								// branches on the result code only.
								startActivityForResult(it, 1);
							}
						});
			}
		});

		((Button) findViewById(R.id.btoContato)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ContactActivity.class));
			}
		});

		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LoginHelp.getInstance(LoginActivity.this).exibeInstrucoes();
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries the new credentials used to pre-fill the form. Result code 2 only
		// shows the confirmation toast below.
		if (resultCode == 1 && data != null) {
			editEmail.setText(data.getStringExtra("emailCriado"));
			editSenha.setText(data.getStringExtra("senhaCriada"));
		}
		if (resultCode == 1 || resultCode == 2) {
			Toast.makeText(this, "Cadastro realizado. Sua conta será ativada em breve.", Toast.LENGTH_LONG).show();
		}
	}

	private void abrePreCadastro() {
		// The inflated form goes into the inherited layoutEspecifico before openConfirmDialog. On
		// confirm, its fields are looked up again on confirmarDialog.
		layoutEspecifico = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_pre_cadastro, null);
		openConfirmDialog(0, this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText nome = (EditText) confirmarDialog.findViewById(R.id.editNome);
				EditText email = (EditText) confirmarDialog.findViewById(R.id.editEmail);
				EditText telefone = (EditText) confirmarDialog.findViewById(R.id.editTelefone);
				// The name and e-mail are required; the phone may be blank.
				if (nome.getText().toString().trim().length() == 0 || email.getText().toString().trim().length() == 0) {
					openErroDialog("Informe o nome e o e-mail.", LoginActivity.this, null);
				} else {
					// The order is e-mail, name, phone. EnvioTask detects pre-registration by its
					// three arguments and reorders them for enviarPreCadastro.
					new EnvioTask().execute(email.getText().toString().trim(), nome.getText().toString().trim(),
							telefone.getText().toString().trim());
				}
			}
		}, null);
	}

	/**
	 * The result is typed Object because it carries either the validated User or an error message
	 * String from mensagemErro.
	 */
	private class LoginTask extends AsyncTask<User, Integer, Object> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = createProcessDialog(LoginActivity.this, getString(R.string.label_loading));
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(User... params) {
			try {
				return loginBO.userValidate(params[0]);
			} catch (Exception e) {
				return mensagemErro(e);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			progressDialog.dismiss();
			// Any result that is not a User is cast to String and shown as the error message.
			if (result instanceof User) {
				User user = (User) result;
				// The user is persisted as JSON first, then set on AppContext, then the background
				// service is started, all before switching screens.
				setSharePreference("loggedUser", jsonConvert(user));
				AppContext.getInstance().setLoggedUser(user);
				StartTasksService.inicializa(LoginActivity.this);
				carregaTela(MainActivity.class);
			} else {
				openErroDialog((String) result, LoginActivity.this, null);
			}
		}
	}

	/** Esqueci a senha (um parâmetro: e-mail) ou pré-cadastro (e-mail, nome, telefone). */
	private class EnvioTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = createProcessDialog(LoginActivity.this, getString(R.string.label_loading));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// One argument means a password reset for that e-mail. Otherwise params[1] is the
				// name, params[0] the e-mail and params[2] the phone.
				if (params.length == 1) {
					loginBO.alterPasswd(params[0]);
				} else {
					loginBO.enviarPreCadastro(params[1], params[0], params[2]);
				}
				// A null result tells onPostExecute the request succeeded; any failure comes back
				// as the message text.
				return null;
			} catch (Exception e) {
				return mensagemErro(e);
			}
		}

		@Override
		protected void onPostExecute(String erro) {
			progressDialog.dismiss();
			if (erro == null) {
				Toast.makeText(LoginActivity.this, "Solicitação enviada. Verifique seu e-mail.", Toast.LENGTH_LONG).show();
			} else {
				openErroDialog(erro, LoginActivity.this, null);
			}
		}
	}
}
