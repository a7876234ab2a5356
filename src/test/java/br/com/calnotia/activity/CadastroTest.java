/*
 * Drives LoginActivity's account screens under Robolectric against the fake server held in
 * Ambiente, and checks both what reaches that server and what the user sees. Each test starts from
 * a fresh Ambiente with one trainer account and an open LoginActivity, and para runs after each
 * test. Helpers click through the real widgets and dialogs. abrePreCadastro fills and confirms the
 * pre-registration dialog. abreNovoUsuario keeps Login's start-for-result request so a
 * NewUserActivity result can later be replayed into Login. abreContato follows Login to
 * ContactActivity. Failure cases assert field errors or the message of the latest non-progress
 * alert, then confirm the server recorded nothing.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calnotia.Ambiente;

/** LoginActivity's account jobs: forgot password, pre-registration, new user (NewUserActivity), contact (ContactActivity). */
@RunWith(RobolectricTestRunner.class)
public class CadastroTest {

    /**
     * A new one is built for each test. Its servidor seeds accounts and records password resets,
     * leads and contacts for the assertions.
     */
    private Ambiente ambiente;
    private LoginActivity login;
    /**
     * Set only by abreNovoUsuario and null before that; it holds the intent Login started for
     * result, so a test can hand NewUserActivity's result back to Login.
     */
    private ShadowActivity.IntentForResult pedido;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        // The seeded trainer gives the duplicate-email case an existing address, while new-user
        // tests register addresses that are not on the server yet.
        ambiente.servidor.criaContaPersonal("pt@treino.com", "senha1", "Paulo Treinador", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        login = abre(LoginActivity.class);
    }

    @After
    public void para() {
        ambiente.para();
    }

    /**
     * Sets the text directly with no key events or focus changes; the cast fails if the id in tela
     * is not an EditText.
     */
    private static void escreve(android.app.Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /** Waits for the latest dialog that is not a progress dialog and returns its message. */
    private static String esperaErro() throws InterruptedException {
        // ProgressDialog is an AlertDialog subclass, so without this check the progress dialog
        // shown during a request would be returned before the real error arrives; isShowing skips
        // dialogs that were already dismissed.
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void esqueciSenhaPedeNovaSenhaAoServidor() throws Exception {
        escreve(login, R.id.editEmail, "pt@treino.com");
        // The request and the success toast both arrive asynchronously, so the test waits for each
        // in turn before reading the recorded address.
        login.findViewById(R.id.btoEsqueciSenha).performClick();
        espera(() -> !ambiente.servidor.getPedidosNovaSenha().isEmpty());
        espera(() -> "Solicitação enviada. Verifique seu e-mail.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pt@treino.com", ambiente.servidor.getPedidosNovaSenha().get(0));
    }

    @Test
    public void esqueciSenhaSemEmailOuComEmailDesconhecido() throws Exception {
        // With the email field empty the click only marks the field with an error.
        login.findViewById(R.id.btoEsqueciSenha).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.editEmail)).getError());
        escreve(login, R.id.editEmail, "ninguem@treino.com");
        login.findViewById(R.id.btoEsqueciSenha).performClick();
        // An unknown address produces the not-found alert, and the next line checks that no reset
        // was recorded for either click.
        assertEquals("Usuário não encontrado.", esperaErro());
        assertTrue(ambiente.servidor.getPedidosNovaSenha().isEmpty());
    }

    /**
     * Fills the dialog Login shows and presses its positive button; idling the main looper runs
     * what that click posted, so any validation alert or request has started before the caller
     * checks. It can be called twice in one test because each call opens and reads a new dialog.
     */
    private void abrePreCadastro(String nome, String email, String telefone) {
        login.findViewById(R.id.btoPreCadastro).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.editNome)).setText(nome);
        ((EditText) dialogo.findViewById(R.id.editEmail)).setText(email);
        ((EditText) dialogo.findViewById(R.id.editTelefone)).setText(telefone);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void preCadastroRegistraInteressado() throws Exception {
        abrePreCadastro("Maria da Silva", "maria@email.com", "61999990000");
        // Sending is asynchronous, so the lead is read only once the server has recorded it.
        espera(() -> !ambiente.servidor.getPreCadastros().isEmpty());
        JsonObject lead = ambiente.servidor.getPreCadastros().get(0);
        assertEquals("Maria da Silva", lead.get("name").getAsString());
        assertEquals("maria@email.com", lead.get("email").getAsString());
        assertEquals("61999990000", lead.get("telefone").getAsString());
    }

    @Test
    public void preCadastroSemNomeOuSemTelefoneNaoRegistra() throws Exception {
        // An empty name and an empty phone give two different alert texts, and neither attempt
        // reaches the server.
        abrePreCadastro("", "maria@email.com", "61999990000");
        assertEquals("Informe o nome e o e-mail.", esperaErro());
        abrePreCadastro("Maria", "maria@email.com", "");
        assertEquals("Preencha nome, e-mail e telefone.", esperaErro());
        assertTrue(ambiente.servidor.getPreCadastros().isEmpty());
    }

    /** Chooses the account type in Login's list dialog and starts NewUserActivity as Login asked for it. */
    private NewUserActivity abreNovoUsuario(int tipo) {
        // The list item index picks the account type; the tests below use 0 for a trainer and 1
        // for a gym.
        login.findViewById(R.id.btoNovoUsuario).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(tipo);
        // The result request is taken first, then the same start is drained from the plain
        // started-activity queue, so the later null check on login's next started activity sees
        // only starts made after this point.
        pedido = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        // Robolectric does not launch the started screen by itself, so it is built from the
        // captured intent and sees the same extras Login set.
        return Robolectric.buildActivity(NewUserActivity.class, pedido.intent).setup().get();
    }

    /**
     * Always rewrites every field, with fixed values for the personal ones, and then submits;
     * callers vary only the email, both passwords and the terms box. A later call therefore
     * overwrites any earlier edit, which is why the required-fields test clears editNome after
     * calling it.
     */
    private static void preencheNovoUsuario(NewUserActivity tela, String email, String senha, String repetida, boolean termos) {
        escreve(tela, R.id.editEmail, email);
        escreve(tela, R.id.editPass, senha);
        escreve(tela, R.id.editPassRepet, repetida);
        escreve(tela, R.id.editNome, "Carla Nova");
        escreve(tela, R.id.editTelefone, "61988887777");
        escreve(tela, R.id.editContractName, "Carla Responsável");
        escreve(tela, R.id.editDataNascimento, "10/03/1985");
        ((CheckBox) tela.findViewById(R.id.checkConcordoTermos)).setChecked(termos);
        tela.findViewById(R.id.registreSe).performClick();
    }

    @Test
    public void novoTreinadorCriaContaNaoAtivadaEPreencheLogin() throws Exception {
        NewUserActivity novo = abreNovoUsuario(0);
        // The helper never touches editDocument, so the license typed here survives and is checked
        // on the server's record.
        escreve(novo, R.id.editDocument, "012345-G/DF");
        preencheNovoUsuario(novo, "carla@treino.com", "segredo", "segredo", true);
        espera(novo::isFinishing);
        // A trainer registration returns result code 1; the gym case expects 2.
        assertEquals(1, shadowOf(novo).getResultCode());
        assertEquals("012345-G/DF", ambiente.servidor.getPessoa("carla@treino.com").get("licenseNumber").getAsString());
        // Replays the result into Login as the system would; Login then copies the new email and
        // password into its own fields.
        shadowOf(login).receiveResult(pedido.intent, shadowOf(novo).getResultCode(), shadowOf(novo).getResultIntent());
        assertEquals("carla@treino.com", ((EditText) login.findViewById(R.id.editEmail)).getText().toString());
        assertEquals("segredo", ((EditText) login.findViewById(R.id.editSenha)).getText().toString());

        // Logging in at once with the new credentials gets the not-activated message and opens no
        // screen.
        login.findViewById(R.id.btoEntrar).performClick();
        assertEquals(login.getString(R.string.msgs_account_usuario_nao_ativado), esperaErro());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void novaAcademiaDevolveResultado2EEmailRepetidoERecusado() throws Exception {
        NewUserActivity academia = abreNovoUsuario(1);
        preencheNovoUsuario(academia, "academia@treino.com", "segredo", "segredo", true);
        espera(academia::isFinishing);
        assertEquals(2, shadowOf(academia).getResultCode());

        // A type-2 registration using the seeded trainer's address is refused with a duplicate
        // alert, and the screen stays open.
        NewUserActivity repetida = abreNovoUsuario(2);
        preencheNovoUsuario(repetida, "pt@treino.com", "segredo", "segredo", true);
        assertEquals("Já existe um usuário com este e-mail.", esperaErro());
        assertFalse(repetida.isFinishing());
    }

    @Test
    public void novoUsuarioCamposObrigatoriosSenhasDiferentesETermos() throws Exception {
        NewUserActivity novo = abreNovoUsuario(0);
        // An empty email and mismatched passwords are both flagged on their fields in a single
        // submit.
        preencheNovoUsuario(novo, "", "segredo", "outra", true);
        assertNotNull(((EditText) novo.findViewById(R.id.editEmail)).getError());
        assertEquals("As senhas digitadas são diferentes", ((EditText) novo.findViewById(R.id.editPassRepet)).getError().toString());

        preencheNovoUsuario(novo, "carla@treino.com", "segredo", "segredo", false);
        // The terms alert is read directly without esperaErro, because it is already showing when
        // the click returns.
        assertEquals("Você deve aceitar os termos de uso.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clearing only the name, with everything else valid, shows that this field is checked on
        // its own.
        escreve(novo, R.id.editNome, "");
        ((CheckBox) novo.findViewById(R.id.checkConcordoTermos)).setChecked(true);
        novo.findViewById(R.id.registreSe).performClick();
        assertNotNull(((EditText) novo.findViewById(R.id.editNome)).getError());
        // The pause and the trivial espera give any request that might have started time to
        // finish, so the isFinishing check proves nothing happened rather than that it had not
        // happened yet.
        Thread.sleep(300);
        espera(() -> true);
        assertFalse(novo.isFinishing());

        // Login with the address used above finds no user, so none of the rejected attempts
        // created the account.
        escreve(login, R.id.editEmail, "carla@treino.com");
        escreve(login, R.id.editSenha, "segredo");
        login.findViewById(R.id.btoEntrar).performClick();
        assertEquals(login.getString(R.string.msg_account_usuario_nao_encontrado), esperaErro());
    }

    private ContactActivity abreContato() {
        login.findViewById(R.id.btoContato).performClick();
        // Returns the activity Login started next; the cast fails if the button opened anything
        // other than ContactActivity.
        return (ContactActivity) Ambiente.proxima(login);
    }

    /** Clicks "send" in the action bar (AppCompat builds the options menu on the main looper). */
    private static void enviaContato(ContactActivity contato) {
        shadowOf(Looper.getMainLooper()).idle();
        contato.findViewById(R.id.btoSend).performClick();
    }

    @Test
    public void contatoEnviaMensagemAoSuporte() throws Exception {
        ContactActivity contato = abreContato();
        escreve(contato, R.id.nome, "João");
        escreve(contato, R.id.email, "joao@email.com");
        // Area code and number are typed separately and reach the server as one string, for
        // example 61 and 99998888 become (61) 99998888.
        escreve(contato, R.id.ddd, "61");
        escreve(contato, R.id.telefone, "99998888");
        ((CheckBox) contato.findViewById(R.id.checkLigacao)).setChecked(true);
        escreve(contato, R.id.assunto, "Planos");
        escreve(contato, R.id.editMsg, "Quero saber dos planos.");
        enviaContato(contato);
        // The screen finishes after a successful send, and the toast is checked only after that.
        espera(contato::isFinishing);
        assertEquals("Mensagem enviada, retornaremos assim que possível. Obrigado.", ShadowToast.getTextOfLatestToast());
        JsonObject enviado = ambiente.servidor.getContatos().get(0);
        assertEquals("João", enviado.get("name").getAsString());
        assertEquals("(61) 99998888", enviado.get("phone").getAsString());
        assertEquals("Quero saber dos planos.", enviado.get("message").getAsString());
        assertTrue(enviado.get("freeCall").getAsBoolean());
    }

    @Test
    public void contatoComCamposVaziosOuLigacaoSemTelefoneNaoEnvia() throws Exception {
        ContactActivity contato = abreContato();
        escreve(contato, R.id.email, "joao@email.com");
        escreve(contato, R.id.assunto, "Planos");
        escreve(contato, R.id.editMsg, "Mensagem");
        // A missing name alone blocks the send.
        enviaContato(contato);
        assertNotNull(((EditText) contato.findViewById(R.id.nome)).getError());

        escreve(contato, R.id.nome, "João");
        ((CheckBox) contato.findViewById(R.id.checkLigacao)).setChecked(true);
        enviaContato(contato);
        assertNotNull(((EditText) contato.findViewById(R.id.ddd)).getError());
        assertNotNull(((EditText) contato.findViewById(R.id.telefone)).getError());
        // After the pause the screen is still open and the server holds no contact.
        Thread.sleep(300);
        espera(() -> true);
        assertFalse(contato.isFinishing());
        assertTrue(ambiente.servidor.getContatos().isEmpty());
    }
}
