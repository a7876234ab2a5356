/*
 * Robolectric tests that the home screen's buttons start the expected screens for each kind of
 * logged-in user, and that a long click on the title shows a ShowcaseView. Trainer and athlete
 * differ in the settings screen (SettingsActivity against AppSettingsActivity), and only the
 * trainer's run clicks the floating button. Accounts are created before each test and the Ambiente
 * is stopped after it; each test logs in before opening MainActivity.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.calnotia.Ambiente;

import com.github.amlcurran.showcaseview.ShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Ambiente ambiente;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        ambiente.criaTreinadorEAtleta();
    }

    @After
    public void para() {
        ambiente.para();
    }

    /**
     * Opens a fresh MainActivity for each button, so every click starts from the initial screen.
     * It returns only the class of the next started activity, which is what the tests compare.
     */
    private Class<?> abrePorBotao(int botao) {
        MainActivity main = abre(MainActivity.class);
        main.findViewById(botao).performClick();
        Activity tela = Ambiente.proxima(main);
        return tela.getClass();
    }

    @Test
    public void botoesAbremSuasTelasParaTreinador() throws Exception {
        ambiente.loga("pt@treino.com", "senha1");
        assertEquals(EvaluationActivity.class, abrePorBotao(R.id.btoAvaliacoes));
        assertEquals(TrainingActivity.class, abrePorBotao(R.id.btoCarregaTreino));
        assertEquals(SettingsActivity.class, abrePorBotao(R.id.btoConfiguracoes));
        assertEquals(PersonalInfornationsActivity.class, abrePorBotao(R.id.btoDadosPessoais));
        assertEquals(LoadProgramTrainActivity.class, abrePorBotao(R.id.fab));
    }

    @Test
    public void botoesAbremSuasTelasParaAtleta() throws Exception {
        ambiente.loga("ana@treino.com", "senha2");
        assertEquals(EvaluationActivity.class, abrePorBotao(R.id.btoAvaliacoes));
        assertEquals(TrainingActivity.class, abrePorBotao(R.id.btoCarregaTreino));
        assertEquals(AppSettingsActivity.class, abrePorBotao(R.id.btoConfiguracoes));
        assertEquals(PersonalInfornationsActivity.class, abrePorBotao(R.id.btoDadosPessoais));
    }

    @Test
    public void ajudaDoTituloMostraInstrucoes() throws Exception {
        ambiente.loga("ana@treino.com", "senha2");
        MainActivity main = abre(MainActivity.class);
        main.findViewById(R.id.textView1).performLongClick();
        assertTrue(temShowcase((ViewGroup) main.getWindow().getDecorView()));
    }

    /**
     * Searches depth first from the given group down through nested ViewGroups and stops at the
     * first ShowcaseView it finds. An empty group gives false.
     */
    private static boolean temShowcase(ViewGroup grupo) {
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View filho = grupo.getChildAt(i);
            if (filho instanceof ShowcaseView || (filho instanceof ViewGroup && temShowcase((ViewGroup) filho))) {
                return true;
            }
        }
        return false;
    }
}
