/*
 * Holds one body perimeter measurement and can build it from server JSON. The JSON constructor
 * fills id, name, value1, value2 and versao, and skips any key whose text is the literal "null".
 * id, value2 and versao are optional, but a missing name or value1 key throws out of the
 * constructor.
 */
package br.com.calnotia.model.domain;

import org.json.JSONObject;

/**
 * Perimetro medido na composicao corporal. name e o nome do recurso string
 * (AppConstants.LISTA_PERIMETROS_PADRAO); value2 preenchido indica perimetro bilateral.
 */
public class Perimeter extends BaseDomain {

    private Long id;
    private String name;
    private Double value1;
    private Double value2;

    public Perimeter() {
    }

    public Perimeter(JSONObject object) throws Exception {
        try {
            if (object.getString("id") != null && !"null".equals(object.getString("id")))
                this.id = object.getLong("id");
        } catch (Exception ignored) {}

        if (object.getString("name") != null && !"null".equals(object.getString("name"))) {
            this.name = object.getString("name");
        }

        // value1 has no catch, so a missing key or non-numeric text such as "abc" aborts
        // construction with an exception.
        if (object.getString("value1") != null && !"null".equals(object.getString("value1"))) {
            this.value1 = object.getDouble("value1");
        }

        try {
            // value2 stays null when it is absent or unreadable; per the class note, a null value2
            // marks a single perimeter rather than a bilateral one.
            if (object.getString("value2") != null && !"null".equals(object.getString("value2")))
                this.value2 = object.getDouble("value2");
        } catch (Exception ignored) {}

        try {
            if (object.getString("versao") != null && !"null".equals(object.getString("versao")))
                setVersao(object.getInt("versao"));
        } catch (Exception ignored) {}
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getValue1() {
        return value1;
    }

    public void setValue1(Double value1) {
        this.value1 = value1;
    }

    public Double getValue2() {
        return value2;
    }

    public void setValue2(Double value2) {
        this.value2 = value2;
    }
}
