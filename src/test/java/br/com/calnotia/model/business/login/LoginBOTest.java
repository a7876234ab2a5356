/*
 * Runs LoginBOImpl against the ServidorSubstituto that Ambiente starts, so each login is answered
 * from in-memory accounts. Every test gets a fresh environment, with one trainer account and one
 * athlete account created before it and the environment stopped after it. Tests then change an
 * account on the server (inactive, overdue, not activated) and check which string resource the
 * refusal carries.
 */
package br.com.calnotia.model.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ServidorSubstituto;
import br.com.calnotia.Ambiente;
import br.com.calnotia.activity.R;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.exceptions.UserAuthorizotionException;

@RunWith(RobolectricTestRunner.class)
public class LoginBOTest {

    private Ambiente ambiente;
    private ServidorSubstituto servidor;
    private LoginBO loginBO;

    @Before
    public void inicia() throws Exception {
        ambiente = new Ambiente();
        servidor = ambiente.servidor;
        loginBO = (LoginBO) LoginBOImpl.getInstance(RuntimeEnvironment.getApplication());
        servidor.criaContaPersonal("pt@treino.com", "senha1", "Paulo Treinador", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        servidor.criaContaAtleta("ana@treino.com", "senha2", "Ana Atleta", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
    }

    @After
    public void para() {
        ambiente.para();
    }

    private User usuario(String email, String senha) {
        User u = new User();
        u.setEmail(email);
        u.setPassword(senha);
        return u;
    }

    /**
     * Fails unless login throws UserAuthorizotionException whose Android message is exactly the
     * given resource id, so a refusal given for a different reason also fails the test.
     */
    private void recusa(String email, String senha, int mensagem) throws Exception {
        try {
            loginBO.userValidate(usuario(email, senha));
            fail("login aceito: " + email);
        } catch (UserAuthorizotionException e) {
            assertEquals(Integer.valueOf(mensagem), e.getAndroidMessage());
        }
    }

    @Test
    public void aceitaContaAtivaDeTreinadorEDeAtleta() throws Exception {
        User pt = loginBO.userValidate(usuario("pt@treino.com", "senha1"));
        assertEquals("Paulo Treinador", pt.getPersonalTrainer().getName());
        assertNull(pt.getAthlete());
        assertNotNull(pt.getToken());

        User at = loginBO.userValidate(usuario("ana@treino.com", "senha2"));
        assertEquals("Ana Atleta", at.getAthlete().getName());
        assertNull(at.getPersonalTrainer());
    }

    @Test
    public void senhaEEmailComCaracteresReservadosChegamInteiros() throws Exception {
        // The characters +, & and % must reach the server unaltered. Otherwise the e-mail is not
        // found or the password does not match, and the athlete name is never returned.
        servidor.criaContaAtleta("bia+treino@treino.com", "Sol&Mar+10%", "Bia Atleta", Ambiente.NASCIMENTO, 1, Ambiente.PAGO_ATE);
        assertEquals("Bia Atleta", loginBO.userValidate(usuario("bia+treino@treino.com", "Sol&Mar+10%")).getAthlete().getName());
    }

    @Test
    public void recusaEmailSenhaContaInativaEVencida() throws Exception {
        // The unknown e-mail and the wrong password must map to different messages, so the two
        // failures are told apart.
        recusa("ninguem@treino.com", "x", R.string.msg_account_usuario_nao_encontrado);
        recusa("pt@treino.com", "errada", R.string.msg_account_usuario_senha_invalida);

        servidor.inativaConta("ana@treino.com");
        recusa("ana@treino.com", "senha2", R.string.msg_account_conta_inativa);

        // The paid-up date is set to yesterday, and today is after it, so the account counts as
        // overdue.
        servidor.alteraVencimento("pt@treino.com", LocalDate.now().minusDays(1));
        recusa("pt@treino.com", "senha1", R.string.msg_account_conta_vencida);
    }

    @Test
    public void contaNaoAtivadaERecusadaTambemPeloSistema() throws Exception {
        // A not-activated account is refused both by password login and by userValidateSystem,
        // which sends no password and is judged on the account's state alone.
        servidor.marcaNaoAtivada("pt@treino.com");
        recusa("pt@treino.com", "senha1", R.string.msgs_account_usuario_nao_ativado);
        try {
            loginBO.userValidateSystem(usuario("pt@treino.com", null));
            fail("revalidação aceita");
        } catch (UserAuthorizotionException e) {
            assertEquals(Integer.valueOf(R.string.msgs_account_usuario_nao_ativado), e.getAndroidMessage());
        }
    }
}
