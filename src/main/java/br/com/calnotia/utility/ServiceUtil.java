/*
 * Checks whether a service with the given class name is among the services the system reports as
 * running.
 */
package br.com.calnotia.utility;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    private ServiceUtil() {
    }

    /** Verifica se o servico de nome (canonico) className esta em execucao. */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager or null class name returns false instead of throwing.
        if (manager == null || className == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service the system will list. The comparison is
        // against the full class name, so a bare simple name never matches.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service != null && className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
