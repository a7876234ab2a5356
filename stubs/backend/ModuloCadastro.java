// Stand-in for the Pro-Treino backend (not the real one): the user/* calls of the account itself (registration, own data).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;

class ModuloCadastro {

    /** Person keys the owner may change (PersonalTrainer adds licenseNumber, Athlete the emergency contact and occupation). */
    private static final String[] CAMPOS_PESSOA = {"name", "docNumber", "birthday", "celphone", "phone", "civilState", "bloodType",
            "sex", "address", "photo"};
    private static final String[] CAMPOS_PERSONAL = {"licenseNumber"};
    private static final String[] CAMPOS_ATLETA = {"personNotificationName", "kinship", "phoneNotification", "ocupation"};

    private final ServidorSubstituto servidor;

    ModuloCadastro(ServidorSubstituto servidor) {
        this.servidor = servidor;
    }

    void registra() {
        servidor.registra("POST", "user/createNewUser", this::criaUsuario);
        servidor.registra("POST", "user/saveUser", this::gravaUsuario);
    }

    /**
     * Raw User (no token): a trainer ("personalTrainer") or an academy/studio ("academy", "standAlone"; kept in the person's
     * "academy" with its id). The new account is not activated: nothing here activates it.
     */
    private JsonObject criaUsuario(Requisicao req) throws Recusa {
        JsonObject usuario = req.corpoObjeto();
        String email = texto(usuario.get("email"));
        String senha = texto(usuario.get("password"));
        if (email == null || !email.contains("@") || senha == null) {
            throw Recusa.erro("Informe e-mail e senha.");
        }
        if (servidor.getContas().busca(email) != null) {
            throw Recusa.erro("Já existe um usuário com este e-mail.");
        }
        JsonObject pessoa;
        JsonObject personal = objeto(usuario.get("personalTrainer"));
        JsonObject academia = objeto(usuario.get("academy"));
        long idAcademia = servidor.novoId();
        if (personal != null && texto(personal.get("name")) != null) {
            pessoa = Conta.novoPersonal(servidor.novoId(), "", LocalDate.now(), idAcademia);
            copia(personal, pessoa, CAMPOS_PESSOA);
            copia(personal, pessoa, CAMPOS_PERSONAL);
        } else if (academia != null && texto(academia.get("name")) != null && texto(academia.get("contractName")) != null) {
            pessoa = Conta.novoPersonal(servidor.novoId(), academia.get("contractName").getAsString(), LocalDate.now(), idAcademia);
            pessoa.add("birthday", JsonNull.INSTANCE);
            pessoa.add("phone", academia.get("phone"));
            JsonObject registro = academia.deepCopy();
            registro.addProperty("id", idAcademia);
            registro.addProperty("standAlone", usuario.get("standAlone") != null && !usuario.get("standAlone").isJsonNull()
                    && usuario.get("standAlone").getAsBoolean());
            registro.addProperty("realAcademy", true);
            pessoa.add("academy", registro);
        } else {
            throw Recusa.erro("Informe os dados do treinador ou da academia.");
        }
        Conta conta = new Conta(servidor.novoId(), Conta.PERSONAL, email, senha, pessoa, null);
        conta.ativada = false;
        servidor.getContas().adiciona(conta);
        return Resposta.okMensagem("Cadastro recebido. A conta será ativada após a confirmação.");
    }

    /** {"token","object":User}: the caller's own personal data (sent by SendDataService). */
    private JsonObject gravaUsuario(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        JsonObject usuario = objeto(req.corpoObjeto().get("object"));
        if (usuario == null || usuario.get("id") == null || usuario.get("id").isJsonNull() || usuario.get("id").getAsLong() != conta.id) {
            throw Recusa.naoAutorizado("Usuário não autorizado.");
        }
        JsonObject pessoa = objeto(usuario.get(conta.isPersonal() ? "personalTrainer" : "athlete"));
        if (pessoa == null || texto(pessoa.get("name")) == null) {
            throw Recusa.erro("Informe o nome.");
        }
        copia(pessoa, conta.pessoa, CAMPOS_PESSOA);
        copia(pessoa, conta.pessoa, conta.isPersonal() ? CAMPOS_PERSONAL : CAMPOS_ATLETA);
        conta.pessoa.addProperty("versao", conta.pessoa.get("versao").getAsInt() + 1);
        return Resposta.okMensagem("Dados gravados.");
    }

    /** Copies the keys; the birthday comes as "ddMMyyyy-HHmmss" and is kept as epoch millis, as responses carry it. */
    private static void copia(JsonObject de, JsonObject para, String[] campos) throws Recusa {
        for (String campo : campos) {
            JsonElement valor = de.get(campo) == null ? JsonNull.INSTANCE : de.get(campo).deepCopy();
            if ("birthday".equals(campo) && valor.isJsonPrimitive() && valor.getAsJsonPrimitive().isString()) {
                try {
                    para.addProperty(campo, new SimpleDateFormat("ddMMyyyy-HHmmss").parse(valor.getAsString()).getTime());
                } catch (ParseException e) {
                    throw Recusa.erro("Data de nascimento inválida.");
                }
            } else {
                para.add(campo, valor);
            }
        }
    }

    private static JsonObject objeto(JsonElement valor) {
        return valor != null && valor.isJsonObject() ? valor.getAsJsonObject() : null;
    }

    private static String texto(JsonElement valor) {
        return valor == null || !valor.isJsonPrimitive() || valor.getAsString().trim().isEmpty() ? null : valor.getAsString().trim();
    }
}
