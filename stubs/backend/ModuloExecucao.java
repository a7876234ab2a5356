// Stand-in for the Pro-Treino backend (not the real one): executed training days (training/saveDayRun, getDaysTrainingRun, getFullDayTrainingRun, removeDayRunned).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

class ModuloExecucao {

    private final ServidorSubstituto servidor;
    private final ModuloTreino treino;
    private final ModuloNotificacao notificacao;
    /** Every run by id; its JSON also sits in the day's execucoes (ModuloTreino). */
    private final Map<Long, Execucao> execucoes = new LinkedHashMap<>();

    /** One executed day: the program's athlete, its day, who ran it, and the DayTrainingRun as read back (dates in ms). */
    private static class Execucao {
        long dia;
        long atleta;
        Conta executor;
        JsonObject dados;
    }

    ModuloExecucao(ServidorSubstituto servidor, ModuloTreino treino, ModuloNotificacao notificacao) {
        this.servidor = servidor;
        this.treino = treino;
        this.notificacao = notificacao;
    }

    void registra() {
        servidor.registra("POST", "training/saveDayRun", this::salva);
        servidor.registra("GET", "training/getDaysTrainingRun", this::doPeriodo);
        servidor.registra("GET", "training/getFullDayTrainingRun", this::completa);
        servidor.registra("GET", "training/removeDayRunned", this::remove);
    }

    /**
     * {"token","object":DayTraining with daysRun}: each run is stored for the day (exercisesRun/executions as sent, kept
     * as exercise/repetionsRun/serie), the program is marked trained and its trainer told when the athlete ran it.
     */
    private JsonObject salva(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        JsonObject diaJson = objeto(req.corpoObjeto().get("object"));
        ModuloTreino.Dia dia = diaJson == null || vazio(diaJson.get("id")) ? null : treino.dia(diaJson.get("id").getAsLong());
        if (dia == null || dia.programa.modelo() || !podeVer(conta, dia.programa)) {
            throw Recusa.erro("Treino não encontrado.");
        }
        JsonElement corridas = diaJson.get("daysRun");
        if (corridas == null || !corridas.isJsonArray() || corridas.getAsJsonArray().size() == 0) {
            throw Recusa.erro("Nenhum treino executado.");
        }
        for (JsonElement elemento : corridas.getAsJsonArray()) {
            JsonObject corrida = objeto(elemento);
            Long inicio = corrida == null ? null : data(corrida.get("start"));
            Long fim = corrida == null ? null : data(corrida.get("finish"));
            if (inicio == null || fim == null) {
                throw Recusa.erro("Informe o início e o fim do treino.");
            }
            Execucao execucao = new Execucao();
            execucao.dia = dia.id;
            execucao.atleta = dia.programa.atleta;
            execucao.executor = conta;
            execucao.dados = new JsonObject();
            execucao.dados.addProperty("id", servidor.novoId());
            execucao.dados.addProperty("start", inicio);
            execucao.dados.addProperty("finish", fim);
            execucao.dados.add("exercisesRun", exercicios(corrida.get("exercisesRun"), dia.programa.academia));
            execucao.dados.add("comment", vazio(corrida.get("comment")) ? JsonNull.INSTANCE : corrida.get("comment"));
            execucao.dados.add("status", vazio(corrida.get("status")) ? JsonNull.INSTANCE : corrida.get("status"));
            execucao.dados.addProperty("versao", 0);
            execucoes.put(execucao.dados.get("id").getAsLong(), execucao);
            dia.execucoes.add(execucao.dados);
            marcaTreinado(dia.programa);
            if (!conta.isPersonal() && dia.programa.personal != null) {
                avisaTreinador(conta, dia, execucao.dados);
            }
        }
        return Resposta.okMensagem("Treino enviado com sucesso.");
    }

    /** The sent ExerciseRuns as read back: the exercise from the academy's catalogue, series with serie/repetionCount/weight. */
    private JsonArray exercicios(JsonElement enviados, long academia) throws Recusa {
        JsonArray lista = new JsonArray();
        if (enviados == null || !enviados.isJsonArray()) {
            return lista;
        }
        for (JsonElement elemento : enviados.getAsJsonArray()) {
            JsonObject enviado = objeto(elemento);
            JsonObject exercicioJson = enviado == null ? null : objeto(enviado.get("exerciseRun"));
            ModuloTreino.Exercicio exercicio = exercicioJson == null || vazio(exercicioJson.get("id")) ? null
                    : treino.exercicio(exercicioJson.get("id").getAsLong());
            if (exercicio == null || exercicio.academia != academia) {
                throw Recusa.erro("Exercício não encontrado.");
            }
            JsonArray series = new JsonArray();
            JsonElement execucoes = enviado.get("executions");
            for (JsonElement e : execucoes != null && execucoes.isJsonArray() ? execucoes.getAsJsonArray() : new JsonArray()) {
                JsonObject serie = objeto(e);
                if (serie == null || vazio(serie.get("order")) || vazio(serie.get("repetionCount")) || vazio(serie.get("weight"))) {
                    throw Recusa.erro("Informe a carga e as repetições de cada série.");
                }
                JsonObject nova = new JsonObject();
                nova.addProperty("id", servidor.novoId());
                nova.add("serie", serie.get("order"));
                nova.add("repetionCount", serie.get("repetionCount"));
                nova.add("weight", serie.get("weight"));
                nova.addProperty("versao", 0);
                series.add(nova);
            }
            JsonObject exercicioRun = new JsonObject();
            exercicioRun.addProperty("id", servidor.novoId());
            exercicioRun.add("exercise", treino.jsonExercicio(exercicio, false));
            exercicioRun.add("order", vazio(enviado.get("order")) ? JsonNull.INSTANCE : enviado.get("order"));
            exercicioRun.add("repetionsRun", series);
            exercicioRun.addProperty("versao", 0);
            lista.add(exercicioRun);
        }
        return lista;
    }

    /** lastDayTrain ("Dia N - dd/MM/yyyy HH:mm:ss") and lastDateTrain (ms) of the program's latest run by its end, or none. */
    private void marcaTreinado(ModuloTreino.Programa programa) {
        JsonObject ultima = null;
        ModuloTreino.Dia diaUltima = null;
        for (ModuloTreino.Dia dia : programa.dias) {
            for (JsonObject corrida : dia.execucoes) {
                if (ultima == null || corrida.get("finish").getAsLong() >= ultima.get("finish").getAsLong()) {
                    ultima = corrida;
                    diaUltima = dia;
                }
            }
        }
        if (ultima == null) {
            programa.dados.add("lastDayTrain", JsonNull.INSTANCE);
            programa.dados.add("lastDateTrain", JsonNull.INSTANCE);
        } else {
            long fim = ultima.get("finish").getAsLong();
            programa.dados.addProperty("lastDayTrain", diaUltima.dados.get("name").getAsString() + " - "
                    + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(fim)));
            programa.dados.addProperty("lastDateTrain", fim);
        }
    }

    /** A FINISH_DAY_TRAIN notification for the program's trainer: item = the run, idUser/nameUser = the athlete. */
    private void avisaTreinador(Conta atleta, ModuloTreino.Dia dia, JsonObject corrida) {
        Conta personal = conta(true, dia.programa.personal);
        if (personal == null) {
            return;
        }
        String nome = atleta.pessoa.get("name").getAsString();
        JsonObject aviso = new JsonObject();
        aviso.addProperty("description", nome + " concluiu o " + dia.dados.get("name").getAsString() + " do treino "
                + dia.programa.dados.get("name").getAsString() + "."
                + (corrida.get("comment").isJsonNull() ? "" : "<br/><br/>" + corrida.get("comment").getAsString().replace("\n", "<br/>")));
        aviso.addProperty("start", System.currentTimeMillis());
        aviso.add("finish", JsonNull.INSTANCE);
        aviso.add("item", corrida.get("id"));
        aviso.addProperty("type", "FINISH_DAY_TRAIN");
        aviso.add("idUser", atleta.pessoa.get("id"));
        aviso.addProperty("nameUser", nome);
        notificacao.adiciona(aviso, personal);
    }

    /** token, athlete, start, finish ("ddMMyyyy-HHmmss"): the athlete's runs begun in the period, with their day and program. */
    private JsonObject doPeriodo(Requisicao req) throws Recusa {
        Conta conta = req.conta();
        Conta atleta = conta(false, numero(req.parametro("athlete")));
        Long inicio = data(req.parametro("start"));
        Long fim = data(req.parametro("finish"));
        if (atleta == null || !podeVerAtleta(conta, atleta)) {
            throw Recusa.naoAutorizado("Aluno não encontrado.");
        }
        if (inicio == null || fim == null) {
            throw Recusa.erro("Informe o período.");
        }
        JsonArray lista = new JsonArray();
        for (Execucao execucao : execucoes.values()) {
            long comeco = execucao.dados.get("start").getAsLong();
            if (execucao.atleta == atleta.pessoa.get("id").getAsLong() && comeco >= inicio && comeco <= fim) {
                JsonObject item = json(execucao);
                item.add("exercisesRun", JsonNull.INSTANCE);
                lista.add(item);
            }
        }
        return Resposta.ok(lista);
    }

    /** token, trainingRun: the run with its exercises, its day (with the program) and who ran it. */
    private JsonObject completa(Requisicao req) throws Recusa {
        return Resposta.ok(json(visivel(req.conta(), req.parametro("trainingRun"))));
    }

    /** token, id: removes the run; the program's last trained day goes back to the latest one left. */
    private JsonObject remove(Requisicao req) throws Recusa {
        Execucao execucao = visivel(req.conta(), req.parametro("id"));
        ModuloTreino.Dia dia = treino.dia(execucao.dia);
        dia.execucoes.remove(execucao.dados);
        execucoes.remove(execucao.dados.get("id").getAsLong());
        marcaTreinado(dia.programa);
        return Resposta.okMensagem("Dia treinado removido.");
    }

    private JsonObject json(Execucao execucao) {
        ModuloTreino.Dia dia = treino.dia(execucao.dia);
        JsonObject json = execucao.dados.deepCopy();
        JsonObject diaJson = treino.jsonDia(dia);
        diaJson.add("programTrain", treino.jsonPrograma(dia.programa));
        json.add("dayTrain", diaJson);
        json.add("executor", execucao.executor.jsonUsuario(null));
        return json;
    }

    private Execucao visivel(Conta conta, String id) throws Recusa {
        Execucao execucao = vazio(id) ? null : execucoes.get(numero(id));
        if (execucao == null || !podeVer(conta, treino.dia(execucao.dia).programa)) {
            throw Recusa.erro("Treino executado não encontrado.");
        }
        return execucao;
    }

    /** The program's athlete, or a trainer of its academy. */
    private boolean podeVer(Conta conta, ModuloTreino.Programa programa) {
        Conta dono = conta(false, programa.atleta);
        return dono != null && podeVerAtleta(conta, dono);
    }

    private static boolean podeVerAtleta(Conta conta, Conta atleta) {
        return conta == atleta || (conta.isPersonal()
                && conta.pessoa.get("academyId").getAsLong() == atleta.pessoa.get("academyId").getAsLong());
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

    /** The app's dates: "ddMMyyyy-HHmmss" in the device's time zone. */
    private static Long data(JsonElement valor) {
        return vazio(valor) ? null : data(valor.getAsString());
    }

    private static Long data(String texto) {
        try {
            return texto == null ? null : new SimpleDateFormat("ddMMyyyy-HHmmss").parse(texto).getTime();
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

    private static JsonObject objeto(JsonElement valor) {
        return valor != null && valor.isJsonObject() ? valor.getAsJsonObject() : null;
    }

    private static boolean vazio(JsonElement valor) {
        return valor == null || !valor.isJsonPrimitive() || valor.getAsString().trim().isEmpty();
    }

    private static boolean vazio(String valor) {
        return valor == null || valor.trim().isEmpty();
    }
}
