// Stand-in for the Pro-Treino backend (not the real one): the JSON envelopes the app's BOs parse.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class Resposta {

    private Resposta() {
    }

    public static JsonObject ok() {
        return ok(JsonNull.INSTANCE);
    }

    public static JsonObject ok(JsonElement objeto) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("status", "OK");
        resposta.add("object", objeto == null ? JsonNull.INSTANCE : objeto);
        return resposta;
    }

    public static JsonObject okMensagem(String mensagem) {
        JsonObject resposta = ok();
        resposta.addProperty("message", mensagem);
        return resposta;
    }

    public static JsonObject recusa(Recusa recusa) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("status", recusa.getStatus());
        resposta.addProperty("message", recusa.getMessage());
        return resposta;
    }
}
