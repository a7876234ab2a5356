/*
 * Drives session handling under Robolectric. Each test gets a fresh Ambiente holding a trainer and
 * an athlete account, then logs in through the login screen or through Ambiente. It then checks
 * which background services were started, what the shared preferences and the AppContext singleton
 * hold, and where SplashActivity routes next. Started services are read by draining Robolectric's
 * queue, so each read sees only the starts since the previous read. UpdateService's periodic check
 * is run once on the test thread, so a test can change an account on the fake server and see the
 * effect at once.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.esperaProxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import br.com.calnotia.Ambiente;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.service.NotificationService;
import br.com.calnotia.service.SendDataService;
import br.com.calnotia.service.StartTasksService;
import br.com.calnotia.service.UpdateService;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.SharedPreferencesUtil;

/** Background services started at login, UpdateService's re-validation, logout from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SessaoTest {

    private Ambiente ambiente;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        // Both accounts the tests log into, the trainer and the athlete, exist before any test
        // body runs.
        ambiente.criaTreinadorEAtleta();
    }

    @After
    public void para() {
        ambiente.para();
    }

    /**
     * getNextStartedService removes each intent it returns and gives null once the queue is empty,
     * which ends the loop. A set ignores order and repeated starts of one service.
     */
    private Set<String> servicosIniciados() {
        Set<String> servicos = new HashSet<>();
        for (Intent it = shadowOf(app).getNextStartedService(); it != null; it = shadowOf(app).getNextStartedService()) {
            servicos.add(it.getComponent().getClassName());
        }
        return servicos;
    }

    /** One run of UpdateService's task, as its timer does it. */
    private static void revalida() {
        // The service is only built, not created, so its own timer never starts. The inner task
        // runs on the calling thread, and the asserts after it see its result directly.
        UpdateService servico = Robolectric.buildService(UpdateService.class).get();
        servico.new LoadLoggedUserTask(servico).run();
    }

    private String guardado(String nome) {
        return SharedPreferencesUtil.getSharePreference(nome, app);
    }

    @Test
    public void loginIniciaServicosESairEncerraSessao() throws Exception {
        LoginActivity login = abre(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editEmail)).setText("pt@treino.com");
        ((EditText) login.findViewById(R.id.editSenha)).setText("senha1");
        login.findViewById(R.id.btoEntrar).performClick();
        MainActivity main = (MainActivity) esperaProxima(login);
        // Set equality means login must start exactly these three services, no more and no fewer.
        Set<String> esperados = new HashSet<>();
        esperados.add(NotificationService.class.getName());
        esperados.add(SendDataService.class.getName());
        esperados.add(UpdateService.class.getName());
        assertEquals(esperados, servicosIniciados());

        // The drain above emptied the queue, so the empty check further down covers both the
        // logout and the broadcast.
        main.findViewById(R.id.btoSair).performClick();
        assertTrue(Ambiente.proxima(main) instanceof LoginActivity);
        assertNull(guardado("loggedUser"));
        assertNull(AppContext.getInstance().getLoggedUser());
        // With no logged user left, the start-tasks broadcast must not start any service.
        new StartTasksService().onReceive(app, new Intent(StartTasksService.BROADCAST_ACTION));
        assertTrue(servicosIniciados().isEmpty());
        assertTrue(esperaProxima(abre(SplashActivity.class)) instanceof LoginActivity);
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a counter, so this picks out every timer
     * thread in the JVM.
     */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void servicoEncerradoParaOSeuTimer() throws Exception {
        for (Class<? extends Service> classe : Arrays.asList(NotificationService.class, SendDataService.class, UpdateService.class)) {
            // Diffing the thread sets from before and after create() isolates the one Timer each
            // service starts, even when other timers are already running.
            Set<Thread> antes = timers();
            ServiceController<? extends Service> servico = Robolectric.buildService(classe).create();
            Set<Thread> doServico = timers();
            doServico.removeAll(antes);
            assertEquals(classe.getSimpleName(), 1, doServico.size());
            servico.destroy();
            // Threads end asynchronously after destroy(), so this polls until no thread of this
            // service's timer is alive.
            Ambiente.espera(() -> doServico.stream().noneMatch(Thread::isAlive));
        }
    }

    @Test
    public void updateServiceRevalidaEMantemASessao() throws Exception {
        // The token returned by this login is the one revalidation must keep, both in the stored
        // JSON and in AppContext.
        User logado = ambiente.loga("pt@treino.com", "senha1");
        revalida();
        assertEquals("true", guardado("loggedUserLogado"));
        assertEquals(logado.getToken(), new JSONObject(guardado("loggedUser")).getString("token"));
        assertEquals(logado.getToken(), AppContext.getInstance().getLoggedUser().getToken());
        assertTrue(esperaProxima(abre(SplashActivity.class)) instanceof MainActivity);
    }

    @Test
    public void contaRecusadaDesconectaTreinadorMasNaoAtleta() throws Exception {
        // An athlete whose due date was yesterday stays logged in: after revalidation the stored
        // user still carries the athlete.
        ambiente.loga("ana@treino.com", "senha2");
        ambiente.servidor.alteraVencimento("ana@treino.com", LocalDate.now().minusDays(1));
        revalida();
        assertEquals("Ana Atleta", new User(new JSONObject(guardado("loggedUser"))).getAthlete().getName());

        ambiente.loga("pt@treino.com", "senha1");
        // An inactivated trainer account is logged out: the stored user is removed, the logged
        // flag becomes "false", AppContext clears the user, and the splash goes to login.
        ambiente.servidor.inativaConta("pt@treino.com");
        revalida();
        assertNull(guardado("loggedUser"));
        assertEquals("false", guardado("loggedUserLogado"));
        assertNull(AppContext.getInstance().getLoggedUser());
        assertTrue(esperaProxima(abre(SplashActivity.class)) instanceof LoginActivity);
    }
}
