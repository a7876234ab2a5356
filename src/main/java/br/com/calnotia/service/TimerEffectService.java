/*
 * Runs a foreground service for the rest countdown. On start it takes a partial wake lock, shows
 * an ongoing notification and schedules a short beep and vibration ten seconds before the end and
 * a long one at the end. On a "stop" intent it releases the lock, cancels both timers and stops
 * itself. Both tasks read the sound and vibration flags from the latest start command.
 */
package br.com.calnotia.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.calnotia.activity.GoTrainActivity;
import br.com.calnotia.activity.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Servico do cronometro responsavel pelos efeitos sonoros e vibracao
 */
@SuppressLint("Wakelock")
public class TimerEffectService extends Service {
	
	private Vibrator vibrator;
	private MediaPlayer playerBip;
	private MediaPlayer playerLongBip;
	private IntermediarioTimerTask intTask;
	private FinalTimerTask finalTask;
	private Timer intTimer;
	private Timer finalTimer;
	/**
	 * Always set to false, since it is assigned only in the branch where "stop" is false.
	 */
	boolean isCanceled; 
	private long chronometerTime = 0;
	private boolean vibration = false;
	private boolean sound = false;
	private String exerciseName;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private Long start;
	
	@Override
	public void onCreate() {
		
		// Retrieving the system service.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// Getting the MediaPlayer which one has the sounds.
		playerLongBip = MediaPlayer.create(this, R.raw.beep9);
		playerBip = MediaPlayer.create(this, R.raw.beep7);

        pm = (PowerManager)getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        // Without reference counting, one release frees the lock after any number of acquire
        // calls.
        wl.setReferenceCounted(false);
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("TimerEffectService", "Received start id " + startId + ": " + intent);
        start = SystemClock.elapsedRealtime();

		if (!intent.getBooleanExtra("stop", false))
		{
            // A failure to acquire is ignored and the timers are still scheduled.
            try{
                wl.acquire();
            }catch (RuntimeException e){

            }
			isCanceled = intent.getBooleanExtra("stop", false);

			exerciseName = intent.getStringExtra("exName");
			chronometerTime = intent.getLongExtra("time", 0);
			vibration = intent.getBooleanExtra("vibration", true);
			sound = intent.getBooleanExtra("sound", true);
			criaNotificacao();
			// "time" is in seconds here: 60 gives a warning at now+50000 ms and the end at
			// now+60000 ms. Under 10 seconds the warning date is already past, so Timer runs it at
			// once.
			long chronometerTimeMilli = chronometerTime * 1000;
			
			intTask = new IntermediarioTimerTask();
			// Each start command makes new Timers and overwrites these fields, so a stop intent
			// cancels only the latest pair.
			intTimer = new Timer();
			intTimer.schedule(intTask, new Date(System.currentTimeMillis() + (chronometerTimeMilli - 10000)));
			Log.i("TimerEffectService", "EFEITOS INTERMEDIARIOS LIGADOS");
			
			finalTask = new FinalTimerTask();
			finalTimer = new Timer();
			finalTimer.schedule(finalTask, new Date(System.currentTimeMillis() + (chronometerTimeMilli)));
			Log.i("TimerEffectService", "EFEITOS FINAIS LIGADOS");
		}
		else
		{
            try{
                // Any exception from release, such as an unheld lock, is ignored so the timers
                // still get cancelled.
                wl.release();
            }catch (RuntimeException e){

            }

            if (intTimer != null){

				intTimer.cancel();
				Log.i("TimerEffectService", "EFEITOS INTERMEDIARIOS DESLIGADOS");
			}
			
			if (finalTimer != null){
				finalTimer.cancel();
				Log.i("TimerEffectService", "EFEITOS FINAIS DESLIGADOS");
			}
			
			// Leads to onDestroy, which releases the wake lock once more inside a try block.
			stopSelf();
		}

		return START_STICKY_COMPATIBILITY;
	}
	

	@Override
	public void onDestroy() {
		try {
			if (wl != null) {
				wl.release();
			}
		} catch (Exception e) {
		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * TimerTask responsavel por preencher os eventos do intermediario do cronometro.
	 */
	private class IntermediarioTimerTask extends TimerTask{

		// Called when the scheduled time is reached.
		@Override
		public void run() {
			// Runs on the Timer's thread; the players and vibrator come from onCreate.
			if (sound){
				playerBip.start();
			}
			if (vibration){
				vibrator.vibrate(500);
			}

		}
		
	}
	
	/**
	 * TimerTask responsavel por preencher os eventos do fim do cronometro.
	 */
	private class FinalTimerTask extends TimerTask{

		// Called when the scheduled time is reached.
		@Override
		public void run() {
			if (sound){
				playerLongBip.start();
			}
			if (vibration){
				vibrator.vibrate(1000);
			}
			// Sets "killProcess" to "true" in the "br.com.calnotia" preferences, as the aerobic
			// service's final task does.
			SharedPreferences prefs = getSharedPreferences("br.com.calnotia", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("killProcess", "true");
			editor.commit();

		}
		
	}
	
	/**
	 * Metodo responsavel por "criar" a notificacao de aviso fim do tempo de descanso do exercicio.*/
	private void criaNotificacao(){
		// Cria uma intent que dispara a janela do timer.
		Intent resultIntent = new Intent(this, GoTrainActivity.class);
        resultIntent.putExtra("startWhen", start);
		// Reuses an existing activity instance rather than stacking a new one.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Gera a intent e atribui o click da notificacao.
		PendingIntent resultPendingIntent = 
				PendingIntent.getActivity(
						this,
						0,
						resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		
		// Gera a notificacao responsavel por se comportar durante as pausas do timer
		Notification myNotication = new NotificationCompat.Builder(this)
		.setContentTitle((exerciseName != null && !"".equals(exerciseName) ? exerciseName : getString(com.caldroid.R.string.app_name)))
		.setContentText(getString(R.string.msg_rest_time))
		.setSmallIcon((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_stat_timer : com.caldroid.R.drawable.ic_launcher))
    	.setLargeIcon(BitmapFactory.decodeResource(getResources(), com.caldroid.R.drawable.ic_launcher))
		.setAutoCancel(false)
		.setOngoing(true)
		.setContentIntent(resultPendingIntent)
		.setUsesChronometer(true)
		.setWhen(System.currentTimeMillis()-chronometerTime).build();
		// Uses id 2, separate from the aerobic service's id 3.
		startForeground(2, myNotication);
	}

}
