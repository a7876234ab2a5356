/*
 * Groups one evaluation of an athlete: who was evaluated and by whom, when, its number and status,
 * and up to four sections (anamnesis, body composition, cardiorespiratory, flexibility). The JSON
 * constructor passes the object to BaseDomain and reads the scalar fields. It then builds each
 * present section by calling that type's own JSON constructor, so one parse of the root walks the
 * whole tree. Sections that are null in the JSON stay null here, and an error in any nested parse
 * fails the whole object.
 */
package br.com.calnotia.model.domain;

import java.util.Date;

import org.json.JSONObject;

public class BodyState extends BaseDomain {

    private Long id;
    private Athlete athlete;
    private PersonalTrainer appraiser;
    private Date dateEvaluation;
    private Date validate;
    private Long evaluationNumber;
    private String status;

    private Anamnesis anamnesis;
    private BodyComposition bodyComposition;
    private Cardiorespiratory cardiorespiratory;
    private Flexibility flexibility;

    /**
     * Empty instance for setter-based filling; every reference starts null.
     */
    public BodyState() {

    }

    /**
     * The athlete key must hold an object. The appraiser and the four sections may hold JSON null,
     * but each key must still be present, since getString is called on it first and throws on a
     * missing key.
     */
    public BodyState(JSONObject object) throws Exception {
        super(object);
        this.id = object.getLong("id");
        this.athlete = new Athlete(object.getJSONObject("athlete"));
        if (!"null".equals(object.getString("appraiser")) && object.getJSONObject("appraiser") != null) {
            this.appraiser = new PersonalTrainer(object.getJSONObject("appraiser"));
        }
        // Both dates are read as milliseconds since the epoch; for example 86400000 gives one day
        // after the epoch. A missing or non-numeric value throws.
        this.dateEvaluation = new Date(object.getLong("dateEvaluation"));
        this.validate = new Date(object.getLong("validate"));
        this.evaluationNumber = object.getLong("evaluationNumber");
        // Kept as raw text, with no "null" check, so whatever getString returns is stored.
        this.status = object.getString("status");

        if (!"null".equals(object.getString("anamnesis")) && object.getJSONObject("anamnesis") != null) {
            this.anamnesis = new Anamnesis(object.getJSONObject("anamnesis"));
        }
        // Any exception from BodyComposition's own parsing, such as a missing height, propagates
        // out of this constructor.
        if (!"null".equals(object.getString("bodyComposition")) && object.getJSONObject("bodyComposition") != null) {
            this.bodyComposition = new BodyComposition(object.getJSONObject("bodyComposition"));
        }
        if (!"null".equals(object.getString("cardiorespiratory")) && object.getJSONObject("cardiorespiratory") != null) {
            this.cardiorespiratory = new Cardiorespiratory(object.getJSONObject("cardiorespiratory"));
        }
        if (!"null".equals(object.getString("flexibility")) && object.getJSONObject("flexibility") != null) {
            this.flexibility = new Flexibility(object.getJSONObject("flexibility"));
        }

    }

    public Anamnesis getAnamnesis() {
        return anamnesis;
    }

    public void setAnamnesis(Anamnesis anamnesis) {
        this.anamnesis = anamnesis;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Athlete getAthlete() {
        return athlete;
    }

    public void setAthlete(Athlete athlete) {
        this.athlete = athlete;
    }

    public PersonalTrainer getAppraiser() {
        return appraiser;
    }

    public void setAppraiser(PersonalTrainer appraiser) {
        this.appraiser = appraiser;
    }

    public Date getDateEvaluation() {
        return dateEvaluation;
    }

    public void setDateEvaluation(Date dateEvaluation) {
        this.dateEvaluation = dateEvaluation;
    }

    public Date getValidate() {
        return validate;
    }

    public void setValidate(Date validate) {
        this.validate = validate;
    }

    public Long getEvaluationNumber() {
        return evaluationNumber;
    }

    public void setEvaluationNumber(Long evaluationNumber) {
        this.evaluationNumber = evaluationNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BodyComposition getBodyComposition() {
        return bodyComposition;
    }

    public void setBodyComposition(BodyComposition bodyComposition) {
        this.bodyComposition = bodyComposition;
    }

    public Cardiorespiratory getCardiorespiratory() {
        return cardiorespiratory;
    }

    public void setCardiorespiratory(Cardiorespiratory cardiorespiratory) {
        this.cardiorespiratory = cardiorespiratory;
    }

    public Flexibility getFlexibility() {
        return flexibility;
    }

    public void setFlexibility(Flexibility flexibility) {
        this.flexibility = flexibility;
    }

}
