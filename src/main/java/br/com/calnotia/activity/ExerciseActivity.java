/*
 * Lets the user create or edit one exercise: it takes an Exercise from the intent extras (or
 * starts a new one), fills the form, and lists the exercise's images and used muscles. The single
 * `exercise` field is the shared model. The form, the two row-list builders, the menu actions, the
 * results from child activities and every background task read or change that same object, and the
 * list builders redraw their rows from it after each change. In onCreate, preencheExercicio must
 * run before anything reads `exercise`, and the views must be looked up before montaTela or the
 * tasks use them. Saving, removing, loading full details and compressing images run in AsyncTasks
 * that call the business objects with the logged user's token.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.dialog.YouTubeVideoDialog;
import br.com.calnotia.help.ExerciseHelper;
import br.com.calnotia.model.business.training.ExerciseBO;
import br.com.calnotia.model.business.training.ExerciseBOImp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.domain.File;
import br.com.calnotia.model.domain.UsedMusclesExercise;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.model.domain.enumeration.MuscleGroup;
import br.com.calnotia.view.AccordionView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExerciseActivity extends BaseActivity {

	private EditText editNomeExercicio;
	private Spinner spinnerTipo, spinnerGrupo;
	/**
	 * Request code for the gallery pick; the used-muscle and copy flows start their activities
	 * with the literal request codes 2 and 3.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	public LinearLayout layoutExercise;
	private AccordionView accordionView;
	/**
	 * The one model instance that every screen step and task edits; preencheExercicio replaces
	 * this null with a real object before any other method reads it.
	 */
	private Exercise exercise = null;

    /**
     * Brazilian-Portuguese number format; onCreate fixes it to exactly two fraction digits, so a
     * percentage of 12.5 is shown as "12,50".
     */
    private NumberFormat nf = NumberFormat.getInstance(new Locale("pt","BR"));
    /**
     * Both business objects are obtained during field initialisation, passing the activity itself,
     * before onCreate runs.
     */
    private TrainingBO trainingBO = (TrainingBO) TrainingBOImp.getInstanceBO(this);
    private ExerciseBO exerciseBO = (ExerciseBO) ExerciseBOImp.getInstanceBO(this);

    private EditText editExecucao, editUrlVideo;

    /**
     * Container, header and empty-state placeholder for images; montaImagens shows either the
     * placeholder alone or the header plus the list.
     */
    private LinearLayout listaImgs, headerListImg, titleEmpty;
    /**
     * The same trio for the used-muscle rows, toggled by montaGruposMuscularesUtilizados.
     */
    private LinearLayout listaUseds, headerListUsed, titleEmptyUsed;

    /**
     * `status` is the loading panel shown while LoadFullExerciseTask runs; `grupoPrincipal` holds
     * the main muscle group picker, which is visible only for type position 3.
     */
    private LinearLayout status, grupoPrincipal;
    /**
     * Two progress bars; LoadFullExerciseTask swaps in the holo one on HONEYCOMB_MR2 and later.
     */
    private ProgressBar statusBar, statusBarHolo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		configuraActionBar(R.layout.activity_exercise_actionbar);
        setDefaultFont((ViewGroup) findViewById(R.id.exerciseView));
        setHeaderFont(R.id.textView1);
		// Must come first: montaTela, the id check below and the menu all read `exercise`.
		preencheExercicio();
		btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
		btoVoltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voltar();
			}
		});
        grupoPrincipal = (LinearLayout) findViewById(R.id.grupoPrincipal);
        // Looked up before the type spinner gets its listener and before montaTela, because both
        // call usedMusclevisibility, which reads this view.
        accordionView = (AccordionView) findViewById(R.id.accordion_view_exercises);
		layoutExercise = (LinearLayout) findViewById(R.id.layoutExercise);
		layoutExercise.setFocusableInTouchMode(true);
		spinnerTipo = (Spinner) findViewById(R.id.spinnerTipo);
		// Position 0 of this spinner is not a type: montaTela selects ordinal + 1 and salvar reads
		// position - 1.
		montaTiposExercicio(spinnerTipo);
		spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 3 is the one type that has a main muscle group and used muscles; salvar
				// checks the same position to require both. Every other position hides both
				// sections.
				if(position == 3) {
                    grupoPrincipal.setVisibility(View.VISIBLE);
                    usedMusclevisibility(View.VISIBLE);
                } else {
                    grupoPrincipal.setVisibility(View.GONE);
                    usedMusclevisibility(View.GONE);
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        spinnerGrupo = (Spinner) findViewById(R.id.spinnerGrupo);
		// Filled before montaTela, which sets a selection on this spinner.
		montaGruposMusculares();
		editNomeExercicio = (EditText) findViewById(R.id.editNomeExercicio);
		editExecucao = (EditText) findViewById(R.id.editExecucao);
        editUrlVideo = (EditText) findViewById(R.id.editUrlVideo);
        // A long press on the video field opens the typed URL in YouTubeVideoDialog. An empty
        // field shows a hint toast instead. Returning false leaves the long click unconsumed.
        editUrlVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EditText e = (EditText) v;
                if(e.getText() != null && ! "".equals(e.getText().toString())){
                    YouTubeVideoDialog details;
                    // The themed dialog constructor is used only from HONEYCOMB on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        details = new YouTubeVideoDialog(ExerciseActivity.this, e.getText().toString(), getAppThemeLayout());
                    } else {
                        details = new YouTubeVideoDialog(ExerciseActivity.this, e.getText().toString());
                    }
                    details.show();
                } else {
                    Toast.makeText(ExerciseActivity.this, R.string.msg_escolha_um_video, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        listaImgs = (LinearLayout) findViewById(R.id.listaImgs);
        headerListImg = (LinearLayout) findViewById(R.id.headerListImg);
        titleEmpty = (LinearLayout) findViewById(R.id.titleEmpty);
        listaUseds = (LinearLayout) findViewById(R.id.listaUseds);
        headerListUsed = (LinearLayout) findViewById(R.id.headerListUsed);
        titleEmptyUsed = (LinearLayout) findViewById(R.id.titleEmptyUsed);
		// Runs only after every form view above has been found, since it writes into them.
		montaTela();
		// Keeps the soft keyboard closed when the screen opens; createImageEdit reapplies this
		// after its dialog closes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        status = (LinearLayout) findViewById(R.id.status);
        statusBar = (ProgressBar) findViewById(R.id.statusBar);
        statusBarHolo = (ProgressBar) findViewById(R.id.statusBarHolo);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);

        // Only an exercise with an id fetches its images and used muscles. This runs after the
        // status views are found because the task's onPreExecute toggles them.
        if(exercise.getId() != null) {
            new LoadFullExerciseTask(this).execute(exercise);
        }

        // First-run guide: if the preference is absent, it is stored as "N" and step 1 is shown,
        // so any stored value suppresses it later. A long press on the title shows the guide
        // again.
        String exibeGuia = getSharePreference("exibeGuiaExercise");
        if(exibeGuia == null) {
            setSharePreference("exibeGuiaExercise", "N");
            ExerciseHelper.getInstance(ExerciseActivity.this).exibeInstrucoesPasso1();
        }

        ((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ExerciseHelper.getInstance(ExerciseActivity.this).exibeInstrucoesPasso1();
                return true;
            }
        });
	}

	/**
	 * Copies the model into the form. It is also called after a copy so that the copied type and
	 * group appear.
	 */
	private void montaTela() {
		editNomeExercicio.setText(exercise.getName());
        // Execution text is stored as HTML and rendered with Html.fromHtml; a null value clears
        // the field.
        editExecucao.setText(exercise.getExecution() != null ? Html.fromHtml(exercise.getExecution()) : null);
        editUrlVideo.setText(exercise.getUrlVideoExecution());
        if(exercise.getType() != null) {
			// Spinner position is the enum ordinal + 1 to skip the placeholder, so ordinal 0 maps
			// to position 1. valueOf throws if the stored string is not a constant name.
			spinnerTipo.setSelection(ExerciseType.valueOf(exercise.getType()).ordinal() + 1);
			if("BODYBUILDER".equals(exercise.getType())) {
				// The main group is restored only for BODYBUILDER, with the same +1 offset as the
				// group spinner built in montaGruposMusculares.
				spinnerGrupo.setSelection(MuscleGroup.valueOf(exercise.getMuscleGroup()).ordinal() + 1);
			} else {
                // Any other type, or no type at all, hides the used-muscle section of the
                // accordion.
                usedMusclevisibility(View.GONE);
            }
		} else {
            usedMusclevisibility(View.GONE);
        }

    }

	/**
	 * Leaving needs confirmation; only the positive button goes back.
	 */
	public void voltar() {
		openConfirmDialog(R.string.msg_confirm_sair_treino, ExerciseActivity.this, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		}, null);
		
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the activity finishes; the save and remove tasks
        // leave through this same path.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Section 1 of the accordion is the used-muscle section. Its header child, its wrapped content
     * and the section mapped by the child's id are all toggled together so the whole section shows
     * or hides. The accordion must have at least two children.
     */
    private void usedMusclevisibility(int visibility) {
        accordionView.getChildren()[1].setVisibility(visibility);
        accordionView.getWrappedChildren()[1].setVisibility(visibility);
        accordionView.getSectionByChildId().get(accordionView.getChildren()[1].getId()).setVisibility(visibility);
    }

	/**
	 * Reads the "exercise" extra. The NullPointerException is caught for intents with no extras,
	 * and either way a missing value falls back to a new Exercise, so `exercise` is never null
	 * afterwards.
	 */
	private void preencheExercicio() {
		try{
			exercise = (Exercise) getIntent().getExtras().getSerializable("exercise");
		} catch (NullPointerException e) {}
		if(exercise == null) {
			exercise = new Exercise();
		}
	}

    /**
     * Rebuilds the used-muscle rows from the model; removeAllViews first keeps repeated calls from
     * duplicating rows.
     */
    private void montaGruposMuscularesUtilizados() {
        if(exercise.getUsedMuscles() == null || exercise.getUsedMuscles().isEmpty()) {
            titleEmptyUsed.setVisibility(View.VISIBLE);
            headerListUsed.setVisibility(View.GONE);
            listaUseds.setVisibility(View.GONE);
        } else {
            listaUseds.removeAllViews();
            LinearLayout rowUsed;
            TextView exName, exOrder, exExec;
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            int count = 0;
            for(final UsedMusclesExercise used : exercise.getUsedMuscles()) {
                rowUsed = (LinearLayout) inflater.inflate(R.layout.row_day_train, null);
                // Odd rows get a white background, so rows alternate; the second row (count 1) is
                // white.
                if(count % 2 != 0) {
                    rowUsed.setBackgroundColor(getResources().getColor(R.color.white));
                }
                exName = (TextView) rowUsed.findViewById(R.id.exName);
                exName.setText(used.getName());
                exName.setTypeface(getDefaultFontApp());
                exOrder = (TextView) rowUsed.findViewById(R.id.exOrder);
                // The row's order text is its list index. The context menu later parses it to edit
                // or remove exercise.getUsedMuscles().get(index), so rows must be built in list
                // order and rebuilt after each change.
                exOrder.setText(count + "");
                exOrder.setTypeface(getDefaultFontApp());
                exExec = (TextView) rowUsed.findViewById(R.id.exExec);
                // Percentage with two decimals, such as 45 shown as "45,00 %".
                exExec.setText(nf.format(used.getPercentualUse()) + " %");
                exExec.setTypeface(getDefaultFontApp());
                final View usedRow = rowUsed;
                // A plain click opens the same context menu as a long press;
                // registerForContextMenu is what makes openContextMenu work for the row.
                rowUsed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(usedRow);
                    }
                });
                registerForContextMenu(rowUsed);
                listaUseds.addView(rowUsed);
                count++;
            }
            titleEmptyUsed.setVisibility(View.GONE);
            headerListUsed.setVisibility(View.VISIBLE);
            listaUseds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the image rows from exercise.getFiles() in the same way, with the empty placeholder
     * when there are none.
     */
    private void montaImagens() {
        if(exercise.getFiles() == null || exercise.getFiles().isEmpty()) {
            titleEmpty.setVisibility(View.VISIBLE);
            headerListImg.setVisibility(View.GONE);
            listaImgs.setVisibility(View.GONE);
        } else {
            listaImgs.removeAllViews();
            LinearLayout linha;
            TextView exName, exExec;
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            int count = 0;
            for(final File file : exercise.getFiles()) {
                linha = (LinearLayout) inflater.inflate(R.layout.row_day_train, null);
                if(count % 2 != 0) {
                    linha.setBackgroundColor(getResources().getColor(R.color.white));
                }
                exName = (TextView) linha.findViewById(R.id.exName);
                // The captured index lets the dialog remove exactly this position; the list is
                // rebuilt after removal so the remaining rows get fresh indices.
                final int index = count;
                exName.setText(file.getFileName());
                exName.setTypeface(getDefaultFontApp());
                exExec = (TextView) linha.findViewById(R.id.exExec);
                // `sdf` comes from the base class and formats the file's creation date.
                exExec.setText(sdf.format(file.getDataCriacao()));
                exExec.setTypeface(getDefaultFontApp());
                linha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog edit = createImageEdit(file, index);
                        edit.show();
                    }
                });
                listaImgs.addView(linha);
                count++;
            }
            titleEmpty.setVisibility(View.GONE);
            headerListImg.setVisibility(View.VISIBLE);
            listaImgs.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Menu actions are wired directly to the items instead of through onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_exercise, menu);
        final MenuItem addImage = menu.findItem(R.id.menu_add_image);
        final MenuItem addGroup = menu.findItem(R.id.menu_add_group);
		final MenuItem save = menu.findItem(R.id.menu_save);
        final MenuItem copy = menu.findItem(R.id.menu_copy);
		final MenuItem remove = menu.findItem(R.id.menu_remove);
        addImage.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the media gallery; the chosen image returns to onActivityResult with
                // RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                return true;
            }
        });
        addGroup.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Used muscles can be added only while the main group section is shown. The
                // selected group, if any, is sent as "mainGroup" (spinner position - 1 → enum
                // value).
                if(grupoPrincipal.getVisibility() == View.VISIBLE) {
                    Intent it = new Intent(ExerciseActivity.this, ExerciseUsedMuscleActivity.class);
                    if(spinnerGrupo != null && spinnerGrupo.getSelectedItemPosition() != 0) {
                        it.putExtra("mainGroup", MuscleGroup.values()[spinnerGrupo.getSelectedItemPosition() - 1]);
                    }
                    startActivityForResult(it, 2);
                }
                return true;
            }

        });
        save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
                salvar();
				return true;
			}
			
		});
        copy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The list activity is told who called it; a chosen exercise comes back with
                // result code 3 and an "ex" extra.
                Intent it = new Intent(ExerciseActivity.this, ExerciseListActivity.class);
                it.putExtra("caller", ExerciseActivity.class.getCanonicalName());
                startActivityForResult(it, 3);
                return true;
            }

        });
		// Only a stored exercise can be removed; for a new one the item returns false and does
		// nothing.
		if(exercise.getId() != null) {
			remove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					apaga();
					return true;
				}
				
			});
		} else {
			remove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return false;
				}
				
			});
		}
		return true;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is the platform's RESULT_OK. A picked image is compressed and attached in the
        // background.
        if(requestCode == RESULT_LOAD_IMAGE && resultCode == -1 && data != null){
            CompactImagemExerciseTask task = new CompactImagemExerciseTask(this);
            task.execute(data);
        } else if(resultCode == 2) {

            try {
                UsedMusclesExercise used = (UsedMusclesExercise) data.getExtras().get("used");
                // An entry with an id replaces the matching element in place; for ids [7, 9, 4]
                // and an incoming id 9, posicao is 1. If no id matches, posicao equals the size
                // and remove throws, and the catch below leaves the list unchanged.
                if(used.getId() != null) {
                    if(exercise.getUsedMuscles() == null || exercise.getUsedMuscles().isEmpty()) {
                        return;
                    }
                    int posicao = 0;
                    for(UsedMusclesExercise usedItem : exercise.getUsedMuscles()) {
                        if(used.getId().equals(usedItem.getId())) {
                            break;
                        }
                        posicao++;
                    }
                    exercise.getUsedMuscles().remove(posicao);
                    exercise.getUsedMuscles().add(posicao, used);
                    montaGruposMuscularesUtilizados();
                } else {
                    // An entry without an id is new and is appended, creating the list if needed.
                    if(exercise.getUsedMuscles() == null) {
                        exercise.setUsedMuscles(new ArrayList<UsedMusclesExercise>());
                    }
                    exercise.getUsedMuscles().add(used);
                    montaGruposMuscularesUtilizados();
                }
            } catch (Exception e) {

            }
        } else if(resultCode == 3) {
            Exercise ex = null;
            try {
                // A missing or unreadable extra leaves `ex` null, so no copy starts.
                ex = (Exercise) data.getExtras().get("ex");
            } catch (Exception e) {

            }
            if (ex != null) {
                new LoadFullExerciseForCopyTask(ExerciseActivity.this).execute(ex);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only views with the id widget1 get the used-muscle menu; `v` is the row, and its exOrder
        // text identifies the entry.
        if(v.getId() == R.id.widget1) {
            getMenuInflater().inflate(R.menu.activity_exercise_context, menu);
            MenuItem remove = menu.findItem(R.id.menu_remove);
            MenuItem edit = menu.findItem(R.id.menu_edit);
            MenuItem cancel = menu.findItem(R.id.menu_cancel);
            remove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    openConfirmDialog(getResources().getString(R.string.msg_confirm_exercise_used_muscle), ExerciseActivity.this, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removal runs only after confirmation, with the row's order TextView.
                            removeUsedMuscle((TextView) v.findViewById(R.id.exOrder));
                        }
                    }, null);
                    return true;
                }

            });
            edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent it = new Intent(ExerciseActivity.this, ExerciseUsedMuscleActivity.class);
                    // The entry is found by the index parsed from the row's order text. It is sent
                    // for editing as "used", along with the selected main group as "mainMuscle";
                    // the edited copy comes back with result code 2.
                    UsedMusclesExercise used = exercise.getUsedMuscles().get(Integer.parseInt(((TextView)v.findViewById(R.id.exOrder)).getText().toString()));
                    it.putExtra("used", used);
                    if(spinnerGrupo.getSelectedItemPosition() != 0) {
                        it.putExtra("mainMuscle", MuscleGroup.values()[spinnerGrupo.getSelectedItemPosition() - 1]);
                    }
                    startActivityForResult(it, 2);
                    return true;
                }

            });
            cancel.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Returning true only closes the menu.
                    return true;
                }

            });
        }
    }

    private void removeUsedMuscle(TextView exOrder) {
        // Integer.parseInt yields an int, so this calls List.remove by position, not by object.
        // The rebuild that follows renumbers the remaining rows so their indices match the list
        // again.
        exercise.getUsedMuscles().remove(Integer.parseInt(((TextView) exOrder.findViewById(R.id.exOrder)).getText().toString()));
        montaGruposMuscularesUtilizados();
    }

    /**
     * Position 0 is a placeholder string and position p holds MuscleGroup.values()[p - 1], the
     * mapping montaTela, salvar and the menus rely on. Any failure is only logged.
     */
    private void montaGruposMusculares() {
		try{
			List<Object> usedMuscles = new ArrayList<Object>();
			usedMuscles.add("<Selecione>");
			for(MuscleGroup value : MuscleGroup.values()){
				usedMuscles.add(value);
			}
			ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(this, R.layout.spinner, usedMuscles);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			spinnerGrupo.setAdapter(arrayAdapter);
		} catch(Exception e){
			Log.e("montaListaGenero", e.getMessage(), e);
		}
	}

    /**
     * Builds the image preview dialog for files[index]; the positive button, labelled remove,
     * deletes that position and redraws the list.
     */
    private AlertDialog createImageEdit(final File file, final int index) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(ExerciseActivity.this, getAppTheme());
        } else {
            builder = new AlertDialog.Builder(ExerciseActivity.this);
        }
        LayoutInflater inflater = getLayoutInflater();
        View edit = inflater.inflate(R.layout.image_edit, null);
        // Applies the app font to the dialog's own views, which the activity-wide font call in
        // onCreate does not reach.
        setDefaultFont((ViewGroup)edit.findViewById(R.id.imageEditContainer));
        ImageView img = (ImageView) edit.findViewById(R.id.img);
        // `getImageBitmap` from the base class turns the stored bytes into the preview.
        img.setImageBitmap(getImageBitmap(file.getFile()));
        TextView nome = (TextView) edit.findViewById(R.id.nome);
        String nomeStr = "<b>Nome: </b>" + file.getFileName() + "<br/><b>Data: </b>" + sdf.format(file.getDataCriacao());
        nome.setText(Html.fromHtml(nomeStr));
        // The name text is recoloured only for the holo light theme.
        if(getAppTheme() == AlertDialog.THEME_HOLO_LIGHT) {
            nome.setTextColor(getResources().getColor(R.color.default_text));
        }
        builder.setView(edit)
                .setPositiveButton(R.string.label_dialog_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        exercise.getFiles().remove(index);
                        montaImagens();
                        // Both buttons hide the keyboard again after the dialog closes.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                })
                .setNegativeButton(R.string.label_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
        builder.setTitle(R.string.label_arq_img);
        return builder.create();
    }

	/**
	 * Removal is confirmed first; RemoveTask then deletes the current model through the business
	 * object.
	 */
	private void apaga(){
		openConfirmDialog(R.string.msg_confirm_remover_exercise, ExerciseActivity.this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RemoveTask task = new RemoveTask(ExerciseActivity.this);
				task.execute(exercise);
			}
		}, null);
	}

	/**
	 * Every check runs without stopping early, so all failing fields report at once; a non-null
	 * result from isEmpty marks the field as failing.
	 */
	protected void salvar() {
		boolean save = true;
		if(isEmpty(editNomeExercicio) != null){
			save = false;
		}
		if(isEmpty(editExecucao) != null){
			save = false;
		}
		// Position 0 means no type was chosen.
		if(spinnerTipo.getSelectedItemPosition() == 0){
			Toast.makeText(this, R.string.msg_empty_exercise_type, Toast.LENGTH_SHORT).show();
			save = false;
		} else if(spinnerTipo.getSelectedItemPosition() == 3){
			if(spinnerGrupo.getSelectedItemPosition() == 0){
				Toast.makeText(this, R.string.msg_empty_main_group, Toast.LENGTH_SHORT).show();
				save = false;
			}
            if(exercise.getUsedMuscles() == null || exercise.getUsedMuscles().isEmpty()){
                Toast.makeText(this, R.string.msg_empty_used_muscles, Toast.LENGTH_SHORT).show();
                save = false;
            }
		}
		if(save){
			exercise.setName(editNomeExercicio.getText().toString());
			exercise.setExecution(editExecucao.getText().toString());
            exercise.setUrlVideoExecution(editUrlVideo.getText().toString());
			// Stores the enum name, not the position: position 1 saves values()[0].name().
			exercise.setType(ExerciseType.values()[spinnerTipo.getSelectedItemPosition() - 1].name());
			// The main group is written only for type position 3; for other types the previous
			// value stays on the model.
			if(spinnerTipo.getSelectedItemPosition() == 3){
				exercise.setMuscleGroup(MuscleGroup.values()[spinnerGrupo.getSelectedItemPosition() - 1].name());
			}
			SaveTask task = new SaveTask(ExerciseActivity.this);
			task.execute(exercise);
		}
	}

	/**
	 * Saves the model in the background behind a progress dialog; cancelling the dialog cancels
	 * the task, and AsyncTask then skips onPostExecute.
	 */
	public class SaveTask extends AsyncTask<Object, Integer, Object> {

		private ExerciseActivity activity;
		private ProgressDialog progressDialog;
		private String mensagem;

		public SaveTask(ExerciseActivity activity){
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						SaveTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			if(params[0] == null) {
				mensagem = "Erro ao salvar Treino. Tente novamente mais tarde";
				return null;
			} else {
				try {
					// A null params[0] or any exception leaves a message in `mensagem` instead of
					// "OK"; the exception text is preferred over the fixed fallback.
					exerciseBO.save(getLoggedUser().getToken(), (Exercise) params[0]);
				} catch (Exception e) {
					mensagem = e.getMessage() != null ? e.getMessage() : "Erro ao salvar Treino. Tente novamente mais tarde";
					return null;
				}
				mensagem = "OK";
				return mensagem;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if(mensagem != null) {
				// Success shows a toast and leaves the screen through onBackPressed.
				if("OK".equals(mensagem)) {
					Toast.makeText(activity, getResources().getString(R.string.msg_saved_exercise), Toast.LENGTH_LONG).show();
					activity.onBackPressed();
				} else {
                    String msg = mensagem;
                    // Known failure texts are mapped to local messages: the exact key for a
                    // duplicate name, or any text containing "rolled" for an exercise in use.
                    // Anything else is shown as received.
                    if(mensagem.equals("msgs.exercicio.existente")) {
                        msg = getString(R.string.msg_exercicio_mesmo_nome);
                    } else if(mensagem.contains("rolled")) {
                        msg = getString(R.string.msg_exercicio_utilizado);
                    }
					progressDialog.dismiss();
					openErroDialog(msg, ExerciseActivity.this, null);
				}
			}
		}
	}

	/**
	 * Same flow as SaveTask but calls remove, and only the "rolled" failure text is mapped.
	 */
	public class RemoveTask extends AsyncTask<Object, Integer, Object> {

		private ExerciseActivity activity;
		private ProgressDialog progressDialog;
		private String mensagem;

		public RemoveTask(ExerciseActivity activity){
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						RemoveTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			if(params[0] == null) {
				mensagem = "Erro ao remover Treino. Tente novamente mais tarde";
				return null;
			} else {
				try {
					exerciseBO.remove(getLoggedUser().getToken(), (Exercise) params[0]);
				} catch (Exception e) {
					mensagem = e.getMessage() != null ? e.getMessage() : "Erro ao remover Treino. Tente novamente mais tarde";
					return null;
				}
				mensagem = "OK";
				return mensagem;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if(mensagem != null) {
				if("OK".equals(mensagem)) {
					Toast.makeText(ExerciseActivity.this, getResources().getString(R.string.msg_exercise_removed), Toast.LENGTH_LONG).show();
					activity.onBackPressed();
				} else {
                    String msg = mensagem;
                    if(mensagem.contains("rolled")) {
                        msg = getString(R.string.msg_exercicio_utilizado);
                    }
					progressDialog.dismiss();
					openErroDialog(msg, ExerciseActivity.this, null);
				}
			}
		}
	}

    /**
     * Fetches the images and used muscles of a stored exercise and merges them into the passed
     * object, which onCreate passes as the `exercise` field itself. That is why the list builders
     * in onPostExecute see the new data.
     */
    public class LoadFullExerciseTask extends AsyncTask<Object, Integer, Object> {

        private ExerciseActivity activity;

        public LoadFullExerciseTask(ExerciseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading panel in place of the accordion until onPostExecute restores it.
            status.setVisibility(View.VISIBLE);
            accordionView.setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                statusBar.setVisibility(View.GONE);
                statusBarHolo.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Object doInBackground(Object... params) {
            if(params == null) {
                return null;
            } else {
                try {
                    Exercise exercise = (Exercise) params[0];
                    // The fetch happens only when the exercise is not yet full. An already full
                    // exercise, or a failed fetch, falls through to return null.
                    if(! exercise.isFull()) {
                        Exercise fullEx = trainingBO.getFullExercise(activity.getLoggedUser().getToken(), exercise.getId());
                        // Marks the object full so that passing it again skips the fetch.
                        exercise.setFull(true);
                        exercise.setFiles(fullEx.getFiles());
                        exercise.setUsedMuscles(fullEx.getUsedMuscles());
                        return exercise;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if(result == null) {
                Toast.makeText(activity, "Erro na recupera\u00e7\u00e3o do exerc\u00edcio completo", Toast.LENGTH_LONG).show();
            } else {
                montaImagens();
                montaGruposMuscularesUtilizados();
            }
            // The accordion and loading panel are restored whatever the result.
            accordionView.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the current exercise from a chosen one. The source is fetched in full, then its type,
     * group, used muscles, execution and files are copied. The current id, name and video URL are
     * kept.
     */
    public class LoadFullExerciseForCopyTask extends AsyncTask<Object, Integer, Object> {

        private ProgressDialog progressDialog;
        private ExerciseActivity activity;

        public LoadFullExerciseForCopyTask(ExerciseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = createProcessDialog(activity, getString(R.string.label_loading));
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            if(params == null) {
                return null;
            } else {
                try {
                    Exercise ex = (Exercise) params[0];
                    ex = trainingBO.getFullExercise(activity.getLoggedUser().getToken(), ex.getId());
                    exercise.setType(ex.getType());
                    if("BODYBUILDER".equals(ex.getType())) {
                        exercise.setMuscleGroup(ex.getMuscleGroup());
                        List<UsedMusclesExercise> useds = new ArrayList<UsedMusclesExercise>();
                        if(ex.getUsedMuscles() != null && ! ex.getUsedMuscles().isEmpty()) {
                            for (UsedMusclesExercise usedMusclesExercise : ex.getUsedMuscles()) {
                                // Copied entries lose their ids so that saving stores them as new
                                // rows, not as the source's.
                                usedMusclesExercise.setId(null);
                                useds.add(usedMusclesExercise);
                            }
                        }
                        exercise.setUsedMuscles(useds);
                    } else {
                        // A non-BODYBUILDER source clears the main group but leaves the current
                        // used-muscle list as it is.
                        exercise.setMuscleGroup(null);
                    }
                    exercise.setExecution(ex.getExecution());
                    List<File> files = new ArrayList<File>();
                    if(ex.getFiles() != null && !ex.getFiles().isEmpty()) {
                        for(File file : ex.getFiles()) {
                            // Copied files also lose their ids and get the current time as their
                            // creation date.
                            file.setId(null);
                            file.setDataCriacao(new Date());
                            files.add(file);
                        }
                    }
                    exercise.setFiles(files);
                    return exercise;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if(result == null) {
                Toast.makeText(activity, "Erro na recupera\u00e7\u00e3o do exerc\u00edcio completo", Toast.LENGTH_LONG).show();
            } else {
                // montaTela must rerun so the copied type and group appear in the spinners.
                montaTela();
                montaImagens();
                montaGruposMuscularesUtilizados();
            }
            progressDialog.dismiss();
        }
    }
    /**
     * Attaches a picked gallery image. It reads the image's size, path and display name, decodes
     * and resizes it, then appends it to the model.
     */
    public class CompactImagemExerciseTask extends AsyncTask<Object, Integer, Object> {

        private ExerciseActivity activity;
        private ProgressDialog progressDialog;

        public CompactImagemExerciseTask(ExerciseActivity activity){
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
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                String[] fileDisplayName = { MediaStore.Images.Media.DISPLAY_NAME };
                String [] fileSize = { MediaStore.Images.Media.SIZE };
                // Three separate single-column queries on the picked URI; each cursor is moved to
                // its first row before reading and then closed.
                Cursor cursorSize = getContentResolver().query(selectedImage, fileSize, null, null, null);
                cursorSize.moveToFirst();
                int columnIndexSize = cursorSize.getColumnIndex(fileSize[0]);
                String size = cursorSize.getString(columnIndexSize);
                cursorSize.close();
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                Cursor cursor2 = getContentResolver().query(selectedImage, fileDisplayName, null, null, null);
                cursor2.moveToFirst();
                int columnIndex2 = cursor2.getColumnIndex(fileDisplayName[0]);
                String name = cursor2.getString(columnIndex2);
                cursor2.close();
                // Size is logged in kilobytes: 2048000 bytes logs 2000.0.
                Log.e("ExerciseActivity", "Tamanho Original: " + Double.valueOf(size) / 1024);

                File file = new File();
                file.setFileName(name);
                // `getImagemRedimensionada` from the base class turns the decoded bitmap into the
                // stored bytes.
                file.setFile(getImagemRedimensionada(BitmapFactory.decodeFile(picturePath)));
                file.setDataCriacao(new Date());
                Log.e("ExerciseActivity", "Novo tamanho: " + Double.valueOf(file.getFile().length) / 1024);
                if(exercise.getFiles() == null) {
                    exercise.setFiles(new ArrayList<File>());
                }
                exercise.getFiles().add(file);
            } catch(Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The list is redrawn whether or not an image was added.
            progressDialog.dismiss();
            montaImagens();
        }
    }
}
