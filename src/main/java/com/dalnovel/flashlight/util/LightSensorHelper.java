package com.dalnovel.flashlight.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Forwards rounded sensor readings to a LightLevelListener, but only when a reading differs from
 * the last reported one by more than 3.
 */
public class LightSensorHelper implements SensorEventListener {

    private Sensor lightSensor;

    private int lastValue = -1;

    /**
     * Flag to indicate whether the sensor is properly registered.
     */
    private boolean registered = false;

    /**
     * The sensor manager
     */
    private SensorManager sensorManager;

    /**
     * The sensor accuracy
     */
    int accuracy = SensorManager.SENSOR_STATUS_UNRELIABLE;

    /**
     * The lightLevelListener
     */
    private LightLevelListener listener;

    private Context context;

    /**
     * Inititalize this detector with an Android context.
     *
     * @param context The application context.
     */
    public LightSensorHelper(Context context) {
        this.context = context;
    }

    /**
     * Register the sensor.
     */
    public void register() {
        try {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_LIGHT);
                // Only the first sensor in the list is used. registered becomes true only if
                // registerListener accepts the listener.
                if (sensors.size() >= 1) {
                    lightSensor = sensors.get(0);
                    if (sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI)) {
                        registered = true;
                    }
                }
            }
        } catch (Exception pException) {
            pException.printStackTrace();
        }
    }

    /**
     * Sets the lightLevelListener for this sensor.
     *
     * @param listener The lightLevelListener
     */
    public void setListener(LightLevelListener listener) {
        this.listener = listener;
    }

    /**
     * Determine whether the sensor is registered (i.e., is available).
     *
     * @return True if the sensor is registered.
     */
    public boolean isRegistered() {
        return registered;
    }

    /**
     * Unregister the sensor.
     */
    public void unregister() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this, lightSensor);
                // A null manager makes later unregister calls do nothing.
                sensorManager = null;
            }
        } catch (Exception pException) {
            pException.printStackTrace();
        }
    }

    /**
     * @return The sensor accuracy.
     * @see android.hardware.SensorManager
     */
    public int getAccuracy() {
        return accuracy;
    }

    /**
     * Callback for accuracy changed in the sensor.
     *
     * @see SensorEventListener#onAccuracyChanged(Sensor, int)
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Callback for sensor changed. Rounds the first sensor value and calls the callback of the
     * lightLevelListener when it moved by more than 3 from the last reported value.
     *
     * @see SensorEventListener#onSensorChanged(SensorEvent)
     */
    public void onSensorChanged(SensorEvent event) {
        // The reading is rounded before comparing. Example: last reported 10; a reading of 13.6
        // rounds to 14 (difference 4) and is reported, while 13.4 rounds to 13 (difference 3) and
        // is not.
        float currentLight = Math.round(event.values[0]);

        // With no listener set, lastLightLevel is not updated, so the first reading after
        // setListener is compared against the older value.
        if (listener != null && Math.abs(lastLightLevel - currentLight) > 3) {
            listener.onLightLevelChanged(currentLight);
            lastLightLevel = currentLight;
        }
    }

    /**
     * Starts at -1, so the first non-negative reading is reported only if it rounds to 3 or more.
     */
    float lastLightLevel = -1;

    /**
     * The lightLevelListener to be called when the sensor value changed.
     */
    public interface LightLevelListener {

        /**
         * @param pLightLevel The new sensor value.
         */
        void onLightLevelChanged(float pLightLevel);
    }
}
