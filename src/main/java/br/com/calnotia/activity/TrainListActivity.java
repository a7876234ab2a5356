/*
 * Lists the training programs of one athlete and lets the user filter them by name, create a new
 * one or open one. A personal trainer picks the athlete in SearchAthleteActivity, and the choice
 * comes back through AppContext "athlete" in onRestart. An athlete user gets their own programs
 * loaded at once. LoadTrainAthleteTask fills listProgramTrain in the background, and
 * montaListaTreinos then rebuilds the rows on the UI thread. With the intent extra "volta" set,
 * the screen acts as a picker: tapping a row returns that program with result code 12. Otherwise a
 * row opens an editor screen, and result code 2 from that screen updates or reloads the list.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.R;
import br.com.calnotia.help.TrainListHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.utility.AppContext;

import java.util.List;

@SuppressLint("InflateParams")
public class TrainListActivity extends BaseActivity {

  private LinearLayout trainingListView;
  private ImageButton pesquisar;
  private ImageButton novo;
  private EditText nomeTreino;
  private TextView listAtletas;
  private LinearLayout headerList;
  private TextView titleEmpty;
  
  /**
   * Written by both background tasks and read by montaListaTreinos. Null, meaning not loaded or
   * failed, is shown the same way as an empty list.
   */
  private List<ProgramTrain> listProgramTrain = null;
  /**
   * The athlete whose programs are loaded. It stays null for a trainer until an athlete is picked.
   */
  private Athlete selecioando = null;
  
  /**
   * Picker-mode flag. It is read from the intent extra "volta" in onCreate.
   */
  private boolean volta = false;
  
  /**
   * Obtained during field initialization, before onCreate runs, with this activity as the
   * argument.
   */
  private TrainingBO trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_train_list);
    /** Config para permitir customView */
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setCustomView(R.layout.activity_train_list_actionbar);

    this.setDefaultFont((ViewGroup) this.findViewById(R.id.trainListView));
    this.setHeaderFont(R.id.textView1);
    
    try {
    	// getExtras returns null when the intent has no extras; the NullPointerException is caught
    	// and volta stays false.
    	volta = this.getIntent().getExtras().getBoolean("volta", false);
    } catch (NullPointerException npe) {
    	//SILENT
    }

    btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
    btoVoltar.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onBackPressed();
      }
    });

    pesquisar = (ImageButton) findViewById(R.id.btoCarregar);
    pesquisar.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pesquisar.getWindowToken(), 0); 
        carregaTreinosAtletaSelecionado();
      }
    });
    
    novo = (ImageButton) findViewById(R.id.btoNovo);
    // The "new" button is hidden for users who are neither trainers nor standalone athletes. The
    // search button's right margin is then zeroed so it takes the freed edge. The same condition
    // at row-click time chooses the MountTrainingActivity path.
    if (getLoggedUser().getPersonalTrainer() == null && (getLoggedUser().getAthlete() == null || !getLoggedUser().isStandAlone())) {
      novo.setVisibility(View.GONE);
      ((ViewGroup.MarginLayoutParams) pesquisar.getLayoutParams()).rightMargin = 0;
    } else {
      novo.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Intent it = new Intent(TrainListActivity.this, MountTrainHeaderActivity.class);
          // Request code 200 is never checked; onActivityResult reacts only to result code 2.
          startActivityForResult(it, 200);
          overridePendingTransition(R.anim.right_out, R.anim.left_in);
        }
      });
    }
    
    // Picker mode overrides the setup above: it changes the header text, hides "new" even for
    // users allowed to create, and shows a down-arrow back icon.
    if (volta) {
    	((TextView)this.findViewById(R.id.textView1)).setText(R.string.header_copy_days);
    	novo.setVisibility(View.GONE);
    	btoVoltar.setImageResource(R.drawable.navigation_down_item_white);
    	((ViewGroup.MarginLayoutParams) pesquisar.getLayoutParams()).rightMargin = 0;
    }
    
    nomeTreino = (EditText) findViewById(R.id.nomeTreino);
    // Any editor action triggers the same load as the search button. Returning true consumes the
    // action.
    nomeTreino.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nomeTreino.getWindowToken(), 0);            	
        carregaTreinosAtletaSelecionado();
        return true;
      }
    });

    headerList = (LinearLayout) findViewById(R.id.headerList);
    
    titleEmpty = (TextView) findViewById(R.id.titleEmpty);
    
    trainingListView = (LinearLayout) findViewById(R.id.trainingListView);

    // A trainer sees the placeholder "<selecione>" until an athlete is chosen. The search screen
    // is opened with plain startActivity, so its choice is read in onRestart, not through a
    // result.
    if (getLoggedUser().getPersonalTrainer() != null) {
      listAtletas = (TextView) findViewById(R.id.listAtletas);
      listAtletas.setText("<selecione>");
      listAtletas.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {          
          Intent it = new Intent(TrainListActivity.this, SearchAthleteActivity.class);          
          startActivity(it);
        }
      });
      
    } else if (getLoggedUser().getAthlete() != null) {
      // An athlete user cannot choose another athlete, so the selector is hidden and their own
      // programs load immediately.
      LinearLayout containerAthlete = (LinearLayout) findViewById(R.id.containerAthlete);
      containerAthlete.setVisibility(View.GONE);

      selecioando = getLoggedUser().getAthlete();
      new LoadTrainAthleteTask(this).execute();
    }
    ((TextView) this.findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View arg0) {
        TrainListHelp.getInstance(TrainListActivity.this).exibeInstrucoesPasso1();
        return true;
      }
    });
    
    // Keeps the soft keyboard hidden when the screen opens, even though it contains a text field.
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  @Override
  protected void onRestart() {
    // Recupera selecao do atleta
    Athlete a = (Athlete)AppContext.getInstance().removeContextProperties("athlete");
    // The value returned by removeContextProperties for "athlete". When it is null, the current
    // selection and the list stay unchanged.
    if(a != null){
      selecioando = a;
      
      if(selecioando != null){
        if(listAtletas != null){
          listAtletas.setText(selecioando.getName());
        }
        
        new LoadTrainAthleteTask(this).execute();
      }
    }
    
    super.onRestart();
  }

  @Override
  protected void onActivityResult(int requestCode,int resultCode, Intent data){
    // Only result code 2 is handled and requestCode is ignored, so both the create flow (200) and
    // the edit flows (0) arrive here.
    if(resultCode == 2){
      ProgramTrain train = null;
      try{
        // Missing data or extras make this throw; the exception is swallowed and train stays null,
        // so nothing happens.
        train = (ProgramTrain)data.getExtras().get("train");
      }catch(Exception e){}
      // If no athlete is selected, an id-less train falls to the next branch and is merged locally
      // instead of reloaded.
      if(train != null && train.getId() == null && selecioando != null){
        // programa novo: o id so existe no servidor, recarrega a lista
        new LoadTrainAthleteTask(this).execute();
      }else if(train != null){
        // Buscar na lista o treino para atualiza-lo
        if(listProgramTrain != null && !listProgramTrain.isEmpty()){
          // Match by id and copy name, status and start into the existing item; unmatched trains
          // are appended. Example: list [A(id 1), B(id 2)] with returned id 2 named "X" renames B
          // and adds nothing. If the list is null or empty, nothing is added.
          boolean encontrou = false;
          for(ProgramTrain p : listProgramTrain){
            if(p.getId().equals(train.getId())){
              p.setName(train.getName());
              p.setStatus(train.getStatus());
              p.setStart(train.getStart());
              encontrou = true;
              break;
            }
          }
          if(!encontrou){
            listProgramTrain.add(train);
          }
        }
        montaListaTreinos();
      }
    }
    super.onActivityResult(requestCode,resultCode,data);
  }
  
  /**
   * Validates the selection before loading. A null athlete and the placeholder name both produce
   * the "empty athlete" toast instead of a request.
   */
  private void carregaTreinosAtletaSelecionado() {
    try {      
      if (selecioando == null) {
        Toast.makeText(TrainListActivity.this, getResources().getString(R.string.msg_empty_athlete), Toast.LENGTH_LONG).show();
      } else {
        
        if ("<selecione>".equals(selecioando.getName())) {
          Toast.makeText(TrainListActivity.this, getResources().getString(R.string.msg_empty_athlete), Toast.LENGTH_LONG).show();
        } else { 
          new LoadTrainAthleteTask(this).execute();
        }

      }
    } catch (Exception e) {
      // Failures are only logged; the current list stays on screen.
      Log.e("carregaTreinosAtleta", e.getMessage(), e);
    }
  }

  
  /**
   * Each execute needs a new instance. The task writes the result into the activity's fields on a
   * worker thread, and onPostExecute redraws the list.
   */
  public class LoadTrainAthleteTask extends AsyncTask<Object, Integer, Object> {

    private ProgressDialog progressDialog;
    private TrainListActivity activity;

    public LoadTrainAthleteTask(TrainListActivity activity) {
      this.activity = activity;    
    }
    
    @Override
    protected void onPreExecute() {
      
      if (this.progressDialog == null) {

        // Cancelling the dialog cancels the task; AsyncTask then calls onCancelled instead of
        // onPostExecute, so the rows are not rebuilt.
        progressDialog = createProcessDialog(activity, activity.getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface arg0) {
            LoadTrainAthleteTask.this.cancel(true);
          }
        });
        
        progressDialog.show();
      }
    }

    @Override
    protected Object doInBackground(Object... arg0) {

      try {
        // A non-empty text in nomeTreino narrows the request to programs matching that name; an
        // empty field fetches all of the athlete's programs. The text is read from the worker
        // thread.
        if (activity.nomeTreino.getText().toString() != null && !"".equals(activity.nomeTreino.getText().toString())) {
          activity.listProgramTrain = activity.trainingBO.seachAllTrainingsByName(getLoggedUser().getToken(), activity.selecioando.getId(), activity.nomeTreino.getText().toString());
        } else {
          activity.listProgramTrain = activity.trainingBO.seachAllTrainings(getLoggedUser().getToken(), activity.selecioando.getId());
        }
      } catch(Exception e) {
        // Any failure becomes null, which montaListaTreinos shows as the empty state.
        activity.listProgramTrain = null;
      }

      return null;
    }

    @Override
    protected void onPostExecute(Object result) {
      // The rows are rebuilt before the dialog is dismissed. The field is reset so the instance
      // holds no reference to a dismissed dialog.
      activity.montaListaTreinos();
      if (progressDialog != null && progressDialog.isShowing())
        progressDialog.dismiss();
      progressDialog = null;
    }
  }

  
  @Override
  public void onBackPressed() {
   // In picker mode, Back finishes normally and returns any result set by a row confirmation.
   // Otherwise it navigates to TrainingActivity through carregaTelaVoltando.
   if (volta) {
	   super.onBackPressed();
   } else {
	   carregaTelaVoltando(TrainingActivity.class);
   }
  }
  
  /**
   * Rebuilds all rows from listProgramTrain. removeAllViews runs first so reloads don't stack
   * duplicate rows.
   */
  private void montaListaTreinos() {
    
    if(listProgramTrain != null && !listProgramTrain.isEmpty()) {
      LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

      trainingListView.removeAllViews();

      int count = 0;
      for (final ProgramTrain item : listProgramTrain) {
        final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_training, null);

        // Rows are striped by position: index 0 keeps the layout background, index 1 gets white,
        // index 2 keeps the layout background, and so on.
        if (count % 2 != 0) {
          row.setBackgroundColor(getResources().getColor(R.color.white));
        }

        TextView nomeView = (TextView) row.findViewById(R.id.nome);
        nomeView.setText(item.getName());
        nomeView.setTypeface(getDefaultFontApp());

        TextView statusView = (TextView) row.findViewById(R.id.status);
        // Only the exact status "ACTIVE" shows "Ativo"; any other value, null included, shows
        // "Inativo".
        statusView.setText("ACTIVE".equals(item.getStatus()) ? "Ativo" : "Inativo");
        statusView.setTypeface(getDefaultFontApp());

        TextView inicioView = (TextView) row.findViewById(R.id.inicio);
        // sdf is not declared in this class.
        inicioView.setText(sdf.format(item.getStart()));
        inicioView.setTypeface(getDefaultFontApp());

        View.OnClickListener click = new View.OnClickListener() {
          public void onClick(final View v) {

        	if (volta) {
        		// In picker mode, confirming puts the program under "programTrain" with result
        		// code 12 and calls onBackPressed, which finishes the activity because volta is
        		// true. Declining does nothing.
        		openConfirmDialog(R.string.msg_confirm_copy_train, TrainListActivity.this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0,int arg1) {                      
                      Intent data = new Intent();
                      data.putExtra("programTrain", item);
                      setResult(12, data);
                      
                      onBackPressed();
                    }
                  }, null);
        		
        	} else {
            	// Same condition that hid the "new" button. Those users get the program handed
            	// through AppContext to MountTrainingActivity without loading its days. Everyone
            	// else first fetches the full program.
            	if (getLoggedUser().getPersonalTrainer() == null && (getLoggedUser().getAthlete() == null || !getLoggedUser().isStandAlone())) {
                  AppContext.getInstance().addContextProperties("programTrain", item);
                  
                  Intent it = new Intent(TrainListActivity.this, MountTrainingActivity.class);
                  
                  startActivityForResult(it, 0);
                  overridePendingTransition(R.anim.right_out, R.anim.left_in);
                } else {
                  // The list item itself is passed, so the days loaded in the task are set on the
                  // object held in listProgramTrain.
                  new LoadFullTrainAthleteTask(TrainListActivity.this).execute(item);
                }
        	}

          }
        };

        row.setOnClickListener(click);

        count++;
        trainingListView.addView(row);
      }
      headerList.setVisibility(View.VISIBLE);
      titleEmpty.setVisibility(View.GONE);
    } else {
      // A null or empty list clears the rows, hides the column header and shows the empty-state
      // title.
      trainingListView.removeAllViews();
      
      headerList.setVisibility(View.GONE);
      titleEmpty.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Fetches the training days of one program and copies the first day's trainVersion into versao.
   * It then opens MountTrainHeaderActivity with the program as the "programTrain" extra, or shows
   * an error toast.
   */
  public class LoadFullTrainAthleteTask extends AsyncTask<Object, Integer, Object> {

    private ProgressDialog progressDialog;
    private TrainListActivity activity;

    public LoadFullTrainAthleteTask(TrainListActivity activity) {
      this.activity = activity;    
    }
    
    @Override
    protected void onPreExecute() {
      
      if (this.progressDialog == null) {

        // Unlike the list task, no cancel listener is passed here.
        progressDialog = createProcessDialog(activity, activity.getString(R.string.label_loading));
        
        progressDialog.show();
      }
    }

    @Override
    protected Object doInBackground(Object... params) {

      ProgramTrain train = null;
      if(params != null){
        try {
          train = (ProgramTrain) params[0];
          train.setDaysTrain(activity.trainingBO.getDaysTraining(getLoggedUser().getToken(), train.getId()));
              
          // Only the first day's version is used. An empty day list or a null version leaves
          // versao unchanged.
          if (!train.getDaysTrain().isEmpty() && train.getDaysTrain().get(0).getTrainVersion() != null) {
            train.setVersao(train.getDaysTrain().get(0).getTrainVersion().intValue());          
          }
        } catch (Exception e) {
          // A failure also nulls listProgramTrain. The rows already drawn stay until
          // montaListaTreinos runs again.
          activity.listProgramTrain = null;
          train = null;
        }
      }
      return train;
    }

    @Override
    protected void onPostExecute(Object result) {
      if(result != null){    	
        Intent it = new Intent(TrainListActivity.this, MountTrainHeaderActivity.class);
        it.putExtra("programTrain", (ProgramTrain)result);
        // Request code 0; a save there reports result code 2 to onActivityResult.
        startActivityForResult(it, 0);
        overridePendingTransition(R.anim.right_out, R.anim.left_in);
      }else{
        Toast.makeText(activity, "Erro na recuperação do treino completo", Toast.LENGTH_LONG).show();
      }
      progressDialog.dismiss();
    }
  }
  
  /* (non-Javadoc)
   * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
	  // In picker mode the inherited menu setup is skipped.
	  if (volta) {
		  return true;
	  }
	  
	  return super.onCreateOptionsMenu(menu);
  }
  
}
