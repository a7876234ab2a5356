/*
 * Represents one exercise as prescribed in a routine, with its order, series, interval,
 * repetitions, weight and a list of per-set Execution entries, and turns the load and repetitions
 * into display text. The JSON constructor parses the nested Exercise and each Execution through
 * their own JSON constructors. getExecutionWeight and getExecutionRepet share one rule: a non-zero
 * top-level value wins; otherwise the per-set values are joined, and an empty or null set list
 * yields "0". The join separator is " a " when variations contains "MAX" and " / " otherwise.
 */
package br.com.calnotia.model.domain;

import br.com.calnotia.model.domain.enumeration.ExerciseType;
import br.com.calnotia.utility.DateUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseExecution extends BaseDomain {

    private Long id;
    private Exercise exercise;
    private Long order;
    private Long series;
    private Double interval;
    private String variations;
    private Long repetitions;
    private Double weight;
    private Double totalTime;
    private String observations;
    private Boolean dropset = Boolean.FALSE;
    /**
     * alterado and idExercise are never set by the JSON constructor and keep their defaults until
     * a setter runs.
     */
    private Boolean alterado = Boolean.FALSE;
    private Long idExercise;
    private List<Execution> executions;

    public ExerciseExecution() {

    }

    /**
     * Every key must be present. id and order have no null guard, so a JSON null there throws,
     * while variations is copied raw and becomes the text "null" on JSON null.
     */
    public ExerciseExecution(JSONObject object) throws JSONException {

        this.id = object.getLong("id");
        // The nested exercise is parsed only when its value is not JSON null, and its own
        // constructor requires all of its keys.
        if (!"null".equals(object.getString("exercise"))  && object.getJSONObject("exercise") != null) {
            this.exercise = new Exercise(object.getJSONObject("exercise"));
        }
        this.order = object.getLong("order");
        if (!"null".equals(object.getString("series"))) {
            this.series = object.getLong("series");
        }
        if (!"null".equals(object.getString("interval"))) {
            this.interval = object.getDouble("interval");
        }
        this.variations = object.getString("variations");
        if (!"null".equals(object.getString("repetitions"))) {
            this.repetitions = object.getLong("repetitions");
        }
        if (!"null".equals(object.getString("weight"))) {
            this.weight = object.getDouble("weight");
        }
        if (!"null".equals(object.getString("totalTime"))) {
            this.totalTime = object.getDouble("totalTime");
        }
        if (!"null".equals(object.getString("observations"))) {
            this.observations = object.getString("observations");
        }
        // A missing key or a non-boolean value falls back to false, while a JSON null keeps the
        // FALSE default.
        try {
            if (!"null".equals(object.getString("dropset"))) {
                this.dropset = object.getBoolean("dropset");
            }
        } catch (Exception e) {
            this.dropset = false;
        }

        // On JSON null the list stays null, and both display methods treat that like an empty
        // list.
        if (!"null".equals(object.getString("executions")) && object.getString("executions") != null) {
            this.executions = new ArrayList<Execution>();
            JSONArray executionsList = object.getJSONArray("executions");
            for (int i = 0; i < executionsList.length(); i++) {
                JSONObject execJSON = executionsList.getJSONObject(i);
                executions.add(new Execution(execJSON));
            }
        }

        if (object.getString("versao") != null && !"null".equals(object.getString("versao"))) {
            this.setVersao(object.getInt("versao"));
        }
    }

    /**
     * Example with weight null, variations null and set weights 10 and 12.5: the first item gets
     * an empty separator, after which " / " is set, giving "10 / 12.5" in an English locale.
     * NumberFormat uses the default locale's decimal mark.
     */
    public String getExecutionWeight() {
        StringBuffer repeticoes = new StringBuffer("");
        // A top-level weight of 0 counts as unset, so the per-set weights are used instead. Any
        // other value is formatted alone, e.g. 20.0 gives "20".
        if (this.weight == null || this.weight == 0d) {

            if (this.executions == null || this.executions.isEmpty()) {
                repeticoes.append("0");
            } else {
                String div = "";
                for (Execution item : executions) {
                    if (item.getWeight() != null) {
                        repeticoes.append(div + NumberFormat.getInstance().format(item.getWeight()));
                    }
                    if (variations != null && variations.contains("MAX")) {
                        div = " a ";
                    } else {
                        div = " / ";
                    }
                }
            }
        } else {
            repeticoes.append(this.weight != null ? NumberFormat.getInstance().format(this.weight) : "");
        }
        return repeticoes.toString();
    }

    /**
     * Precondition: exercise must be set, because its type is read on every path and a null
     * exercise throws NullPointerException. A repetition value of -1 is shown as "F" in both the
     * single-value and the per-set forms.
     */
    public String getExecutionRepet() {
        StringBuffer repeticoes = new StringBuffer("");
        boolean addTotalRpt = false;

        // Zero is treated like null here, so a top-level count of 0 falls through to the per-set
        // list.
        if (this.getRepetitions() == null || this.getRepetitions() == 0) {

            if (this.executions == null || this.executions.isEmpty()) {
                repeticoes.append("0");
            } else {
                String div = "";
                for (Execution item : executions) {
                    if (item.getRepetitions() != null) {

                        if (ExerciseType.AEROBIC.equals(this.exercise.getType())) {
                            repeticoes.append(div + (item.getRepetitions() != null ? DateUtils.getInstance().getTimeMinutsFormat(item.getRepetitions()) : ""));
                        } else {
                            // Example for a non-dropset entry with repetitions 0, variations "MAX"
                            // and set repetitions 12 and -1: the output is "12 a F".
                            repeticoes.append(div + (item.getRepetitions() == -1 ? "F" : item.getRepetitions().toString()));
                        }

                        addTotalRpt = true;
                    }

                    if (variations != null && variations.contains("MAX")) {
                        div = " a ";
                    } else {
                        div = " / ";
                    }
                }

            }
        } else {
            if (ExerciseType.AEROBIC.equals(this.exercise.getType())) {
                repeticoes.append(this.getRepetitions() != null ? DateUtils.getInstance().getTimeMinutsFormat(this.getRepetitions()) : "");
            } else {
                repeticoes.append(this.getRepetitions() != null ? (this.getRepetitions() == -1 ? "F" : this.getRepetitions().toString()) : "");
            }
        }

        String retorno;
        if (ExerciseType.AEROBIC.equals(this.exercise.getType())) {
            if (this.totalTime != null && this.totalTime >= 1000) {
                retorno = repeticoes.toString() + (addTotalRpt ? "  Total: " + DateUtils.getInstance().getTimeFormat((this.totalTime.longValue())) : "");
            } else if (this.totalTime != null) {
                retorno = repeticoes.toString() + (addTotalRpt ? "  Total: " + DateUtils.getInstance().getTimeFormat(this.totalTime.longValue() * 1000) : "");
            } else {
                retorno = repeticoes.toString();
            }
        } else if (Boolean.TRUE.equals(this.dropset)) {
            retorno = "[" + repeticoes.toString() + "]";
        } else {
            retorno = repeticoes.toString();
        }

        return retorno;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public Long getSeries() {
        return series;
    }

    public void setSeries(Long series) {
        this.series = series;
    }

    public Double getInterval() {
        return interval;
    }

    public void setInterval(Double interval) {
        this.interval = interval;
    }

    public String getVariations() {
        return variations;
    }

    public void setVariations(String variations) {
        this.variations = variations;
    }

    public Long getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(Long repetitions) {
        this.repetitions = repetitions;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public List<Execution> getExecutions() {
        return executions;
    }

    public void setExecutions(List<Execution> executions) {
        this.executions = executions;
    }

    public Long getIdExercise() {
        return idExercise;
    }

    public void setIdExercise(Long idExercise) {
        this.idExercise = idExercise;
    }

    public Boolean getAlterado() {
        return alterado;
    }

    public void setAlterado(Boolean alterado) {
        this.alterado = alterado;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public Double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Double totalTime) {
        this.totalTime = totalTime;
    }

    public Boolean getDropset() {
        return dropset;
    }

    public void setDropset(Boolean dropset) {
        this.dropset = dropset;
    }
}
