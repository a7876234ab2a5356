// Stand-in for the Pro-Treino backend (not the real one): the account store, its sessions (tokens) and the account checks.
package backend;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class Contas {

    static final String MSG_CONTA_INATIVA = "msg.account.conta.inativa";
    static final String MSG_NAO_ATIVADO = "msgs.account.usuario.nao.ativado";
    static final String MSG_CONTA_VENCIDA = "msg.account.conta.vencida";
    static final String MSG_NAO_ENCONTRADO = "msgs.account.usuario.nao.encontrado";
    static final String MSG_SENHA_INVALIDA = "msgs.account.usuario.senha.invalida";

    static final String MSG_SESSAO_INVALIDA = "Sessão inválida ou expirada. Entre novamente.";

    private final Map<String, Conta> porEmail = new LinkedHashMap<>();
    private final Map<String, Conta> sessoes = new LinkedHashMap<>();

    static String chave(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    void adiciona(Conta conta) {
        if (porEmail.containsKey(chave(conta.email))) {
            throw new IllegalArgumentException("Já existe conta com o e-mail " + conta.email);
        }
        porEmail.put(chave(conta.email), conta);
    }

    /** The account leaves the store; its tokens stop being accepted. */
    void remove(Conta conta) {
        porEmail.remove(chave(conta.email));
        encerraSessoes(conta);
    }

    /** The account's login becomes the given e-mail (the caller checked that no other account has it). */
    void trocaEmail(Conta conta, String email) {
        porEmail.remove(chave(conta.email));
        conta.email = email;
        porEmail.put(chave(email), conta);
    }

    Conta busca(String email) {
        return porEmail.get(chave(email));
    }

    Iterable<Conta> todas() {
        return porEmail.values();
    }

    Conta buscaExistente(String email) {
        Conta conta = busca(email);
        if (conta == null) {
            throw new IllegalArgumentException("Não existe conta com o e-mail " + email);
        }
        return conta;
    }

    /** login/do: e-mail, password, then the account's state. */
    Conta autentica(String email, String senha) throws Recusa {
        Conta conta = busca(email);
        if (conta == null) {
            throw Recusa.naoAutorizado(MSG_NAO_ENCONTRADO);
        }
        if (senha == null || !senha.equals(conta.senha)) {
            throw Recusa.naoAutorizado(MSG_SENHA_INVALIDA);
        }
        return verificaSituacao(conta);
    }

    /** login/loginSystem: only the account's state. */
    Conta verifica(String email) throws Recusa {
        Conta conta = busca(email);
        if (conta == null) {
            throw Recusa.naoAutorizado(MSG_NAO_ENCONTRADO);
        }
        return verificaSituacao(conta);
    }

    private Conta verificaSituacao(Conta conta) throws Recusa {
        String motivo = motivoRecusa(conta);
        if (motivo != null) {
            encerraSessoes(conta);
            throw Recusa.naoAutorizado(motivo);
        }
        return conta;
    }

    private static String motivoRecusa(Conta conta) {
        if (!conta.ativada) {
            return MSG_NAO_ATIVADO;
        }
        if (!conta.ativa) {
            return MSG_CONTA_INATIVA;
        }
        if (conta.pagoAte == null || LocalDate.now().isAfter(conta.pagoAte)) {
            return MSG_CONTA_VENCIDA;
        }
        return null;
    }

    String abreSessao(Conta conta) {
        String token = UUID.randomUUID().toString();
        sessoes.put(token, conta);
        return token;
    }

    /** The account of a token, refused (Unauthorized) when unknown or when the account may no longer be used. */
    Conta contaDaSessao(String token) throws Recusa {
        Conta conta = sessoes.get(token);
        if (conta == null) {
            throw Recusa.naoAutorizado(MSG_SESSAO_INVALIDA);
        }
        String motivo = motivoRecusa(conta);
        if (motivo != null) {
            encerraSessoes(conta);
            throw Recusa.naoAutorizado(texto(motivo));
        }
        return conta;
    }

    /** The newest open session of the account, or null. */
    String sessaoAtual(Conta conta) {
        String atual = null;
        for (Map.Entry<String, Conta> sessao : sessoes.entrySet()) {
            if (sessao.getValue() == conta) {
                atual = sessao.getKey();
            }
        }
        return atual;
    }

    void encerraSessoes(Conta conta) {
        Iterator<Conta> it = sessoes.values().iterator();
        while (it.hasNext()) {
            if (it.next() == conta) {
                it.remove();
            }
        }
    }

    private static String texto(String motivo) {
        switch (motivo) {
            case MSG_CONTA_INATIVA:
                return "Sua conta está inativa.";
            case MSG_NAO_ATIVADO:
                return "Usuário ainda não ativado. Verifique seu e-mail.";
            default:
                return "Sua conta está vencida.";
        }
    }
}
