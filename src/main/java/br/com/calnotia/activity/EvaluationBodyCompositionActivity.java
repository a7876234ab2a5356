/*
 * Second step of a body evaluation screen, where weight and height yield BMI, and optional
 * skinfold (adipometer) readings plus limb perimeters yield body fat percentage, lean mass and fat
 * mass. onCreate builds the views and picks the skinfold mode from the saved configuration, then
 * refills every field from the BodyComposition held in bodyState when one exists. Focus changes on
 * the input fields call calculaIMC or calculaPercentuais, which copy the field values into the
 * shared BodyComposition and write the computed values back into disabled fields.
 * preencheAvaliacao runs the calculation once more and reports whether every field needed by the
 * chosen method holds a value.
 */
package br.com.calnotia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.calnotia.help.EvaluationBodyCompositionHelp;
import br.com.calnotia.model.domain.BodyComposition;
import br.com.calnotia.model.domain.Perimeter;
import br.com.calnotia.model.domain.enumeration.AdpometerMethod;
import br.com.calnotia.model.domain.enumeration.Sex;
import br.com.calnotia.utility.AppConstants;
import br.com.calnotia.view.AccordionView;

import java.util.ArrayList;
import java.util.List;

public class EvaluationBodyCompositionActivity extends EvaluationBaseActivity {

    /**
     * Skinfold fields start out bound to the views found in onCreate;
     * configuraAccordionAdpometerMethod later rebinds them to the copies inside whichever
     * accordion section is visible.
     */
    private EditText editPeso, editAltura, editImc, editSubescapular, editBicipital;
    private EditText editTricipital, editAxiliarMedia, editSupraIliaca, editPeitoral;
    private EditText editPercentualGordura, editAbdominal, editCoxa, editPanturrilha;
    private EditText editMassaMagra, editMassaGorda;

    private RadioGroup radioMetodo;
    private AccordionView accordionBodyComposition;
    private LinearLayout perimetersListView;
    private LinearLayout adpometerMethodContainer;

    /**
     * A boxed value that stays null until the radio group or onCreate sets it; every check uses
     * Boolean.TRUE.equals, so null counts as skinfolds off.
     */
    private Boolean useAdpometer;
    /**
     * The same object that bodyState holds, so every setter called on it here also changes the
     * evaluation state kept by the base class.
     */
    private BodyComposition bc = null;
    /**
     * Set to true while saved data is being restored, so that programmatic radio changes do not
     * trigger calculaPercentuais on half-filled fields.
     */
    private boolean restaurando = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_body_composition);

        configuraActionBar(R.layout.activity_evaluation_base_actionbar);

        // Both helpers receive the root view group, so fonts and decimal handling reach the fixed
        // fields here; perimeter rows are inflated later and get setDecimalListener on their own.
        setDefaultFont((ViewGroup) findViewById(R.id.evaluationBodyCompositionView));
        setDecimalListener((ViewGroup) findViewById(R.id.evaluationBodyCompositionView));

        setHeaderFont(R.id.textView1);
        setHeaderFont(R.id.passoAtual);

        ((TextView) findViewById(R.id.passoAtual)).setText(R.string.title_activity_evaluation_body_composition);

        configuraAcoesActionBar();

        accordionBodyComposition = findViewById(R.id.accordion_body_composition);

        editPeso = findViewById(R.id.editPeso);
        editAltura = findViewById(R.id.editAltura);
        editImc = findViewById(R.id.editImc);
        // BMI is always computed by calculaIMC and never typed in, so the field is read-only.
        editImc.setEnabled(false);

        editSubescapular = findViewById(R.id.editSubescapular);
        editBicipital = findViewById(R.id.editBicipital);
        editTricipital = findViewById(R.id.editTricipital);
        editAxiliarMedia = findViewById(R.id.editAxiliarMedia);
        editSupraIliaca = findViewById(R.id.editSupraIliaca);
        editPeitoral = findViewById(R.id.editPeitoral);
        editAbdominal = findViewById(R.id.editAbdominal);
        editCoxa = findViewById(R.id.editCoxa);
        editPanturrilha = findViewById(R.id.editPanturrilha);
        radioMetodo = findViewById(R.id.radioMetodo);

        adpometerMethodContainer = findViewById(R.id.adpometerMethodContainer);
        // Must run before the radio listener and the configuration block, because both read the
        // spinner's selected position.
        montaListAdpometerMethod();

        // The listener is attached before the radio buttons are set from configuration or saved
        // data, so those setChecked calls also run it.
        radioMetodo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioButtonMetodoCom) {
                    useAdpometer = true;
                    adpometerMethodContainer.setVisibility(View.VISIBLE);
                    // Spinner positions equal enum ordinals because montaListAdpometerMethod fills
                    // the list in AdpometerMethod.values() order, so the position indexes values()
                    // directly.
                    habilitaContainerAdpometerMethod(AdpometerMethod.values()[((Spinner) adpometerMethodContainer.findViewById(R.id.listMethods)).getSelectedItemPosition()]);
                } else {
                    useAdpometer = false;
                    adpometerMethodContainer.setVisibility(View.GONE);
                    // Passing -1 matches no section index, which hides all four skinfold sections.
                    configuraAccordionAdpometerMethod(-1);
                }

                // Ao restaurar a composição salva os campos ainda estão vazios: não recalcula
                if (!restaurando) {
                    calculaPercentuais();
                }
            }
        });

        // Boolean.TRUE.equals treats a null configuration flag as false, so the else branch is the
        // default.
        if (Boolean.TRUE.equals(configuration.getUseAdpometer())) {
            ((RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoCom)).setChecked(true);
            ((RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoSem)).setChecked(false);

            useAdpometer = true;
            adpometerMethodContainer.setVisibility(View.VISIBLE);

            if (configuration.getAdpometerMethod() != null) {
                ((Spinner) adpometerMethodContainer.findViewById(R.id.listMethods)).setSelection(configuration.getAdpometerMethod().ordinal());
            }

            // A null method falls into the first branch of habilitaContainerAdpometerMethod, so
            // section 0 (the Pollock 7 layout) is shown by default.
            habilitaContainerAdpometerMethod(configuration.getAdpometerMethod());
        } else {
            ((RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoCom)).setChecked(false);
            ((RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoSem)).setChecked(true);

            useAdpometer = false;
            adpometerMethodContainer.setVisibility(View.GONE);
            configuraAccordionAdpometerMethod(-1);
        }

        editPercentualGordura = findViewById(R.id.editPercentualGordura);
        editMassaMagra = findViewById(R.id.editMassaMagra);
        editMassaGorda = findViewById(R.id.editMassaGorda);

        // Fat percentage and both masses are outputs of calculaPercentuais, so the user cannot
        // edit them.
        editPercentualGordura.setEnabled(false);
        editMassaMagra.setEnabled(false);
        editMassaGorda.setEnabled(false);

        perimetersListView = findViewById(R.id.perimetersListView);

        // Rows must exist before the restore loop below, which fills them by position.
        montaListaPerimetros();

        editPeso.setOnFocusChangeListener(new IMCCalculatorFocusListener());
        editAltura.setOnFocusChangeListener(new IMCCalculatorFocusListener());
        // Each field gets its own listener instance; the handler fires on both gaining and losing
        // focus, so moving between fields recalculates twice.
        editSubescapular.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
        editBicipital.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
        editTricipital.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
        editAxiliarMedia.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
        editSupraIliaca.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
        editPeitoral.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
        editAbdominal.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
        editCoxa.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
        editPanturrilha.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());

        ((TextView) findViewById(R.id.textView1)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so no normal click follows the help
                // dialog.
                EvaluationBodyCompositionHelp.getInstance(EvaluationBodyCompositionActivity.this).exibeInstrucoesPasso1();
                return true;
            }
        });

        // On a first visit an empty composition with an empty perimeter list is created and shared
        // with bodyState; otherwise the stored one is shown again.
        if (bodyState.getBodyComposition() == null) {
            bc = new BodyComposition();
            bc.setPerimeters(new ArrayList<Perimeter>());
            bodyState.setBodyComposition(bc);
        } else {
            bc = bodyState.getBodyComposition();
            LinearLayout view;
            LinearLayout couple;

            // Weight, height and BMI are restored with the shared number format, so they read the
            // same as freshly computed values.
            editPeso.setText(nf.format(bc.getWeight()));
            editAltura.setText(nf.format(bc.getHeight()));
            editImc.setText(nf.format(bc.getImc()));

            restaurando = true;
            // Skinfold mode is inferred from the saved data and not from configuration: an
            // abdominal skinfold value or a stored method means skinfolds were in use.
            if (bc.getSkinfoldAbdominal() != null || bc.getPercentualMuscleMethod() != null) {
                ((RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoCom)).setChecked(true);
                ((RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoSem)).setChecked(false);

                // The radio change above has already run the listener, which set section
                // visibility; these calls also force sections 0 and 1 visible.
                accordionBodyComposition.setSectionVisibility(0, View.VISIBLE);
                accordionBodyComposition.setSectionVisibility(1, View.VISIBLE);

                useAdpometer = true;

                // Null readings are written as null text, which leaves the field empty, so an
                // unused skinfold is not shown as zero.
                editSubescapular.setText(bc.getSkinfoldSubescapular() != null ? nf.format(bc.getSkinfoldSubescapular()) : null);
                editBicipital.setText(bc.getSkinfoldBicipital() != null ? nf.format(bc.getSkinfoldBicipital()) : null);
                editTricipital.setText(bc.getSkinfoldTricipital() != null ? nf.format(bc.getSkinfoldTricipital()) : null);
                editAxiliarMedia.setText(bc.getSkinfoldMediumAxilar() != null ? nf.format(bc.getSkinfoldMediumAxilar()) : null);
                editSupraIliaca.setText(bc.getSkinfoldSupraIliaca() != null ? nf.format(bc.getSkinfoldSupraIliaca()) : null);
                editPeitoral.setText(bc.getSkinfoldPectoral() != null ? nf.format(bc.getSkinfoldPectoral()) : null);
                editAbdominal.setText(bc.getSkinfoldAbdominal() != null ? nf.format(bc.getSkinfoldAbdominal()) : null);
                editCoxa.setText(bc.getSkinfoldThigh() != null ? nf.format(bc.getSkinfoldThigh()) : null);
                editPanturrilha.setText(bc.getSkinfoldCalf() != null ? nf.format(bc.getSkinfoldCalf()) : null);
            } else {
                ((RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoCom)).setChecked(false);
                ((RadioButton) radioMetodo.findViewById(R.id.radioButtonMetodoSem)).setChecked(true);

                // Section 0 is hidden three ways (its child, its wrapped child and the section
                // looked up by child id), so no part of it stays on screen.
                accordionBodyComposition.getChildren()[0].setVisibility(View.GONE);
                accordionBodyComposition.getWrappedChildren()[0].setVisibility(View.GONE);
                accordionBodyComposition.getSectionByChildId().get(accordionBodyComposition.getChildren()[0].getId()).setVisibility(View.GONE);

                useAdpometer = false;
            }
            // Cleared right after the radio buttons are set, so later user clicks on the radio
            // group recalculate normally.
            restaurando = false;

            int i = 0;
            int pName;

            // Saved perimeters are matched to rows by position, so the list order must follow
            // AppConstants.LISTA_PERIMETROS_PADRAO as in montaListaPerimetros.
            for (Perimeter p : bc.getPerimeters()) {
                view = (LinearLayout) perimetersListView.getChildAt(i);

                // The perimeter name is a string resource name, so the label is looked up by name
                // in this package's strings.
                pName = getResources().getIdentifier(p.getName(), "string", getPackageName());
                ((TextView) view.getChildAt(0)).setText(getString(pName));

                // The row's root id tells the layouts apart: a simple row has its EditText at
                // child 1, a couple row has a nested layout at child 1 whose children 1 and 3 hold
                // value1 and value2.
                if (view.getId() == R.id.simplePerimeter) {
                    ((EditText) view.getChildAt(1)).setText(p.getValue1()!=null?nf.format(p.getValue1()):null);
                } else if (view.getId() == R.id.couplePerimeter) {
                    couple = (LinearLayout) view.getChildAt(1);
                    ((EditText) couple.getChildAt(1)).setText(p.getValue1()!=null?nf.format(p.getValue1()):null);
                    ((EditText) couple.getChildAt(3)).setText(p.getValue2()!=null?nf.format(p.getValue2()):null);
                }

                i++;
            }

            if (bc.getPercentualFat() != null) {
                editPercentualGordura.setText(nf.format(bc.getPercentualFat()));
                // Lean mass is weight minus the fat share; for example weight 80 and fat 20
                // percent gives fat mass 80 × 20 / 100 = 16 and lean mass 80 − 16 = 64.
                editMassaMagra.setText(nf.format(bc.getWeight() - ((bc.getPercentualFat() * bc.getWeight()) / 100)));
                editMassaGorda.setText(nf.format((bc.getPercentualFat() * bc.getWeight()) / 100));
            }
        }
    }

    /**
     * Maps a method to an accordion section: null or POLLOCK_7 to 0, POLLOCK_3 to 1 for a female
     * athlete or 2 for a male athlete, PREDICTION to 3. POLLOCK_3 with no athlete or another sex
     * value matches no branch and leaves the sections unchanged.
     */
    private void habilitaContainerAdpometerMethod(AdpometerMethod method) {
        if (method == null || AdpometerMethod.POLLOCK_7.equals(method)) {
            configuraAccordionAdpometerMethod(0);
        } else if (AdpometerMethod.POLLOCK_3.equals(method) && bodyState != null && bodyState.getAthlete() != null && Sex.FEMALE.name().equals(bodyState.getAthlete().getSex())) {
            configuraAccordionAdpometerMethod(1);
        } else if (AdpometerMethod.POLLOCK_3.equals(method) && bodyState != null && bodyState.getAthlete() != null && Sex.MALE.name().equals(bodyState.getAthlete().getSex())) {
            configuraAccordionAdpometerMethod(2);
        } else if (AdpometerMethod.PREDICTION.equals(method)) {
            configuraAccordionAdpometerMethod(3);
        }
    }

    /**
     * Shows only the section whose index equals visible among sections 0 to 3 and hides the rest,
     * so -1 hides all of them.
     */
    private void configuraAccordionAdpometerMethod(int visible) {
        for (int i = 0; i < 4; i++) {
            if (i == visible) {
                accordionBodyComposition.setSectionVisibility(i, View.VISIBLE);
                accordionBodyComposition.getChildAt(i).setVisibility(View.VISIBLE);

                // Each section holds its own EditTexts with the shared ids, so the fields are
                // rebound to the visible section's copies; calculaPercentuais and
                // preencheAvaliacao then read what the user sees.
                View v = accordionBodyComposition.getChildren()[i];

                // An id missing from the section leaves its field bound to the view it had before.
                if (v.findViewById(R.id.editSubescapular) != null) {
                    editSubescapular = v.findViewById(R.id.editSubescapular);
                    // New views need the focus listener again, or editing them would not
                    // recalculate.
                    editSubescapular.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
                }
                if (v.findViewById(R.id.editBicipital) != null) {
                    editBicipital = v.findViewById(R.id.editBicipital);
                    editBicipital.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
                }
                if (v.findViewById(R.id.editTricipital) != null) {
                    editTricipital = v.findViewById(R.id.editTricipital);
                    editTricipital.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
                }
                if (v.findViewById(R.id.editAxiliarMedia) != null) {
                    editAxiliarMedia = v.findViewById(R.id.editAxiliarMedia);
                    editAxiliarMedia.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
                }
                if (v.findViewById(R.id.editSupraIliaca) != null) {
                    editSupraIliaca = v.findViewById(R.id.editSupraIliaca);
                    editSupraIliaca.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
                }
                if (v.findViewById(R.id.editPeitoral) != null) {
                    editPeitoral = v.findViewById(R.id.editPeitoral);
                    editPeitoral.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
                }
                if (v.findViewById(R.id.editAbdominal) != null) {
                    editAbdominal = v.findViewById(R.id.editAbdominal);
                    editAbdominal.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
                }
                if (v.findViewById(R.id.editCoxa) != null) {
                    editCoxa = v.findViewById(R.id.editCoxa);
                    editCoxa.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
                }
                if (v.findViewById(R.id.editPanturrilha) != null) {
                    editPanturrilha = v.findViewById(R.id.editPanturrilha);
                    editPanturrilha.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());
                }
            } else {
                accordionBodyComposition.setSectionVisibility(i, View.GONE);
                accordionBodyComposition.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the method spinner with one label per AdpometerMethod, in enum order, which is the
     * order other code relies on to convert positions to methods.
     */
    private void montaListAdpometerMethod() {
        try {
            List<String> list = new ArrayList<>();

            int pName;

            for (AdpometerMethod item : AdpometerMethod.values()) {
                // Label resources are named after each constant's toString; getIdentifier returns
                // 0 for a missing name and getString then throws, so the catch below logs it and
                // the spinner is left without an adapter.
                pName = getResources().getIdentifier(item.toString(), "string", getPackageName());
                list.add(getString(pName));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner, list);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            Spinner spinner = adpometerMethodContainer.findViewById(R.id.listMethods);
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // Switches the visible skinfold section and records the choice in bc, which
                // preencheAvaliacao reads to pick the required fields.
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    habilitaContainerAdpometerMethod(AdpometerMethod.values()[position]);
                    bc.setPercentualMuscleMethod(AdpometerMethod.values()[position]);
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
            Log.e("ListAdpometerMethod", e.getMessage(), e);
        }
    }

    /**
     * Rows are inflated with no parent and added later with addView, which the lint suppression
     * covers.
     */
    @SuppressLint("InflateParams")
    private void montaListaPerimetros() {
        LayoutInflater inflater = LayoutInflater.from(this);

        // Clearing first means a repeat call rebuilds the list rather than appending to it.
        perimetersListView.removeAllViews();
        int count = 0;

        int pName;

        for (String perimeter : AppConstants.LISTA_PERIMETROS_PADRAO) {
            LinearLayout row;

            // The first seven names get a single-value row and the rest a two-value row; the
            // restore loop and calculaPercentuais detect which by the row id.
            if (count < 7) {
                row = (LinearLayout) inflater.inflate(R.layout.row_simple_perimeter, null);
            } else {
                row = (LinearLayout) inflater.inflate(R.layout.row_couple_perimeter, null);
            }

            // Odd positions get a white background, so rows alternate in color.
            if (count % 2 != 0) {
                row.setBackgroundColor(getResources().getColor(R.color.white));
            }

            setDecimalListener(row);

            TextView perimeterName = row.findViewById(R.id.perimeterName);
            EditText editValue1 = row.findViewById(R.id.editValue1);

            pName = getResources().getIdentifier(perimeter, "string", getPackageName());
            perimeterName.setText(getString(pName));

            perimeterName.setTypeface(getDefaultFontApp());
            editValue1.setTypeface(getDefaultFontApp());

            // Only the first value field gets the recalculation listener.
            editValue1.setOnFocusChangeListener(new BodyFatCalculatorFocusListener());

            if (count >= 7) {
                TextView direito = row.findViewById(R.id.direito);
                direito.setTypeface(getDefaultFontApp());

                TextView esquerdo = row.findViewById(R.id.esquerdo);
                esquerdo.setTypeface(getDefaultFontApp());

                EditText editValue2 = row.findViewById(R.id.editValue2);
                editValue2.setTypeface(getDefaultFontApp());
            }

            perimetersListView.addView(row);
            count++;
        }
    }

    @Override
    public boolean preencheAvaliacao() {
        calculaPercentuais();

        boolean save = true;

        // A non-null result from isEmpty marks the field as failing; checks are not
        // short-circuited, so every field below is still passed to isEmpty after one fails.
        if (isEmpty(editAltura) != null) {
            save = false;
        }

        if (isEmpty(editPeso) != null) {
            save = false;
        }

        if (Boolean.TRUE.equals(useAdpometer)) {
            // The method comes from bc, which the spinner listener sets, so the required skinfolds
            // follow the user's last spinner choice.
            AdpometerMethod method = bc.getPercentualMuscleMethod();

            // Null or Pollock 7 requires all nine skinfolds.
            if (method == null || AdpometerMethod.POLLOCK_7.equals(method)) {
                if (isEmpty(editAbdominal) != null) {
                    save = false;
                }

                if (isEmpty(editAxiliarMedia) != null) {
                    save = false;
                }

                if (isEmpty(editPeitoral) != null) {
                    save = false;
                }

                if (isEmpty(editSubescapular) != null) {
                    save = false;
                }

                if (isEmpty(editSupraIliaca) != null) {
                    save = false;
                }

                if (isEmpty(editCoxa) != null) {
                    save = false;
                }

                if (isEmpty(editTricipital) != null) {
                    save = false;
                }

                if (isEmpty(editBicipital) != null) {
                    save = false;
                }

                if (isEmpty(editPanturrilha) != null) {
                    save = false;
                }
            } else if (AdpometerMethod.POLLOCK_3.equals(method) && bodyState != null && bodyState.getAthlete() != null && Sex.FEMALE.name().equals(bodyState.getAthlete().getSex())) {
                if (isEmpty(editTricipital) != null) {
                    save = false;
                }

                if (isEmpty(editSupraIliaca) != null) {
                    save = false;
                }

                if (isEmpty(editCoxa) != null) {
                    save = false;
                }
            } else if (AdpometerMethod.POLLOCK_3.equals(method) && bodyState != null && bodyState.getAthlete() != null && Sex.MALE.name().equals(bodyState.getAthlete().getSex())) {
                if (isEmpty(editPeitoral) != null) {
                    save = false;
                }

                if (isEmpty(editCoxa) != null) {
                    save = false;
                }

                if (isEmpty(editAbdominal) != null) {
                    save = false;
                }
            } else if (AdpometerMethod.PREDICTION.equals(method)) {
                if (isEmpty(editSubescapular) != null) {
                    save = false;
                }

                if (isEmpty(editTricipital) != null) {
                    save = false;
                }
            }
        }

        LinearLayout view;
        LinearLayout couple;

        // Every perimeter value is required, both sides on two-value rows; an empty or missing
        // list fails validation.
        if (perimetersListView != null && perimetersListView.getChildCount() > 0) {
            for (int i = 0; i < perimetersListView.getChildCount(); i++) {
                view = (LinearLayout) perimetersListView.getChildAt(i);

                if (view.getId() == R.id.simplePerimeter) {
                    if (isEmpty(((EditText) view.getChildAt(1))) != null) {
                        save = false;
                    }
                } else if (view.getId() == R.id.couplePerimeter) {
                    couple = (LinearLayout) view.getChildAt(1);
                    if (isEmpty(((EditText) couple.getChildAt(1))) != null) {
                        save = false;
                    }

                    if (isEmpty(((EditText) couple.getChildAt(3))) != null) {
                        save = false;
                    }
                }
            }
        } else {
            save = false;
        }

        return save;
    }

    /**
     * Recalculates BMI when the keyboard action key is used; returning false leaves the action to
     * its default handling.
     */
    public class IMCCalculatorListener implements TextView.OnEditorActionListener {

        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            calculaIMC();
            return false;
        }
    }

    public class IMCCalculatorFocusListener implements View.OnFocusChangeListener {

        /**
         * Runs on every focus change, gained or lost; calculaIMC itself does nothing until both
         * inputs hold text.
         */
        public void onFocusChange(View view, boolean hasFocus) {
            calculaIMC();
        }
    }

    public class BodyFatCalculatorListener implements TextView.OnEditorActionListener {

        /**
         * Same as the BMI action listener but recalculates body fat.
         */
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            calculaPercentuais();
            return false;
        }
    }

    public class BodyFatCalculatorFocusListener implements View.OnFocusChangeListener {
        public void onFocusChange(View view, boolean hasFocus) {
            calculaPercentuais();
        }
    }

    /**
     * Needs both weight and height text; otherwise BMI and bc stay unchanged.
     */
    private void calculaIMC() {
        if (!TextUtils.isEmpty(editPeso.getText().toString()) && !TextUtils.isEmpty(editAltura.getText().toString())) {

            // Commas are replaced with dots so "1,75" parses as 1.75; text that still fails to
            // parse throws NumberFormatException, which this method does not catch.
            Double altura = Double.valueOf(editAltura.getText().toString().replace(",", "."));
            Double peso = Double.valueOf(editPeso.getText().toString().replace(",", "."));

            Double imc = evaluationBO.calcImc(peso, altura);

            editImc.setText(nf.format(imc));

            // Height and weight are stored in bc only together with a computed BMI, so the three
            // values always come from the same inputs.
            bc.setImc(imc);
            bc.setHeight(altura);
            bc.setWeight(peso);
        }
    }

    /**
     * Copies skinfolds and perimeters from the screen into bc, asks evaluationBO for the fat
     * percentage and shows the results; any exception is printed and ends the update, so bc may be
     * left partly updated.
     */
    private void calculaPercentuais() {
        try {

            // Covers calls that run before onCreate has assigned bc, such as the radio listener
            // during setup.
            if (bc == null) {
                bc = new BodyComposition();
            }

            // Skinfolds are copied only in skinfold mode, so turning it off keeps the last
            // readings in bc without changing them.
            if (Boolean.TRUE.equals(useAdpometer)) {
                // Empty text becomes null, not zero, so a skipped skinfold stays absent in the
                // model.
                bc.setSkinfoldAbdominal(!TextUtils.isEmpty(editAbdominal.getText().toString()) ? Double.valueOf(editAbdominal.getText().toString().replace(",", ".")) : null);
                bc.setSkinfoldMediumAxilar(!TextUtils.isEmpty(editAxiliarMedia.getText().toString()) ? Double.valueOf(editAxiliarMedia.getText().toString().replace(",", ".")) : null);
                bc.setSkinfoldPectoral(!TextUtils.isEmpty(editPeitoral.getText().toString()) ? Double.valueOf(editPeitoral.getText().toString().replace(",", ".")) : null);
                bc.setSkinfoldSubescapular(!TextUtils.isEmpty(editSubescapular.getText().toString()) ? Double.valueOf(editSubescapular.getText().toString().replace(",", ".")) : null);
                bc.setSkinfoldSupraIliaca(!TextUtils.isEmpty(editSupraIliaca.getText().toString()) ? Double.valueOf(editSupraIliaca.getText().toString().replace(",", ".")) : null);
                bc.setSkinfoldThigh(!TextUtils.isEmpty(editCoxa.getText().toString()) ? Double.valueOf(editCoxa.getText().toString().replace(",", ".")) : null);
                bc.setSkinfoldTricipital(!TextUtils.isEmpty(editTricipital.getText().toString()) ? Double.valueOf(editTricipital.getText().toString().replace(",", ".")) : null);
                bc.setSkinfoldBicipital(!TextUtils.isEmpty(editBicipital.getText().toString()) ? Double.valueOf(editBicipital.getText().toString().replace(",", ".")) : null);
                bc.setSkinfoldCalf(!TextUtils.isEmpty(editPanturrilha.getText().toString()) ? Double.valueOf(editPanturrilha.getText().toString().replace(",", ".")) : null);
            }

            LinearLayout view;
            LinearLayout couple;
            Perimeter p;
            boolean add;

            if (perimetersListView != null && perimetersListView.getChildCount() > 0) {
                for (int i = 0; i < perimetersListView.getChildCount(); i++) {

                    view = (LinearLayout) perimetersListView.getChildAt(i);
                    add = false;

                    // Perimeters are matched by row position: an existing entry at i is updated,
                    // otherwise a new one named by the constant at i is created and appended.
                    if (bc.getPerimeters() != null && bc.getPerimeters().size() > i) {
                        p = bc.getPerimeters().get(i);
                    } else {
                        p = new Perimeter();
                        p.setName(AppConstants.LISTA_PERIMETROS_PADRAO[i]);

                        add = true;
                    }

                    if (view.getId() == R.id.simplePerimeter) {
                        p.setValue1(!TextUtils.isEmpty(((EditText) view.getChildAt(1)).getText().toString()) ? Double.valueOf(((EditText) view.getChildAt(1)).getText().toString().replace(",", ".")) : null);
                    } else if (view.getId() == R.id.couplePerimeter) {
                        couple = (LinearLayout) view.getChildAt(1);
                        p.setValue1(!TextUtils.isEmpty(((EditText) couple.getChildAt(1)).getText().toString()) ? Double.valueOf(((EditText) couple.getChildAt(1)).getText().toString().replace(",", ".")) : null);
                        p.setValue2(!TextUtils.isEmpty(((EditText) couple.getChildAt(3)).getText().toString()) ? Double.valueOf(((EditText) couple.getChildAt(3)).getText().toString().replace(",", ".")) : null);
                    }

                    if (add) {
                        bc.getPerimeters().add(p);
                    }
                }
            }

            // The athlete, the filled composition and the mode flag all reach the calculation; a
            // null result means nothing can be computed yet and the outputs keep their old text.
            Double fatPercent = evaluationBO.calcPercentualFat(bodyState.getAthlete(), bc, useAdpometer);

            if (fatPercent != null) {

                // Weight is parsed again from the field and not taken from bc; an empty field
                // throws here and the catch skips the display update.
                Double peso = Double.valueOf(editPeso.getText().toString().replace(",", "."));

                editPercentualGordura.setText(nf.format(fatPercent));
                // Same split as on restore: lean mass is weight minus fat percent of weight, fat
                // mass is that share.
                editMassaMagra.setText(nf.format(peso - ((fatPercent * peso) / 100)));
                editMassaGorda.setText(nf.format((fatPercent * peso) / 100));

                bc.setPercentualFat(fatPercent);

                // Muscle percentage is the rest of 100; a fat result above 100 is sign-flipped,
                // for example 104 gives −4 and is stored as 4.
                bc.setPercentualMuscle(100 - fatPercent);
                if (bc.getPercentualMuscle() < 0) {
                    bc.setPercentualMuscle(bc.getPercentualMuscle() * -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
