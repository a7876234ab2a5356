// Stand-in for the Pro-Treino backend (not the real one): one operation (module/op) of the stand-in.
package backend;

import com.google.gson.JsonObject;

interface Operacao {

    /** Answers the envelope (see Resposta) or throws Recusa for an error answer. */
    JsonObject executa(Requisicao requisicao) throws Recusa;
}
