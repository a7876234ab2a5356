/*
 * Starts and stops the app's three polling services as a group. As a broadcast receiver it starts
 * them only when a loggedUser preference exists, and inicializa and para can also be called
 * directly. Each checks ServiceUtil first, so only services in the matching running state get a
 * start or stop request.
 */
package br.com.calnotia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.calnotia.utility.ServiceUtil;
import br.com.calnotia.utility.SharedPreferencesUtil;

public class StartTasksService extends BroadcastReceiver {

    public static final String BROADCAST_ACTION = "br.com.calnotia.service.StartTasksService";

    /**
     * Timer period used by NotificationService and SendDataService: 1 * 60 * 2 * 1000 = 120000 ms,
     * two minutes.
     */
    public static final int TIMER_EXEC_SERVICES = 1 * 60 * 2 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a stored user no service is started, so nothing polls before login.
        if (SharedPreferencesUtil.getSharePreference("loggedUser", context) != null) {
            this.inicializa(context);
        }
    }

    /**
     * Checking first avoids sending another start command to a running service, which would call
     * its onStartCommand again.
     */
    public static void inicializa(Context context) {
        if (!ServiceUtil.isServiceRunning(context, NotificationService.class.getName())) {
            Intent notificationIntent = new Intent(context, NotificationService.class);
            context.startService(notificationIntent);
        }

        if (!ServiceUtil.isServiceRunning(context, SendDataService.class.getName())) {
            Intent sendDataserviceIntent = new Intent(context, SendDataService.class);
            context.startService(sendDataserviceIntent);
        }

        if (!ServiceUtil.isServiceRunning(context, UpdateService.class.getName())) {
            Intent updateserviceIntent = new Intent(context, UpdateService.class);
            context.startService(updateserviceIntent);
        }
    }
    
    /**
     * Mirror of inicializa: sends a stop request only to services reported as running.
     */
    public static void para(Context context) {
        if (ServiceUtil.isServiceRunning(context, NotificationService.class.getName())) {
            Intent notificationIntent = new Intent(context, NotificationService.class);
            context.stopService(notificationIntent);
        }

        if (ServiceUtil.isServiceRunning(context, SendDataService.class.getName())) {
            Intent sendDataserviceIntent = new Intent(context, SendDataService.class);
            context.stopService(sendDataserviceIntent);
        }

        if (ServiceUtil.isServiceRunning(context, UpdateService.class.getName())) {
            Intent updateserviceIntent = new Intent(context, UpdateService.class);
            context.stopService(updateserviceIntent);
        }
    }
}
