/*
 * Personal trainer that adds an id and a license number to the inherited person data. It is built
 * either empty or from server JSON, once the parent constructor has read its own keys. Equality
 * and the hash code depend only on id.
 */
package br.com.calnotia.model.domain;

import org.json.JSONObject;

/**
 * Personal trainer (avaliador e autor dos treinos).
 */
public class PersonalTrainer extends Person {

    private Long id;

    private String licenseNumber;

    public PersonalTrainer() {
        super();
    }

    public PersonalTrainer(JSONObject object) throws Exception {
        // The parent constructor reads the JSON first, and any exception it throws aborts this
        // constructor too.
        super(object);
        try {
            if (object.getString("id") != null && !"null".equals(object.getString("id")))
                this.id = object.getLong("id");
        } catch (Exception ignored) {}
        try {
            if (object.getString("licenseNumber") != null && !"null".equals(object.getString("licenseNumber")))
                this.licenseNumber = object.getString("licenseNumber");
        } catch (Exception ignored) {}
    }

    public String toString() {
        return this.getName();
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if ((obj != null) && (obj instanceof PersonalTrainer)) {
            PersonalTrainer other = (PersonalTrainer) obj;
            // Two trainers are equal only when this id is non-null and matches the other's id;
            // with a null id, equals returns false for every argument.
            if ((id != null) && (id.equals(other.getId())))
                result = true;
        }
        return result;
    }

    public int hashCode() {
        // This matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }
}
