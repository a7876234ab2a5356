/*
 * Tests the settings screens reached from MainActivity: the athlete test gets AppSettingsActivity,
 * and the trainer test gets SettingsActivity, which leads to the athlete list, the schedule and
 * the app settings. Settings the athlete saves are stored as strings in shared preferences. After
 * AppContext's singleton is cleared by reflection and SplashActivity runs again, they come back as
 * typed context properties and as the state of a reopened screen. Help tours are walked by finding
 * the shown ShowcaseView in the window's view tree and clicking its button until none is left,
 * counting the steps.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calnotia.Ambiente;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.SharedPreferencesUtil;

import com.github.amlcurran.showcaseview.ShowcaseView;

/** Settings (trainer) and app settings (athlete, or from Settings): stored, loaded back into AppContext; help overlays. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {

    private Ambiente ambiente;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        // Seeds both accounts; each test chooses who is logged in with loga before opening any
        // screen.
        ambiente.criaTreinadorEAtleta();
    }

    @After
    public void para() {
        ambiente.para();
    }

    /**
     * Which settings screen opens depends on who is logged in, so callers cast the result.
     */
    private static Activity configuracoes() {
        MainActivity main = abre(MainActivity.class);
        main.findViewById(R.id.btoConfiguracoes).performClick();
        return Ambiente.proxima(main);
    }

    @Test
    public void atletaGravaConfiguracoesQueVoltamAoReabrirOApp() throws Exception {
        ambiente.loga("ana@treino.com", "senha2");
        AppSettingsActivity tela = (AppSettingsActivity) configuracoes();
        // Vibration starts checked, so the row click below turns it off.
        assertTrue(((CheckBox) tela.findViewById(R.id.checkBoxVibration)).isChecked());
        tela.findViewById(R.id.vibrationLayout).performClick();
        // The gesture row opens a dialog with a precision SeekBar; gesture itself stays on.
        tela.findViewById(R.id.gestureLayout).performClick();
        AlertDialog precisao = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) precisao.findViewById(R.id.precision)).setProgress(55);
        precisao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's positive handler before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.radioButtonLight).performClick();
        tela.findViewById(R.id.btoSave).performClick();
        assertEquals(tela.getString(R.string.msg_app_settings_save), ShadowToast.getTextOfLatestToast());
        assertTrue(Ambiente.proxima(tela) instanceof MainActivity);
        // Preferences hold strings: vibration becomes "false" and precision becomes "55".
        assertEquals("false", SharedPreferencesUtil.getSharePreference("vibration", tela));
        assertEquals("55", SharedPreferencesUtil.getSharePreference("gesturePrecision", tela));

        // Clearing the private static instance field stands for a fresh process start, so
        // SplashActivity must rebuild AppContext from the stored preferences.
        Field instancia = AppContext.class.getDeclaredField("instance");
        instancia.setAccessible(true);
        instancia.set(null, null);
        abre(SplashActivity.class);
        AppContext ctx = AppContext.getInstance();
        // Values come back typed: toggles as Boolean, and precision and theme as Integer. Sound
        // and gesture were never turned off and read TRUE, and the light theme is stored as 1.
        assertEquals(Boolean.FALSE, ctx.getContextProperties("vibration"));
        assertEquals(Boolean.TRUE, ctx.getContextProperties("gesture"));
        assertEquals(Boolean.TRUE, ctx.getContextProperties("sound"));
        assertEquals(Integer.valueOf(55), ctx.getContextProperties("gesturePrecision"));
        assertEquals(Integer.valueOf(1), ctx.getContextProperties("theme"));

        AppSettingsActivity reaberta = abre(AppSettingsActivity.class);
        assertFalse(((CheckBox) reaberta.findViewById(R.id.checkBoxVibration)).isChecked());
        assertTrue(((CheckBox) reaberta.findViewById(R.id.checkBoxGesture)).isChecked());
        assertTrue(((RadioButton) reaberta.findViewById(R.id.radioButtonLight)).isChecked());
        assertEquals(AlertDialog.THEME_HOLO_LIGHT, reaberta.getAppTheme());
    }

    @Test
    public void treinadorAbreAtletasAgendaEConfiguracoesDoAppEVolta() throws Exception {
        ambiente.loga("pt@treino.com", "senha1");
        SettingsActivity settings = (SettingsActivity) configuracoes();
        settings.findViewById(R.id.btoListaAtletas).performClick();
        assertEquals(SearchAthleteActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The athlete list is opened with the property "all" set to the string "true", not a
        // Boolean.
        assertEquals("true", AppContext.getInstance().getContextProperties("all"));
        settings.findViewById(R.id.btoVerAgenda).performClick();
        assertEquals(ScheduleDayActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.btoAppSettings).performClick();
        AppSettingsActivity app = (AppSettingsActivity) Ambiente.proxima(settings);
        // The sound toggle is left unsaved by going back, so the sound preference stays absent.
        app.findViewById(R.id.checkBoxSound).performClick();
        app.findViewById(R.id.btoVoltar).performClick();
        assertTrue(Ambiente.proxima(app) instanceof SettingsActivity);
        assertNull(SharedPreferencesUtil.getSharePreference("sound", app));
        settings.findViewById(R.id.btoVoltar).performClick();
        assertTrue(Ambiente.proxima(settings) instanceof MainActivity);
    }

    @Test
    public void ajudasDasTelasPercorremTodosOsPassos() throws Exception {
        ambiente.loga("pt@treino.com", "senha1");
        // The expected step counts are 2 for the app settings screen and 3 each for settings and
        // personal data.
        assertEquals(2, percorreAjuda(abre(AppSettingsActivity.class)));
        assertEquals(3, percorreAjuda(abre(SettingsActivity.class)));
        PersonalInfornationsActivity dados = abre(PersonalInfornationsActivity.class);
        // The tour is held until btoSave has a listener, which shows the personal data screen has
        // finished its setup.
        espera(() -> dados.findViewById(R.id.btoSave).hasOnClickListeners());
        assertEquals(3, percorreAjuda(dados));
    }

    /** Long-presses the title and clicks each step's button; returns the number of steps shown. */
    private static int percorreAjuda(Activity tela) {
        tela.findViewById(R.id.textView1).performLongClick();
        int passos = 0;
        // Each pass searches the whole decor view again because clicking a step's button changes
        // which overlay is shown; the loop ends when no ShowcaseView is shown.
        for (ShowcaseView passo = visivel(tela.getWindow().getDecorView()); passo != null; passo = visivel(tela.getWindow().getDecorView())) {
            passos++;
            botao(passo).performClick();
            // Idling lets the next step's overlay appear before the next search.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return passos;
    }

    /**
     * Depth-first search in child order for the first ShowcaseView that is shown. isShown also
     * needs every ancestor to be visible, so an overlay that is still attached but hidden does not
     * count.
     */
    private static ShowcaseView visivel(View view) {
        if (view instanceof ShowcaseView && view.isShown()) {
            return (ShowcaseView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView achada = visivel(((ViewGroup) view).getChildAt(i));
                if (achada != null) {
                    return achada;
                }
            }
        }
        return null;
    }

    private static Button botao(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        // The ViewGroup test comes before the cast in the loop condition, so a leaf view that is
        // not a Button ends with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button achado = botao(((ViewGroup) view).getChildAt(i));
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }
}
