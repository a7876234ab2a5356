/*
 * Lists an athlete's body state evaluations and starts new ones. A personal trainer first picks an
 * athlete on SearchAthleteActivity, and onRestart takes that pick from AppContext under "athlete".
 * A logged athlete's own evaluations load at once. LoadBodyStateAthleteTask fills listBodyState in
 * the background, and montaListaAvaliacoes then rebuilds the rows on the UI thread. Tapping a row
 * puts that BodyState in AppContext under "bodyState" and opens ViewBodyStateActivity. The new
 * button runs NewBodyStateAthleteTask, which fetches the academy's BodyStateConfiguration and
 * turns it into an ordered array of step activities for the first evaluation screen.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calnotia.help.BodyStateHelp;
import br.com.calnotia.model.business.evaluation.EvaluationBO;
import br.com.calnotia.model.business.evaluation.EvaluationBOImp;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.BodyStateConfiguration;
import br.com.calnotia.model.domain.enumeration.EvaluationStep;
import br.com.calnotia.model.exceptions.AppException;
import br.com.calnotia.utility.AppContext;

import java.util.List;

/**
 * Lists the body state evaluations of an athlete
 *
 */
public class BodyStateActivity extends BaseActivity {

    // BOs
    private EvaluationBO evaluationBO = (EvaluationBO) EvaluationBOImp.getInstanceBO(this);

    /**
     * Row container that montaListaAvaliacoes empties and refills on each load.
     */
    private LinearLayout bodyStateListView;
    private LinearLayout headerList;
    private TextView titleEmpty;
    /**
     * Written by LoadBodyStateAthleteTask on its background thread and read by
     * montaListaAvaliacoes on the UI thread; null after a failed load, which is shown the same way
     * as an empty list.
     */
    private List<BodyState> listBodyState = null;
    /**
     * Athlete whose evaluations are loaded. onCreate sets it for a logged athlete and onRestart
     * sets it after a trainer's pick; for a trainer it stays null until an athlete is chosen.
     */
    private Athlete selecioando = null;
    private ImageButton novo;
    private ImageButton btoCarregar;
    private TextView listAtletas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_state);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.activity_body_state_actionbar);
        setDefaultFont((ViewGroup) findViewById(R.id.bodyStateView));
        setHeaderFont(R.id.textView1);
        btoVoltar = (ImageButton) findViewById(R.id.btoVoltar);
        btoVoltar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btoCarregar = (ImageButton) findViewById(R.id.btoCarregar);
        btoCarregar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                carregaAvaliacoesAtletaSelecionado();
            }
        });

        novo = (ImageButton) findViewById(R.id.btoNovo);
        // The new button stays only for a personal trainer or for an athlete who is standalone; a
        // non-standalone athlete, or a user with neither role, loses it. Once it is gone, the load
        // button's right margin is cleared.
        if (getLoggedUser().getPersonalTrainer() == null && (getLoggedUser().getAthlete() == null || !getLoggedUser().isStandAlone())) {
            novo.setVisibility(View.GONE);

            MarginLayoutParams params = (MarginLayoutParams) btoCarregar.getLayoutParams();
            params.rightMargin = 0;
        } else {
            novo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new NewBodyStateAthleteTask(BodyStateActivity.this).execute();
                }
            });
        }

        headerList = (LinearLayout) findViewById(R.id.headerList);
        titleEmpty = (TextView) findViewById(R.id.titleEmpty);
        bodyStateListView = (LinearLayout) findViewById(R.id.bodyStateListView);

        // Busca os alunos
        if (getLoggedUser().getPersonalTrainer() != null) {
            // A trainer starts with the "<selecione>" placeholder and nothing loaded; the chosen
            // athlete comes back through onRestart.
            listAtletas = (TextView) findViewById(R.id.listAtletas);
            listAtletas.setText("<selecione>");
            listAtletas.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(BodyStateActivity.this, SearchAthleteActivity.class);
                    startActivity(it);
                }
            });
        } else if (getLoggedUser().getAthlete() != null) {
            listAtletas = (TextView) findViewById(R.id.listAtletas);
            listAtletas.setText(getLoggedUser().getAthlete().getName());
            // A logged athlete is their own selection, so the list loads right away with no search
            // step.
            selecioando = getLoggedUser().getAthlete();
            new LoadBodyStateAthleteTask(this).execute();
        }

        ((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BodyStateHelp.getInstance(BodyStateActivity.this).exibeInstrucoes();
                return true;
            }
        });
    }

    @Override
    protected void onRestart() {
        // Reads the athlete left under "athlete" in AppContext through removeContextProperties;
        // when there is none, the current selection and list stay as they are.
        Athlete athlete = (Athlete) AppContext.getInstance().removeContextProperties("athlete");
        if (athlete != null) {
            selecioando = athlete;
            if (selecioando != null) {
                listAtletas.setText(selecioando.getName());
                new LoadBodyStateAthleteTask(this).execute();
            }
        }
        super.onRestart();
    }

    /**
     * Loads only when an athlete is selected; a null selection or one still named "<selecione>"
     * shows the msg_empty_athlete toast instead.
     */
    private void carregaAvaliacoesAtletaSelecionado() {
        try {
            if (selecioando == null) {
                Toast.makeText(this, getResources().getString(R.string.msg_empty_athlete), Toast.LENGTH_LONG).show();
            } else if ("<selecione>".equals(selecioando.getName())) {
                Toast.makeText(this, getResources().getString(R.string.msg_empty_athlete), Toast.LENGTH_LONG).show();
            } else {
                new LoadBodyStateAthleteTask(this).execute();
            }
        } catch (Exception e) {
            Log.e("carregaTreinosAtleta", e.getMessage(), e);
        }
    }

    @SuppressLint("InflateParams")
    private void montaListaAvaliacoes() {
        // A null or empty list clears old rows, hides the header and shows the empty title, so
        // stale rows never stay on screen.
        if (listBodyState == null || listBodyState.isEmpty()) {
            bodyStateListView.removeAllViews();
            headerList.setVisibility(View.GONE);
            titleEmpty.setVisibility(View.VISIBLE);
            return;
        }

        // Preenche Tabela
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Cleared before adding so a reload replaces the rows instead of appending duplicates.
        bodyStateListView.removeAllViews();
        int count = 0;
        for (final BodyState item : listBodyState) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_body_state, null);
            // Alternates row colours: rows 0, 2, 4 keep the layout background, and rows 1, 3, 5
            // get white.
            if (count % 2 != 0) {
                row.setBackgroundColor(this.getResources().getColor(R.color.white));
            }
            TextView avaliadorView = (TextView) row.findViewById(R.id.avaliador);
            TextView dataView = (TextView) row.findViewById(R.id.data);
            TextView statusView = (TextView) row.findViewById(R.id.status);

            // One listener is shared by the row's three text views; it captures this row's final
            // item and hands it over through AppContext before opening the detail screen.
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.getInstance().addContextProperties("bodyState", item);
                    Intent it = new Intent(BodyStateActivity.this, ViewBodyStateActivity.class);
                    startActivityForResult(it, 0);
                    overridePendingTransition(R.anim.right_out, R.anim.left_in);
                }
            };

            // Shows the appraiser's name, or the athlete's name when there is no appraiser.
            if (item.getAppraiser() != null) {
                avaliadorView.setText(item.getAppraiser().getName());
            } else {
                avaliadorView.setText(item.getAthlete().getName());
            }
            avaliadorView.setOnClickListener(click);
            avaliadorView.setTypeface(getDefaultFontApp());
            dataView.setText(sdf.format(item.getDateEvaluation()));
            dataView.setOnClickListener(click);
            dataView.setTypeface(getDefaultFontApp());
            // Only the exact status "COMPLETED" gets the completed label; any other value, null
            // included, shows as in progress.
            statusView.setText("COMPLETED".equals(item.getStatus()) ? getResources().getString(R.string.label_status_body_state_completed) : getResources().getString(R.string.label_status_body_state_in_progress));
            statusView.setOnClickListener(click);
            statusView.setTypeface(getDefaultFontApp());

            bodyStateListView.addView(row);
            count++;
        }

        headerList.setVisibility(View.VISIBLE);
        titleEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        enviaTelaPrincipal();
    }

    /**
     * Task to new Body state
     *
     */
    public static class NewBodyStateAthleteTask extends AsyncTask<Object, Integer, Object> {
        /**
         * Created once in onPreExecute; cancelling it cancels the task.
         */
        private ProgressDialog progressDialog;
        /**
         * Held as a plain field because the class is static and has no outer instance; any
         * BaseActivity can run it.
         */
        private BaseActivity activity;
        private EvaluationBO evaluationBO;
        /**
         * Optional evaluation passed as the first execute argument and forwarded under "bs"; the
         * new button passes none, so it stays null there.
         */
        private BodyState bodyState;

        public NewBodyStateAthleteTask(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = activity.createProcessDialog(activity, activity.getString(R.string.label_loading), new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        NewBodyStateAthleteTask.this.cancel(true);
                    }
                });
                progressDialog.show();
                // The BO is obtained in the same guarded block as the dialog, before
                // doInBackground uses it.
                evaluationBO = (EvaluationBO) EvaluationBOImp.getInstanceBO(activity);
            }
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            Object result;
            try {
                if (arg0 != null && arg0.length > 0 && arg0[0] != null && arg0[0] instanceof BodyState) {
                    this.bodyState = (BodyState) arg0[0];
                }
                // The academy id comes from the personal trainer when there is one, otherwise from
                // the athlete. Errors are returned as the result rather than thrown, so
                // onPostExecute can branch on the result's type.
                result = evaluationBO.getBodyStateConfiguration(activity.getLoggedUser().getToken(), activity.getLoggedUser().getPersonalTrainer() != null ? activity.getLoggedUser().getPersonalTrainer().getAcademyId() : activity.getLoggedUser().getAthlete().getAcademyId());
            } catch (AppException ae) {
                result = ae;
                ae.printStackTrace();
            } catch (Exception e) {
                result = e;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // An AppException with an Android message opens a dialog from that resource id. Any
            // other exception shows its message text. Anything else is the configuration, and a
            // null one is replaced by a default BodyStateConfiguration.
            if (result instanceof AppException && ((AppException) result).getAndroidMessage() != null) {
                activity.openErroDialog(((AppException) result).getAndroidMessage().intValue(), activity, null);
            } else if (result instanceof Exception) {
                activity.openErroDialog(((Exception) result).getMessage(), activity, null);
            } else {
                BodyStateConfiguration conf = (BodyStateConfiguration) result;
                if (conf == null)
                    conf = new BodyStateConfiguration();

                novaAvaliacao(conf);
            }
            progressDialog.dismiss();
        }

        /**
         * Cria uma nova avaliacao
         *
         */
        protected void novaAvaliacao(BodyStateConfiguration conf) {
            // Slot 0 is always EvaluationIdActivity and step i goes to slot i+1. For a steps value
            // "[X,Y]", where X and Y match the toString of ANAMNESIS and FLEXIBILITY, the brackets
            // are stripped and the split gives ["X","Y"], so ordem becomes {Id, Anamnesis,
            // Flexibility}. Tokens are compared exactly with no trimming, and an unmatched token
            // leaves its slot null.
            Class[] ordem;
            if (conf.getSteps() != null) {
                String[] passos = conf.getSteps().replace("[", "").replace("]", "").split(",");
                ordem = new Class[passos.length + 1];
                ordem[0] = EvaluationIdActivity.class;
                for (int i = 0; i < passos.length; i++) {
                    if (passos[i].equals(EvaluationStep.ANAMNESIS.toString())) {
                        ordem[i + 1] = EvaluationAnamnesisActivity.class;
                    } else if (passos[i].equals(EvaluationStep.BODY_COMPOSITION.toString())) {
                        ordem[i + 1] = EvaluationBodyCompositionActivity.class;
                    } else if (passos[i].equals(EvaluationStep.CARDIORRESPIRATORY.toString())) {
                        ordem[i + 1] = EvaluationCardioActivity.class;
                    } else if (passos[i].equals(EvaluationStep.FLEXIBILITY.toString())) {
                        ordem[i + 1] = EvaluationFlexibilityActivity.class;
                    }
                }
            } else {
                // With no configured steps, all four evaluation screens follow the id screen in a
                // fixed order.
                ordem = new Class[] { EvaluationIdActivity.class, EvaluationAnamnesisActivity.class, EvaluationBodyCompositionActivity.class, EvaluationCardioActivity.class, EvaluationFlexibilityActivity.class };
            }

            // Starts the first screen in ordem and passes the whole array under "ordem", the
            // configuration under "conf" and the optional evaluation under "bs".
            Intent it = new Intent(activity, ordem[0]);
            it.putExtra("ordem", ordem);
            it.putExtra("conf", conf);
            if (bodyState != null) {
                it.putExtra("bs", bodyState);
            }
            activity.startActivityForResult(it, 0);
            activity.overridePendingTransition(R.anim.right_out, R.anim.left_in);
        }
    }

    /**
     * Task to load Body state
     *
     */
    public class LoadBodyStateAthleteTask extends AsyncTask<Object, Integer, Object> {
        /**
         * Created once in onPreExecute; cancelling it cancels the task.
         */
        private ProgressDialog progressDialog;
        private BodyStateActivity activity;

        public LoadBodyStateAthleteTask(BodyStateActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog == null) {
                progressDialog = createProcessDialog(activity, getString(R.string.label_loading), new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LoadBodyStateAthleteTask.this.cancel(true);
                    }
                });
                progressDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // Queries with the selected athlete's id and writes the result straight into the
                // activity's list; onPostExecute reads it after this returns.
                activity.listBodyState = activity.evaluationBO.seachBodyState(getLoggedUser().getToken(), activity.selecioando.getId());
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the list becomes null, which montaListaAvaliacoes shows as the
                // empty state.
                activity.listBodyState = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Rebuilds the rows first, then dismisses the dialog.
            activity.montaListaAvaliacoes();
            progressDialog.dismiss();
        }
    }
}
