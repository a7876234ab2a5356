/*
 * Registration form for either an academy or studio account ("AC"/"ST") or a trainer account
 * ("PT"), chosen by the "userType" intent extra. onCreate reshapes the form for that type and
 * wires the listeners. criaUsuario validates the fields and builds a User holding an Academy or a
 * PersonalTrainer. It then hands the User to SaveTask, which calls UserBO.createNewUser off the UI
 * thread and, on success, returns result code 1 or 2 to the caller. A picked photo comes back
 * through onActivityResult and CompactImageTask, whose foto flag tells criaUsuario whether to
 * attach the image bytes.
 */
package br.com.calnotia.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.Academy;
import br.com.calnotia.model.domain.PersonalTrainer;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.Sex;
import br.com.calnotia.view.CircularImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewUserActivity extends BaseActivity {

	/**
	 * Read once in onCreate. It decides which fields show, which are required, which domain object
	 * is built, the loading text and the result code.
	 */
	private String userType;

	// Inputs
	private EditText editEmail;
	private EditText editPass;
	private EditText editPassRepet;
	private EditText editNome;
	private EditText editDocument;
	private EditText editTelefone;
	private EditText editContractName;
	private EditText editDataNascimento;

	// layout registre-se
	private LinearLayout layoutRegistre;
	private TextView registre;

	// label
	private TextView labelDados;

	// Imagem
	private CircularImageView photo;
	/**
	 * Set only by CompactImageTask after a bitmap is actually produced, so the untouched image
	 * view is never converted and sent.
	 */
	private boolean foto = false;

	private TextView contrato;

	private CheckBox checkConcordoTermos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user);

		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar()
				.setCustomView(R.layout.activity_new_user_actionbar);

		setDefaultFont((ViewGroup) findViewById(R.id.newUserView));
		setHeaderFont(R.id.textView1);
		setHeaderFont(R.id.textView2);

		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enviaTelaPrincipal();

			}
		});

		editEmail = (EditText) findViewById(R.id.editEmail);
		editPass = (EditText) findViewById(R.id.editPass);
		editPassRepet = (EditText) findViewById(R.id.editPassRepet);
		editNome = (EditText) findViewById(R.id.editNome);
		editDocument = (EditText) findViewById(R.id.editDocument);
		editTelefone = (EditText) findViewById(R.id.editTelefone);
		editContractName = (EditText) findViewById(R.id.editContractName);
		editDataNascimento = (EditText) findViewById(R.id.editDataNascimento);
		labelDados = (TextView) findViewById(R.id.labelDados);

		// Alteração do layout baseado no tipo de usuario
		userType = getIntent().getExtras().getString("userType");
		// Academy and studio share one layout: no birth date, and the document is a CNPJ. A
		// trainer has no contract name, and the document is a CREF number.
		if ("AC".equals(userType) || "ST".equals(userType)) {
			editDataNascimento.setVisibility(View.GONE);
			editDocument.setHint("CNPJ");
			labelDados.setText("Dados " + ("AC".equals(userType) ? "da academia" : "do estúdio"));
		} else if ("PT".equals(userType)) {
			editContractName.setVisibility(View.GONE);
			editDocument.setHint("Número CREF");
			labelDados.setText("Dados do Treinador");
		} else {
			// onCreate does not return here, so the rest of the setup below still runs after this
			// call.
			enviaTelaPrincipal();
		}

		// Termos
		contrato = (TextView) findViewById(R.id.contrato);
		contrato.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/docs/contrato.pdf"));
				// FLAG_ACTIVITY_NEW_TASK starts the document viewer in its own task.
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(browserIntent);
			}
		});

		// hasFocus is not read, so the picker opens whenever focus changes, whether it is gained
		// or lost.
		editDataNascimento.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker's month is zero-based, as Calendar.MONTH expects. For
						// example, year 1990, month 0, day 15 is written as "15/01/1990", the same
						// pattern criaUsuario parses.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						editDataNascimento.setText(new SimpleDateFormat(
								"dd/MM/yyyy").format(c.getTime()));
					}
				};
				openDatePicker(null, dateSetListener);
			}
		});
		editDataNascimento.setEnabled(true);

		photo = (CircularImageView) findViewById(R.id.photo);
		// With the photo hidden for academies and studios, only trainers can start image
		// selection.
		if ("AC".equals(userType) || "ST".equals(userType)) {
			photo.setVisibility(View.GONE);
		} else {
			photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openSelectImage();
				}
			});
		}

		// layout registre-se
		layoutRegistre = (LinearLayout) findViewById(R.id.layoutRegistre);
		// The layout and the text inside it both run the same registration, so a tap on either one
		// works.
		layoutRegistre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				criaUsuario();
			}
		});

		// texto registre-se
		registre = (TextView) findViewById(R.id.registreSe);
		registre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				criaUsuario();
			}
		});
		
		checkConcordoTermos = (CheckBox) findViewById(R.id.checkConcordoTermos);
		
	}
	
	
	/**
	 * Every check runs even after an earlier one fails, so all the field errors appear at once. A
	 * non-null result from isEmpty counts as a failure.
	 */
	private void criaUsuario() {
		boolean save = true;

		if (isEmpty(editEmail) != null) {
			save = false;
		} else if (!editEmail.getText().toString().contains("@")) {
			setError(R.string.error_invalid_email, editEmail);
			save = false;

		}

		if (isEmpty(editPass) != null) {
			save = false;
		}

		if (isEmpty(editPassRepet) != null) {
			save = false;
		}

		// Runs even when both passwords are empty; two empty strings are equal, so no mismatch
		// error is set for them.
		if (!editPass.getText().toString().equals(editPassRepet.getText().toString())) {
			String erro = "As senhas digitadas são diferentes";
			editPassRepet.setError(erro);
			save = false;
		}

		if (isEmpty(editNome) != null) {
			save = false;
		}

		if (isEmpty(editTelefone) != null) {
			save = false;
		}

		// Mirrors the layout in onCreate: contract name is required for academy and studio, birth
		// date for every other type.
		if ("AC".equals(userType) || "ST".equals(userType)) {
			if (isEmpty(editContractName) != null) {
				save = false;
			}
		} else {
			if (isEmpty(editDataNascimento) != null) {
				save = false;
			}
		}

		// The terms dialog can appear together with field errors, since the earlier failures do
		// not stop this check.
		if (Boolean.FALSE.equals(checkConcordoTermos.isChecked())) {
			openNeutroDialog("Você deve aceitar os termos de uso.", "Termos de uso", this);
			save = false;
		}
		
		
		if (save) {
			User u = new User();

			u.setEmail(editEmail.getText().toString());
			u.setPassword(editPass.getText().toString());

			// A studio is stored as an Academy with standAlone set to TRUE. An academy leaves
			// standAlone untouched.
			if ("AC".equals(userType) || "ST".equals(userType)) {
				Academy a = new Academy();
				a.setName(editNome.getText().toString());
				a.setContractName(editContractName.getText().toString());
				a.setPhone(editTelefone.getText().toString());
				a.setDocument(editDocument.getText().toString());
				
				if (foto) {
					a.setLogo(getImageBytes(photo));
				}
				
				if ("ST".equals(userType)) {
					u.setStandAlone(Boolean.TRUE);
				}
				u.setAcademy(a);
			} else {

				PersonalTrainer p = new PersonalTrainer();
				p.setName(editNome.getText().toString());
				p.setPhone(editTelefone.getText().toString());
				p.setLicenseNumber(editDocument.getText().toString());

				// The field stays enabled, so typed text that does not match dd/MM/yyyy, such as
				// "1990-01-15", is saved as the current date instead.
				try {
					p.setBirthday(new SimpleDateFormat("dd/MM/yyyy")
							.parse(editDataNascimento.getText().toString()));
				} catch (ParseException e) {
					p.setBirthday(new Date());
				}

				// The form has no sex input, so every trainer is saved as MALE.
				p.setSex(Sex.MALE.name());

				if (foto) {
					p.setPhoto(getImageBytes(photo));
				}
				u.setPersonalTrainer(p);
			}

			// SaveTask later reads userType and the email and password fields on the UI thread to
			// build the result.
			new SaveTask(this).execute(u);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked. A cancelled pick with null data throws inside doInBackground,
		// is caught there, and sets no image.
		if (requestCode == RESULT_LOAD_IMAGE) {
			new CompactImageTask(this).execute(data);
		}
	}

	/**
	 * Shows a progress dialog, then in the background takes the "data" bitmap from the result
	 * extras. It shrinks that bitmap to bytes with getImagemRedimensionada and decodes it back
	 * with getImageBitmap, and the UI thread applies the result.
	 */
	public class CompactImageTask extends AsyncTask<Object, Integer, Object> {

		private ProgressDialog progressDialog;
		private Activity activity;

		public CompactImageTask(Activity a) {
			this.activity = a;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created on the first run of each instance, and an AsyncTask instance
			// executes only once.
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity,
						getString(R.string.label_compacting_image));
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			Intent data = (Intent) params[0];
			Bitmap imageBitmap = null;
			try {
				// get the returned data
				Bundle extras = data.getExtras();
				// get the cropped bitmap
				Bitmap thePic = extras.getParcelable("data");
				byte[] img = getImagemRedimensionada(thePic);

				imageBitmap = getImageBitmap(img);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return imageBitmap;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				photo.setImageBitmap((Bitmap) result);
				foto = true;
			}

			// Dismissed whether or not a bitmap was produced.
			progressDialog.dismiss();
		}

	}

	public class SaveTask extends AsyncTask<Object, Integer, Object> {

		private ProgressDialog progressDialog;
		private Activity activity;
		private String mensagem;

		public SaveTask(Activity a) {
			this.activity = a;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				String msg = getString(R.string.label_loading_create_user);
				// Trainers get their own loading text; every other type uses the generic user
				// text.
				if ("PT".equals(userType))
					msg = getString(R.string.label_loading_create_personal_trainer);
				progressDialog = createProcessDialog(activity, msg,
						new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// cancel(true) interrupts the background work, and AsyncTask then
								// skips onPostExecute for this task.
								cancel(true);
							}
						});
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {

			// A null user gets the same generic error text as a failed save.
			if (params[0] == null) {
				this.mensagem = "Erro ao criar usuário. Tente novamente mais tarde";
			} else {
				try {
					UserBO u = (UserBO) UserBOImp.getInstanceBO(activity);
					u.createNewUser((User) params[0]);
				} catch (Exception e) {
					// The exception's own message is shown when present. The null return is
					// ignored, because onPostExecute reads mensagem rather than result.
					this.mensagem = e.getMessage() != null ? e.getMessage() : "Erro ao criar usuário. Tente novamente mais tarde";
					return null;
				}

				// "OK" is the marker onPostExecute uses to tell success from an error message.
				this.mensagem = "OK";
			}

			return mensagem;
		}

		@Override
		protected void onPostExecute(Object result) {

			if (this.mensagem != null) {
				
				// On success, trainers return code 1 with the new email and password as extras,
				// and academies and studios return 2. onBackPressed then closes the screen.
				if ("OK".equals(this.mensagem)) {
					Intent data = new Intent();
					if ("PT".equals(userType)) {
						data.putExtra("emailCriado", editEmail.getText().toString());
						data.putExtra("senhaCriada", editPass.getText().toString());
						setResult(1, data);
					} else {
						setResult(2, data);
					}
					onBackPressed();
				} else {
					// Mensagem de erro
					progressDialog.dismiss();
					openErroDialog(mensagem, this.activity, null);
				}

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
