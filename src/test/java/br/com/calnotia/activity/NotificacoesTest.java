/*
 * Robolectric tests of notifications travelling between a trainer and two athletes. Notifications
 * are produced by an athlete rating the trainer, by the trainer's CreateNotificationActivity, by
 * UserBO.sendNotification and by an expired training program. Each one is then fetched by a single
 * run of NotificationService's task, which posts a system notification and keeps the list under
 * the "notifications" preference. Tapping that notification opens NotificationsActivity, where
 * rows are resolved or dispensed, and the server's push list confirms the effect. The order
 * matters: log in on a simulated device with noAparelhoDe, run the service, take the system
 * notification, then tap it.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.espera;
import static br.com.calnotia.Ambiente.proxima;
import static br.com.calnotia.Ambiente.resultado;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calnotia.Ambiente;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.PersonalTrainer;
import br.com.calnotia.model.domain.ProgramTrain;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.NotificationStatus;
import br.com.calnotia.model.domain.enumeration.NotificationType;
import br.com.calnotia.service.NotificationService;
import br.com.calnotia.utility.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {

    private Ambiente ambiente;
    /**
     * Id of the trainer account created in setup; an athlete's token uses it to load the trainer
     * for rating.
     */
    private long idPaulo;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        idPaulo = ambiente.servidor.criaContaPersonal("pt@treino.com", "senha1", "Paulo Treinador", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        ambiente.servidor.criaContaAtleta("ana@treino.com", "senha2", "Ana Atleta", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        ambiente.servidor.criaContaAtleta("bruno@treino.com", "senha3", "Bruno Atleta", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
    }

    @After
    public void para() {
        ambiente.para();
    }

    private static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    private static UserBO bo() {
        return (UserBO) UserBOImp.getInstanceBO(contexto());
    }

    private static void ocioso() {
        // Runs every task queued on the main looper, so dialog clicks and list refreshes posted
        // there take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each user on a device of his own: the notifications kept by the last one are not his. */
    private User noAparelhoDe(String email, String senha) throws Exception {
        // Clearing the stored list is what makes each login look like a new device; otherwise the
        // previous user's notifications would still be read.
        SharedPreferencesUtil.removeSharePreference("notifications", contexto());
        return ambiente.loga(email, senha);
    }

    /** One run of the service's timer task, as the service's Timer runs it. */
    private static void rodaServico() {
        // The service is only built, with no lifecycle calls, and its task is run once by hand. No
        // timer runs in the background, and each call is exactly one pass.
        NotificationService servico = Robolectric.buildService(NotificationService.class).get();
        servico.new NotificationServiceTask(servico).run();
    }

    /** The system notification posted since the last call (null if none); its tap opens the screen it names. */
    private static Notification notificacaoDoSistema() {
        NotificationManager gerente = (NotificationManager) contexto().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the last posted notification and then cancels all of them, so the next call sees
        // only what was posted after this one.
        List<Notification> postadas = shadowOf(gerente).getAllNotifications();
        Notification ultima = postadas.isEmpty() ? null : postadas.get(postadas.size() - 1);
        gerente.cancelAll();
        return ultima;
    }

    private static NotificationsActivity toca(Notification notificacao) {
        // The saved intent of the notification's PendingIntent is used to build and set up the
        // activity, as a tap on the notification would.
        Intent intent = shadowOf(notificacao.contentIntent).getSavedIntent();
        return (NotificationsActivity) Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
    }

    /** "type label: text" of each notification shown. */
    private static List<String> linhas(NotificationsActivity tela) {
        List<String> linhas = new ArrayList<>();
        ViewGroup lista = (ViewGroup) tela.findViewById(R.id.notificationListView);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View linha = lista.getChildAt(i);
            // Joins the nome and descricao text of each visible row with ": ", for example
            // "Mensagem: Segunda".
            linhas.add(((TextView) linha.findViewById(R.id.nome)).getText() + ": " + ((TextView) linha.findViewById(R.id.descricao)).getText());
        }
        return linhas;
    }

    private static void esperaProcesso() throws InterruptedException {
        // Finished means the latest dialog is a ProgressDialog that is no longer showing, that is,
        // the background work it covered has ended.
        espera(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void sim() throws InterruptedException {
        // Confirms the latest alert, lets the click handler run on the looper, then waits for the
        // progress dialog that follows it to close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ocioso();
        esperaProcesso();
    }

    /** The athlete rates his trainer (BaseActivity.avaliarPersonal, as the evaluation and training screens offer it). */
    private void atletaAvalia(PersonalTrainer personal, int nota) throws Exception {
        MainActivity main = abre(MainActivity.class);
        // Opens the rating dialog with false and no third argument. The RatingBar is the first
        // child of the dialog's view, and the send is expected to report success.
        main.avaliarPersonal(false, personal, null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) ((ViewGroup) shadowOf(dialogo).getView()).getChildAt(0)).setRating(nota);
        assertEquals("Avaliação enviada ao treinador.",
                resultado(main, () -> dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
    }

    private static void enviaMensagem(NotificationsActivity notificacoes, String atleta, String texto) throws Exception {
        notificacoes.findViewById(R.id.btoEnviar).performClick();
        // The controller is kept so the screen's lifecycle can be driven below. The screen is
        // built from the intent the send button started.
        ActivityController<CreateNotificationActivity> controle = Robolectric.buildActivity(CreateNotificationActivity.class,
                shadowOf(notificacoes).getNextStartedActivity()).setup();
        CreateNotificationActivity nova = controle.get();
        nova.findViewById(R.id.selectAtleta).performClick();
        SearchAthleteActivity busca = (SearchAthleteActivity) proxima(nova);
        ((EditText) busca.findViewById(R.id.nomeAtleta)).setText(atleta);
        busca.findViewById(R.id.btoCarregar).performClick();
        ViewGroup atletas = (ViewGroup) busca.findViewById(R.id.athletesListView);
        // Waits until the search shows exactly one athlete, so the row clicked is the named one.
        espera(() -> atletas.getChildCount() == 1);
        atletas.getChildAt(0).findViewById(R.id.name).performClick();
        // The creation screen is cycled through pause, stop, restart and resume, as when returning
        // from the search screen, before its athlete label is checked.
        controle.pause().stop().restart().resume();
        assertTrue(((TextView) nova.findViewById(R.id.selectAtleta)).getText().toString().startsWith(atleta));

        ((EditText) nova.findViewById(R.id.editMessage)).setText(texto);
        salva(nova);
        espera(nova::isFinishing);
        assertEquals(nova.getString(R.string.msg_notificacao_criada), ShadowToast.getTextOfLatestToast());
    }

    private static void salva(CreateNotificationActivity nova) {
        // A PopupMenu's Menu serves only as a container: onCreateOptionsMenu inflates the screen's
        // items into it, and the save item is then run by its id.
        Menu menu = new PopupMenu(nova, nova.findViewById(R.id.editMessage)).getMenu();
        nova.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.menu_save, 0);
    }

    @Test
    public void mensagemDoTreinadorChegaAoAtletaPeloServicoEPelaNotificacaoDoSistema() throws Exception {
        User ana = noAparelhoDe("ana@treino.com", "senha2");
        // The trainer is loaded through the athlete's token with type "PT".
        PersonalTrainer paulo = bo().getFullUser(ana.getToken(), idPaulo, "PT").getPersonalTrainer();
        atletaAvalia(paulo, 4);

        noAparelhoDe("pt@treino.com", "senha1");
        // One pending item gives the singular text; three give the plural text in the next test.
        rodaServico();
        Notification sistema = notificacaoDoSistema();
        assertEquals("Você tem 1 nova notificação disponível! Toque aqui para vê-la!", shadowOf(sistema).getContentText().toString());
        NotificationsActivity notificacoes = toca(sistema);
        assertEquals(Arrays.asList("Mensagem: Avaliação de Ana Atleta sobre o treino:\n\nNota: 4 de 5"), linhas(notificacoes));

        enviaMensagem(notificacoes, "Ana", "Bom treino, Ana!\nAté amanhã.");
        // One message per athlete; each must reach only its own recipient.
        enviaMensagem(notificacoes, "Bruno", "Bruno, traga o exame.");

        noAparelhoDe("ana@treino.com", "senha2");
        rodaServico();
        notificacoes = toca(notificacaoDoSistema());
        // The send button is hidden for an athlete, and only Ana's message is listed. The newlines
        // in the text survive the round trip.
        assertEquals(View.GONE, notificacoes.findViewById(R.id.btoEnviar).getVisibility());
        assertEquals(Arrays.asList("Mensagem: Mensagem de Paulo Treinador:\n\nBom treino, Ana!\nAté amanhã."), linhas(notificacoes));
        // A second run posts nothing, because messages already delivered are not announced again.
        rodaServico();
        assertNull(notificacaoDoSistema());

        // Bruno turned push notifications off (AppSettings): his message is kept, no system notification
        noAparelhoDe("bruno@treino.com", "senha3");
        // "notification" is the push setting, a different key from the "notifications" list
        // cleared by noAparelhoDe.
        SharedPreferencesUtil.setSharePreference("notification", "false", contexto());
        rodaServico();
        assertNull(notificacaoDoSistema());
        // The message is still kept locally. In the stored description the line breaks are
        // "<br/>", while the screen shows newlines.
        List<br.com.calnotia.model.domain.Notification> doBruno = bo().extractedNotifications(
                new JSONArray(SharedPreferencesUtil.getSharePreference("notifications", contexto())));
        assertEquals(1, doBruno.size());
        assertEquals("Mensagem de Paulo Treinador:<br/><br/>Bruno, traga o exame.", doBruno.get(0).getDescription());
    }

    @Test
    public void treinadorResolveEDispensaTodasAtletaDispensaUma() throws Exception {
        User ana = noAparelhoDe("ana@treino.com", "senha2");
        PersonalTrainer paulo = bo().getFullUser(ana.getToken(), idPaulo, "PT").getPersonalTrainer();
        // Ratings 2, 5 and 3 arrive in that order and are listed in it.
        atletaAvalia(paulo, 2);
        atletaAvalia(paulo, 5);
        atletaAvalia(paulo, 3);

        User treinador = noAparelhoDe("pt@treino.com", "senha1");
        rodaServico();
        Notification sistema = notificacaoDoSistema();
        assertEquals("Você tem 3 novas notificações disponiveis! Toque aqui para vê-las!", shadowOf(sistema).getContentText().toString());
        NotificationsActivity notificacoes = toca(sistema);
        assertEquals(3, linhas(notificacoes).size());

        // the trainer resolves the second one from its menu (a message has no "reply")
        ((ViewGroup) notificacoes.findViewById(R.id.notificationListView)).getChildAt(1).performClick();
        ocioso();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(menu).getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        ocioso();
        espera(() -> linhas(notificacoes).size() == 2);
        assertTrue(linhas(notificacoes).get(0).endsWith("Nota: 2 de 5") && linhas(notificacoes).get(1).endsWith("Nota: 3 de 5"));
        // After resolving, the next run posts nothing new, and the server's push list holds the 2
        // notifications still open.
        rodaServico();
        assertNull(notificacaoDoSistema());
        assertEquals(2, bo().push(treinador.getToken()).size());

        // Dispensing all needs confirmation. The empty title then shows, the server has nothing
        // left, and the next run removes the stored list, so the preference reads null.
        notificacoes.findViewById(R.id.btoDispenseAll).performClick();
        sim();
        espera(() -> linhas(notificacoes).isEmpty());
        assertEquals(View.VISIBLE, notificacoes.findViewById(R.id.titleEmpty).getVisibility());
        rodaServico();
        assertTrue(bo().push(treinador.getToken()).isEmpty());
        assertNull(SharedPreferencesUtil.getSharePreference("notifications", contexto()));

        // the athlete dispenses one of two messages by tapping it
        for (String texto : new String[] {"Primeira", "Segunda"}) {
            // Two messages are sent straight through UserBO with the trainer's token, addressed to
            // Ana's athlete id.
            br.com.calnotia.model.domain.Notification mensagem = new br.com.calnotia.model.domain.Notification();
            mensagem.setStart(new Date());
            mensagem.setStatus(NotificationStatus.PENDING);
            mensagem.setType(NotificationType.MESSAGE);
            mensagem.setIdUser(ana.getAthlete().getId());
            mensagem.setNameUser("AT");
            mensagem.setDescription(texto);
            bo().sendNotification(treinador.getToken(), mensagem);
        }
        noAparelhoDe("ana@treino.com", "senha2");
        rodaServico();
        NotificationsActivity daAna = toca(notificacaoDoSistema());
        ((ViewGroup) daAna.findViewById(R.id.notificationListView)).getChildAt(0).performClick();
        sim();
        espera(() -> linhas(daAna).size() == 1);
        assertEquals(Arrays.asList("Mensagem: Segunda"), linhas(daAna));
        rodaServico();
        assertEquals("Segunda", bo().push(ana.getToken()).get(0).getDescription());
        assertEquals(1, bo().push(ana.getToken()).size());
    }

    @Test
    public void treinoVencidoDoAtletaAvisaOTreinadorUmaVezEResolverAbreOEditor() throws Exception {
        User treinador = noAparelhoDe("pt@treino.com", "senha1");
        TrainingBO treinos = (TrainingBO) TrainingBOImp.getInstanceBO(contexto());
        ProgramTrain programa = new ProgramTrain();
        programa.setName("Hipertrofia");
        programa.setAthlete(treinos.getAthletesByName(treinador.getToken(), 1L, "Ana", "S").get(0));
        programa.setPersonalTrainer(treinador.getPersonalTrainer());
        // The program started 30 days ago and ended one day (86400000 ms) ago but is still
        // "ACTIVE", which makes it expired. It has no training days.
        programa.setStart(new Date(System.currentTimeMillis() - 30 * 86400000L));
        programa.setFinish(new Date(System.currentTimeMillis() - 86400000L));
        programa.setStatus("ACTIVE");
        programa.setDaysTrain(new ArrayList<>());
        treinos.saveProgramTrain(treinador.getToken(), programa);

        rodaServico();
        NotificationsActivity notificacoes = toca(notificacaoDoSistema());
        // The row shows the finish date formatted as dd/MM/yyyy, which is the day before the test
        // runs.
        String ontem = new SimpleDateFormat("dd/MM/yyyy").format(programa.getFinish());
        assertEquals(Arrays.asList("Treino vencido: O treino Hipertrofia de Ana Atleta venceu em " + ontem + "."), linhas(notificacoes));
        ((ViewGroup) notificacoes.findViewById(R.id.notificationListView)).getChildAt(0).performClick();
        ocioso();
        // Menu item 0 of the expired-program row starts MountTrainHeaderActivity, and afterwards
        // the server has nothing pending for the trainer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ocioso();
        espera(() -> shadowOf(notificacoes).peekNextStartedActivity() != null);
        assertEquals(MountTrainHeaderActivity.class.getName(), shadowOf(notificacoes).getNextStartedActivity().getComponent().getClassName());
        rodaServico();
        assertTrue(bo().push(treinador.getToken()).isEmpty());
    }

    @Test
    public void mensagemVaziaOuSemAtletaNaoEEnviada() throws Exception {
        noAparelhoDe("pt@treino.com", "senha1");
        CreateNotificationActivity nova = abre(CreateNotificationActivity.class);
        // An empty message is stopped on the screen with an error on the text field.
        salva(nova);
        assertNotNull(((EditText) nova.findViewById(R.id.editMessage)).getError());
        ((EditText) nova.findViewById(R.id.editMessage)).setText("Sem destinatário");
        // With text but no athlete chosen, no progress dialog appears and the screen stays open,
        // so nothing is sent.
        salva(nova);
        ocioso();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(nova.isFinishing());
    }
}
