/*
 * Shows the days of a training program as an accordion of up to ten sections, each listing its
 * exercises with series, repetitions and rest. onCreate takes the program from AppContext, fills
 * the header and starts a LoadTask. The task fetches the days through TrainingBO off the main
 * thread, then calls carregaDiasTreino, which builds the rows and finally makes the accordion
 * visible. The days field is shared between the activity and the task: it is fetched only while
 * null or empty, and onRestart empties it to force a reload.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.dialog.ProgramTrainDialog;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.DateUtils;
import br.com.calnotia.view.AccordionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsável pela tela que carrega os dados referente ao Treino.
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class MountTrainingActivity extends BaseActivity { 

	/**
	 * Program received from the previous screen; when null, no header is filled, nothing is loaded
	 * and the accordion is never shown.
	 */
	private ProgramTrain programTrain;	
	private TextView headerTrain;	
	private TextView labelNomeTreino;
	private TextView labelUltimo;
	protected TextView headerLastTrain;
	protected ScrollView container_accordion;
	private TrainingBO trainingBO;
	/**
	 * Id of the program whose days are fetched; copied from programTrain before each load.
	 */
	private Long idTraining;
	
	/**
	 * Loading overlay shown in LoadTask.onPreExecute and hidden in onPostExecute.
	 */
	private LinearLayout status;
	private ProgressBar statusBar;
	private ProgressBar statusBarHolo; 
    
	/**
	 * Days fetched for the program; null before the first load and after a failed one, otherwise
	 * read by carregaDiasTreino in list order.
	 */
	protected List<DayTraining> days;
	
	public MountTrainingActivity() {
		super();
		 // The business object is obtained in the constructor, so it exists before onCreate starts
		 // the first LoadTask.
		 this.trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this); 
		 this.idTraining = null; 
		 this.days = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_mount_training);
		 
		 
		    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		    
		    getSupportActionBar().setCustomView(R.layout.activity_mount_training_actionbar);
		  
		    
		   
		 
			 this.container_accordion = (ScrollView)findViewById(R.id.container_accordion);
			 // Stays hidden until carregaDiasTreino has run, whether or not any days were loaded.
			 this.container_accordion.setVisibility(View.GONE);
			 
			 this.status = (LinearLayout)findViewById(R.id.status);		 	 
			 this.statusBar = (ProgressBar)findViewById(R.id.statusBar);
			 this.statusBarHolo = (ProgressBar)findViewById(R.id.statusBarHolo);
			 
			
			
			 
			setDefaultFont((ViewGroup)findViewById(R.id.mountTrainingView));
			setHeaderFont(R.id.textView1);
			 
			 
			this.btoVoltar = (ImageButton)findViewById(R.id.btoVoltar);
			this.btoVoltar.setOnClickListener(new View.OnClickListener() { 
				 
				@Override
				public void onClick(View v) {
					onBackPressed();
					
				}
			});
			
	 
		   this.headerTrain  =(TextView)findViewById(R.id.headerTrain);
		   this.labelNomeTreino =(TextView)findViewById(R.id.labelNomeTreino);
		   this.labelUltimo=(TextView)findViewById(R.id.labelUltimo);
		   
		   
		   this.labelNomeTreino.setTypeface(getDefaultFontApp(),Typeface.BOLD);
		   this.labelUltimo.setTypeface(getDefaultFontApp(),Typeface.BOLD);
		   
		   this.headerLastTrain = (TextView)findViewById(R.id.headerLastTrain);
		   
		   // capturando o programa de treino passado por parâmetro
		  this.programTrain = (ProgramTrain) AppContext.getInstance().removeContextProperties("programTrain");
		  
		  if (this.programTrain != null){
			// exibindo o nome do programa de treino formatado
			  this.headerTrain.setText(this.programTrain.getName());
			  
			  // exibindo os detalhes do programa de treinos
			  this.headerTrain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 ProgramTrainDialog details;
					 // The themed dialog constructor is used only from HONEYCOMB on; older
					 // versions use the default one.
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						 details = new ProgramTrainDialog(MountTrainingActivity.this, MountTrainingActivity.this.programTrain, getAppThemeLayout());
					 }else{
						 details = new ProgramTrainDialog(MountTrainingActivity.this, MountTrainingActivity.this.programTrain);	
					 }
					 details.show();
				}
			});
			  
			  // exibindo o último treino efetuado
			  if (this.programTrain.getLastDayTrain() != null){
				  this.headerLastTrain.setText(this.programTrain.getLastDayTrain());
			  }else{
				  // The dash marks that there is no last training; carregaDiasTreino checks for it
				  // and then opens the first section.
				  this.headerLastTrain.setText("-");
			  }
			
			  this.idTraining = this.programTrain.getId();
			  
			  // carregando os dias de treino
			  new LoadTask(this).execute();
		  }
	}	
	
	@Override
	protected void onRestart() {
		// Resetting days to an empty list makes LoadTask fetch again, so coming back to this
		// screen rebuilds from fresh data instead of the cached list.
		if (this.programTrain != null){
			 this.idTraining = this.programTrain.getId();
			 this.days  = new ArrayList<DayTraining>();
			 
			 new LoadTask(this).execute();
		}
		 super.onRestart();
	}
	
 
	@SuppressLint("InflateParams")
	protected void carregaDiasTreino(){
		try{			
			 // Null days (failed load) or an empty list skip all filling; the container is still
			 // made visible at the end.
			 if (this.days != null && !this.days.isEmpty()){
			 
				 AccordionView accordionView =  (AccordionView) findViewById(R.id.accordion_view_day);
				 
				 // capturando todas as views dos dias de treino.
				 int[] includes = new int[]{R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7, R.id.day8, R.id.day9, R.id.day10};
				 // cont is both the index into includes and, below, the view id used to find the
				 // section header; the array holds ten sections, so an eleventh day would throw
				 // and land in the catch.
				 int cont = 0;
				 
				// obtendo a referencia de contexto para a inflação de novos layouts
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				 
				// exibindo a lista de exercícios de todos os dias
				
				Typeface defaultTypeface = getDefaultFontApp();
				
				for (DayTraining day : this.days) {
					View include = accordionView.findViewById(includes[cont]);
					View header = accordionView.findViewById(cont); 
					
					TextView headerSection = (TextView) header.findViewById(R.id.foldText);
					// Example: name "A" with auxiliary name "X" gives "A  - X"; a null auxiliary
					// name adds nothing.
					headerSection.setText(day.getName() +  ((day.getNameAux() != null)? "  - "+day.getNameAux():""));
					
					if (day.getExercises() != null && !day.getExercises().isEmpty()){							
						LinearLayout exerciseListView = (LinearLayout) include.findViewById(R.id.exerciseListView);
						
						// limpar os dados para uma nova instancia
						exerciseListView.removeAllViews();
						
						// count drives striping: rows with an odd index (second, fourth, ...) get
						// a white background.
						int count = 0;
						
						for (ExerciseExecution execution : day.getExercises()) {
							// inflando o layout
							LinearLayout exerciseView = (LinearLayout) inflater.inflate(R.layout.row_exercise_day_train, null);
							
							// muda a cor de fundo das linhas impares
							if (count % 2 != 0) {exerciseView.setBackgroundColor(getResources().getColor(R.color.white));}
							
							// exibindo a ordem virtual do exercício 
							TextView exOrder = (TextView) exerciseView.findViewById(R.id.exOrder);
					 		exOrder.setText(ordemVirtual(day, execution, false));
					 		exOrder.setTypeface(defaultTypeface);
							
					 		// exibindo o nome da execução do exercício
					 		TextView exName =  (TextView) exerciseView.findViewById(R.id.exName);
					 		exName.setText(execution.getExercise().getName());
					 		exName.setTypeface(defaultTypeface);
					 		
							// exibindo a quantidade de séries e repetições do exercício
					 		TextView exExec = (TextView) exerciseView.findViewById(R.id.exExec);
							// The row text is "series x repetitions" followed by the rest; e.g. 3
							// series, 12 repetitions and interval 60 on a non-aerobic exercise
							// give 3 x 12  - 60".
							String executionTxt = execution.getSeries()+" x ";
							StringBuffer repeticoes = new StringBuffer("");
							
							
							// A single non-zero repetition count wins; otherwise the per-set
							// executions are joined, and with neither the value 0 is shown.
							// Aerobic exercises format the value as time; on others -1 is shown as
							// F.
							if( execution.getRepetitions() != null && execution.getRepetitions() != 0  ){
								if(ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())){
									repeticoes.append((execution.getRepetitions() != null )?DateUtils.getInstance().getTimeMinFormat(execution.getRepetitions()):"");
								}else{
									repeticoes.append((execution.getRepetitions() != null )?((execution.getRepetitions() == -1)?"F":execution.getRepetitions().toString()):"");
								}
							
							}else if(execution.getExecutions() != null && !execution.getExecutions().isEmpty()){
								
								// The divider starts empty so the first set has no prefix, and it
								// is set after every item, including items with null repetitions
								// that add nothing. Example: sets 12, 10, 8 give "12 / 10 / 8", or
								// "12 a 10 a 8" when the variations text contains MAX.
								String div = "";
								for (Execution item : execution.getExecutions() ) {
									if(item.getRepetitions() !=  null){
										if(ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())){
											repeticoes.append(div+((item.getRepetitions() != null )?DateUtils.getInstance().getTimeMinFormat(item.getRepetitions()):""));
										}else{
											repeticoes.append(div+((item.getRepetitions() != null )?((item.getRepetitions() == -1)?"F":item.getRepetitions().toString()):""));
										}
									}
									
									
									if(execution.getVariations() != null && execution.getVariations().toString().contains("MAX")){
										div = " a ";
									}else{
										 div = " / ";
									}
									
								}
								
								
							}else{
								repeticoes.append("0");
							}
							
							
							if(ExerciseType.AEROBIC.name().equals(execution.getExercise().getType())){
								// Aerobic rows end with a total made by multiplying the interval
								// by 1000 before getTimeFormat; other rows show the interval as a
								// whole number followed by a double quote.
								exExec.setText(executionTxt + repeticoes.toString() +"  Total: "+DateUtils.getInstance().getTimeFormat(execution.getInterval()*1000L));
								exExec.setTypeface(getDefaultFontApp());
							}else{
								exExec.setText(executionTxt + repeticoes.toString() +"  - " + execution.getInterval().longValue() + "\"");
								exExec.setTypeface(getDefaultFontApp());
							}
							
							exerciseListView.addView(exerciseView);
							count++;
						}
					}
					
					// ocultando o botão iniciar
					
					Button btoIniciar = (Button) include.findViewById(R.id.btoIniciar);
					// The start button of each filled section is hidden on this screen.
					btoIniciar.setVisibility(View.GONE);
					
					cont++;

				}
				
				// removendo os itens que sobram
				for (int i = cont; i < includes.length; i++) {
					// Sections from cont up to the tenth are hidden together with their wrapped
					// content and their section view, so only filled days remain; e.g. four days
					// hide indices 4 to 9.
					accordionView.getChildren()[i].setVisibility(View.GONE);
					accordionView.getWrappedChildren()[i].setVisibility(View.GONE);
					
					View v = accordionView.getSectionByChildId().get(accordionView.getChildren()[i].getId());
					v.setVisibility(View.GONE);
				}
				
				
				
				// abre a sessão com o dia de treino ja realizado, 
				if (!TextUtils.isEmpty(this.headerLastTrain.getText().toString()) && !"-".equals(headerLastTrain.getText().toString())){
					// The second space-separated token of the last-training text is read as a
					// section index; e.g. "X 3" opens section 3 when there are more than three
					// days, else section 0. A text without a numeric second token throws here and
					// ends in the catch, so no section is opened.
					Long section =  Long.valueOf(this.headerLastTrain.getText().toString().split(" ")[1]);
					
					if (section.intValue() < this.days.size() ){
						accordionView.setSectionVisibility(section.intValue(), View.VISIBLE);
					}else{
						accordionView.setSectionVisibility(0, View.VISIBLE);
					}
				}else{ 
					accordionView.setSectionVisibility(0, View.VISIBLE);
				}
				
		     }
		  }catch(Exception e){
        	Log.e("carregaDiasTreino", e.getMessage(), e);
		 }
		
		 // Runs after an exception or with no days too, ending the hidden state set in onCreate.
		 this.container_accordion.setVisibility(View.VISIBLE);
	}
		   
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the slide animation to the transition back to the previous screen.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	
	/**
	 * Runs one fetch of the days: shows the overlay, loads in the background, then reports any
	 * error and builds the accordion on the main thread.
	 */
	public class LoadTask extends AsyncTask<Object, Integer, Object>{
		private MountTrainingActivity activity = null;
		
		public LoadTask(MountTrainingActivity activity){
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			MountTrainingActivity.this.status.setVisibility(View.VISIBLE);
			 // From HONEYCOMB_MR2 on, the holo progress bar replaces the default one.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
				 MountTrainingActivity.this.statusBar.setVisibility(View.GONE);
				 MountTrainingActivity.this.statusBarHolo.setVisibility(View.VISIBLE);
			 }
			 
			 activity.toString();
		}

		@Override
		protected Object doInBackground(Object... params) {
			 
			try{
				// Fetches only when nothing is cached, so a task started with days already filled
				// just rebuilds the views.
				if (MountTrainingActivity.this.days == null || MountTrainingActivity.this.days.isEmpty()){
					// carregando os dias do treino
					MountTrainingActivity.this.days  = new ArrayList<DayTraining>();
					MountTrainingActivity.this.days = MountTrainingActivity.this.trainingBO.getDaysTraining(getLoggedUser().getToken(), MountTrainingActivity.this.idTraining);
				}
			}catch(Exception e){  
				// On failure days becomes null, which carregaDiasTreino treats as nothing to show;
				// the exception message, or the default internet error string when it has none,
				// becomes the task result.
				MountTrainingActivity.this.days = null;
				return e.getMessage() != null ? e.getMessage() : getString(R.string.msg_erro_internet);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {  
			// A non-null result is always an error message, shown as a toast before the accordion,
			// possibly empty, is built; the overlay is hidden last.
			if (result != null) Toast.makeText(activity, result.toString(), Toast.LENGTH_LONG).show();
			carregaDiasTreino();
			MountTrainingActivity.this.status.setVisibility(View.GONE);
			
		}
		
	}
}
