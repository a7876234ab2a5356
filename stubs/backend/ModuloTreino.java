// Stand-in for the Pro-Treino backend (not the real one): training programs, models and the exercise catalogue (training/*, exercise/*).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ModuloTreino {

    static final String MSG_TREINO_PERIODO = "msg.uc007.existe.treino.periodo";
    static final String MSG_TREINO_ATIVO = "msg.uc007.existe.treino.ativo";
    static final String MSG_EXERCICIO_EXISTENTE = "msgs.exercicio.existente";
    /** What the database answers when a row still in use would be removed (the app looks for "rolled"). */
    static final String MSG_EM_USO = "Transaction rolled back: ";

    /** Header fields of a ProgramTrain kept as sent (dates as epoch millis). */
    private static final String[] CAMPOS_PROGRAMA = {"name", "start", "finish", "obs", "status", "validityType", "maxExecution",
            "goal", "lastDayTrain", "lastDateTrain", "modelGlobal", "modelEditable"};
    private static final String[] CAMPOS_EXECUCAO = {"series", "interval", "variations", "repetitions", "weight", "totalTime",
            "observations", "dropset"};
    private static final List<String> TIPOS = List.of("AEROBIC", "ELONGATION", "BODYBUILDER", "FUNCTIONAL");

    private final ServidorSubstituto servidor;
    private final Map<Long, Programa> programas = new LinkedHashMap<>();
    private final Map<Long, Exercicio> exercicios = new LinkedHashMap<>();

    /** A training program (athlete 0 = a model) with its days. */
    static class Programa {
        final long id;
        long atleta;
        long academia;
        Long personal;
        /** CAMPOS_PROGRAMA plus "versao". */
        JsonObject dados = new JsonObject();
        final List<Dia> dias = new ArrayList<>();

        Programa(long id) {
            this.id = id;
        }

        boolean modelo() {
            return atleta == 0;
        }
    }

    /** One day of a program: name, nameAux, order, versao and its exercise executions (with "idExercise"). */
    static class Dia {
        final long id;
        final Programa programa;
        JsonObject dados = new JsonObject();
        List<JsonObject> exercicios = new ArrayList<>();
        /** The runs of this day, for the executed-days calls; a day with runs can't be removed. */
        final List<JsonObject> execucoes = new ArrayList<>();

        Dia(long id, Programa programa) {
            this.id = id;
            this.programa = programa;
        }
    }

    /** An exercise of an academy's catalogue: the Exercise object as the app reads it, files and used muscles included. */
    static class Exercicio {
        final long id;
        final long academia;
        JsonObject dados;

        Exercicio(long id, long academia) {
            this.id = id;
            this.academia = academia;
        }
    }

    ModuloTreino(ServidorSubstituto servidor) {
        this.servidor = servidor;
    }

    void registra() {
        servidor.registra("GET", "training/searchTrainings", req -> programasDoAtleta(req, null, true));
        servidor.registra("GET", "training/searchAllTrainings", req -> programasDoAtleta(req, null, false));
        servidor.registra("GET", "training/searchAllTrainingsByName", req -> programasDoAtleta(req, req.parametroNome("name"), false));
        servidor.registra("GET", "training/searchAllModelsByName", this::modelos);
        servidor.registra("GET", "training/getDaysTraining", this::dias);
        servidor.registra("POST", "training/saveProgramTrain", this::salvaPrograma);
        servidor.registra("GET", "training/removeProgramTrain", this::removePrograma);
        servidor.registra("GET", "training/getExercises", this::exercicios);
        servidor.registra("GET", "training/getFullExercise", this::exercicioCompleto);
        servidor.registra("POST", "exercise/save", this::salvaExercicio);
        servidor.registra("GET", "exercise/remove", this::removeExercicio);
    }

    /** For user/push: the trainer's athletes' active programs (made by him) whose finish date has passed. */
    void avisaVencidos(Conta personal) {
        for (Programa programa : programas.values()) {
            Long fim = data(programa.dados.get("finish"));
            Conta atleta = programa.modelo() ? null : conta(false, programa.atleta);
            if (atleta != null && programa.personal != null && programa.personal == idPessoa(personal)
                    && "ACTIVE".equals(texto(programa.dados, "status")) && fim != null && data(fim).isBefore(LocalDate.now())) {
                servidor.notificacao.avisaVencimento("EXPIRATION_PROGRAM_TRAIN", programa.id, atleta.pessoa,
                        "O treino " + texto(programa.dados, "name"), data(fim), personal);
            }
        }
    }

    // ------------------------------------------------------------ lookups (also for the executed-days calls)

    Programa programa(long id) {
        return programas.get(id);
    }

    Dia dia(long id) {
        for (Programa programa : programas.values()) {
            for (Dia dia : programa.dias) {
                if (dia.id == id) {
                    return dia;
                }
            }
        }
        return null;
    }

    Exercicio exercicio(long id) {
        return exercicios.get(id);
    }

    /** ProgramTrain as ProgramTrain(JSONObject) reads it. */
    JsonObject jsonPrograma(Programa programa) {
        JsonObject json = new JsonObject();
        json.addProperty("id", programa.id);
        Conta atleta = programa.modelo() ? null : conta(false, programa.atleta);
        json.add("athlete", atleta == null ? JsonNull.INSTANCE : atleta.pessoa.deepCopy());
        Conta personal = programa.personal == null ? null : conta(true, programa.personal);
        json.add("personalTrainer", personal == null ? JsonNull.INSTANCE : personal.pessoa.deepCopy());
        for (String campo : CAMPOS_PROGRAMA) {
            json.add(campo, valor(programa.dados, campo));
        }
        json.add("versao", valor(programa.dados, "versao"));
        return json;
    }

    /** DayTraining as DayTraining(JSONObject) reads it: exercises with their (light) Exercise, no program. */
    JsonObject jsonDia(Dia dia) {
        JsonObject json = new JsonObject();
        json.addProperty("id", dia.id);
        json.add("name", valor(dia.dados, "name"));
        json.add("nameAux", valor(dia.dados, "nameAux"));
        json.add("order", valor(dia.dados, "order"));
        JsonArray lista = new JsonArray();
        for (JsonObject guardada : dia.exercicios) {
            JsonObject execucao = guardada.deepCopy();
            Exercicio exercicio = exercicios.get(execucao.remove("idExercise").getAsLong());
            execucao.add("exercise", exercicio == null ? JsonNull.INSTANCE : jsonExercicio(exercicio, false));
            lista.add(execucao);
        }
        json.add("exercises", lista);
        json.add("programTrain", JsonNull.INSTANCE);
        json.add("trainVersion", valor(dia.programa.dados, "versao"));
        json.add("versao", valor(dia.dados, "versao"));
        return json;
    }

    /** Exercise as Exercise(JSONObject) reads it; without files and used muscles unless completo. */
    JsonObject jsonExercicio(Exercicio exercicio, boolean completo) {
        JsonObject json = exercicio.dados.deepCopy();
        if (!completo) {
            json.add("files", JsonNull.INSTANCE);
            json.add("usedMuscles", JsonNull.INSTANCE);
        }
        return json;
    }

    // ------------------------------------------------------------ programs

    /** token, athlete (+ name with '_' for spaces): the athlete's programs; only the active ones for searchTrainings. */
    private JsonObject programasDoAtleta(Requisicao req, String nome, boolean soAtivos) throws Recusa {
        Conta conta = req.conta();
        long atleta = numero(req.parametro("athlete"));
        Conta dono = conta(false, atleta);
        if (dono == null || !podeVerAtleta(conta, dono)) {
            throw Recusa.naoAutorizado("Aluno não encontrado.");
        }
        JsonArray lista = new JsonArray();
        for (Programa programa : programas.values()) {
            if (!programa.modelo() && programa.atleta == atleta && contem(texto(programa.dados, "name"), nome)
                    && (!soAtivos || "ACTIVE".equals(texto(programa.dados, "status")))) {
                lista.add(jsonPrograma(programa));
            }
        }
        return Resposta.ok(lista);
    }

    /** token, athlete=0, name and personal (trainer's name), '_' for spaces: the academy's models the caller may see. */
    private JsonObject modelos(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        String nome = req.parametroNome("name");
        String personal = req.parametroNome("personal");
        JsonArray lista = new JsonArray();
        for (Programa programa : programas.values()) {
            if (programa.modelo() && podeVer(conta, programa) && contem(texto(programa.dados, "name"), nome)) {
                Conta treinador = programa.personal == null ? null : conta(true, programa.personal);
                if (treinador != null && contem(treinador.pessoa.get("name").getAsString(), personal)) {
                    lista.add(jsonPrograma(programa));
                }
            }
        }
        return Resposta.ok(lista);
    }

    /** token, training: the program's days in order. */
    private JsonObject dias(Requisicao req) throws Recusa {
        Programa programa = programaVisivel(req.conta(), req.parametro("training"));
        JsonArray lista = new JsonArray();
        for (Dia dia : programa.dias) {
            lista.add(jsonDia(dia));
        }
        return Resposta.ok(lista);
    }

    /** {"token","object":ProgramTrain with daysTrain}: creates or replaces the program, its days and exercises. */
    private JsonObject salvaPrograma(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        JsonObject treino = objeto(req.corpoObjeto().get("object"));
        if (treino == null) {
            throw Recusa.erro("Requisição inválida.");
        }
        JsonObject atletaJson = objeto(treino.get("athlete"));
        long atleta = atletaJson == null || vazio(atletaJson.get("id")) ? 0 : atletaJson.get("id").getAsLong();
        long academia;
        if (atleta == 0) {
            if (!conta.isPersonal()) {
                throw Recusa.naoAutorizado("Apenas treinadores mantêm modelos de treino.");
            }
            academia = academia(conta);
        } else {
            Conta dono = conta(false, atleta);
            if (dono == null || !podeVerAtleta(conta, dono)) {
                throw Recusa.naoAutorizado("Aluno não encontrado.");
            }
            academia = academia(dono);
        }
        Programa antigo = null;
        if (!vazio(treino.get("id"))) {
            antigo = programaVisivel(conta, treino.get("id").getAsString());
            if (antigo.modelo() != (atleta == 0)) {
                throw Recusa.erro("Treino não encontrado.");
            }
        }
        if (texto(treino, "name") == null || texto(treino, "name").trim().isEmpty()) {
            throw Recusa.erro("Informe o nome do treino.");
        }
        Long inicio = data(treino.get("start"));
        Long fim = data(treino.get("finish"));
        if (atleta != 0 && "ACTIVE".equals(texto(treino, "status"))) {
            for (Programa outro : programas.values()) {
                if (outro != antigo && outro.atleta == atleta && "ACTIVE".equals(texto(outro.dados, "status"))) {
                    throw Recusa.erro(sobrepoe(inicio, fim, outro) ? MSG_TREINO_PERIODO : MSG_TREINO_ATIVO);
                }
            }
        }
        JsonArray diasJson = treino.get("daysTrain") != null && treino.get("daysTrain").isJsonArray()
                ? treino.getAsJsonArray("daysTrain") : new JsonArray();
        Map<Long, Dia> diasAntigos = new HashMap<>();
        if (antigo != null) {
            for (Dia dia : antigo.dias) {
                diasAntigos.put(dia.id, dia);
            }
            for (JsonElement dia : diasJson) {
                JsonObject diaJson = objeto(dia);
                if (diaJson != null && !vazio(diaJson.get("id"))) {
                    diasAntigos.remove(diaJson.get("id").getAsLong());
                }
            }
            for (Dia removido : diasAntigos.values()) {
                if (!removido.execucoes.isEmpty()) {
                    throw Recusa.erro(MSG_EM_USO + "o " + texto(removido.dados, "name") + " já foi treinado.");
                }
            }
        }

        Programa programa = new Programa(antigo != null ? antigo.id : servidor.novoId());
        programa.atleta = atleta;
        programa.academia = academia;
        programa.personal = personal(conta, objeto(treino.get("personalTrainer")));
        for (String campo : CAMPOS_PROGRAMA) {
            programa.dados.add(campo, valor(treino, campo));
        }
        programa.dados.add("start", inicio == null ? JsonNull.INSTANCE : new JsonPrimitive(inicio));
        programa.dados.add("finish", fim == null ? JsonNull.INSTANCE : new JsonPrimitive(fim));
        programa.dados.add("lastDateTrain", antigo != null ? valor(antigo.dados, "lastDateTrain") : JsonNull.INSTANCE);
        programa.dados.add("lastDayTrain", antigo != null ? valor(antigo.dados, "lastDayTrain") : JsonNull.INSTANCE);
        programa.dados.addProperty("versao", antigo == null ? 0 : antigo.dados.get("versao").getAsInt() + 1);
        long ordem = 1;
        for (JsonElement elemento : diasJson) {
            JsonObject diaJson = objeto(elemento);
            if (diaJson == null) {
                continue;
            }
            Dia velho = null;
            if (antigo != null && !vazio(diaJson.get("id"))) {
                for (Dia d : antigo.dias) {
                    if (d.id == diaJson.get("id").getAsLong()) {
                        velho = d;
                    }
                }
            }
            Dia dia = new Dia(velho != null ? velho.id : servidor.novoId(), programa);
            if (velho != null) {
                dia.execucoes.addAll(velho.execucoes);
            }
            dia.dados.add("name", valor(diaJson, "name"));
            dia.dados.add("nameAux", valor(diaJson, "nameAux"));
            dia.dados.addProperty("order", vazio(diaJson.get("order")) ? ordem : diaJson.get("order").getAsLong());
            dia.dados.addProperty("versao", velho == null ? 0 : velho.dados.get("versao").getAsInt() + 1);
            dia.exercicios = execucoesDoDia(diaJson, academia);
            programa.dias.add(dia);
            ordem++;
        }
        programa.dias.sort(Comparator.comparingLong(d -> d.dados.get("order").getAsLong()));
        programas.put(programa.id, programa);
        return Resposta.okMensagem("Treino salvo com sucesso.");
    }

    /** The day's ExerciseExecutions as kept: ids assigned, the exercise by its id (it must be in the academy's catalogue). */
    private List<JsonObject> execucoesDoDia(JsonObject diaJson, long academia) throws Recusa {
        List<JsonObject> lista = new ArrayList<>();
        JsonElement exercicios = diaJson.get("exercises");
        if (exercicios == null || !exercicios.isJsonArray()) {
            return lista;
        }
        long ordem = 1;
        for (JsonElement elemento : exercicios.getAsJsonArray()) {
            JsonObject enviado = objeto(elemento);
            if (enviado == null) {
                continue;
            }
            JsonObject exercicioJson = objeto(enviado.get("exercise"));
            JsonElement idExercicio = !vazio(enviado.get("idExercise")) ? enviado.get("idExercise")
                    : exercicioJson != null ? exercicioJson.get("id") : null;
            Exercicio exercicio = vazio(idExercicio) ? null : this.exercicios.get(idExercicio.getAsLong());
            if (exercicio == null || exercicio.academia != academia) {
                throw Recusa.erro("Exercício não encontrado.");
            }
            JsonObject execucao = new JsonObject();
            execucao.addProperty("id", vazio(enviado.get("id")) ? servidor.novoId() : enviado.get("id").getAsLong());
            execucao.addProperty("idExercise", exercicio.id);
            execucao.addProperty("order", vazio(enviado.get("order")) ? ordem : enviado.get("order").getAsLong());
            for (String campo : CAMPOS_EXECUCAO) {
                execucao.add(campo, valor(enviado, campo));
            }
            JsonArray series = new JsonArray();
            if (enviado.get("executions") != null && enviado.get("executions").isJsonArray()) {
                for (JsonElement e : enviado.getAsJsonArray("executions")) {
                    JsonObject serie = objeto(e);
                    if (serie != null) {
                        JsonObject nova = new JsonObject();
                        nova.addProperty("id", vazio(serie.get("id")) ? servidor.novoId() : serie.get("id").getAsLong());
                        nova.add("repetitions", valor(serie, "repetitions"));
                        nova.add("weight", valor(serie, "weight"));
                        nova.add("versao", vazio(serie.get("versao")) ? new JsonPrimitive(0) : serie.get("versao"));
                        series.add(nova);
                    }
                }
            }
            execucao.add("executions", series.size() == 0 ? JsonNull.INSTANCE : series);
            execucao.add("versao", vazio(enviado.get("versao")) ? new JsonPrimitive(0) : enviado.get("versao"));
            lista.add(execucao);
            ordem++;
        }
        return lista;
    }

    /** token, idTrain: removes the program unless one of its days was already trained. */
    private JsonObject removePrograma(Requisicao req) throws Recusa {
        Programa programa = programaVisivel(req.conta(), req.parametro("idTrain"));
        for (Dia dia : programa.dias) {
            if (!dia.execucoes.isEmpty()) {
                throw Recusa.erro(MSG_EM_USO + "o treino já foi executado.");
            }
        }
        programas.remove(programa.id);
        return Resposta.okMensagem("Treino removido.");
    }

    // ------------------------------------------------------------ exercises

    /** token, name ('_' for spaces; part, any case), usedMuscle (main or used group), type, academy. */
    private JsonObject exercicios(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        long academia = numero(req.parametro("academy"));
        if (academia != academia(conta)) {
            throw Recusa.naoAutorizado("Academia não encontrada.");
        }
        String nome = req.parametroNome("name");
        String grupo = req.parametro("usedMuscle");
        String tipo = req.parametro("type");
        JsonArray lista = new JsonArray();
        for (Exercicio exercicio : exercicios.values()) {
            if (exercicio.academia == academia && contem(texto(exercicio.dados, "name"), nome)
                    && (vazio(tipo) || tipo.equals(texto(exercicio.dados, "type")))
                    && (vazio(grupo) || usaGrupo(exercicio, grupo))) {
                lista.add(jsonExercicio(exercicio, false));
            }
        }
        return Resposta.ok(lista);
    }

    /** token, exercise: the exercise with its files and used muscles. */
    private JsonObject exercicioCompleto(Requisicao req) throws Recusa {
        return Resposta.ok(jsonExercicio(exercicioVisivel(req.conta(), req.parametro("exercise")), true));
    }

    /** {"token","object":Exercise}: creates or updates an exercise of the caller's academy; names are unique there. */
    private JsonObject salvaExercicio(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        JsonObject enviado = objeto(req.corpoObjeto().get("object"));
        if (enviado == null) {
            throw Recusa.erro("Requisição inválida.");
        }
        Exercicio antigo = vazio(enviado.get("id")) ? null : exercicioVisivel(conta, enviado.get("id").getAsString());
        String nome = texto(enviado, "name");
        if (nome == null || nome.trim().isEmpty() || vazio(enviado.get("execution"))) {
            throw Recusa.erro("Informe o nome e a execução do exercício.");
        }
        if (!TIPOS.contains(texto(enviado, "type"))) {
            throw Recusa.erro("Informe o tipo do exercício.");
        }
        if ("BODYBUILDER".equals(texto(enviado, "type")) && (vazio(enviado.get("muscleGroup"))
                || enviado.get("usedMuscles") == null || !enviado.get("usedMuscles").isJsonArray() || enviado.getAsJsonArray("usedMuscles").size() == 0)) {
            throw Recusa.erro("Informe o grupo muscular e os músculos utilizados.");
        }
        long academia = academia(conta);
        for (Exercicio outro : exercicios.values()) {
            if (outro != antigo && outro.academia == academia
                    && texto(outro.dados, "name").trim().equalsIgnoreCase(nome.trim())) {
                throw Recusa.erro(MSG_EXERCICIO_EXISTENTE);
            }
        }
        Exercicio exercicio = new Exercicio(antigo != null ? antigo.id : servidor.novoId(), academia);
        JsonObject dados = new JsonObject();
        dados.addProperty("id", exercicio.id);
        for (String campo : new String[] {"name", "execution", "urlVideoExecution", "type", "muscleGroup"}) {
            dados.add(campo, valor(enviado, campo));
        }
        JsonArray arquivos = new JsonArray();
        if (enviado.get("files") != null && enviado.get("files").isJsonArray()) {
            for (JsonElement e : enviado.getAsJsonArray("files")) {
                JsonObject arquivo = objeto(e);
                if (arquivo != null) {
                    JsonObject novo = new JsonObject();
                    novo.addProperty("id", vazio(arquivo.get("id")) ? servidor.novoId() : arquivo.get("id").getAsLong());
                    novo.add("fileName", valor(arquivo, "fileName"));
                    novo.add("file", valor(arquivo, "file"));
                    Long criacao = data(arquivo.get("dataCriacao"));
                    novo.add("dataCriacao", criacao == null ? JsonNull.INSTANCE : new JsonPrimitive(criacao));
                    novo.addProperty("versao", 0);
                    arquivos.add(novo);
                }
            }
        }
        dados.add("files", arquivos);
        JsonArray musculos = new JsonArray();
        if (enviado.get("usedMuscles") != null && enviado.get("usedMuscles").isJsonArray()) {
            for (JsonElement e : enviado.getAsJsonArray("usedMuscles")) {
                JsonObject musculo = objeto(e);
                if (musculo != null) {
                    JsonObject novo = new JsonObject();
                    novo.addProperty("id", vazio(musculo.get("id")) ? servidor.novoId() : musculo.get("id").getAsLong());
                    novo.add("muscleGroup", valor(musculo, "muscleGroup"));
                    novo.add("percentualUse", valor(musculo, "percentualUse"));
                    novo.add("name", valor(musculo, "name"));
                    novo.addProperty("versao", 0);
                    musculos.add(novo);
                }
            }
        }
        dados.add("usedMuscles", musculos);
        dados.addProperty("versao", antigo == null ? 0 : antigo.dados.get("versao").getAsInt() + 1);
        exercicio.dados = dados;
        exercicios.put(exercicio.id, exercicio);
        return Resposta.okMensagem("Exercício salvo com sucesso.");
    }

    /** token, idExercise: removes the exercise unless a program uses it. */
    private JsonObject removeExercicio(Requisicao req) throws Recusa {
        Exercicio exercicio = exercicioVisivel(req.conta(), req.parametro("idExercise"));
        for (Programa programa : programas.values()) {
            for (Dia dia : programa.dias) {
                for (JsonObject execucao : dia.exercicios) {
                    if (execucao.get("idExercise").getAsLong() == exercicio.id) {
                        throw Recusa.erro(MSG_EM_USO + "o exercício é usado no treino " + texto(programa.dados, "name") + ".");
                    }
                }
            }
        }
        exercicios.remove(exercicio.id);
        return Resposta.okMensagem("Exercício removido.");
    }

    // ------------------------------------------------------------ rules and helpers

    private Programa programaVisivel(Conta conta, String id) throws Recusa {
        Programa programa = vazio(id) ? null : programas.get(numero(id));
        if (programa == null || !podeVer(conta, programa)) {
            throw Recusa.erro("Treino não encontrado.");
        }
        return programa;
    }

    private Exercicio exercicioVisivel(Conta conta, String id) throws Recusa {
        Exercicio exercicio = vazio(id) ? null : exercicios.get(numero(id));
        if (exercicio == null || exercicio.academia != academia(conta)) {
            throw Recusa.erro("Exercício não encontrado.");
        }
        return exercicio;
    }

    /** Trainers see their academy's programs, their own models and the academy's public ones; athletes their own programs. */
    private boolean podeVer(Conta conta, Programa programa) {
        if (programa.modelo()) {
            return programa.academia == academia(conta) && (Boolean.TRUE.equals(booleano(programa.dados, "modelGlobal"))
                    || (conta.isPersonal() && programa.personal != null && programa.personal == idPessoa(conta)));
        }
        Conta dono = conta(false, programa.atleta);
        return dono != null && podeVerAtleta(conta, dono);
    }

    private boolean podeVerAtleta(Conta conta, Conta atleta) {
        return conta == atleta || (conta.isPersonal() && academia(conta) == academia(atleta));
    }

    /** The trainer sent with the program (by id), else the calling trainer; null for an athlete's own program. */
    private Long personal(Conta conta, JsonObject personalJson) {
        if (personalJson != null && !vazio(personalJson.get("id"))) {
            Conta personal = conta(true, personalJson.get("id").getAsLong());
            if (personal != null && academia(personal) == academia(conta)) {
                return personal.pessoa.get("id").getAsLong();
            }
        }
        return conta.isPersonal() ? idPessoa(conta) : null;
    }

    private boolean sobrepoe(Long inicio, Long fim, Programa outro) {
        Long outroInicio = data(outro.dados.get("start"));
        Long outroFim = data(outro.dados.get("finish"));
        if (inicio == null || fim == null || outroInicio == null || outroFim == null) {
            return true;
        }
        return !data(inicio).isAfter(data(outroFim)) && !data(outroInicio).isAfter(data(fim));
    }

    private boolean usaGrupo(Exercicio exercicio, String grupo) {
        if (grupo.equals(texto(exercicio.dados, "muscleGroup"))) {
            return true;
        }
        for (JsonElement musculo : exercicio.dados.getAsJsonArray("usedMuscles")) {
            if (grupo.equals(texto(musculo.getAsJsonObject(), "muscleGroup"))) {
                return true;
            }
        }
        return false;
    }

    /** The trainer (personal) or athlete account whose person id is id. */
    private Conta conta(boolean personal, long id) {
        for (Conta conta : servidor.getContas().todas()) {
            if (conta.isPersonal() == personal && conta.pessoa.get("id").getAsLong() == id) {
                return conta;
            }
        }
        return null;
    }

    private static long idPessoa(Conta conta) {
        return conta.pessoa.get("id").getAsLong();
    }

    private static long academia(Conta conta) {
        return conta.pessoa.get("academyId").getAsLong();
    }

    private static LocalDate data(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** A date as the app sends it ("ddMMyyyy-HHmmss") or as kept (epoch millis). */
    private static Long data(JsonElement valor) {
        if (vazio(valor)) {
            return null;
        }
        if (valor.getAsJsonPrimitive().isNumber()) {
            return valor.getAsLong();
        }
        try {
            return new SimpleDateFormat("ddMMyyyy-HHmmss").parse(valor.getAsString()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static long numero(String texto) throws Recusa {
        try {
            return Long.parseLong(texto.trim());
        } catch (RuntimeException e) {
            throw Recusa.erro("Requisição inválida.");
        }
    }

    private static boolean contem(String texto, String parte) {
        return parte == null || parte.trim().isEmpty()
                || (texto != null && texto.toLowerCase(Locale.ROOT).contains(parte.trim().toLowerCase(Locale.ROOT)));
    }

    private static JsonObject objeto(JsonElement valor) {
        return valor != null && valor.isJsonObject() ? valor.getAsJsonObject() : null;
    }

    private static JsonElement valor(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor == null ? JsonNull.INSTANCE : valor.deepCopy();
    }

    private static String texto(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor == null || !valor.isJsonPrimitive() ? null : valor.getAsString();
    }

    private static Boolean booleano(JsonObject objeto, String campo) {
        String valor = texto(objeto, campo);
        return valor == null ? null : Boolean.valueOf(valor);
    }

    private static boolean vazio(JsonElement valor) {
        return valor == null || !valor.isJsonPrimitive() || valor.getAsString().trim().isEmpty();
    }

    private static boolean vazio(String valor) {
        return valor == null || valor.trim().isEmpty();
    }
}
