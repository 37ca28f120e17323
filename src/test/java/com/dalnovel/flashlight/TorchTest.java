/*
 * Exercises the App's camera and torch lifecycle under Robolectric, with the FreshParametersCamera
 * shadow standing in for the camera. The tests drive it through ActivityTracker start and stop
 * counts, the notification toggle, and direct App calls. Many changes land later rather than
 * during the call, so checks poll with FreshParametersCamera.await. The shadow's static flashMode,
 * last and opened record what the camera was told to do. Each test first resets the static
 * activity count and registers a back camera.
 */
package com.dalnovel.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreshParametersCamera.class)
public class TorchTest {
    App app;

    @Before
    public void setUp() {
        // activeCount is static, so a count left by an earlier test would shift when the first
        // start opens the camera or the last stop closes it.
        ReflectionHelpers.setStaticField(ActivityTracker.class, "activeCount", 0);
        FreshParametersCamera.addBackCamera();
        app = App.getInstance();
    }

    // The first screen opens the camera, the torch goes on and off, the last screen releases it.
    @Test
    public void torchThroughActivityTracker() throws Exception {
        ActivityTracker.start();
        assertTrue(FreshParametersCamera.await(() -> app.isCameraStarted()));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, FreshParametersCamera.flashMode);
        app.turnFlashOn();
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(FreshParametersCamera.flashMode)));
        app.turnFlashOff();
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(FreshParametersCamera.flashMode)));
        // A second start followed by one stop leaves the count at one, so the camera must stay
        // open until the final stop.
        ActivityTracker.start();
        ActivityTracker.stop();
        assertTrue(app.isCameraStarted());
        ActivityTracker.stop();
        assertTrue(FreshParametersCamera.await(() -> !app.isCameraStarted()));
        assertTrue(FreshParametersCamera.last.isReleased());
    }

    // The notification toggle opens the camera lit when it is closed, and closes it again.
    @Test
    public void toggleNotificationOpensAndCloses() throws Exception {
        app.flashlight.toggleNotification();
        assertTrue(app.isCameraStarted());
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(FreshParametersCamera.flashMode)));
        app.flashlight.toggleNotification();
        assertFalse(app.isCameraStarted());
        assertTrue(FreshParametersCamera.last.isReleased());
    }

    // A torch request made before the camera is ready lights it once, and not at the next opening.
    @Test
    public void torchRequestBeforeReadyIsNotKept() throws Exception {
        app.turnFlashOn();
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(FreshParametersCamera.flashMode)));
        ActivityTracker.start();
        ActivityTracker.stop();
        assertTrue(FreshParametersCamera.await(() -> !app.isCameraStarted()));
        ActivityTracker.start();
        assertTrue(FreshParametersCamera.await(() -> app.isCameraStarted()));
        // Gives any lingering torch request time to reach the newly opened camera, so the
        // following check shows that the flash stays off.
        Thread.sleep(100);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, FreshParametersCamera.flashMode);
        ActivityTracker.stop();
    }

    // With the front camera chosen, the torch goes on and off on that camera.
    @Test
    public void frontCameraTorch() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is registered as front-facing, and useBackCamera is cleared by reflection so
        // the flashlight uses that camera.
        ShadowCamera.addCameraInfo(0, info);
        ReflectionHelpers.setField(app.flashlight, "useBackCamera", false);
        app.turnFlashOn();
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(FreshParametersCamera.flashMode)));
        app.turnFlashOff();
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(FreshParametersCamera.flashMode)));
    }

    // Two quick starts open one camera, and a stop made while the camera opens still closes it.
    @Test
    public void quickStartsAndEarlyStopLeaveNoCameraOpen() throws Exception {
        app.flashlight.start();
        app.flashlight.start();
        assertTrue(FreshParametersCamera.await(() -> app.isCameraStarted()));
        // The first two starts must have opened only one camera, and it is stopped here.
        app.stopCamera();
        assertTrue(FreshParametersCamera.await(() -> !app.isCameraStarted()));
        // This stop arrives while the camera is still opening. The sleep lets the open finish, and
        // the camera must still end up closed. That makes two cameras opened in total, both
        // released.
        app.startCamera();
        app.stopCamera();
        Thread.sleep(300);
        assertFalse(app.isCameraStarted());
        assertEquals(2, FreshParametersCamera.opened.size());
        for (FreshParametersCamera camera : FreshParametersCamera.opened) {
            assertTrue(camera.isReleased());
        }
    }
}
