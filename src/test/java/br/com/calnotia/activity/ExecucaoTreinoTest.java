/*
 * Robolectric tests that drive a training day from start to finish. Each run goes through the
 * screens, is saved locally and sent to the business layer, and is then seen on the results
 * calendar or removed. inicia creates a trainer and an athlete, logs the trainer in and saves
 * three exercises. Each test saves Ana's program through TrainingBO, logs in as needed and walks
 * from MainActivity through day selection into the run activities, using Ambiente to open, wait
 * for and return activities. Checks read screen text and also the state the run leaves behind:
 * shared preferences such as "startWhen" and "diasTreinoParaEnvio", started service intents,
 * toasts, notifications and the records TrainingBO returns. The timer services are also built
 * directly with ServiceController, and their private TimerTask and MediaPlayer fields are reached
 * by reflection.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.espera;
import static br.com.calnotia.Ambiente.esperaProxima;
import static br.com.calnotia.Ambiente.proxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import br.com.calnotia.Ambiente;
import br.com.calnotia.model.business.training.ExerciseBO;
import br.com.calnotia.model.business.training.ExerciseBOImp;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.DayTraining;
import br.com.calnotia.model.domain.DayTrainingRun;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.domain.ExerciseExecution;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.NotificationType;
import br.com.calnotia.model.exceptions.AppException;
import br.com.calnotia.service.SendDataService;
import br.com.calnotia.service.TimerAerobicEffectService;
import br.com.calnotia.service.TimerEffectService;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.SharedPreferencesUtil;
import br.com.calnotia.view.ProCalendarView;

import com.google.gson.Gson;
import com.roomorama.caldroid.DateGridFragment;

import hirondelle.date4j.DateTime;

/** A training day run with its timers, finished, queued and sent, seen on the results calendar and removed. */
@RunWith(RobolectricTestRunner.class)
public class ExecucaoTreinoTest {

    /**
     * Test environment, built fresh in inicia and stopped in para, so every test starts from its
     * own users and data.
     */
    private Ambiente ambiente;
    /**
     * The trainer logged in by inicia; his token is used for every setup call, and tests that
     * never log in as Ana run as him.
     */
    private User treinador;
    /**
     * Business object taken from the Robolectric application when the test instance is built,
     * before inicia runs; every program, run and notification check goes through it.
     */
    private final TrainingBO treinos = (TrainingBO) TrainingBOImp.getInstanceBO(RuntimeEnvironment.getApplication());

    /**
     * Order matters here: the users must exist before the login, and the exercises are saved with
     * the trainer's token returned by that login.
     */
    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        ambiente.criaTreinadorEAtleta();
        // The returned user carries the token that exercicio, programaDaAna and the later checks
        // pass to TrainingBO.
        treinador = ambiente.loga("pt@treino.com", "senha1");
        for (String nome : new String[] {"Supino reto", "Agachamento", "Esteira"}) {
            Exercise ex = new Exercise();
            ex.setName(nome);
            ex.setExecution("Execução de " + nome);
            // Only "Esteira" is AEROBIC, and the tests expect its day to open
            // GoAerobicTrainActivity; the other two are FUNCTIONAL and open GoTrainActivity.
            ex.setType("Esteira".equals(nome) ? "AEROBIC" : "FUNCTIONAL");
            ((ExerciseBO) ExerciseBOImp.getInstanceBO(contexto())).save(treinador.getToken(), ex);
        }
    }

    /**
     * Runs after every test, including failed ones, so the environment started in inicia is always
     * stopped.
     */
    @After
    public void para() {
        ambiente.para();
    }

    /**
     * The Robolectric application, used wherever a Context is needed, including outside any
     * activity.
     */
    private static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the stored string for the key; the tests treat null as "key absent", for example an
     * empty send queue.
     */
    private static String preferencia(String nome) {
        return SharedPreferencesUtil.getSharePreference(nome, contexto());
    }

    /** One exercise of a day: name, series, repetitions (aerobic: minutes) and interval (aerobic: total seconds). */
    private ExerciseExecution exercicio(String nome, long series, long repeticoes, double intervalo, long ordem) throws Exception {
        ExerciseExecution ex = new ExerciseExecution();
        // The name may be only a prefix such as "Supino" for "Supino reto"; get(0) takes the first
        // match and throws when nothing matches.
        ex.setExercise(treinos.getExercises(treinador.getToken(), nome, "", "", 1L).get(0));
        ex.setOrder(ordem);
        ex.setSeries(series);
        ex.setRepetitions(repeticoes);
        // Every exercise starts at 40, which the run screens show as "40,00" and which a
        // shake-added series keeps.
        ex.setWeight(40d);
        ex.setInterval(intervalo);
        // The total time repeats the interval: for Esteira, 180 seconds is the "time" the aerobic
        // timer service receives.
        ex.setTotalTime(intervalo);
        return ex;
    }

    /** Ana's active program "Hipertrofia": Dia 1 supino 2x10 and agachamento 2x12, Dia 2 esteira (two 1-minute series). */
    private void programaDaAna() throws Exception {
        DayTraining dia1 = new DayTraining();
        dia1.setName("Dia 1");
        dia1.setOrder(1L);
        // List.of gives an immutable list, so it is copied into an ArrayList to hand on a list
        // that can be changed.
        dia1.setExercises(new ArrayList<>(List.of(exercicio("Supino", 2, 10, 60, 1), exercicio("Agacha", 2, 12, 90, 2))));
        DayTraining dia2 = new DayTraining();
        dia2.setName("Dia 2");
        dia2.setOrder(2L);
        // Two series of 1 minute each, so the aerobic test expects the first entry after 60 s and
        // the second after 120 s.
        dia2.setExercises(new ArrayList<>(List.of(exercicio("Esteira", 2, 1, 180, 1))));
        programaDaAna(dia1, dia2);
    }

    /** Ana's active program "Hipertrofia" with these days. */
    private void programaDaAna(DayTraining... dias) throws Exception {
        ProgramTrain programa = new ProgramTrain();
        programa.setName("Hipertrofia");
        // Ana is found by name with page 1 and "S"; get(0) takes the first athlete returned.
        programa.setAthlete(treinos.getAthletesByName(treinador.getToken(), 1L, "Ana", "S").get(0));
        programa.setPersonalTrainer(treinador.getPersonalTrainer());
        // Start and finish are both set to the current moment.
        programa.setStart(new Date());
        programa.setFinish(new Date());
        programa.setStatus("ACTIVE");
        programa.setDaysTrain(new ArrayList<>(List.of(dias)));
        treinos.saveProgramTrain(treinador.getToken(), programa);
    }

    /** From the main screen's "treinar" to the day selection, then "Iniciar" on the day (0-based). */
    private static BaseGoActivity iniciaDia(int dia) throws Exception {
        // Run as the athlete, the main screen's button leads straight to day selection; run as the
        // trainer it opens LoadProgramTrainActivity first.
        MainActivity main = abre(MainActivity.class);
        main.findViewById(R.id.fab).performClick();
        DayTrainingSelectActivity selecao = (DayTrainingSelectActivity) esperaProxima(main);
        // The day buttons are only clicked once the accordion is visible, since before that the
        // days are not shown.
        espera(() -> selecao.findViewById(R.id.container_accordion).getVisibility() == View.VISIBLE);
        // Only two day views are mapped, so dia must be 0 or 1; any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] dias = {R.id.day1, R.id.day2};
        selecao.findViewById(dias[dia]).findViewById(R.id.btoIniciar).performClick();
        BaseGoActivity tela = (BaseGoActivity) proxima(selecao);
        // The help steps are gone through and the screen is brought to the front before the caller
        // uses it.
        Ambiente.percorreAjuda(tela);
        Ambiente.emFrente(tela);
        return tela;
    }

    /**
     * Load and repetitions are typed as text, with a comma decimal such as "42,5"; empty or
     * non-numeric values are rejected by the screen, not by this helper.
     */
    private static void serie(Activity tela, String carga, String repeticoes) {
        ((EditText) tela.findViewById(R.id.editCarga)).setText(carga);
        ((EditText) tela.findViewById(R.id.editRepeticoes)).setText(repeticoes);
        tela.findViewById(R.id.btoAdicionarSerie).performClick();
    }

    private static Menu menu(Activity tela) {
        // The PopupMenu only provides an empty Menu that the activity's onCreateOptionsMenu fills;
        // the tests then trigger its items by id.
        Menu menu = new PopupMenu(tela, tela.findViewById(R.id.textView1)).getMenu();
        tela.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The finish dialog (end date and comment): OK, then the summary the run opens once saved. */
    private static TrainingSummaryActivity finaliza(Activity tela, String comentario) throws Exception {
        // Reads whatever AlertDialog was shown last, so it must be called right after the action
        // that opens the finish dialog.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.editObservacao)).setText(comentario);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The summary is started once the run is saved, so its start is waited for rather than
        // read at once.
        return (TrainingSummaryActivity) esperaProxima(tela);
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Taps today's cell on the results calendar (the month page shown). */
    private static void tocaHoje(TrainResultsActivity tela) {
        ProCalendarView calendario = (ProCalendarView) tela.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        Calendar hoje = Calendar.getInstance();
        for (DateGridFragment pagina : calendario.getFragments()) {
            // Each page holds a full grid of weeks, whose first and last rows may carry days of
            // the next or previous month.
            List<DateTime> datas = pagina.getGridAdapter().getDatetimeList();
            // Position 15 always lies in the page's own month: the 1st sits in cells 0 to 6, so
            // cell 15 is between the 9th and the 16th. Calendar months start at 0 and DateTime
            // months at 1, so March is 2 here against 3 in the grid.
            if (datas.get(15).getMonth() == hoje.get(Calendar.MONTH) + 1) {
                for (int i = 0; i < datas.size(); i++) {
                    // Month and day are both compared because the border cells repeat day numbers;
                    // for example the 30th of the previous month can sit in the first row.
                    if (datas.get(i).getMonth() == hoje.get(Calendar.MONTH) + 1 && datas.get(i).getDay() == hoje.get(Calendar.DAY_OF_MONTH)) {
                        GridView grade = pagina.getGridView();
                        // Clicks the cell at position i, which the calendar turns into a start of
                        // the day's summary or a choice dialog.
                        grade.performItemClick(grade.getChildAt(i), i, i);
                        return;
                    }
                }
            }
        }
        // Reached when no page shows the current month.
        throw new AssertionError("dia de hoje fora do calendário");
    }

    /** The results screen for the logged user (an athlete: his own days), once the month is loaded. */
    private static TrainResultsActivity resultados() throws Exception {
        TrainResultsActivity tela = abre(TrainResultsActivity.class);
        // The month's data is loaded before the caller reads the summary or taps a day.
        Ambiente.esperaCarregar();
        return tela;
    }

    @Test
    public void diaDeMusculacaoExecutadoEnviadoEVistoNosResultados() throws Exception {
        programaDaAna();
        User ana = ambiente.loga("ana@treino.com", "senha2");
        // Vibration is switched off before the run starts, so the rest timer intent carries
        // vibration false.
        SharedPreferencesUtil.setSharePreference("vibration", "false", contexto());
        GoTrainActivity supino = (GoTrainActivity) iniciaDia(0);
        assertEquals("1/2 - Supino reto", texto(supino, R.id.textView1));
        // The weight of 40 set in exercicio is shown with two decimals and a comma.
        assertEquals("40,00", texto(supino, R.id.cargaInicial));
        serie(supino, "42,5", "10");
        supino.findViewById(R.id.btoTimerLayout).performClick();
        // Starting the rest timer launches TimerEffectService with the exercise interval: 60
        // seconds for the supino.
        Intent descanso = shadowOf(supino).getNextStartedService();
        assertEquals(TimerEffectService.class.getName(), descanso.getComponent().getClassName());
        assertEquals(60L, descanso.getLongExtra("time", 0));
        assertFalse(descanso.getBooleanExtra("vibration", true));
        // After 30 of the 60 seconds the countdown still runs and "startWhen" stays stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotEquals("00:00", texto(supino, R.id.btoTimer));
        assertNotNull(preferencia("startWhen"));
        // 30 + 31 = 61 seconds, past the 60-second rest: the display goes back to "00:00" and
        // "startWhen" is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("00:00", texto(supino, R.id.btoTimer));
        assertNull(preferencia("startWhen"));
        serie(supino, "45", "8");

        // The second of two series ends the supino, so the next exercise opens without pressing
        // next.
        GoTrainActivity agachamento = (GoTrainActivity) proxima(supino);
        assertEquals("2/2 - Agachamento", texto(agachamento, R.id.textView1));
        serie(agachamento, "60", "12");
        // The second series of the last exercise brings up the finish dialog that finaliza reads.
        serie(agachamento, "60", "11");
        TrainingSummaryActivity resumo = finaliza(agachamento, "Pesado hoje");
        assertEquals(resumo.getString(R.string.msg_day_train_runned), ShadowToast.getTextOfLatestToast());
        assertEquals("Ana Atleta", texto(resumo, R.id.nomeExecutor));
        // An emptied queue key means the finished run was sent.
        espera(() -> preferencia("diasTreinoParaEnvio") == null);

        // The program records the last day run as the day name followed by " - ".
        ProgramTrain programa = treinos.seachTrainings(ana.getToken(), ana.getAthlete().getId()).get(0);
        assertTrue(programa.getLastDayTrain().startsWith("Dia 1 - "));
        // From the epoch to one minute ahead covers every run saved during the test.
        List<DayTrainingRun> executados = treinos.getDaysTrainingRun(ana.getToken(), ana.getAthlete().getId(), new Date(0), new Date(System.currentTimeMillis() + 60000));
        assertEquals(1, executados.size());
        // The trainer's token reads the athlete's full run, with comment and series.
        DayTrainingRun completo = treinos.getFullDayTrainingRun(treinador.getToken(), executados.get(0).getId());
        assertEquals("Pesado hoje", completo.getComment());
        assertEquals(2, completo.getExercisesRun().size());
        // Exercise 0, series 0 is the first supino series: "42,5" typed, 42.5 stored. Exercise 1,
        // series 1 is the second squat series with 11 repetitions.
        assertEquals(Double.valueOf(42.5), completo.getExercisesRun().get(0).getExecutions().get(0).getWeight());
        assertEquals(Long.valueOf(11), completo.getExercisesRun().get(1).getExecutions().get(1).getRepetionCount());

        TrainResultsActivity resultados = resultados();
        assertEquals("Resumo: 1 treinos no mês", texto(resultados, R.id.resumoMes));
        tocaHoje(resultados);
        TrainingSummaryActivity doCalendario = (TrainingSummaryActivity) esperaProxima(resultados);
        assertEquals("Hipertrofia", texto(doCalendario, R.id.nomeTreino));
        assertEquals("Dia 1", texto(doCalendario, R.id.nomeDia));
        assertEquals("Pesado hoje", texto(doCalendario, R.id.comentario));
        assertEquals(View.VISIBLE, doCalendario.findViewById(R.id.btoRemove).getVisibility());
        ViewGroup exercicios = doCalendario.findViewById(R.id.exerciseRunListView);
        // Repetitions and loads are listed per series in order, joined by " / ", with loads at two
        // decimals.
        assertEquals("Séries: 10 / 8\nCargas: 42,50 / 45,00", ((TextView) exercicios.getChildAt(0).findViewById(R.id.exExec)).getText().toString());

        // The trainer's notifications: finishing a run as the athlete leaves exactly one, pointing
        // at the run's id.
        List<br.com.calnotia.model.domain.Notification> avisos = ((UserBO) UserBOImp.getInstanceBO(contexto())).push(treinador.getToken());
        assertEquals(1, avisos.size());
        assertEquals(NotificationType.FINISH_DAY_TRAIN, avisos.get(0).getType());
        assertEquals(executados.get(0).getId(), avisos.get(0).getItem());
        assertEquals("Ana Atleta", avisos.get(0).getNameUser());
        assertEquals(ana.getAthlete().getId(), avisos.get(0).getIdUser());
    }

    @Test
    public void exercicioAerobicoComCronometroRegistraASerieSozinho() throws Exception {
        programaDaAna();
        ambiente.loga("ana@treino.com", "senha2");
        GoAerobicTrainActivity esteira = (GoAerobicTrainActivity) iniciaDia(1);
        assertEquals("1/1 - Esteira", texto(esteira, R.id.textView1));
        // Adding a series by hand before the timer starts only shows the toast asking to start the
        // aerobic exercise.
        esteira.findViewById(R.id.btoNovo).performClick();
        assertEquals(esteira.getString(R.string.msg_inicie_treino_aerobico), ShadowToast.getTextOfLatestToast());
        esteira.findViewById(R.id.aciona).performClick();
        // The stopwatch service receives the 180-second interval and the whole ExerciseExecution
        // as a Serializable extra.
        Intent cronometro = shadowOf(esteira).getNextStartedService();
        assertEquals(TimerAerobicEffectService.class.getName(), cronometro.getComponent().getClassName());
        assertEquals(180L, cronometro.getLongExtra("time", 0));
        assertEquals("Esteira", ((ExerciseExecution) cronometro.getSerializableExtra("ex")).getExercise().getName());

        ViewGroup series = esteira.findViewById(R.id.executionListView);
        // Each series lasts 1 minute, so 61 seconds record one series and 121 seconds record two;
        // the second entry shows "00:02:00".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, series.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, series.getChildCount());
        assertEquals("00:02:00", ((TextView) series.getChildAt(1).findViewById(R.id.exExec)).getText().toString());
        // A second press on the same button sends the service a start intent with "stop" set to
        // true.
        esteira.findViewById(R.id.aciona).performClick();
        assertTrue(shadowOf(esteira).getNextStartedService().getBooleanExtra("stop", false));
        menu(esteira).performIdentifierAction(R.id.menu_finalize_execution, 0);
        // An empty comment is accepted; the summary lists both times in order.
        TrainingSummaryActivity resumo = finaliza(esteira, "");
        ViewGroup exercicios = resumo.findViewById(R.id.exerciseRunListView);
        assertTrue(((TextView) exercicios.getChildAt(0).findViewById(R.id.exExec)).getText().toString().startsWith("Tempos: 00:01:00 / 00:02:00\n"));
        espera(() -> preferencia("diasTreinoParaEnvio") == null);
    }

    @Test
    public void aerobicoComFaixaDeTempoPausadoRetomadoEEditado() throws Exception {
        // Repetitions are 0 with a 300-second interval; with the variation set, each of the two
        // Execution entries carries its own value, 1 and 2.
        ExerciseExecution esteira = exercicio("Esteira", 2, 0, 300, 1);
        esteira.setVariations("MAX_MIN_REPS");
        esteira.setExecutions(new ArrayList<>(List.of(new Execution(), new Execution())));
        esteira.getExecutions().get(0).setRepetitions(1L);
        esteira.getExecutions().get(1).setRepetitions(2L);
        DayTraining dia = new DayTraining();
        dia.setName("Dia 1");
        dia.setOrder(1L);
        dia.setExercises(new ArrayList<>(List.of(esteira)));
        programaDaAna(dia);
        ambiente.loga("ana@treino.com", "senha2");
        GoAerobicTrainActivity tela = (GoAerobicTrainActivity) iniciaDia(0);
        tela.findViewById(R.id.aciona).performClick();
        // After 125 seconds only the first series is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals(1, ((ViewGroup) tela.findViewById(R.id.executionListView)).getChildCount());

        // paused 20 s and continued: the run picked up again shows only the time run
        tela.findViewById(R.id.aciona).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        tela.findViewById(R.id.aciona).performClick();
        // The run is reopened from the stored state; 125 seconds run show as "00:02:05", so the 20
        // seconds paused are not counted.
        GoAerobicTrainActivity retomada = abre(GoAerobicTrainActivity.class);
        Ambiente.emFrente(retomada);
        assertEquals("00:02:05", texto(retomada, R.id.btoTimer));

        // a series edited with the speed left empty keeps its speed
        ViewGroup series = retomada.findViewById(R.id.executionListView);
        series.getChildAt(0).findViewById(R.id.exEdit).performClick();
        Ambiente.escolheNoMenu("Editar");
        AlertDialog edicao = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edicao.findViewById(R.id.editCarga)).setText("");
        edicao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the edit with an empty value, the series still shows the exercise weight of 40.
        assertEquals("40,00", ((TextView) series.getChildAt(0).findViewById(R.id.exName)).getText().toString());
    }

    /** Runs the service's task held in the field (an IntermediarioTimerTask or FinalTimerTask) at once, as its Timer would. */
    private static void rodaTarefa(Object servico, String campo) throws Exception {
        // getDeclaredField only sees fields of the service's own class, not inherited ones, and
        // throws NoSuchFieldException for any other name.
        Field tarefa = servico.getClass().getDeclaredField(campo);
        tarefa.setAccessible(true);
        ((TimerTask) tarefa.get(servico)).run();
    }

    private static MediaPlayer som(Object servico, String campo) throws Exception {
        // Reads the service's private player so the test can check whether it is playing.
        Field player = servico.getClass().getDeclaredField(campo);
        player.setAccessible(true);
        return (MediaPlayer) player.get(servico);
    }

    @Test
    public void servicosDoCronometroAvisamComSomOuVibracaoConformeAConfiguracao() throws Exception {
        // Every media source is reported as 500 ms long and ready with no preparation delay, so
        // the service's players can start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowVibrator vibrador = shadowOf((Vibrator) contexto().getSystemService(Context.VIBRATOR_SERVICE));
        // Rest timer of 60 seconds for "Supino reto" with sound on and vibration off.
        ServiceController<TimerEffectService> descanso = Robolectric.buildService(TimerEffectService.class,
                new Intent().putExtra("time", 60L).putExtra("exName", "Supino reto").putExtra("vibration", false).putExtra("sound", true));
        // create, then one start with flags 0 and start id 1, which puts the service in the
        // foreground with its notification.
        descanso.create().startCommand(0, 1);
        try {
            Notification aviso = shadowOf(descanso.get()).getLastForegroundNotification();
            assertEquals("Supino reto", shadowOf(aviso).getContentTitle().toString());
            assertEquals(descanso.get().getString(R.string.msg_rest_time), shadowOf(aviso).getContentText().toString());
            // The intermediate task plays the short beep and the final task the long beep; with
            // vibration off the vibrator stays idle.
            rodaTarefa(descanso.get(), "intTask");
            assertTrue(som(descanso.get(), "playerBip").isPlaying());
            rodaTarefa(descanso.get(), "finalTask");
            assertTrue(som(descanso.get(), "playerLongBip").isPlaying());
            assertFalse(vibrador.isVibrating());
            // The final task stores "killProcess" as "true".
            assertEquals("true", preferencia("killProcess"));
        } finally {
            // Runs even when an assertion above fails, so the service is always told to stop
            // before the aerobic part.
            descanso.get().onStartCommand(new Intent().putExtra("stop", true), 0, 2);
        }
        assertTrue(shadowOf(descanso.get()).isStoppedBySelf());

        ExerciseExecution esteira = exercicio("Esteira", 1, 20, 1200, 1);
        ServiceController<TimerAerobicEffectService> aerobico = Robolectric.buildService(TimerAerobicEffectService.class,
                new Intent().putExtra("time", 1200L).putExtra("ex", esteira).putExtra("vibration", true).putExtra("sound", false));
        // Two starts with ids 1 and 2; the single stop below still releases the wake lock.
        aerobico.create().startCommand(0, 1).startCommand(0, 2);
        try {
            assertEquals("Esteira", shadowOf(shadowOf(aerobico.get()).getLastForegroundNotification()).getContentTitle().toString());
            rodaTarefa(aerobico.get(), "finalTask");
            assertTrue(vibrador.isVibrating());
            // With vibration on and sound off, the final task vibrates for 1000 ms and leaves the
            // long beep silent.
            assertEquals(1000, vibrador.getMilliseconds());
            assertFalse(som(aerobico.get(), "playerLongBip").isPlaying());
        } finally {
            aerobico.get().onStartCommand(new Intent().putExtra("stop", true), 0, 3);
        }
        assertTrue(shadowOf(aerobico.get()).isStoppedBySelf());
        // started twice, stopped once: the wake lock is let go, and once destroyed the service no longer sends updates
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        aerobico.destroy();
        // Broadcasts are counted after destroy and again after 3 seconds of main-looper time; an
        // equal count means no further updates were sent.
        int atualizacoes = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(atualizacoes, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void serieSemCargaOuRepeticoesEApontadaEOTreinoInterrompidoContinuaOuECancelado() throws Exception {
        programaDaAna();
        ambiente.loga("ana@treino.com", "senha2");
        GoTrainActivity supino = (GoTrainActivity) iniciaDia(0);
        ViewGroup series = supino.findViewById(R.id.executionListView);
        // Empty load sets an error on the load field; empty repetitions set it on the repetitions
        // field.
        serie(supino, "", "10");
        assertNotNull(((EditText) supino.findViewById(R.id.editCarga)).getError());
        serie(supino, "40", "");
        assertNotNull(((EditText) supino.findViewById(R.id.editRepeticoes)).getError());
        // A non-numeric load adds no series either, so after the three bad tries the list is still
        // empty.
        serie(supino, "quarenta", "10");
        assertEquals(0, series.getChildCount());
        serie(supino, "40", "10");
        // The one valid series counts against the exercise's 2.
        assertEquals("1/2 séries executadas", texto(supino, R.id.serie));

        // the app is closed mid-run: the day comes back from the stored state with its series
        GoTrainActivity retomado = abre(GoTrainActivity.class);
        assertEquals("1/2 - Supino reto", texto(retomado, R.id.textView1));
        assertEquals(1, ((ViewGroup) retomado.findViewById(R.id.executionListView)).getChildCount());
        assertEquals("1/2 séries executadas", texto(retomado, R.id.serie));

        // an athlete with a trainer only changes load and repetitions of the exercise during the run
        retomado.findViewById(R.id.menu_edit_exercise).performClick();
        Ambiente.escolheNoMenu("Editar exercício");
        MountTrainExerciseActivity edita = (MountTrainExerciseActivity) proxima(retomado);
        // The series field is disabled while the load field stays enabled.
        assertFalse(edita.findViewById(R.id.editSeries).isEnabled());
        assertTrue(edita.findViewById(R.id.editCarga).isEnabled());
        ((EditText) edita.findViewById(R.id.editCarga)).setText("50");
        edita.findViewById(R.id.btoSave).performClick();
        // The edit screen's result is handed back to the run screen, which then shows the new load
        // of 50.
        Ambiente.devolve(retomado, edita);
        assertEquals("50,00", texto(retomado, R.id.cargaInicial));

        menu(retomado).performIdentifierAction(R.id.menu_exit_execution, 0);
        // Confirms leaving the run; afterwards both the current run and the send queue are
        // cleared, since nothing was finished.
        Ambiente.sim().run();
        shadowOf(Looper.getMainLooper()).idle();
        DayTrainingSelectActivity selecao = (DayTrainingSelectActivity) proxima(retomado);
        assertEquals("Hipertrofia", texto(selecao, R.id.headerTrain));
        assertNull(preferencia("currentTrain"));
        assertNull(preferencia("diasTreinoParaEnvio"));
    }

    @Test
    public void finalizacaoCanceladaNaUltimaSerieGuardaOQueMudaDepois() throws Exception {
        programaDaAna();
        ambiente.loga("ana@treino.com", "senha2");
        GoTrainActivity supino = (GoTrainActivity) iniciaDia(0);
        // Next skips the supino without any series.
        supino.findViewById(R.id.btoProx).performClick();
        GoTrainActivity agachamento = (GoTrainActivity) proxima(supino);
        serie(agachamento, "60", "12");
        serie(agachamento, "60", "11");
        // After the last series of the last exercise the finish dialog appears; the negative
        // button cancels it and keeps the run open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ViewGroup series = agachamento.findViewById(R.id.executionListView);
        // The second squat series is removed through its item menu and the confirmation.
        series.getChildAt(1).findViewById(R.id.exEdit).performClick();
        Ambiente.escolheNoMenu("Remover");
        Ambiente.sim().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, series.getChildCount());
        // Stopping the activity stores the run state, and a freshly opened screen reads one
        // series, so the removal made after the cancel is kept.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(agachamento);
        assertEquals(1, ((ViewGroup) abre(GoTrainActivity.class).findViewById(R.id.executionListView)).getChildCount());
    }

    private static void rodaEnvio() {
        // Runs the send task at once on the test thread instead of waiting for the service to
        // schedule it.
        new SendDataService.SendServiceTask(contexto()).run();
    }

    private static int naFila() {
        String fila = preferencia("diasTreinoParaEnvio");
        // The queue is stored as a JSON array; Gson parses it into a raw List only to count its
        // entries. A missing key counts as 0.
        return fila == null ? 0 : new Gson().fromJson(fila, List.class).size();
    }

    @Test
    public void diaNaoEnviadoFicaNaFilaEApareceOfflineComOsJaEnviados() throws Exception {
        programaDaAna();
        User ana = ambiente.loga("ana@treino.com", "senha2");
        GoTrainActivity supino = (GoTrainActivity) iniciaDia(0);
        serie(supino, "40", "10");
        menu(supino).performIdentifierAction(R.id.menu_finalize_execution, 0);
        TrainingSummaryActivity resumo = finaliza(supino, "");
        // Pending timers are let run before sending, so the first run reaches the business layer
        // and counts in the month.
        Ambiente.esperaTimers();
        rodaEnvio();
        assertEquals("Resumo: 1 treinos no mês", texto(resultados(), R.id.resumoMes));
        ShadowConnectivityManager rede = shadowOf((ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network is kept to be restored later; a null active network leaves the app
        // offline.
        NetworkInfo conectado = ((ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        rede.setActiveNetworkInfo(null);

        // "train again" from the summary: a new run of the same day, with only its own series
        resumo.onBackPressed();
        // Confirms training again, which opens a new run of the same day with no series.
        Ambiente.sim().run();
        shadowOf(Looper.getMainLooper()).idle();
        GoTrainActivity denovo = (GoTrainActivity) proxima(resumo);
        Ambiente.emFrente(denovo);
        assertEquals(0, ((ViewGroup) denovo.findViewById(R.id.executionListView)).getChildCount());
        serie(denovo, "50", "6");
        menu(denovo).performIdentifierAction(R.id.menu_finalize_execution, 0);
        finaliza(denovo, "");
        Ambiente.esperaTimers();
        rodaEnvio();
        // Offline, the send leaves the second run in the queue.
        assertEquals(1, naFila());
        Calendar outroMes = Calendar.getInstance();
        outroMes.add(Calendar.MONTH, -1);
        assertEquals(1, treinos.getDaysTrainingRun(ana.getToken(), ana.getAthlete().getId(), outroMes.getTime(), outroMes.getTime()).size());

        // offline, the results show the month as last loaded plus the days still queued
        TrainResultsActivity resultados = resultados();
        // 2 = the run sent earlier, from the month as last loaded, plus the run still queued.
        assertEquals("Resumo: 2 treinos no mês", texto(resultados, R.id.resumoMes));
        tocaHoje(resultados);
        // Two runs on today's cell bring up a choice list; item 1 is the queued run, whose only
        // series has 6 repetitions.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TrainingSummaryActivity primeiro = (TrainingSummaryActivity) esperaProxima(resultados);
        assertTrue(((TextView) ((ViewGroup) primeiro.findViewById(R.id.exerciseRunListView)).getChildAt(0).findViewById(R.id.exExec))
                .getText().toString().startsWith("Séries: 6\n"));
        primeiro.findViewById(R.id.btoRemove).performClick();
        Ambiente.sim().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TrainResultsActivity.class.getName(), esperaProxima(primeiro).getClass().getName());
        assertEquals(primeiro.getString(R.string.msg_day_trainned_removed), ShadowToast.getTextOfLatestToast());
        // Removing the queued run takes it out of the queue, which then holds no entries.
        assertEquals(0, naFila());

        // Back online, sending clears the queue key, and only the first run, with load 40, exists
        // in the business layer.
        rede.setActiveNetworkInfo(conectado);
        rodaEnvio();
        assertNull(preferencia("diasTreinoParaEnvio"));
        List<DayTrainingRun> enviados = treinos.getDaysTrainingRun(ana.getToken(), ana.getAthlete().getId(), new Date(0), new Date(System.currentTimeMillis() + 60000));
        assertEquals(1, enviados.size());
        assertEquals(Double.valueOf(40), treinos.getFullDayTrainingRun(ana.getToken(), enviados.get(0).getId()).getExercisesRun().get(0).getExecutions().get(0).getWeight());
    }

    @Test
    public void treinadorExecutaODiaDoAtletaEORemoveDosResultados() throws Exception {
        programaDaAna();
        // Still logged in as the trainer from inicia, so the button opens the program loading
        // screen first.
        MainActivity main = abre(MainActivity.class);
        main.findViewById(R.id.fab).performClick();
        LoadProgramTrainActivity carrega = (LoadProgramTrainActivity) proxima(main);
        Ambiente.escolheAtleta(carrega, carrega.findViewById(R.id.labelAthlete), "Ana");
        carrega.findViewById(R.id.btoCarregar).performClick();
        DayTrainingSelectActivity selecao = (DayTrainingSelectActivity) esperaProxima(carrega);
        espera(() -> selecao.findViewById(R.id.container_accordion).getVisibility() == View.VISIBLE);
        selecao.findViewById(R.id.day1).findViewById(R.id.btoIniciar).performClick();
        GoTrainActivity supino = (GoTrainActivity) proxima(selecao);
        Ambiente.percorreAjuda(supino);
        serie(supino, "30", "12");
        menu(supino).performIdentifierAction(R.id.menu_finalize_execution, 0);
        // The summary names the trainer as the one who ran the day.
        assertEquals("Paulo Treinador", texto(finaliza(supino, ""), R.id.nomeExecutor));
        espera(() -> preferencia("diasTreinoParaEnvio") == null);
        // A day run by the trainer leaves him no notification.
        assertTrue(((UserBO) UserBOImp.getInstanceBO(contexto())).push(treinador.getToken()).isEmpty());

        String token = treinador.getToken();
        ProgramTrain programa = treinos.seachTrainings(token, treinos.getAthletesByName(token, 1L, "Ana", "S").get(0).getId()).get(0);
        // A program with a run day cannot be removed: the AppException message contains "rolled".
        try {
            treinos.removeProgramTrain(token, programa.getId());
            throw new AssertionError("programa treinado removido");
        } catch (AppException e) {
            assertTrue(e.getMessage().contains("rolled"));
        }

        TrainResultsActivity resultados = abre(TrainResultsActivity.class);
        // Loading results with no athlete chosen only shows the empty-athlete toast.
        resultados.findViewById(R.id.btoCarregar).performClick();
        assertEquals(resultados.getString(R.string.msg_empty_athlete), ShadowToast.getTextOfLatestToast());
        Ambiente.escolheAtleta(resultados, resultados.findViewById(R.id.listAtletas), "Ana");
        Ambiente.esperaCarregar();
        assertEquals("Resumo: 1 treinos no mês", texto(resultados, R.id.resumoMes));
        tocaHoje(resultados);
        TrainingSummaryActivity resumo = (TrainingSummaryActivity) esperaProxima(resultados);
        resumo.findViewById(R.id.btoRemove).performClick();
        Ambiente.sim().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TrainResultsActivity.class.getName(), esperaProxima(resumo).getClass().getName());
        assertEquals(resumo.getString(R.string.msg_day_trainned_removed), ShadowToast.getTextOfLatestToast());

        // After the run is removed, the program has no last day and no runs, and removing it then
        // succeeds.
        programa = treinos.seachTrainings(token, programa.getAthlete().getId()).get(0);
        assertNull(programa.getLastDayTrain());
        assertTrue(treinos.getDaysTrainingRun(token, programa.getAthlete().getId(), new Date(0), new Date()).isEmpty());
        treinos.removeProgramTrain(token, programa.getId());
    }

    @Test
    public void ajudasDasTelasDeExecucaoPercorremTodosOsPassos() throws Exception {
        programaDaAna();
        ambiente.loga("ana@treino.com", "senha2");
        MainActivity main = abre(MainActivity.class);
        main.findViewById(R.id.fab).performClick();
        DayTrainingSelectActivity selecao = (DayTrainingSelectActivity) esperaProxima(main);
        espera(() -> selecao.findViewById(R.id.container_accordion).getVisibility() == View.VISIBLE);
        List<Activity> telas = new ArrayList<>(List.of(selecao));
        selecao.findViewById(R.id.day2).findViewById(R.id.btoIniciar).performClick();
        GoAerobicTrainActivity esteira = (GoAerobicTrainActivity) proxima(selecao);
        telas.add(esteira);
        Ambiente.percorreAjuda(esteira);
        // Next on the day's only exercise brings up the finish dialog.
        esteira.findViewById(R.id.btoProx).performClick();
        telas.add(finaliza(esteira, ""));
        telas.add(resultados());
        // Set to "N" before the last run screen opens; that screen must still open its help on a
        // long press.
        SharedPreferencesUtil.setSharePreference("exibeGuiaGoTrain", "N", contexto());
        telas.add(iniciaDia(0));
        for (Activity tela : telas) {
            tela.findViewById(R.id.textView1).performLongClick();
            // Each screen's long press on textView1 must open a help guide with more than one
            // step; the message names the failing screen.
            assertTrue(tela.getClass().getSimpleName(), Ambiente.percorreAjuda(tela) > 1);
        }
    }

    /** Two peaks of the given force (in g) 200 ms apart (the listener keeps the wall clock), as the accelerometer reports a shake. */
    private static void chacoalha(SensorManager sensores, Sensor acelerometro, float forca) throws InterruptedException {
        // The force given in g is multiplied by GRAVITY_EARTH, since the accelerometer reports
        // values in m/s².
        for (int i = 0; i < 2; i++) {
            // The sleep comes before each event, so even the first peak arrives 200 ms after the
            // previous call.
            Thread.sleep(200);
            shadowOf(sensores).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(acelerometro, new float[] {forca * SensorManager.GRAVITY_EARTH, 0, 0}).build());
        }
    }

    @Test
    public void chacoalharRegistraASerieEIniciaODescansoConformeAsConfiguracoesDoGesto() throws Exception {
        programaDaAna();
        ambiente.loga("ana@treino.com", "senha2");
        SensorManager sensores = (SensorManager) contexto().getSystemService(Context.SENSOR_SERVICE);
        Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensores).addSensor(acelerometro);
        GoTrainActivity semGesto = (GoTrainActivity) iniciaDia(0);
        // With the gesture off by default, the run registers no sensor listener.
        assertTrue(shadowOf(sensores).getListeners().isEmpty());
        menu(semGesto).performIdentifierAction(R.id.menu_exit_execution, 0);
        Ambiente.sim().run();
        shadowOf(Looper.getMainLooper()).idle();
        // The run is left and the day list reloaded, so the next run starts with the new settings.
        DayTrainingSelectActivity selecao = (DayTrainingSelectActivity) proxima(semGesto);
        espera(() -> selecao.findViewById(R.id.container_accordion).getVisibility() == View.VISIBLE);

        // AppSettings: gesture on, precision 100 (the strongest shake)
        AppContext.getInstance().addContextProperties("gesture", true);
        AppContext.getInstance().addContextProperties("gesturePrecision", 100);
        selecao.findViewById(R.id.day1).findViewById(R.id.btoIniciar).performClick();
        GoTrainActivity supino = (GoTrainActivity) proxima(selecao);
        ViewGroup series = supino.findViewById(R.id.executionListView);
        // At precision 100, 3 g peaks add no series while 4 g peaks do.
        chacoalha(sensores, acelerometro, 3f);
        assertEquals(0, series.getChildCount());
        chacoalha(sensores, acelerometro, 4f);
        assertEquals(1, series.getChildCount());
        // The shaken series takes the exercise's load of 40 and 10 repetitions, and the rest timer
        // starts, as "startWhen" shows.
        assertEquals("40,00", ((TextView) series.getChildAt(0).findViewById(R.id.exName)).getText().toString());
        assertEquals("10", ((TextView) series.getChildAt(0).findViewById(R.id.exExec)).getText().toString());
        assertNotNull(preferencia("startWhen"));
    }

    @Test
    public void diaSemExerciciosNaoIniciaEResumoSemDiaExecutadoVoltaAoInicio() throws Exception {
        DayTraining vazio = new DayTraining();
        vazio.setName("Dia 1");
        vazio.setOrder(1L);
        vazio.setExercises(new ArrayList<>());
        programaDaAna(vazio);
        ambiente.loga("ana@treino.com", "senha2");
        MainActivity main = abre(MainActivity.class);
        main.findViewById(R.id.fab).performClick();
        DayTrainingSelectActivity selecao = (DayTrainingSelectActivity) esperaProxima(main);
        espera(() -> selecao.findViewById(R.id.container_accordion).getVisibility() == View.VISIBLE);
        selecao.findViewById(R.id.day1).findViewById(R.id.btoIniciar).performClick();
        // A day with no exercises shows the empty-day toast and starts no activity.
        assertEquals(selecao.getString(R.string.msg_empty_day), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selecao).getNextStartedActivity());

        TrainingSummaryActivity resumo = abre(TrainingSummaryActivity.class);
        // A summary opened with no run goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(resumo).getNextStartedActivity().getComponent().getClassName());
    }
}
