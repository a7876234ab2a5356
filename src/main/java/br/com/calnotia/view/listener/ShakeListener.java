/*
 * Turns accelerometer readings into shake events. The constructor looks up the accelerometer,
 * derives the required force from the gesturePrecision property in AppContext, and registers
 * itself. pause and resume unregister and re-register it around the host's lifecycle. Each
 * reading's total acceleration in g is compared with that force. A shake is reported to the
 * OnShakeListener when two separate peaks fall within the window and enough time has passed since
 * the last reported shake.
 */
package br.com.calnotia.view.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import br.com.calnotia.utility.AppContext;

/**
 * Detecta o gesto de chacoalhar o aparelho pelo acelerômetro.
 * A força exigida segue a preferência "gesturePrecision" (0 a 100, padrão 80): quanto maior, mais forte o gesto.
 */
public class ShakeListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /** força (em g) exigida com precisão 0 e com precisão 100 */
    private static final float FORCA_MINIMA = 1.5f;
    private static final float FORCA_MAXIMA = 3.5f;

    /** picos de força necessários dentro da janela para contar um gesto */
    private static final int PICOS = 2;
    /**
     * The window runs from the first peak of a series, and a later peak outside it starts a new
     * series.
     */
    private static final long JANELA_MS = 800;

    /** intervalo mínimo entre dois gestos */
    private static final long INTERVALO_MS = 1500;

    private SensorManager sensorManager;

    private Sensor accelerometer;

    private OnShakeListener onShakeListener;

    /**
     * Tracks registration so that resume never registers twice and pause unregisters only when
     * registered.
     */
    private boolean registrado = false;

    /**
     * Fixed at construction, so a later change to gesturePrecision affects only listeners created
     * afterwards.
     */
    private float forcaExigida;

    private int picos = 0;

    private long primeiroPico = 0;

    private long ultimoPico = 0;

    private long ultimoGesto = 0;

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        Object precision = AppContext.getInstance().getContextProperties("gesturePrecision");
        // Only an Integer counts; a missing value or a value of any other type uses 80. After
        // clamping to 0..100 the mapping is linear: 80 gives 1.5 + 2.0 * 0.8 = 3.1 g, 0 gives 1.5
        // g and 100 gives 3.5 g.
        int percent = precision instanceof Integer ? (Integer) precision : 80;
        percent = Math.max(0, Math.min(100, percent));
        forcaExigida = FORCA_MINIMA + (FORCA_MAXIMA - FORCA_MINIMA) * percent / 100f;

        // Registers right away, so a new listener already receives readings, and the host must
        // call pause to stop them.
        resume();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void resume() {
        if (!registrado && accelerometer != null) {
            // registerListener returns false when registration fails, which leaves registrado
            // false so a later resume tries again.
            registrado = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void pause() {
        if (registrado) {
            sensorManager.unregisterListener(this);
            registrado = false;
        }
        // Clearing the peak count keeps a half-finished series from completing after the next
        // resume.
        picos = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        // Dividing by standard gravity converts m/s² to g. A device at rest reads about 1 g, below
        // even the 1.5 g minimum.
        float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
        float forca = (float) Math.sqrt(gx * gx + gy * gy + gz * gz);

        if (forca < forcaExigida) {
            return;
        }

        long agora = System.currentTimeMillis();

        // um mesmo movimento gera várias leituras seguidas acima do limite
        if (agora - ultimoPico < 100) {
            return;
        }
        ultimoPico = agora;

        // Starts a new series when none is open or when the first peak is more than 800 ms old.
        // For example, peaks at 0 ms and 500 ms count as two, but a peak at 900 ms after one at 0
        // ms restarts the count at one.
        if (picos == 0 || agora - primeiroPico > JANELA_MS) {
            picos = 0;
            primeiroPico = agora;
        }
        picos++;

        // A qualifying count inside 1500 ms of the last gesture does not fire and keeps growing,
        // so the next peak inside the window after that interval can fire at once.
        if (picos >= PICOS && agora - ultimoGesto > INTERVALO_MS) {
            picos = 0;
            ultimoGesto = agora;
            // The count and gesture time are reset even when no callback is set, so the shake is
            // consumed either way.
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
