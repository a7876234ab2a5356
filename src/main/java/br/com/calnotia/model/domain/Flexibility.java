/*
 * Holds a flexibility assessment made of several free-text observations plus a list of
 * FlexibilityPart entries, and parses it from JSON. The JSON constructor first passes the whole
 * object to the base class constructor. It then reads id without a guard, and reads each text
 * field and the parts array only when its value is not JSON null. Each array element becomes a
 * FlexibilityPart through that class's own JSON constructor, which likewise passes its object to
 * the base class. Every key listed must exist in the JSON, or getString throws JSONException.
 */
package br.com.calnotia.model.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Flexibility extends BaseDomain {

    private Long id;
    private String ritmoEscapuloUmeral;
    private String ritmoLomboPelvico;
    private String hiperExtensaoColuna;
    private String inclinacaoLateral;
    private String agachamentoBipodal;
    private String agachamentoUnipodal;
    private String obs;
    private List<FlexibilityPart> parts;

    /**
     * Declared to throw Exception since the FlexibilityPart constructor declares it. A missing or
     * non-numeric id fails here before any text field is read.
     */
    public Flexibility(JSONObject object) throws Exception {
        super(object);
        this.id = object.getLong("id");

        // Each text field follows one rule: a JSON null leaves it null, and any other value, even
        // a number, is stored in its string form.
        if (!"null".equals(object.getString("ritmoEscapuloUmeral")) && object.getString("ritmoEscapuloUmeral") != null) {
            this.ritmoEscapuloUmeral = object.getString("ritmoEscapuloUmeral");
        }
        if (!"null".equals(object.getString("ritmoLomboPelvico")) && object.getString("ritmoLomboPelvico") != null) {
            this.ritmoLomboPelvico = object.getString("ritmoLomboPelvico");
        }
        if (!"null".equals(object.getString("hiperExtensaoColuna")) && object.getString("hiperExtensaoColuna") != null) {
            this.hiperExtensaoColuna = object.getString("hiperExtensaoColuna");
        }
        if (!"null".equals(object.getString("inclinacaoLateral")) && object.getString("inclinacaoLateral") != null) {
            this.inclinacaoLateral = object.getString("inclinacaoLateral");
        }
        if (!"null".equals(object.getString("agachamentoBipodal")) && object.getString("agachamentoBipodal") != null) {
            this.agachamentoBipodal = object.getString("agachamentoBipodal");
        }
        if (!"null".equals(object.getString("agachamentoUnipodal")) && object.getString("agachamentoUnipodal") != null) {
            this.agachamentoUnipodal = object.getString("agachamentoUnipodal");
        }
        if (!"null".equals(object.getString("obs")) && object.getString("obs") != null) {
            this.obs = object.getString("obs");
        }
        // A JSON null leaves parts null, an empty array gives an empty list, and elements are
        // added in array order.
        if (!"null".equals(object.getString("parts")) && object.getString("parts") != null) {
            this.parts = new ArrayList<FlexibilityPart>();
            JSONArray partsJson = object.getJSONArray("parts");

            for (int i = 0; i < partsJson.length(); i++) {
                JSONObject partJSON = partsJson.getJSONObject(i);
                // A part with an unknown evaluation name throws from its constructor and aborts
                // the whole parse.
                this.parts.add(new FlexibilityPart(partJSON));
            }
        }

    }

    /**
     * Leaves every field null, parts included, for callers that fill the object through setters.
     */
    public Flexibility() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRitmoEscapuloUmeral() {
        return ritmoEscapuloUmeral;
    }

    public void setRitmoEscapuloUmeral(String ritmoEscapuloUmeral) {
        this.ritmoEscapuloUmeral = ritmoEscapuloUmeral;
    }

    public String getRitmoLomboPelvico() {
        return ritmoLomboPelvico;
    }

    public void setRitmoLomboPelvico(String ritmoLomboPelvico) {
        this.ritmoLomboPelvico = ritmoLomboPelvico;
    }

    public String getHiperExtensaoColuna() {
        return hiperExtensaoColuna;
    }

    public void setHiperExtensaoColuna(String hiperExtensaoColuna) {
        this.hiperExtensaoColuna = hiperExtensaoColuna;
    }

    public String getInclinacaoLateral() {
        return inclinacaoLateral;
    }

    public void setInclinacaoLateral(String inclinacaoLateral) {
        this.inclinacaoLateral = inclinacaoLateral;
    }

    public String getAgachamentoBipodal() {
        return agachamentoBipodal;
    }

    public void setAgachamentoBipodal(String agachamentoBipodal) {
        this.agachamentoBipodal = agachamentoBipodal;
    }

    public String getAgachamentoUnipodal() {
        return agachamentoUnipodal;
    }

    public void setAgachamentoUnipodal(String agachamentoUnipodal) {
        this.agachamentoUnipodal = agachamentoUnipodal;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public List<FlexibilityPart> getParts() {
        return parts;
    }

    public void setParts(List<FlexibilityPart> parts) {
        this.parts = parts;
    }

}
