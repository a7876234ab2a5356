// Stand-in for the Pro-Treino backend (not the real one): the schedule/* calls of EventBOImp (a trainer's events).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ModuloAgenda {

    private static final String[] DIAS_SEMANA = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final String[] TIPOS = {"EVALUATION", "CHANGE_TRAINING", "TRAINING_DAY", "OTHERS"};

    private final ServidorSubstituto servidor;
    /** Events by id, as Event(JSONObject) reads them (start/finish in ms); the owner's account apart. */
    private final Map<Long, JsonObject> eventos = new LinkedHashMap<>();
    private final Map<Long, Conta> donos = new LinkedHashMap<>();

    ModuloAgenda(ServidorSubstituto servidor) {
        this.servidor = servidor;
    }

    void registra() {
        servidor.registra("GET", "schedule/getEventListOfDay", this::eventosDoDia);
        servidor.registra("POST", "schedule/saveEvent", this::salva);
        servidor.registra("GET", "schedule/removeEvent", this::remove);
    }

    /** token, date (ddMMyyyy-HHmmss), init, finish (hours): the caller's events of that day, recurrent ones on their weekdays. */
    private JsonObject eventosDoDia(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        Calendar dia = Calendar.getInstance();
        dia.setTime(data(req.parametro("date")));
        int inicio = hora(req.parametro("init"), 0);
        int fim = hora(req.parametro("finish"), 23);
        List<JsonObject> doDia = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> item : eventos.entrySet()) {
            JsonObject evento = item.getValue();
            Calendar inicioEvento = Calendar.getInstance();
            inicioEvento.setTimeInMillis(evento.get("start").getAsLong());
            boolean noDia;
            if (evento.get("recurrent").getAsBoolean()) {
                noDia = !evento.get("recorrentDays").isJsonNull() && Arrays.asList(evento.get("recorrentDays").getAsString().split(","))
                        .contains(DIAS_SEMANA[dia.get(Calendar.DAY_OF_WEEK) - 1]);
            } else {
                noDia = inicioEvento.get(Calendar.YEAR) == dia.get(Calendar.YEAR)
                        && inicioEvento.get(Calendar.DAY_OF_YEAR) == dia.get(Calendar.DAY_OF_YEAR);
            }
            int hora = inicioEvento.get(Calendar.HOUR_OF_DAY);
            if (donos.get(item.getKey()) == conta && noDia && hora >= inicio && hora <= fim) {
                doDia.add(evento);
            }
        }
        doDia.sort(Comparator.comparingInt(ModuloAgenda::minutoDoDia));
        JsonArray lista = new JsonArray();
        for (JsonObject evento : doDia) {
            JsonObject copia = evento.deepCopy();
            copia.add("owner", conta.jsonUsuario(null));
            lista.add(copia);
        }
        return Resposta.ok(lista);
    }

    /** {"token","object":Event}: a new event (no id) for the caller, or the caller's event with that id replaced. */
    private JsonObject salva(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        JsonElement objeto = req.corpoObjeto().get("object");
        if (objeto == null || !objeto.isJsonObject()) {
            throw Recusa.erro("Evento não informado.");
        }
        JsonObject recebido = objeto.getAsJsonObject();
        if (vazio(recebido.get("name")) || vazio(recebido.get("start")) || vazio(recebido.get("eventType"))
                || !Arrays.asList(TIPOS).contains(recebido.get("eventType").getAsString())) {
            throw Recusa.erro("Informe nome, data e tipo do evento.");
        }
        boolean recorrente = !vazio(recebido.get("recurrent")) && recebido.get("recurrent").getAsBoolean();
        long id;
        if (vazio(recebido.get("id"))) {
            id = servidor.novoId();
        } else {
            id = recebido.get("id").getAsLong();
            doChamador(conta, id);
        }
        JsonObject evento = new JsonObject();
        evento.addProperty("id", id);
        evento.add("name", recebido.get("name"));
        evento.add("descrition", vazio(recebido.get("descrition")) ? JsonNull.INSTANCE : recebido.get("descrition"));
        evento.addProperty("start", data(recebido.get("start").getAsString()).getTime());
        evento.add("finish", vazio(recebido.get("finish")) ? JsonNull.INSTANCE
                : new JsonPrimitive(data(recebido.get("finish").getAsString()).getTime()));
        evento.addProperty("recurrent", recorrente);
        evento.add("recorrentDays", recorrente ? recebido.get("recorrentDays") : JsonNull.INSTANCE);
        evento.add("eventType", recebido.get("eventType"));
        evento.addProperty("versao", vazio(recebido.get("versao")) ? 0 : recebido.get("versao").getAsInt() + 1);
        eventos.put(id, evento);
        donos.put(id, conta);
        return Resposta.okMensagem("Evento salvo.");
    }

    /** token, idEvent: the caller's event removed. */
    private JsonObject remove(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        long id;
        try {
            id = Long.parseLong(req.parametro("idEvent"));
        } catch (NumberFormatException e) {
            throw Recusa.erro("Evento não encontrado.");
        }
        doChamador(conta, id);
        eventos.remove(id);
        donos.remove(id);
        return Resposta.okMensagem("Evento removido.");
    }

    private void doChamador(Conta conta, long id) throws Recusa {
        if (donos.get(id) != conta) {
            throw Recusa.erro("Evento não encontrado.");
        }
    }

    private static int minutoDoDia(JsonObject evento) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(evento.get("start").getAsLong());
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** The app's dates: "ddMMyyyy-HHmmss" in the device's time zone. */
    private static Date data(String texto) throws Recusa {
        try {
            SimpleDateFormat formato = new SimpleDateFormat("ddMMyyyy-HHmmss", Locale.ROOT);
            formato.setLenient(false);
            return formato.parse(texto);
        } catch (ParseException | NullPointerException e) {
            throw Recusa.erro("Data inválida.");
        }
    }

    private static int hora(String texto, int padrao) {
        try {
            return Integer.parseInt(texto);
        } catch (NumberFormatException e) {
            return padrao;
        }
    }

    private static boolean vazio(JsonElement valor) {
        return valor == null || valor.isJsonNull() || valor.getAsString().trim().isEmpty();
    }
}
