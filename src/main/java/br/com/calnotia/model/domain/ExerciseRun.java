/*
 * Records one exercise as actually performed, with its order and its list of ExecutionRun sets,
 * and parses it from JSON that may use either of two naming schemes. The exercise is read from
 * "exercise", or from "exerciseRun" if that key is absent. The sets come from "repetionsRun", or
 * from "executions" if that key is absent. Each fallback fires only on the missing-key
 * JSONException, and every other JSON error is rethrown. comentario is not read from JSON.
 */
package br.com.calnotia.model.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseRun extends BaseDomain {

    private Long id;
    private Exercise exerciseRun;
    private Long order;
    private List<ExecutionRun> executions;
    private String comentario;

    public ExerciseRun() {

    }

    /**
     * Builds a run without sets; executions stays null until setExecutions is called.
     */
    public ExerciseRun(Long id, Exercise exercise, Long order) {
        this.id = id;
        this.exerciseRun = exercise;
        this.order = order;
    }

    /**
     * id and order may hold JSON null, which leaves them null, but the keys themselves must exist.
     */
    public ExerciseRun(JSONObject object) throws Exception {

        if (!"null".equals(object.getString("id")) && object.getString("id") != null) {
            this.id = object.getLong("id");
        }
        try {
            if (!"null".equals(object.getString("exercise"))  && object.getJSONObject("exercise") != null) {
                this.exerciseRun = new Exercise(object.getJSONObject("exercise"));
            }
        } catch (JSONException e) {
            // If neither "exercise" nor "exerciseRun" exists, the getString in this branch throws,
            // and that JSONException leaves the constructor.
            if (e.getMessage().equals("No value for exercise")) {
                if (!"null".equals(object.getString("exerciseRun"))  && object.getJSONObject("exerciseRun") != null) {
                    this.exerciseRun = new Exercise(object.getJSONObject("exerciseRun"));
                }
            } else {
                throw e;
            }
        }

        if (!"null".equals(object.getString("order")) && object.getString("order") != null) {
            this.order = object.getLong("order");
        }

        try {
            if (!"null".equals(object.getString("repetionsRun")) && object.getString("repetionsRun") != null) {
                // The list is created before the loop and filled in array order; a JSON null
                // leaves executions null rather than empty.
                this.executions = new ArrayList<ExecutionRun>();
                JSONArray executionsList = object.getJSONArray("repetionsRun");
                for (int i = 0; i < executionsList.length(); i++) {
                    JSONObject execJSON = executionsList.getJSONObject(i);
                    executions.add(new ExecutionRun(execJSON));
                }
            }
        } catch (JSONException e) {
            // Same fallback as above. Each element, whichever key it came from, is parsed by the
            // ExecutionRun JSON constructor, which itself accepts "serie" or "order".
            if (e.getMessage().equals("No value for repetionsRun")) {
                if (!"null".equals(object.getString("executions")) && object.getString("executions") != null) {
                    this.executions = new ArrayList<ExecutionRun>();
                    JSONArray executionsList = object.getJSONArray("executions");
                    for (int i = 0; i < executionsList.length(); i++) {
                        JSONObject execJSON = executionsList.getJSONObject(i);
                        executions.add(new ExecutionRun(execJSON));
                    }
                }
            } else {
                throw e;
            }
        }

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Exercise getExerciseRun() {
        return exerciseRun;
    }

    public void setExerciseRun(Exercise exerciseRun) {
        this.exerciseRun = exerciseRun;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public List<ExecutionRun> getExecutions() {
        return executions;
    }

    public void setExecutions(List<ExecutionRun> executions) {
        this.executions = executions;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
