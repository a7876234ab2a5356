/*
 * A plain holder that pairs a token with any payload object, built either through the two-argument
 * constructor or the no-argument constructor and setters.
 */
package br.com.calnotia.model.business;

/**
 * Corpo das chamadas POST ao servidor: {"token": ..., "object": ...}.
 */
public class ParametersServiceTO {

    private String token;

    private Object object;

    public ParametersServiceTO() {
    }

    public ParametersServiceTO(String token, Object object) {
        this.token = token;
        this.object = object;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
