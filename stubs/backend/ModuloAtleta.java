// Stand-in for the Pro-Treino backend (not the real one): the user/* calls with which a trainer keeps the academy's athletes.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.UUID;

class ModuloAtleta {

    /** Person/Athlete keys taken as the app sends them (email, birthday, status and the ids are handled apart). */
    private static final String[] CAMPOS = {"docNumber", "celphone", "phone", "civilState", "bloodType", "sex", "address", "photo",
            "personNotificationName", "kinship", "phoneNotification", "ocupation", "externalCode"};

    private final ServidorSubstituto servidor;

    ModuloAtleta(ServidorSubstituto servidor) {
        this.servidor = servidor;
    }

    void registra() {
        servidor.registra("POST", "user/saveAthleteUser", this::salva);
        servidor.registra("GET", "user/removeAthleteUser", this::remove);
        servidor.registra("GET", "user/resetPasswd", this::novaSenha);
        servidor.registra("GET", "user/getAthleteByExternalCode", this::buscaPorMatricula);
    }

    /**
     * {"token","object":Athlete}: without id a new athlete of the trainer's academy with an account (login = e-mail, a generated
     * password, no paid period); with id the athlete and its account are updated. status ACTIVE/INACTIVE.
     */
    private JsonObject salva(Requisicao req) throws Recusa {
        Conta personal = personal(req);
        JsonElement objeto = req.corpoObjeto().get("object");
        if (objeto == null || !objeto.isJsonObject()) {
            throw Recusa.erro("Requisição inválida.");
        }
        JsonObject atleta = objeto.getAsJsonObject();
        String email = texto(atleta, "email");
        String nome = texto(atleta, "name");
        LocalDate nascimento = data(texto(atleta, "birthday"));
        if (email == null || nome == null || nascimento == null) {
            throw Recusa.erro("Informe nome, e-mail e data de nascimento do aluno.");
        }
        Conta mesmoEmail = servidor.getContas().busca(email);
        Conta conta;
        if (texto(atleta, "id") == null) {
            if (mesmoEmail != null) {
                throw Recusa.erro("Já existe um usuário com este e-mail.");
            }
            long idUsuario = servidor.novoId();
            conta = new Conta(idUsuario, Conta.ATLETA, email, UUID.randomUUID().toString().substring(0, 8),
                    Conta.novoAtleta(servidor.novoId(), idUsuario, email, nome, nascimento, academia(personal)), null);
            servidor.getContas().adiciona(conta);
        } else {
            conta = atletaDaAcademia(personal, texto(atleta, "id"));
            if (mesmoEmail != null && mesmoEmail != conta) {
                throw Recusa.erro("Já existe um usuário com este e-mail.");
            }
            if (mesmoEmail == null) {
                servidor.getContas().trocaEmail(conta, email);
            }
        }
        for (String campo : CAMPOS) {
            JsonElement valor = atleta.get(campo);
            conta.pessoa.add(campo, valor == null ? JsonNull.INSTANCE : valor.deepCopy());
        }
        conta.pessoa.addProperty("name", nome);
        conta.pessoa.addProperty("email", email);
        conta.pessoa.addProperty("birthday", nascimento.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        conta.ativa = !"INACTIVE".equals(texto(atleta, "status"));
        if (!conta.ativa) {
            servidor.getContas().encerraSessoes(conta);
        }
        return Resposta.ok();
    }

    /** token, id (athlete id): the athlete and its account are removed. */
    private JsonObject remove(Requisicao req) throws Recusa {
        servidor.getContas().remove(atletaDaAcademia(personal(req), req.parametro("id")));
        return Resposta.ok();
    }

    /** token, id (athlete id), type AT: the account gets a new generated password (no mail is sent here). */
    private JsonObject novaSenha(Requisicao req) throws Recusa {
        Conta personal = personal(req);
        if (!Conta.ATLETA.equals(req.parametro("type"))) {
            throw Recusa.erro("Usuário não encontrado.");
        }
        atletaDaAcademia(personal, req.parametro("id")).senha = UUID.randomUUID().toString().substring(0, 8);
        return Resposta.ok();
    }

    /** token, externalCode: the academy's athlete with that registration number as a User, or object null. */
    private JsonObject buscaPorMatricula(Requisicao req) throws Recusa {
        Conta personal = personal(req);
        String matricula = req.parametro("externalCode");
        for (Conta conta : servidor.getContas().todas()) {
            if (!conta.isPersonal() && conta.pessoa.get("academyId").getAsLong() == academia(personal)
                    && matricula != null && matricula.equals(texto(conta.pessoa, "externalCode"))) {
                return Resposta.ok(conta.jsonUsuario(null));
            }
        }
        return Resposta.ok();
    }

    private static Conta personal(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        if (!conta.isPersonal()) {
            throw Recusa.erro("Somente o personal mantém os alunos.");
        }
        return conta;
    }

    private Conta atletaDaAcademia(Conta personal, String id) throws Recusa {
        for (Conta conta : servidor.getContas().todas()) {
            if (!conta.isPersonal() && conta.pessoa.get("id").getAsString().equals(id)
                    && conta.pessoa.get("academyId").getAsLong() == academia(personal)) {
                return conta;
            }
        }
        throw Recusa.erro("Aluno não encontrado.");
    }

    private static long academia(Conta personal) {
        return personal.pessoa.get("academyId").getAsLong();
    }

    /** The text of a key, or null when absent, null or blank. */
    private static String texto(JsonObject objeto, String chave) {
        JsonElement valor = objeto.get(chave);
        if (valor == null || !valor.isJsonPrimitive() || valor.getAsString().trim().isEmpty()) {
            return null;
        }
        return valor.getAsString().trim();
    }

    /** A date as the app sends it ("ddMMyyyy-HHmmss"), or null. */
    private static LocalDate data(String texto) {
        try {
            return texto == null ? null : LocalDate.parse(texto.substring(0, 8), DateTimeFormatter.ofPattern("ddMMyyyy"));
        } catch (DateTimeParseException | StringIndexOutOfBoundsException e) {
            return null;
        }
    }
}
