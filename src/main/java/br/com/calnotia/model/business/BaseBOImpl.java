/*
 * Base implementation of BaseBO that forwards every HTTP call to ConnectionUtil. It also holds the
 * Android Context that the connectivity check and the SharedPreferences helpers need. Subclasses
 * reuse the static singleton field and the date pattern, and they refresh the context on each
 * getInstance call.
 */
package br.com.calnotia.model.business;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.calnotia.utility.ConnectionUtil;
import br.com.calnotia.utility.SharedPreferencesUtil;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class BaseBOImpl implements BaseBO {

    /**
     * Static, so it is shared by this class and any subclass that fills it in its own getInstance;
     * whichever class creates it first decides its runtime type.
     */
    protected static BaseBO instance = null;

    protected Context context;

    @SuppressLint("SimpleDateFormat")
    protected SimpleDateFormat sdfJson = new SimpleDateFormat("ddMMyyyy-HHmmss");

    protected BaseBOImpl() {

    }

    /**
     * The instance is created lazily, but the context is replaced on every call, so the latest
     * caller's context is the one used.
     */
    public static BaseBO getInstance(Context context) {
        if (instance == null) {
            instance = new BaseBOImpl();
        }
        ((BaseBOImpl) instance).context = context;
        return instance;
    }

    @Override
    public String postJSON(String url, JSONObject json) {
        return ConnectionUtil.postJSON(url, json);
    }

    @Override
    public String get(String url) {
        return ConnectionUtil.get(url);
    }

    @Override
    public String post(String url, String jSon) {
        return ConnectionUtil.post(url, jSon);
    }

    @Override
    public String post(String url, String jSon, int timeout) {
        return ConnectionUtil.post(url, jSon, timeout);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the ConnectionUtil result for the stored context; subclasses call it before each
     * request so they can fail fast when offline.
     */
    protected boolean verificaConexao() {
        return ConnectionUtil.verificaConexao(context);
    }

    public void setSharePreference(final String name, final String value) {
        SharedPreferencesUtil.setSharePreference(name, value, context);
    }

    public String getSharePreference(final String nome) {
        return SharedPreferencesUtil.getSharePreference(nome, context);
    }

    public void removeSharePreference(final String nome) {
        SharedPreferencesUtil.removeSharePreference(nome, context);
    }

}
