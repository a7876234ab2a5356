/*
 * Wraps the server's user operations as blocking calls that return parsed results or throw
 * AppException. Each public method first checks connectivity with verificaConexao and throws the
 * no-internet message when offline. It then either GETs a URL with query parameters or POSTs a
 * JSON body built by getGson, often wrapping the token and payload in ParametersServiceTO. Every
 * reply is an envelope with status, message and object fields. Write operations decode it through
 * trataResposta, which returns the message on OK and throws otherwise; lookups use extraiUsuario
 * or push's own parsing, which return null for empty or unmatched replies and throw only on
 * Unauthorized.
 */
package br.com.calnotia.model.business.user;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.activity.R;
import br.com.calnotia.model.business.BaseBO;
import br.com.calnotia.model.business.BaseBOImpl;
import br.com.calnotia.model.business.ParametersServiceTO;
import br.com.calnotia.model.domain.Athlete;
import br.com.calnotia.model.domain.Notification;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.exceptions.AppException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class UserBOImp extends BaseBOImpl implements UserBO, BaseBO {

    /**
     * Base of every endpoint: each method appends the operation name and, for GETs, the query
     * string.
     */
    private static final String URL_USER = "http://api.fitness-app.example/restful-services/user/";

    /**
     * One instance shared by all callers, created on the first getInstanceBO call.
     */
    protected static BaseBO instance = null;

    /** Construtor private para implementar o singleton */
    private UserBOImp() {
    }

    /** Método que retorna a instancia singleton dessa classe */
    public static BaseBO getInstanceBO(Context context) {
        // The context is replaced on every call, so later requests use whatever context the most
        // recent caller passed.
        if (instance == null) {
            instance = new UserBOImp();
        }
        ((BaseBOImpl) instance).setContext(context);
        return instance;
    }

    @Override
    public void createNewUser(User user) throws Exception {
        // The check runs before any request, so nothing is sent while offline; AppException here
        // carries a string resource id rather than text.
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        // The user is posted without a ParametersServiceTO wrapper, unlike saveUser; the returned
        // message is dropped, but a non-OK status still throws inside trataResposta.
        String resposta = post(URL_USER + "createNewUser", getGson().toJson(user));
        trataResposta(resposta);
    }

    @Override
    public User getFullUser(String token, Long id, String type) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        // Parameters are joined as text, so a null id is sent as the word null.
        String resposta = get(URL_USER + "getFullUser?token=" + token + "&id=" + id + "&type=" + type);
        return extraiUsuario(resposta);
    }

    @Override
    public User getAthleteByExternalCode(String token, String externalCode) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        // externalCode is URL-encoded as UTF-8 so characters such as spaces or & stay inside the
        // parameter value.
        String resposta = get(URL_USER + "getAthleteByExternalCode?token=" + token + "&externalCode=" + URLEncoder.encode(externalCode, "UTF-8"));
        return extraiUsuario(resposta);
    }

    @Override
    public String saveAthleteUser(String token, Athlete athlete) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        // Returns the server's message on success, or an empty string when the reply has none.
        String resposta = post(URL_USER + "saveAthleteUser", getGson().toJson(new ParametersServiceTO(token, athlete)));
        return trataResposta(resposta);
    }

    @Override
    public String removeAthleteUser(String token, Long idAthlete) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        String resposta = get(URL_USER + "removeAthleteUser?token=" + token + "&id=" + idAthlete);
        return trataResposta(resposta);
    }

    @Override
    public String resetPasswd(String token, Long id, String type) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        String resposta = get(URL_USER + "resetPasswd?token=" + token + "&id=" + id + "&type=" + type);
        return trataResposta(resposta);
    }

    @Override
    public void saveUser(User user) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        // The token is read from the user itself, so user must not be null.
        String resposta = post(URL_USER + "saveUser", getGson().toJson(new ParametersServiceTO(user.getToken(), user)));
        trataResposta(resposta);
    }

    @Override
    public String sendNotification(String token, Notification notification) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        String resposta = post(URL_USER + "sendNotification", getGson().toJson(new ParametersServiceTO(token, notification)));
        return trataResposta(resposta);
    }

    @Override
    public List<Notification> push(String token) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        String resposta = get(URL_USER + "push?token=" + token);
        // An empty reply yields null instead of an error, the same as extraiUsuario and unlike
        // trataResposta.
        if (resposta == null || "".equals(resposta)) {
            return null;
        }
        JSONObject response = new JSONObject(resposta);
        // Status is matched with contains, so any text containing OK is accepted. Only OK returns
        // a list, Unauthorized throws with the server message, and any other status returns null.
        if (response.getString("status").contains("OK")) {
            return extractedNotifications(response.getJSONArray("object"));
        }
        if (response.getString("status").contains("Unauthorized")) {
            throw new AppException(response.getString("message"));
        }
        return null;
    }

    @Override
    public void resolve(String token, List<Notification> notifications) throws Exception {
        if (!verificaConexao()) {
            throw new AppException(R.string.msg_sem_internet);
        }
        String resposta = post(URL_USER + "resolve", getGson().toJson(new ParametersServiceTO(token, notifications)));
        trataResposta(resposta);
    }

    @Override
    public List<Notification> extractedNotifications(JSONArray notifications) throws Exception {
        // Never returns null: a null array gives an empty list, and each element is built by the
        // Notification(JSONObject) constructor in array order.
        List<Notification> list = new ArrayList<Notification>();
        if (notifications != null) {
            for (int i = 0; i < notifications.length(); i++) {
                list.add(new Notification(notifications.getJSONObject(i)));
            }
        }
        return list;
    }

    /** User do "object" de uma resposta OK; null se nao encontrado. */
    private User extraiUsuario(String resposta) throws Exception {
        if (resposta == null || "".equals(resposta)) {
            return null;
        }
        JSONObject response = new JSONObject(resposta);
        if (response.getString("status").contains("OK")) {
            // A JSON null under object reads back through getString as the text null, so a
            // not-found user returns null here before getJSONObject is reached.
            if ("null".equals(response.getString("object"))) {
                return null;
            }
            return new User(response.getJSONObject("object"));
        }
        if (response.getString("status").contains("Unauthorized")) {
            throw new AppException(response.getString("message"));
        }
        return null;
    }

    /** Resposta de operacoes de gravacao/remocao: devolve a mensagem se OK, senao levanta AppException. */
    private String trataResposta(String resposta) throws Exception {
        // An empty reply to a write is treated as a connection error, never as success.
        if (resposta == null || "".equals(resposta)) {
            throw new AppException(R.string.msg_erro_internet);
        }
        JSONObject response = new JSONObject(resposta);
        String status = response.getString("status");
        if (status.contains("OK")) {
            return response.optString("message", "");
        }
        // The error text falls back to the status itself, so {"status":"ERROR"} with no message
        // throws AppException("ERROR").
        throw new AppException(response.optString("message", status));
    }

    private Gson getGson() {
        // A new Gson is built per call: nulls are written out, dates use the ddMMyyyy-HHmmss
        // pattern, and byte arrays go through BaseActivity's type adapter.
        return new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss")
                .registerTypeHierarchyAdapter(byte[].class, new BaseActivity.ByteArrayToBase64TypeAdapter()).create();
    }
}
