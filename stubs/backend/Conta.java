// Stand-in for the Pro-Treino backend (not the real one): one user account (personal trainer or athlete) held in memory.
package backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;

class Conta {

    static final String PERSONAL = "PT";
    static final String ATLETA = "AT";

    final long id;
    final String tipo;
    String email;
    String senha;
    /** The "personalTrainer" or "athlete" object, as the app reads it. */
    final JsonObject pessoa;
    boolean ativa = true;
    boolean ativada = true;
    LocalDate pagoAte;

    Conta(long id, String tipo, String email, String senha, JsonObject pessoa, LocalDate pagoAte) {
        this.id = id;
        this.tipo = tipo;
        this.email = email;
        this.senha = senha;
        this.pessoa = pessoa;
        this.pagoAte = pagoAte;
    }

    boolean isPersonal() {
        return PERSONAL.equals(tipo);
    }

    /** Person keys (Person(JSONObject)) plus the "id" of the PersonalTrainer / Athlete. */
    static JsonObject novaPessoa(long id, String nome, LocalDate nascimento, long academia) {
        JsonObject pessoa = new JsonObject();
        pessoa.addProperty("id", id);
        pessoa.addProperty("name", nome);
        pessoa.add("docNumber", JsonNull.INSTANCE);
        pessoa.addProperty("birthday", nascimento.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        pessoa.add("celphone", JsonNull.INSTANCE);
        pessoa.add("phone", JsonNull.INSTANCE);
        pessoa.add("civilState", JsonNull.INSTANCE);
        pessoa.add("bloodType", JsonNull.INSTANCE);
        pessoa.add("sex", JsonNull.INSTANCE);
        pessoa.addProperty("academyId", academia);
        pessoa.add("address", JsonNull.INSTANCE);
        pessoa.add("photo", JsonNull.INSTANCE);
        pessoa.addProperty("realAcademy", true);
        pessoa.addProperty("versao", 0);
        return pessoa;
    }

    static JsonObject novoPersonal(long id, String nome, LocalDate nascimento, long academia) {
        JsonObject personal = novaPessoa(id, nome, nascimento, academia);
        personal.add("licenseNumber", JsonNull.INSTANCE);
        return personal;
    }

    static JsonObject novoAtleta(long id, long idUsuario, String email, String nome, LocalDate nascimento, long academia) {
        JsonObject atleta = novaPessoa(id, nome, nascimento, academia);
        atleta.add("personNotificationName", JsonNull.INSTANCE);
        atleta.add("kinship", JsonNull.INSTANCE);
        atleta.add("phoneNotification", JsonNull.INSTANCE);
        atleta.add("ocupation", JsonNull.INSTANCE);
        atleta.add("actualGoal", JsonNull.INSTANCE);
        atleta.addProperty("actualEvaluationNumber", 0);
        atleta.addProperty("email", email);
        atleta.addProperty("idUser", idUsuario);
        atleta.add("externalCode", JsonNull.INSTANCE);
        return atleta;
    }

    /** The User object as User(JSONObject) reads it; token null when none is issued. */
    JsonObject jsonUsuario(String token) {
        JsonObject usuario = new JsonObject();
        usuario.addProperty("id", id);
        usuario.addProperty("email", email);
        usuario.addProperty("token", token);
        usuario.add("personalTrainer", isPersonal() ? pessoa.deepCopy() : JsonNull.INSTANCE);
        usuario.add("athlete", isPersonal() ? JsonNull.INSTANCE : pessoa.deepCopy());
        usuario.addProperty("standAlone", false);
        usuario.addProperty("status", ativa ? "ACTIVE" : "INACTIVE");
        usuario.addProperty("parameters", "");
        usuario.addProperty("alterado", false);
        usuario.add("codigoExterno", JsonNull.INSTANCE);
        return usuario;
    }
}
