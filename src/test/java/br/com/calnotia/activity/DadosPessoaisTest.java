/*
 * Tests the personal data screen opened from Main. The athlete's edits are validated and confirmed
 * in a dialog, then written into the loggedUser JSON in shared preferences with alterado set.
 * Running SendDataService's task by hand uploads them and clears that flag, and logging in again
 * returns the server's copy for comparison. Other tests cover a trainer viewing a chosen athlete
 * read-only, the offline case and a profile with a null birthday. Each test creates its own
 * Ambiente seeded with one athlete account.
 */
package br.com.calnotia.activity;

import static br.com.calnotia.Ambiente.abre;
import static br.com.calnotia.Ambiente.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.calnotia.Ambiente;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.service.SendDataService;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.SharedPreferencesUtil;

/** Personal data (PersonalInfornationsActivity from Main), kept locally and uploaded by SendDataService. */
@RunWith(RobolectricTestRunner.class)
public class DadosPessoaisTest {

    private Ambiente ambiente;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        // Only the athlete is seeded; tests that need a trainer create that account themselves.
        ambiente.servidor.criaContaAtleta("ana@treino.com", "senha2", "Ana Atleta", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
    }

    @After
    public void para() {
        ambiente.para();
    }

    /** Main -> btoDadosPessoais, waiting for the screen to load its data. */
    private static PersonalInfornationsActivity abreDados() throws InterruptedException {
        MainActivity main = abre(MainActivity.class);
        main.findViewById(R.id.btoDadosPessoais).performClick();
        PersonalInfornationsActivity dados = (PersonalInfornationsActivity) Ambiente.proxima(main);
        // A non-empty name header marks the data as loaded, so the offline test, where loading
        // fails, cannot use this helper.
        espera(() -> ((TextView) dados.findViewById(R.id.nomeTopo)).getText().length() > 0);
        return dados;
    }

    /**
     * Fields are looked up inside the athlete section because the personal section holds views
     * with the same ids.
     */
    private static void escreve(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(R.id.accordion_view_athlete).findViewById(id)).setText(texto);
    }

    /**
     * Validation errors appear on the fields only after this confirmation, as the required-fields
     * test shows.
     */
    private static void salva(Activity tela) {
        tela.findViewById(R.id.btoSave).performClick();
        AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tela.getString(R.string.msg_confirm_dados_pessoais), shadowOf(confirma).getMessage().toString());
        confirma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parses the stored preference again on every call, so it reflects later writes.
     */
    private static JSONObject guardado() throws Exception {
        return new JSONObject(SharedPreferencesUtil.getSharePreference("loggedUser", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void dadosAlteradosComFotoSaoGuardadosEEnviadosPeloSendDataService() throws Exception {
        ambiente.loga("ana@treino.com", "senha2");
        PersonalInfornationsActivity dados = abreDados();
        assertEquals("Ana Atleta", ((TextView) dados.findViewById(R.id.nomeTopo)).getText().toString());
        escreve(dados, R.id.editNome, "Ana Maria Atleta");
        escreve(dados, R.id.editOcupacao, "Professora");
        escreve(dados, R.id.editLogradouro, "Rua das Flores");
        escreve(dados, R.id.editNumero, "12");
        escreve(dados, R.id.editBairro, "Centro");
        escreve(dados, R.id.editCidade, "Brasília");
        escreve(dados, R.id.editUf, "DF");
        escreve(dados, R.id.editPais, "Brasil");

        dados.findViewById(R.id.photo).performClick();
        Intent pedido = shadowOf(dados).getNextStartedActivity();
        // The picture request is answered with a 20x20 bitmap in the data extra; the test then
        // waits until the dialog shown while the picture is handled has been dismissed.
        Intent foto = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        shadowOf(dados).receiveResult(pedido, Activity.RESULT_OK, foto);
        espera(() -> ShadowAlertDialog.getLatestDialog() != null && !ShadowAlertDialog.getLatestDialog().isShowing());

        salva(dados);
        // Saving completes asynchronously, hence the waiting variant rather than proxima.
        Activity main = Ambiente.esperaProxima(dados);
        assertTrue(main instanceof MainActivity);
        // alterado true marks local changes that have not been uploaded yet.
        assertTrue(guardado().getBoolean("alterado"));
        assertEquals("Ana Maria Atleta", guardado().getJSONObject("athlete").getString("name"));

        // Runs the upload task on the test thread instead of through the service, so its effects
        // are visible when run returns.
        new SendDataService.SendServiceTask(RuntimeEnvironment.getApplication()).run();

        User lido = new User(guardado());
        // After the upload the local copy is no longer marked changed and still holds the photo
        // bytes.
        assertFalse(lido.isAlterado());
        assertNotNull(lido.getAthlete().getPhoto());
        // Logging in again returns the server's copy; the house number typed as "12" comes back as
        // Long 12, and the photo bytes must equal the local ones.
        User doServidor = ambiente.loga("ana@treino.com", "senha2");
        assertEquals("Ana Maria Atleta", doServidor.getAthlete().getName());
        assertEquals("Professora", doServidor.getAthlete().getOcupation());
        assertEquals(Long.valueOf(12), doServidor.getAthlete().getAddress().getNumber());
        assertEquals("Brasília", doServidor.getAthlete().getAddress().getCity());
        assertTrue(java.util.Arrays.equals(lido.getAthlete().getPhoto(), doServidor.getAthlete().getPhoto()));
    }

    @Test
    public void camposObrigatoriosVaziosNaoGuardam() throws Exception {
        ambiente.loga("ana@treino.com", "senha2");
        PersonalInfornationsActivity dados = abreDados();
        escreve(dados, R.id.editNome, "");
        escreve(dados, R.id.editLogradouro, "Rua das Flores");
        // An emptied name and an empty house number both fail validation, so nothing is stored as
        // changed and no screen opens.
        salva(dados);
        EditText nome = (EditText) dados.findViewById(R.id.accordion_view_athlete).findViewById(R.id.editNome);
        EditText numero = (EditText) dados.findViewById(R.id.accordion_view_athlete).findViewById(R.id.editNumero);
        assertNotNull(nome.getError());
        assertNotNull(numero.getError());
        assertFalse(guardado().getBoolean("alterado"));
        assertEquals(null, shadowOf(dados).getNextStartedActivity());
    }

    /** Ana's account, then her trainer logged in with Ana chosen, as the athlete picker leaves her. */
    private void treinadorEscolheAAna() throws Exception {
        User ana = ambiente.loga("ana@treino.com", "senha2");
        ambiente.servidor.criaContaPersonal("pt@treino.com", "senha1", "Paulo Treinador", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        ambiente.loga("pt@treino.com", "senha1");
        // The screen reads this athlete object from the context instead of the logged-in trainer's
        // own data.
        AppContext.getInstance().addContextProperties("athlete", ana.getAthlete());
    }

    @Test
    public void treinadorVeDadosDoAtletaSemPoderGravar() throws Exception {
        treinadorEscolheAAna();
        PersonalInfornationsActivity dados = abreDados();
        assertEquals("Ana Atleta", ((TextView) dados.findViewById(R.id.nomeTopo)).getText().toString());
        // A trainer may view but not save: the save button is hidden while the athlete section
        // stays visible.
        assertEquals(View.GONE, dados.findViewById(R.id.btoSave).getVisibility());
        assertEquals(View.VISIBLE, dados.findViewById(R.id.accordion_view_athlete).getVisibility());
    }

    @Test
    public void semConexaoOTreinadorNaoVeOsPropriosDadosNoLugarDosDoAtleta() throws Exception {
        treinadorEscolheAAna();
        MainActivity main = abre(MainActivity.class);
        // The network goes off only after Main has opened, and the reset clears earlier dialogs so
        // the wait sees only dialogs from this point on.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowAlertDialog.reset();
        main.findViewById(R.id.btoDadosPessoais).performClick();
        PersonalInfornationsActivity dados = (PersonalInfornationsActivity) Ambiente.proxima(main);
        espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(dados.getString(R.string.msg_erro_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The header stays empty instead of showing the trainer's own data, and confirming the
        // error alert closes the screen.
        assertEquals("", ((TextView) dados.findViewById(R.id.nomeTopo)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dados.isFinishing());
    }

    @Test
    public void perfilSemDataDeNascimentoAbreEGrava() throws Exception {
        ambiente.servidor.criaContaPersonal("pt@treino.com", "senha1", "Paulo Treinador", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        // The User returned by loga has its birthday cleared, and the screen then shows an empty
        // date field.
        ambiente.loga("pt@treino.com", "senha1").getPersonalTrainer().setBirthday(null);
        PersonalInfornationsActivity dados = abreDados();
        View pessoal = dados.findViewById(R.id.accordion_view_personal);
        assertEquals("", ((TextView) pessoal.findViewById(R.id.datePickerNascimento)).getText().toString());
        // Every address field of the personal section is set to "1" so that validation passes.
        int[] endereco = {R.id.editLogradouro, R.id.editNumero, R.id.editBairro, R.id.editCidade, R.id.editUf, R.id.editPais};
        for (int campo : endereco) {
            ((EditText) pessoal.findViewById(campo)).setText("1");
        }
        salva(dados);
        assertTrue(Ambiente.esperaProxima(dados) instanceof MainActivity);
        // The stored birthday is a JSON null.
        assertTrue(guardado().getJSONObject("personalTrainer").isNull("birthday"));
    }
}
