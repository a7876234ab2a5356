/*
 * Edits one training program: a form with trainer, start date, status, name, notes and
 * public/editable flags, plus a list of training days that can be added, edited, reordered,
 * removed or copied in from another program. preparaProgramaTreino loads the program from the
 * launching intent, or builds a default one, into the shared programTrain field, and onCreate
 * copies its values into the widgets. Days come back from other screens through onActivityResult,
 * and each change rebuilds the rows through montaDias, whose displayed order numbers the
 * context-menu actions read back. salvar copies the widget values into programTrain and hands it
 * to SaveTask; RemoveTrainTask and CopyDaysTask also run on background threads and report back on
 * the UI thread.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.TrainModelHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ProgramTrain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Layout ids, the first-run guide, the program preparation and the save step are protected, so
 * subclasses can replace them while reusing the day list and menus.
 */
public class TrainModelActivity extends BaseActivity {
	
	/**
	 * Holds the options menu inflated in onCreateOptionsMenu.
	 */
	public Menu menu;

	private TextView selectTreinador;
    private TextView datePickerIni;
    private Spinner spinnerStatus;
    private EditText editNomeTreino;
    private EditText editObservacao;
    private LinearLayout listaDias;
    private LinearLayout headerListaDias;
    private LinearLayout titleEmpty;
    private LinearLayout opcoesModelo;
    private CheckBox checkBoxPublico;
    private CheckBox checkBoxEditavel;
    
    /**
     * The program being edited; every screen action reads or mutates this one object, and the
     * position of a day in its list is the day's displayed order minus one.
     */
    protected ProgramTrain programTrain;
    
    /**
     * Obtained once when the activity object is constructed; the save and remove tasks use it
     * directly, and CopyDaysTask reaches it through activity.trainingBO.
     */
    private TrainingBO trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(getLayoutTela());
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(getLayoutActionBar());
        setDefaultFont((ViewGroup) findViewById(R.id.trainModelHeaderView));
        setHeaderFont(R.id.textView1);
        
        
        // Must run before the widgets are filled below and before onCreateOptionsMenu reads
        // programTrain.getId().
        preparaProgramaTreino();
        
        
        btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
        btoVoltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	volta();
            }

        });
        selectTreinador = (TextView) findViewById(R.id.selectTreinador);
        datePickerIni = (TextView) findViewById(R.id.datePickerIni);
        datePickerIni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker(datePickerIni.getText().toString(), datePickerListenerIni);
            }
        });
        spinnerStatus = (Spinner) findViewById(R.id.spinnerStatus);
        montaListaStatus();
        editNomeTreino = (EditText) findViewById(R.id.editNomeTreino);
        editObservacao = (EditText) findViewById(R.id.editObservacao);
        
        listaDias = (LinearLayout) findViewById(R.id.listaDias);
        headerListaDias = (LinearLayout) findViewById(R.id.headerListaDias);
        titleEmpty = (LinearLayout) findViewById(R.id.titleEmpty);
        
        opcoesModelo = (LinearLayout) findViewById(R.id.opcoesModelo);
        // Model options are hidden only when the trainer exists and getRealAcademy is explicitly
        // FALSE; a null value leaves them visible.
        if (getLoggedUser().getPersonalTrainer() != null && Boolean.FALSE.equals(getLoggedUser().getPersonalTrainer().getRealAcademy())) {
        	opcoesModelo.setVisibility(View.GONE);
        }
        checkBoxPublico = (CheckBox) findViewById(R.id.checkBoxPublico);
        checkBoxEditavel = (CheckBox) findViewById(R.id.checkBoxEditavel);
        
        
        if (programTrain != null) {
        	selectTreinador.setText(programTrain.getPersonalTrainer() != null ? programTrain.getPersonalTrainer().getName() : "<selecione>");
        	// Falls back to today's date in the inherited sdf format when the program has no start
        	// date.
        	datePickerIni.setText(programTrain.getStart() != null ? sdf.format(programTrain.getStart()) : sdf.format(new Date()));
        	editNomeTreino.setText(programTrain.getName() != null ? programTrain.getName() : "");
        	editObservacao.setText(programTrain.getObs() != null ? programTrain.getObs() : "");
        	// Maps status to spinner index: null gives 0 (placeholder), "Ativo" or "ACTIVE" gives
        	// 1, any other value gives 2; for example "INACTIVE" selects 2, and the default
        	// "Ativo" from preparaProgramaTreino selects 1.
        	spinnerStatus.setSelection(programTrain.getStatus() != null ? ("Ativo".equals(programTrain.getStatus()) || "ACTIVE".equals(programTrain.getStatus())) ? 1 : 2 : 0);
        	// Null flags are shown unchecked, so saving later turns them into explicit false.
        	checkBoxEditavel.setChecked(programTrain.getModelEditable() != null ? programTrain.getModelEditable() : false);
        	checkBoxPublico.setChecked(programTrain.getModelGlobal() != null ? programTrain.getModelGlobal() : false);
        	
            montaDias();
        }
        
        // Keeps the soft keyboard closed when the screen opens, even though it has editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        exibeGuia();
        
        TextView titulo = (TextView) findViewById(R.id.textView1);
        // A long press on the title reopens step 1 of the guide whatever the stored preference
        // says.
        titulo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				TrainModelHelp.getInstance(TrainModelActivity.this).exibeInstrucoesPasso1();
				return true;
			}
		});
        
    }
    
    protected int getLayoutTela() {
        return R.layout.activity_train_model;
    }

    protected int getLayoutActionBar() {
        return R.layout.activity_train_model_actionbar;
    }

    protected void exibeGuia() {
        // The preference stays null until it is written here, so the guide opens automatically
        // only the first time; any stored value suppresses it.
        String exibeGuia = getSharePreference("exibeGuiaTrainModel"); 
    	if (exibeGuia == null) {
    		setSharePreference("exibeGuiaTrainModel","N");
    		TrainModelHelp.getInstance(this).exibeInstrucoesPasso1();
    	}
    }

    protected void preparaProgramaTreino() {
        try {
            // With no extras getExtras() returns null; the NullPointerException is swallowed so
            // that case falls through to the default program below.
            programTrain = (ProgramTrain) getIntent().getExtras().getSerializable("programTrain");
        } catch (NullPointerException e) {}
         
	    // A new program gets the logged user's trainer when there is one, start and finish set to
	    // today, and status "Ativo".
	    if (programTrain == null) {
	    	programTrain = new ProgramTrain();
	    	if (getLoggedUser().getPersonalTrainer() != null) {
	    		programTrain.setPersonalTrainer(getLoggedUser().getPersonalTrainer());
	    	}
	    	Athlete a = new Athlete();
	    	a.setId(0l);
	    	programTrain.setAthlete(a);
	    	programTrain.setStart(new Date());
	    	programTrain.setFinish(new Date());
	    	programTrain.setStatus("Ativo");
	    } 
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_train_model_header, menu);
		this.menu = menu;
		
		MenuItem addDay = menu.findItem(R.id.menu_add_day);
		MenuItem save = menu.findItem(R.id.menu_save);
		MenuItem copy = menu.findItem(R.id.menu_copy);
		MenuItem use = menu.findItem(R.id.menu_use);
		MenuItem remove = menu.findItem(R.id.menu_remove);
		
		addDay.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent it = new Intent(TrainModelActivity.this, MountTrainingDayActivity.class);
				// When days already exist, the next label is passed on; for example, with 3 days
				// the extra is "Dia 4". With no days, no proxDay extra is sent.
				if (programTrain != null && programTrain.getDaysTrain() != null && !programTrain.getDaysTrain().isEmpty()) {
					// Exactly 10 days blocks the add and keeps the menu click unconsumed.
					if (programTrain.getDaysTrain().size() == 10) {
				   		Toast.makeText(TrainModelActivity.this, "Não é permitido adicionar mais de 10 dias de treino.", Toast.LENGTH_SHORT).show();
				   		return false;
					}
					it.putExtra("proxDay", "Dia "+(programTrain.getDaysTrain().size()+1));
				}
				// The chosen day comes back through onActivityResult, which dispatches on
				// resultCode, not on this request code.
				startActivityForResult(it, 1);
				return true;
			}
		});
		save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				salvar();
				return true;
			}
		});
		copy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				List<String> list = new ArrayList<String>();
				list.add("Copiar de Modelo");
				list.add("Copiar de Treino");
				
				// Index 0 opens the model list and any other index opens the training list; both
				// ask to return a program, which arrives with resultCode 12.
				openListDialog(null, list, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (which == 0) {
							// modelo
							Intent it = new Intent(TrainModelActivity.this, TrainModelListActivity.class);
							it.putExtra("volta", true);
							startActivityForResult(it, 12);
						} else {
							// copiar de treino
							Intent it = new Intent(TrainModelActivity.this, TrainListActivity.class);
							it.putExtra("volta", true);
							startActivityForResult(it, 12);
						}
						
						dialog.dismiss();
					}
				});
				
				return true;
			}
		});
		
		// An existing program loses remove and save when the user's trainer belongs to a real
		// academy, is not the program's trainer, and the model is explicitly not editable;
		// otherwise remove is wired. "use" is wired for every existing program, while a new one
		// hides remove and use.
		if (programTrain.getId() != null) {
			// Treino já existe
			if (getLoggedUser().getPersonalTrainer() != null && Boolean.TRUE.equals(getLoggedUser().getPersonalTrainer().getRealAcademy())
					&& !getLoggedUser().getPersonalTrainer().getId().equals(programTrain.getPersonalTrainer().getId())
						&& Boolean.FALSE.equals(programTrain.getModelEditable())) {
				// Modelo de outro personal da Academia e não modificável
				remove.setVisible(false);
				save.setVisible(false);	
			} else {
				remove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						apagaTreino();
						return true;
					}
				});
			}
			use.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					usaModeloTreino();
					return true;
				}
			});
		} else {
			// Treino Novo
			remove.setVisible(false);
			use.setVisible(false);
		}
		
		return true;
	}
	
	private void usaModeloTreino() {
	    // Hands the current program to the header screen flagged as copied, then finishes so Back
	    // does not return here.
	    Intent it = new Intent(TrainModelActivity.this, MountTrainHeaderActivity.class);
	    it.putExtra("programTrain", programTrain);
	    it.putExtra("copied", true);
	    startActivity(it);
	    finish();
	}

	private void apagaTreino(){
	    openConfirmDialog(R.string.msg_confirm_remover_treino, this, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   // Runs only after the user confirms; the task receives the whole program but uses
			   // only its id.
			   new RemoveTrainTask(TrainModelActivity.this).execute(programTrain);
		   }
       	}, null);
	}
	
	/**
	 * All three checks run even after one fails, so each failing rule shows its own message before
	 * saving is abandoned.
	 */
	protected void salvar() {
		
		boolean save = true;
		
	    // A non-null result from the inherited isEmpty marks the name as missing; that check shows
	    // no toast here.
	    if (this.isEmpty(editNomeTreino) != null) {
	   		save = false;
	    }
	    if (spinnerStatus.getSelectedItemPosition() == 0) {
	   		Toast.makeText(this,"Escolha um status.", Toast.LENGTH_SHORT).show();
	   		save = false;
	    }
	    
	    if (programTrain.getDaysTrain() == null || programTrain.getDaysTrain().isEmpty()) {
	   		Toast.makeText(this,"Adicione pelo menos um dia de treino para o Programa de Treino.", Toast.LENGTH_SHORT).show();
	   		save = false;
	    }
	    
	    // Widget values reach programTrain only when every check passes; the start date is not
	    // copied here because the date picker listener already wrote it.
	    if (save) {
	    	programTrain.setName(editNomeTreino.getText().toString());
	    	programTrain.setObs(editObservacao.getText().toString());
	    	// Saves the English codes: position 1 gives "ACTIVE" and position 2 gives "INACTIVE",
	    	// while loading also accepts "Ativo".
	    	programTrain.setStatus(spinnerStatus.getSelectedItemPosition() == 1 ? "ACTIVE" : "INACTIVE");
	    	programTrain.setModelEditable(checkBoxEditavel.isChecked());
	    	programTrain.setModelGlobal(checkBoxPublico.isChecked());
	    	
	    	new SaveTask(this).execute(programTrain);
	    }
	}
	
	public void volta() {
	    // Leaves only after confirmation, and without saving anything typed since the last save.
	    openConfirmDialog(R.string.msg_confirm_sair_treino, this, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   onBackPressed();
		   }
       	}, null);
		
	}
	
	/**
	 * Writes the chosen date into programTrain at once, unlike the other fields, which wait for
	 * salvar.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListenerIni = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			// Starts from the current instant and replaces only year, month and day, so the stored
			// date keeps the current time of day; the month is the zero-based value DatePicker
			// passes.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, selectedYear);
			c.set(Calendar.MONTH, selectedMonth);
			c.set(Calendar.DAY_OF_MONTH, selectedDay);
	        if (programTrain != null) {
	           programTrain.setStart(c.getTime());
	        }
	       
			datePickerIni.setText(sdf.format(c.getTime()));
			
		}
	};

	private void montaListaStatus() {
		try {

			// Positions must match the index mapping used when loading and saving: 0 placeholder,
			// 1 active, 2 inactive. Trailing spaces only widen the labels.
			List<String> v = new ArrayList<String>();
			v.add("<Selecione>");
			v.add("Ativo          ");
			v.add("Inativo        ");
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_fill, v);
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_list_item_1);
			spinnerStatus.setAdapter(arrayAdapter);

		} catch (Exception e) {
			Log.e("montaListaStatus", e.getMessage(), e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 1 carries a day, either new from "add day" or edited from the context menu's
		// edit action.
		if (resultCode == 1) {
			DayTraining day = null;
			try {
				day = (DayTraining) data.getExtras().get("dayTrain");
			} catch (Exception e) {}
			if (day != null) {
				if (programTrain != null) {
					if (programTrain.getDaysTrain() == null) {
						programTrain.setDaysTrain(new ArrayList<DayTraining>());
					}
					// An edited day keeps its order, so it replaces the entry at order minus one;
					// for example, order 3 removes index 2 and inserts the new object there. A new
					// day has no order, so with 2 days it gets order 3 and is appended.
					if (day.getOrder() != null) {
						programTrain.getDaysTrain().remove((int)(day.getOrder()-1));
						programTrain.getDaysTrain().add((int)(day.getOrder()-1), day);
					} else {
						day.setOrder(programTrain.getDaysTrain().size()+1l);
						programTrain.getDaysTrain().add(day);	
					}
				}
				montaDias();
			}
		} else if (resultCode == 12) {
			ProgramTrain train = null;
			try {
				train = (ProgramTrain) data.getExtras().get("programTrain");
			} catch (Exception e) {}
			if (train != null) {
				// extraindo dias do Programa de treino
				new CopyDaysTask(this).execute(train);
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Clears and rebuilds every row from the list each time; the order shown in each row is what
	 * the context-menu actions later parse, so it must equal list position plus one.
	 */
	@SuppressLint("InflateParams")
	private void montaDias() {
		
		if (programTrain.getDaysTrain() != null && !programTrain.getDaysTrain().isEmpty()) {
			
			listaDias.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			int count = 0;
			
			for (DayTraining day : programTrain.getDaysTrain()) {
		   		  
		   		  LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_day_train, null);
	     	    
		   		  // Odd positions get a white background, giving alternating rows; for example
		   		  // rows 0 and 2 keep the layout color while rows 1 and 3 turn white.
		   		  if (count % 2 != 0) {
	              	row.setBackgroundColor(getResources().getColor(R.color.white));
		   		  }
	         	 
	              TextView exOrder = (TextView) row.findViewById(R.id.exOrder);
	              // Every day must already have a non-null order here, since it is turned straight
	              // into text.
	              exOrder.setText(day.getOrder().toString());
	              exOrder.setTypeface(getDefaultFontApp());
	          	
	              TextView exName = (TextView) row.findViewById(R.id.exName);
	              // Appends " - " and the auxiliary name only when that is non-empty; for example
	              // "Dia 1" with auxiliary "A" shows "Dia 1 - A".
	              exName.setText(day.getName()+(day.getNameAux() != null && !"".equals(day.getNameAux()) ? " - "+day.getNameAux() : ""));
	              exName.setTypeface(getDefaultFontApp());
	              
	              TextView exExec = (TextView) row.findViewById(R.id.exExec);
	              // A null exercise list reads as none, while an empty list shows "0 exercícios
	              // adicionados".
	              exExec.setText(day.getExercises() != null ? day.getExercises().size()+" exercícios adicionados" : "Nenhum exercício adicionado");
	              exExec.setTypeface(getDefaultFontApp());
	              
	              final View dayRow = row;
	              
	              // A tap opens the same context menu that registerForContextMenu enables for a
	              // long press.
	              row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openContextMenu(dayRow);
					}
	              });
	              
	              registerForContextMenu(row);
	              
	              listaDias.addView(row);
	              
	              ++count;
			}  
			
			
			titleEmpty.setVisibility(View.GONE);
			headerListaDias.setVisibility(View.VISIBLE);
			
		} else {
			// treino vazio
			titleEmpty.setVisibility(View.VISIBLE);
			headerListaDias.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
	    // The day menu is built only for views whose id is widget1.
	    if (v.getId() == R.id.widget1) {
	    	getMenuInflater().inflate(R.menu.activity_mount_train_day_context, menu);
	    	
			MenuItem remove = menu.findItem(R.id.menu_remove);
			MenuItem edit = menu.findItem(R.id.menu_edit);
			MenuItem acima = menu.findItem(R.id.menu_acima);
			MenuItem abaixo = menu.findItem(R.id.menu_abaixo);
			MenuItem cancel = menu.findItem(R.id.menu_cancel);
			// Each action locates its day from this 1-based order text, read when the item is
			// clicked.
			final TextView exOrder = (TextView) v.findViewById(R.id.exOrder);
			
			remove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The confirmation text ends with the day's order number; removal happens only
					// after the user confirms.
					openConfirmDialog(getResources().getString(R.string.msg_confirm_mount_train_header_remove_day)+" "+exOrder.getText()+"?", TrainModelActivity.this, new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
								removeDia(exOrder);
						   }
			       	}, null);
					return true;
				}
			});
			edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					
					// The edited day returns with resultCode 1 and replaces its slot by order,
					// even though this request uses code 2.
					DayTraining day = encontraDia(Integer.valueOf(exOrder.getText().toString()));
					
					Intent it = new Intent(TrainModelActivity.this, MountTrainingDayActivity.class);
					it.putExtra("currentDay", day);
					startActivityForResult(it, 2);
					return true;
				}
			});
			acima.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					ordenaDiaAcima(exOrder);
					return true;
				}
			});
			abaixo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					ordenaDiaAbaixo(exOrder);
					return true;
				}
			});
			cancel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Consumes the click so the menu just closes.
					return true;
				}
			});
	     }
		
	}
	
	private DayTraining encontraDia(Integer order) {
		// Converts a 1-based order to a list index; it returns null only when the list is missing
		// or empty, and the order must lie between 1 and the list size.
		return (programTrain != null && programTrain.getDaysTrain() != null && !programTrain.getDaysTrain().isEmpty()) ? programTrain.getDaysTrain().get(order-1) : null;
	}
	
	private void removeDia(TextView exOrder) {
		if (programTrain != null && programTrain.getDaysTrain() != null && !programTrain.getDaysTrain().isEmpty()) {
			// A program must keep at least one day, matching the rule that salvar enforces.
			if (programTrain.getDaysTrain().size() == 1) {
		   		Toast.makeText(this, "O treino deve ter pelo menos um dia.", Toast.LENGTH_SHORT).show();
			} else {
				// Passing an int selects remove-by-index; for example, removing order 2 of 3
				// leaves two days that reordenaDia renames "Dia 1" and "Dia 2".
				programTrain.getDaysTrain().remove(Integer.parseInt(exOrder.getText().toString())-1);
				reordenaDia();
				montaDias();
			}
		}
	}
	private void ordenaDiaAcima(TextView exOrder) {
		
		DayTraining day = encontraDia(Integer.valueOf(exOrder.getText().toString()));
		// The first day cannot move up. The old order, still stored in the day, gives the target
		// index: order 3 is removed from index 2 and reinserted at index 1, then renumbered to
		// order 2.
		if (day != null && day.getOrder() > 1) {
			programTrain.getDaysTrain().remove(day);
			programTrain.getDaysTrain().add(day.getOrder().intValue() - 2, day);
			
			reordenaDia();
			montaDias();
		}
	}
	private void ordenaDiaAbaixo(TextView exOrder) {
		DayTraining day = encontraDia(Integer.valueOf(exOrder.getText().toString()));
		// The last day cannot move down. After the removal, index equal to the old order is one
		// slot further on: order 2 of 4 leaves index 1 and is reinserted at index 2, becoming
		// order 3.
		if (day != null && day.getOrder() < programTrain.getDaysTrain().size()) {
			programTrain.getDaysTrain().remove(day);
			programTrain.getDaysTrain().add(day.getOrder().intValue(), day);
			
			reordenaDia();
			montaDias();
		}
	}
	
	/**
	 * Renumbers orders 1 to n in list order and overwrites every day's name with "Dia n",
	 * discarding any other name; the auxiliary name is untouched.
	 */
	private void reordenaDia() {
		if (programTrain != null && programTrain.getDaysTrain() != null && !programTrain.getDaysTrain().isEmpty()) {
			long order = 1;
			for (DayTraining day : programTrain.getDaysTrain()) {
				day.setOrder(order);
				day.setName("Dia "+order++);
			}
		}
	}
	
	/**
	 * Deletes the program on the server; being an inner class it uses the outer activity's
	 * trainingBO and logged user. mensagem carries the outcome to onPostExecute: "OK" on success,
	 * otherwise the error text.
	 */
	public class RemoveTrainTask extends AsyncTask<Object, Integer, Object> {

	    private String mensagem;
	    private ProgressDialog progressDialog;
	    private TrainModelActivity activity;

	    public RemoveTrainTask(TrainModelActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    protected void onPreExecute() {
	        // Each task instance starts with no dialog, so it is created and shown on every run;
	        // cancelling it cancels the task.
	        if (progressDialog == null) {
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

	        // A null program gets the generic message without calling the service.
	        if (params[0] == null) {
	            mensagem = "Erro ao remover Treino. Tente novamente mais tarde";
	            return null;
	        }
	        
	        try {
	        	trainingBO.removeProgramTrain(getLoggedUser().getToken(), ((ProgramTrain)params[0]).getId());
	        } catch (Exception e) {
	        	// The exception's own message is kept when present so onPostExecute can recognise
	        	// known cases.
	        	mensagem = e.getMessage() != null ? e.getMessage() : "Erro ao remover Treino. Tente novamente mais tarde";
	        	return null;
	        }
	        
	        mensagem = "OK";
	        return "OK";

	    }

	    @Override
	    protected void onPostExecute(Object result) {

	        // On success, shows a toast and goes back. A message containing "rolled" is shown as a
	        // fixed resource string; other messages appear as received.
	        if (mensagem != null) {
	            if ("OK".equals(mensagem)) {
	                Toast.makeText(TrainModelActivity.this, getResources().getString(R.string.msg_train_removed), Toast.LENGTH_LONG).show();
	                activity.onBackPressed();
	            } else {
	            	String msg = mensagem;
	            	if (mensagem.contains("rolled")) {
	            		msg = getString(R.string.msg_uc007_treino_treinado);
	            	}
	            	progressDialog.dismiss();
	                openErroDialog(msg, TrainModelActivity.this, null);
	            }
	        }
	    }
	}
	
	/**
	 * Saves the whole program through the service with the user's token, using the same mensagem
	 * protocol as the removal task.
	 */
	public class SaveTask extends AsyncTask<Object, Integer, Object> {

	    private String mensagem;
	    private ProgressDialog progressDialog;
	    private TrainModelActivity activity;

	    public SaveTask(TrainModelActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    protected void onPreExecute() {
	        if (progressDialog == null) {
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

	        if (params[0] == null) {
	            mensagem = "Erro ao salvar Treino. Tente novamente mais tarde";
	            return null;
	        }
	        
	        try {
	        	trainingBO.saveProgramTrain(getLoggedUser().getToken(), (ProgramTrain)params[0]);
	        } catch (Exception e) {
	        	mensagem = e.getMessage() != null ? e.getMessage() : "Erro ao salvar Treino. Tente novamente mais tarde";
	        	return null;
	        }
	        
	        mensagem = "OK";
	        return "OK";

	    }

	    @Override
	    protected void onPostExecute(Object result) {

	        if (mensagem != null) {
	            // On success, returns result code 2 with the saved program under "train" before
	            // going back.
	            if ("OK".equals(mensagem)) {
	                Toast.makeText(TrainModelActivity.this, getResources().getString(R.string.msg_saved_train), Toast.LENGTH_LONG).show();
	                Intent data = new Intent();
	        		data.putExtra("train", programTrain);
	        		setResult(2, data);
	                activity.onBackPressed();
	            } else {
	            	String msg = mensagem;
	            	// Known message keys from the service become localized strings, and any
	            	// message containing "rolled" maps to a fixed one; any other text is shown as
	            	// it is.
	            	if (mensagem.equals("msg.uc007.data.inicio.maior")) {
	            		msg = getString(R.string.msg_uc007_data_inicio_maior);
	            	} else if (mensagem.equals("msg.uc007.existe.treino.periodo")) {
	            		msg = getString(R.string.msg_uc007_existe_treino_periodo);
		        	} else if (mensagem.equals("msg.uc007.existe.treino.ativo")) {
		        		msg = getString(R.string.msg_uc007_existe_treino_ativo);
		        	} else if (mensagem.contains("rolled")) {
		        		msg = getString(R.string.msg_uc007_dia_ja_treinado);
		        	}
	            	progressDialog.dismiss();
	                openErroDialog(msg, TrainModelActivity.this, null);
	            }
	        }
	    }
	}
	
	/**
	 * Fetches the chosen program's days from the service, strips their identities and makes them
	 * the current program's day list. Returns "ok" on success and null when anything throws.
	 */
	public class CopyDaysTask extends AsyncTask<Object, Integer, Object> {

	    private ProgressDialog progressDialog;
	    private TrainModelActivity activity;

	    public CopyDaysTask(TrainModelActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    protected void onPreExecute() {
	        if (progressDialog == null) {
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

	       String result = null;
	       
	       try {
		        if (params != null) {
		        	
		        	ProgramTrain p = (ProgramTrain) params[0];

		        	// The passed program's days are replaced by the list fetched with its id, so
		        	// the copy uses the stored days.
		        	p.setDaysTrain(activity.trainingBO.getDaysTraining(getLoggedUser().getToken(), p.getId()));

		        	List<DayTraining> daysTrain = new ArrayList<DayTraining>();
		        	
		        	if (p.getDaysTrain() != null && !p.getDaysTrain().isEmpty()) {
		            	for (DayTraining day : p.getDaysTrain()) {
		            		// Day, exercise and execution ids are cleared, and the program link
		            		// and run list are reset, so the copies carry no identity of the
		            		// source program.
		            		day.setId(null);
				        	day.setProgramTrain(null);
				        	day.setDaysRun(new ArrayList<>());
				        	if (day.getExercises() != null && !day.getExercises().isEmpty()) {
				        		for (ExerciseExecution exe : day.getExercises()) {
				        			exe.setId(null);
				        			if (exe.getExecutions() != null && !exe.getExecutions().isEmpty()) {
				        				for (Execution execution : exe.getExecutions()) {
				        					execution.setId(null);
				        				}
				        			}
				        		}
				        	}
				        	daysTrain.add(day);
		            	}
		            }  
		        	
		        	// Replaces the outer program's whole day list from the background thread,
		        	// discarding days added before; rows are rebuilt only in onPostExecute on the
		        	// UI thread.
		        	programTrain.setDaysTrain(daysTrain);
		        	
		        	result = "ok";
		        }
	    	} catch (Exception e) {
	    		
	    	}

	        return result;

	    }

	    @Override
	    protected void onPostExecute(Object result) {
	    	 
	    	// A null result covers any exception, including a failed fetch, and leaves the current
	    	// rows unchanged.
	    	if (result == null) {
	    		Toast.makeText(activity, "Erro na recuperação do treino completo", Toast.LENGTH_LONG).show();
	    	} else {
	    		montaDias();
	    	}
	        
	        progressDialog.dismiss();
	    }
	}

}
