// Stand-in for the Pro-Treino backend (not the real one): one call as an operation sees it (query, body, session).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Requisicao {

    private final Map<String, String> parametros;
    private final JsonElement corpoJson;
    private final Conta conta;

    Requisicao(Map<String, String> parametros, JsonElement corpoJson, Conta conta) {
        this.parametros = parametros;
        this.corpoJson = corpoJson;
        this.conta = conta;
    }

    /** Query parameter as sent (percent-escapes decoded), or null when absent. */
    public String parametro(String nome) {
        return parametros.get(nome);
    }

    /** Query parameter with '_' turned back into spaces (names the app sends with spaces replaced). */
    public String parametroNome(String nome) {
        String valor = parametros.get(nome);
        return valor == null ? null : valor.replace('_', ' ');
    }

    /** The body as a JSON object, or an error answer when it is not one. */
    public JsonObject corpoObjeto() throws Recusa {
        if (corpoJson == null || !corpoJson.isJsonObject()) {
            throw Recusa.erro("Requisição inválida.");
        }
        return corpoJson.getAsJsonObject();
    }

    /** The account of the token the call sent (already checked), or Unauthorized when it sent none. */
    public Conta conta() throws Recusa {
        if (conta == null) {
            throw Recusa.naoAutorizado(Contas.MSG_SESSAO_INVALIDA);
        }
        return conta;
    }
}
