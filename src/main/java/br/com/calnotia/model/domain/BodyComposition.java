/*
 * Holds one body-composition measurement: height, weight, imc, skinfold readings, fat and muscle
 * percentages and a list of Perimeter entries. It can be built empty or from a JSONObject. The
 * JSON constructor hands the object to BaseDomain first, then reads each field in turn. Most keys
 * must be present, and a value whose string form is "null" leaves its field null. Skinfolds are
 * read as one group, gated on the subscapular fold or the chosen method. Perimeters are built by
 * passing each array element to the Perimeter constructor, and the rest of the class is plain
 * getters and setters over mutable fields.
 */
package br.com.calnotia.model.domain;

import br.com.calnotia.model.domain.enumeration.AdpometerMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BodyComposition extends BaseDomain {

    private Long id;
    private Double height;
    private Double weight;
    private Double imc;
    /**
     * Set from JSON only when the key holds an enum constant name; a non-null value also opens the
     * skinfold block in the constructor even when the subscapular fold is "null".
     */
    private AdpometerMethod percentualMuscleMethod;
    private Double skinfoldSubescapular;
    private Double skinfoldBicipital;
    private Double skinfoldTricipital;
    private Double skinfoldMediumAxilar;
    private Double skinfoldSupraIliaca;
    private Double skinfoldPectoral;
    private Double skinfoldAbdominal;
    private Double skinfoldThigh;
    private Double skinfoldCalf;
    private Double percentualFat;
    private Double percentualMuscle;

    /**
     * Null when built from JSON with a "null" perimeters value; an empty JSON array gives an empty
     * list instead, so callers must handle both.
     */
    private List<Perimeter> perimeters;

    /**
     * Leaves every field null, for callers that fill the object through setters.
     */
    public BodyComposition() {
    }

    /**
     * Fails with an exception instead of returning a partial object: a missing key read through
     * getString or getDouble, or a null or non-numeric height, weight or imc, stops construction.
     */
    public BodyComposition(JSONObject object) throws Exception {
        super(object);
        this.id = object.getLong("id");
        this.height = object.getDouble("height");
        this.weight = object.getDouble("weight");
        this.imc = object.getDouble("imc");

        // The same key is read up to three times; valueOf throws IllegalArgumentException if the
        // text is not an exact AdpometerMethod constant name, aborting the whole constructor.
        if (!"null".equals(object.getString("percentualMuscleMethod")) && object.getString("percentualMuscleMethod") != null) {
            this.percentualMuscleMethod = AdpometerMethod.valueOf(object.getString("percentualMuscleMethod"));
        }

        // Gate for all nine folds: with no method and a "null" subscapular value the block is
        // skipped, so no fold key is read, missing fold keys cause no error, and every fold stays
        // null. Example: method "null", subescapular "null", tricipital 12.5 gives tricipital
        // null; with a method set, the same input gives tricipital 12.5.
        if (!"null".equals(object.getString("skinfoldSubescapular")) || this.percentualMuscleMethod != null) {
            // Inside the block each fold is checked on its own, so any mix of present and "null"
            // folds is kept as given, but every fold key must then exist.
            if (!"null".equals(object.getString("skinfoldSubescapular"))  && object.getString("skinfoldSubescapular") != null) {
                this.skinfoldSubescapular = object.getDouble("skinfoldSubescapular");
            }
            if (!"null".equals(object.getString("skinfoldBicipital"))  && object.getString("skinfoldBicipital") != null) {
                this.skinfoldBicipital = object.getDouble("skinfoldBicipital");
            }
            if (!"null".equals(object.getString("skinfoldTricipital"))  && object.getString("skinfoldTricipital") != null) {
                this.skinfoldTricipital = object.getDouble("skinfoldTricipital");
            }
            if (!"null".equals(object.getString("skinfoldMediumAxilar"))  && object.getString("skinfoldMediumAxilar") != null) {
                this.skinfoldMediumAxilar = object.getDouble("skinfoldMediumAxilar");
            }
            if (!"null".equals(object.getString("skinfoldSupraIliaca"))  && object.getString("skinfoldSupraIliaca") != null) {
                this.skinfoldSupraIliaca = object.getDouble("skinfoldSupraIliaca");
            }
            if (!"null".equals(object.getString("skinfoldPectoral"))  && object.getString("skinfoldPectoral") != null) {
                this.skinfoldPectoral = object.getDouble("skinfoldPectoral");
            }
            if (!"null".equals(object.getString("skinfoldAbdominal"))  && object.getString("skinfoldAbdominal") != null) {
                this.skinfoldAbdominal = object.getDouble("skinfoldAbdominal");
            }
            if (!"null".equals(object.getString("skinfoldThigh"))  && object.getString("skinfoldThigh") != null) {
                this.skinfoldThigh = object.getDouble("skinfoldThigh");
            }
            if (!"null".equals(object.getString("skinfoldCalf"))  && object.getString("skinfoldCalf") != null) {
                this.skinfoldCalf = object.getDouble("skinfoldCalf");
            }
        }

        // isNull is true for both a missing key and a JSON null, so these two percentages may be
        // left out of the object entirely, unlike the fields read through getString.
        this.percentualFat = object.isNull("percentualFat") ? null : object.getDouble("percentualFat");
        this.percentualMuscle = object.isNull("percentualMuscle") ? null : object.getDouble("percentualMuscle");

        // The key must exist; if its text is not "null" it must be an array, otherwise
        // getJSONArray throws.
        if (!"null".equals(object.getString("perimeters"))  && object.getString("perimeters") != null) {
            this.perimeters = new ArrayList<Perimeter>();
            JSONArray perimetersJson = object.getJSONArray("perimeters");
            for (int i = 0; i < perimetersJson.length(); i++) {
                JSONObject perimeterJSON = perimetersJson.getJSONObject(i);
                // Each element must be a JSON object; Perimeter parses it, and any exception it
                // throws aborts this whole constructor and discards the list built so far.
                perimeters.add(new Perimeter(perimeterJSON));
            }

        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getImc() {
        return imc;
    }

    public void setImc(Double imc) {
        this.imc = imc;
    }

    public Double getSkinfoldSubescapular() {
        return skinfoldSubescapular;
    }

    public void setSkinfoldSubescapular(Double skinfoldSubescapular) {
        this.skinfoldSubescapular = skinfoldSubescapular;
    }

    public Double getSkinfoldBicipital() {
        return skinfoldBicipital;
    }

    public void setSkinfoldBicipital(Double skinfoldBicipital) {
        this.skinfoldBicipital = skinfoldBicipital;
    }

    public Double getSkinfoldTricipital() {
        return skinfoldTricipital;
    }

    public void setSkinfoldTricipital(Double skinfoldTricipital) {
        this.skinfoldTricipital = skinfoldTricipital;
    }

    public Double getSkinfoldMediumAxilar() {
        return skinfoldMediumAxilar;
    }

    public void setSkinfoldMediumAxilar(Double skinfoldMediumAxilar) {
        this.skinfoldMediumAxilar = skinfoldMediumAxilar;
    }

    public Double getSkinfoldSupraIliaca() {
        return skinfoldSupraIliaca;
    }

    public void setSkinfoldSupraIliaca(Double skinfoldSupraIliaca) {
        this.skinfoldSupraIliaca = skinfoldSupraIliaca;
    }

    public Double getSkinfoldPectoral() {
        return skinfoldPectoral;
    }

    public void setSkinfoldPectoral(Double skinfoldPectoral) {
        this.skinfoldPectoral = skinfoldPectoral;
    }

    public Double getSkinfoldAbdominal() {
        return skinfoldAbdominal;
    }

    public void setSkinfoldAbdominal(Double skinfoldAbdominal) {
        this.skinfoldAbdominal = skinfoldAbdominal;
    }

    public Double getSkinfoldThigh() {
        return skinfoldThigh;
    }

    public void setSkinfoldThigh(Double skinfoldThigh) {
        this.skinfoldThigh = skinfoldThigh;
    }

    public Double getSkinfoldCalf() {
        return skinfoldCalf;
    }

    public void setSkinfoldCalf(Double skinfoldCalf) {
        this.skinfoldCalf = skinfoldCalf;
    }

    public Double getPercentualFat() {
        return percentualFat;
    }

    public void setPercentualFat(Double percentualFat) {
        this.percentualFat = percentualFat;
    }

    public Double getPercentualMuscle() {
        return percentualMuscle;
    }

    public void setPercentualMuscle(Double percentualMuscle) {
        this.percentualMuscle = percentualMuscle;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public List<Perimeter> getPerimeters() {
        return perimeters;
    }

    public void setPerimeters(List<Perimeter> perimeters) {
        this.perimeters = perimeters;
    }

    public AdpometerMethod getPercentualMuscleMethod() {
        return percentualMuscleMethod;
    }

    public void setPercentualMuscleMethod(AdpometerMethod percentualMuscleMethod) {
        this.percentualMuscleMethod = percentualMuscleMethod;
    }
}
