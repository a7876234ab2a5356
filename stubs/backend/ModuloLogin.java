// Stand-in for the Pro-Treino backend (not the real one): the login/* calls of LoginBOImpl.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ModuloLogin {

    private final ServidorSubstituto servidor;

    ModuloLogin(ServidorSubstituto servidor) {
        this.servidor = servidor;
    }

    void registra() {
        servidor.registra("GET", "login/do", this::login);
        servidor.registra("GET", "login/loginSystem", this::loginSystem);
        servidor.registra("POST", "login/call", this::contato);
        servidor.registra("GET", "login/alterPasswd", this::alteraSenha);
        servidor.registra("GET", "login/preRegister", this::preCadastro);
    }

    /** email, passwd: a new session for an account that may be used. */
    private JsonObject login(Requisicao req) throws Recusa {
        Conta conta = servidor.getContas().autentica(req.parametro("email"), req.parametro("passwd"));
        return Resposta.ok(conta.jsonUsuario(servidor.getContas().abreSessao(conta)));
    }

    /** email, systemKey (a placeholder, not a key): re-checks the account's state; opens no session, answers the open one. */
    private JsonObject loginSystem(Requisicao req) throws Recusa {
        Conta conta = servidor.getContas().verifica(req.parametro("email"));
        return Resposta.ok(conta.jsonUsuario(servidor.getContas().sessaoAtual(conta)));
    }

    /** raw Contact JSON: recorded. */
    private JsonObject contato(Requisicao req) throws Recusa {
        JsonObject contato = req.corpoObjeto();
        for (String campo : new String[] {"name", "email", "subject", "message"}) {
            if (vazio(contato.get(campo))) {
                throw Recusa.erro("Preencha nome, e-mail, assunto e mensagem.");
            }
        }
        servidor.contatos.add(contato.deepCopy());
        return Resposta.ok();
    }

    /** email: the request for a new password is recorded (no mail is sent here). */
    private JsonObject alteraSenha(Requisicao req) throws Recusa {
        Conta conta = servidor.getContas().busca(req.parametro("email"));
        if (conta == null) {
            throw Recusa.erro("Usuário não encontrado.");
        }
        servidor.pedidosNovaSenha.add(conta.email);
        return Resposta.ok();
    }

    /** name ('_' for spaces), email, telefone: the lead is recorded. */
    private JsonObject preCadastro(Requisicao req) throws Recusa {
        JsonObject lead = new JsonObject();
        lead.addProperty("name", req.parametroNome("name"));
        lead.addProperty("email", req.parametro("email"));
        lead.addProperty("telefone", req.parametro("telefone"));
        for (String campo : new String[] {"name", "email", "telefone"}) {
            if (vazio(lead.get(campo))) {
                throw Recusa.erro("Preencha nome, e-mail e telefone.");
            }
        }
        servidor.preCadastros.add(lead);
        return Resposta.ok();
    }

    private static boolean vazio(JsonElement valor) {
        return valor == null || !valor.isJsonPrimitive() || valor.getAsString().trim().isEmpty();
    }
}
