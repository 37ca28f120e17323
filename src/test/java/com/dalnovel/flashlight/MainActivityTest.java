/*
 * Drives MainActivity under Robolectric. Each launch builds a new activity through setup and idles
 * the main looper, so work posted during creation finishes before assertions. Statics outlive an
 * activity, so resetStatics clears them before each test so no test sees another's launches:
 * MyAdsManager's page state, ActivityTracker's count, the cached FirebaseRemoteConfig instance and
 * the flashlight.remote.dir property. Started services and activities are read back from the
 * shadow activity rather than run. The rate prompt's state is read straight from its preference
 * file.
 */
package com.dalnovel.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.myads.MyAdsManager;
import com.dalnovel.flashlight.myads.ViewPagerActivity;
import com.dalnovel.flashlight.tool.MyService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void resetStatics() {
        // Puts MyAdsManager back in a not-yet-loaded state, so loaded becomes true only through
        // this test's own launch.
        MyAdsManager.pageCount = 5;
        MyAdsManager.loaded = false;
        MyAdsManager.currentPage = 0;
        MyAdsManager.adList = null;
        ReflectionHelpers.setStaticField(ActivityTracker.class, "activeCount", 0);
        // Clearing the cached instance and the property means each test starts with a fresh remote
        // config.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        System.clearProperty("flashlight.remote.dir");
    }

    private static MainActivity launch(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static SharedPreferences rater() {
        // apprater is the file that holds launch_count and dontshowagain, the two values these
        // tests check.
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    // The start screen opens every mode, starts the battery notification, counts the launch and shows the ads icon.
    @Test
    public void startScreenLeadsEverywhere() {
        MainActivity a = launch(null);
        // getNextStartedService takes the record off the shadow's list, so the next call would see
        // the next start.
        assertEquals(MyService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertEquals(1, rater().getLong("launch_count", 0));
        int[] buttons = {R.id.btn_screen, R.id.btn_shake, R.id.btn_text, R.id.btn_touch, R.id.btn_party};
        Class<?>[] screens = {MewColorActivity.class, ShakeActivity.class, TextActivity.class, TouchActivity.class, DiscoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // Started activities are consumed in click order, so button i must start screen i.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(MyAdsManager.loaded);
        assertNotNull(((ImageView) a.findViewById(R.id.myads)).getDrawable());
    }

    // AppRater: asks on the 3rd launch and resets the count; "No, thanks" stops counting and asking for good.
    @Test
    public void ratePromptOnThirdLaunchUntilDeclined() {
        launch(null);
        launch(null);
        // The first two launches show nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Asking on the third launch sets the count back to 0, so counting starts over.
        assertEquals(0, rater().getLong("launch_count", -1));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rater().getBoolean("dontshowagain", false));
        // Three more launches would reach the prompt again if counting went on; the count staying
        // 0 shows that it stopped.
        for (int i = 0; i < 3; i++) {
            launch(null);
        }
        assertEquals(0, rater().getLong("launch_count", -1));
        // The same dialog object means no new prompt was built.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    // A notification naming a sister app opens the ads pager at that app's page, at start and on a running screen.
    @Test
    public void notificationOpensThatAppsAdPage() {
        Intent n = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PARAMETER", "colorlightsshake");
        assertOpensPageOf(launch(n), "colorlightsshake");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A screen already running receives the notification through newIntent, which goes through
        // onNewIntent.
        c.newIntent(n);
        assertOpensPageOf(c.get(), "colorlightsshake");
    }

    private static void assertOpensPageOf(MainActivity a, String app) {
        int index = 0;
        // The expected page is the position of the app in adList. The loop assumes the app is
        // listed; otherwise get throws IndexOutOfBoundsException.
        while (!MyAdsManager.adList.get(index).getPackageSuffix().equals(app)) {
            index++;
        }
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(index, i.getIntExtra("PAGE", -1));
        // Building the pager screen from that intent checks that it really opens at PAGE, not only
        // that PAGE was sent.
        ViewPagerActivity v = Robolectric.buildActivity(ViewPagerActivity.class, i).setup().get();
        assertEquals(index, ((ViewPager) v.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
