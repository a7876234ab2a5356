// Stand-in for the Pro-Treino backend (not the real one): the user/* notification calls of UserBOImp (send, push, resolve),
// with the expiration notices a trainer gets for his athletes' programs and evaluations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class ModuloNotificacao {

    private final ServidorSubstituto servidor;
    /** Notifications by id, as Notification(JSONObject) reads them (start/finish in ms); the receiver's account apart. */
    private final Map<Long, JsonObject> notificacoes = new LinkedHashMap<>();
    private final Map<Long, Conta> destinatarios = new LinkedHashMap<>();

    ModuloNotificacao(ServidorSubstituto servidor) {
        this.servidor = servidor;
    }

    void registra() {
        servidor.registra("POST", "user/sendNotification", this::envia);
        servidor.registra("GET", "user/push", this::pendentes);
        servidor.registra("POST", "user/resolve", this::resolve);
    }

    /**
     * {"token","object":Notification}: stored as PENDING for its receiver, idUser = the athlete's or trainer's id
     * (not the user id) and nameUser = its kind, "AT" or "PT".
     */
    private JsonObject envia(Requisicao req) throws Recusa {
        req.conta();
        JsonElement objeto = req.corpoObjeto().get("object");
        if (objeto == null || !objeto.isJsonObject()) {
            throw Recusa.erro("Notificação não informada.");
        }
        JsonObject recebida = objeto.getAsJsonObject();
        if (vazio(recebida.get("description")) || vazio(recebida.get("type"))) {
            throw Recusa.erro("Mensagem não informada.");
        }
        Conta destinatario = vazio(recebida.get("idUser")) || vazio(recebida.get("nameUser")) ? null
                : destinatario(recebida.get("nameUser").getAsString(), recebida.get("idUser").getAsString());
        if (destinatario == null) {
            throw Recusa.erro("Destinatário não encontrado.");
        }
        long id = servidor.novoId();
        JsonObject notificacao = new JsonObject();
        notificacao.addProperty("id", id);
        notificacao.add("description", recebida.get("description"));
        notificacao.addProperty("start", vazio(recebida.get("start")) ? System.currentTimeMillis() : data(recebida.get("start").getAsString()));
        notificacao.add("finish", JsonNull.INSTANCE);
        notificacao.add("item", vazio(recebida.get("item")) ? JsonNull.INSTANCE : recebida.get("item"));
        notificacao.add("type", recebida.get("type"));
        notificacao.addProperty("status", "PENDING");
        notificacao.add("idUser", recebida.get("idUser"));
        notificacao.add("nameUser", recebida.get("nameUser"));
        notificacao.addProperty("versao", 0);
        notificacoes.put(id, notificacao);
        destinatarios.put(id, destinatario);
        return Resposta.ok();
    }

    /** For the other modules: the notification (id, status and versao apart) stored as PENDING for its receiver. */
    void adiciona(JsonObject notificacao, Conta destinatario) {
        long id = servidor.novoId();
        notificacao.addProperty("id", id);
        notificacao.addProperty("status", "PENDING");
        notificacao.addProperty("versao", 0);
        notificacoes.put(id, notificacao);
        destinatarios.put(id, destinatario);
    }

    /**
     * For the other modules: a PENDING expiration notice (EXPIRATION_PROGRAM_TRAIN, EXPIRATION_EVALUATION) about the athlete's
     * item, "<oQue> de <athlete> venceu em dd/MM/yyyy.", unless one of this type and item was ever raised (resolved or dispensed).
     */
    void avisaVencimento(String tipo, long item, JsonObject atleta, String oQue, LocalDate venceu, Conta personal) {
        for (JsonObject existente : notificacoes.values()) {
            if (tipo.equals(existente.get("type").getAsString()) && !vazio(existente.get("item")) && existente.get("item").getAsLong() == item) {
                return;
            }
        }
        JsonObject aviso = new JsonObject();
        aviso.addProperty("description", oQue + " de " + atleta.get("name").getAsString() + " venceu em "
                + venceu.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + ".");
        aviso.addProperty("start", System.currentTimeMillis());
        aviso.add("finish", JsonNull.INSTANCE);
        aviso.addProperty("item", item);
        aviso.addProperty("type", tipo);
        aviso.add("idUser", atleta.get("id"));
        aviso.addProperty("nameUser", "AT");
        adiciona(aviso, personal);
    }

    /** token: the caller's notifications still pending; a trainer's expiration notices are raised first. */
    private JsonObject pendentes(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        if (conta.isPersonal()) {
            servidor.treino.avisaVencidos(conta);
            servidor.avaliacao.avisaVencidas(conta);
        }
        JsonArray lista = new JsonArray();
        for (Map.Entry<Long, JsonObject> item : notificacoes.entrySet()) {
            if (destinatarios.get(item.getKey()) == conta && "PENDING".equals(item.getValue().get("status").getAsString())) {
                lista.add(item.getValue().deepCopy());
            }
        }
        return Resposta.ok(lista);
    }

    /** {"token","object":[Notification]}: the caller's ones among them become COMPLETED; others are left alone. */
    private JsonObject resolve(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        JsonElement objeto = req.corpoObjeto().get("object");
        if (objeto == null || !objeto.isJsonArray()) {
            throw Recusa.erro("Notificações não informadas.");
        }
        for (JsonElement item : objeto.getAsJsonArray()) {
            JsonElement id = item.isJsonObject() ? item.getAsJsonObject().get("id") : null;
            JsonObject notificacao = vazio(id) ? null : notificacoes.get(id.getAsLong());
            if (notificacao != null && destinatarios.get(id.getAsLong()) == conta) {
                notificacao.addProperty("status", "COMPLETED");
                notificacao.addProperty("finish", System.currentTimeMillis());
            }
        }
        return Resposta.ok();
    }

    private Conta destinatario(String tipo, String idPessoa) {
        for (Conta conta : servidor.getContas().todas()) {
            if (conta.tipo.equals(tipo) && conta.pessoa.get("id").getAsString().equals(idPessoa)) {
                return conta;
            }
        }
        return null;
    }

    /** The app's dates: "ddMMyyyy-HHmmss" in the device's time zone. */
    private static long data(String texto) throws Recusa {
        try {
            return new SimpleDateFormat("ddMMyyyy-HHmmss", Locale.ROOT).parse(texto).getTime();
        } catch (ParseException e) {
            throw Recusa.erro("Data inválida.");
        }
    }

    private static boolean vazio(JsonElement valor) {
        return valor == null || valor.isJsonNull() || valor.getAsString().trim().isEmpty();
    }
}
