/*
 * Holds one planned execution with a repetition count and weight, filled from JSON. Each of id,
 * repetitions and weight stays null when its value is JSON null. Every key, the version included,
 * must be present, or getString throws JSONException.
 */
package br.com.calnotia.model.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Execution extends BaseDomain {

    private Long id;
    private Long repetitions;
    private Double weight;

    public Execution() {

    }

    public Execution(JSONObject object) throws JSONException {
        if (!"null".equals(object.getString("id"))) {
            this.id = object.getLong("id");
        }

        if (!"null".equals(object.getString("repetitions"))) {
            this.repetitions = object.getLong("repetitions");
        }

        if (!"null".equals(object.getString("weight"))) {
            this.weight = object.getDouble("weight");
        }

        // Unlike Event, this version read is not wrapped in a try, so a missing "versao" key fails
        // the whole parse.
        if (object.getString("versao") != null && !"null".equals(object.getString("versao"))) {
            this.setVersao(object.getInt("versao"));
        }

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

}
