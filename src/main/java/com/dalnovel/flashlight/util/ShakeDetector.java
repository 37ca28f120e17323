package com.dalnovel.flashlight.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Accelerometer listener. It reports a speed for each processed sample and a shake whenever that
 * speed exceeds the threshold.
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * Static, so setShakeThreshold on one instance changes the threshold for every instance.
     */
    private static int shakeThreshold = 350;
    private SensorManager sensorManager;
    private boolean registered = false;

    private int accuracy = SensorManager.SENSOR_STATUS_UNRELIABLE;

    private ShakeCallback listener;
    private Context context;
    /**
     * Dealing with acceleration data
     */
    private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
    private long lastTime;
    private int shakeCount = 0;
    private long lastShakeTime;
    private long lastPeakTime;

    /**
     * @param context The context used to obtain the sensor service
     */
    public ShakeDetector(Context context) {
        this.context = context;
    }

    /**
     * Registers this detector for accelerometer updates.
     */
    public void register() {
        System.out.println("ENTRE AAUQI");
        sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        System.out.println("IOIOIOIO");
        if (sensorManager != null) {
            if (sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI)) {
                System.out.println("ready now");
                registered = true;
            } else {
                sensorManager.unregisterListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            }
        }
    }

    /**
     * Set Shake Force Threshold
     *
     * @param pThreshold
     */
    public void setShakeThreshold(int pThreshold) {
        shakeThreshold = pThreshold;
    }

    /**
     * Sets the listener for this sensor.
     *
     * @param listener The listener.
     */
    public void setListener(ShakeCallback listener) {
        this.listener = listener;
    }

    /**
     * Unregisters this detector from accelerometer updates.
     */
    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            sensorManager = null;
            registered = false;
        }
    }

    /**
     * Determine whether the accelerometer is registered.
     *
     * @return True if the accelerometer listener was registered.
     */
    public boolean isRegistered() {
        return registered;
    }

    /**
     * Callback for accuracy changed in the accelerometer.
     *
     * @see SensorEventListener#onAccuracyChanged(Sensor, int)
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Callback for sensor changed. This method calculates the shake speed based on
     * the accelerometer values.
     *
     * @see SensorEventListener#onSensorChanged(SensorEvent)
     */
    public void onSensorChanged(SensorEvent event) {
        try {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            Log.i("ShakeListener", "x: " + x + " y: " + y + " z: " + z);
            long now;
            long timeDiff;

            now = System.currentTimeMillis();
            // The shake count resets when no peak occurred in the last 50 ms.
            if ((now - lastPeakTime) > 50)
                shakeCount = 0;

            // Samples within 100 ms of the last processed one are ignored. lastTime starts at 0,
            // so the first event is processed and compared against the starting values of -1.
            if ((now - lastTime) > 100) {
                timeDiff = (now - lastTime);
                // Speed is the change in x + y + z, divided by the elapsed milliseconds, times
                // 10000. Example: a change of 5 over 125 ms gives 400, above the default 350.
                // Opposite changes on different axes cancel in the sum.
                float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / timeDiff * 10000;
                Log.i("ShakeListener", "Speed = " + speed);
                if (listener != null) {
                    listener.onSpeedChanged((int) speed);
                }
                if (speed > shakeThreshold) {
                    shakeCount++;
                    // The count was just incremented, and processed samples are more than 100 ms
                    // apart, so every processed sample above the threshold fires onShake.
                    if (shakeCount >= 1 &&
                            (now - lastShakeTime) > 100) {
                        lastShakeTime = now;
                        shakeCount = 0;
                        if (listener != null) {
                            listener.onShake();
                        }
                    }
                    lastPeakTime = now;
                }

                // The previous values update only on processed samples, so speed always compares
                // samples more than 100 ms apart.
                lastTime = now;
                lastX = x;
                lastY = y;
                lastZ = z;
            }
        } catch (Exception pException) {
            // Any exception, including one thrown by a listener callback, is printed and dropped.
            pException.printStackTrace();
        }
    }

    /**
     * The listener to be called with the shake speed and on shakes.
     */
    public interface ShakeCallback {
        void onSpeedChanged(int speed);

        void onShake();
    }
}
