/*
 * Builds and runs an anamnesis form in three sections: fixed text fields, an optional block of
 * seven PAR-Q yes/no spinners, and custom question groups inflated at runtime from the
 * configuration. onCreate first creates the shared yes/no adapter, then binds each section, then
 * restores any answers already stored on bodyState. preencheAvaliacao checks required fields and
 * writes every section back into bodyState's Anamnesis. Custom answers are matched to questions
 * purely by position: child i of the dynamic container is configuration group i, and child j of a
 * group container is question j - 1.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calnotia.help.EvaluationAnamnesisHelp;
import br.com.calnotia.model.domain.Anamnesis;
import br.com.calnotia.model.domain.AnamnesisAnswer;
import br.com.calnotia.model.domain.AnamnesisGroupAnswer;
import br.com.calnotia.model.domain.AnamnesisQuestion;
import br.com.calnotia.model.domain.AnamnesisQuestionGroup;
import br.com.calnotia.model.domain.BodyState;
import br.com.calnotia.model.domain.enumeration.QuestionType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Anamnesis step of the evaluation flow; the base class supplies configuration, bodyState, sdf and
 * the helpers used here, and calls preencheAvaliacao to collect the step's data.
 */
public class EvaluationAnamnesisActivity extends EvaluationBaseActivity {

    private EditText editObjetivo;
    private EditText editObservacao;
    private EditText editPraticaAtividade;
    private EditText editUsaMedicamento;
    /**
     * One adapter shared by every yes/no spinner, PAR-Q and custom alike, so position 0 always
     * means "SIM" (true) and position 1 means "NÃO" (false).
     */
    private ArrayAdapter<String> spinnerArrayAdapter;

    private EditText editDoencaFamilia;
    private Spinner listProblemaCoracao;
    private Spinner listDorPeito;
    private Spinner listDorPeitoUltimoMes;
    private Spinner listProblemaMuscl;
    private Spinner listMedicamentoCoracao;
    private Spinner listImpedimentoAtividadeFisica;
    private Spinner listTemTonteira;
    /**
     * Stays null unless the configuration has at least one question group; the save and restore
     * methods use the null check to skip custom questions entirely.
     */
    private LinearLayout dynamicContainer;

    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_anamnesis);

        configuraActionBar(R.layout.activity_evaluation_base_actionbar);
        // Applies the default font only to views present in the layout now; views inflated later
        // get their font in montaPerguntasPersonalizadas.
        setDefaultFont((ViewGroup) findViewById(R.id.evaluationAnamnesisView));

        setHeaderFont(R.id.textView1);

        setHeaderFont(R.id.passoAtual);
        TextView descricaoPassoAtual = (TextView) findViewById(R.id.passoAtual);
        descricaoPassoAtual.setText(R.string.title_activity_evaluation_anamnesis);

        configuraAcoesActionBar();

        // Must run before the PAR-Q and custom spinners are built, because they take this adapter
        // when they are created.
        montaListaBoolean();

        this.montaCamposPadrao();

        this.montaCamposParQ();

        this.montaPerguntasPersonalizadas();

        // Runs last because it writes into every field bound by the three calls above.
        preencheTela();

        ((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                EvaluationAnamnesisHelp.getInstance(EvaluationAnamnesisActivity.this).exibeInstrucoes();
                // Returning true consumes the long press, so no ordinary click is also delivered
                // to the header.
                return true;
            }
        });

    }

    /**
     * Children are inflated with a null parent and attached afterwards with addView, which is the
     * pattern this lint warning flags.
     */
    @SuppressLint("InflateParams")
    private void montaPerguntasPersonalizadas() {
        if (configuration.getQuestionsGroup() != null && !configuration.getQuestionsGroup().isEmpty()) {
            this.dynamicContainer = (LinearLayout) findViewById(R.id.dynamic_container);

            LayoutInflater inflater = LayoutInflater.from(this);
            for (AnamnesisQuestionGroup group : configuration.getQuestionsGroup()) {
                // With a null root, layout parameters declared on the root element of
                // group_container are not applied at inflation time.
                LinearLayout groupContainer = (LinearLayout) inflater.inflate(R.layout.group_container, null);
                ((TextView) groupContainer.findViewById(R.id.name)).setText(group.getName());
                for (AnamnesisQuestion q : group.getQuestions()) {
                    LinearLayout questionContainer = (LinearLayout) inflater.inflate(R.layout.question_container, null);
                    ((TextView) questionContainer.findViewById(R.id.name)).setText(q.getLabel());
                    LinearLayout edit = null;
                    // The question's type string is compared with the enum constant's toString; a
                    // type that matches none of the branches leaves edit null, so that question
                    // shows only its label.
                    if (QuestionType.AREA_TEXTO.toString().equals(q.getType())) {
                        edit = (LinearLayout) inflater.inflate(R.layout.dynamic_text_area, null);
                    } else if (QuestionType.DATA.toString().equals(q.getType())) {
                        edit = (LinearLayout) inflater.inflate(R.layout.dynamic_date_picker, null);
                        final TextView datePicker = (TextView) edit.findViewById(R.id.field);
                        // A new date field starts with today's date, formatted by sdf; the same
                        // formatter reads it back when saving.
                        datePicker.setText(sdf.format(new Date()));
                        datePicker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                openDatePicker(((TextView) view).getText().toString(), new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker date, int selectedYear, int selectedMonth, int selectedDay) {
                                        // Starts from the current instant and replaces only year,
                                        // month and day. The picker's month is zero-based like
                                        // Calendar.MONTH, so picking 5 March gives selectedMonth 2
                                        // and needs no adjustment.
                                        Calendar c = Calendar.getInstance();
                                        c.set(Calendar.YEAR, selectedYear);
                                        c.set(Calendar.MONTH, selectedMonth);
                                        c.set(Calendar.DAY_OF_MONTH, selectedDay);
                                        ((TextView) view).setText(sdf.format(c.getTime()));
                                    }
                                });
                            }
                        });
                    } else if (QuestionType.DECIMAL.toString().equals(q.getType())) {
                        edit = (LinearLayout) inflater.inflate(R.layout.dynamic_decimal, null);
                    } else if (QuestionType.NUMERICO.toString().equals(q.getType())) {
                        edit = (LinearLayout) inflater.inflate(R.layout.dynamic_number, null);
                    } else if (QuestionType.SIM_NAO.toString().equals(q.getType())) {
                        edit = (LinearLayout) inflater.inflate(R.layout.dynamic_yes_no, null);
                        ((Spinner) edit.findViewById(R.id.field)).setAdapter(this.spinnerArrayAdapter);
                    } else if (QuestionType.TEXTO.toString().equals(q.getType())) {
                        edit = (LinearLayout) inflater.inflate(R.layout.dynamic_text, null);
                    }
                    // Each input layout puts its input under R.id.field, which is how the save and
                    // restore loops find it inside questionContainer.
                    if (edit != null)
                        questionContainer.addView(edit);
                    groupContainer.addView(questionContainer);
                }
                // Groups are appended in configuration order, which keeps dynamic container index
                // i aligned with getQuestionsGroup().get(i).
                dynamicContainer.addView(groupContainer);
            }
            // Needed because these views were added after onCreate had already applied the default
            // font.
            setDefaultFont(dynamicContainer);
        }
    }

    private void montaCamposParQ() {
        // A null setting counts as off: the PAR-Q block is hidden and its spinner fields stay
        // null. The save and restore code read the spinners only under the same check.
        if (Boolean.TRUE.equals(configuration.getUseParQ())) {
            // declaracao spiners
            this.listProblemaCoracao = (Spinner) findViewById(R.id.listProblemaCoracao);
            this.listProblemaCoracao.setAdapter(this.spinnerArrayAdapter);

            this.listDorPeito = (Spinner) findViewById(R.id.listDorPeito);
            this.listDorPeito.setAdapter(this.spinnerArrayAdapter);

            this.listDorPeitoUltimoMes = (Spinner) findViewById(R.id.listDorPeitoUltimoMes);
            this.listDorPeitoUltimoMes.setAdapter(this.spinnerArrayAdapter);

            this.listProblemaMuscl = (Spinner) findViewById(R.id.listProblemaMuscl);
            this.listProblemaMuscl.setAdapter(this.spinnerArrayAdapter);

            this.listMedicamentoCoracao = (Spinner) findViewById(R.id.listMedicamentoCoracao);
            this.listMedicamentoCoracao.setAdapter(this.spinnerArrayAdapter);

            this.listImpedimentoAtividadeFisica = (Spinner) findViewById(R.id.listImpedimentoAtividadeFisica);
            this.listImpedimentoAtividadeFisica.setAdapter(this.spinnerArrayAdapter);

            this.listTemTonteira = (Spinner) findViewById(R.id.listTemTonteira);
            this.listTemTonteira.setAdapter(this.spinnerArrayAdapter);
        } else {
            LinearLayout parq = (LinearLayout) findViewById(R.id.parq);
            parq.setVisibility(View.GONE);
        }

    }

    private void montaCamposPadrao() {
        this.editObjetivo = (EditText) findViewById(R.id.editObjetivo);
        this.editObservacao = (EditText) findViewById(R.id.editObservacao);
        this.editPraticaAtividade = (EditText) findViewById(R.id.editPraticaAtividade);

        // Only an explicit FALSE hides the field; with a null setting it stays visible. Validation
        // requires it only when the setting is TRUE, so a null setting shows the field but never
        // requires it.
        if (Boolean.FALSE.equals(configuration.getUsePratice())) {
            findViewById(R.id.textPraticaAtividade).setVisibility(View.GONE);
            this.editPraticaAtividade.setVisibility(View.GONE);
        }

        this.editUsaMedicamento = (EditText) findViewById(R.id.editUsaMedicamento);
        if (Boolean.FALSE.equals(configuration.getUseMedical())) {
            findViewById(R.id.textUsaMedicamento).setVisibility(View.GONE);
            this.editUsaMedicamento.setVisibility(View.GONE);
        }
        this.editDoencaFamilia = (EditText) findViewById(R.id.editDoencaFamilia);
        if (Boolean.FALSE.equals(configuration.getUseFamiliarAid())) {
            findViewById(R.id.textDoencaFamilia).setVisibility(View.GONE);
            this.editDoencaFamilia.setVisibility(View.GONE);
        }
    }

    /**
     * The list order defines the encoding used throughout: index 0 is "SIM" (true) and index 1 is
     * "NÃO" (false). If building the adapter throws, the error is logged and spinnerArrayAdapter
     * stays null.
     */
    protected void montaListaBoolean() {
        try {
            List<String> list = new ArrayList<String>();
            list.add("SIM");
            list.add("NÃO");
            this.spinnerArrayAdapter = new ArrayAdapter<>(EvaluationAnamnesisActivity.this, R.layout.spinner,
                    list);
            this.spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        } catch (Exception e) {
            Log.e("montaListaGenero", e.getMessage(), e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see br.com.calnotia.activity.EvaluationBaseActivity#preencheAvaliacao()
     */
    @Override
    protected boolean preencheAvaliacao() {
        // Validates everything before writing anything, so a failed check returns false and leaves
        // bodyState untouched.
        boolean save = true;

        // A non-null result from isEmpty counts as an empty field. The objective is always
        // required; activity, medication and family-history fields are required only when their
        // setting is exactly TRUE. The observation field is never checked.
        if (isEmpty(this.editObjetivo) != null || ((Boolean.TRUE.equals(configuration.getUsePratice())) && isEmpty(this.editPraticaAtividade) != null)
                || (Boolean.TRUE.equals(configuration.getUseMedical())) && isEmpty(this.editUsaMedicamento) != null
                || (Boolean.TRUE.equals(configuration.getUseFamiliarAid()) && isEmpty(this.editDoencaFamilia) != null)) {
            save = false;
        }
        if (dynamicContainer != null) {
            for (int i = 0; i < this.dynamicContainer.getChildCount(); i++) {
                ViewGroup groupContainer = (ViewGroup) dynamicContainer.getChildAt(i);
                // child 0 is the group name; questions follow from index 1
                for (int j = 1; j < groupContainer.getChildCount(); j++) {
                    View questionContainer = groupContainer.getChildAt(j);
                    View field = questionContainer.findViewById(R.id.field);
                    // The required flag is read from the question at the same position. Only
                    // EditText inputs are tested, so spinners and date fields always pass.
                    if (Boolean.TRUE.equals(this.configuration.getQuestionsGroup().get(i).getQuestions().get(j - 1).getRequired())) {
                        if (field instanceof EditText) {
                            if (isEmpty((EditText) field) != null) {
                                save = false;
                            }
                        }
                    }
                }
            }
        }
        if (!save) {
            return false;
        }

        // Creates the holder objects on first save, so a fresh evaluation with no prior state can
        // still store its answers.
        if (this.bodyState == null) {
            this.bodyState = new BodyState();
        }
        if (this.bodyState.getAnamnesis() == null) {
            this.bodyState.setAnamnesis(new Anamnesis());
        }

        this.bodyState.getAnamnesis().setGoal(this.editObjetivo.getText().toString());
        this.bodyState.getAnamnesis().setObs(this.editObservacao.getText().toString());

        // Hidden fields are still written, storing whatever text they hold, empty or restored.
        this.bodyState.getAnamnesis().setIsActive(this.editPraticaAtividade.getText().toString());
        this.bodyState.getAnamnesis().setFamiliarAidDescrition(this.editDoencaFamilia.getText().toString());
        this.bodyState.getAnamnesis().setDrogsDescrition(this.editUsaMedicamento.getText().toString());
        if (Boolean.TRUE.equals(configuration.getUseParQ())) {
            // Each spinner is stored as TRUE only when position 0 ("SIM") is selected; any other
            // position stores FALSE.
            this.bodyState.getAnamnesis().setChestPainInActive(this.listDorPeito.getSelectedItemPosition() == 0 ? Boolean.TRUE : Boolean.FALSE);
            this.bodyState.getAnamnesis().setChestPainInMoth(this.listDorPeitoUltimoMes.getSelectedItemPosition() == 0 ? Boolean.TRUE : Boolean.FALSE);
            this.bodyState.getAnamnesis().setDoUsePressMedical(
                    this.listMedicamentoCoracao.getSelectedItemPosition() == 0 ? Boolean.TRUE : Boolean.FALSE);
            this.bodyState.getAnamnesis().setFaint(this.listTemTonteira.getSelectedItemPosition() == 0 ? Boolean.TRUE : Boolean.FALSE);
            this.bodyState.getAnamnesis().setHaveImpeditionsToActive(
                    this.listImpedimentoAtividadeFisica.getSelectedItemPosition() == 0 ? Boolean.TRUE : Boolean.FALSE);
            this.bodyState.getAnamnesis().setHeartProblem(this.listProblemaCoracao.getSelectedItemPosition() == 0 ? Boolean.TRUE : Boolean.FALSE);
            this.bodyState.getAnamnesis().setProblemAgravateInActive(this.listProblemaMuscl.getSelectedItemPosition() == 0 ? Boolean.TRUE : Boolean.FALSE);
        }
        if (dynamicContainer != null) {
            // The whole custom answer list is rebuilt on every save and replaces the earlier one
            // instead of merging into it.
            List<AnamnesisGroupAnswer> groupAnswers = new ArrayList<AnamnesisGroupAnswer>();
            for (int i = 0; i < this.dynamicContainer.getChildCount(); i++) {
                ViewGroup groupContainer = (ViewGroup) dynamicContainer.getChildAt(i);
                AnamnesisGroupAnswer groupAnswer = new AnamnesisGroupAnswer();
                groupAnswer.setGroup(this.configuration.getQuestionsGroup().get(i));
                List<AnamnesisAnswer> answers = new ArrayList<AnamnesisAnswer>();
                for (int j = 1; j < groupContainer.getChildCount(); j++) {
                    View questionContainer = groupContainer.getChildAt(j);
                    View field = questionContainer.findViewById(R.id.field);
                    AnamnesisAnswer answer = new AnamnesisAnswer();
                    // Links each answer to its question by position, so a later restore depends on
                    // the configuration keeping the same group and question order.
                    answer.setQuestion(this.configuration.getQuestionsGroup().get(i).getQuestions().get(j - 1));
                    if (field instanceof EditText) {
                        answer.setValue(((EditText) field).getText().toString());
                    } else if (field instanceof Spinner) {
                        // Yes/no answers are stored as the strings "true" or "false", which
                        // preencheTela compares against when restoring.
                        answer.setValue(((Spinner) field).getSelectedItemPosition() == 0 ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
                    } else {
                        // Any other input is treated as a date TextView and parsed with sdf. If
                        // parsing fails, the exception is swallowed and setDateValue is not called
                        // for that answer.
                        try {
                            answer.setDateValue(sdf.parse(((TextView) field).getText().toString()));
                        } catch (Exception e) {
                        }
                    }
                    answers.add(answer);
                }
                // Group answers come out in the same order as configuration groups, which is the
                // order the restore loop relies on.
                groupAnswer.setAnswes(answers);
                groupAnswers.add(groupAnswer);
            }
            this.bodyState.getAnamnesis().setGroupAnswers(groupAnswers);
        }
        return true;
    }

    /**
     * Does nothing when no Anamnesis exists yet, so a fresh form keeps its defaults, including
     * today's date in custom date fields.
     */
    private void preencheTela() {
        if (this.bodyState.getAnamnesis() != null) {
            this.editObjetivo.setText(this.bodyState.getAnamnesis().getGoal());
            this.editObservacao.setText(this.bodyState.getAnamnesis().getObs());
            this.editPraticaAtividade.setText(this.bodyState.getAnamnesis().getIsActive());
            this.editDoencaFamilia.setText(this.bodyState.getAnamnesis().getFamiliarAidDescrition());
            this.editUsaMedicamento.setText(this.bodyState.getAnamnesis().getDrogsDescrition());
            if (Boolean.TRUE.equals(configuration.getUseParQ())) {
                // TRUE selects "SIM" (0); FALSE or a missing value selects "NÃO" (1).
                this.listProblemaCoracao.setSelection(Boolean.TRUE.equals(this.bodyState.getAnamnesis().getHeartProblem()) ? 0 : 1);
                this.listDorPeito.setSelection(Boolean.TRUE.equals(this.bodyState.getAnamnesis().getChestPainInActive()) ? 0 : 1);
                this.listDorPeitoUltimoMes.setSelection(Boolean.TRUE.equals(this.bodyState.getAnamnesis().getChestPainInMoth()) ? 0 : 1);
                this.listProblemaMuscl.setSelection(Boolean.TRUE.equals(this.bodyState.getAnamnesis().getProblemAgravateInActive()) ? 0 : 1);
                this.listMedicamentoCoracao.setSelection(Boolean.TRUE.equals(this.bodyState.getAnamnesis().getDoUsePressMedical()) ? 0 : 1);
                this.listImpedimentoAtividadeFisica.setSelection(Boolean.TRUE.equals(this.bodyState.getAnamnesis().getHaveImpeditionsToActive()) ? 0 : 1);
                this.listTemTonteira.setSelection(Boolean.TRUE.equals(this.bodyState.getAnamnesis().getFaint()) ? 0 : 1);
            }
            if (dynamicContainer != null && this.bodyState.getAnamnesis().getGroupAnswers() != null) {
                // Bounded by both the groups on screen and the stored group answers, so a
                // configuration with more groups than were saved leaves the extra groups at their
                // defaults.
                for (int i = 0; i < this.dynamicContainer.getChildCount() && i < this.bodyState.getAnamnesis().getGroupAnswers().size(); i++) {
                    ViewGroup groupContainer = (ViewGroup) dynamicContainer.getChildAt(i);
                    AnamnesisGroupAnswer groupAnswer = this.bodyState.getAnamnesis().getGroupAnswers().get(i);
                    // j starts at 1 because child 0 is the group name, and answer j - 1 pairs with
                    // it; hence j <= size. With three questions on screen and two stored answers,
                    // children 1 and 2 are filled and child 3 is left alone.
                    for (int j = 1; j < groupContainer.getChildCount() && j <= groupAnswer.getAnswes().size(); j++) {
                        View questionContainer = groupContainer.getChildAt(j);
                        View field = questionContainer.findViewById(R.id.field);
                        AnamnesisAnswer answer = groupAnswer.getAnswes().get(j - 1);
                        if (field instanceof EditText) {
                            ((EditText) field).setText(answer.getValue());
                        } else if (field instanceof Spinner) {
                            ((Spinner) field).setSelection(Boolean.TRUE.toString().equals(answer.getValue()) ? 0 : 1);
                        } else {
                            // If the stored date cannot be formatted, the exception is ignored and
                            // the field keeps the date it was given when built.
                            try {
                                ((TextView) field).setText(sdf.format(answer.getDateValue()));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

    }

}
