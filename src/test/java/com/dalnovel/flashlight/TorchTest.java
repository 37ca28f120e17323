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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreshParametersCamera.class)
public class TorchTest {
    App app;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ActivityTracker.class, "activeCount", 0);
        FreshParametersCamera.addBackCamera();
        app = App.getInstance();
    }

    // Job 10: the first screen opens the camera, the torch goes on and off, the last screen releases it.
    @Test
    public void torchThroughActivityTracker() throws Exception {
        ActivityTracker.start();
        assertTrue(FreshParametersCamera.await(() -> app.isCameraStarted()));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, FreshParametersCamera.flashMode);
        app.turnFlashOn();
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(FreshParametersCamera.flashMode)));
        app.turnFlashOff();
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(FreshParametersCamera.flashMode)));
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
        app.flashlight.toggleNotification2();
        assertTrue(app.isCameraStarted());
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(FreshParametersCamera.flashMode)));
        app.flashlight.toggleNotification2();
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
        Thread.sleep(100);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, FreshParametersCamera.flashMode);
        ActivityTracker.stop();
    }
}
