/*
 * Reads, writes and removes string values in one private SharedPreferences file named by
 * PREFERENCES_NAME, fetching that file from the given Context on each call.
 */
package br.com.calnotia.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    public static final String PREFERENCES_NAME = "br.com.calnotia";

    private SharedPreferencesUtil() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharePreference(String name, Context context) {
        // Returns null when the key is absent.
        return getPreferences(context).getString(name, null);
    }

    public static void setSharePreference(String name, String value, Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(name, value);
        // commit writes synchronously and blocks the calling thread, so the change is saved when
        // the method returns.
        editor.commit();
    }

    public static void removeSharePreference(String name, Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(name);
        editor.commit();
    }
}
