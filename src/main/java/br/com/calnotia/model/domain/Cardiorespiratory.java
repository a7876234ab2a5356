/*
 * Holds one cardiorespiratory test result: work, obtained and expected max VO values, the aerobic
 * functional deficit, an evaluation text, the protocol name and a list of AerobicCicle stages. The
 * JSON constructor passes the object to BaseDomain. It then reads every scalar as required and
 * builds the stage list by handing each array element to the AerobicCicle constructor.
 */
package br.com.calnotia.model.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cardiorespiratory extends BaseDomain {

    private Long id;
    private Double work;
    private Double maxVoObtained;
    private Double maxVoExpected;
    private Double aerobicFunctionalDeficit;
    private String evaluation;
    private String cicleProtocol;
    private List<AerobicCicle> aerobicCicles;

    public Cardiorespiratory() {
    }

    /**
     * All four numeric values must be present and numeric; a missing or null one makes getDouble
     * throw, and no object is produced.
     */
    public Cardiorespiratory(JSONObject object) throws Exception {
        super(object);
        this.id = object.getLong("id");
        this.work = object.getDouble("work");
        this.maxVoObtained = object.getDouble("maxVoObtained");
        this.maxVoExpected = object.getDouble("maxVoExpected");
        this.aerobicFunctionalDeficit = object.getDouble("aerobicFunctionalDeficit");
        // These two strings are stored exactly as getString returns them, without the "null" check
        // used for the list below.
        this.evaluation = object.getString("evaluation");
        // The protocol is kept as free text, not as the CicleProtocol enum that
        // BodyStateConfiguration uses.
        this.cicleProtocol = object.getString("cicleProtocol");
        // An empty array gives an empty list, while a "null" value leaves the list null, so
        // callers must handle both. Any exception from an AerobicCicle aborts the whole
        // constructor.
        if (!"null".equals(object.getString("aerobicCicles")) && object.getString("aerobicCicles") != null) {
            this.aerobicCicles = new ArrayList<AerobicCicle>();
            JSONArray aerobicCiclesJson = object.getJSONArray("aerobicCicles");
            for (int i = 0; i < aerobicCiclesJson.length(); i++) {
                JSONObject cicleJSON = aerobicCiclesJson.getJSONObject(i);
                aerobicCicles.add(new AerobicCicle(cicleJSON));
            }
        }

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getWork() {
        return work;
    }

    public void setWork(Double work) {
        this.work = work;
    }

    public Double getMaxVoObtained() {
        return maxVoObtained;
    }

    public void setMaxVoObtained(Double maxVoObtained) {
        this.maxVoObtained = maxVoObtained;
    }

    public Double getMaxVoExpected() {
        return maxVoExpected;
    }

    public void setMaxVoExpected(Double maxVoExpected) {
        this.maxVoExpected = maxVoExpected;
    }

    public Double getAerobicFunctionalDeficit() {
        return aerobicFunctionalDeficit;
    }

    public void setAerobicFunctionalDeficit(Double aerobicFunctionalDeficit) {
        this.aerobicFunctionalDeficit = aerobicFunctionalDeficit;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getCicleProtocol() {
        return cicleProtocol;
    }

    public void setCicleProtocol(String cicleProtocol) {
        this.cicleProtocol = cicleProtocol;
    }

    /**
     * Returns the stored list itself, so caller changes affect this object.
     */
    public List<AerobicCicle> getAerobicCicles() {
        return aerobicCicles;
    }

    public void setAerobicCicles(List<AerobicCicle> aerobicCicles) {
        this.aerobicCicles = aerobicCicles;
    }
}
