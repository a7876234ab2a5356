/*
 * Declares the network operations shared by the business objects, where GET and POST return the
 * server's response body as a String.
 */
package br.com.calnotia.model.business;

import org.json.JSONObject;

public interface BaseBO {

    public abstract String postJSON(String url, JSONObject json);

    public abstract String get(String url);

    public abstract String post(String url, String jSon);

    public abstract String post(String url, String jSon, int timeout);

}
