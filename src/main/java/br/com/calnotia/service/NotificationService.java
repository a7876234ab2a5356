/*
 * Polls the server for notifications on a timer while a user is logged in, keeps a copy in shared
 * preferences and posts a status-bar alert for new ones. onCreate schedules
 * NotificationServiceTask on a Timer thread; each tick first reports locally completed
 * notifications, then fetches the server list, overwrites the stored copy and calls
 * criaNotificacao with the number of new entries. Separately, onStartCommand posts a delayed
 * broadcast of BROADCAST_ACTION through the handler so listeners can refresh.
 */
package br.com.calnotia.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.calnotia.activity.NotificationsActivity;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.model.domain.enumeration.NotificationStatus;
import br.com.calnotia.utility.AppContext;
import br.com.calnotia.utility.SharedPreferencesUtil;

import com.caldroid.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationService extends BaseService {

    private static final String TAG = "NotificationService";

    private NotificationServiceTask myTask = null;
    private Timer myTimer = null;

    /**
     * Action of the broadcast sent by sendUpdatesToUI; receivers must register for this exact
     * string.
     */
    public static final String BROADCAST_ACTION = "NotificationService.atualiza";

    /**
     * Created along with the service instance, so it is bound to the thread that constructs the
     * service, and runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    private Intent intent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        this.myTask = new NotificationServiceTask(this);
        this.myTimer = new Timer();
        // First run after 1 ms, then every 120000 ms (two minutes), on the Timer's own background
        // thread rather than the main thread.
        this.myTimer.schedule(this.myTask, 1, StartTasksService.TIMER_EXEC_SERVICES);
        // Built here and reused by sendUpdatesToUI, so onCreate must run before onStartCommand
        // posts that runnable, which the service lifecycle ensures.
        this.intent = new Intent(BROADCAST_ACTION);
        Log.i(TAG, "OnCreate.");
    }

    public void onDestroy() {
        // Cancelling the Timer stops further ticks, and removing the pending runnable keeps a
        // queued broadcast from firing after the service is gone.
        this.myTimer.cancel();
        handler.removeCallbacks(sendUpdatesToUI);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "OnStart.");

        // Removing before posting collapses repeated start commands into one broadcast, sent one
        // second after the latest.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000);
        // Asks the system to recreate the service if its process is killed, which schedules a new
        // Timer in onCreate; in this compatibility mode onStartCommand is not guaranteed to run
        // again.
        return START_STICKY_COMPATIBILITY;
    }

    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            sendBroadcast(intent);
        }
    };


    /**
     * Non-static inner class so it can call criaNotificacao on the enclosing service; its context
     * is the service itself.
     */
    public class NotificationServiceTask extends TimerTask {

        Context context;

        public NotificationServiceTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // Without a logged-in user the tick does nothing, leaving the stored notifications
                // untouched.
                User user = getUser();
                if (user != null) {
                    UserBO bo = (UserBO) UserBOImp.getInstanceBO(this.context);
                    Gson gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").create();

                    //Recupera notificacoes gravadas no aparelho
                    List<br.com.calnotia.model.domain.Notification> notificationsResolvidas = new ArrayList<br.com.calnotia.model.domain.Notification>();
                    // Null when nothing is stored; completed entries are removed from this list in
                    // place, so later size comparisons count only unresolved ones.
                    List<br.com.calnotia.model.domain.Notification> notificationsGravadas = this.recuperaNotificacoesGravadas();
                    if (notificationsGravadas != null) {
                        Iterator<br.com.calnotia.model.domain.Notification> itNotificationsGravadas = notificationsGravadas.iterator();
                        while (itNotificationsGravadas.hasNext()) {
                            br.com.calnotia.model.domain.Notification notificationGravada = itNotificationsGravadas.next();
                            // Removal goes through the iterator, since removing from the list
                            // directly while looping would throw ConcurrentModificationException.
                            if (NotificationStatus.COMPLETED.equals(notificationGravada.getStatus())) {
                                notificationsResolvidas.add(notificationGravada);
                                itNotificationsGravadas.remove();
                            }
                        }

                        // The stored copy is rewritten without completed entries only after
                        // resolve returns; if resolve throws, the catch below also skips the
                        // server fetch, and the same entries are retried next tick.
                        if (!notificationsResolvidas.isEmpty()) {
                            bo.resolve(user.getToken(), notificationsResolvidas);
                            SharedPreferencesUtil.setSharePreference("notifications", gson.toJson(notificationsGravadas), this.context);
                        }
                    }

                    //Recupera notificacoes do servidor
                    List<br.com.calnotia.model.domain.Notification> notifications = bo.push(user.getToken());
                    // Null and empty differ: null leaves the stored copy as it is, while an empty
                    // list deletes it.
                    if (notifications != null && !notifications.isEmpty()) {
                        String jsonNotifications = gson.toJson(notifications);

                        // The server list replaces the stored copy entirely, including the list
                        // written just above.
                        SharedPreferencesUtil.setSharePreference("notifications", jsonNotifications, this.context);

                        // The alert counts growth over the unresolved stored list: 3 stored with 1
                        // completed leaves 2, and 5 from the server gives an alert for 3; with 2
                        // or fewer from the server no alert is posted.
                        if (notificationsGravadas == null || notificationsGravadas.isEmpty() )
                            criaNotificacao(notifications.size());
                        else if (notifications.size() > notificationsGravadas.size())
                            criaNotificacao(notifications.size() - notificationsGravadas.size());
                    } else if (notifications != null && notifications.isEmpty()) {
                        //remove as notificacoes do preference caso as mesmas tenham sido retiradas no servidor
                        SharedPreferencesUtil.removeSharePreference("notifications", this.context);
                    }
                }
            } catch (Exception e) {
                // Catching everything keeps the Timer alive, because an exception escaping a
                // TimerTask ends the Timer thread and cancels every later tick.
                e.printStackTrace();
            }
        }

        /**
         * Returns null when the key is missing or empty, otherwise the list decoded from the
         * stored JSON array by the business object; a malformed value throws up to run's catch.
         */
        private List<br.com.calnotia.model.domain.Notification> recuperaNotificacoesGravadas() throws Exception {
            List<br.com.calnotia.model.domain.Notification> notifications = null;
            String jsonNotifications = SharedPreferencesUtil.getSharePreference("notifications", this.context);
            if (jsonNotifications != null && !"".equals(jsonNotifications)) {
                UserBO bo = (UserBO) UserBOImp.getInstanceBO(this.context);
                notifications = bo.extractedNotifications(new JSONArray(jsonNotifications));
            }
            return notifications;
        }

        /**
         * Uses the user cached in AppContext when there is one; otherwise parses the loggedUser
         * preference into a User and caches it, returning null if reading or parsing throws.
         */
        public User getUser() {
            User user = null;
            if (AppContext.getInstance() == null || AppContext.getInstance().getLoggedUser() == null ) {
                try {
                    String loggedUser = SharedPreferencesUtil.getSharePreference("loggedUser", this.context);
                    JSONObject jo = new JSONObject(loggedUser);
                    user = new User(jo);
                    AppContext.getInstance().setLoggedUser(user);
                } catch (Exception e) {
                    e.printStackTrace();
                    user = null;
                }
            } else {
                user = AppContext.getInstance().getLoggedUser();
            }
            return user;
        }
    }

    /**
     * Runs on the Timer thread when called from the task, posting one status-bar alert that states
     * how many notifications are new unless the notification preference turns alerts off.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void criaNotificacao(int quantidade) {
        // An absent preference leaves null, which counts as enabled; Boolean.valueOf is true only
        // for "true" ignoring case, so any other stored value disables alerts.
        Boolean notificacoesAtivas = null;
        if (SharedPreferencesUtil.getSharePreference("notification", this) != null)
            notificacoesAtivas = Boolean.valueOf(SharedPreferencesUtil.getSharePreference("notification", this));
        // Sound follows the same rule: absent or true plays the default notification sound, and
        // any other value stays silent.
        Boolean somAtivo = null;
        if (SharedPreferencesUtil.getSharePreference("notificationSound", this) != null)
            somAtivo = Boolean.valueOf(SharedPreferencesUtil.getSharePreference("notificationSound", this));

        if (!Boolean.FALSE.equals(notificacoesAtivas)) {
            String txt = " novas notificações disponiveis! Toque aqui para vê-las!";
            // Singular wording for exactly one, plural for every other count.
            if (quantidade == 1)
                txt = " nova notificação disponível! Toque aqui para vê-la!";

            Intent notificationIntent = new Intent(this, NotificationsActivity.class); //Define a Intent
            // CLEAR_TOP with SINGLE_TOP reuses an open NotificationsActivity instead of stacking
            // another copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //Define as Flags
            // Request code 0 with FLAG_UPDATE_CURRENT makes every alert share one PendingIntent,
            // updated in place.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); //Define o PendingIntent

            // Small icon: API levels above KITKAT_WATCH, that is 21 and up, use ic_stat_mail, and
            // older ones the launcher icon.
            Notification noti = new NotificationCompat.Builder(this)
                    .setContentTitle("Novas notificações disponíveis no Pro-Treino!")
                    .setContentText("Você tem " + quantidade + txt)
                    .setSmallIcon(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? br.com.calnotia.activity.R.drawable.ic_stat_mail : R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setContentIntent(resultPendingIntent) //PendingIntent - ao ser aberto o usuário irá para a Intent definida
                    .setWhen(System.currentTimeMillis())
                    .setSound(somAtivo == null || Boolean.TRUE.equals(somAtivo) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("Você tem " + quantidade + txt))
                    .build();

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // A random id from 0 to Integer.MAX_VALUE - 1 gives each alert its own id, so a new
            // alert normally appears beside earlier ones instead of replacing them.
            mNotifyMgr.notify(Double.valueOf(Math.random() * Integer.MAX_VALUE).intValue(), noti);
        }
    }
}
