/*
 * Tests app entry. SplashActivity routes to Login when no user is stored and straight to Main once
 * one is. LoginActivity either stores the accepted user in shared preferences and opens Main, or
 * shows an error and stays put. Each test seeds one trainer account on the fake server, and
 * preencheLogin types the credentials into a new LoginActivity and presses the login button.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.espera;
import static br.com.calnotia.Ambiente.esperaProxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.calnotia.Ambiente;
import br.com.calnotia.utility.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class EntradaTest {

    private Ambiente ambiente;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        ambiente.servidor.criaContaPersonal("pt@treino.com", "Forte#2026", "Paulo Treinador", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
    }

    @After
    public void para() {
        ambiente.para();
    }

    /**
     * A new LoginActivity is opened on each call; whatever the click starts may finish later, so
     * callers wait for it.
     */
    private LoginActivity preencheLogin(String email, String senha) {
        LoginActivity login = abre(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editSenha)).setText(senha);
        login.findViewById(R.id.btoEntrar).performClick();
        return login;
    }

    @Test
    public void semUsuarioGuardadoAbreLogin() throws Exception {
        // With no stored user the splash ends in Login.
        assertTrue(esperaProxima(abre(SplashActivity.class)) instanceof LoginActivity);
    }

    @Test
    public void loginAceitoGuardaUsuarioEAbreMainESplashVaiDiretoDepois() throws Exception {
        Activity main = esperaProxima(preencheLogin("pt@treino.com", "Forte#2026"));
        assertTrue(main instanceof MainActivity);
        String guardado = SharedPreferencesUtil.getSharePreference("loggedUser", main);
        // The stored JSON keeps the trainer under personalTrainer, and once it is present a new
        // splash goes straight to Main.
        assertEquals("Paulo Treinador", new JSONObject(guardado).getJSONObject("personalTrainer").getString("name"));

        assertTrue(esperaProxima(abre(SplashActivity.class)) instanceof MainActivity);
    }

    @Test
    public void loginRecusadoMostraMensagemEFica() throws Exception {
        LoginActivity login = preencheLogin("pt@treino.com", "errada");
        // The progress dialog shown during the request is skipped so that the error alert is read.
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.msg_account_usuario_senha_invalida), shadowOf(dialogo).getMessage().toString());
        // A refused login opens no screen and stores no user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SharedPreferencesUtil.getSharePreference("loggedUser", login));
    }

    @Test
    public void emailVazioEMarcadoENadaEEnviado() throws Exception {
        LoginActivity login = preencheLogin("", "senha1");
        // The empty email is flagged at once. After the pause no dialog of any kind has appeared,
        // not even a progress dialog, so no request was started.
        assertNotNull(((EditText) login.findViewById(R.id.editEmail)).getError());
        Thread.sleep(300);
        espera(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
