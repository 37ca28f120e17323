/*
 * Installed by @Config(shadows), it replaces Camera's getParameters and setParameters for every
 * camera the app opens in a test. addBackCamera must run before the app opens a camera, because it
 * registers the camera and clears the static record. getParameters then records the camera as last
 * and adds it to opened. setParameters stores the applied flash mode. Camera work happens on other
 * threads, so tests poll that record with await instead of reading it once.
 */
package com.dalnovel.flashlight;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric's camera hands out one shared Parameters object, where a real camera gives a fresh
 * copy on each call, so the torch and the plain parameter sets would be one object. This shadow
 * gives copies, offers the torch, and keeps the flash mode last set on the camera.
 */
@Implements(Camera.class)
public class FreshParametersCamera extends ShadowCamera {
    /**
     * volatile, and opened is a concurrent set, because camera threads write these while the test
     * thread reads them.
     */
    public static volatile String flashMode;
    public static volatile FreshParametersCamera last;
    public static final Set<FreshParametersCamera> opened = ConcurrentHashMap.newKeySet();

    /**
     * Adds a back camera, as a device with a flash has.
     */
    public static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers the camera info under id 0 in ShadowCamera's table.
        ShadowCamera.addCameraInfo(0, info);
        flashMode = null;
        last = null;
        opened.clear();
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        last = this;
        opened.add(this);
        Camera.Parameters shared = super.getParameters();
        // Setting the supported-modes list on the shared object lets the torch mode be offered by
        // every copy made from it.
        shared.set("flash-mode-values", "off,on,torch");
        // The copy is built on the same real Camera and then filled by flatten and unflatten.
        // Later edits to it therefore leave the shared object unchanged until setParameters
        // applies them.
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, ReflectionHelpers.getField(this, "realCamera")));
        copy.unflatten(shared.flatten());
        return copy;
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        flashMode = parameters.getFlashMode();
    }

    /**
     * Waits up to two seconds for the camera threads to bring about the condition.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 200 polls, 10 ms apart, make the two seconds. The final call decides the result, so a
        // condition that turns true during the last sleep still passes.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        return condition.call();
    }
}
