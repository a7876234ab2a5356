/*
 * Android form for creating or editing one athlete record. onCreate takes an Athlete from the
 * launching intent's extras, or builds an empty one with an empty Address. It binds the views and
 * fills the blood type, sex and civil state spinners from their enums. It then either copies the
 * existing athlete into the fields or puts placeholder address text. The menu drives save, remove
 * and password reset: each validates or confirms on the UI thread, then hands the shared athlete
 * field to an AsyncTask that calls UserBO with the logged user's token. Spinner positions map to
 * enum ordinals both when loading and when writing back.
 */
package br.com.calnotia.activity;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.AthleteHelper;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.Address;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.BloodType;
import br.com.calnotia.model.domain.enumeration.CivilState;
import br.com.calnotia.model.domain.enumeration.Sex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AthleteActivity extends BaseActivity {
	
	private EditText editNome;
	private EditText editLogradouro;
	private EditText editNumero;
	private EditText editComplemento;
	private EditText editCep;
	private EditText editEmail;
	private EditText editDocNumber;
	private EditText editCelular;
	private EditText editTelefone;
	private EditText editCidade;
	private EditText editUf;
	private EditText editPais;
	private EditText editPhoneNotification;
	private EditText editPersonNotification;
	private EditText editKinship;
	private EditText editOcupacao;
	private EditText editBairro;
	/**
	 * Position 0 is a placeholder, so position n stands for BloodType ordinal n-1.
	 */
	private Spinner listTipoSanguinio;
	/**
	 * Positions are 0 placeholder, 1 Ativo, 2 Inativo. The spinner is only made visible and filled
	 * in edit mode, and validaAtleta and preencheAtletaGravacao read its visibility as the
	 * edit-mode flag.
	 */
	private Spinner spinnerStatus;
	/**
	 * Shared record: set by preencheAthlete, replaced by BuscaAlunoMatriculaTask, overwritten from
	 * the form by preencheAtletaGravacao and passed to every background task.
	 */
	private Athlete athlete;
	private Spinner listGenero;
	private Spinner listEstadoCivil;
	private TextView datePickerNascimento;
	private ImageView photo;
	/**
	 * Set to true only by CompactImageTask after a new bitmap is shown. Photo bytes are written to
	 * the athlete only when it is true, so an untouched photo is not re-encoded from the
	 * ImageView.
	 */
	private boolean fotoAlterada = false;
	private TextView textView1;
	private EditText editMatricula;
	private EditText editEmailEditable;
	private TextView labelPhoto;
	private TextView labelStatus;
	private EditText editReg;
	private TextView labelReg;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_athlete);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_athlete_actionbar);
		
		setDefaultFont((ViewGroup)findViewById(R.id.athleteView));
		setHeaderFont(R.id.textView1);
		setHeaderFont(R.id.textAtleta);
		
		// Must run before the gender listener and the id check below, both of which dereference
		// athlete.
		preencheAthlete();
		
		
		textView1 = (TextView) findViewById(R.id.textView1);
		
		
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		editMatricula = (EditText) findViewById(R.id.editMatricula);
		// The null checks let the form work when the layout has no matricula view.
		if (editMatricula != null) {
			editMatricula.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						// Checked when the field loses focus. Fewer than 11 characters only shows
						// a toast. With 11 or more, such as "12345678901", a lookup starts that
						// may replace athlete and refill every field.
						if (((EditText)v).getText().toString().length() < 11) {
							Toast.makeText(AthleteActivity.this, "A matrícula deve conter 11 dígitos.", Toast.LENGTH_LONG).show();
						} else {
							new BuscaAlunoMatriculaTask(AthleteActivity.this).execute(((EditText)v).getText().toString());
						}
					}
				}
			});
		}
		editEmail = (EditText) findViewById(R.id.editEmail);
		editEmailEditable = (EditText) findViewById(R.id.editEmailEditable);
		// Only the editable email view is read and written by this class, so the other one stays
		// hidden.
		editEmail.setVisibility(View.GONE);
		editEmailEditable.setVisibility(View.VISIBLE);
		editNome = (EditText) findViewById(R.id.editNome);
		editDocNumber = (EditText) findViewById(R.id.editDocNumber);
		editTelefone = (EditText) findViewById(R.id.editTelefone);
		editCelular = (EditText) findViewById(R.id.editCelular);
		editOcupacao = (EditText) findViewById(R.id.editOcupacao);
		editLogradouro = (EditText) findViewById(R.id.editLogradouro);
		editNumero = (EditText) findViewById(R.id.editNumero);
		editComplemento = (EditText) findViewById(R.id.editComplemento);
		editCep = (EditText) findViewById(R.id.editCep);
		editBairro = (EditText) findViewById(R.id.editBairro);
		editCidade = (EditText) findViewById(R.id.editCidade);
		editUf = (EditText) findViewById(R.id.editUf);
		editPais = (EditText) findViewById(R.id.editPais);
		editPersonNotification = (EditText) findViewById(R.id.editPersonNotification);
		editKinship = (EditText) findViewById(R.id.editKinship);
		editPhoneNotification = (EditText) findViewById(R.id.editPhoneNotification);
		editReg =  (EditText) findViewById(R.id.editReg);
		editReg.setVisibility(View.GONE);
		labelReg = (TextView) findViewById(R.id.textReg);
		labelReg.setVisibility(View.GONE);
		photo = (ImageView) findViewById(R.id.photo);
		labelPhoto = (TextView) findViewById(R.id.labelPhoto);
		photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openSelectImage();
			}
		});
		
		labelPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openSelectImage();
			}
		});
		
		datePickerNascimento = (TextView) findViewById(R.id.datePickerNascimento);
		datePickerNascimento.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				openDatePicker(datePickerNascimento.getText().toString(), datePickerListener );
			}
		});
		
		listTipoSanguinio = (Spinner) findViewById(R.id.listTipoSanguinio);
		montaListaTipoSanguinio();
		listGenero = (Spinner) findViewById(R.id.listGenero);
		montaListaGenero();
		// Listener below: while the athlete has no stored photo, position 0 shows the female
		// placeholder image and any other position the male one. A stored photo is never replaced
		// by a placeholder.
		listGenero.setSelection(1);
		listGenero.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (athlete.getPhoto() == null ) {
					if (position == 0) {
						photo.setImageResource(R.drawable.ic_female_photo);
					} else {
						photo.setImageResource(R.drawable.ic_male_photo);
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		listEstadoCivil = (Spinner) findViewById(R.id.listEstadoCivil);
		montaListaEstadoCivil();
		
		spinnerStatus = (Spinner) findViewById(R.id.spinnerStatus);
		
		// A non-null id means an existing record, which gets copied into the form. A new record
		// gets placeholder address text instead. That text passes the emptiness checks in
		// validaAtleta, and "0" parses in Long.valueOf when saving.
		if (athlete.getId() != null) {
			preencheCamposTela();
		} else {
			editLogradouro.setText("Nome da sua rua");
			editNumero.setText("0");
			editComplemento.setText("");
			editCep.setText("00000000");
			editBairro.setText("Nome do seu bairro");
			editCidade.setText("Nome da sua cidade");
			editUf.setText("UF");
			editPais.setText("Pais");
			((TextView)findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					//passa false para alertar que eh um cadastro
					AthleteHelper.getInstance(AthleteActivity.this, false).exibeInstrucoesPasso1();
					return true;
				}
			});
		}
		
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Called from onCreate for an existing athlete and from BuscaAlunoMatriculaTask after a
	 * successful lookup. Showing the status spinner here switches the save logic into edit mode.
	 * The selections below use enum ordinals, so the spinner adapters must already be set.
	 */
	private void preencheCamposTela() {
		labelStatus =  (TextView) findViewById(R.id.labelStatus);
		spinnerStatus.setVisibility(View.VISIBLE);
		labelStatus.setVisibility(View.VISIBLE);
		montaListaStatus();
		if (athlete.getId() != null) {
			textView1.setText(R.string.title_activity_athlete_edit);
		}
		
		if (editMatricula != null && athlete.getExternalCode() != null) {
			editMatricula.setText(athlete.getExternalCode());
			// Once the athlete has an external code, the matricula is locked so it can't be
			// retyped into another lookup.
			editMatricula.setEnabled(false);
		}
		editEmailEditable.setText(athlete.getEmail());
		editNome.setText(athlete.getName());
		editDocNumber.setText(athlete.getDocNumber());
		editTelefone.setText(athlete.getPhone());
		editCelular.setText(athlete.getCelphone());
		editOcupacao.setText(athlete.getOcupation());
		
		if (athlete.getAddress() != null) {
			editLogradouro.setText(athlete.getAddress().getStreet());
			// String concatenation turns the numeric house number into text for the field.
			editNumero.setText(athlete.getAddress().getNumber()+"");
			editComplemento.setText(athlete.getAddress().getComplement());
			editCep.setText(athlete.getAddress().getZipCode());
			editBairro.setText(athlete.getAddress().getNeighborhood());
			editCidade.setText(athlete.getAddress().getCity());
			editUf.setText(athlete.getAddress().getState());
			editPais.setText(athlete.getAddress().getCountry());
		}
		
		editPersonNotification.setText(athlete.getPersonNotificationName());
		editKinship.setText(athlete.getKinship());
		editPhoneNotification.setText(athlete.getPhoneNotification());
		
		// Formatted with the same sdf that preencheAtletaGravacao uses to parse it back, so the
		// round trip keeps the date.
		datePickerNascimento.setText(sdf.format(athlete.getBirthday()));
		// Blood type is stored as an enum name, and the literal text "null" is treated as absent.
		// One is added to skip the placeholder: ordinal 2 selects position 3.
		if (athlete.getBloodType() != null && !"null".equals(athlete.getBloodType())) {
			int posicao = BloodType.valueOf(athlete.getBloodType()).ordinal() + 1;
			listTipoSanguinio.setSelection(posicao);
		}
		// No placeholder here, so the ordinal is the position. Sex.valueOf throws on a null or
		// unknown name.
		listGenero.setSelection(Sex.valueOf(athlete.getSex()).ordinal());
		// A missing civil state falls back to position 1.
		listEstadoCivil.setSelection(athlete.getCivilState() == null ? 1: CivilState.valueOf(athlete.getCivilState()).ordinal());
		
		// Null status selects the placeholder, which validaAtleta then rejects. "Ativo" or
		// "ACTIVE" selects 1, and any other value selects 2 (Inativo).
		spinnerStatus.setSelection(athlete.getStatus() != null ? ("Ativo".equals(athlete.getStatus()) || "ACTIVE".equals(athlete.getStatus())? 1 : 2) : 0);
		
		// A stored photo wins. Otherwise a placeholder image is picked by sex.
		if (athlete.getPhoto() != null) {
			photo.setImageBitmap(getImageBitmap(athlete.getPhoto()));
		} else if (Sex.FEMALE.name().equals(athlete.getSex())) {
			photo.setImageResource(R.drawable.ic_female_photo);
		} else {
			photo.setImageResource(R.drawable.ic_male_photo);
		}
		
		((TextView)findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				//passa true para alertar que eh uma alteracao 
				AthleteHelper.getInstance(AthleteActivity.this, true).exibeInstrucoesPasso1();
				return true;
			}
		});
	}

	/**
	 * getExtras() returns null when the intent carries no extras. The resulting
	 * NullPointerException is swallowed and treated as a new registration. A fresh Athlete gets an
	 * Address so that preencheAtletaGravacao can call getAddress() setters without a null check.
	 */
	private void preencheAthlete() {
		try {
			athlete = (Athlete) getIntent().getExtras().getSerializable("athlete");
		} catch (NullPointerException npe) {
			//não houve inicialização do aluno -- então eh um novo cadastro
		}
		if (athlete == null) {
			athlete = new Athlete();
			athlete.setAddress(new Address());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_athlete, menu);
		
		MenuItem save = menu.findItem(R.id.menu_save);
		MenuItem remove = menu.findItem(R.id.menu_remove);
		MenuItem alterar = menu.findItem(R.id.menu_alter_passwd);
		
		// Remove and password change only apply to stored records, so they are hidden for a new
		// one. Save is wired in both cases.
		if (athlete == null || athlete.getId() == null) {
			//nova inclusao, n faz sentido remover ou alterar senha
			remove.setVisible(false);
			alterar.setVisible(false);
		} else {
			remove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem arg0) {
					remove();
					return true;
				}
			});
			
			alterar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem arg0) {
					alterarSenha();
					return true;
				}
			});
		}
		
		save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				salva();
				return true;
			}
		});
		
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the image-pick result is handled: the returned intent is shrunk off the UI thread.
		if (requestCode == RESULT_LOAD_IMAGE) {
			new CompactImageTask(this).execute(data);
		}	
			
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Tasks also call this after a successful operation, to close the screen with the same
		// animation.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * Asks for confirmation, then removes the current athlete in RemoveTask.
	 */
	public void remove() {
		openConfirmDialog(R.string.msg_confirm_remove_user, this, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				new RemoveTask(AthleteActivity.this).execute(athlete);
			}
		}, null);
	}
	
	/**
	 * Validation runs first, then form values are copied into athlete, then it is sent. A
	 * ParseException from the birthday, or a NumberFormatException from a non-numeric house number
	 * such as "12A", is caught and shown in an error dialog, and no task starts.
	 */
	public void salva() {
		
		try {
			if (validaAtleta()) {
				preencheAtletaGravacao();
				new SaveTask(this).execute(athlete);
			}
		} catch (Exception e) {
			openErroDialog(e.getMessage(), this, null);
		}
		
	}

	/**
	 * Overwrites the shared athlete from the form. The matricula is only copied when non-empty, so
	 * a stored external code survives a blank field.
	 */
	private void preencheAtletaGravacao() throws ParseException {
		athlete.setEmail(editEmailEditable.getText().toString());
		if (editMatricula != null && editMatricula.getText() != null && !"".equals(editMatricula.getText().toString())) {
			athlete.setExternalCode(editMatricula.getText().toString());
		}
		
		athlete.setName(editNome.getText().toString());
		athlete.setDocNumber(editDocNumber.getText().toString());
		athlete.setPhone(editTelefone.getText().toString());
		athlete.setCelphone(editCelular.getText().toString());
		athlete.setOcupation(editOcupacao.getText().toString());
		athlete.getAddress().setStreet(editLogradouro.getText().toString());
		athlete.getAddress().setNumber(Long.valueOf(editNumero.getText().toString()));
		athlete.getAddress().setComplement(editComplemento.getText().toString());
		athlete.getAddress().setZipCode(editCep.getText().toString());
		athlete.getAddress().setNeighborhood(editBairro.getText().toString());
		athlete.getAddress().setCity(editCidade.getText().toString());
		athlete.getAddress().setState(editUf.getText().toString());
		athlete.getAddress().setCountry(editPais.getText().toString());
		athlete.setPersonNotificationName(editPersonNotification.getText().toString());
		athlete.setKinship(editKinship.getText().toString());
		athlete.setPhoneNotification(editPhoneNotification.getText().toString());
		athlete.setBirthday(sdf.parse(datePickerNascimento.getText().toString()));
		// Position 0 (placeholder) leaves the previous blood type in place. Position p maps to
		// BloodType.values()[p-1].
		if (listTipoSanguinio.getSelectedItemPosition() != 0) {
			athlete.setBloodType(BloodType.values()[listTipoSanguinio.getSelectedItemPosition()-1].name());
		}
		// Sex and civil state have no placeholder, so the position is the ordinal.
		athlete.setSex(Sex.values()[listGenero.getSelectedItemPosition()].name());
		athlete.setCivilState(CivilState.values()[listEstadoCivil.getSelectedItemPosition()].name());
		
		if (spinnerStatus.getVisibility() == View.VISIBLE) {
			// Position 0 can't reach here, because validaAtleta rejects it while the spinner is
			// visible.
			athlete.setStatus(spinnerStatus.getSelectedItemPosition() == 1 ? "ACTIVE" : "INACTIVE");
		} else {
			athlete.setStatus("ACTIVE");//qdo novo registro, seta como ACTIVE
		}
		
		if (fotoAlterada) {
			athlete.setPhoto(getImageBytes(photo));
		}
		
	}

	/**
	 * A non-null result from isEmpty counts as a failed field. Every check runs instead of
	 * stopping at the first failure, so all empty fields are evaluated in one pass. Only status
	 * and birthday show their own toast here.
	 */
	private boolean validaAtleta() {
		boolean save = true;
		if (isEmpty(editEmailEditable) != null) {
			save = false;
		}
		// The matricula is required only when its view exists and is visible.
		if (editMatricula != null && editMatricula.getVisibility() == View.VISIBLE && isEmpty(editMatricula) != null) {
			save = false;
		}
		if (isEmpty(editNome) != null) {
			save = false;
		}
		if (isEmpty(editLogradouro) != null) {
			save = false;
		}
		if (isEmpty(editNumero) != null) {
			save = false;
		}
		if (isEmpty(editBairro) != null) {
			save = false;
		}
		if (isEmpty(editCidade) != null) {
			save = false;
		}
		if (isEmpty(editUf) != null) {
			save = false;
		}
		if (isEmpty(editPais) != null) {
			save = false;
		}
		if (spinnerStatus.getVisibility() == View.VISIBLE && spinnerStatus.getSelectedItemPosition() == 0) {
			Toast.makeText(this, getString(R.string.msg_escolha_status), Toast.LENGTH_SHORT).show();
			save = false;
		}
		if ("".equals(datePickerNascimento.getText().toString())) {
			Toast.makeText(this, getString(R.string.msg_escolha_data_nasc), Toast.LENGTH_SHORT).show();
			save = false;
		}
		return save;
	}
	
	/**
	 * Asks for confirmation, then resets the current athlete's password in ResetPasswdTask.
	 */
	public void alterarSenha() {
		openConfirmDialog(R.string.msg_confirm_alter_passwd, this, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				new ResetPasswdTask(AthleteActivity.this).execute(athlete);
			}
		}, null);
	}

	
	/**
	 * Starts from the current time and replaces only year, month and day. The DatePicker month is
	 * zero-based, as Calendar expects: (1990, 4, 15) becomes 15 May 1990, formatted with sdf.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, selectedYear);
			c.set(Calendar.MONTH, selectedMonth);
			c.set(Calendar.DAY_OF_MONTH, selectedDay);
			datePickerNascimento.setText(sdf.format(c.getTime()));
		}
	};
	
	/**
	 * The list order must match the positions read in preencheCamposTela and
	 * preencheAtletaGravacao: 1 is active, 2 inactive.
	 */
	private void montaListaStatus() {
		try {
			List<String> v = new ArrayList<String>();
			v.add("<Selecione>");
			v.add("Ativo");
			v.add("Inativo");
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_fill, v);
		    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		    spinnerStatus.setAdapter(spinnerArrayAdapter);
		} catch(Exception e) {
			Log.e("montaListaStatus", e.getMessage(),e);
		}
	}
	
	private void montaListaTipoSanguinio() {
		try {
			List<Object> listBloodType = new ArrayList<Object>();
			// This placeholder at index 0 is why blood type positions are shifted by one against
			// the ordinals.
			listBloodType.add("<selecione>");
			for (BloodType bloodType : BloodType.values()) {
				listBloodType.add(bloodType);
			}
			ArrayAdapter<Object> spinnerArrayAdapter = new ArrayAdapter<Object>(this, R.layout.spinner, listBloodType);
		    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		    listTipoSanguinio.setAdapter(spinnerArrayAdapter);
		} catch(Exception e) {
			Log.e("montaListaTipoSanguinio", e.getMessage(),e);
		}
	}
	
	/**
	 * No placeholder, so adapter index equals Sex ordinal.
	 */
	private void montaListaGenero() {
		try {
			List<Sex> listSex = new ArrayList<Sex>();
			for (Sex sex : Sex.values()) {
				listSex.add(sex);
			}
			ArrayAdapter<Sex> spinnerArrayAdapter = new ArrayAdapter<Sex>(this, R.layout.spinner, listSex);
		    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		    listGenero.setAdapter(spinnerArrayAdapter);
		} catch(Exception e) {
			Log.e("montaListaGenero", e.getMessage(),e);
		}
	}
	
	/**
	 * No placeholder, so adapter index equals CivilState ordinal.
	 */
	private void montaListaEstadoCivil() {
		try {
			List<CivilState> listCivilState = new ArrayList<CivilState>();
			for (CivilState civil : CivilState.values()) {
				listCivilState.add(civil);
			}
			ArrayAdapter<CivilState> spinnerArrayAdapter = new ArrayAdapter<CivilState>(this, R.layout.spinner, listCivilState);
		    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		    listEstadoCivil.setAdapter(spinnerArrayAdapter);
		} catch(Exception e) {
			Log.e("montaListaEstadoCivil", e.getMessage(),e);
		}
	}
	
	
	/**
	 * Saves off the UI thread. doInBackground signals the outcome through mensagem: "OK" on
	 * success, otherwise an error text. onPostExecute reads mensagem, not the returned value.
	 * Success shows a toast and closes the screen; failure dismisses the progress dialog and opens
	 * an error dialog.
	 */
	public class SaveTask extends AsyncTask<Object, Integer, Object> {

		private AthleteActivity activity;

		public SaveTask(AthleteActivity activity) {
			this.activity = activity;
		}

		private ProgressDialog progressDialog;
		private String mensagem;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				// Cancelling the progress dialog asks the task to cancel with interruption.
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						SaveTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			
			// With no athlete passed, the error text is set and the server is not called.
			if (params[0] == null ) {
				mensagem = "Erro ao salvar Atleta. Tente novamente mais tarde";
				return mensagem;
			}
			
			
			try {
				UserBO userBO = (UserBO) UserBOImp.getInstanceBO(AthleteActivity.this);
				userBO.saveAthleteUser(getLoggedUser().getToken(), (Athlete) params[0]);
			} catch (Exception e) {
				// The exception message becomes the error text shown by onPostExecute, even though
				// null is returned.
				mensagem = e.getMessage();
				return null;
			}
			
			mensagem = "OK";
			
			return mensagem;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mensagem != null) {
				if ("OK".equals(mensagem)) {
					Toast.makeText(AthleteActivity.this, getResources().getString(R.string.msg_saved_athlete), Toast.LENGTH_LONG).show();
					activity.onBackPressed();
				} else {
					progressDialog.dismiss();
					openErroDialog(mensagem, AthleteActivity.this, null);
				}
			}
		}

	}
	
	/**
	 * Same flow as SaveTask, but resets the password for the athlete's id, passing the fixed code
	 * "AT" as given. Success also closes the screen.
	 */
	public class ResetPasswdTask extends AsyncTask<Object, Integer, Object> {

		private AthleteActivity activity;

		public ResetPasswdTask(AthleteActivity activity) {
			this.activity = activity;
		}

		private ProgressDialog progressDialog;
		private String mensagem;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						ResetPasswdTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			
			if (params[0] == null ) {
				mensagem = "Erro ao tentar resetar senha. Tente novamente mais tarde";
				return mensagem;
			}
			
			
			try {
				UserBO userBO = (UserBO) UserBOImp.getInstanceBO(AthleteActivity.this);
				// Only the id of the passed athlete is sent.
				userBO.resetPasswd(getLoggedUser().getToken(),((Athlete) params[0]).getId(), "AT");
			} catch (Exception e) {
				mensagem = e.getMessage();
				return null;
			}
			
			mensagem = "OK";
			
			return mensagem;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mensagem != null) {
				if ("OK".equals(mensagem)) {
					Toast.makeText(AthleteActivity.this, getResources().getString(R.string.msg_reset_passwd), Toast.LENGTH_LONG).show();
					activity.onBackPressed();
				} else {
					progressDialog.dismiss();
					openErroDialog(mensagem, AthleteActivity.this, null);
				}
			}
		}

	}

	
	/**
	 * Same flow as SaveTask, removing the athlete by id. With no athlete, it returns null, but
	 * mensagem still carries the error text that onPostExecute shows.
	 */
	public class RemoveTask extends AsyncTask<Object, Integer, Object> {
		
		private AthleteActivity activity;

		public RemoveTask(AthleteActivity activity) {
			this.activity = activity;
		}

		private ProgressDialog progressDialog;
		private String mensagem;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						RemoveTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			
			if (params[0] == null ) {
				mensagem = "Erro ao remover Atleta. Tente novamente mais tarde";
				return null;
			}
			
			try {
				UserBO userBO = (UserBO) UserBOImp.getInstanceBO(AthleteActivity.this);
				userBO.removeAthleteUser(getLoggedUser().getToken(),((Athlete) params[0]).getId());
			} catch (Exception e) {
				mensagem = e.getMessage();
				return null;
			}
			
			mensagem = "OK";
			
			return mensagem;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mensagem != null) {
				if ("OK".equals(mensagem)) {
					Toast.makeText(AthleteActivity.this, getResources().getString(R.string.msg_athlete_removed), Toast.LENGTH_LONG).show();
					activity.onBackPressed();
				} else {
					progressDialog.dismiss();
					openErroDialog(mensagem, AthleteActivity.this, null);
				}
			}
		}

	}
	
	/**
	 * Shrinks the picked image off the UI thread behind a progress dialog that can't be cancelled.
	 * The bitmap comes from the intent's "data" extra. getImagemRedimensionada resizes it to
	 * bytes, which are decoded back into a Bitmap. Any Throwable, including an out-of-memory
	 * error, yields null, which leaves the current photo and fotoAlterada untouched. The dialog is
	 * dismissed in every case.
	 */
	public class CompactImageTask extends AsyncTask<Object, Integer, Object> {

		private AthleteActivity activity;
		private ProgressDialog progressDialog;

		public CompactImageTask(AthleteActivity activity) {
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
			
			Intent data = ((Intent)params[0]);
			
			Bitmap imageBitmap = null;
			try {				
				byte[] img = getImagemRedimensionada((Bitmap) data.getExtras().getParcelable("data"));
				imageBitmap = getImageBitmap(img);
			} catch (Throwable e) {
				e.printStackTrace();
				imageBitmap = null;
			}
			return imageBitmap;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				photo.setImageBitmap((Bitmap) result);
				fotoAlterada = true;
			}
			progressDialog.dismiss();
		}

	}
	
	/**
	 * Looks up an athlete by the typed matricula with the logged user's token. If a user is found,
	 * its athlete becomes the shared record and the form is refilled. If not, or on an exception,
	 * the message goes to a toast. The progress dialog is dismissed in every outcome.
	 */
	public class BuscaAlunoMatriculaTask extends AsyncTask<Object, Integer, Object> {

		private AthleteActivity activity;
		private ProgressDialog progressDialog;
		private String mensagem;

		public BuscaAlunoMatriculaTask(AthleteActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						BuscaAlunoMatriculaTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
		}
		
		@Override
		protected Object doInBackground(Object... args) {
			
			try {
				//busca o aluno pela matricula
				UserBO userBO = (UserBO) UserBOImp.getInstanceBO(activity);
				User user = userBO.getAthleteByExternalCode(getLoggedUser().getToken(), args[0].toString());
				if (user != null) {
					return user.getAthlete();
				}
				// Reached only when the lookup returned no user.
				mensagem = "Matrícula não encontrada.";
			} catch (Exception e) {
				mensagem = e.getMessage();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				// Replacing the shared record means a later save sends the looked-up athlete,
				// including its id, rather than a new one. preencheCamposTela also switches the
				// screen into edit mode.
				athlete = (Athlete)result;
				preencheCamposTela();
			} else {
				Toast.makeText(AthleteActivity.this, mensagem, Toast.LENGTH_LONG).show();
			}
			progressDialog.dismiss();
		}

	}

}
