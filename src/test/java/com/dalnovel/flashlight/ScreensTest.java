/*
 * Tests the screen-colour, shake, text and touch modes through real screens under Robolectric.
 * open reaches each screen as a user would: it builds MainActivity, clicks the mode's button and
 * builds the started intent. The screens keep thresholds, modes, text and colours in statics that
 * carry over to a reopened screen, so reset puts them back before each test. Time moves in two
 * ways. idleFor advances the main looper's fake clock for timers and for spacing sensor readings.
 * await really sleeps so app threads can run, idling the looper between polls. Accelerometer input
 * goes through the shadow sensor manager via sample, which spaces readings 128 ms apart on the
 * fake clock.
 */
package com.dalnovel.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.hardware.*;
import android.os.*;
import android.util.TypedValue;
import android.view.*;
import android.widget.*;
import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.util.ShakeDetector;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

// ShakeDetector reads System.currentTimeMillis: instrumented, it reads Robolectric's clock.
@Config(instrumentedPackages = "com.dalnovel.flashlight.util.ShakeDetector")
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private SensorManager sensors;
    /**
     * Uptime of the previous sample, so the next one can land exactly 128 ms after it.
     */
    private long last;

    private static void set(Class<?> c, String field, Object v) {
        ReflectionHelpers.setStaticField(c, field, v);
    }

    /**
     * ShakeActivity's threshold of 60 and ShakeDetector's 350 are set apart on purpose;
     * shakeAboveShownThresholdLightsOnOpen checks which one applies.
     */
    @Before
    public void reset() {
        set(ActivityTracker.class, "activeCount", 0);
        set(ShakeActivity.class, "mode", 2);
        set(ShakeActivity.class, "threshold", 60);
        set(ShakeDetector.class, "shakeThreshold", 350);
        set(TextActivity.class, "cycleMode", 0);
        set(TextActivity.class, "controlsState", 0);
        set(TextActivity.class, "text", "Hello");
        TextActivity.color = Color.WHITE;
        set(TouchActivity.class, "effectMode", 2);
        MainActivity.idleColor = Color.BLACK;
        MainActivity.lightEnabled = true;
        sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    private <T extends Activity> T open(int button, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // The screen is built from the intent the click started, so it sees the same launch intent
        // as in the app.
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void idleFor(long ms) {
        // A duration of 0 runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Real waits for app threads, idling the main looper, up to 3 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(0);
        }
        // The condition is checked once more after the last poll, so a timeout fails as an
        // assertion.
        assertTrue(done.getAsBoolean());
    }

    private static int bg(View v) {
        // The cast fails on a gradient background, as in the glow mode, so call it only where a
        // plain colour is expected.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static boolean keepOn(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** One accelerometer sample with x+y+z = sum, 128 ms after the last. */
    private void sample(float sum) {
        // Advances the fake clock to 128 ms after the previous sample, or not at all if that time
        // has passed. The instrumented ShakeDetector reads this clock.
        idleFor(Math.max(0, last + 128 - SystemClock.uptimeMillis()));
        last = SystemClock.uptimeMillis();
        // Only x carries the sum; y and z are 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {sum, 0, 0}).build());
    }

    // Colour, glow size and brightness from the seek bar, keep-on timer, tap hides controls.
    @Test
    public void screenLight() throws Exception {
        MewColorActivity a = open(R.id.btn_screen, MewColorActivity.class);
        View main = a.findViewById(R.id.main);
        a.onSelected(Color.RED);
        // The colour reaches the view asynchronously, so this waits in real time until the
        // background is plain red.
        await(() -> main.getBackground() instanceof ColorDrawable && bg(main) == Color.RED);

        SeekBar seek = a.findViewById(R.id.seekBar);
        seek.setProgress(100);
        // Example: with a shorter side of 320, 32000 / 1046.5 is 30.58, cut to 30, plus 1 gives
        // 31, so the radius is 74.4.
        int size = (int) (MainActivity.baseSize * 100 / 1046.5) + 1; // baseSize: the shorter side
        assertEquals(size * 2.4f, ((GradientDrawable) main.getBackground()).getGradientRadius(), 0.01f);
        // The outer layout takes the plain colour while main shows the gradient.
        assertEquals(Color.RED, bg(a.findViewById(R.id.layout)));
        // Progress 100 gives 101/300, about 0.337.
        assertEquals(101 / 300f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        seek.setProgress(0);
        assertEquals(Color.RED, bg(main));
        // At progress 0 the brightness reads 0.1, not 1/300, and main is back to plain red.
        assertEquals(0.1f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        assertFalse(keepOn(a));
        a.findViewById(R.id.fab3).performClick();
        // Item 0 is ten minutes: the keep-screen-on flag still holds at 9 minutes and is gone by
        // 11.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 10 minutes
        assertTrue(keepOn(a));
        idleFor(Duration.ofMinutes(9).toMillis());
        assertTrue(keepOn(a));
        idleFor(Duration.ofMinutes(2).toMillis());
        assertFalse(keepOn(a));

        main.performClick();
        assertEquals(View.INVISIBLE, vis(a, R.id.fab1));
        main.performClick();
        assertEquals(View.VISIBLE, vis(a, R.id.fab1));
    }

    // Shakes toggle the screen colour and show a star, the speed shows, the seek bar sets the threshold.
    @Test
    public void shakeLight() {
        // The accelerometer is added before the screen opens so the screen can register on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeActivity a = open(R.id.btn_shake, ShakeActivity.class);
        View light = a.findViewById(R.id.my_view);
        TextView now = a.findViewById(R.id.tv_nowdb);
        ViewGroup content = a.findViewById(android.R.id.content);
        // The first sample only sets the baseline sum.
        sample(-3);
        int children = content.getChildCount();
        // The speed is the change in sum over the interval times 10000: 8 / 128 × 10000 = 625.
        sample(5); // 8 in 128 ms: speed about 625
        assertTrue(Integer.parseInt(now.getText().toString()) > 600);
        assertEquals(Color.RED, bg(light));
        // A shake above the threshold turns the light red and adds one star view to the content.
        assertEquals(children + 1, content.getChildCount());
        sample(-3);
        // -3 after 5 is again 625, and this shake turns the light back to black.
        assertEquals(Color.BLACK, bg(light));

        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(50);
        // Progress 50 sets the threshold to 50: 0.5 / 128 × 10000 is about 39, below it, so
        // nothing lights.
        sample(-2.5f); // speed about 39
        assertTrue(Integer.parseInt(now.getText().toString()) < 50);
        assertEquals(Color.BLACK, bg(light));
        sample(-1.5f); // speed about 78
        // A change of 1 gives about 78, above 50; this lighting uses 0xFFFF00D8 rather than red
        // again.
        assertEquals(0xFFFF00D8, bg(light));

        // The threshold is static, and reset runs only before each test, so the reopened screen
        // shows 50.
        ShakeActivity b = open(R.id.btn_shake, ShakeActivity.class); // reopened: the bar keeps 50
        assertEquals(50, ((SeekBar) b.findViewById(R.id.seekBar)).getProgress());
        assertEquals("50", ((TextView) b.findViewById(R.id.tv_thresdb)).getText().toString());
    }

    // On opening, the detector should use the threshold the screen shows (60), not its own 350.
    @Test
    public void shakeAboveShownThresholdLightsOnOpen() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeActivity a = open(R.id.btn_shake, ShakeActivity.class);
        assertEquals("60", ((TextView) a.findViewById(R.id.tv_thresdb)).getText().toString());
        sample(-3);
        // 156 is above 60 but below 350, so the light coming on proves the shown threshold is in
        // force.
        sample(-1); // speed 156
        assertEquals(Color.RED, bg(a.findViewById(R.id.my_view)));
    }

    // Typed text as rainbow, scrolling, word cycle; colour, size, controls; state carries over.
    @Test
    public void textDisplay() throws Exception {
        TextActivity a = open(R.id.btn_text, TextActivity.class);
        TextView rainbow = a.findViewById(R.id.tv_style0), scroll = a.findViewById(R.id.tv_style1),
                cycle = a.findViewById(R.id.tv_style2);
        // fab3 opens the text dialog; idleFor(0) lets work from the positive button run before the
        // text is read.
        a.findViewById(R.id.fab3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Hi there");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("Hi there", rainbow.getText().toString());

        // fab2 steps the style: rainbow, then scrolling, then word cycle, then rainbow again.
        a.findViewById(R.id.fab2).performClick();
        assertEquals(View.INVISIBLE, rainbow.getVisibility());
        assertEquals(View.VISIBLE, scroll.getVisibility());
        assertEquals("Hi there", scroll.getText().toString());
        // A new TextActivity, built directly, shows the scroll style and the text, because both
        // are static.
        TextActivity b = Robolectric.buildActivity(TextActivity.class).setup().get();
        assertEquals(View.VISIBLE, vis(b, R.id.tv_style1));
        assertEquals("Hi there", ((TextView) b.findViewById(R.id.tv_style1)).getText().toString());

        a.findViewById(R.id.fab2).performClick();
        assertEquals(View.INVISIBLE, scroll.getVisibility());
        List<String> seen = new ArrayList<>();
        // Collects each distinct word while the cycle view is visible; the words of "Hi there"
        // must come in order.
        await(() -> {
            String w = cycle.getText().toString();
            if (cycle.getVisibility() == View.VISIBLE && !seen.contains(w)) seen.add(w);
            return seen.size() >= 2;
        });
        assertEquals(List.of("Hi", "there"), seen);
        a.findViewById(R.id.fab2).performClick(); // back to rainbow, ends the word thread

        a.onSelected(Color.RED);
        // 0xFF4C0000 is red shaded by 0.7 (255 × 0.3 = 76.5, cut to 76 = 0x4C), and 0xFFFF4C4C is
        // red tinted by 0.3.
        long[] colors = ReflectionHelpers.getField(rainbow.getPaint().getShader(), "mColorLongs");
        // The pick, white, a shade at 0.7, the pick and a tint at 0.3.
        assertArrayEquals(new long[] {Color.pack(Color.RED), Color.pack(Color.WHITE), Color.pack(0xFF4C0000),
                Color.pack(Color.RED), Color.pack(0xFFFF4C4C)}, colors);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(0);
        // Progress 0 gives a text size of 30 sp, converted with the display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30,
                a.getResources().getDisplayMetrics()), rainbow.getTextSize(), 0.01f);

        a.findViewById(R.id.my_view).performClick();
        assertEquals(View.INVISIBLE, vis(a, R.id.fab1));
        a.findViewById(R.id.my_view).performClick();
        assertEquals(View.VISIBLE, vis(a, R.id.fab1));
    }

    private static void touch(Activity a, int action) {
        // A single-pointer event at (160, 120).
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 160, 120, 0));
    }

    private static void secondFinger(Activity a, int action) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 160;
        coords[0].y = coords[1].x = coords[1].y = 120;
        // 1 << ACTION_POINTER_INDEX_SHIFT puts index 1 into the action's pointer-index bits. The
        // event then reports the second finger: pointer 0 at (160, 120), pointer 1 at (120, 120).
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // Presses colour the screen and drop blinking stars, lifting blanks it; clear and mode buttons.
    @Test
    public void touchLight() throws Exception {
        TouchActivity a = open(R.id.btn_touch, TouchActivity.class);
        View light = a.findViewById(R.id.my_view);
        ViewGroup main = a.findViewById(R.id.main);
        touch(a, MotionEvent.ACTION_DOWN);
        // The first press only hides mainIcon and leaves the light black.
        assertEquals(View.INVISIBLE, vis(a, R.id.mainIcon));
        assertEquals(Color.BLACK, bg(light));
        touch(a, MotionEvent.ACTION_UP);

        int children = main.getChildCount();
        touch(a, MotionEvent.ACTION_DOWN);
        int c = bg(light);
        // The next press paints a colour from the screen's palette and adds one star.
        assertTrue(Arrays.stream(a.palette).anyMatch(p -> p == c));
        assertEquals(children + 1, main.getChildCount());
        ImageView star = (ImageView) main.getChildAt(children);
        await(() -> star.getVisibility() == View.INVISIBLE); // blinks
        // A pointer-up blanks the light even though the first finger is still down.
        secondFinger(a, MotionEvent.ACTION_POINTER_UP);
        assertEquals(Color.BLACK, bg(light));
        secondFinger(a, MotionEvent.ACTION_POINTER_DOWN); // a second finger lights its own star
        assertNotEquals(Color.BLACK, bg(light));
        assertEquals(children + 2, main.getChildCount());
        touch(a, MotionEvent.ACTION_UP);
        assertEquals(Color.BLACK, bg(light));

        a.findViewById(R.id.fab2).performClick();
        // fab2 clears the stars; an emptied star has no drawable.
        assertNull(star.getDrawable());

        a.findViewById(R.id.fab3).performClick(); // mode 0: torch only
        children = main.getChildCount();
        // In mode 0 a press paints nothing and adds no star.
        touch(a, MotionEvent.ACTION_DOWN);
        assertEquals(Color.BLACK, bg(light));
        assertEquals(children, main.getChildCount());
    }
}
