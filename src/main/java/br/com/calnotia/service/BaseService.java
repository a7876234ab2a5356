/*
 * Base class for the app's background services that shares getUser: it reads the loggedUser
 * preference, parses its JSON into a User, caches that user in AppContext and returns it, and any
 * exception while reading, parsing or caching yields null instead.
 */
package br.com.calnotia.service;

import android.app.Service;
import android.content.Context;

import br.com.calnotia.model.domain.User;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.SharedPreferencesUtil;

import org.json.JSONObject;

public abstract class BaseService extends Service{

    public static User getUser(Context context) {
        User user = null;

        try {
            String loggedUser = SharedPreferencesUtil.getSharePreference("loggedUser", context);

            JSONObject jo = new JSONObject(loggedUser);
            user = new User(jo);
            AppContext.getInstance(context).setLoggedUser(user);
        } catch (Exception e) {
            user = null;
        }

        return user;
    }

}
