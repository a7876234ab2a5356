/*
 * Runs a foreground service for an aerobic countdown that plays beeps and vibrations at set
 * moments and broadcasts the current speed from location updates. onStartCommand either starts a
 * session or, when the "stop" extra is true, stops one. Starting takes the wake lock, shows the
 * notification, starts the location listener and schedules timer tasks. Stopping releases the
 * lock, removes location updates, cancels the tasks and calls stopSelf. Varied-repetition
 * exercises get five one-second-spaced warning tasks and one final task for each execution, placed
 * by the running total of durations; any other exercise gets one such set. A handler runnable
 * started by acionaGPS rebroadcasts the speed every second until onDestroy removes it.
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
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import br.com.calnotia.activity.GoAerobicTrainActivity;
import br.com.calnotia.activity.R;
import br.com.calnotia.model.domain.Execution;
import br.com.calnotia.model.domain.ExerciseExecution;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Servico do cronometro responsavel pelos efeitos sonoros e vibracao
 */
@SuppressLint("Wakelock")
public class TimerAerobicEffectService extends Service {
	
	/**
	 * Action of the intent that refreshInformations sends every second, carrying the "velocidade"
	 * extra.
	 */
	public final static String BROADCAST_ACTION = "TimerAerobicEffectService.Broadcast";
	public final static String TIMER_AEROBIC_EFFECT_SERVICE = "TimerAerobicEfxService";
	
	private Vibrator vibrator;
	private MediaPlayer playerBip;
	private MediaPlayer playerLongBip;
	private IntermediarioTimerTask intTask;
	private FinalTimerTask finalTask;
	/**
	 * Holds every scheduled task so the stop path can cancel all of them, since intTimer and
	 * finalTimer keep only the last Timer created.
	 */
	private List<TimerTask> listTimer;
	private Timer intTimer;
	private Timer finalTimer;
	boolean isCanceled; 
	/**
	 * Offset taken from the "time" or "secondsElapsed" extra. The varied branch and the
	 * notification use it as milliseconds; the single-duration branch treats values under 1000 as
	 * seconds.
	 */
	private long chronometerTime = 0;
	private boolean vibration = false;
	private boolean sound = false;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	/**
	 * Passed to requestLocationUpdates as the minimum interval and distance between updates.
	 */
	private final static int TIME_LOCATION_UPDATE = 1000;   // In milliseconds
	private final static int DISTANCE_LOCATION_UPDATE = 2;  // In meters
	
	private LocationListener lListener;
	/**
	 * Written by the listener on each fix and read every second by refreshInformations to compute
	 * the broadcast speed.
	 */
	private Location lastLocation = null;
	private LocationManager locationManager;
	private Long start;
	private Intent intent;
	/**
	 * Created with the service, so sendUpdatesToUI runs on the thread that built the service.
	 */
	private final Handler handler = new Handler();
	private ExerciseExecution ex = null;
	
	public class LocationListener implements android.location.LocationListener
	{
		/**
		 * Replaces lastLocation with an empty Location for the provider, so the broadcast speed
		 * reads 0 until the first fix arrives.
		 */
		public LocationListener(String provider)
		{
		    Log.i("Timer", "LocationListener " + provider);
		    lastLocation = new Location(provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
		}

		@Override
		public void onProviderDisabled(String provider) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	}
	
	@Override
	public void onCreate() {
		// Retrieving the system service.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// Getting the MediaPlayer which one has the sounds.
		playerLongBip = MediaPlayer.create(this, R.raw.beep9);
		playerBip = MediaPlayer.create(this, R.raw.beep7);
		
		pm = (PowerManager)getSystemService(POWER_SERVICE);
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		// Without reference counting, a single release frees the lock however many start commands
		// called acquire.
		wl.setReferenceCounted(false);
		// Iniciando servico de localizacao
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		intent = new Intent(BROADCAST_ACTION);
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("TimerEffectService", "Received start id " + startId + ": " + intent);
		// Captured on every start command and handed to the notification intent as "startWhen".
		start = SystemClock.elapsedRealtime();
		
		if (!intent.getBooleanExtra("stop", false))
		{
			wl.acquire();
			// Always stores false, since this branch runs only when "stop" is false.
			isCanceled = intent.getBooleanExtra("stop", false);
			chronometerTime = intent.getLongExtra("time", 0);
			vibration = intent.getBooleanExtra("vibration", true);
			sound = intent.getBooleanExtra("sound", true);
			ex = (ExerciseExecution) intent.getSerializableExtra("ex");
			int seriesCount = 0;
			
			
			// A nonzero "secondsElapsed" replaces the "time" offset, and "seriesCount" says which
			// execution scheduling resumes from.
			if(intent.getLongExtra("secondsElapsed", 0) != 0)
			{
				chronometerTime = intent.getLongExtra("secondsElapsed", 0);
				seriesCount = intent.getIntExtra("seriesCount", 0);
			}
			
			// Must run after ex and chronometerTime are set, because the notification reads both.
			criaNotificacao();
			
			// Iniciando servico de localizacao
			acionaGPS();
			
			if(ex != null && ("VARIED_REPS".equals(ex.getVariations()) || "VARIED_REPS_WEIGHT".equals(ex.getVariations())) && ex.getExecutions() != null && !ex.getExecutions().isEmpty() )
			{
				long sumTime = 0;
				int serie = 1;
				listTimer = new ArrayList<TimerTask>();
				for(Execution execution : ex.getExecutions())
				{
					// Values of 1000 or more are taken as milliseconds and smaller ones as
					// minutes: 2 gives 120000 ms, while 90000 stays 90000 ms.
					if(execution.getRepetitions() >= 1000)
						sumTime += execution.getRepetitions();
					else
						sumTime += execution.getRepetitions()*60L*1000L;
					
					// Earlier executions only add to sumTime. With seriesCount 3, executions 1 and
					// 2 are skipped and scheduling starts at execution 3.
					if(serie < seriesCount)
					{
						serie++;
						continue;
					}
					
					long secondSum = 1000;
					
					for (int i = 0; i < 5; i++) {				
						intTask = new IntermediarioTimerTask();
						intTimer = new Timer();
						// Fire time is now − chronometerTime + sumTime − secondSum, with secondSum
						// going from 1000 to 5000. For executions of 2 and 3 minutes and an offset
						// of 60000, the second execution ends at now+240000 and warns at
						// now+235000 through now+239000. Dates already past make Timer run the
						// task at once.
						intTimer.schedule(intTask, new Date(System.currentTimeMillis() - chronometerTime + (sumTime - secondSum)));
						Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "EFEITOS INTERMEDIARIOS LIGADOS");
						secondSum += 1000;
						listTimer.add(intTask);
					}
					
					finalTask = new FinalTimerTask();
					finalTimer = new Timer();
					finalTimer.schedule(finalTask, new Date(System.currentTimeMillis() - chronometerTime + sumTime));
					Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "EFEITOS FINAIS LIGADOS");
					listTimer.add(finalTask);
					
					serie++;
				}
			}
			else 
			{
				listTimer = new ArrayList<TimerTask>();
				long chronometerTimeMilli = chronometerTime;
				// A value under 1000 is read as seconds, so 30 becomes 30000 ms.
				if(chronometerTimeMilli < 1000) // valores menores que mil sao tratados como segundos
					chronometerTimeMilli = chronometerTimeMilli * 1000;
					
				
				long chronometerMiliseconds = 0;
				// ex must be non-null here, because this branch also handles a missing exercise.
				if(ex.getRepetitions() >= 1000)
					chronometerMiliseconds = ex.getRepetitions();
				else
					chronometerMiliseconds = ex.getRepetitions()*60L*1000L;
				
				// When the total exceeds the offset, the delay becomes the remaining time;
				// otherwise the offset itself is used. For 5 repetitions (300000 ms) and a time of
				// 60 (60000 ms), the final task fires at now+240000.
				if(chronometerMiliseconds > chronometerTimeMilli)
					chronometerTimeMilli = (chronometerMiliseconds - chronometerTimeMilli);
				
				long secondSum = 1000;					
				for (int i = 0; i < 5; i++) {				
					intTask = new IntermediarioTimerTask();
					intTimer = new Timer();
					intTimer.schedule(intTask, new Date(System.currentTimeMillis() + chronometerTimeMilli - secondSum));
					Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "EFEITOS INTERMEDIARIOS LIGADOS");
					secondSum += 1000;
					listTimer.add(intTask);
				}
				
				finalTask = new FinalTimerTask();
				finalTimer = new Timer();
				finalTimer.schedule(finalTask, new Date(System.currentTimeMillis() + chronometerTimeMilli));
				Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "EFEITOS FINAIS LIGADOS");
				listTimer.add(finalTask);
			}
		}
		else
		{
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
            if (lListener != null)
            {
                locationManager.removeUpdates(lListener);
                Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "GPS DESLIGADO");
            }
            
			// These fields hold only the most recently created Timers; the loop below cancels the
			// tasks of every earlier one.
			if (intTimer != null)
			{
				intTimer.cancel();
				Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "EFEITOS INTERMEDIARIOS DESLIGADOS");
			}
			
			if (finalTimer != null)
			{
				finalTimer.cancel();
				Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "EFEITOS FINAIS DESLIGADOS");
			}
			
			if(listTimer != null && !listTimer.isEmpty())
			{
				for(TimerTask timerTask : listTimer)
				{
					timerTask.cancel();
					Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "EFEITOS DESLIGADOS");
				}
			}
			
			// stopSelf leads to onDestroy, which also stops the per-second broadcast.
			stopSelf();
		}

		return START_STICKY_COMPATIBILITY;
	}
	

	@Override
	public void onDestroy() {
		// Stops the self-reposting speed broadcast that acionaGPS started.
		handler.removeCallbacks(sendUpdatesToUI);
		try {
			if (wl != null) {
				// Released without an isHeld check; any exception from this or from removeUpdates
				// is swallowed.
				wl.release();
			}
            if (lListener != null)
            {
                locationManager.removeUpdates(lListener);
                Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "GPS DESLIGADO");
            }
        } catch (Exception e) {
		}
	}
	

	
	@Override
	public boolean stopService(Intent name) {
        if (lListener != null)
        {
            locationManager.removeUpdates(lListener);
            Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "GPS DESLIGADO");
        }
		return super.stopService(name);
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
			// Runs on the Timer's own thread and reads the flags set by the latest start command.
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
			// Sets "killProcess" to "true" in the "br.com.calnotia" preferences for other code to
			// read; commit writes synchronously.
			SharedPreferences prefs = getSharedPreferences("br.com.calnotia", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("killProcess", "true");
			editor.commit();
		}
		
	}
	
	/**
	 * Metodo responsavel por acionar o servico de GPS
	 */
	private void acionaGPS()
	{
		try
		{
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			// Deve pegar o melhor provedor que nao esteja no modo passivo
			// O retorno abaixo deve ser diferente do 'passive' (PASSIVE_PROVIDER)
			String provider = locationManager.getBestProvider(criteria, true);
			if (provider != null && !LocationManager.PASSIVE_PROVIDER.equals(provider)) 
			{
				lListener = new LocationListener(provider);
                locationManager.requestLocationUpdates(provider, TIME_LOCATION_UPDATE, DISTANCE_LOCATION_UPDATE, lListener);
                Log.i(TIMER_AEROBIC_EFFECT_SERVICE, "GPS LIGADO");
			}
			else
			{
				// Shown when no usable provider exists; the speed broadcast is scheduled anyway.
				Toast.makeText(this, "Seu GPS est\u00e1 desabilidado. Caso esteja treinando ao ar livre, habilite seu GPS para aferir sua velocidade atual.", Toast.LENGTH_LONG).show();
			}
			
			// Removing before posting keeps repeated start commands from stacking several
			// per-second runnables.
			handler.removeCallbacks(sendUpdatesToUI);
			handler.postDelayed(sendUpdatesToUI, 1000);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	protected Runnable sendUpdatesToUI = new Runnable() 
	{
		public void run() 
		{
			refreshInformations();
			// Reposts itself, so it runs once a second until onDestroy removes it.
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Metodo responsavel por atualizar as informacoes do treino aerobico
	 */
    private void refreshInformations() 
    {
    	if (lastLocation != null)
    	{
    		// Speed comes in metres per second; ×3.6 gives km/h, so 5 m/s becomes 18. The same
    		// intent is reused, so an older value stays when no location exists.
    		intent.putExtra("velocidade", lastLocation.getSpeed() * 3.6f );
    	}
    	sendBroadcast(intent);
    }

	/**
	 * Metodo responsavel por "criar" a notificacao exibida durante o treino aerobico
	 **/
	private void criaNotificacao(){
		// Cria uma intent que dispara a janela do treino aerobico
		Intent resultIntent = new Intent(this, GoAerobicTrainActivity.class);
		resultIntent.putExtra("startWhen", start);
		// Brings an existing activity instance to the front instead of stacking a new one.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Gera a intent e atribui o click da notificacao.
		PendingIntent resultPendingIntent = 
				PendingIntent.getActivity(
						this,
						0,
						resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		
		// Gera a notificacao responsavel por se comportar durante o andamento do treino
		Notification myNotication = new NotificationCompat.Builder(this)
		.setContentTitle((ex.getExercise().getName() != null && !"".equals(ex.getExercise().getName()) ? ex.getExercise().getName() : getString(com.caldroid.R.string.app_name)))
		.setContentText(getString(R.string.msg_aerobic_time))
		.setSmallIcon((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_stat_timer : com.caldroid.R.drawable.ic_launcher))
    	.setLargeIcon(BitmapFactory.decodeResource(getResources(), com.caldroid.R.drawable.ic_launcher))
		.setAutoCancel(false)
		.setOngoing(true)
		.setContentIntent(resultPendingIntent)
		.setUsesChronometer(true)
		.setWhen(System.currentTimeMillis()-chronometerTime).build();
		// Uses id 3, separate from the id 2 used by TimerEffectService.
		startForeground(3, myNotication);
	}

}
