/*
 * Keeps one process-wide App and one FlashlightController, and turns screen and notification
 * requests into calls on that controller. getInstance and getContext return the object stored in
 * onCreate, so they give null before the application is created. Torch requests rely on the
 * controller's turn-on-when-ready flag. turnFlashOn sets it before opening a closed camera, so the
 * torch comes on once the camera is ready. stopCamera and turnFlashOff clear it, so a request made
 * earlier cannot light the torch later.
 */
package com.dalnovel.flashlight;

import android.app.Application;
import android.content.Context;

import com.dalnovel.flashlight.util.FlashlightController;

/**
 * Holds the one FlashlightController that every screen shares. ActivityTracker opens its camera
 * when the first screen starts and releases it when the last one stops.
 */
public class App extends Application {
    private static App instance;
    FlashlightController flashlight;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        flashlight = new FlashlightController(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public boolean isCameraStarted() {
        return flashlight.isStarted();
    }

    public void startCamera() {
        flashlight.start();
    }

    /**
     * A torch request still waiting for the camera is dropped, so the next start stays dark.
     */
    public void stopCamera() {
        flashlight.setTurnOnWhenReady(false);
        flashlight.stop();
    }

    /**
     * With the camera closed, as for the notification's button with no screen open, the camera is
     * opened and the torch comes on once it is ready.
     */
    public void turnFlashOn() {
        if (flashlight.isStarted()) {
            flashlight.turnOnTorch();
        } else {
            flashlight.setTurnOnWhenReady(true);
            flashlight.start();
        }
    }

    public void turnFlashOff() {
        // The pending flag is cleared before the torch is switched off, so a camera that is still
        // opening after turnFlashOn stays dark.
        flashlight.setTurnOnWhenReady(false);
        flashlight.turnOffTorch();
    }
}
