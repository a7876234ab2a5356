/*
 * Holds one recorded run of a set with its order, repetition count and weight. It is built either
 * directly or from JSON that may name the order "serie" or "order".
 */
package br.com.calnotia.model.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class ExecutionRun extends BaseDomain {

    private Long id;
    private Long order;
    private Long repetionCount;
    private Double weight;

    public ExecutionRun() {

    }

    public ExecutionRun(Long id, Long order, Long repition, Double weight) {
        this.id = id;
        this.order = order;
        this.repetionCount = repition;
        this.weight = weight;
    }

    /**
     * repetionCount and weight are read without guards, so a missing key or a JSON null for either
     * one throws.
     */
    public ExecutionRun(JSONObject object) throws Exception {
        if (!"null".equals(object.getString("id")) && object.getString("id") != null) {
            this.id = object.getLong("id");
        }

        try {
            this.order = object.getLong("serie");
        } catch (JSONException e) {
            // Only the exact missing-key message for "serie" triggers the fallback. Any other
            // failure, such as a non-numeric value, is rethrown, and if "order" is also missing,
            // that read throws too.
            if (e.getMessage().equals("No value for serie")) {
                this.order = object.getLong("order");
            } else {
                throw e;
            }
        }

        this.repetionCount = object.getLong("repetionCount");
        this.weight = object.getDouble("weight");
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public Long getRepetionCount() {
        return repetionCount;
    }

    public void setRepetionCount(Long repition) {
        this.repetionCount = repition;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

}
