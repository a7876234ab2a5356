/*
 * Sends locally queued data to the server every two minutes while the device is online. onCreate
 * schedules SendServiceTask on a Timer; each tick with a connection first sends the training days
 * queued under diasTreinoParaEnvio, then the logged user if flagged as changed. Successful sends
 * clear the queued item or the flag in shared preferences, and failures leave them for the next
 * tick.
 */
package br.com.calnotia.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import br.com.calnotia.activity.BaseActivity;
import br.com.calnotia.model.business.training.TrainingBO;
import br.com.calnotia.model.business.training.TrainingBOImp;
import br.com.calnotia.model.business.user.UserBO;
import br.com.calnotia.model.business.user.UserBOImp;
import br.com.calnotia.model.domain.User;
import br.com.calnotia.utility.ConnectionUtil;
import br.com.calnotia.utility.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SendDataService extends BaseService {

    private static final String TAG = "SendDataService";

    private SendServiceTask myTask = null;
    private Timer myTimer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        this.myTask = new SendServiceTask(this);
        this.myTimer = new Timer();
        this.myTimer.schedule(this.myTask, 1, StartTasksService.TIMER_EXEC_SERVICES);
        Log.i(TAG, "OnCreate.");
    }

    public void onDestroy() {
        this.myTimer.cancel();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "OnStart.");
        return START_STICKY_COMPATIBILITY;
    }


    /**
     * Static nested class, so it holds no reference to the service beyond the context passed in.
     */
    public static class SendServiceTask extends TimerTask {

        Context context;
        Gson gson;

        public SendServiceTask(Context context) {
            this.context = context;
            // Dates are written as ddMMyyyy-HHmmss and byte arrays go through BaseActivity's
            // adapter whenever this instance writes JSON.
            this.gson = new GsonBuilder().serializeNulls().setDateFormat("ddMMyyyy-HHmmss").registerTypeHierarchyAdapter(byte[].class, new BaseActivity.ByteArrayToBase64TypeAdapter()).create();
        }

        @Override
        public void run() {
            // Without a connection the whole tick is skipped and nothing leaves the queue.
            if (ConnectionUtil.verificaConexao(this.context)) {
                this.enviaTreinosExecutados();

                this.enviaDadosPessoais();
            }
        }

        private void enviaDadosPessoais() {
            // Re-read from the loggedUser preference on every tick, so changes stored there since
            // the last tick are seen.
            User user =  BaseService.getUser(this.context);

            if (user != null && user.isAlterado()) {
                try {
                    UserBO bo = (UserBO) UserBOImp.getInstanceBO(this.context);
                    bo.saveUser(user);

                    // The flag is cleared only after saveUser returns; if it throws, the stored
                    // user keeps alterado true and is sent again next tick.
                    user.setAlterado(false);
                    SharedPreferencesUtil.setSharePreference("loggedUser", gson.toJson(user), this.context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        private void enviaTreinosExecutados() {
            String chave = "diasTreinoParaEnvio";
            String diasTreinoParaEnvio = SharedPreferencesUtil.getSharePreference(chave, this.context);
            if (diasTreinoParaEnvio != null) {
                Type listType = new TypeToken<List<String>>() {}.getType();
                List<String> listaDias = gson.fromJson(diasTreinoParaEnvio, listType);

                Iterator<String> itListaDias = listaDias.iterator();

                while (itListaDias.hasNext()) {
                    String dia = itListaDias.next();

                    try {
                        TrainingBO bo = (TrainingBO) TrainingBOImp.getInstanceBO(this.context);
                        bo.saveDayRun(dia);
                        // A day leaves the queue only after saveDayRun returns; a failing day is
                        // kept silently for retry, so with a, b and c queued and b failing, only b
                        // is saved back.
                        itListaDias.remove();
                    } catch (Exception e) {}
                }

                // Remaining days are written back, and an emptied queue deletes the key so the
                // next tick skips this work.
                if (!listaDias.isEmpty())
                    SharedPreferencesUtil.setSharePreference(chave, gson.toJson(listaDias), context);
                else
                    SharedPreferencesUtil.removeSharePreference(chave, context);
            }
        }

    }

}
