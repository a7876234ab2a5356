// Stand-in for the Pro-Treino backend (not the real one): the bodyState/* calls of EvaluationBOImp (body evaluations).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Body states stored per athlete (the athlete's "id"), and per academy the configuration the evaluations read
 * (steps, adipometer method, cycle protocol, question groups).
 */
public class ModuloAvaliacao {

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("ddMMyyyy-HHmmss");
    private static final List<String> NAO_NUMERAR = Arrays.asList("athlete", "appraiser", "group", "question", "configuration");

    private final ServidorSubstituto servidor;
    /** id of the body state -> the body state as saved (dates in ms), athlete and appraiser kept as {"id"}. */
    private final Map<Long, JsonObject> avaliacoes = new LinkedHashMap<>();
    private final Map<Long, JsonObject> configuracoes = new HashMap<>();

    ModuloAvaliacao(ServidorSubstituto servidor) {
        this.servidor = servidor;
    }

    ModuloAvaliacao registra() {
        servidor.registra("GET", "bodyState/searchBodyStates", this::busca);
        servidor.registra("GET", "bodyState/getFullBodyState", this::completa);
        servidor.registra("GET", "bodyState/getBodyStateConfiguration", this::configuracao);
        servidor.registra("POST", "bodyState/save", this::salva);
        servidor.registra("GET", "bodyState/remove", this::remove);
        return this;
    }

    /** The academy's configuration (Gson field names of BodyStateConfiguration); groups and questions get ids. */
    public void defineConfiguracao(long academia, String json) {
        synchronized (servidor) {
            JsonObject conf = JsonParser.parseString(json).getAsJsonObject();
            numera(conf);
            configuracoes.put(academia, conf);
        }
    }

    /** The body states of the athlete with this e-mail as stored (full, copies), oldest first. */
    public List<JsonObject> avaliacoesDoAtleta(String email) {
        synchronized (servidor) {
            long idAtleta = id(servidor.getContas().buscaExistente(email));
            List<JsonObject> lista = new ArrayList<>();
            for (JsonObject avaliacao : avaliacoes.values()) {
                if (idAtleta(avaliacao) == idAtleta) {
                    lista.add(saida(avaliacao));
                }
            }
            return lista;
        }
    }

    /** For user/push: each athlete's latest body state, when this trainer was its appraiser and its validity has passed. */
    void avisaVencidas(Conta personal) {
        Map<Long, JsonObject> ultimas = new HashMap<>();
        for (JsonObject avaliacao : avaliacoes.values()) {
            JsonObject anterior = ultimas.get(idAtleta(avaliacao));
            if (anterior == null || anterior.get("dateEvaluation").getAsLong() <= avaliacao.get("dateEvaluation").getAsLong()) {
                ultimas.put(idAtleta(avaliacao), avaliacao);
            }
        }
        for (JsonObject avaliacao : ultimas.values()) {
            JsonElement avaliador = avaliacao.get("appraiser");
            JsonElement atleta = atletaOuNulo(idAtleta(avaliacao));
            LocalDate validade = Instant.ofEpochMilli(avaliacao.get("validate").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            if (atleta.isJsonObject() && avaliador.isJsonObject() && avaliador.getAsJsonObject().get("id").getAsLong() == id(personal)
                    && validade.isBefore(LocalDate.now())) {
                servidor.notificacao.avisaVencimento("EXPIRATION_EVALUATION", avaliacao.get("id").getAsLong(), atleta.getAsJsonObject(),
                        "A avaliação nº " + avaliacao.get("evaluationNumber").getAsString(), validade, personal);
            }
        }
    }

    /** token, athlete: the athlete's body states without their parts, newest first. */
    private JsonObject busca(Requisicao req) throws Recusa {
        Conta atleta = atleta(numero(req.parametro("athlete")));
        verificaAcesso(req.conta(), atleta, false);
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject avaliacao : avaliacoes.values()) {
            if (idAtleta(avaliacao) == id(atleta)) {
                JsonObject resumo = saida(avaliacao);
                for (String parte : new String[] {"anamnesis", "bodyComposition", "cardiorespiratory", "flexibility"}) {
                    resumo.add(parte, JsonNull.INSTANCE);
                }
                lista.add(resumo);
            }
        }
        lista.sort((a, b) -> {
            int data = Long.compare(b.get("dateEvaluation").getAsLong(), a.get("dateEvaluation").getAsLong());
            return data != 0 ? data : Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong());
        });
        JsonArray resposta = new JsonArray();
        lista.forEach(resposta::add);
        return Resposta.ok(resposta);
    }

    /** token, bodyState (id): the whole body state. */
    private JsonObject completa(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        JsonObject avaliacao = existente(req.parametro("bodyState"));
        verificaAcesso(conta, atleta(idAtleta(avaliacao)), false);
        return Resposta.ok(saida(avaliacao));
    }

    /** token, academy: the configuration of the caller's academy (a plain default until one is set). */
    private JsonObject configuracao(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        long academia = numero(req.parametro("academy"));
        if (academia != conta.pessoa.get("academyId").getAsLong()) {
            throw Recusa.erro("Academia não encontrada.");
        }
        if (!configuracoes.containsKey(academia)) {
            defineConfiguracao(academia, "{\"id\":null,\"academy\":null,\"adpometerMethod\":\"POLLOCK_7\",\"defaulCicleProcotol\":\"ASTRAND_5\","
                    + "\"steps\":\"[ANAMNESIS,BODY_COMPOSITION,CARDIORRESPIRATORY,FLEXIBILITY]\",\"stepsPrint\":null,"
                    + "\"useAdpometer\":true,\"useParQ\":true,\"usePratice\":true,\"useMedical\":true,\"useFamiliarAid\":true,"
                    + "\"questionsGroup\":[],\"versao\":0}");
        }
        return Resposta.ok(configuracoes.get(academia).deepCopy());
    }

    /** {"token","object":BodyState}: a new one gets ids (also its parts); one with an id replaces the stored one. */
    private JsonObject salva(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        JsonElement objeto = req.corpoObjeto().get("object");
        if (objeto == null || !objeto.isJsonObject()) {
            throw Recusa.erro("Requisição inválida.");
        }
        JsonObject avaliacao = objeto.getAsJsonObject().deepCopy();
        if (avaliacao.get("athlete") == null || !avaliacao.get("athlete").isJsonObject()) {
            throw Recusa.erro("Selecione um atleta.");
        }
        Conta atleta = atleta(avaliacao.getAsJsonObject("athlete").get("id").getAsLong());
        verificaAcesso(conta, atleta, true);
        if (nulo(avaliacao.get("dateEvaluation")) || nulo(avaliacao.get("validate")) || nulo(avaliacao.get("evaluationNumber"))) {
            throw Recusa.erro("Informe a data, a validade e o número da avaliação.");
        }
        if (!"IN_PROGRESS".equals(texto(avaliacao.get("status"))) && !"COMPLETED".equals(texto(avaliacao.get("status")))) {
            throw Recusa.erro("Situação da avaliação inválida.");
        }
        if (!nulo(avaliacao.get("id"))) {
            JsonObject anterior = existente(avaliacao.get("id").getAsString());
            if (idAtleta(anterior) != id(atleta)) {
                throw Recusa.erro("Avaliação não encontrada.");
            }
        }
        avaliacao.add("dateEvaluation", emMilis(avaliacao.get("dateEvaluation")));
        avaliacao.add("validate", emMilis(avaliacao.get("validate")));
        JsonObject anamnese = avaliacao.get("anamnesis") != null && avaliacao.get("anamnesis").isJsonObject() ? avaliacao.getAsJsonObject("anamnesis") : null;
        if (anamnese != null && anamnese.get("groupAnswers") != null && anamnese.get("groupAnswers").isJsonArray()) {
            for (JsonElement grupo : anamnese.getAsJsonArray("groupAnswers")) {
                JsonElement respostas = grupo.getAsJsonObject().get("answes");
                if (respostas != null && respostas.isJsonArray()) {
                    for (JsonElement resposta : respostas.getAsJsonArray()) {
                        resposta.getAsJsonObject().add("dateValue", emMilis(resposta.getAsJsonObject().get("dateValue")));
                    }
                }
            }
        }
        numera(avaliacao);
        avaliacao.add("athlete", referencia(id(atleta)));
        JsonElement avaliador = avaliacao.get("appraiser");
        Conta personal = avaliador != null && avaliador.isJsonObject() && !nulo(avaliador.getAsJsonObject().get("id"))
                ? personal(avaliador.getAsJsonObject().get("id").getAsLong()) : null;
        avaliacao.add("appraiser", personal == null ? JsonNull.INSTANCE : referencia(id(personal)));
        avaliacoes.put(avaliacao.get("id").getAsLong(), avaliacao);
        long numero = avaliacao.get("evaluationNumber").getAsLong();
        JsonElement atual = atleta.pessoa.get("actualEvaluationNumber");
        if (nulo(atual) || atual.getAsLong() < numero) {
            atleta.pessoa.addProperty("actualEvaluationNumber", numero);
        }
        return Resposta.okMensagem("Avaliação salva com sucesso.");
    }

    /** token, id: the body state is removed. */
    private JsonObject remove(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        JsonObject avaliacao = existente(req.parametro("id"));
        verificaAcesso(conta, atleta(idAtleta(avaliacao)), true);
        avaliacoes.remove(avaliacao.get("id").getAsLong());
        return Resposta.okMensagem("Avaliação removida.");
    }

    /** The athlete sees his own; a trainer those of his academy's athletes; only trainers change them. */
    private static void verificaAcesso(Conta conta, Conta atleta, boolean altera) throws Recusa {
        boolean personalDaAcademia = conta.isPersonal()
                && conta.pessoa.get("academyId").getAsLong() == atleta.pessoa.get("academyId").getAsLong();
        if (!personalDaAcademia && (altera || conta != atleta)) {
            throw Recusa.erro("Você não tem permissão para esta avaliação.");
        }
    }

    private JsonObject saida(JsonObject avaliacao) {
        JsonObject saida = avaliacao.deepCopy();
        saida.add("athlete", atletaOuNulo(idAtleta(avaliacao)));
        JsonElement avaliador = avaliacao.get("appraiser");
        Conta personal = avaliador.isJsonObject() ? personalOuNulo(avaliador.getAsJsonObject().get("id").getAsLong()) : null;
        saida.add("appraiser", personal == null ? JsonNull.INSTANCE : personal.pessoa.deepCopy());
        return saida;
    }

    private JsonElement atletaOuNulo(long id) {
        for (Conta conta : servidor.getContas().todas()) {
            if (!conta.isPersonal() && id(conta) == id) {
                return conta.pessoa.deepCopy();
            }
        }
        return JsonNull.INSTANCE;
    }

    private Conta atleta(long id) throws Recusa {
        for (Conta conta : servidor.getContas().todas()) {
            if (!conta.isPersonal() && id(conta) == id) {
                return conta;
            }
        }
        throw Recusa.erro("Atleta não encontrado.");
    }

    private Conta personalOuNulo(long id) {
        for (Conta conta : servidor.getContas().todas()) {
            if (conta.isPersonal() && id(conta) == id) {
                return conta;
            }
        }
        return null;
    }

    private Conta personal(long id) throws Recusa {
        Conta personal = personalOuNulo(id);
        if (personal == null) {
            throw Recusa.erro("Avaliador não encontrado.");
        }
        return personal;
    }

    private JsonObject existente(String id) throws Recusa {
        JsonObject avaliacao = avaliacoes.get(numero(id));
        if (avaliacao == null) {
            throw Recusa.erro("Avaliação não encontrada.");
        }
        return avaliacao;
    }

    /** Objects with "id": null get a new id, here and below (not in the athlete, appraiser, question groups, questions). */
    private void numera(JsonElement elemento) {
        if (elemento == null || elemento.isJsonNull() || elemento.isJsonPrimitive()) {
            return;
        }
        if (elemento.isJsonArray()) {
            for (JsonElement item : elemento.getAsJsonArray()) {
                numera(item);
            }
            return;
        }
        JsonObject objeto = elemento.getAsJsonObject();
        if (objeto.has("id") && objeto.get("id").isJsonNull()) {
            objeto.addProperty("id", servidor.novoId());
        }
        for (Map.Entry<String, JsonElement> membro : objeto.entrySet()) {
            if (!NAO_NUMERAR.contains(membro.getKey())) {
                numera(membro.getValue());
            }
        }
    }

    private static JsonObject referencia(long id) {
        JsonObject referencia = new JsonObject();
        referencia.addProperty("id", id);
        return referencia;
    }

    private static long idAtleta(JsonObject avaliacao) {
        return avaliacao.getAsJsonObject("athlete").get("id").getAsLong();
    }

    private static long id(Conta conta) {
        return conta.pessoa.get("id").getAsLong();
    }

    /** "ddMMyyyy-HHmmss" (as the app sends dates) -> epoch ms (as the app reads them). */
    private static JsonElement emMilis(JsonElement data) throws Recusa {
        if (nulo(data) || data.getAsJsonPrimitive().isNumber()) {
            return data == null ? JsonNull.INSTANCE : data;
        }
        try {
            return new JsonPrimitive(LocalDateTime.parse(data.getAsString(), DATA)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        } catch (DateTimeParseException e) {
            throw Recusa.erro("Data inválida: " + data.getAsString());
        }
    }

    private static long numero(String texto) throws Recusa {
        try {
            return Long.parseLong(texto);
        } catch (NumberFormatException e) {
            throw Recusa.erro("Requisição inválida.");
        }
    }

    private static boolean nulo(JsonElement valor) {
        return valor == null || valor.isJsonNull();
    }

    private static String texto(JsonElement valor) {
        return nulo(valor) ? null : valor.getAsString();
    }
}
