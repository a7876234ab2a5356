/*
 * Handles login and account requests against the REST server. Each method first checks
 * connectivity through the inherited verificaConexao. It then sends a GET with URL-encoded query
 * parameters, or a POST of Gson-serialized JSON, and parses the reply as a JSONObject with
 * "status" and "message" keys. Failures become AppException or UserAuthorizotionException, which
 * carry either a string resource id or the server's message. The singleton lives in the static
 * field inherited from BaseBOImpl.
 */
package br.com.calnotia.model.business.login;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.calnotia.activity.R;
import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.business.BaseBOImpl;
import br.com.calnotia.model.domain.Contact;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.exceptions.AppException;
import br.com.calnotia.model.exceptions.UserAuthorizotionException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class LoginBOImpl extends BaseBOImpl implements LoginBO, BaseBO {

    /**
     * Sent as the systemKey query parameter by userValidateSystem, appended without URL encoding.
     */
    public static final String SYSTEM_KEY = "SYSTEM_KEY_PLACEHOLDER";

    private LoginBOImpl() {

    }

    /**
     * Fills the inherited static instance only when it is null, and resets the context on every
     * call.
     */
    public static BaseBO getInstance(Context context) {
        if (instance == null) {
            instance = new LoginBOImpl();
        }
        ((BaseBOImpl) instance).setContext(context);
        return instance;
    }

    @Override
    public User userValidate(User user) throws Exception {
        // Checked before user.getEmail() is called, so a null user yields an app error instead of
        // a NullPointerException.
        if (user == null) {
            throw new AppException(R.string.msg_usuario_nulo);
        }

        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }

        // Both values are URL-encoded as UTF-8 so that spaces or '&' cannot break the query
        // string; for example, "a b&c" is sent as "a+b%26c".
        String resposta = this.get("http://www.app-server.example/restful-services/login/do?email=" + URLEncoder.encode(user.getEmail(), "UTF-8") + "&passwd="
                + URLEncoder.encode(user.getPassword(), "UTF-8"));

        // A null or empty body skips all the checks and falls through to the generic exception at
        // the end.
        if (resposta != null && !"".equals(resposta)) {
            JSONObject response = new JSONObject(resposta);
            // The match uses contains, so any status that includes "OK" counts as success, and the
            // "object" payload is turned into a User.
            if (response.getString("status").contains("OK")) {
                User usr = new User(response.getJSONObject("object"));
                return usr;
            } else if (response.getString("message").equals("msg.account.conta.inativa")) {
                throw new UserAuthorizotionException(R.string.msg_account_conta_inativa);
            } else if (response.getString("message").equals("msg.account.conta.inativa.pai")) {
                throw new UserAuthorizotionException(R.string.msg_account_conta_inativa_pai);
            } else if (response.getString("message").equals("msgs.account.usuario.nao.ativado")) {
                throw new UserAuthorizotionException(R.string.msgs_account_usuario_nao_ativado);
            } else if (response.getString("message").equals("msg.account.conta.vencida")) {
                throw new UserAuthorizotionException(R.string.msg_account_conta_vencida);
            } else if (response.getString("message").equals("msgs.account.usuario.nao.encontrado")) {
                throw new UserAuthorizotionException(R.string.msg_account_usuario_nao_encontrado);
            } else if (response.getString("message").equals("msgs.account.usuario.senha.invalida")) {
                throw new UserAuthorizotionException(R.string.msg_account_usuario_senha_invalida);
            } else if (response.getString("status").equals("Unauthorized")) {
                throw new UserAuthorizotionException(response.getString("message"));
            }
        }
        // Any other status, or an empty response, ends here with an empty message.
        throw new UserAuthorizotionException("");
    }

    @Override
    public User userValidateSystem(final User user) throws Exception {
        if (user == null) {
            throw new AppException(R.string.msg_usuario_nulo);
        }

        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }

        // Only the email is encoded; SYSTEM_KEY replaces the password as the credential.
        String resposta = this.get("http://www.app-server.example/restful-services/login/loginSystem?email=" + URLEncoder.encode(user.getEmail(), "UTF-8") + "&systemKey=" + SYSTEM_KEY);

        if (resposta != null && !"".equals(resposta)) {
            JSONObject response = new JSONObject(resposta);
            if (response.getString("status").contains("OK")) {
                User usr = new User(response.getJSONObject("object"));
                return usr;
            } else if (response.getString("message").equals("msg.account.conta.inativa")) {
                throw new UserAuthorizotionException(R.string.msg_account_conta_inativa);
            } else if (response.getString("message").equals("msg.account.conta.inativa.pai")) {
                throw new UserAuthorizotionException(R.string.msg_account_conta_inativa_pai);
            } else if (response.getString("message").equals("msgs.account.usuario.nao.ativado")) {
                throw new UserAuthorizotionException(R.string.msgs_account_usuario_nao_ativado);
            } else if (response.getString("message").equals("msg.account.conta.vencida")) {
                throw new UserAuthorizotionException(R.string.msg_account_conta_vencida);
            } else if (response.getString("status").equals("Unauthorized")) {
                throw new UserAuthorizotionException(response.getString("message"));
            }
        }
        throw new UserAuthorizotionException("");
    }

    @Override
    public void sendContact(final Contact contact) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }

        // serializeNulls sends null fields as JSON null, and dates use the same pattern as
        // sdfJson.
        Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").create();
        String jsonSend = gson.toJson(contact);

        String resposta = this.post("http://www.app-server.example/restful-services/login/call", jsonSend);
        // The body is parsed without a null or empty check, so an empty reply makes the JSONObject
        // constructor throw.
        JSONObject response = new JSONObject(resposta);

        // The status is upper-cased before each check, so "error", "Unauthorized" and "Internal
        // Server Error" match in any case; any other status counts as success and the method
        // returns normally.
        if (response.getString("status").toUpperCase().contains("ERROR")
                || response.getString("status").toUpperCase().contains("Unauthorized".toUpperCase())
                || response.getString("status").toUpperCase()
                .contains("Internal Server Error".toUpperCase())) {

            throw new AppException(response.getString("message"));
        }
    }

    @Override
    public void alterPasswd(final String email) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }

        String resposta = this.get("http://www.app-server.example/restful-services/login/alterPasswd?email=" + URLEncoder.encode(email, "UTF-8"));
        JSONObject response = new JSONObject(resposta);

        if (response.getString("status").toUpperCase().contains("ERROR")
                || response.getString("status").toUpperCase().contains("Unauthorized".toUpperCase())
                || response.getString("status").toUpperCase()
                .contains("Internal Server Error".toUpperCase())) {

            throw new AppException(response.getString("message"));
        }
    }

    @Override
    public void enviarPreCadastro(final String nome, final String email, final String telefone) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }

        // Spaces in the name become underscores before encoding, so "First Last" is sent as
        // "First_Last"; the email and phone are encoded unchanged.
        String resposta = this.get("http://www.app-server.example/restful-services/login/preRegister?name=" + URLEncoder.encode(nome.replace(" ", "_"), "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&telefone="
                + URLEncoder.encode(telefone, "UTF-8"));
        JSONObject response = new JSONObject(resposta);

        if (response.getString("status").toUpperCase().contains("ERROR")
                || response.getString("status").toUpperCase().contains("Unauthorized".toUpperCase())
                || response.getString("status").toUpperCase()
                .contains("Internal Server Error".toUpperCase())) {

            throw new AppException(response.getString("message"));
        }
    }
}
