/*
 * Tests the training screens under Robolectric by clicking through the activities as a user would,
 * then reading the results back through TrainingBO. Setup creates the accounts, logs in the
 * trainer and saves four exercises. After that, name prefixes such as "Supino", "Agacha" or
 * "Remada" each find one catalogue entry. The helpers nest: salva saves an editor through its
 * menu, and adicionaDia opens a day editor and calls adicionaExercicio for each row.
 * adicionaExercicio goes through the ExerciseListActivity picker and the exercise editor, and
 * every child activity is handed back to its parent with devolve. programa saves a program through
 * the BO directly, to set up data for the list and rule tests without the screens.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.devolve;
import static br.com.calnotia.Ambiente.espera;
import static br.com.calnotia.Ambiente.esperaProxima;
import static br.com.calnotia.Ambiente.proxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calnotia.Ambiente;
import br.com.calnotia.dialog.ProgramTrainDialog;
import br.com.calnotia.model.business.training.ExerciseBO;
import br.com.calnotia.model.business.training.ExerciseBOImp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.Variations;
import br.com.calnotia.utility.AppContext;

/** The training hub, an athlete's programs, the program editor with its days and exercises, models. */
@RunWith(RobolectricTestRunner.class)
public class TreinoTest {

    private Ambiente ambiente;
    private User treinador;
    /**
     * One BO instance serves all tests, both to seed data and to check what the screens saved,
     * always with the logged-in trainer's token.
     */
    private final TrainingBO treinos = (TrainingBO) TrainingBOImp.getInstanceBO(RuntimeEnvironment.getApplication());

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        ambiente.criaTreinadorEAtleta();
        // Kept for its token and its trainer record, which every BO call and every seeded program
        // uses.
        treinador = ambiente.loga("pt@treino.com", "senha1");
        for (String nome : new String[] {"Supino reto", "Agachamento", "Remada curvada", "Esteira"}) {
            Exercise ex = new Exercise();
            ex.setName(nome);
            ex.setExecution("Execução de " + nome);
            // Only "Esteira" is aerobic; the other three exercises are functional.
            ex.setType("Esteira".equals(nome) ? "AEROBIC" : "FUNCTIONAL");
            ((ExerciseBO) ExerciseBOImp.getInstanceBO(RuntimeEnvironment.getApplication())).save(treinador.getToken(), ex);
        }
    }

    @After
    public void para() {
        ambiente.para();
    }

    /** Adds one exercise to the day: picked in ExerciseList, then series, repetitions and rest interval. */
    private static void adicionaExercicio(MountTrainingDayActivity dia, String nome, String series, String repeticoes, String intervalo)
            throws Exception {
        // Each call opens a fresh exercise editor from the day, so repeated calls append rows in
        // call order.
        dia.findViewById(R.id.btoAddExercise).performClick();
        MountTrainExerciseActivity exercicio = (MountTrainExerciseActivity) proxima(dia);
        exercicio.findViewById(R.id.labelExercicio).performClick();
        ExerciseListActivity lista = (ExerciseListActivity) proxima(exercicio);
        ((EditText) lista.findViewById(R.id.nomeExercicio)).setText(nome);
        lista.findViewById(R.id.btoCarregar).performClick();
        ViewGroup linhas = lista.findViewById(R.id.exerciseDetailsListView);
        // Results load asynchronously after btoCarregar, so the test waits for a first row.
        // Clicking that row's nome view picks it, so when several exercises match the given name,
        // the first one wins.
        espera(() -> linhas.getChildCount() > 0);
        linhas.getChildAt(0).findViewById(R.id.nome).performClick();
        // The picked exercise has to be back in the editor before saving, because a save without a
        // chosen exercise is refused (see the validation test).
        devolve(exercicio, lista);
        ((EditText) exercicio.findViewById(R.id.editSeries)).setText(series);
        // A "/" selects varied repetitions. The spinner is set one position past the VARIED_REPS
        // ordinal, and the main looper is idled so the per-series rows exist before they are
        // filled. A plain count goes into editRepeticoes instead.
        if (repeticoes.contains("/")) {
            // repetições variadas: uma linha por série
            ((Spinner) exercicio.findViewById(R.id.spinnerVariacao)).setSelection(Variations.VARIED_REPS.ordinal() + 1);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup execucoes = exercicio.findViewById(R.id.listaExecucoes);
            // Example: "12/10/8" splits into three counts, and row i's second child receives part
            // i, so rows 0, 1 and 2 get 12, 10 and 8. A row must exist for each part.
            String[] porSerie = repeticoes.split("/");
            for (int i = 0; i < porSerie.length; i++) {
                ((EditText) ((ViewGroup) execucoes.getChildAt(i)).getChildAt(1)).setText(porSerie[i]);
            }
        } else {
            ((EditText) exercicio.findViewById(R.id.editRepeticoes)).setText(repeticoes);
        }
        ((EditText) exercicio.findViewById(R.id.editIntervalo)).setText(intervalo);
        exercicio.findViewById(R.id.btoSave).performClick();
        devolve(dia, exercicio);
    }

    /** A new day through the editor's "add day" menu, with the given exercises (name, series, repetitions, interval). */
    private static void adicionaDia(TrainModelActivity tela, String[]... exercicios) throws Exception {
        // The editor keeps its options menu in the menu field, so items are triggered by id
        // without opening a menu. MountTrainHeaderActivity is also passed here, as a
        // TrainModelActivity.
        tela.menu.performIdentifierAction(R.id.menu_add_day, 0);
        MountTrainingDayActivity dia = (MountTrainingDayActivity) proxima(tela);
        for (String[] ex : exercicios) {
            adicionaExercicio(dia, ex[0], ex[1], ex[2], ex[3]);
        }
        // The day is saved only after all its exercise rows are added, then handed back to the
        // editor, which lists it among the days.
        dia.findViewById(R.id.btoSave).performClick();
        devolve(tela, dia);
    }

    /**
     * Status position 1 ends up as ACTIVE (listed as "Ativo") and position 2 as INACTIVE, as the
     * later tests check.
     */
    private static void preencheCabecalho(TrainModelActivity tela, String nome) {
        ((EditText) tela.findViewById(R.id.editNomeTreino)).setText(nome);
        ((Spinner) tela.findViewById(R.id.spinnerStatus)).setSelection(1);
    }

    /** Saves through the menu: null when saved, else the message that stopped it. */
    private static String salva(TrainModelActivity tela) throws InterruptedException {
        return Ambiente.resultado(tela, () -> tela.menu.performIdentifierAction(R.id.menu_save, 0));
    }

    @Test
    public void programaComDoisDiasEVariosExerciciosESalvoEReabertoInteiro() throws Exception {
        TrainListActivity lista = abre(TrainListActivity.class);
        Ambiente.escolheAtleta(lista, lista.findViewById(R.id.listAtletas), "Ana");
        Ambiente.esperaCarregar();
        // The athlete starts with no programs, so the single row after saving is the new one.
        assertEquals(0, ((ViewGroup) lista.findViewById(R.id.trainingListView)).getChildCount());

        lista.findViewById(R.id.btoNovo).performClick();
        MountTrainHeaderActivity tela = (MountTrainHeaderActivity) proxima(lista);
        Ambiente.escolheAtleta(tela, tela.findViewById(R.id.labelAthlete), "Ana");
        preencheCabecalho(tela, "Hipertrofia A/B");
        // First day: bench press, rows with "F" as repetitions, squat. Second day: treadmill, then
        // squat with varied repetitions 12/10/8.
        adicionaDia(tela, new String[] {"Supino", "4", "10", "60"}, new String[] {"Remada", "3", "F", "0"},
                new String[] {"Agacha", "3", "12", "90"});
        adicionaDia(tela, new String[] {"Esteira", "1", "20", "0"}, new String[] {"Agacha", "3", "12/10/8", "120"});
        ((ViewGroup) tela.findViewById(R.id.listaDias)).getChildAt(1).performClick();
        // Moving the second day up swaps the two. After reopening, the treadmill day comes first
        // and is named "Dia 1", so day names follow position, not creation order.
        Ambiente.escolheNoMenu("Mover para cima");
        // A null result means the save passed every check.
        assertNull(salva(tela));
        assertEquals(tela.getString(R.string.msg_saved_train), ShadowToast.getTextOfLatestToast());
        devolve(lista, tela);

        ViewGroup linhas = lista.findViewById(R.id.trainingListView);
        // The list refreshes asynchronously after the editor returns, so the test polls until the
        // saved program appears.
        espera(() -> linhas.getChildCount() == 1);
        linhas.getChildAt(0).performClick();
        MountTrainHeaderActivity reaberta = (MountTrainHeaderActivity) esperaProxima(lista);
        ProgramTrain programa = reaberta.programTrain;
        assertEquals("Hipertrofia A/B", programa.getName());
        assertEquals("Ana Atleta", programa.getAthlete().getName());
        List<DayTraining> dias = programa.getDaysTrain();
        assertEquals(2, dias.size());
        assertEquals("Dia 1", dias.get(0).getName());
        // Index 1 of the first day is the squat with varied repetitions; its third execution holds
        // 8, the last part of "12/10/8".
        ExerciseExecution agachamento = dias.get(0).getExercises().get(1);
        assertEquals("Esteira", dias.get(0).getExercises().get(0).getExercise().getName());
        assertEquals("VARIED_REPS", agachamento.getVariations());
        assertEquals(Long.valueOf(8), agachamento.getExecutions().get(2).getRepetitions());
        assertEquals(3, dias.get(1).getExercises().size());
        ExerciseExecution remada = dias.get(1).getExercises().get(1);
        assertEquals("Remada curvada", remada.getExercise().getName());
        // The "F" typed as repetitions is stored as -1.
        assertEquals(Long.valueOf(-1), remada.getRepetitions());
        assertEquals("2.1", BaseActivity.ordemVirtual(dias.get(1), remada, false));

        reaberta.findViewById(R.id.textView1).performLongClick();
        assertEquals(7, Ambiente.percorreAjuda(reaberta));
    }

    @Test
    public void tempoTotalDoAerobicoVoltaAoEditorComoFoiSalvo() throws Exception {
        // Built by hand and passed as the "exerciseDetails" extra, the same key the editor returns
        // its result under, so neither the list nor the picker is involved.
        ExerciseExecution esteira = new ExerciseExecution();
        esteira.setExercise(treinos.getExercises(treinador.getToken(), "Esteira", "", "", 1L).get(0));
        esteira.setSeries(1L);
        esteira.setRepetitions(1L);
        esteira.setInterval(0d);
        // 1500 seconds shows as 00:25:00, and saving without edits must return exactly 1500, not a
        // value rebuilt from the shown text.
        esteira.setTotalTime(1500d);
        MountTrainExerciseActivity editor = Robolectric.buildActivity(MountTrainExerciseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MountTrainExerciseActivity.class).putExtra("exerciseDetails", esteira)).setup().get();
        assertEquals("00:25:00", ((TextView) editor.findViewById(R.id.editTempoTotal)).getText().toString());
        editor.findViewById(R.id.btoSave).performClick();
        // The saved execution comes back in the result intent that a parent screen would read.
        ExerciseExecution salvo = (ExerciseExecution) shadowOf(editor).getResultIntent().getSerializableExtra("exerciseDetails");
        assertEquals(Double.valueOf(1500), salvo.getTotalTime());
    }

    /** A program for Ana saved through the app's BO: one day with Supino reto. */
    private void programa(String nome, String status) throws Exception {
        // The program has one day with a single bench-press row of 3 x 10 and a 60 interval, the
        // values the athlete's read-only view is checked against.
        ExerciseExecution supino = new ExerciseExecution();
        // The first exercise matching "Supino" is the bench press saved in setup.
        supino.setExercise(treinos.getExercises(treinador.getToken(), "Supino", "", "", 1L).get(0));
        supino.setOrder(1L);
        supino.setSeries(3L);
        supino.setRepetitions(10L);
        supino.setInterval(60d);
        DayTraining dia = new DayTraining();
        dia.setName("Dia 1");
        dia.setOrder(1L);
        dia.setExercises(new ArrayList<>(List.of(supino)));
        ProgramTrain programa = new ProgramTrain();
        programa.setName(nome);
        programa.setAthlete(treinos.getAthletesByName(treinador.getToken(), 1L, "Ana", "S").get(0));
        programa.setPersonalTrainer(treinador.getPersonalTrainer());
        // Start and finish are both the current moment.
        programa.setStart(new Date());
        programa.setFinish(new Date());
        // Tests pass "ACTIVE" or "INACTIVE", which decides whether the athlete has a program to
        // train.
        programa.setStatus(status);
        programa.setDaysTrain(new ArrayList<>(List.of(dia)));
        treinos.saveProgramTrain(treinador.getToken(), programa);
    }

    @Test
    public void hubAbreAsTelasEOAtletaTreinaSeuProgramaAtivo() throws Exception {
        // Each row pairs a hub button with the activity that button must start.
        Object[][] botoes = {{R.id.btoMontarTreino, TrainListActivity.class}, {R.id.btoModeloTreino, TrainModelListActivity.class},
                {R.id.btoListarExercicios, ExerciseListActivity.class}, {R.id.btoListarTreinosExecutados, TrainResultsActivity.class},
                {R.id.btoTreinar, LoadProgramTrainActivity.class}};
        for (Object[] botao : botoes) {
            // A fresh hub for each button keeps each started-activity check to that one click.
            TrainingActivity hub = abre(TrainingActivity.class);
            hub.findViewById((Integer) botao[0]).performClick();
            assertEquals(((Class<?>) botao[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }

        programa("Força", "INACTIVE");
        LoadProgramTrainActivity carrega = abre(LoadProgramTrainActivity.class);
        Ambiente.escolheAtleta(carrega, carrega.findViewById(R.id.labelAthlete), "Ana");
        // With only an inactive program there is no active one, so loading is refused with a
        // message instead of opening the day picker.
        assertEquals("Você não possui treino ativo.", Ambiente.resultado(carrega, () -> carrega.findViewById(R.id.btoCarregar).performClick()));
        programa("Resistência", "ACTIVE");
        carrega.findViewById(R.id.btoCarregar).performClick();
        // Loading is asynchronous, so the next started activity is peeked, without removing it,
        // until it appears.
        espera(() -> shadowOf(carrega).peekNextStartedActivity() != null);
        assertEquals(DayTrainingSelectActivity.class.getName(), shadowOf(carrega).getNextStartedActivity().getComponent().getClassName());
        // The chosen program is left in AppContext under "programTrain". Removing it here means
        // the athlete's check further down cannot pass on this leftover.
        assertEquals("Resistência", ((ProgramTrain) AppContext.getInstance().removeContextProperties("programTrain")).getName());

        // Logged in as the athlete, the hub hides the model and exercise list buttons, and a
        // bottom button opens the program list.
        ambiente.loga("ana@treino.com", "senha2");
        TrainingActivity hub = abre(TrainingActivity.class);
        assertEquals(View.GONE, hub.findViewById(R.id.btoModeloTreino).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.btoListarExercicios).getVisibility());
        hub.findViewById(R.id.btoMontarTreinoBottom).performClick();
        assertEquals(TrainListActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The athlete's train button skips athlete selection and goes straight to the day picker
        // with the active program.
        hub.findViewById(R.id.btoTreinar).performClick();
        espera(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(DayTrainingSelectActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Resistência", ((ProgramTrain) AppContext.getInstance().getContextProperties("programTrain")).getName());
    }

    @Test
    public void buscaPorNomeComEComercialAchaSoOPrograma() throws Exception {
        // Both names start with "Força", but only the one containing "& Resistência" matches the
        // lower-case query, so the ampersand and letter case must both survive the search.
        programa("Força", "INACTIVE");
        programa("Força & Resistência", "ACTIVE");
        String token = treinador.getToken();
        assertEquals(1, treinos.seachAllTrainingsByName(token, treinos.getAthletesByName(token, 1L, "Ana", "S").get(0).getId(), "força & resist").size());
    }

    @Test
    public void atletaProcuraSeusProgramasEVeOsDiasSemEditar() throws Exception {
        // Two programs for the athlete, one ACTIVE and one INACTIVE; both show before any filter.
        programa("Resistência", "ACTIVE");
        programa("Força", "INACTIVE");
        ambiente.loga("ana@treino.com", "senha2");
        TrainListActivity lista = abre(TrainListActivity.class);
        // An athlete cannot create programs, so btoNovo is hidden while the athlete's own programs
        // load.
        assertEquals(View.GONE, lista.findViewById(R.id.btoNovo).getVisibility());
        ViewGroup linhas = lista.findViewById(R.id.trainingListView);
        espera(() -> linhas.getChildCount() == 2);
        ((EditText) lista.findViewById(R.id.nomeTreino)).setText("resist");
        // Filtering by "resist" leaves only the active program, whose status label reads "Ativo".
        lista.findViewById(R.id.btoCarregar).performClick();
        espera(() -> linhas.getChildCount() == 1);
        assertEquals("Ativo", ((TextView) linhas.getChildAt(0).findViewById(R.id.status)).getText().toString());

        linhas.getChildAt(0).performClick();
        // The athlete's row opens MountTrainingActivity, a read-only day view, instead of the
        // header editor.
        MountTrainingActivity dias = (MountTrainingActivity) proxima(lista);
        // The accordion stays hidden until the days have loaded.
        espera(() -> dias.findViewById(R.id.container_accordion).getVisibility() == View.VISIBLE);
        ViewGroup exercicios = dias.findViewById(R.id.day1).findViewById(R.id.exerciseListView);
        assertEquals("Supino reto", ((TextView) exercicios.getChildAt(0).findViewById(R.id.exName)).getText().toString());
        // Series 3, repetitions 10 and interval 60 from programa() are rendered as 3 x 10 followed
        // by the interval in seconds.
        assertEquals("3 x 10  - 60\"", ((TextView) exercicios.getChildAt(0).findViewById(R.id.exExec)).getText().toString());
        // Tapping the header opens ProgramTrainDialog with the program's name and its trainer's
        // name.
        dias.findViewById(R.id.headerTrain).performClick();
        Dialog detalhes = ShadowDialog.getLatestDialog();
        assertTrue(detalhes instanceof ProgramTrainDialog);
        assertEquals("Resistência", ((TextView) detalhes.findViewById(R.id.nomeTreino)).getText().toString());
        assertEquals("Paulo Treinador", ((TextView) detalhes.findViewById(R.id.treinadorTreino)).getText().toString());
    }

    @Test
    public void modeloCriadoEUsadoParaOProgramaDoAtleta() throws Exception {
        TrainModelListActivity modelos = abre(TrainModelListActivity.class);
        modelos.findViewById(R.id.btoNovo).performClick();
        TrainModelActivity modelo = (TrainModelActivity) proxima(modelos);
        Ambiente.percorreAjuda(modelo);
        // The model gets two days: bench press alone, then squat followed by treadmill.
        preencheCabecalho(modelo, "Iniciante");
        adicionaDia(modelo, new String[] {"Supino", "3", "15", "45"});
        adicionaDia(modelo, new String[] {"Agacha", "3", "15", "45"}, new String[] {"Esteira", "1", "10", "0"});
        assertNull(salva(modelo));
        assertEquals(modelo.getString(R.string.msg_saved_train), ShadowToast.getTextOfLatestToast());
        devolve(modelos, modelo);

        ((EditText) modelos.findViewById(R.id.nomeModelo)).setText("inic");
        // The name filter "inic" finds the model just saved.
        modelos.findViewById(R.id.btoCarregar).performClick();
        ViewGroup linhas = modelos.findViewById(R.id.trainingListView);
        espera(() -> linhas.getChildCount() == 1);
        // Model rows show the status together with the trainer's name.
        assertEquals("Ativo - Paulo Treinador", ((TextView) linhas.getChildAt(0).findViewById(R.id.status)).getText().toString());
        linhas.getChildAt(0).performClick();
        TrainModelActivity reaberto = (TrainModelActivity) esperaProxima(modelos);
        // The model's id is kept to compare its exercise rows with the copies made from it below.
        Long idModelo = reaberto.programTrain.getId();
        // Using a model opens a program header editor filled from it. Only the athlete is chosen
        // before saving, so the program takes the model's name and days.
        reaberto.menu.performIdentifierAction(R.id.menu_use, 0);
        MountTrainHeaderActivity programa = (MountTrainHeaderActivity) proxima(reaberto);
        Ambiente.escolheAtleta(programa, programa.findViewById(R.id.labelAthlete), "Ana");
        assertNull(salva(programa));
        assertEquals(modelo.getString(R.string.msg_saved_train), ShadowToast.getTextOfLatestToast());

        String token = treinador.getToken();
        List<ProgramTrain> daAna = treinos.seachAllTrainings(token, treinos.getAthletesByName(token, 1L, "Ana", "S").get(0).getId());
        assertEquals(1, daAna.size());
        assertEquals("Iniciante", daAna.get(0).getName());
        List<DayTraining> dias = treinos.getDaysTraining(token, daAna.get(0).getId());
        List<DayTraining> diasDoModelo = treinos.getDaysTraining(token, idModelo);
        assertEquals(2, dias.size());
        assertEquals("Esteira", dias.get(1).getExercises().get(1).getExercise().getName());
        // The program's treadmill row has its own id, so using a model copies the rows instead of
        // sharing them.
        assertTrue(!dias.get(1).getExercises().get(1).getId().equals(diasDoModelo.get(1).getExercises().get(1).getId()));
        // There is still exactly one model: saving a program made from it did not add another.
        assertEquals(1, treinos.seachAllModelsByName(token, 0L, "", "").size());
    }

    @Test
    public void verificacoesDasTelasImpedemSalvarOTreino() throws Exception {
        TrainModelActivity modelo = abre(TrainModelActivity.class);
        Ambiente.percorreAjuda(modelo);
        // With no days, the save is stopped by the day rule, and the empty name field is flagged
        // as well.
        assertEquals("Adicione pelo menos um dia de treino para o Programa de Treino.", salva(modelo));
        assertNotNull(((EditText) modelo.findViewById(R.id.editNomeTreino)).getError());

        modelo.menu.performIdentifierAction(R.id.menu_add_day, 0);
        MountTrainingDayActivity dia = (MountTrainingDayActivity) proxima(modelo);
        // A day with no exercises cannot be saved.
        dia.findViewById(R.id.btoSave).performClick();
        assertEquals(dia.getString(R.string.msg_empty_day), ShadowToast.getTextOfLatestToast());
        dia.findViewById(R.id.btoAddExercise).performClick();
        MountTrainExerciseActivity exercicio = (MountTrainExerciseActivity) proxima(dia);
        // Saving an exercise with none chosen is refused, and the empty interval field is flagged.
        exercicio.findViewById(R.id.btoSave).performClick();
        assertEquals("Escolha o exercício.", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) exercicio.findViewById(R.id.editIntervalo)).getError());
        adicionaExercicio(dia, "Supino", "3", "10", "60");
        ViewGroup linhas = dia.findViewById(R.id.exerciseListView);
        linhas.getChildAt(0).performClick();
        // Grouping and then ungrouping the single row leaves it without a rest interval. The day
        // save is then blocked and the day screen stays open.
        Ambiente.escolheNoMenu("Agrupar");
        linhas.getChildAt(0).performClick();
        Ambiente.escolheNoMenu(dia.getString(R.string.menu_desaglutinar));
        dia.findViewById(R.id.btoSave).performClick();
        assertEquals("Defina o tempo de descanso para o exercício Supino reto", ShadowToast.getTextOfLatestToast());
        assertTrue(!dia.isFinishing());
        linhas.getChildAt(0).performClick();
        Ambiente.escolheNoMenu("Editar");
        // Editing reopens the row with its saved values. Setting the interval to 30 then lets the
        // day save.
        MountTrainExerciseActivity edita = (MountTrainExerciseActivity) proxima(dia);
        assertEquals("10", ((EditText) edita.findViewById(R.id.editRepeticoes)).getText().toString());
        ((EditText) edita.findViewById(R.id.editIntervalo)).setText("30");
        edita.findViewById(R.id.btoSave).performClick();
        devolve(dia, edita);
        ((EditText) dia.findViewById(R.id.nomeDiaTreino)).setText("Peito");
        dia.findViewById(R.id.btoSave).performClick();
        devolve(modelo, dia);
        // The edit reaches the model's own program object: interval 30, and the typed day name
        // stored in nameAux.
        assertEquals(Double.valueOf(30), modelo.programTrain.getDaysTrain().get(0).getExercises().get(0).getInterval());
        assertEquals("Peito", modelo.programTrain.getDaysTrain().get(0).getNameAux());

        // Nine more days bring the total to 10. The next add is refused with a toast, and the
        // count stays 10.
        for (int i = 0; i < 9; i++) {
            adicionaDia(modelo, new String[] {"Supino", "3", "10", "60"});
        }
        modelo.menu.performIdentifierAction(R.id.menu_add_day, 0);
        assertEquals("Não é permitido adicionar mais de 10 dias de treino.", ShadowToast.getTextOfLatestToast());
        assertEquals(10, modelo.programTrain.getDaysTrain().size());

        MountTrainHeaderActivity programa = abre(MountTrainHeaderActivity.class);
        // A program needs an athlete: with a day but no athlete, the save is refused.
        preencheCabecalho(programa, "Sem aluno");
        adicionaDia(programa, new String[] {"Supino", "3", "10", "60"});
        assertEquals(programa.getString(R.string.msg_empty_athlete), salva(programa));
        ((ViewGroup) programa.findViewById(R.id.listaDias)).getChildAt(0).performClick();
        // After Remover, the confirmation is answered through Ambiente.sim() and the looper is
        // idled so the toast is posted. The last remaining day cannot be removed.
        Ambiente.escolheNoMenu("Remover");
        Ambiente.sim().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("O treino deve ter pelo menos um dia.", ShadowToast.getTextOfLatestToast());
        // None of the refused saves in this test left a model behind.
        assertEquals(0, treinos.seachAllModelsByName(treinador.getToken(), 0L, "", "").size());
    }

    @Test
    public void regrasDoServidorAparecemNasTelas() throws Exception {
        // The athlete already has an active program before the new one is tried.
        programa("Resistência", "ACTIVE");
        TrainListActivity lista = abre(TrainListActivity.class);
        Ambiente.escolheAtleta(lista, lista.findViewById(R.id.listAtletas), "Ana");
        ViewGroup linhas = lista.findViewById(R.id.trainingListView);
        espera(() -> linhas.getChildCount() == 1);

        lista.findViewById(R.id.btoNovo).performClick();
        MountTrainHeaderActivity novo = (MountTrainHeaderActivity) proxima(lista);
        Ambiente.escolheAtleta(novo, novo.findViewById(R.id.labelAthlete), "Ana");
        preencheCabecalho(novo, "Força");
        adicionaDia(novo, new String[] {"Agacha", "5", "5", "180"});
        // A second ACTIVE program for the same athlete is refused with the period rule message.
        // Switching to position 2 (INACTIVE) lets it save, and the list grows to two rows.
        assertEquals(novo.getString(R.string.msg_uc007_existe_treino_periodo), salva(novo));
        ((Spinner) novo.findViewById(R.id.spinnerStatus)).setSelection(2);
        assertNull(salva(novo));
        devolve(lista, novo);
        espera(() -> linhas.getChildCount() == 2);

        // The first row is the earlier active program. It is removed below, leaving only the
        // inactive "Força".
        linhas.getChildAt(0).performClick();
        MountTrainHeaderActivity existente = (MountTrainHeaderActivity) esperaProxima(lista);

        ExerciseListActivity catalogo = abre(ExerciseListActivity.class);
        ((EditText) catalogo.findViewById(R.id.nomeExercicio)).setText("Agacha");
        catalogo.findViewById(R.id.btoCarregar).performClick();
        ViewGroup exercicios = catalogo.findViewById(R.id.exerciseDetailsListView);
        espera(() -> exercicios.getChildCount() == 1);
        exercicios.getChildAt(0).findViewById(R.id.nome).performClick();
        ExerciseActivity agachamento = (ExerciseActivity) proxima(catalogo);
        Ambiente.percorreAjuda(agachamento);
        // The squat is used by the new program, so removing it from the catalogue is refused after
        // confirmation.
        agachamento.findViewById(R.id.menu_remove).performClick();
        assertEquals(agachamento.getString(R.string.msg_exercicio_utilizado), Ambiente.resultado(agachamento, Ambiente.sim()));

        existente.menu.performIdentifierAction(R.id.menu_remove, 0);
        // Removing the existing program succeeds after confirmation and shows the removal toast.
        assertNull(Ambiente.resultado(existente, Ambiente.sim()));
        assertEquals(existente.getString(R.string.msg_train_removed), ShadowToast.getTextOfLatestToast());
        String token = treinador.getToken();
        List<ProgramTrain> restantes = treinos.seachAllTrainings(token, treinos.getAthletesByName(token, 1L, "Ana", "S").get(0).getId());
        assertEquals(1, restantes.size());
        assertEquals("Força", restantes.get(0).getName());
        assertEquals("INACTIVE", restantes.get(0).getStatus());
    }

    /** The editor's "copy days" menu, option 0 (from a model) or 1 (from a program): the picker list it opens. */
    private static Activity copia(TrainModelActivity tela, int opcao) {
        // Option 1 opens TrainListActivity and option 0 opens TrainModelListActivity, as the casts
        // in the copy test show.
        tela.menu.performIdentifierAction(R.id.menu_copy, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcao);
        return proxima(tela);
    }

    /** Picks the first program of the picker list, confirms, and waits for the editor to show the copied days. */
    private static void copiaPrimeiro(TrainModelActivity tela, Activity lista) throws Exception {
        ViewGroup linhas = lista.findViewById(R.id.trainingListView);
        espera(() -> linhas.getChildCount() > 0);
        // Clicking the first row and confirming copies its days. The looper is idled, the list is
        // handed back, and the editor's day list is polled until the copied days appear.
        linhas.getChildAt(0).performClick();
        Ambiente.sim().run();
        shadowOf(Looper.getMainLooper()).idle();
        devolve(tela, lista);
        espera(() -> ((ViewGroup) tela.findViewById(R.id.listaDias)).getChildCount() > 0);
    }

    @Test
    public void diasCopiadosDeUmProgramaParaUmModeloEDoModeloParaOutroPrograma() throws Exception {
        programa("Resistência", "ACTIVE");
        TrainModelActivity modelo = abre(TrainModelActivity.class);
        Ambiente.percorreAjuda(modelo);
        // Days are copied from the athlete's active program into a new model named "Base".
        TrainListActivity programas = (TrainListActivity) copia(modelo, 1);
        Ambiente.escolheAtleta(programas, programas.findViewById(R.id.listAtletas), "Ana");
        copiaPrimeiro(modelo, programas);
        preencheCabecalho(modelo, "Base");
        assertNull(salva(modelo));

        MountTrainHeaderActivity programa = abre(MountTrainHeaderActivity.class);
        Ambiente.escolheAtleta(programa, programa.findViewById(R.id.labelAthlete), "Ana");
        // A new program for the athlete takes its days from the "Base" model, found by name.
        TrainModelListActivity modelos = (TrainModelListActivity) copia(programa, 0);
        ((EditText) modelos.findViewById(R.id.nomeModelo)).setText("Base");
        modelos.findViewById(R.id.btoCarregar).performClick();
        copiaPrimeiro(programa, modelos);
        preencheCabecalho(programa, "Cópia");
        ((Spinner) programa.findViewById(R.id.spinnerStatus)).setSelection(2);
        assertNull(salva(programa));

        String token = treinador.getToken();
        List<ProgramTrain> daAna = treinos.seachAllTrainingsByName(token, treinos.getAthletesByName(token, 1L, "Ana", "S").get(0).getId(), "");
        assertEquals(2, daAna.size());
        // The search lists the original first and the copy second. The copy must have new day and
        // exercise ids while keeping the exercise and its 10 repetitions.
        DayTraining original = treinos.getDaysTraining(token, daAna.get(0).getId()).get(0);
        DayTraining copiado = treinos.getDaysTraining(token, daAna.get(1).getId()).get(0);
        assertEquals("Cópia", daAna.get(1).getName());
        assertEquals("Supino reto", copiado.getExercises().get(0).getExercise().getName());
        assertEquals(Long.valueOf(10), copiado.getExercises().get(0).getRepetitions());
        assertTrue(!original.getId().equals(copiado.getId()));
        assertTrue(!original.getExercises().get(0).getId().equals(copiado.getExercises().get(0).getId()));
        // The last argument filters by trainer name: the logged-in trainer's name matches, and any
        // other name matches nothing.
        assertEquals(1, treinos.seachAllModelsByName(token, 0L, "base", "paulo").size());
        assertEquals(0, treinos.seachAllModelsByName(token, 0L, "base", "outro").size());
    }

    @Test
    public void modeloDeOutroTreinadorSoAparecePublicoESemEdicao() throws Exception {
        // A second trainer account is created on the fake server and logged in, to save two
        // non-editable models of its own.
        ambiente.servidor.criaContaPersonal("rita@treino.com", "senha3", "Rita Treinadora", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        User rita = ambiente.loga("rita@treino.com", "senha3");
        for (String nome : new String[] {"Circuito público", "Circuito particular"}) {
            ProgramTrain modelo = new ProgramTrain();
            modelo.setName(nome);
            modelo.setPersonalTrainer(rita.getPersonalTrainer());
            modelo.setStart(new Date());
            modelo.setFinish(new Date());
            modelo.setStatus("ACTIVE");
            // Only the model whose name ends in "público" is global.
            modelo.setModelGlobal(nome.endsWith("público"));
            modelo.setModelEditable(false);
            modelo.setDaysTrain(new ArrayList<>(List.of(new DayTraining())));
            modelo.getDaysTrain().get(0).setName("Dia 1");
            treinos.saveProgramTrain(rita.getToken(), modelo);
        }
        // Back as the first trainer, a search by model name and the other trainer's name finds
        // only the global model.
        ambiente.loga("pt@treino.com", "senha1");
        TrainModelListActivity modelos = abre(TrainModelListActivity.class);
        ((EditText) modelos.findViewById(R.id.nomeModelo)).setText("circuito");
        ((EditText) modelos.findViewById(R.id.trainerName)).setText("rita");
        modelos.findViewById(R.id.btoCarregar).performClick();
        ViewGroup linhas = modelos.findViewById(R.id.trainingListView);
        espera(() -> linhas.getChildCount() == 1);
        assertEquals("Circuito público", ((TextView) linhas.getChildAt(0).findViewById(R.id.nome)).getText().toString());
        linhas.getChildAt(0).performClick();
        TrainModelActivity modelo = (TrainModelActivity) esperaProxima(modelos);
        // Another trainer's non-editable model opens with save and remove hidden, while "use"
        // stays visible.
        assertTrue(!modelo.menu.findItem(R.id.menu_save).isVisible() && !modelo.menu.findItem(R.id.menu_remove).isVisible());
        assertTrue(modelo.menu.findItem(R.id.menu_use).isVisible());
    }

    @Test
    public void programaEModeloAindaSemDiasAbremNoEditor() throws Exception {
        // One program for the athlete and one with no athlete, both with empty day lists. The BO
        // saves them although the editor refuses a save without days.
        for (boolean daAna : new boolean[] {true, false}) {
            ProgramTrain programa = new ProgramTrain();
            programa.setName("Sem dias");
            // Without an athlete, the saved program is listed as a model, as the model search
            // below shows.
            programa.setAthlete(daAna ? treinos.getAthletesByName(treinador.getToken(), 1L, "Ana", "S").get(0) : null);
            programa.setPersonalTrainer(treinador.getPersonalTrainer());
            programa.setStart(new Date());
            programa.setFinish(new Date());
            programa.setStatus("ACTIVE");
            programa.setDaysTrain(new ArrayList<>());
            treinos.saveProgramTrain(treinador.getToken(), programa);
        }
        TrainListActivity lista = abre(TrainListActivity.class);
        Ambiente.escolheAtleta(lista, lista.findViewById(R.id.listAtletas), "Ana");
        ViewGroup programas = lista.findViewById(R.id.trainingListView);
        espera(() -> programas.getChildCount() == 1);
        programas.getChildAt(0).performClick();
        // The program without days still opens in the header editor.
        assertEquals("Sem dias", ((MountTrainHeaderActivity) esperaProxima(lista)).programTrain.getName());

        TrainModelListActivity modelos = abre(TrainModelListActivity.class);
        ((EditText) modelos.findViewById(R.id.nomeModelo)).setText("sem dias");
        modelos.findViewById(R.id.btoCarregar).performClick();
        ViewGroup linhas = modelos.findViewById(R.id.trainingListView);
        espera(() -> linhas.getChildCount() == 1);
        linhas.getChildAt(0).performClick();
        assertEquals("Sem dias", ((TrainModelActivity) esperaProxima(modelos)).programTrain.getName());
    }
}
