/*
 * Runs party mode end to end under Robolectric with the FreshParametersCamera shadow. setUp
 * registers a back camera, marks the device as having a flash and opens the start screen. It then
 * clicks the party button, builds DiscoActivity from the started intent and finds the
 * PartyFragment in its pager. The fragment's worker runs on a real background thread and its
 * paints reach the main looper. paintedColors therefore steps that looper task by task, sampling
 * lastColor after each, and polls the camera's flash mode between short real sleeps. workers
 * counts live threads by their stack frames, so tests can see a worker start, stop or be
 * duplicated. tearDown pauses, stops and destroys the screen so the worker and the camera are let
 * go before the next test.
 */
package com.dalnovel.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.dalnovel.colorflashlight.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreshParametersCamera.class)
public class PartyTest {
    ActivityController<DiscoActivity> disco;
    PartyFragment party;

    @Before
    public void setUp() {
        // Zeroing the tracker's count means this test's first started screen is counted as the
        // first.
        ReflectionHelpers.setStaticField(ActivityTracker.class, "activeCount", 0);
        FreshParametersCamera.addBackCamera();
        // Makes MainActivity.hasFlash true when the start screen is created.
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_party).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        disco = Robolectric.buildActivity(DiscoActivity.class, intent).setup();
        // The page fragment is found under the pager's id, the container the adapter added it to.
        party = (PartyFragment) disco.get().getSupportFragmentManager().findFragmentById(R.id.viewpager);
    }

    @After
    public void tearDown() {
        disco.pause().stop().destroy();
    }

    /**
     * The next n colours the worker paints, and the flash modes the camera got meanwhile.
     */
    private List<Integer> paintedColors(int n, List<String> flashModes) throws Exception {
        List<Integer> colors = new ArrayList<>();
        // At most 300 rounds with a 10 ms sleep each, about three seconds; if time runs out, fewer
        // than n colours come back.
        for (int i = 0; i < 300 && colors.size() < n; i++) {
            while (!shadowOf(Looper.getMainLooper()).isIdle() && colors.size() < n) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                // Only changes are recorded, so a colour painted twice in a row counts once.
                if (colors.isEmpty() || colors.get(colors.size() - 1) != party.lastColor) {
                    colors.add(party.lastColor);
                }
            }
            // The flash mode is sampled once per round and recorded only when it changes, so a
            // toggle there and back between two samples is missed.
            String mode = FreshParametersCamera.flashMode;
            if (flashModes.isEmpty() || !flashModes.get(flashModes.size() - 1).equals(mode)) {
                flashModes.add(mode);
            }
            Thread.sleep(10);
        }
        return colors;
    }

    /**
     * Whether the colours are consecutive steps of the cycle, starting anywhere in it.
     */
    private static boolean inCycleOrder(List<Integer> colors, int[] cycle) {
        // Tries each start offset: with cycle A, B, C the colours C, A match at start 2 because (2
        // + 1) % 3 is 0.
        for (int start = 0; start < cycle.length; start++) {
            boolean match = true;
            for (int i = 0; i < colors.size(); i++) {
                match &= colors.get(i) == cycle[(start + i) % cycle.length];
            }
            if (match) {
                return true;
            }
        }
        return false;
    }

    private static int workers() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts when any of its frames is in ModeFragment's nested BlinkTask;
                // the break keeps each thread to one count.
                if (frame.getClassName().endsWith("ModeFragment$BlinkTask")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    // One worker paints the party colours in order and switches the torch by the pattern;
    // fab1 switches to the strobe; taps hide the controls; a pause stops it and a resume restarts it.
    @Test
    public void partyAndStrobe() throws Exception {
        List<String> flashModes = new ArrayList<>();
        int black = Color.BLACK;
        List<Integer> colors = paintedColors(6, flashModes);
        // -1 is the "nothing shown yet" mark, seen when the first paint is still to come.
        colors.remove(Integer.valueOf(-1));
        // Exactly one worker: the fragment's own, with no second one started by the first resume.
        assertEquals(1, workers());
        assertTrue(colors.toString(), inCycleOrder(colors, party.partyColors));
        assertTrue(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH));
        // The last OFF coming after the first TORCH shows the torch was switched off again, not
        // just left on.
        assertTrue(flashModes.lastIndexOf(Camera.Parameters.FLASH_MODE_OFF) > flashModes.indexOf(Camera.Parameters.FLASH_MODE_TORCH));

        party.getView().findViewById(R.id.fab1).performClick();
        colors = paintedColors(4, flashModes);
        // The first colour after the click may still be a party colour, so only the next three are
        // checked; blue must be gone from the third colour on.
        assertTrue(colors.subList(1, 4).contains(Color.WHITE));
        assertTrue(colors.subList(1, 4).contains(black));
        assertFalse(colors.subList(2, 4).contains(Color.rgb(0, 0, 255)));
        assertEquals(View.VISIBLE, party.getView().findViewById(R.id.imageView2).getVisibility());

        View screen = party.getView().findViewById(R.id.my_view);
        // One tap hides fab1.
        screen.performClick();
        assertEquals(View.INVISIBLE, party.getView().findViewById(R.id.fab1).getVisibility());
        screen.performClick();
        screen.performClick();
        // After three taps fab1 is visible again, which a plain hide-show toggle would not give.
        assertEquals(View.VISIBLE, party.getView().findViewById(R.id.fab1).getVisibility());

        disco.pause();
        // 400 ms lets the paused worker finish its sleep and exit.
        Thread.sleep(400);
        assertEquals(0, workers());
        int stopped = party.lastColor;
        // 300 ms more, with the looper idled, shows nothing is painted after the pause.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stopped, party.lastColor);
        disco.resume();
        // The resume restarts painting, the restart that DiscoActivity.running exists for.
        assertEquals(2, paintedColors(2, flashModes).size());
        assertEquals(1, workers());
        // A resume while the paused worker still sleeps leaves it stopped.
        disco.pause().resume();
        Thread.sleep(400);
        assertEquals(1, workers());
    }

    // The speed bar's curve: progress 0 gives 1000 ms, 9 gives 666 ms and 99 gives 9 ms a step.
    @Test
    public void speedCurve() {
        SeekBar bar = party.getView().findViewById(R.id.seekBar);
        // delayScale follows the bar's change listener at once, with no looper idling.
        bar.setProgress(9);
        assertEquals(666, party.delayScale);
        bar.setProgress(99);
        assertEquals(9, party.delayScale);
        bar.setProgress(0);
        assertEquals(1000, party.delayScale);
    }
}
