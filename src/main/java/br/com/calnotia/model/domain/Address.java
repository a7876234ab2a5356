/*
 * Holds the parts of a postal address on top of BaseDomain. It is built empty through the
 * no-argument constructor and setters, or filled from a JSON object.
 */
package br.com.calnotia.model.domain;

import org.json.JSONObject;

/**
 * Endereco de uma pessoa.
 */
public class Address extends BaseDomain {

    private String street;
    private Long number;
    private String complement;
    private String zipCode;
    private String neighborhood;
    private String city;
    private String state;
    private String country;

    /**
     * Leaves every field null.
     */
    public Address() {
    }

    /**
     * Each key is read in its own try block, so a missing key or a value that fails to convert
     * skips only that field. A JSON null reads as the text "null" and is treated as absent. With
     * {"street":"X","number":"abc"}, street is set and number stays null.
     */
    public Address(JSONObject object) throws Exception {
        try {
            if (object.getString("street") != null && !"null".equals(object.getString("street")))
                this.street = object.getString("street");
        } catch (Exception ignored) {}
        try {
            // The value is first tested as text and then read with getLong, so both 12 and "12"
            // give 12L.
            if (object.getString("number") != null && !"null".equals(object.getString("number")))
                this.number = object.getLong("number");
        } catch (Exception ignored) {}
        try {
            if (object.getString("complement") != null && !"null".equals(object.getString("complement")))
                this.complement = object.getString("complement");
        } catch (Exception ignored) {}
        try {
            if (object.getString("zipCode") != null && !"null".equals(object.getString("zipCode")))
                this.zipCode = object.getString("zipCode");
        } catch (Exception ignored) {}
        try {
            if (object.getString("neighborhood") != null && !"null".equals(object.getString("neighborhood")))
                this.neighborhood = object.getString("neighborhood");
        } catch (Exception ignored) {}
        try {
            if (object.getString("city") != null && !"null".equals(object.getString("city")))
                this.city = object.getString("city");
        } catch (Exception ignored) {}
        try {
            if (object.getString("state") != null && !"null".equals(object.getString("state")))
                this.state = object.getString("state");
        } catch (Exception ignored) {}
        try {
            if (object.getString("country") != null && !"null".equals(object.getString("country")))
                this.country = object.getString("country");
        } catch (Exception ignored) {}
        try {
            // The version goes to BaseDomain through setVersao, read with getInt.
            if (object.getString("versao") != null && !"null".equals(object.getString("versao")))
                setVersao(object.getInt("versao"));
        } catch (Exception ignored) {}
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * A Long, so an absent number stays null rather than becoming 0.
     */
    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
