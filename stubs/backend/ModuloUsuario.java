// Stand-in for the Pro-Treino backend (not the real one): the user/* calls about athletes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

class ModuloUsuario {

    private final ServidorSubstituto servidor;

    ModuloUsuario(ServidorSubstituto servidor) {
        this.servidor = servidor;
    }

    void registra() {
        servidor.registra("GET", "user/getAthletesByName", req -> atletas(req, false));
        servidor.registra("GET", "user/getAllAthletesByName", req -> atletas(req, true));
        servidor.registra("GET", "user/getFullUser", this::usuarioCompleto);
    }

    /** token, id (the athlete's id; the trainer's id or his user id), type AT/PT: the whole user, without a session. */
    private JsonObject usuarioCompleto(Requisicao req) throws Recusa {
        req.conta();
        String id = req.parametro("id");
        boolean personal = "PT".equals(req.parametro("type"));
        for (Conta conta : servidor.getContas().todas()) {
            if (conta.isPersonal() == personal
                    && (conta.pessoa.get("id").getAsString().equals(id) || personal && String.valueOf(conta.id).equals(id))) {
                return Resposta.ok(conta.jsonUsuario(null));
            }
        }
        throw Recusa.erro("Usuário não encontrado.");
    }

    /** token, academy, name (part of it, any case), actualGoal: the academy's athletes; inactive ones only with todos. */
    private JsonObject atletas(Requisicao req, boolean todos) throws Recusa {
        req.conta();
        String academia = req.parametro("academy");
        String nome = req.parametro("name") == null ? "" : req.parametro("name").trim().toLowerCase(Locale.ROOT);
        JsonArray lista = new JsonArray();
        for (Conta conta : servidor.getContas().todas()) {
            if (!conta.isPersonal() && (todos || conta.ativa)
                    && conta.pessoa.get("academyId").getAsString().equals(academia)
                    && conta.pessoa.get("name").getAsString().toLowerCase(Locale.ROOT).contains(nome)) {
                lista.add(conta.pessoa.deepCopy());
            }
        }
        return Resposta.ok(lista);
    }
}
