/*
 * Shows and edits the personal and address data of either the session user or an athlete or
 * trainer passed in through AppContext, picking the trainer or athlete form section by which
 * profile the user holds. onCreate hands any passed-in selection to LoadTask, which in the
 * background loads that person's full User into usuario, decodes the photo and builds the spinner
 * lists; its onPostExecute then calls preencheCampos to bind and fill the views. Because
 * getLoggedUser is overridden to prefer usuario, every later read of the user, including saving,
 * targets the viewed person once loading has set it. Saving runs a confirm dialog, then
 * validarDados, then SaveUserTask, which copies the widgets back into the User and stores it as
 * JSON when it is the session user. CompactImageTask shrinks a picked photo and marks it as
 * changed.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calnotia.help.PersonalInformationHelp;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.Address;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.PersonalTrainer;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.BloodType;
import br.com.calnotia.model.domain.enumeration.CivilState;
import br.com.calnotia.model.domain.enumeration.Sex;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.view.AccordionView;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PersonalInfornationsActivity extends BaseActivity {

	private TextView nomeTopo;
	private Spinner listTipoSanguinio;
	private Spinner listEstadoCivil;
	private Spinner listGenero;
	/**
	 * Typed as Object rather than BloodType because index 0 holds a placeholder string, so each
	 * BloodType constant sits one position after its ordinal.
	 */
	private List<Object> listBloodType;
	private List<CivilState> listCivilState;
	private List<Sex> listSex;

	private EditText editNome;
	private EditText editDocNumber;
	private EditText editEmail;
	private EditText editMatricula;
	private TextView datePickerNascimento;
	private EditText editPersonNotification;
	private EditText editPhoneNotification;
	private EditText editKinship;
	private EditText editTelefone;
	private EditText editCelular;
	private EditText editOcupacao;
	private EditText editReg;

	private EditText editLogradouro;
	private EditText editNumero;
	private EditText editComplemento;
	private EditText editBairro;
	private EditText editCidade;
	private EditText editEstado;
	private EditText editPais;
	private EditText editCep;

	private ImageButton btoSave;

	private ImageView photo;
	/**
	 * Decoded in LoadTask off the UI thread and only applied to the ImageView later, in
	 * preencheCampos.
	 */
	private Bitmap photoImage;
	/**
	 * Non-null only while viewing another athlete or trainer; it switches getLoggedUser, the back
	 * button and the save button's visibility.
	 */
	private User usuario;
	/**
	 * Runs as a field initializer, so the business object is obtained during construction, before
	 * onCreate.
	 */
	private UserBO userBO = (UserBO) UserBOImp.getInstanceBO(this);

	/**
	 * Set only after CompactImageTask decodes a new picture; the save methods copy the ImageView
	 * bytes into the profile only when it is true.
	 */
	private boolean fotoAlterada = false;

	/**
	 * Shared by display, parsing and the date picker, e.g. 5 March 1990 is shown and parsed as
	 * "05/03/1990".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Nothing in this class sets it to true, so onCreateOptionsMenu defers to the base class.
	 */
	private boolean menuEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Taken from AppContext before super.onCreate; a null value means the session user's own
		// data is shown, since LoadTask skips the remote fetch for null.
		Object selecionado = AppContext.getInstance().removeContextProperties("athlete");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_personal_infornations);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_personal_infornations_actionbar);

		setDefaultFont((ViewGroup) findViewById(R.id.personalInfornationView));
		setHeaderFont(R.id.textView1);

		fotoAlterada = false;

		// Keeps the keyboard closed on entry even though the form opens with editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				PersonalInformationHelp.getInstance(PersonalInfornationsActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});

		// All view lookups and filling wait for this task, because preencheCampos needs the
		// spinner lists that doInBackground builds.
		new LoadTask(this).execute(selecionado);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With menuEnabled false the base class decides whether a menu appears.
		if (menuEnabled) {

			getMenuInflater().inflate(R.menu.activity_personal_information, menu);
			return true;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	/**
	 * Loads data off the UI thread and fills the form afterwards; mensagem carries any load error
	 * from the background to onPostExecute.
	 */
	public class LoadTask extends AsyncTask<Object, Integer, Object> {

		private ProgressDialog progressDialog;

		private PersonalInfornationsActivity activity;

		private String mensagem;
		
		public LoadTask(PersonalInfornationsActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog cancels the task, so onPostExecute is skipped and the form
			// stays unfilled.
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading),
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								LoadTask.this.cancel(true);
							}
						});

				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			// The fetch runs only for a passed-in Athlete or PersonalTrainer; any other object
			// type leaves type as "" and id as null, and both are still sent to getFullUser.
			if(params != null && params.length > 0 && params[0] != null){
				String type = "";
				Long id = null;
				if(params[0] instanceof Athlete){
					type = "AT";
					id = ((Athlete) params[0]).getId();
					
				}else if(params[0] instanceof PersonalTrainer){
					type = "PT";
					id = ((PersonalTrainer) params[0]).getId();
				}
				try {
					// getLoggedUser still returns the session user here because usuario is null,
					// so the session token authorizes loading the other person.
					usuario = userBO.getFullUser(getLoggedUser().getToken(), id, type);
				} catch (Exception e) {
					usuario = null;
					mensagem = e.getMessage();
				}
				// A null result without an exception message falls back to the generic connection
				// error text.
				if (usuario == null) {
					mensagem = mensagem != null ? mensagem : getString(R.string.msg_erro_internet);
					return null;
				}
			}
			
			byte[] bytes = null;

			// Once usuario is set this reads the viewed person's photo rather than the session
			// user's, through the getLoggedUser override.
			if (getLoggedUser().getAthlete() != null) {
				bytes = getLoggedUser().getAthlete().getPhoto();
			} else if (getLoggedUser().getPersonalTrainer() != null) {
				bytes = getLoggedUser().getPersonalTrainer().getPhoto();
			}
			photoImage = getImageBitmap(bytes);

			listCivilState = new ArrayList<CivilState>();

			for (CivilState civil : CivilState.values()) {
				listCivilState.add(civil);
			}
			
			
			listSex = new ArrayList<Sex>();

			for (Sex sex : Sex.values()) {
				listSex.add(sex);
			}
			
			// Index 0 is the "<selecione>" entry, so selecting it means no blood type; e.g. the
			// first BloodType constant lands at index 1.
			listBloodType = new ArrayList<Object>();
			
			listBloodType.add("<selecione>");
			
			for (BloodType bloodType : BloodType.values()) {
				listBloodType.add(bloodType);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {

			// On a load error the form is never filled; tapping the dialog button closes the
			// activity.
			if (mensagem != null) {
				progressDialog.dismiss();
				openErroDialog(mensagem, activity, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				return;
			}
			// Runs on the UI thread, where preencheCampos can safely touch views and bind the
			// adapters over the lists built in the background.
			activity.preencheCampos();
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is not checked; a cancelled pick reaches CompactImageTask with a null or
		// empty intent, which it absorbs.
		if (requestCode == RESULT_LOAD_IMAGE) {
			new CompactImageTask(this).execute(data);
		}
	}

	/**
	 * Shrinks the picked image in the background and shows it, marking the photo as changed only
	 * when decoding succeeds.
	 */
	public class CompactImageTask extends AsyncTask<Object, Integer, Object> {

		private ProgressDialog progressDialog;
		private PersonalInfornationsActivity activity;

		public CompactImageTask(PersonalInfornationsActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {

			if (progressDialog == null) {

				progressDialog = createProcessDialog(activity, getString(R.string.label_compacting_image));
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			Intent data = (Intent) params[0];
			Bitmap retorno = null;

			try {
				// The bitmap is resized to bytes and decoded back, so the view shows exactly what
				// getImageBytes will later read; a null intent or missing "data" extra throws
				// inside this try and yields null.
				byte[] img = getImagemRedimensionada((Bitmap) data.getExtras().getParcelable("data"));
				retorno = getImageBitmap(img);

			} catch (Throwable e) {
				e.printStackTrace();
			}
			return retorno;
		}

		@Override
		protected void onPostExecute(Object result) {

			// A null result leaves both the current photo and fotoAlterada untouched.
			if (result != null) {
				photo.setImageBitmap((Bitmap) result);
				fotoAlterada = true;
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Copies the form into the in-memory User, saves it to preferences when it is the session
	 * user, and then opens MainActivity with a success message.
	 */
	public class SaveUserTask extends AsyncTask<Object, Integer, Object> {

		private ProgressDialog progressDialog;
		private PersonalInfornationsActivity activity;
		/**
		 * Starts true and turns false only on an exception other than InvalidParameterException.
		 */
		private boolean ok = true;

		public SaveUserTask(PersonalInfornationsActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {

			if (progressDialog == null) {

				progressDialog = createProcessDialog(activity, getString(R.string.label_loading),
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								SaveUserTask.this.cancel(true);
							}
						});
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			// An InvalidParameterException is swallowed with ok still true, so the success path
			// runs; any other failure, such as a non-numeric house number in Long.valueOf or an
			// unparsable birth date, shows the error dialog.
			try {
				User user = getLoggedUser();

				// Registration is copied before the branch so it applies to both profile kinds.
				preencheMatricula(user);

				// Exactly one of the two profiles is written; a user without a trainer profile is
				// treated as an athlete.
				if (user.getPersonalTrainer() != null) {

					preencheDadosSalvarPersonal(user.getPersonalTrainer());
				} else {

					preencheDadosSalvarAthlete(user.getAthlete());
				}

				// These flags travel with the stored JSON so later code can tell the record was
				// edited and whether the photo needs sending.
				user.setFotoAlterada(fotoAlterada);
				user.setAlterado(true);

				// Only the session user is persisted under "loggedUser"; a viewed user's edits
				// stay in memory.
				if (user.getId().equals(AppContext.getInstance().getLoggedUser().getId())) {
					setSharePreference("loggedUser", jsonConvert(user));
				}

			} catch (InvalidParameterException e) {
			} catch (Exception e) {
				ok = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// finish comes before startActivity so this screen leaves the back stack, and the
			// slide animation covers the switch.
			if (ok) {
				Intent it = new Intent(activity, MainActivity.class);

				it.putExtra("msgsSucesso", getString(R.string.msg_sucess));
				
				finish();
				startActivity(it);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);

			} else {
				openErroDialog("Ocorreram erros ao tentar gravar", activity, null);
			}

			progressDialog.dismiss();
		}
	}

	private void salvarDados() {

		// The save task starts only when every required field passes; otherwise nothing is
		// written.
		if (validarDados()) {

			new SaveUserTask(this).execute();
		}
	}

	private boolean validarDados() {

		// ok gathers all seven checks, so each required field is checked even after one fails.
		boolean ok = true;

		View focusView = isEmpty(editNome);

		if (focusView != null) {
			ok = false;
		}

		focusView = isEmpty(editLogradouro);

		if (focusView != null) {
			ok = false;
		}

		focusView = isEmpty(editNumero);

		if (focusView != null) {
			ok = false;
		}

		focusView = isEmpty(editBairro);

		if (focusView != null) {
			ok = false;
		}

		focusView = isEmpty(editCidade);

		if (focusView != null) {
			ok = false;
		}

		focusView = isEmpty(editEstado);

		if (focusView != null) {
			ok = false;
		}

		focusView = isEmpty(editPais);

		if (focusView != null) {
			ok = false;
		}

		// focusView keeps only the result of the last check (country), so focus is requested only
		// when that field is empty.
		if (!ok) {
			if (focusView != null) {
				focusView.requestFocus();
			}
			return false;
		} else {
			return true;
		}
	}

	private void preencheDadosSalvarAthlete(Athlete user)
			throws Exception {

		// The photo bytes are taken from the ImageView, not from photoImage, so a newly picked
		// picture is the one saved.
		if (fotoAlterada) {
			user.setPhoto(getImageBytes(photo));
		}
		
		user.setName(editNome.getText().toString());
		user.setDocNumber(editDocNumber.getText().toString());
		// An empty date text stores null instead of being parsed; text that does not match
		// dd/MM/yyyy throws and ends the save as failed.
		user.setBirthday(datePickerNascimento.getText().length() > 0 ? sdf.parse(datePickerNascimento.getText().toString()) : null);
		// The spinner position maps straight to the Sex list because that adapter has no
		// placeholder; the enum name is stored as a string.
		user.setSex(listSex.get(listGenero.getSelectedItemPosition()).name());
		user.setPhone(editTelefone.getText().toString());
		user.setCelphone(editCelular.getText().toString());
		user.setCivilState(listCivilState.get(listEstadoCivil.getSelectedItemPosition()).name());
		
		// Position 0 is the placeholder, so it clears the blood type; any other position is cast
		// to BloodType, e.g. position 1 stores the first constant's name.
		if (listTipoSanguinio.getSelectedItemPosition() == 0) {
			user.setBloodType(null);
		} else {
			user.setBloodType(((BloodType) listBloodType.get(listTipoSanguinio.getSelectedItemPosition())).name());
		}
		user.setOcupation(editOcupacao.getText().toString());
		user.setPersonNotificationName(editPersonNotification.getText().toString());
		user.setPhoneNotification(editPhoneNotification.getText().toString());
		user.setKinship(editKinship.getText().toString());

		// A missing address is created here so the shared address filler always receives an object
		// to write into.
		if (user.getAddress() == null) {
			user.setAddress(new Address());
		}

		preencheDadosSalvarEndereco(user.getAddress());
	}

	private void preencheDadosSalvarPersonal(PersonalTrainer user)
			throws Exception {

		if (fotoAlterada) {
			user.setPhoto(getImageBytes(photo));
		}
		
		user.setName(editNome.getText().toString());
		user.setDocNumber(editDocNumber.getText().toString());
		user.setBirthday(datePickerNascimento.getText().length() > 0 ? sdf.parse(datePickerNascimento.getText().toString()) : null);
		user.setPhone(editTelefone.getText().toString());
		user.setCelphone(editCelular.getText().toString());
		user.setCivilState(listCivilState.get(listEstadoCivil.getSelectedItemPosition()).name());
		
		if (listTipoSanguinio.getSelectedItemPosition() == 0) {
			user.setBloodType(null);
		} else {
			user.setBloodType(((BloodType) listBloodType.get(listTipoSanguinio.getSelectedItemPosition())).name());
		}

		user.setLicenseNumber(editReg.getText().toString());

		if (user.getAddress() == null) {
			user.setAddress(new Address());
		}

		preencheDadosSalvarEndereco(user.getAddress());
	}

	private void preencheDadosSalvarEndereco(Address address)
			throws Exception {

		address.setStreet(editLogradouro.getText().toString());
		// Parsed as Long, so a non-numeric value throws NumberFormatException and the save reports
		// failure.
		address.setNumber(Long.valueOf(editNumero.getText().toString()));
		address.setComplement(editComplemento.getText().toString());
		address.setNeighborhood(editBairro.getText().toString());
		address.setZipCode(editCep.getText().toString());
		address.setCity(editCidade.getText().toString());
		address.setState(editEstado.getText().toString());
		address.setCountry(editPais.getText().toString());
	}

	private void preencheCampos() {

		// This is the viewed person when usuario is set, or the session user otherwise.
		User user = getLoggedUser();
		
		nomeTopo = ((TextView) findViewById(R.id.nomeTopo));
		setHeaderFont(R.id.nomeTopo);
		
		photo = (ImageView) findViewById(R.id.photo);

		AccordionView accordionPersonal = (AccordionView) findViewById(R.id.accordion_view_personal);
		AccordionView accordionAthelte = (AccordionView) findViewById(R.id.accordion_view_athlete);
		
		// Both accordions share field ids, so each branch looks fields up inside its own accordion
		// and hides the other one.
		if (user != null) {
			
			if (user.getPersonalTrainer() != null) {
				
				accordionPersonal.setVisibility(View.VISIBLE);
				accordionAthelte.setVisibility(View.GONE);

				// Binds the spinners before any setSelection call below, since selection needs an
				// adapter in place.
				montaListas(accordionPersonal);
				
				editEmail = (EditText) accordionPersonal.findViewById(R.id.editEmail);
				editEmail.setText(user.getEmail());
				editEmail.setEnabled(false);
				
				editMatricula = (EditText) accordionPersonal.findViewById(R.id.editMatricula);
				
				// The registration field may be absent from the layout, and preencheMatricula
				// checks for that too.
				if(editMatricula != null){
				
					editMatricula.setText(user.getCodigoExterno());
					editMatricula.setEnabled(false);
				}

				editNome = (EditText) accordionPersonal.findViewById(R.id.editNome);
				editDocNumber = (EditText) accordionPersonal.findViewById(R.id.editDocNumber);
				
				datePickerNascimento = (TextView) accordionPersonal.findViewById(R.id.datePickerNascimento);
				
				editTelefone = (EditText) accordionPersonal.findViewById(R.id.editTelefone);
				editCelular = (EditText) accordionPersonal.findViewById(R.id.editCelular);
				editReg = (EditText) accordionPersonal.findViewById(R.id.editReg);

				editNome.setText(user.getPersonalTrainer().getName());
				nomeTopo.setText(user.getPersonalTrainer().getName());
				editDocNumber.setText(user.getPersonalTrainer().getDocNumber());
				datePickerNascimento.setText(user.getPersonalTrainer().getBirthday() != null ? sdf.format(user.getPersonalTrainer().getBirthday()) : "");
				editTelefone.setText(user.getPersonalTrainer().getPhone());
				editCelular.setText(user.getPersonalTrainer().getCelphone());
				
				// Stored strings are turned back into enum constants and then into list positions;
				// with the placeholder, the first BloodType is selected at position 1.
				if(user.getPersonalTrainer().getBloodType() != null){
					listTipoSanguinio.setSelection(listBloodType.indexOf(BloodType.valueOf(user.getPersonalTrainer().getBloodType())));
				}
				
				TextView textGenero = (TextView) accordionPersonal.findViewById(R.id.textGenero);
				textGenero.setVisibility(View.GONE);
				
				// The gender spinner and occupation stay hidden for trainers, matching
				// preencheDadosSalvarPersonal, which writes neither.
				if (listGenero != null) {
					
					listGenero.setVisibility(View.GONE);
				}	

				TextView textOcupacao = (TextView) accordionPersonal.findViewById(R.id.textOcupacao);
				textOcupacao.setVisibility(View.GONE);
				
				editOcupacao = (EditText) accordionPersonal.findViewById(R.id.editOcupacao);
				editOcupacao.setVisibility(View.GONE);
				
				// A stored name that matches no CivilState constant makes valueOf throw here.
				if(user.getPersonalTrainer().getCivilState() != null){
					listEstadoCivil.setSelection(listCivilState.indexOf(CivilState.valueOf(user.getPersonalTrainer().getCivilState())));
				}
				
				editReg.setText(user.getPersonalTrainer().getLicenseNumber());

				montaSecaoEndereco(accordionPersonal, user.getPersonalTrainer().getAddress());

			} else if (user.getAthlete() != null) {
				accordionPersonal.setVisibility(View.GONE);
				accordionAthelte.setVisibility(View.VISIBLE);
				
				montaListas(accordionAthelte);

				editEmail = (EditText) accordionAthelte.findViewById(R.id.editEmail);
				editEmail.setText(user.getEmail());
				editEmail.setEnabled(false);

				editMatricula = (EditText) accordionAthelte.findViewById(R.id.editMatricula);
				
				if(editMatricula != null){
					
					editMatricula.setText(user.getCodigoExterno());
					editMatricula.setEnabled(false);
				}
					
				editNome = (EditText) accordionAthelte.findViewById(R.id.editNome);

				editDocNumber = (EditText) accordionAthelte.findViewById(R.id.editDocNumber);
				
				datePickerNascimento = (TextView) accordionAthelte.findViewById(R.id.datePickerNascimento);
				
				editTelefone = (EditText) accordionAthelte.findViewById(R.id.editTelefone);
				editCelular = (EditText) accordionAthelte.findViewById(R.id.editCelular);
				editReg = (EditText) accordionAthelte.findViewById(R.id.editReg);

				editNome.setText(user.getAthlete().getName());
				nomeTopo.setText(user.getAthlete().getName());
				
				editDocNumber.setText(user.getAthlete().getDocNumber());
				datePickerNascimento.setText(user.getAthlete().getBirthday() != null ? sdf.format(user.getAthlete().getBirthday()) : "");
				
				editTelefone.setText(user.getAthlete().getPhone());
				editCelular.setText(user.getAthlete().getCelphone());
				
				editOcupacao = (EditText) accordionAthelte.findViewById(R.id.editOcupacao);
				editPersonNotification = (EditText) accordionAthelte.findViewById(R.id.editPersonNotification);
				editKinship = (EditText) accordionAthelte.findViewById(R.id.editKinship);
				editPhoneNotification = (EditText) accordionAthelte.findViewById(R.id.editPhoneNotification);

				if(user.getAthlete().getBloodType() != null){
					listTipoSanguinio.setSelection(listBloodType.indexOf(BloodType.valueOf(user.getAthlete().getBloodType())));
				}
				
				if(user.getAthlete().getSex() != null){
					listGenero.setSelection(listSex.indexOf(Sex.valueOf(user.getAthlete().getSex())));
				}
				
				if(user.getAthlete().getCivilState() != null){
					listEstadoCivil.setSelection(listCivilState.indexOf(CivilState.valueOf(user.getAthlete().getCivilState())));
				}
				
				editOcupacao.setText(user.getAthlete().getOcupation());
				editPersonNotification.setText(user.getAthlete().getPersonNotificationName());
				editKinship.setText(user.getAthlete().getKinship());
				editPhoneNotification.setText(user.getAthlete().getPhoneNotification());

				editReg.setVisibility(View.GONE);
				
				TextView textReg = (TextView) accordionAthelte.findViewById(R.id.textReg);
				textReg.setVisibility(View.GONE);
				
				montaSecaoEndereco(accordionAthelte, user.getAthlete().getAddress());
			}

			// photoImage is null when the profile had no photo, leaving the layout's default
			// image.
			if (photoImage != null) {
				photo.setImageBitmap(photoImage);
			}
		}
		

		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);

		btoVoltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While viewing another person, back returns to the athlete search and records
				// SettingsActivity as its back target.
				if (usuario != null) {
					AppContext.getInstance().addContextProperties(
							"backFunction", SettingsActivity.class);
					carregaTelaVoltando(SearchAthleteActivity.class);
				} else {
					enviaTelaPrincipal();
				}
			}
		});

		btoSave = (ImageButton) findViewById(R.id.btoSave);
		btoSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				openConfirmDialog(R.string.msg_confirm_dados_pessoais, PersonalInfornationsActivity.this, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						salvarDados();
					}
				}, null);
			}
		});

		// Viewing another person is read-only in effect: the save button is hidden even though the
		// fields stay editable.
		if (usuario != null) {
			btoSave.setVisibility(View.GONE);
		}

		photo.setLongClickable(true);

		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSelectImage();
			}
		});

		// datePickerNascimento is null if the user had neither profile, since neither branch above
		// ran.
		if (datePickerNascimento != null) {
			datePickerNascimento.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openDatePicker(datePickerNascimento.getText().toString(), datePickerListener);
				}
			});
		}
	}
	
	/**
	 * Endereco.
	 *
	 * @param accordion the accordion
	 * @param address the address
	 */
	private void montaSecaoEndereco(AccordionView accordion, Address address) {
		
		// Assigns the shared address fields from this accordion so validarDados and
		// preencheDadosSalvarEndereco read the visible section.
		editLogradouro = (EditText) accordion.findViewById(R.id.editLogradouro);
		editNumero = (EditText) accordion.findViewById(R.id.editNumero);
		editComplemento = (EditText) accordion.findViewById(R.id.editComplemento);
		editBairro = (EditText) accordion.findViewById(R.id.editBairro);
		editCidade = (EditText) accordion.findViewById(R.id.editCidade);
		editEstado = (EditText) accordion.findViewById(R.id.editUf);
		editPais = (EditText) accordion.findViewById(R.id.editPais);
		editCep = (EditText) accordion.findViewById(R.id.editCep);

		// With no stored address the fields stay empty, and saving later creates a new Address.
		if (address != null) {
			editLogradouro.setText(address.getStreet());
			editNumero.setText(address.getNumber().toString());
			editComplemento.setText(address.getComplement());
			editBairro.setText(address.getNeighborhood());
			editCidade.setText(address.getCity());
			editEstado.setText(address.getState());
			editPais.setText(address.getCountry());
			editCep.setText(address.getZipCode());
		}
	}
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

			// Starts from the current time, so only the date part changes; the formatter drops the
			// time anyway.
			Calendar calendar = Calendar.getInstance();

			calendar.set(Calendar.YEAR, selectedYear);
			calendar.set(Calendar.MONTH, selectedMonth);
			calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

			// selectedMonth is zero-based like Calendar.MONTH, e.g. 2 becomes March and shows as
			// "15/03/1990".
			datePickerNascimento.setText(sdf.format(calendar.getTime()));
		}
	};
	
	private void montaListas(AccordionView accordion) {
		
		// Each spinner is found inside the given accordion and bound right after lookup, so the
		// lists from LoadTask must already exist.
		listTipoSanguinio = (Spinner) accordion.findViewById(R.id.listTipoSanguinio);
		montaListaTipoSanguinio();

		listGenero = (Spinner) accordion.findViewById(R.id.listGenero);
		montaListaGenero();
				
		listEstadoCivil = (Spinner) accordion.findViewById(R.id.listEstadoCivil);
		montaListaEstadoCivil();
	}
	
	private void montaListaTipoSanguinio() {
		try {
			// Each item shows its toString, so the placeholder appears as text next to the
			// blood-type constants.
			ArrayAdapter<Object> spinnerArrayAdapter = new ArrayAdapter<Object>(this, R.layout.spinner, listBloodType);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			
			listTipoSanguinio.setAdapter(spinnerArrayAdapter);
			
		} catch (Exception e) {
			Log.e("montaListaTipoSanguinio", e.getMessage(), e);
		}
	}
	private void montaListaGenero() {
		try {
			ArrayAdapter<Sex> spinnerArrayAdapter = new ArrayAdapter<Sex>(this, R.layout.spinner, listSex);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			
			listGenero.setAdapter(spinnerArrayAdapter);
			
		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}
	
	private void montaListaEstadoCivil() {
		try {
			ArrayAdapter<CivilState> spinnerArrayAdapter = new ArrayAdapter<CivilState>(this, R.layout.spinner, listCivilState);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			
			listEstadoCivil.setAdapter(spinnerArrayAdapter);
			
		} catch (Exception e) {
			Log.e("montaListaEstadoCivil", e.getMessage(), e);
		}
	}
	
	private void preencheMatricula(User user){
		
		// Only copied when the field exists in the visible layout; otherwise the stored
		// registration code is kept.
		if(editMatricula != null && editMatricula.getText() != null){
			user.setCodigoExterno(editMatricula.getText().toString());
		}
	}

	@Override
	public void onBackPressed() {

		// build-time client check: the app key is compared with a specific client's key
		if (!"padrao".equals("cliente2")) {

			// Trainers return to the athlete search with SettingsActivity as its back target;
			// everyone else goes to the main screen.
			if (getLoggedUser().getPersonalTrainer() != null) {
				AppContext.getInstance().addContextProperties(
						"backFunction", SettingsActivity.class);
				carregaTela(SearchAthleteActivity.class);
			} else {
				enviaTelaPrincipal();
			}
		} else {
			enviaTelaPrincipal();
		}

	}

	@Override
	public User getLoggedUser() {
		// Every user read in this class goes through here, so once LoadTask sets usuario, loading,
		// filling and saving all work on the viewed person.
		return usuario != null ? usuario : super.getLoggedUser();
	}
}
