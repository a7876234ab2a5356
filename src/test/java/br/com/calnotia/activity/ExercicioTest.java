/*
 * Robolectric tests that drive the exercise screens end to end and then check the results on the
 * server through TrainingBO. Before each test a trainer and an athlete are created and the trainer
 * is logged in; after each test the Ambiente is stopped. The helpers carry each step: pesquisa
 * runs a catalogue search, abreDaLista opens a search hit in the editor, preenche fills the form,
 * and salva saves through the menu. One test covers the full life of an exercise (create, find,
 * edit, copy, remove), one covers the checks that block a save, and one covers the athlete's
 * detail dialog and the video views.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.devolve;
import static br.com.calnotia.Ambiente.espera;
import static br.com.calnotia.Ambiente.proxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calnotia.Ambiente;
import br.com.calnotia.dialog.ExerciseTrainDialog;
import br.com.calnotia.dialog.YouTubeVideoDialog;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.domain.Exercise;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.model.domain.enumeration.MuscleGroup;

/** The exercise catalogue, an exercise with its used muscles, the exercise's details and video. */
@RunWith(RobolectricTestRunner.class)
public class ExercicioTest {

    private Ambiente ambiente;
    private User treinador;
    /**
     * Talks to the same application context as the screens, so the tests can read what a save
     * stored without going through the UI.
     */
    private final TrainingBO treinos = (TrainingBO) TrainingBOImp.getInstanceBO(RuntimeEnvironment.getApplication());

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        ambiente.criaTreinadorEAtleta();
        // Kept for its token, which every direct TrainingBO query below needs.
        treinador = ambiente.loga("pt@treino.com", "senha1");
    }

    @After
    public void para() {
        ambiente.para();
    }

    /**
     * Sets the name text and both spinners, clicks load and waits for loading to finish, then
     * returns the result list so callers can count its rows. Passing 0 for a spinner position
     * means no filter on that field: a search for "rosca" with 0, 0 finds the biceps exercise.
     */
    private static ViewGroup pesquisa(ExerciseListActivity lista, String nome, int grupo, int tipo) throws Exception {
        ((EditText) lista.findViewById(R.id.nomeExercicio)).setText(nome);
        ((Spinner) lista.findViewById(R.id.listMuscles)).setSelection(grupo);
        ((Spinner) lista.findViewById(R.id.spinnerTipo)).setSelection(tipo);
        lista.findViewById(R.id.btoCarregar).performClick();
        Ambiente.esperaCarregar();
        return lista.findViewById(R.id.exerciseDetailsListView);
    }

    /**
     * Needs at least one hit, because getChildAt(0) on an empty list gives null and the click
     * throws. The help overlay is stepped through before waiting for the accordion, since the wait
     * is for that view to be shown.
     */
    private static ExerciseActivity abreDaLista(ExerciseListActivity lista, String nome) throws Exception {
        pesquisa(lista, nome, 0, 0).getChildAt(0).findViewById(R.id.nome).performClick();
        ExerciseActivity tela = (ExerciseActivity) proxima(lista);
        Ambiente.percorreAjuda(tela);
        espera(() -> tela.findViewById(R.id.accordion_view_exercises).isShown());
        return tela;
    }

    private static void preenche(ExerciseActivity tela, String nome, String execucao, int tipo) {
        ((EditText) tela.findViewById(R.id.editNomeExercicio)).setText(nome);
        ((EditText) tela.findViewById(R.id.editExecucao)).setText(execucao);
        ((Spinner) tela.findViewById(R.id.spinnerTipo)).setSelection(tipo);
    }

    /**
     * Menu items are clicked as views, so the item must be in the activity's view hierarchy or
     * findViewById returns null and the click throws.
     */
    private static void menu(Activity tela, int item) {
        tela.findViewById(item).performClick();
    }

    /**
     * The tests expect null from a successful save and the error text from a failed one.
     */
    private static String salva(ExerciseActivity tela) throws Exception {
        return Ambiente.resultado(tela, () -> menu(tela, R.id.menu_save));
    }

    @Test
    public void exercicioCriadoAchadoPorNomeEGrupoEditadoERemovido() throws Exception {
        ExerciseListActivity lista = abre(ExerciseListActivity.class);
        // The new button starts an empty ExerciseActivity, which proxima picks up as the next
        // started activity.
        lista.findViewById(R.id.btoNovo).performClick();
        ExerciseActivity novo = (ExerciseActivity) proxima(lista);
        Ambiente.percorreAjuda(novo);
        // Spinner positions are the enum ordinal plus one, because position 0 is the no-filter
        // choice.
        preenche(novo, "Rosca direta", "Cotovelos junto ao corpo.", ExerciseType.BODYBUILDER.ordinal() + 1);
        ((Spinner) novo.findViewById(R.id.spinnerGrupo)).setSelection(MuscleGroup.BICEPS.ordinal() + 1);
        // Adding a used muscle opens ExerciseUsedMuscleActivity, and devolve hands its result back
        // to the editor.
        menu(novo, R.id.menu_add_group);
        ExerciseUsedMuscleActivity musculo = (ExerciseUsedMuscleActivity) proxima(novo);
        ((EditText) musculo.findViewById(R.id.editUsedName)).setText("Bíceps braquial");
        ((SeekBar) musculo.findViewById(R.id.seekPercentual)).setProgress(80);
        musculo.findViewById(R.id.btoSave).performClick();
        devolve(novo, musculo);
        assertNull(salva(novo));
        assertEquals(novo.getString(R.string.msg_saved_exercise), ShadowToast.getTextOfLatestToast());

        // The search ignores case: "rosca" finds "Rosca direta".
        ViewGroup linhas = pesquisa(lista, "rosca", 0, 0);
        assertEquals(1, linhas.getChildCount());
        // The row shows the group name in capitals with an accent, "BÍCEPS", while the stored
        // value is "BICEPS".
        assertEquals("BÍCEPS", ((TextView) linhas.getChildAt(0).findViewById(R.id.status)).getText().toString());
        assertEquals(1, pesquisa(lista, "", MuscleGroup.BICEPS.ordinal() + 1, 0).getChildCount());
        assertEquals(0, pesquisa(lista, "", MuscleGroup.COSTAS.ordinal() + 1, 0).getChildCount());
        // A name match alone is not enough: adding the aerobic type filter removes the only
        // bodybuilder hit.
        assertEquals(0, pesquisa(lista, "rosca", 0, ExerciseType.AEROBIC.ordinal() + 1).getChildCount());

        // The exercise reopens with its one used muscle loaded into listaUseds.
        ExerciseActivity edita = abreDaLista(lista, "rosca");
        assertEquals(1, ((ViewGroup) edita.findViewById(R.id.listaUseds)).getChildCount());
        ((EditText) edita.findViewById(R.id.editNomeExercicio)).setText("Rosca alternada");
        ((EditText) edita.findViewById(R.id.editUrlVideo)).setText("dQw4w9WgXcQ");
        assertNull(salva(edita));
        assertEquals(edita.getString(R.string.msg_saved_exercise), ShadowToast.getTextOfLatestToast());
        // Still found by "rosca" after the rename to "Rosca alternada". getExercises returns only
        // the header, so getFullExercise is needed to read the used muscles.
        Exercise salvo = treinos.getExercises(treinador.getToken(), "rosca", "", "", 1L).get(0);
        assertEquals("Rosca alternada", salvo.getName());
        Exercise completo = treinos.getFullExercise(treinador.getToken(), salvo.getId());
        assertEquals("Bíceps braquial", completo.getUsedMuscles().get(0).getName());
        assertEquals(80d, completo.getUsedMuscles().get(0).getPercentualUse(), 0);

        // The copy starts from a blank editor. menu_copy opens the catalogue as a picker, and
        // picking "alternada" and returning fills the form, which loads again before it can be
        // edited.
        ExerciseActivity copia = abre(ExerciseActivity.class);
        menu(copia, R.id.menu_copy);
        ExerciseListActivity origem = (ExerciseListActivity) proxima(copia);
        pesquisa(origem, "alternada", 0, 0).getChildAt(0).findViewById(R.id.nome).performClick();
        devolve(copia, origem);
        Ambiente.esperaCarregar();
        ((EditText) copia.findViewById(R.id.editNomeExercicio)).setText("Rosca martelo");
        assertNull(salva(copia));
        Exercise martelo = treinos.getExercises(treinador.getToken(), "martelo", "", "", 1L).get(0);
        martelo = treinos.getFullExercise(treinador.getToken(), martelo.getId());
        assertEquals("BICEPS", martelo.getMuscleGroup());
        assertEquals("Bíceps braquial", martelo.getUsedMuscles().get(0).getName());
        // The copy has the same group and muscle name, but its used muscle gets a new id, so it is
        // a new record and not shared with the source.
        assertTrue(!martelo.getUsedMuscles().get(0).getId().equals(completo.getUsedMuscles().get(0).getId()));

        // Removal needs the confirmation dialog. Only "Rosca martelo" is then left under "rosca",
        // so the search finds 1.
        ExerciseActivity remove = abreDaLista(lista, "alternada");
        menu(remove, R.id.menu_remove);
        assertNull(Ambiente.resultado(remove, Ambiente.sim()));
        assertEquals(remove.getString(R.string.msg_exercise_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pesquisa(lista, "rosca", 0, 0).getChildCount());
    }

    @Test
    public void verificacoesDaTelaERegrasDoServidorImpedemSalvar() throws Exception {
        // An empty save is checked on the screen: errors on both required fields, plus a toast for
        // the missing type.
        ExerciseActivity tela = abre(ExerciseActivity.class);
        Ambiente.percorreAjuda(tela);
        menu(tela, R.id.menu_save);
        assertNotNull(((EditText) tela.findViewById(R.id.editNomeExercicio)).getError());
        assertNotNull(((EditText) tela.findViewById(R.id.editExecucao)).getError());
        assertEquals(tela.getString(R.string.msg_empty_exercise_type), ShadowToast.getTextOfLatestToast());
        // With the text fields and type filled, two more checks fire in order. The missing main
        // group toast comes first and the missing used muscles toast comes last.
        preenche(tela, "Supino reto", "Barra até o peito.", ExerciseType.BODYBUILDER.ordinal() + 1);
        menu(tela, R.id.menu_save);
        assertTrue(ShadowToast.showedToast(tela.getString(R.string.msg_empty_main_group)));
        assertEquals(tela.getString(R.string.msg_empty_used_muscles), ShadowToast.getTextOfLatestToast());

        // A used muscle without a group shows a toast, and the screen stays open instead of
        // finishing.
        ExerciseUsedMuscleActivity musculo = abre(ExerciseUsedMuscleActivity.class);
        musculo.findViewById(R.id.btoSave).performClick();
        assertEquals(musculo.getString(R.string.msg_empty_muscle_group), ShadowToast.getTextOfLatestToast());
        assertTrue(musculo.findViewById(R.id.editUsedName) != null && !musculo.isFinishing());

        ExerciseListActivity lista = abre(ExerciseListActivity.class);
        // Two characters are refused with a toast before any search runs. The empty-filter query
        // after it confirms that none of the failed saves reached the server.
        pesquisa(lista, "su", 0, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Insira pelo menos 3 caracteres"));
        assertEquals(0, treinos.getExercises(treinador.getToken(), "", "", "", 1L).size());

        ExerciseActivity primeiro = abre(ExerciseActivity.class);
        preenche(primeiro, "Supino reto", "Barra até o peito.", ExerciseType.FUNCTIONAL.ordinal() + 1);
        assertNull(salva(primeiro));
        ExerciseActivity repetido = abre(ExerciseActivity.class);
        // Same name in a different case: the save fails with the same-name message, and only the
        // first exercise, with FUNCTIONAL type, stays in the catalogue.
        preenche(repetido, "supino RETO", "Outra execução.", ExerciseType.ELONGATION.ordinal() + 1);
        assertEquals(repetido.getString(R.string.msg_exercicio_mesmo_nome), salva(repetido));
        List<Exercise> catalogo = treinos.getExercises(treinador.getToken(), "supino", "", "", 1L);
        assertEquals(1, catalogo.size());
        assertEquals("FUNCTIONAL", catalogo.get(0).getType());

        // offline the save stops with the screen's error message
        shadowOf((ConnectivityManager) repetido.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Erro ao salvar Treino. Tente novamente mais tarde", salva(repetido));
    }

    @Test
    public void atletaVeDetalhesEVideoDoExercicio() throws Exception {
        // The video id is typed into the editor, and a long click on that field previews it in a
        // YouTubeVideoDialog whose WebView loads embed HTML containing the id.
        ExerciseActivity tela = abre(ExerciseActivity.class);
        Ambiente.percorreAjuda(tela);
        preenche(tela, "Prancha", "Corpo alinhado.", ExerciseType.FUNCTIONAL.ordinal() + 1);
        ((EditText) tela.findViewById(R.id.editUrlVideo)).setText("abc123");
        tela.findViewById(R.id.editUrlVideo).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof YouTubeVideoDialog);
        WebView video = ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        assertTrue(shadowOf(video).getLastLoadData().data.contains("youtube.com/embed/abc123"));
        // The preview is closed before saving, so the save runs on the editor.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(salva(tela));

        // After logging in as the athlete, a tap on an exercise name opens the read-only
        // ExerciseTrainDialog with name and execution, where the trainer got the editor.
        ambiente.loga("ana@treino.com", "senha2");
        ExerciseListActivity lista = abre(ExerciseListActivity.class);
        pesquisa(lista, "pran", 0, 0).getChildAt(0).findViewById(R.id.nome).performClick();
        ExerciseTrainDialog detalhes = (ExerciseTrainDialog) ShadowDialog.getLatestDialog();
        assertEquals("Prancha", ((TextView) detalhes.findViewById(R.id.headerExerciseDetails)).getText().toString());
        assertEquals("Corpo alinhado.", ((TextView) detalhes.findViewById(R.id.exercicioExecucao)).getText().toString());

        // The fullscreen player is built straight from an intent with "video" and "title" extras.
        // The title becomes the action bar title, and the first child of the content view is a
        // WebView whose embed URL carries autoplay=1.
        YouTubeFullscreenActivity cheia = Robolectric.buildActivity(YouTubeFullscreenActivity.class,
                new android.content.Intent(lista, YouTubeFullscreenActivity.class).putExtra("video", "abc123").putExtra("title", "Prancha"))
                .setup().get();
        assertEquals("Prancha", cheia.getSupportActionBar().getTitle());
        WebView videoCheio = (WebView) ((ViewGroup) cheia.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(videoCheio).getLastLoadData().data.contains("youtube.com/embed/abc123?autoplay=1"));
    }
}
