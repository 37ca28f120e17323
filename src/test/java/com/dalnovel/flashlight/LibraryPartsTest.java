/*
 * Robolectric tests of AppPrefs and LightSensorHelper on the shared application context, whose
 * default preferences and sensor manager carry state through a test. AppPrefs is read back through
 * new instances to show that values reach storage. LightSensorHelper is fed made-up light readings
 * through the shadow sensor manager, and the test records what its listener receives.
 */
package com.dalnovel.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import com.dalnovel.flashlight.util.LightSensorHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    // AppPrefs: defaults (noti flash follows setNotiDefault only while unwritten, sound on, not pro); markPro and setSoundOn(false) persist.
    @Test
    public void appPrefs() {
        AppPrefs p = new AppPrefs(ctx);
        assertTrue(p.isNotiFlashOn());
        assertTrue(p.isSoundOn());
        assertFalse(p.isPro());
        // The key is still unwritten here, so the value read follows the default that
        // setNotiDefault gives.
        p.setNotiDefault(false);
        assertFalse(p.isNotiFlashOn());
        p.markPro();
        p.setSoundOn(false);
        // A new instance reads only what was stored, so true and false here prove markPro and
        // setSoundOn were written.
        AppPrefs q = new AppPrefs(ctx);
        assertTrue(q.isPro());
        assertFalse(q.isSoundOn());
        // Writing noti_flash_on directly marks it as written, so the later setNotiDefault(false)
        // no longer changes what is read.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("noti_flash_on", true).commit();
        q.setNotiDefault(false);
        assertTrue(q.isNotiFlashOn());
    }

    // LightSensorHelper: registers on the light sensor, reports a rounded level only when it moved by more than 3, unregister stops readings.
    @Test
    public void lightSensorHelper() {
        SensorManager sm = ctx.getSystemService(SensorManager.class);
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sm).addSensor(s);
        List<Float> got = new ArrayList<>();
        LightSensorHelper h = new LightSensorHelper(ctx);
        h.setListener(got::add);
        h.register();
        assertTrue(h.isRegistered());
        // 10 is reported. 13.4 rounds to 13, only 3 from the last reported 10, so it is dropped.
        // 13.6 rounds to 14, 4 away, and is reported.
        for (float v : new float[]{10f, 13.4f, 13.6f}) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[]{v}).build());
        }
        assertEquals(Arrays.asList(10f, 14f), got);
        h.unregister();
        // After unregister the reading of 50 reaches no listener, so the list stays at two.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[]{50f}).build());
        assertEquals(2, got.size());
    }
}
