package br.com.calnotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ServidorSubstituto;
import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;
import br.com.calnotia.model.business.login.LoginBO;
import br.com.calnotia.model.business.login.LoginBOImpl;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.ConnectionUtil;
import br.com.calnotia.utility.SharedPreferencesUtil;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.GsonBuilder;

/** Test helpers: the stand-in backend on loopback, the logged user, waiting for the app's background tasks. */
public final class Ambiente {

    /**
     * Relative to today, so the accounts stay paid whenever the tests run.
     */
    public static final LocalDate PAGO_ATE = LocalDate.now().plusMonths(1);
    public static final LocalDate NASCIMENTO = LocalDate.of(1990, 5, 20);

    public final ServidorSubstituto servidor = new ServidorSubstituto();

    public Ambiente() throws Exception {
        // Clears the app's AppContext singleton by reflection, so a user logged in by an earlier
        // test does not carry over.
        Field instancia = AppContext.class.getDeclaredField("instance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        // The server starts before the property is set. The app's requests then go to the address
        // inicia returns.
        System.setProperty(ConnectionUtil.PROPRIEDADE_SERVIDOR, servidor.inicia());
    }

    /** The usual pair: trainer pt@treino.com / senha1 and athlete ana@treino.com / senha2, both of academy 1. */
    public void criaTreinadorEAtleta() {
        servidor.criaContaPersonal("pt@treino.com", "senha1", "Paulo Treinador", NASCIMENTO, 1, PAGO_ATE);
        servidor.criaContaAtleta("ana@treino.com", "senha2", "Ana Atleta", NASCIMENTO, 1, PAGO_ATE);
    }

    public void para() {
        servidor.para();
        // Cleared so nothing later points the app at the stopped server.
        System.clearProperty(ConnectionUtil.PROPRIEDADE_SERVIDOR);
    }

    /** Logs in through the app's BO and stores the user as LoginActivity does. */
    public User loga(String email, String senha) throws Exception {
        User user = new User();
        user.setEmail(email);
        user.setPassword(senha);
        user = ((LoginBO) LoginBOImpl.getInstance(RuntimeEnvironment.getApplication())).userValidate(user);
        // Uses the same Gson setup as the app's BO, so the stored user reads back with the same
        // date and byte-array formats.
        SharedPreferencesUtil.setSharePreference("loggedUser", new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss")
                .registerTypeHierarchyAdapter(byte[].class, new BaseActivity.ByteArrayToBase64TypeAdapter()).create().toJson(user),
                RuntimeEnvironment.getApplication());
        AppContext.getInstance().setLoggedUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void espera(BooleanSupplier condicao) throws InterruptedException {
        // Gives up after 20 s with an AssertionError instead of hanging the build.
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condição não alcançada");
            }
            // Idling lets results the background threads posted to the main looper run. The sleep
            // gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the app's java.util.Timer threads have run their due tasks (e.g. the one-shot send after a finished day). */
    public static void esperaTimers() throws InterruptedException {
        // java.util.Timer threads are named "Timer-N". A timer waiting for a task that is not yet
        // due counts as done, so only tasks already running are waited for.
        espera(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")
                && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED)));
    }

    public static <T extends Activity> T abre(Class<T> tela) {
        return Robolectric.buildActivity(tela).setup().get();
    }

    /** The screen the activity asked to open next, started for real; null if none. */
    public static Activity proxima(Activity atual) {
        // getNextStartedActivity consumes the intent, so a second call returns null. esperaProxima
        // therefore only peeks before calling this.
        Intent intent = shadowOf(atual).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> tela = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The screen is built with the intent, so its extras reach the new activity.
            return Robolectric.buildActivity(tela, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to ask for its next screen, then starts it. */
    public static Activity esperaProxima(Activity atual) throws InterruptedException {
        Intent[] proxima = new Intent[1];
        espera(() -> (proxima[0] = shadowOf(atual).peekNextStartedActivity()) != null);
        return proxima(atual);
    }

    /** The child's result (setResult) handed to the parent that started it for a result. */
    public static void devolve(Activity pai, Activity filha) {
        // The child's own starting intent is passed, so the parent can match the result to its
        // request.
        shadowOf(pai).receiveResult(filha.getIntent(), shadowOf(filha).getResultCode(), shadowOf(filha).getResultIntent());
    }

    /** The screen comes back to the front (onRestart), as after a screen it opened closes. */
    public static void volta(Activity tela) {
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(tela);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's views told that its window is shown, as on a device (Robolectric leaves it hidden): its Chronometers tick. */
    public static void emFrente(Activity tela) {
        tela.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    /** Picks the athlete in SearchAthleteActivity opened by the click on campo, then returns to the screen. */
    public static void escolheAtleta(Activity tela, View campo, String nome) throws InterruptedException {
        campo.performClick();
        // The click must open SearchAthleteActivity, and proxima consumes that request.
        Activity busca = proxima(tela);
        ((EditText) busca.findViewById(R.id.nomeAtleta)).setText(nome);
        busca.findViewById(R.id.btoCarregar).performClick();
        ViewGroup lista = (ViewGroup) busca.findViewById(R.id.athletesListView);
        espera(() -> lista.getChildCount() > 0);
        // Takes the first row, so nome must narrow the list to the wanted athlete.
        lista.getChildAt(0).findViewById(R.id.name).performClick();
        // The screen's onRestart runs as it would when the search closes.
        volta(tela);
    }

    /** Clicks through a help overlay until no ShowcaseView is left on the screen; returns how many steps it showed. */
    public static int percorreAjuda(Activity tela) {
        int passos = 0;
        ShowcaseView passo;
        while ((passo = showcase(tela.getWindow().getDecorView())) != null) {
            // Capped at 20 clicks, so a help that never ends fails instead of looping.
            if (++passos > 20) {
                throw new AssertionError("ajuda sem fim");
            }
            passo.findViewById(R.id.showcase_button).performClick();
            // Two seconds of looper time let one step's transition finish before the next overlay
            // is sought.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return passos;
    }

    /**
     * Depth-first search. It returns the first ShowcaseView that is showing, or null.
     */
    private static ShowcaseView showcase(View view) {
        if (view instanceof ShowcaseView && ((ShowcaseView) view).isShowing()) {
            return (ShowcaseView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView achado = showcase(((ViewGroup) view).getChildAt(i));
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /** Waits for the app's background task behind the latest progress dialog to end. */
    public static void esperaCarregar() throws InterruptedException {
        // Idling first lets the task show its progress dialog. The check passes at once if the
        // latest dialog is not a ProgressDialog.
        shadowOf(Looper.getMainLooper()).idle();
        espera(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The "yes" of the confirmation dialog now shown, to be clicked later (e.g. by resultado). */
    public static Runnable sim() {
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is captured now, because dialogs opened later would replace the "latest" one.
        return () -> pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the item with that title in the context menu the latest click opened. */
    public static void escolheNoMenu(String titulo) {
        ListView itens = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < itens.getAdapter().getCount(); i++) {
            if (titulo.equals(itens.getAdapter().getItem(i).toString())) {
                // No item view is passed. The position and the id are both i.
                itens.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("sem item " + titulo);
    }

    /**
     * Runs the action (a save or remove) and waits for its end: null when the screen closed,
     * else the message that stopped it (an error dialog's or a toast's).
     */
    public static String resultado(Activity tela, Runnable acao) throws InterruptedException {
        // Reset so a toast or dialog from before the action cannot end the wait early.
        ShadowToast.reset();
        ShadowDialog.reset();
        acao.run();
        // ProgressDialog is an AlertDialog subclass. It is excluded so the loading dialog is not
        // taken as the result.
        espera(() -> tela.isFinishing() || ShadowToast.getLatestToast() != null
                || ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog erro = ShadowDialog.getLatestDialog();
        // A closing screen wins over any message. Otherwise an error dialog's text is preferred
        // over a toast's.
        return tela.isFinishing() ? null : erro instanceof AlertDialog && !(erro instanceof ProgressDialog)
                ? shadowOf((AlertDialog) erro).getMessage().toString() : ShadowToast.getTextOfLatestToast();
    }
}
