/*
 * Process-wide singleton that holds the application Context, the logged-in user and a map of named
 * values handed between screens. getInstance creates the singleton lazily. The overload that takes
 * a Context also stores that context's application context, so later getContext calls have one to
 * return.
 */
package br.com.calnotia.utility;

import android.content.Context;

import br.com.calnotia.model.domain.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Contexto da aplicacao (singleton): usuario logado e propriedades trocadas entre as telas.
 */
public class AppContext {

    private static AppContext instance;

    private Context context;

    private User loggedUser;

    private final Map<String, Object> contextProperties = Collections.synchronizedMap(new HashMap<String, Object>());

    private AppContext() {
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static synchronized AppContext getInstance(Context context) {
        AppContext appContext = getInstance();
        // A null context leaves any previously stored context in place.
        if (context != null) {
            // Keeps the application context rather than the given one, so the singleton does not
            // hold a screen alive. It falls back to the given context when getApplicationContext
            // returns null.
            appContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return appContext;
    }

    public Context getContext() {
        return context;
    }

    public User getLoggedUser() {
        return loggedUser;
    }

    public void setLoggedUser(User loggedUser) {
        this.loggedUser = loggedUser;
    }

    public void addContextProperties(String name, Object value) {
        contextProperties.put(name, value);
    }

    public Object getContextProperties(String name) {
        return contextProperties.get(name);
    }

    /**
     * Returns the removed value, or null when the name was absent, so a screen can read a
     * handed-over value once and clear it.
     */
    public Object removeContextProperties(String name) {
        return contextProperties.remove(name);
    }
}
