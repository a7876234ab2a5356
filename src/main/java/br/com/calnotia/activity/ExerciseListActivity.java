/*
 * A screen for searching exercises by name, muscle group and type, and for showing the matches as
 * rows. A search button or the keyboard action starts a LoadExerciseTask. The task checks the
 * filters, queries trainingBO, and stores the result in listExercises; montaListaExercicios then
 * rebuilds the rows from that list. When the intent carries a resolvable "caller" class, the
 * screen works as a picker: tapping a row returns that exercise with result code 3. Otherwise,
 * depending on the logged user's role, a tap opens a read-only details dialog or the
 * ExerciseActivity editor.
 */
package br.com.calnotia.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.dialog.ExerciseTrainDialog;
import br.com.calnotia.help.ExerciseListHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.model.domain.enumeration.MuscleGroup;
import br.com.calnotia.utility.AppContext;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExerciseListActivity extends BaseActivity {

	private Spinner listMuscles;
	private ImageButton pesquisar;
	private ImageButton novo;
	private List<Exercise> listExercises = null;
	private EditText nome;
	private LinearLayout exerciseDetailsListView;
	private LinearLayout headerList;
	private TextView titleEmpty;	
	/**
	 * Non-null only when the "caller" extra names a loadable class; every picker-mode branch in
	 * this class tests this field.
	 */
	private Class caller;
	private Spinner spinnerTipo;
	/**
	 * Holds the current load, or null when there is none; onPostExecute sets it back to null so
	 * the next search can start a new task.
	 */
	private LoadExerciseTask loadExerciseTask;
	/**
	 * Set during field initialization with this activity, before onCreate runs.
	 */
	private TrainingBO trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_list);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_exercise_list_actionbar);
		
		/* Métodos do BaseActivity :-) */
		setDefaultFont((ViewGroup) findViewById(R.id.exerciseListView));
		setHeaderFont(R.id.textView1);
		
		// Missing extras, a missing "caller" value or an unknown class name all throw here; the
		// exception is swallowed and caller stays null, which keeps the screen in normal mode.
		try{
			 String clazz = getIntent().getExtras().getString("caller");
			 caller = Class.forName(clazz);
		}catch(Exception e){}
		
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		if(caller!=null){
			btoVoltar.setImageResource(R.drawable.navigation_down_item_white);
		}
		
		pesquisar = (ImageButton) findViewById(R.id.btoCarregar);
		pesquisar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				carregaExercicios();
			}
		});
		
		
		novo = (ImageButton) findViewById(R.id.btoNovo);	
		// The new button is hidden when the user is not a personal trainer and is either not an
		// athlete or an athlete who is not stand-alone, or whenever the screen is in picker mode;
		// the help flag passed below is true in that case.
		if(getLoggedUser().getPersonalTrainer()==null && (getLoggedUser().getAthlete() == null 
				|| (getLoggedUser().getAthlete()!=null && !getLoggedUser().isStandAlone())) || caller!=null){
			novo.setVisibility(View.GONE);
			((ViewGroup.MarginLayoutParams) pesquisar.getLayoutParams()).rightMargin = 0;
			((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					ExerciseListHelp.getInstance(ExerciseListActivity.this, true).exibeInstrucoesPasso1();
					return true;
				}
			});
		}else{
			novo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(ExerciseListActivity.this, ExerciseActivity.class);
					startActivityForResult(it, 200);
					overridePendingTransition(R.anim.right_out, R.anim.left_in);
				}
			});
			
			((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					ExerciseListHelp.getInstance(ExerciseListActivity.this, false).exibeInstrucoesPasso1();
					return true;
				}
			});
		}
		
		nome = (EditText) findViewById(R.id.nomeExercicio);
		// Hides the keyboard and runs the search on any editor action; returning true consumes the
		// action.
		nome.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(nome.getWindowToken(), 0);
			    carregaExercicios();
				return true;
			}
		});
		
		spinnerTipo = (Spinner) findViewById(R.id.spinnerTipo);
		montaTiposExercicio(spinnerTipo);
		
		// Selection changes do nothing by themselves; the spinners are read only when a search
		// runs.
		spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	
		listMuscles = (Spinner) findViewById(R.id.listMuscles);
		montaListMuscles();
		listMuscles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	
		headerList = (LinearLayout) findViewById(R.id.headerList);
		titleEmpty = (TextView) findViewById(R.id.titleEmpty);
		exerciseDetailsListView = (LinearLayout) findViewById(R.id.exerciseDetailsListView);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In picker mode this returns true without calling the base class, so the base menu setup
		// is skipped.
		return caller!=null ? true : super.onCreateOptionsMenu(menu);
	}	
	
	/**
	 * Monta o combo com os tipos de músculos
	 */
	private void montaListMuscles() {
		try {

			List<Object> usedMuscles = new ArrayList<Object>();
			// The placeholder takes position 0, so each MuscleGroup sits at its ordinal + 1, and
			// doInBackground treats position 0 as no muscle filter.
			usedMuscles.add("<Selecione>");
			
			for(MuscleGroup value : MuscleGroup.values()){
				usedMuscles.add(value);
			}
			
			ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(ExerciseListActivity.this,
					R.layout.spinner, usedMuscles);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

			listMuscles.setAdapter(arrayAdapter);

		} catch (Exception e) {
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}
	
	/**
	 * Carrega os exercícios conforme os filtros da tela
	 */
	private void carregaExercicios() {
		try {
			
			// A new task starts only when there is none, or when the stored one is not RUNNING; a
			// tap during a running load is ignored.
			if(loadExerciseTask!=null && (!AsyncTask.Status.RUNNING.equals(loadExerciseTask.getStatus()))){
				loadExerciseTask = new LoadExerciseTask(ExerciseListActivity.this);
				loadExerciseTask.execute();
			}else if(loadExerciseTask==null){
				loadExerciseTask = new LoadExerciseTask(ExerciseListActivity.this);
				loadExerciseTask.execute();
			}
			
		} catch (Exception e) {
			Log.e("carregaTreinosAtleta", e.getMessage(), e);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Picker mode goes back to the calling screen; normal mode navigates to TrainingActivity
		// instead.
		if(caller!=null){
			super.onBackPressed();
		}else{
			carregaTelaVoltando(TrainingActivity.class);
		}
	}
	
	/**
	 * Rebuilds all rows from listExercises; a null or empty list clears the rows, hides the header
	 * and shows the empty-state text.
	 */
	private void montaListaExercicios() {
		
		if (listExercises != null && !listExercises.isEmpty()) {

			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

			exerciseDetailsListView.removeAllViews();

			int count = 0;

			for (final Exercise item : listExercises) {

				final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_exercise, null);
				
				// Rows at odd counts (1, 3, 5…) get a white background, so rows alternate in
				// color.
				if (count % 2 != 0) {
					row.setBackgroundColor(getResources().getColor(R.color.white));
				}
				
				TextView nomeView = (TextView) row.findViewById(R.id.nome);
				TextView statusView = (TextView) row.findViewById(R.id.status);
				
				View.OnClickListener click = new View.OnClickListener() {
					public void onClick(View v) {
						if(caller!=null){
							retornaExercicio(item);
						}else{
							// Uses the same role test as the new button: such users only see the
							// details dialog, while others open the editor with request code 0.
							if(getLoggedUser().getPersonalTrainer()==null && (getLoggedUser().getAthlete() == null 
									|| (getLoggedUser().getAthlete()!=null && !getLoggedUser().isStandAlone()))){
								exibeDetalhes(item);
							}else{
								Intent it = new Intent(ExerciseListActivity.this, ExerciseActivity.class);
								it.putExtra("exercise", item);
								startActivityForResult(it, 0);
								overridePendingTransition(R.anim.right_out, R.anim.left_in);
							}
						}
					}
				};
				
				// A plain tap returns the exercise in picker mode, so there a long press shows the
				// details instead; in normal mode returning false leaves the long press
				// unconsumed.
				View.OnLongClickListener longClick = new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						if(caller!=null){
							exibeDetalhes(item);
							return true;
						}else{
							return false;
						}
					}
				};
				
				nomeView.setText(item.getName());
				nomeView.setOnClickListener(click);
				nomeView.setOnLongClickListener(longClick);
				nomeView.setTypeface(getDefaultFontApp());
				
				statusView.setText(definiGrupoMuscular(item.getMuscleGroup()));
				statusView.setOnClickListener(click);
				statusView.setOnLongClickListener(longClick);
				statusView.setTypeface(getDefaultFontApp());
				
				count++;

				exerciseDetailsListView.addView(row);
			}

			headerList.setVisibility(LinearLayout.VISIBLE);
			titleEmpty.setVisibility(TextView.GONE);
			
		} else {			
			exerciseDetailsListView.removeAllViews();
			headerList.setVisibility(LinearLayout.GONE);
			titleEmpty.setVisibility(TextView.VISIBLE);
		}
		
	}
	
	/**
	 * Retorna o exercício selecionado na tela
	 */
	private void retornaExercicio(Exercise item) {
		Intent data = new Intent();
		data.putExtra("ex", item);
		// The caller receives result code 3 with the exercise under "ex"; onBackPressed then
		// finishes through the picker branch.
		setResult(3, data);
		onBackPressed();
	}

	private void exibeDetalhes(Exercise item) {
		
		// The exercise is placed in the shared AppContext under "exercise" before the dialog is
		// built.
		AppContext.getInstance().addContextProperties("exercise", item);
		ExerciseTrainDialog details;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			details = new ExerciseTrainDialog(this, item, getAppThemeLayout());
		}else{
			details = new ExerciseTrainDialog(this, item);
		}
		
		details.show();
	}
	
	/**
	 * Carrega os exercícios em segundo plano exibindo o componente de load
	 */
	public class LoadExerciseTask extends AsyncTask<Object, Integer, Object>{

		/**
		 * Created once per task in onPreExecute; onPostExecute dismisses it.
		 */
		private ProgressDialog progressDialog;
		private ExerciseListActivity activity;
		
		public LoadExerciseTask(ExerciseListActivity activity){
			this.activity = activity;
		}
		
		protected void onPreExecute() {
			if(progressDialog == null){
				progressDialog = createProcessDialog(LoadExerciseTask.this.activity, getString(R.string.label_loading),
						new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface arg0) {
						// Cancelling the loading dialog cancels the task with interruption
						// allowed.
						LoadExerciseTask.this.cancel(true);
					}
				});
				
				progressDialog.show();
			}
		}
		
		protected Object doInBackground(Object... param) {
			
			try {
				
				// The academy id comes from the athlete when one exists, otherwise from the
				// personal trainer; any exception here ends in the catch below.
				Long idAcademy = 0L;
				
				if(getLoggedUser().getAthlete()!=null){
					idAcademy = getLoggedUser().getAthlete().getAcademyId();
				}else{
					idAcademy = getLoggedUser().getPersonalTrainer().getAcademyId();
				}
				
				// With no muscle group chosen, the name needs at least 3 characters: "Su" with
				// "<Selecione>" returns the validation text, while "Su" with a group selected goes
				// on to the query.
				if(listMuscles.getSelectedItemPosition() == 0
						&& (nome.getText() == null || "".equals(nome.getText().toString()) || nome.getText().toString().length()<3)) {
					return "Insira pelo menos 3 caracteres no campo \"Nome do exercício\".";
				}
				
				String muscleGroup = "";
				
				if(listMuscles.getSelectedItemPosition() != 0){
					muscleGroup = ((MuscleGroup)listMuscles.getSelectedItem()).name();
				}
								
				String type = "";
				
				if(spinnerTipo.getSelectedItemPosition() != 0){
					// The type spinner also has a placeholder at position 0, so position 3 maps to
					// ExerciseType.values()[2].
					type = ExerciseType.values()[spinnerTipo.getSelectedItemPosition()-1].name();
				}
				
				// The result is written straight into the activity field that montaListaExercicios
				// reads after this method returns.
				activity.listExercises = activity.trainingBO.getExercises(getLoggedUser().getToken(), 
						nome.getText().toString(), muscleGroup, type, idAcademy);
				
			} catch (Exception e) {
				activity.listExercises = null;
				// A failure clears the list and returns a message; if the exception has none, the
				// generic connection error string is used.
				return e.getMessage() != null ? e.getMessage() : getString(R.string.msg_erro_internet);
			}
			// A null result means success; any String result is a message for the user.
			return null;
		}
		
		protected void onPostExecute(Object result) {
			
			// On a message only a toast is shown, and the existing rows are left in place.
			if(result!=null){
				Toast.makeText(activity, result.toString(), Toast.LENGTH_SHORT).show();
			}else{
				activity.montaListaExercicios();
			}
			
			loadExerciseTask = null;
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Turns stored muscle group names into accented display labels, e.g. "BICEPS_FEMURAL" becomes
	 * "BÍCEPS FEMURAL". Unknown names come back unchanged, and null, "" or "null" become "-".
	 */
	private CharSequence definiGrupoMuscular(String string) {
		
		if("PESCOCO".equals(string)){
			string = "PESCOÇO";
		}else if("TRAPEZIO".equals(string)){
			string = "TRAPÉZIO";
		}else if("BICEPS".equals(string)){
			string = "BÍCEPS";
		}else if("TRICEPS".equals(string)){
			string = "TRÍCEPS";
		}else if("GLUTEOS".equals(string)){
			string = "GLÚTEOS";
		}else if("QUADRICEPS".equals(string)){
			string = "QUADRÍCEPS";
		}else if("BICEPS_FEMURAL".equals(string)){
			string = "BÍCEPS FEMURAL";
		}else if("GEMEOS".equals(string)){
			string = "PANTURRILHAS (GÊMEOS)";
		}else if(string==null || "".equals(string) || "null".equals(string)){
			string = "-";
		}
		
		return string;
	}
}
