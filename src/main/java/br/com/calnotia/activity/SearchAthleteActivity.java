/*
 * Searches the athletes of the logged trainer's academy by name and shows them as a list of rows,
 * in one of two modes chosen in onCreate from the "backFunction" context property. When that
 * property is present, backClass is set, a new-athlete button and a separate back button are
 * shown, and a chosen athlete is loaded in full by LoadFullAthleteTask and opened in
 * AthleteActivity for editing. When it is absent, the screen acts as a picker: the chosen athlete
 * is put into AppContext under "athlete" and the activity finishes. searchAthlete starts
 * SearchAthleteTask, which stores its answer in result for montaListaAtletas to draw.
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
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.SearchAthleteHelp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.utility.AppContext;

import java.util.List;

@SuppressLint("InflateParams")
public class SearchAthleteActivity extends BaseActivity {

	/**
	 * Non-null only in management mode. The back button, row clicks, the options menu and the
	 * search flag all branch on it.
	 */
	private Class backClass;
	private ImageButton btoCarregar;
	private ImageButton btoNovo;
	private ImageButton btoVoltarSettings;
	private EditText nomeAtleta;
	private LinearLayout headerList;
	private LinearLayout athletesListView;
	private TextView titleEmpty;
	private TrainingBO trainingBO = (TrainingBO)TrainingBOImp.getInstanceBO(this);
	/**
	 * Written by SearchAthleteTask and read by montaListaAtletas, where null means the search
	 * failed.
	 */
	private List<Athlete> result;
	/**
	 * When non-null, searches go through getAllAthletesByName instead of getAthletesByName.
	 */
	private String all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Carrega o layout da pesquisa de atletas.
		setContentView(R.layout.activity_search_athlete);
		
		// Customiza a ActionBar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.activity_search_athlete_actionbar);

		setDefaultFont((ViewGroup) findViewById(R.id.searchAthleteView));
		
		setHeaderFont(R.id.textView1);
		
		nomeAtleta = (EditText)findViewById(R.id.nomeAtleta);
		headerList = (LinearLayout)findViewById(R.id.headerList);
		titleEmpty = (TextView)findViewById(R.id.titleEmpty);
		athletesListView = (LinearLayout)findViewById(R.id.athletesListView);
		
		btoVoltar = (ImageButton)findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes this screen, then runs the same back handling as the system back
				// button.
				finish();onBackPressed();
			}
		});
		
		btoCarregar = (ImageButton)findViewById(R.id.btoCarregar);
		btoCarregar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchAthlete();
			}
		});
		
		btoNovo = (ImageButton)findViewById(R.id.btoNovo);
		btoNovo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(SearchAthleteActivity.this, AthleteActivity.class);
				startActivityForResult(it, 1);
				overridePendingTransition(R.anim.right_out, R.anim.left_in);
			}
		});
		
        // In management mode the stored class is read into backClass, the plain back button is
        // swapped for btoVoltarSettings, and help opens with the false flag.
        if (AppContext.getInstance().getContextProperties("backFunction") != null) {
    		backClass = (Class)AppContext.getInstance().removeContextProperties("backFunction");
    		btoVoltar.setVisibility(View.GONE);
	        btoVoltarSettings = (ImageButton)findViewById(R.id.btoVoltarSettings);
	        btoVoltarSettings.setVisibility(View.VISIBLE);
	        btoVoltarSettings.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {onBackPressed();}
			});
	        ((TextView)findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                    SearchAthleteHelp.getInstance(SearchAthleteActivity.this, false).exibeInstrucoesPasso1();
		            return true;
				}
			});
        } else {
        	// In picker mode the new button is hidden, the search button's right margin is set to
        	// 10, and help opens with the true flag.
        	btoNovo.setVisibility(View.GONE);
        	((ViewGroup.MarginLayoutParams)btoCarregar.getLayoutParams()).rightMargin = 10;
	        ((TextView)findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                    SearchAthleteHelp.getInstance(SearchAthleteActivity.this, true).exibeInstrucoesPasso1();
		            return true;
				}
			});
        }
        
        // Read once at creation, so the same value drives every search made on this screen.
        all = (String)AppContext.getInstance().removeContextProperties("all");
        
        // Any editor action, such as the keyboard's search or done key, runs the search and is
        // consumed.
        nomeAtleta.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchAthlete();
				return true;
			}
		});
        
	}

	public void searchAthlete() {
		// Remove o teclado
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nomeAtleta.getWindowToken(), 0);
		
		// isEmpty returns the view to focus when the name field is empty, and in that case the
		// search is skipped.
		View focusView = isEmpty(nomeAtleta);
		if (focusView != null) {
			focusView.requestFocus();
		} else {
			// Processa o evento
			new SearchAthleteTask(this).execute();
		}
	}
	
	/**
	 * Rebuilds the list from result. A null or empty result clears the rows, hides the header and
	 * shows the empty-state title instead.
	 */
	public void montaListaAtletas() {
		if (result != null && !result.isEmpty()) {
			
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			athletesListView.removeAllViews();
			
			int count = 0;
			for (final Athlete item : result) {
				LinearLayout row = (LinearLayout)inflater.inflate(R.layout.row_athlete_result, null);
				if (count % 2 != 0)
					row.setBackgroundColor(getResources().getColor(R.color.white));
				// The click listener sits on the three text views, not on the row. The row itself
				// takes long presses through the context menu.
				final TextView idView = (TextView)row.findViewById(R.id.id);
				final TextView nomeView = (TextView)row.findViewById(R.id.name);
				final TextView emailView = (TextView)row.findViewById(R.id.email);
				final View.OnClickListener clique = new View.OnClickListener() {
					public void onClick(View v) {
						// Management mode loads the full record and opens it for editing, while
						// picker mode returns the summary item to the caller through AppContext.
						if (backClass != null) {
							new LoadFullAthleteTask(SearchAthleteActivity.this).execute(item.getId());
						} else {
							AppContext.getInstance().addContextProperties("athlete", item);
							finish();
							onBackPressed();
						}
					}
				};
				
				registerForContextMenu(row);
				// The tag holds the athlete id that onCreateContextMenu reads for the edit action.
				row.setTag(item.getId());
				// Shows the user id when the athlete has one, otherwise the athlete's own id.
				idView.setText(item.getIdUser() != null ? (item.getIdUser()).toString() : (item.getId()).toString());
				idView.setOnClickListener(clique);
				idView.setTypeface(getDefaultFontApp());
				nomeView.setText(item.getName());
				nomeView.setOnClickListener(clique);
				nomeView.setTypeface(getDefaultFontApp());
				emailView.setText(item.getEmail());
				emailView.setOnClickListener(clique);
				emailView.setTypeface(getDefaultFontApp());
				
				athletesListView.addView(row);
				count++;
			}

			headerList.setVisibility(View.VISIBLE);
			titleEmpty.setVisibility(View.GONE);
		} else {
			athletesListView.removeAllViews();
			headerList.setVisibility(View.GONE);
			titleEmpty.setVisibility(View.VISIBLE);
		}
	}
	
	private void exibeMenuTarefas(View row) {
		openContextMenu(row);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.activity_search_athlete_context, menu);
		
		// Captured for each menu, so that the edit action loads the athlete of the row that was
		// long-pressed.
		final Object idAtleta = v.getTag();
		
		MenuItem avaliacao = menu.findItem(R.id.menu_evaluation);
		avaliacao.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				return true;
			}
		});

		MenuItem treino = menu.findItem(R.id.menu_program_train);
		treino.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				return true;
			}
		});
		
		MenuItem editar = menu.findItem(R.id.menu_edit);
		editar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				new LoadFullAthleteTask(SearchAthleteActivity.this).execute(idAtleta);
				return true;
			}
		});
	}
	
	public class SearchAthleteTask extends AsyncTask<Object, Integer, Object> {
		
		private ProgressDialog progressDialog;
		private SearchAthleteActivity activity;
		
		public SearchAthleteTask(SearchAthleteActivity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						SearchAthleteTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
		}
		
		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				// The last argument is "S" in picker mode and "N" in management mode.
				if (all == null) {
					result = trainingBO.getAthletesByName(getLoggedUser().getToken(), 
						  	 getLoggedUser().getPersonalTrainer().getAcademyId(), 
						  	 nomeAtleta.getText().toString(),
						  	 backClass == null ? "S" : "N");
				} else {
					result = trainingBO.getAllAthletesByName(getLoggedUser().getToken(), 
						  	 getLoggedUser().getPersonalTrainer().getAcademyId(), 
						  	 nomeAtleta.getText().toString(),
						  	 backClass == null ? "S" : "N");
				}
				
			} catch (Exception e) {
				// Any failure, including a logged user without a personal trainer, ends as null so
				// that montaListaAtletas shows the empty state.
				result = null;
			}
			
			// Nothing is returned, because onPostExecute reads the list from the shared result
			// field on the UI thread.
			return null;
		}

		@Override
		protected void onPostExecute(Object unused) {
			activity.montaListaAtletas();
			progressDialog.dismiss();
		}
		
	}
	
	public class LoadFullAthleteTask extends AsyncTask<Object, Integer, Object> {
		
		private ProgressDialog progressDialog;
		private SearchAthleteActivity activity;
		
		public LoadFullAthleteTask(SearchAthleteActivity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				// Unlike the search task's dialog, this one is created without a cancel listener.
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading));
				progressDialog.show();
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			User user = null;
			try {
				if (params != null) {
					user = ((UserBO)UserBOImp.getInstanceBO(SearchAthleteActivity.this))
					.getFullUser(getLoggedUser().getToken(), Long.valueOf(params[0].toString()), "AT");
					if (user != null) {
						// Copies e-mail and status from the user record onto its Athlete, since
						// only the Athlete is handed to AthleteActivity.
						user.getAthlete().setEmail(user.getEmail());
						user.getAthlete().setStatus(user.getStatus());
					}
				}
			} catch (Exception e) {
				user = null;
			}
			
			return user;
		}

		@Override
		protected void onPostExecute(Object user) {
			// A null user means the lookup failed or returned nothing, and only the toast reports
			// it.
			if (user != null) {
				Intent it = new Intent(SearchAthleteActivity.this, AthleteActivity.class);
				it.putExtra("athlete", ((User)user).getAthlete());
				startActivityForResult(it, 1);
				overridePendingTransition(R.anim.right_out, R.anim.left_in);
			} else {
				Toast.makeText(activity, "Erro na recuperação do dados do atleta.", Toast.LENGTH_LONG).show();
			}
			progressDialog.dismiss();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Management mode always leaves to SettingsActivity, whatever screen opened this one.
		if (backClass != null) {
			carregaTelaVoltando(SettingsActivity.class);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Picker mode reports the menu as shown without the base class's setup.
		if (backClass != null) {
			return super.onCreateOptionsMenu(menu);
		} else {
			return true;
		}
	}
	
}
