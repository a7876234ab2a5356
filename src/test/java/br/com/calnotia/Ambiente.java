package br.com.calnotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.ServidorSubstituto;
import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.model.business.login.LoginBO;
import br.com.calnotia.model.business.login.LoginBOImpl;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.ConnectionUtil;
import br.com.calnotia.utility.SharedPreferencesUtil;

import com.google.gson.GsonBuilder;

/** Test helpers: the stand-in backend on loopback, the logged user, waiting for the app's background tasks. */
public final class Ambiente {

    public static final LocalDate PAGO_ATE = LocalDate.now().plusMonths(1);
    public static final LocalDate NASCIMENTO = LocalDate.of(1990, 5, 20);

    public final ServidorSubstituto servidor = new ServidorSubstituto();

    public Ambiente() throws Exception {
        Field instancia = AppContext.class.getDeclaredField("instance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        System.setProperty(ConnectionUtil.PROPRIEDADE_SERVIDOR, servidor.inicia());
    }

    public void para() {
        servidor.para();
        System.clearProperty(ConnectionUtil.PROPRIEDADE_SERVIDOR);
    }

    /** Logs in through the app's BO and stores the user as LoginActivity does. */
    public User loga(String email, String senha) throws Exception {
        User user = new User();
        user.setEmail(email);
        user.setPassword(senha);
        user = ((LoginBO) LoginBOImpl.getInstance(RuntimeEnvironment.getApplication())).userValidate(user);
        SharedPreferencesUtil.setSharePreference("loggedUser", new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss")
                .registerTypeHierarchyAdapter(byte[].class, new BaseActivity.ByteArrayToBase64TypeAdapter()).create().toJson(user),
                RuntimeEnvironment.getApplication());
        AppContext.getInstance().setLoggedUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void espera(BooleanSupplier condicao) throws InterruptedException {
        long fim = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condição não alcançada");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static <T extends Activity> T abre(Class<T> tela) {
        return Robolectric.buildActivity(tela).setup().get();
    }

    /** The screen the activity asked to open next, started for real; null if none. */
    public static Activity proxima(Activity atual) {
        Intent intent = shadowOf(atual).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> tela = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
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
}
