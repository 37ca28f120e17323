/*
 * Robolectric tests of rules in the util package and its screens: ShakeDetector's speed and
 * threshold arithmetic, ColorPickerView touch handling, TextActivity's word cycle and empty input,
 * and the range of AppUtils.randomInt. reset runs before each test. It restores TextActivity's
 * static text and cycleMode and ActivityTracker's count, and gives the detector a listener that
 * records every reported speed and counts shakes. sample moves the system clock forward before
 * each accelerometer event, so the gaps between samples, not absolute times, set the speeds.
 */
package com.dalnovel.flashlight.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

// ShakeDetector reads System.currentTimeMillis: instrumented, it reads Robolectric's clock.
@Config(instrumentedPackages = "com.dalnovel.flashlight.util.ShakeDetector")
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    /**
     * speeds gets every speed the detector reports, and picked every colour the picker reports, in
     * order.
     */
    private final List<Integer> speeds = new ArrayList<>(), picked = new ArrayList<>();
    private int shakes;
    /**
     * JUnit builds a new test instance, and so a new detector, for every test, so no earlier
     * sample carries into the next test.
     */
    private final ShakeDetector detector = new ShakeDetector(RuntimeEnvironment.getApplication());

    private static void set(Class<?> c, String field, Object v) {
        ReflectionHelpers.setStaticField(c, field, v);
    }

    @Before
    public void reset() {
        set(ActivityTracker.class, "activeCount", 0);
        set(TextActivity.class, "cycleMode", 0);
        set(TextActivity.class, "text", "Hello");
        // 625 is chosen so the second sample in speedAndThreshold lands exactly on it.
        detector.setShakeThreshold(625);
        detector.setListener(new ShakeDetector.ShakeCallback() {
            public void onSpeedChanged(int speed) { speeds.add(speed); }
            public void onShake() { shakes++; }
        });
    }

    /**
     * Advances Robolectric's clock by afterMs, then feeds one accelerometer event. The gap since
     * the last processed sample divides the change in x+y+z.
     */
    private void sample(long afterMs, float x, float y, float z) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(afterMs));
        detector.onSensorChanged(SensorEventBuilder.newBuilder().setValues(new float[] {x, y, z})
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build());
    }

    // Shake rule: speed = |Δ(x+y+z)| / ms * 10000; only a speed above the threshold shakes.
    @Test
    public void speedAndThreshold() {
        sample(1000, -1, -1, -1); // no change from the start values
        sample(128, 1, 2, 2); // 8 in 128 ms: 625, at the threshold
        // The sum goes from 5 to 13.5: 8.5 / 128 * 10000 is 664.06, and 664 is reported.
        sample(128, 4, 3, 6.5f); // 8.5 in 128 ms: 664
        assertEquals(List.of(0, 625, 664), speeds);
        // Only the 664 sample exceeds 625; the one equal to 625 does not shake.
        assertEquals(1, shakes);
    }

    // Shake rule: a sample within 100 ms of the last processed one is ignored.
    @Test
    public void sampleWithin100msIgnored() {
        sample(1000, -1, -1, -1);
        // Exactly 100 ms counts as within 100 ms, so this sample is neither reported nor
        // remembered.
        sample(100, 9, 9, 9);
        // The sum goes from -3 to 5 over 128 ms, giving 625. That equals the threshold, so shakes
        // stays 0.
        sample(28, 1, 2, 2); // 128 ms after the processed sample, compared with it
        assertEquals(List.of(0, 625), speeds);
        assertEquals(0, shakes);
    }

    /**
     * Builds a picker with a null first argument and white as the starting colour; each reported
     * colour goes into picked.
     */
    private ColorPickerView picker() {
        return new ColorPickerView(null, RuntimeEnvironment.getApplication(), picked::add, Color.WHITE);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event times are 0 and metaState is 0; the event goes straight into onTouchEvent
        // without dispatch.
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // Picker rule: a drag on the ring sets the centre colour, unreported; down and up in the centre reports it.
    @Test
    public void ringSetsCentreAndCentreReports() {
        ColorPickerView v = picker();
        // c is half of wheelSize, the wheel's centre on both axes.
        float c = ColorPickerView.wheelSize / 2;
        // 1.8c to the right is 0.8c from the centre: on the ring, outside the centre.
        touch(v, MotionEvent.ACTION_DOWN, 1.8f * c, c);
        touch(v, MotionEvent.ACTION_MOVE, c, 1.8f * c); // quarter turn: between magenta and blue
        touch(v, MotionEvent.ACTION_UP, c, 1.8f * c);
        assertEquals(List.of(), picked);
        touch(v, MotionEvent.ACTION_DOWN, c, c);
        touch(v, MotionEvent.ACTION_UP, c, c);
        // Alpha 0xFF, red 0x80, green 0, blue 0xFF: half way from magenta to blue, matching the
        // quarter turn.
        assertEquals(List.of(0xFF8000FF), picked);
    }

    // Picker rule: a centre press lifted outside the centre reports nothing.
    @Test
    public void centrePressLiftedOutsideReportsNothing() {
        ColorPickerView v = picker();
        float c = ColorPickerView.wheelSize / 2;
        touch(v, MotionEvent.ACTION_DOWN, c, c);
        // Moved and lifted on the ring at 0.8c from the centre; the lift lands outside the centre,
        // so nothing is reported.
        touch(v, MotionEvent.ACTION_MOVE, 1.8f * c, c);
        touch(v, MotionEvent.ACTION_UP, 1.8f * c, c);
        assertEquals(List.of(), picked);
    }

    // Word split: leading and repeated commas/spaces give no empty words.
    @Test
    public void wordCycleSplitsWords() throws Exception {
        set(TextActivity.class, "text", ", hi  there,you");
        set(TextActivity.class, "cycleMode", 2);
        ActivityController<TextActivity> screen = Robolectric.buildActivity(TextActivity.class).setup();
        TextView cycle = screen.get().findViewById(R.id.tv_style2);
        List<String> seen = new ArrayList<>();
        // Polls up to 150 times, 20 ms apart (about 3 s in all), and stops once three distinct
        // words are seen.
        for (int i = 0; i < 150 && seen.size() < 3; i++) {
            Thread.sleep(20);
            // Drains the main looper so queued text and visibility changes apply before the view
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            String w = cycle.getText().toString();
            // A word is recorded only while the view is visible, and only once, so repeats of the
            // cycle add nothing.
            if (cycle.getVisibility() == View.VISIBLE && !seen.contains(w)) seen.add(w);
        }
        screen.destroy();
        assertEquals(List.of("hi", "there", "you"), seen);
    }

    // Input rule: an empty text is accepted and shows empty in the rainbow style.
    @Test
    public void emptyTextAccepted() {
        TextActivity a = Robolectric.buildActivity(TextActivity.class).setup().get();
        a.findViewById(R.id.fab3).performClick();
        // fab3 opens the text dialog; it is the latest AlertDialog the shadow recorded.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText("");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the positive button before the rainbow view is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView rainbow = a.findViewById(R.id.tv_style0);
        assertEquals("", rainbow.getText().toString());
        // isShown also needs every ancestor visible, so the rainbow style is on screen even with
        // empty text.
        assertTrue(rainbow.isShown());
    }

    // AppUtils.randomInt includes both ends.
    @Test
    public void randomIntIncludesBothEnds() {
        Set<Integer> seen = new TreeSet<>();
        // Missing one of the three values in 1000 draws has chance (2/3)^1000, far too small to
        // make the test flaky.
        for (int i = 0; i < 1000; i++) seen.add(AppUtils.randomInt(0, 2));
        assertEquals(Set.of(0, 1, 2), seen);
    }
}
