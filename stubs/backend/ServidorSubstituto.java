// Stand-in for the Pro-Treino backend (not the real one): in-memory REST server on loopback for tests and the start example.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's calls under /restful-services/ (any host) with HTTP 200 and the JSON envelope the BOs parse.
 * Starts with no accounts; only the methods below create them.
 */
public class ServidorSubstituto {

    private static final String PREFIXO = "/restful-services/";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Operacao> operacoes = new HashMap<>();
    private final Contas contas = new Contas();
    private long ultimoId = 0;
    private HttpServer servidor;

    final List<JsonObject> contatos = new ArrayList<>();
    final List<JsonObject> preCadastros = new ArrayList<>();
    final List<String> pedidosNovaSenha = new ArrayList<>();
    /** bodyState/*: tests set an academy's evaluation configuration and read the stored body states here. */
    public final ModuloAvaliacao avaliacao;
    final ModuloTreino treino = new ModuloTreino(this);
    final ModuloNotificacao notificacao = new ModuloNotificacao(this);

    public ServidorSubstituto() {
        new ModuloLogin(this).registra();
        new ModuloUsuario(this).registra();
        new ModuloAtleta(this).registra();
        new ModuloCadastro(this).registra();
        new ModuloAgenda(this).registra();
        notificacao.registra();
        avaliacao = new ModuloAvaliacao(this).registra();
        treino.registra();
        new ModuloExecucao(this, treino, notificacao).registra();
    }

    /** Starts on a free loopback port and returns the base URL "http://127.0.0.1:PORT" (for -Dprotreino.servidor). */
    public synchronized String inicia() throws IOException {
        if (servidor != null) {
            throw new IllegalStateException("Servidor já iniciado.");
        }
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        servidor.createContext("/", this::atende);
        servidor.start();
        return getUrlBase();
    }

    public synchronized String getUrlBase() {
        if (servidor == null) {
            throw new IllegalStateException("Servidor não iniciado.");
        }
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    public synchronized void para() {
        if (servidor != null) {
            servidor.stop(0);
            servidor = null;
        }
    }

    /** Active, activated personal-trainer account paid until the given day (inclusive). Returns the user id. */
    public synchronized long criaContaPersonal(String email, String senha, String nome, LocalDate nascimento, long academia, LocalDate pagoAte) {
        long idUsuario = novoId();
        Conta conta = new Conta(idUsuario, Conta.PERSONAL, email, senha, Conta.novoPersonal(novoId(), nome, nascimento, academia), pagoAte);
        contas.adiciona(conta);
        return idUsuario;
    }

    /** Active, activated athlete account paid until the given day (inclusive). Returns the user id. */
    public synchronized long criaContaAtleta(String email, String senha, String nome, LocalDate nascimento, long academia, LocalDate pagoAte) {
        long idUsuario = novoId();
        Conta conta = new Conta(idUsuario, Conta.ATLETA, email, senha,
                Conta.novoAtleta(novoId(), idUsuario, email, nome, nascimento, academia), pagoAte);
        contas.adiciona(conta);
        return idUsuario;
    }

    /** The account becomes inactive; its tokens stop being accepted. */
    public synchronized void inativaConta(String email) {
        Conta conta = contas.buscaExistente(email);
        conta.ativa = false;
        contas.encerraSessoes(conta);
    }

    /** The account becomes not yet activated; its tokens stop being accepted. */
    public synchronized void marcaNaoAtivada(String email) {
        Conta conta = contas.buscaExistente(email);
        conta.ativada = false;
        contas.encerraSessoes(conta);
    }

    /** The account's person as kept (the PersonalTrainer or Athlete keys; a copy). */
    public synchronized JsonObject getPessoa(String email) {
        return contas.buscaExistente(email).pessoa.deepCopy();
    }

    /** New paid-until day; once it is past, login is refused and the account's tokens stop being accepted. */
    public synchronized void alteraVencimento(String email, LocalDate pagoAte) {
        contas.buscaExistente(email).pagoAte = pagoAte;
    }

    /** Contacts received by login/call (copies). */
    public synchronized List<JsonObject> getContatos() {
        return copia(contatos);
    }

    /** Leads received by login/preRegister: {"name","email","telefone"} (copies). */
    public synchronized List<JsonObject> getPreCadastros() {
        return copia(preCadastros);
    }

    /** E-mails of the accounts for which login/alterPasswd was asked. */
    public synchronized List<String> getPedidosNovaSenha() {
        return new ArrayList<>(pedidosNovaSenha);
    }

    /** For the modules: registers one operation, e.g. registra("GET", "login/do", op). */
    void registra(String metodo, String caminho, Operacao operacao) {
        operacoes.put(metodo + " " + caminho, operacao);
    }

    Contas getContas() {
        return contas;
    }

    long novoId() {
        return ++ultimoId;
    }

    private void atende(HttpExchange troca) throws IOException {
        JsonObject resposta;
        try {
            resposta = responde(troca);
        } catch (Recusa recusa) {
            resposta = Resposta.recusa(recusa);
        } catch (RuntimeException e) {
            resposta = Resposta.recusa(Recusa.erro("Erro no servidor substituto: " + e));
        }
        byte[] bytes = gson.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(200, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }

    private synchronized JsonObject responde(HttpExchange troca) throws Recusa, IOException {
        String caminho = troca.getRequestURI().getRawPath();
        String metodo = troca.getRequestMethod().toUpperCase();
        Operacao operacao = caminho.startsWith(PREFIXO) ? operacoes.get(metodo + " " + caminho.substring(PREFIXO.length())) : null;
        if (operacao == null) {
            throw Recusa.erro("Operação desconhecida: " + metodo + " " + caminho);
        }
        Map<String, String> parametros = parametros(troca.getRequestURI().getRawQuery());
        String corpo = le(troca.getRequestBody());
        JsonElement corpoJson = null;
        if (!corpo.trim().isEmpty()) {
            try {
                corpoJson = JsonParser.parseString(corpo);
            } catch (JsonParseException e) {
                corpoJson = null;
            }
        }
        String token = parametros.get("token");
        if (token == null && corpoJson != null && corpoJson.isJsonObject()) {
            JsonElement tokenCorpo = corpoJson.getAsJsonObject().get("token");
            if (tokenCorpo != null && tokenCorpo.isJsonPrimitive()) {
                token = tokenCorpo.getAsString();
            }
        }
        Conta conta = token == null ? null : contas.contaDaSessao(token);
        return operacao.executa(new Requisicao(parametros, corpoJson, conta));
    }

    /** Split on '&' and '=', then decode '+' as a space and %XX escapes, as a servlet container reads a query. */
    private static Map<String, String> parametros(String query) {
        Map<String, String> parametros = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return parametros;
        }
        for (String par : query.split("&")) {
            int igual = par.indexOf('=');
            String nome = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            parametros.putIfAbsent(decodifica(nome), decodifica(valor));
        }
        return parametros;
    }

    private static String decodifica(String texto) {
        texto = texto.replace('+', ' ');
        if (texto.indexOf('%') < 0) {
            return texto;
        }
        StringBuilder resultado = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < texto.length(); i++) {
            char c = texto.charAt(i);
            if (c == '%' && i + 2 < texto.length()
                    && Character.digit(texto.charAt(i + 1), 16) >= 0 && Character.digit(texto.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(texto.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                resultado.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                bytes.reset();
                resultado.append(c);
            }
        }
        resultado.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return resultado.toString();
    }

    private static String le(InputStream entrada) throws IOException {
        try (InputStream in = entrada) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<JsonObject> copia(List<JsonObject> lista) {
        List<JsonObject> copia = new ArrayList<>();
        for (JsonObject item : lista) {
            copia.add(item.deepCopy());
        }
        return copia;
    }
}
