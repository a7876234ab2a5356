/*
 * Logs in first as the trainer and then as an athlete, opens each listed screen for that user and
 * walks its help overlay after a long press on the title, requiring more than one step per screen;
 * the environment is rebuilt before each test and stopped after it.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.calnotia.Ambiente;

/** The help overlays of the training and exercise screens: every step shows, from the title's long press to the end. */
@RunWith(RobolectricTestRunner.class)
public class AjudaTreinoTest {

    private Ambiente ambiente;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        // Creates the trainer and athlete accounts that both logins in the test rely on.
        ambiente.criaTreinadorEAtleta();
    }

    @After
    public void para() {
        ambiente.para();
    }

    private static void percorre(Class<? extends Activity> tela) {
        Activity aberta = abre(tela);
        // The count from this first pass is ignored; only the pass run after long-pressing the
        // title is asserted, and it must exceed one.
        Ambiente.percorreAjuda(aberta);
        aberta.findViewById(R.id.textView1).performLongClick();
        // The screen's simple name is the failure message, so a failing screen is named in the
        // report.
        assertTrue(tela.getSimpleName(), Ambiente.percorreAjuda(aberta) > 1);
    }

    @Test
    public void ajudasDoTreinadorEDoAtletaPercorremTodosOsPassos() throws Exception {
        ambiente.loga("pt@treino.com", "senha1");
        percorre(TrainingActivity.class);
        percorre(TrainListActivity.class);
        percorre(MountTrainHeaderActivity.class);
        percorre(MountTrainingDayActivity.class);
        percorre(MountTrainExerciseActivity.class);
        percorre(TrainModelListActivity.class);
        percorre(TrainModelActivity.class);
        percorre(ExerciseListActivity.class);
        percorre(ExerciseActivity.class);
        percorre(ExerciseUsedMuscleActivity.class);
        percorre(LoadProgramTrainActivity.class);

        // After switching users, the athlete is checked only on the three screens listed below.
        ambiente.loga("ana@treino.com", "senha2");
        percorre(TrainingActivity.class);
        percorre(TrainListActivity.class);
        percorre(ExerciseListActivity.class);
    }
}
