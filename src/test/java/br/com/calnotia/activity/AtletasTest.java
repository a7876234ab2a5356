/*
 * Drives the athlete screens under Robolectric: searching from settings, picking an athlete for a
 * calling screen, creating, editing, resetting a password, removing, field validation,
 * registration-number lookup and the help overlays. Each test gets a fresh Ambiente holding the
 * trainer, the athletes made in setup and a trainer login, and stops it in teardown. Helpers act
 * through the UI: pesquisa types a name and waits until either the list header or the empty title
 * appears, clicaAtleta opens a row, clicaMenu and clicaDialogo fire menu items and dialog buttons,
 * and percorreAjuda clicks through a ShowcaseView sequence. Asynchronous results are awaited with
 * espera before anything is asserted.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.espera;
import static br.com.calnotia.Ambiente.esperaProxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calnotia.Ambiente;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.Address;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.User;

import com.github.amlcurran.showcaseview.ShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class AtletasTest {

    private Ambiente ambiente;
    /**
     * Trainer returned by the login in setup; its token authorises the direct BO calls in
     * completaCadastro and the final lookup of a saved athlete.
     */
    private User personal;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        ambiente.criaTreinadorEAtleta();
        // Three of the extra athletes get 1 in that argument and one gets 2; the one with 2 never
        // shows up in the trainer's searches for its name.
        ambiente.servidor.criaContaAtleta("mari@treino.com", "senha3", "Mariana Souza", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        ambiente.servidor.criaContaAtleta("bruno@treino.com", "senha4", "Bruno Lima", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        ambiente.servidor.criaContaAtleta("ana2@outra.com", "senha5", "Ana Outra Academia", Ambiente.NASCIMENTO, 2, Ambiente.PAGO_ATE);
        ambiente.servidor.criaContaAtleta("luana@treino.com", "senha6", "Luana Inativa", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        // The inactivated athlete still appears in the search reached through settings, but not in
        // the selector opened from another screen.
        ambiente.servidor.inativaConta("luana@treino.com");
        personal = ambiente.loga("pt@treino.com", "senha1");
    }

    @After
    public void para() {
        ambiente.para();
    }

    /** MainActivity -> Configurações -> Lista de atletas. */
    private SearchAthleteActivity abreListaDeAtletas() {
        MainActivity main = abre(MainActivity.class);
        main.findViewById(R.id.btoConfiguracoes).performClick();
        // Each click must start a new screen, which proxima hands back for the next step.
        Activity settings = Ambiente.proxima(main);
        settings.findViewById(R.id.btoListaAtletas).performClick();
        return (SearchAthleteActivity) Ambiente.proxima(settings);
    }

    private static List<String> pesquisa(SearchAthleteActivity busca, String nome) throws Exception {
        // Both markers are hidden first so the wait below only ends once this search has shown one
        // of them again; otherwise a header left visible by an earlier search would end it at
        // once.
        busca.findViewById(R.id.headerList).setVisibility(View.GONE);
        busca.findViewById(R.id.titleEmpty).setVisibility(View.GONE);
        ((EditText) busca.findViewById(R.id.nomeAtleta)).setText(nome);
        busca.findViewById(R.id.btoCarregar).performClick();
        espera(() -> busca.findViewById(R.id.headerList).getVisibility() == View.VISIBLE
                || busca.findViewById(R.id.titleEmpty).getVisibility() == View.VISIBLE);
        LinearLayout lista = (LinearLayout) busca.findViewById(R.id.athletesListView);
        List<String> nomes = new ArrayList<String>();
        // Names are gathered in the order of the rows as laid out, so list assertions also check
        // the order.
        for (int i = 0; i < lista.getChildCount(); i++) {
            nomes.add(((TextView) lista.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return nomes;
    }

    /** Clicks the athlete's row; in management mode waits for AthleteActivity. */
    private static Activity clicaAtleta(SearchAthleteActivity busca, String nome) throws Exception {
        LinearLayout lista = (LinearLayout) busca.findViewById(R.id.athletesListView);
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView nomeView = (TextView) lista.getChildAt(i).findViewById(R.id.name);
            if (nome.equals(nomeView.getText().toString())) {
                nomeView.performClick();
                // In selector mode the click finishes the search screen, so null is returned;
                // otherwise the wait returns the screen that opened.
                return busca.isFinishing() ? null : esperaProxima(busca);
            }
        }
        // A name with no matching row fails the test instead of returning null, keeping null for
        // the selector case only.
        throw new AssertionError("sem linha " + nome);
    }

    private static void clicaMenu(Activity tela, int item) {
        // A PopupMenu is used only to obtain a real Menu that the screen's own onCreateOptionsMenu
        // fills; the item with the given id is then fired as if chosen.
        Menu menu = new PopupMenu(tela, tela.findViewById(R.id.textView1)).getMenu();
        tela.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(item, 0);
    }

    private static void clicaDialogo(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        // Idling the main looper runs the work the button posted before the caller asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static void escreve(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /** Gives an athlete made by the stand-in the sex and address that athletes registered through the app have. */
    private Athlete completaCadastro(String nome, String matricula) throws Exception {
        // Takes the first athlete the training BO returns for that name; get(0) throws if the
        // search comes back empty.
        Athlete atleta = ((TrainingBO) TrainingBOImp.getInstanceBO(RuntimeEnvironment.getApplication()))
                .getAllAthletesByName(personal.getToken(), 1L, nome, "N").get(0);
        atleta.setSex("MALE");
        atleta.setAddress(new Address());
        atleta.setStatus("ACTIVE");
        // The registration code may be null; the lookup test sets one here so typing it later
        // finds this athlete.
        atleta.setExternalCode(matricula);
        userBO().saveAthleteUser(personal.getToken(), atleta);
        return atleta;
    }

    private static UserBO userBO() {
        return (UserBO) UserBOImp.getInstanceBO(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listaDeAtletasPesquisaPorParteDoNomeNaAcademia() throws Exception {
        SearchAthleteActivity busca = abreListaDeAtletas();
        assertEquals(View.VISIBLE, busca.findViewById(R.id.btoNovo).getVisibility());
        // The search matches part of the name, includes the inactive athlete and leaves out the
        // one created with the other argument value.
        assertEquals(List.of("Ana Atleta", "Mariana Souza", "Luana Inativa"), pesquisa(busca, "ana"));
        // A search with no match leaves the list empty and shows the empty title instead.
        assertEquals(List.of(), pesquisa(busca, "zé"));
        assertEquals(View.VISIBLE, busca.findViewById(R.id.titleEmpty).getVisibility());
        busca.findViewById(R.id.btoVoltarSettings).performClick();
        assertTrue(Ambiente.proxima(busca) instanceof SettingsActivity);
    }

    @Test
    public void seletorDevolveOAtletaEscolhidoATelaQueOAbriu() throws Exception {
        ActivityController<LoadProgramTrainActivity> chamador = Robolectric.buildActivity(LoadProgramTrainActivity.class).setup();
        chamador.get().findViewById(R.id.labelAthlete).performClick();
        SearchAthleteActivity busca = (SearchAthleteActivity) Ambiente.proxima(chamador.get());
        // The caller is paused and stopped as if covered by the selector, then restarted below, so
        // the label is read from the caller as it comes back.
        chamador.pause().stop();
        // Opened as a selector, the list hides the New button and also leaves the inactive athlete
        // out of the results.
        assertEquals(View.GONE, busca.findViewById(R.id.btoNovo).getVisibility());
        assertEquals(List.of("Ana Atleta", "Mariana Souza"), pesquisa(busca, "ana"));
        assertNull(clicaAtleta(busca, "Mariana Souza"));
        chamador.restart().start().resume();
        assertEquals("Mariana Souza", texto(chamador.get(), R.id.labelAthlete));
    }

    @Test
    public void novoAtletaESalvoEncontradoEEditado() throws Exception {
        SearchAthleteActivity busca = abreListaDeAtletas();
        busca.findViewById(R.id.btoNovo).performClick();
        AthleteActivity tela = (AthleteActivity) Ambiente.proxima(busca);
        escreve(tela, R.id.editNome, "Carla Nova");
        escreve(tela, R.id.editEmailEditable, "carla@treino.com");
        escreve(tela, R.id.editMatricula, "12345678901");
        tela.findViewById(R.id.datePickerNascimento).performClick();
        ((DatePickerDialog) ShadowAlertDialog.getLatestDialog()).updateDate(1995, 1, 10);
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        clicaMenu(tela, R.id.menu_save);
        // Saving finishes the screen; the toast is read only after that.
        espera(tela::isFinishing);
        assertEquals(tela.getString(R.string.msg_saved_athlete), ShadowToast.getTextOfLatestToast());

        assertEquals(List.of("Carla Nova"), pesquisa(busca, "carla"));
        AthleteActivity edita = (AthleteActivity) clicaAtleta(busca, "Carla Nova");
        assertEquals("carla@treino.com", texto(edita, R.id.editEmailEditable));
        assertEquals("10/02/1995", texto(edita, R.id.datePickerNascimento));
        // A new athlete is saved with the status in position 1; selecting position 2 below is
        // saved as INACTIVE.
        assertEquals(1, ((Spinner) edita.findViewById(R.id.spinnerStatus)).getSelectedItemPosition());
        escreve(edita, R.id.editNome, "Carla Editada");
        escreve(edita, R.id.editCidade, "Brasília");
        escreve(edita, R.id.editEmailEditable, "carla.nova@treino.com");
        ((Spinner) edita.findViewById(R.id.spinnerStatus)).setSelection(2);
        clicaMenu(edita, R.id.menu_save);
        espera(edita::isFinishing);

        // The id comes from the athlete passed in the edit screen's intent, since the screen
        // exposes no other handle on the saved record.
        Athlete enviado = (Athlete) edita.getIntent().getSerializableExtra("athlete");
        User salvo = userBO().getFullUser(personal.getToken(), enviado.getId(), "AT");
        assertEquals("Carla Editada", salvo.getAthlete().getName());
        assertEquals("Brasília", salvo.getAthlete().getAddress().getCity());
        assertEquals("12345678901", salvo.getAthlete().getExternalCode());
        assertEquals("INACTIVE", salvo.getStatus());
        assertEquals("carla.nova@treino.com", salvo.getEmail());
        // A freshly opened list screen no longer finds the athlete once she is inactive.
        assertEquals(List.of(), pesquisa(abre(SearchAthleteActivity.class), "carla"));
    }

    @Test
    public void atletaComSenhaRedefinidaERemovidoSomeDaPesquisa() throws Exception {
        // The athlete gets the extra fields a complete record needs before the edit screen will
        // work with it.
        completaCadastro("Bruno Lima", null);
        SearchAthleteActivity busca = abreListaDeAtletas();
        assertEquals(List.of("Bruno Lima"), pesquisa(busca, "bruno"));
        AthleteActivity tela = (AthleteActivity) clicaAtleta(busca, "Bruno Lima");
        clicaMenu(tela, R.id.menu_alter_passwd);
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        espera(tela::isFinishing);
        assertEquals(tela.getString(R.string.msg_reset_passwd), ShadowToast.getTextOfLatestToast());
        try {
            // The old password must now be refused; any exception from the login counts as
            // refused.
            ambiente.loga("bruno@treino.com", "senha4");
            fail("senha antiga aceita");
        } catch (Exception esperado) {
        }

        View linha = ((LinearLayout) busca.findViewById(R.id.athletesListView)).getChildAt(0);
        // The long press must report that it was handled, and it leaves a list dialog whose third
        // item opens the edit screen.
        assertTrue(linha.performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Editar
        tela = (AthleteActivity) esperaProxima(busca);
        assertEquals("Bruno Lima", texto(tela, R.id.editNome));
        clicaMenu(tela, R.id.menu_remove);
        clicaDialogo(DialogInterface.BUTTON_POSITIVE);
        espera(tela::isFinishing);
        assertEquals(tela.getString(R.string.msg_athlete_removed), ShadowToast.getTextOfLatestToast());
        // Toasts are cleared so the wait below ends on the error raised by the click, not on the
        // removal toast.
        ShadowToast.reset();
        LinearLayout lista = (LinearLayout) busca.findViewById(R.id.athletesListView);
        // The removed athlete's row is still on screen, and clicking it now fails to load the
        // record.
        lista.getChildAt(0).findViewById(R.id.name).performClick();
        espera(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Erro na recuperação do dados do atleta.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), pesquisa(busca, "bruno"));
    }

    @Test
    public void camposObrigatoriosStatusDataEEmailRepetidoBarramAGravacao() throws Exception {
        completaCadastro("Bruno Lima", null);
        SearchAthleteActivity busca = abreListaDeAtletas();
        // Loading with an empty name field sets an error on that field instead of searching.
        busca.findViewById(R.id.btoCarregar).performClick();
        assertNotNull(((EditText) busca.findViewById(R.id.nomeAtleta)).getError());

        busca.findViewById(R.id.btoNovo).performClick();
        AthleteActivity tela = (AthleteActivity) Ambiente.proxima(busca);
        // The email already belongs to another account, yet no inline error is raised; the clash
        // is reported only by the server dialog later.
        escreve(tela, R.id.editEmailEditable, "ana@treino.com");
        escreve(tela, R.id.editBairro, "");
        clicaMenu(tela, R.id.menu_save);
        assertNotNull(((EditText) tela.findViewById(R.id.editNome)).getError());
        assertNotNull(((EditText) tela.findViewById(R.id.editMatricula)).getError());
        assertNotNull(((EditText) tela.findViewById(R.id.editBairro)).getError());
        assertNull(((EditText) tela.findViewById(R.id.editEmailEditable)).getError());
        assertEquals(tela.getString(R.string.msg_escolha_data_nasc), ShadowToast.getTextOfLatestToast());
        // No dialog appears, so saving stopped at the local checks: missing name, registration,
        // neighbourhood and birth date.
        assertNull(ShadowAlertDialog.getLatestDialog());

        escreve(tela, R.id.editNome, "Ana Repetida");
        escreve(tela, R.id.editMatricula, "12345678901");
        escreve(tela, R.id.editBairro, "Centro");
        ((TextView) tela.findViewById(R.id.datePickerNascimento)).setText("01/01/2000");
        clicaMenu(tela, R.id.menu_save);
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Erro".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The duplicate email is rejected with an error dialog, the screen stays open and nothing
        // is saved, as the empty search below confirms.
        assertEquals("Já existe um usuário com este e-mail.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(tela.isFinishing());
        assertEquals(List.of(), pesquisa(busca, "repetida"));
        // This search puts the existing athlete's row on screen so clicaAtleta can find it.
        pesquisa(busca, "bruno");

        AthleteActivity edita = (AthleteActivity) clicaAtleta(busca, "Bruno Lima");
        ((Spinner) edita.findViewById(R.id.spinnerStatus)).setSelection(0);
        clicaMenu(edita, R.id.menu_save);
        assertEquals(edita.getString(R.string.msg_escolha_status), ShadowToast.getTextOfLatestToast());
        assertFalse(edita.isFinishing());
    }

    /**
     * The registration check runs when the field loses focus: focus is placed on it, its text set,
     * then focus moved to the name field, with toasts cleared first so each check reads its own
     * message.
     */
    private static void saiDaMatricula(AthleteActivity tela, String matricula) {
        ShadowToast.reset();
        tela.findViewById(R.id.editMatricula).requestFocus();
        escreve(tela, R.id.editMatricula, matricula);
        tela.findViewById(R.id.editNome).requestFocus();
    }

    @Test
    public void matriculaCurtaDesconhecidaOuDeAtletaDaAcademia() throws Exception {
        completaCadastro("Mariana Souza", "55555555555");
        SearchAthleteActivity busca = abreListaDeAtletas();
        busca.findViewById(R.id.btoNovo).performClick();
        AthleteActivity tela = (AthleteActivity) Ambiente.proxima(busca);
        // A three-digit code is rejected at once, so no wait is needed, unlike the lookups below.
        saiDaMatricula(tela, "123");
        assertEquals("A matrícula deve conter 11 dígitos.", ShadowToast.getTextOfLatestToast());
        saiDaMatricula(tela, "99999999999");
        espera(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Matrícula não encontrada.", ShadowToast.getTextOfLatestToast());
        // A code already saved for an athlete fills name and email, locks the registration field
        // and switches the title to the edit title.
        saiDaMatricula(tela, "55555555555");
        espera(() -> texto(tela, R.id.editNome).length() > 0);
        assertEquals("Mariana Souza", texto(tela, R.id.editNome));
        assertEquals("mari@treino.com", texto(tela, R.id.editEmailEditable));
        assertFalse(tela.findViewById(R.id.editMatricula).isEnabled());
        assertEquals(tela.getString(R.string.title_activity_athlete_edit), texto(tela, R.id.textView1));
    }

    /** Long-presses the title and clicks through every step of the help; returns the number of steps. */
    private static int percorreAjuda(Activity tela) {
        tela.findViewById(R.id.textView1).performLongClick();
        int passos = 0;
        ShowcaseView passo;
        while ((passo = showcaseAberto((ViewGroup) tela.getWindow().getDecorView())) != null && passos < 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int i = 0; i < passo.getChildCount(); i++) {
                if (passo.getChildAt(i) instanceof Button) {
                    passo.getChildAt(i).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            passos++;
        }
        return passos;
    }

    /**
     * Depth-first search of the view tree for a ShowcaseView that is showing; returns the first
     * one found, or null.
     */
    private static ShowcaseView showcaseAberto(ViewGroup grupo) {
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View filho = grupo.getChildAt(i);
            if (filho instanceof ShowcaseView && ((ShowcaseView) filho).isShowing()) {
                return (ShowcaseView) filho;
            }
            ShowcaseView dentro = filho instanceof ViewGroup ? showcaseAberto((ViewGroup) filho) : null;
            if (dentro != null) {
                return dentro;
            }
        }
        return null;
    }

    @Test
    public void ajudasDasTelasDeAtletasPercorremTodosOsPassos() throws Exception {
        completaCadastro("Bruno Lima", null);
        SearchAthleteActivity busca = abreListaDeAtletas();
        // The list reached through settings has five help steps, the edit and new screens three
        // each, and a freshly opened list four.
        assertEquals(5, percorreAjuda(busca));
        // The search is run so the row exists for clicaAtleta to open the edit screen.
        pesquisa(busca, "bruno");
        assertEquals(3, percorreAjuda(clicaAtleta(busca, "Bruno Lima")));
        busca.findViewById(R.id.btoNovo).performClick();
        assertEquals(3, percorreAjuda(Ambiente.proxima(busca)));
        assertEquals(4, percorreAjuda(abre(SearchAthleteActivity.class)));
    }
}
