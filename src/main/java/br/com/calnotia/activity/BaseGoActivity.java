/*
 * Base for the workout execution screens. Each screen shows one exercise of a day's training and
 * shares three values with the next screen: the program, the day training and the exercise index.
 * These are handed over through AppContext and read back once by recuperaDados. While saveState is
 * true, onStop and onDestroy also write them as JSON to shared preferences, so an interrupted
 * workout can be restored. Forward, back and cancel moves clear saveState before switching
 * screens. Finishing opens a dialog for a note and an end time, then SaveTask stores the run
 * through TrainingBO and opens the summary. Subclasses supply the screen layout, the series list
 * refresh and the help hook.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.calnotia.R;
import br.com.calnotia.dialog.ExerciseSequenceDialog;
import br.com.calnotia.dialog.ExerciseTrainDialog;
import br.com.calnotia.dialog.ProgramTrainDialog;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.DayTrainingRun;
import br.com.calnotia.model.domain.ExecutionRun;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ExerciseRun;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.model.exceptions.AppException;
import br.com.calnotia.service.TimerEffectService;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.ServiceUtil;
import br.com.calnotia.view.listener.ShakeListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public abstract class BaseGoActivity extends BaseActivity {

	/**
	 * Points at this activity so anonymous listeners can pass it as the Context or owner for
	 * dialogs, intents and tasks.
	 */
	protected BaseGoActivity instance;
	protected DayTraining currentDayTrain;
	protected ProgramTrain programTrain;
	protected TrainingBO trainingBO;
	protected NumberFormat nf = NumberFormat.getInstance(new Locale("pt", "BR"));
	/**
	 * Position of the shown exercise in currentDayTrain.getExercises(). Stays null until
	 * recuperaDados sets it, and most methods unbox it, so they must run after it is set.
	 */
	protected Integer indexExercise = null;
	/**
	 * Set by removeSerie to one more than the number of remaining executions, which is the order
	 * the next series would get.
	 */
	protected int countExecution = 1;
	protected ExerciseExecution ex = null;
	/**
	 * When true, onStop and onDestroy rewrite the stored snapshot. Every path that leaves on
	 * purpose clears it first, so a snapshot deleted by apagaTreinoIncompleto is not written back.
	 */
	protected boolean saveState = true;
	/**
	 * Swipe gestures and the back key navigate only while this is true.
	 */
	protected boolean chronoStart = true;
	protected boolean destacouFimDescanso = false;
	protected ShakeListener mShaker;
	protected LinearLayout executionListView;
	protected LinearLayout headerList;
	protected TextView titleEmpty;
	/**
	 * Run being recorded for currentDayTrain, either the first of its daysRun or a new one from
	 * iniciaDadosTreinados.
	 */
	protected DayTrainingRun currentRun;
	protected ImageButton btoProx;
	protected Boolean useGesture;
	protected String lastRestPause;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);
		useGesture = (Boolean) AppContext.getInstance().getContextProperties("gesture");
		
		// A gesture setting that was never stored comes back null and is treated as gestures off.
		if(useGesture == null) {
			useGesture =  false;
		}
	}

	/**
	 * Restores state in two stages. First it takes the handoff values from AppContext; removing
	 * them means each handoff is used only once. If no day training was handed over, as after a
	 * process restart, it rebuilds all three values from the JSON written by
	 * salvaTreinoIncompleto. A missing preference or bad JSON throws into the catch, which only
	 * logs it.
	 */
	protected void recuperaDados() {
		// RECUPERANDO DADOS
		this.programTrain = (ProgramTrain) AppContext.getInstance().removeContextProperties("programTrain");
		this.currentDayTrain = (DayTraining) AppContext.getInstance().removeContextProperties("currentTrain");
		this.indexExercise = (Integer) AppContext.getInstance().removeContextProperties("proxItem");
		
		if(this.currentDayTrain == null) {
			try {
				String jsonProgram = getSharePreference("programTrain");
				String jsonDayTrain = getSharePreference("currentTrain");
				String index = getSharePreference("proxItem");
				this.currentDayTrain = new DayTraining(new JSONObject(jsonDayTrain));
				this.programTrain = new ProgramTrain(new JSONObject(jsonProgram));
				this.indexExercise = Integer.valueOf(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles the result of MountTrainExerciseActivity, started from the edit menu. Missing data
	 * or extras throw inside the try, so ex stays null and nothing changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ExerciseExecution ex = null;
		
		try {
			ex = (ExerciseExecution) data.getExtras().get("exerciseDetails");
		} catch (Exception e) {
		}
		
		if(ex != null) {
			// Removing and then adding at the same index swaps the edited exercise in place, so
			// the order of the list is kept.
			this.currentDayTrain.getExercises().remove(indexExercise.intValue());
			this.currentDayTrain.getExercises().add(indexExercise.intValue(), ex);
			ex.setAlterado(true);
			montaTela(false);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Inflates the execution menu and connects its five items: cancel, finish, program details,
	 * exercise sequence and edit.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_go_train, menu);
		
		MenuItem cancelar =	menu.findItem(R.id.menu_exit_execution);
		MenuItem finalizar = menu.findItem(R.id.menu_finalize_execution);
		MenuItem train = menu.findItem(R.id.menu_train_details);
		MenuItem exercises = menu.findItem(R.id.menu_exercise_sequence);
		MenuItem edit = menu.findItem(R.id.menu_edit_exercise);
		
		cancelar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				cancelar();
				return true;
			}
		});
		
		
		finalizar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finalizaTreino();
				return true;
			}
		});
		
		train.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ProgramTrainDialog details;
				
				// On HONEYCOMB and later the dialog also gets the app theme layout. Older versions
				// use the shorter constructor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					details = new ProgramTrainDialog(instance, programTrain, getAppThemeLayout());
				} else {
					details = new ProgramTrainDialog(instance, programTrain);
				}
				details.show();
										 
				return true;
			}
		});
		
		exercises.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ExerciseSequenceDialog sequencia;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					sequencia = new ExerciseSequenceDialog(instance, currentDayTrain, currentRun, getAppThemeLayout());
				} else {
					sequencia = new ExerciseSequenceDialog(instance, currentDayTrain, currentRun);
				}
				sequencia.show();
				
				return true;
			}
		});
		
		edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Anchors a context menu to the toolbar view of the edit item and opens it right
				// away, so the edit choices appear as a popup.
				View menuItemView = findViewById(R.id.menu_edit_exercise);
				registerForContextMenu(menuItemView);
				openContextMenu(menuItemView);
				return true;
			}
		});
				
		return true;
	}
	
	/**
	 * Connects the edit and comment entries of a context menu that has already been inflated. Both
	 * act on the exercise at indexExercise.
	 */
	protected void constroiMenuEdit(ContextMenu menu) {
		MenuItem editar = menu.findItem(R.id.menu_edit);
		editar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent it = new Intent(instance, MountTrainExerciseActivity.class);
				it.putExtra("exerciseDetails", currentDayTrain.getExercises().get(indexExercise));
				// editAll is "S" only when the user has no personal trainer and either has no
				// athlete or is not stand-alone. In every other case it is "N".
				if(getLoggedUser().getPersonalTrainer() == null && (getLoggedUser().getAthlete() == null || !getLoggedUser().isStandAlone())) {
					it.putExtra("editAll", "S");
				} else {
					it.putExtra("editAll", "N");
				}
				startActivityForResult(it, 1);
				return true;
			}
		});
		
		MenuItem comentar = menu.findItem(R.id.menu_comentar);
		comentar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {				
				LayoutInflater inflater = getLayoutInflater();
				
				layoutEspecifico = (LinearLayout) inflater.inflate(R.layout.exercise_obs, null);
				
				try {
					// Reads the run entry at the same position as the exercise. If that entry does
					// not exist yet, the get throws and the toast below asks the user to add a
					// series first.
					String comentario = currentRun.getExercisesRun().get(indexExercise).getComentario();
					final EditText comment = (EditText) layoutEspecifico.findViewById(R.id.editObservacao);
					comment.setText(comentario);		
					
					openNeutroDialog(null, getResources().getString(R.string.msg_comentario_exercicio), 
							instance, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(comment != null && !"".equals(comment.getText())) {
										currentRun.getExercisesRun().get(indexExercise).setComentario(comment.getText().toString());
									}
								}
							}); 
				} catch (Exception e) {
					Toast.makeText(BaseGoActivity.this, "Adicione uma série para comentar o exercício.", Toast.LENGTH_SHORT).show();
				}
				
				return true;
			}
		});
		
	}
	
	/**
	 * Finds the run entry whose exercise id and order both match the current exercise. It removes
	 * the execution whose 1-based label is in exOrder, then renumbers the rest in the model and
	 * the view. Example: with series 1, 2, 3, removing "2" drops index 1, relabels the rest 1 and
	 * 2, and sets countExecution to 3. The list's child views must match the executions one to one
	 * and in order.
	 */
	protected void removeSerie(TextView exOrder) {
		ExerciseRun er = null;
		
		if(currentRun.getExercisesRun() != null && !currentRun.getExercisesRun().isEmpty()) {
			for (ExerciseRun exAux : currentRun.getExercisesRun()) {
				if(exAux.getExerciseRun().getId().equals(currentDayTrain.getExercises().get(indexExercise).getExercise().getId())
						&& exAux.getOrder().equals(currentDayTrain.getExercises().get(indexExercise).getOrder())) {
					er = exAux;	
					break;
				}
			}
		}
		
		if(er != null) {			
			int index = Integer.valueOf(exOrder.getText().toString()) - 1;
			// Removes from the model and from the view at the same index so that the two stay
			// aligned for the renumbering loop.
			er.getExecutions().remove(index);
			executionListView.removeView(executionListView.getChildAt(index));
			int i = 1;
			for (ExecutionRun exr : er.getExecutions()) {
				exr.setOrder(Long.valueOf(i));
				TextView ordem = (TextView) executionListView.getChildAt(i - 1).findViewById(R.id.exOrder);
				ordem.setText(i+"");
				i++;
			}			
			countExecution = i;
			montaReferenciaSerie(indexExercise, false);
		}
		
		// Once the last series is gone, the empty message replaces the list header.
		if(er != null && er.getExecutions().isEmpty()) {
			titleEmpty.setVisibility(View.VISIBLE);
			headerList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes sure currentRun is set. With no runs yet, it creates one that starts at the program's
	 * last training date, has an empty exercise list, and is added to the day. Otherwise it reuses
	 * the first run. A null day training leaves currentRun unchanged.
	 */
	protected void iniciaDadosTreinados() {
		if(currentDayTrain != null && 
				(currentDayTrain.getDaysRun() == null || currentDayTrain.getDaysRun().isEmpty())){
			DayTrainingRun run = new DayTrainingRun();
			Calendar start = Calendar.getInstance();
			start.setTime(programTrain.getLastDateTrain());
			run.setStart(start.getTime());			
			run.setExercisesRun(new ArrayList<ExerciseRun>());
			if(currentDayTrain.getDaysRun() == null) {
				currentDayTrain.setDaysRun(new ArrayList<DayTrainingRun>());
			}
			
			currentDayTrain.getDaysRun().add(run);						
			currentRun = run;
		} else if(currentDayTrain != null 
				&& currentDayTrain.getDaysRun() != null) {
			currentRun = currentDayTrain.getDaysRun().get(0);
		}
	}
	
	/**
	 * After the user confirms, stops snapshot saving and deletes the stored snapshot. It then
	 * hands the program back through AppContext and returns to day selection.
	 */
	protected void cancelar() {
		openConfirmDialog(R.string.msg_confirm_day_train_run_cancel, instance, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveState = false;
				
				apagaTreinoIncompleto();
				
				AppContext.getInstance().addContextProperties("programTrain", programTrain);
                carregaTelaVoltando(DayTrainingSelectActivity.class);
			}
		}, null);
	}
	
	/**
	 * Deletes the three keys that salvaTreinoIncompleto writes and recuperaDados reads, so no
	 * unfinished workout is restored.
	 */
	protected void apagaTreinoIncompleto() {
		removeSharePreference("programTrain");
		removeSharePreference("currentTrain");
		removeSharePreference("proxItem");
	}
	
	protected void finalizaTreino() {	
		// Builds the finish dialog content: a date-time field, preset to now, that SaveTask reads
		// later through confirmarDialog.
		layoutEspecifico = (LinearLayout) getLayoutInflater().inflate(R.layout.finalize_obs, null);		
		final TextView datePicker = (TextView) layoutEspecifico.findViewById(R.id.datePicker);
		
		datePicker.setText(sdfTime.format(new Date()));			
		
		datePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				
				openDatePicker(datePicker.getText().toString(), new DatePickerDialog.OnDateSetListener() {
					
					// Opens at most one time picker per date choice. It is cleared when the date
					// is set and restored only after a time is applied.
					private boolean time = true;
					
					@Override
					public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

						// Starts from the current moment and replaces only the date, so the field
						// briefly shows the chosen day with the current clock time. The time
						// picker then replaces that time.
						Calendar c = Calendar.getInstance();
						
						c.set(Calendar.YEAR, selectedYear);
						c.set(Calendar.MONTH, selectedMonth);												
						c.set(Calendar.DAY_OF_MONTH, selectedDay);
						
						datePicker.setText(sdfTime.format(c.getTime()));
						
						if(time) {
							time = false; 
							openTimePicker(datePicker.getText().toString(), new TimePickerDialog.OnTimeSetListener() {								 
					            @Override
					            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					            	try {		            		
					                	Date date = sdfTime.parse(datePicker.getText().toString());
					                	Calendar c = Calendar.getInstance();
					                	c.setTime(date);
					                	c.set(Calendar.HOUR_OF_DAY, hourOfDay);				                	
					                	c.set(Calendar.MINUTE, minute);
					                	// Seconds are zeroed because the picker gives only hour
					                	// and minute. A parse failure leaves the field text as it
					                	// was.
					                	c.set(Calendar.SECOND, 0);
					                	
					                	datePicker.setText(sdfTime.format(c.getTime()));				                	
					                } catch (Exception e) {
					                }	
					            	
					            	time = true;
					            }
					        });
						}
					}
				});
				 
			}
		});
				
		// On confirm, deletes the snapshot and saves the run in the background. On dismiss, turns
		// snapshot saving back on, since carregaProximoExercicio clears it before calling this
		// method.
		openConfirmDialog(0, instance, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveState = false;
				
				apagaTreinoIncompleto();
				
				new SaveTask(instance).execute();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// finalizacao cancelada: o treino incompleto volta a ser guardado
				saveState = true;
			}
		});
	}
	
	@Override
	protected void onPause() {
		if(mShaker != null) {
			mShaker.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(mShaker != null) {
			mShaker.resume();
		}
		
		// Only when the timer service is running and a killProcess flag is stored: clears the flag
		// and sends the service an intent with stop set to true.
		if(ServiceUtil.isServiceRunning(instance, TimerEffectService.class.getCanonicalName())) {
			if(getSharePreference("killProcess") != null) {            
            	removeSharePreference("killProcess");
            	
            	Intent i = new Intent(instance, TimerEffectService.class);
            	i.putExtra("stop", true);  
            	
            	startService(i);
            }
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		if(saveState) {
			salvaTreinoIncompleto();
		}
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(saveState) {
			salvaTreinoIncompleto();
		}
		
		super.onDestroy();		
	}

	/**
	 * Writes the snapshot that recuperaDados restores. Nulls are kept, dates are written as epoch
	 * milliseconds and byte arrays use the Base64 adapter. indexExercise must not be null here, or
	 * toString throws.
	 */
	protected void salvaTreinoIncompleto() {
		Gson gson = new GsonBuilder().serializeNulls()
				.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {  
		             
					@Override
					public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
						return new JsonPrimitive(src.getTime());  
					}  
				}).registerTypeHierarchyAdapter(byte[].class, new BaseActivity.ByteArrayToBase64TypeAdapter()).create();

		String jsonDayTrain = gson.toJson(this.currentDayTrain);
		String jsonProgram = gson.toJson(this.programTrain);
		
		setSharePreference("programTrain", jsonProgram);
		setSharePreference("currentTrain", jsonDayTrain);
		setSharePreference("proxItem", indexExercise.toString());
	}
	
	protected void carregaProximoExercicio() {
		// prox++ creates a new boxed Integer, so indexExercise itself is not changed. Example:
		// with 5 exercises and index 4, prox becomes 5, which equals the size, so the workout goes
		// to finishing instead of opening a sixth screen.
		Integer prox = this.indexExercise;
		prox++;
		
		if(prox == this.currentDayTrain.getExercises().size()) {
			saveState = false;
			finalizaTreino();  
		} else {
			saveState = false;
			AppContext.getInstance().addContextProperties("programTrain", this.programTrain);
			AppContext.getInstance().addContextProperties("currentTrain", this.currentDayTrain);			
			AppContext.getInstance().addContextProperties("proxItem", prox);
			// The type of the next exercise decides which screen openGoTrain opens. The handoff
			// values above are read there by recuperaDados.
			ExerciseType type = ExerciseType.valueOf(this.currentDayTrain.getExercises().get(prox).getExercise().getType());
			
			openGoTrain(type);
		}
	}
	
	/**
	 * At the first exercise, going back means cancelling, with a confirmation. Otherwise it moves
	 * one exercise back and opens the aerobic screen or the general screen, depending on that
	 * exercise's type.
	 */
	protected void back() {
		if(this.indexExercise == 0) {
			cancelar();
		} else {
			saveState = false;
			this.indexExercise--;
			
			AppContext.getInstance().addContextProperties("programTrain", this.programTrain);
			AppContext.getInstance().addContextProperties("currentTrain", this.currentDayTrain);
			AppContext.getInstance().addContextProperties("proxItem", this.indexExercise);
			
			ExerciseType type = ExerciseType.valueOf(this.currentDayTrain.getExercises().get(this.indexExercise).getExercise().getType());
			
			if(ExerciseType.AEROBIC.equals(type)) {
				carregaTelaVoltando(GoAerobicTrainActivity.class);
			} else {
				carregaTelaVoltando(GoTrainActivity.class);
			}
		}
	}

	/**
	 * The header shows the position label followed by the exercise name. Tapping it opens the
	 * exercise details, which include the observations on HONEYCOMB and later.
	 */
	protected void montaTitulo() {
		final ExerciseExecution exerciseExec = this.currentDayTrain.getExercises().get(this.indexExercise);
		
		String indexVirtual = montaIndexVirtual() + exerciseExec.getExercise().getName();
		
		TextView header = (TextView) findViewById(R.id.textView1);
		header.setText(indexVirtual);
		
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ExerciseTrainDialog details;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					 details = new ExerciseTrainDialog(instance, exerciseExec.getExercise(), 
							 exerciseExec.getObservations(), getAppThemeLayout());
				} else {
					details = new ExerciseTrainDialog(instance, exerciseExec.getExercise());
				}
				details.show();
			
			}
		});
		
		exibeAjuda(header);
	}
	
	protected abstract void exibeAjuda(TextView header);

	/**
	 * Builds a label of the form "position/total - ". Non-aerobic exercises with interval 0 chain
	 * together with the next exercise into one numbered group, and each member gets a sub-number.
	 * Example: A(60), B(0), C(0), D(60) and an aerobic E give the labels 1, 2.1, 2.2, 2.3 and 3,
	 * with a total of 3. countVirtu is the group number in use, countVirtu2 counts closed groups
	 * and countExerc always equals i.
	 */
	private String montaIndexVirtual() {	
		int countSuper = 1;
		int countExerc = 0;
		int countVirtu = 1;
		int countVirtu2 = 0;
		String ordemEx = "";	
		
		ordemEx = "" + countVirtu;
		
		for (int i = 0; i < this.currentDayTrain.getExercises().size(); i++) {
			ExerciseExecution ex = this.currentDayTrain.getExercises().get(i);
			String ordem = "" + countVirtu;
			
			if(!ExerciseType.AEROBIC.name().equals(ex.getExercise().getType())) {
				if(ex.getInterval() != null && ex.getInterval() == 0) {
					ordem += "." + countSuper;
					countSuper++;
				} else {
					// A non-zero interval closes a group. If the exercise before it had interval
					// 0, this exercise is the last member of that group and gets the next
					// sub-number before the counters reset.
					if(countExerc != 0) {
						if(this.currentDayTrain.getExercises().get(countExerc - 1).getInterval() != null
								&& this.currentDayTrain.getExercises().get(countExerc - 1).getInterval() == 0) {
							ordem += "." + countSuper;
							countSuper = 1;
							countVirtu++;
							countVirtu2++;
						} else {
							countSuper = 1;
							countVirtu++;
							countVirtu2++;
						}					
					} else {
						countSuper = 1;
						countVirtu++;
						countVirtu2++;
					}
				}
			} else {
				countVirtu++;
				countVirtu2++;
			}
			
			// Keeps the label computed for the shown exercise. The starting "1" is used only if
			// the index is never reached.
			if (this.indexExercise == countExerc) {
				ordemEx = ordem;
			}
			
			countExerc++;
		}
		
		return ordemEx + "/" + countVirtu2 + " - ";
	}

	protected abstract void montaTela(boolean exibirDialogo);

	protected abstract void montaReferenciaSerie(int currentExercise, boolean addSerie);
	
	/**
	 * Saves the finished run in three steps. onPreExecute gathers the note and the end time on the
	 * UI thread. doInBackground stores the run through TrainingBO. onPostExecute either opens the
	 * summary or shows the error.
	 */
	public class SaveTask extends AsyncTask<Object, Integer, Object> {
		
		private ProgressDialog progressDialog;						
		private String mensagem;
		private String observacao = "";
		private Date dataFinalizacao = null;
		private BaseGoActivity activity;
		
		public SaveTask(BaseGoActivity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {						
			
			// The typed note comes first. Each exercise comment is then added as a "name: comment"
			// line, with newlines only between entries. Example: the note "Bom" and the comment
			// "leve" on "Supino" give "Bom\nSupino: leve".
			EditText comment = (EditText) confirmarDialog.findViewById(R.id.editObservacao);
			String enter = "";
			
			if(comment.getText() != null && !"".equals(comment.getText().toString())) {
				observacao = comment.getText().toString();	
				enter = "\n";
			}
			
			if(currentRun != null &&
					currentRun.getExercisesRun() != null 
					&& !currentRun.getExercisesRun().isEmpty()) {
				
				for (ExerciseRun exRun : currentRun.getExercisesRun()) {
					if(exRun.getComentario() != null 
							&& !"".equals(exRun.getComentario().trim())) {
						observacao += enter + exRun.getExerciseRun().getName() + ": " + exRun.getComentario();
						enter = "\n";
					}
				}
			}
			
			try {
				TextView datePicker = (TextView) confirmarDialog.findViewById(R.id.datePicker);
				// An end time that cannot be parsed falls back to the current moment.
				dataFinalizacao = sdfTime.parse(datePicker.getText().toString());
			} catch (Exception e) {
				dataFinalizacao = new Date();
			}
			
			if(progressDialog == null) {
		    	progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
		    		@Override
		    		public void onCancel(DialogInterface dialog) {
		    			// Cancelling the progress dialog cancels the task, and AsyncTask then
		    			// skips onPostExecute.
		    			cancel(true);
		    		}
		    	});
		    	
		    	progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			Calendar atual = Calendar.getInstance();
			Calendar start = Calendar.getInstance();
			start.setTime(currentRun.getStart());
			Calendar finish = Calendar.getInstance();
			
			// Default end time: the run's start day with the current clock time. Example: a start
			// at 07:00 and a save at 09:15:30 give 09:15:30 on the start day. The dialog's date
			// replaces this whenever confirmarDialog exists.
			finish.setTime(currentRun.getStart());
			
			finish.set(Calendar.HOUR_OF_DAY, atual.get(Calendar.HOUR_OF_DAY));
			finish.set(Calendar.MINUTE, atual.get(Calendar.MINUTE));
			finish.set(Calendar.SECOND, atual.get(Calendar.SECOND));
			
			currentRun.setFinish(finish.getTime());
			
			try {
				currentRun.setExecutor(new User(getLoggedUser().getId()));
				
				if(confirmarDialog != null) {
					if(observacao != null && !"".equals(observacao)) {
						currentRun.setComment(observacao);				
					} 
					currentRun.setFinish(dataFinalizacao);
				}
				
				currentDayTrain.setProgramTrain(programTrain);
				
				// The program is attached before saving. The returned day's name and the formatted
				// end time then become the program's last-day label.
				DayTraining saved = trainingBO.saveDayRun(getLoggedUser().getToken(),
						currentDayTrain, true);
				
				programTrain.setLastDayTrain(saved.getName() + " - " + 
						sdfTime.format(currentRun.getFinish()));
			
				// "OK" marks success for onPostExecute. Any other text is an error message, taken
				// from the exception's Android string resource when it has one.
				mensagem = "OK";
			} catch (AppException e) {
				if(e.getAndroidMessage() != null) {
					mensagem = getString(e.getAndroidMessage());
				} else {
					mensagem = e.getMessage();
				}
			} catch (Exception e) {
				mensagem = e.getMessage();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			// On success the program and day training are handed over through AppContext for the
			// summary screen, and the snapshot is deleted before the screen changes.
			if(mensagem != null) {
				if("OK".equals(mensagem)) {
					AppContext.getInstance().addContextProperties("programTrain", programTrain);
					AppContext.getInstance().addContextProperties("currentTrain", currentDayTrain);
					Toast.makeText(instance, getResources().getString(R.string.msg_day_train_runned), Toast.LENGTH_LONG).show();
					saveState = false;
					apagaTreinoIncompleto();					
					carregaTela(TrainingSummaryActivity.class);					
				} else {
					progressDialog.dismiss();
					openErroDialog(getString(R.string.msg_erro_go_train) + "\n" + mensagem, instance, null);
				}
			}
		}
	}
	
	/**
	 * Walks backwards while the previous exercise has interval 0, which finds the first member of
	 * the current group. Example: A(60), B(0), C(0), D at indexes 0 to 3, starting from 3, gives
	 * 1, and the general screen opens at B. If the previous exercise does not have interval 0,
	 * nothing happens.
	 */
	protected void voltaExercicioAnterior(Integer index) {
		if(index != 0) {
			int retorna = index;
			ExerciseExecution ex;
			
			for (int i = index; i >= 1; i--) {				
				ex = this.currentDayTrain.getExercises().get(i - 1);
								
				if(ex.getInterval() == null || ex.getInterval() != 0) {
					break;
				}
				
				retorna = i - 1;
				
				if(retorna < 0) {
					retorna = 0;
				}
			}
			
			if(retorna != index) {
				saveState = false;
				AppContext.getInstance().addContextProperties("programTrain", this.programTrain);
				AppContext.getInstance().addContextProperties("currentTrain", this.currentDayTrain);
		        AppContext.getInstance().addContextProperties("proxItem", retorna);
		        carregaTelaVoltando(GoTrainActivity.class);
			}
		}
	}
	
	/**
	 * Swiping left moves to the next exercise and swiping right goes back, both only while
	 * chronoStart is true.
	 */
	@Override
	protected void slideToLeft() {
		if(chronoStart) carregaProximoExercicio();
	} 
	
	@Override
	protected void slideToRight() {
		if(chronoStart) back();
	}
	
	/**
	 * The system back key is replaced by the same back navigation, so the default finish never
	 * runs.
	 */
	@Override
	public void onBackPressed() {
		if(chronoStart) back();
	}
}
