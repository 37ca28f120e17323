/*
 * Robolectric tests of the battery notification that MyService posts. Each test starts the
 * service; postedView then sends a sticky ACTION_BATTERY_CHANGED broadcast, drains the main looper
 * and inflates the posted notification's content view, so its text, icon and buttons can be
 * checked. The button test follows each click to the service it starts and runs that service's
 * onHandleIntent by hand. It then checks the camera shadow's flash mode, or the brightness of the
 * screen that service starts. setUp runs before every test, so each one begins with no active
 * screens counted and a back camera added.
 */
package com.dalnovel.flashlight.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.ActivityTracker;
import com.dalnovel.flashlight.App;
import com.dalnovel.flashlight.FreshParametersCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreshParametersCamera.class)
public class BatteryNotificationTest {
    Application app;

    @Before
    public void setUp() {
        // ActivityTracker.activeCount is static, so it is reset by reflection; the torch click in
        // the first test is checked with this count at zero, which is what the test means by no
        // screen open.
        ReflectionHelpers.setStaticField(ActivityTracker.class, "activeCount", 0);
        // Registers a back camera in the FreshParametersCamera shadow (set in @Config), so Camera
        // code run by the test finds one.
        FreshParametersCamera.addBackCamera();
        app = App.getInstance();
    }

    /**
     * Returns the inflated content view of notification id 0 after one battery update. The scale
     * is fixed at 100, so level reads directly as a percentage: level 87 gives "87%".
     */
    private View postedView(int level, int status) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
        app.sendStickyBroadcast(battery);
        // The receiver's handling is queued on the main looper; idling runs it so the notification
        // is reposted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads id 0 with no tag. Each repost replaces the one stored under that id, so calling
        // postedView three times in statusAndIconBands reads the newest state each time.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        // apply inflates the RemoteViews into real views under a throwaway parent, so findViewById
        // and performClick work on them.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    // The notification shows the battery and its buttons light the torch with no screen
    // open and open the white screen.
    @Test
    public void batteryNotificationAndButtons() throws Exception {
        // Flags 0, startId 1: starts the service whose notification postedView reads.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        View view = postedView(87, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("87%", ((TextView) view.findViewById(R.id.not_battery)).getText().toString());
        assertEquals(app.getString(R.string.charging), ((TextView) view.findViewById(R.id.not_status)).getText().toString());

        // The click sends the button's pending intent. The shadow records it as a started service
        // instead of running it, so the next lines fetch that intent and call onHandleIntent
        // directly.
        view.findViewById(R.id.iv_flashlight).performClick();
        Intent flash = shadowOf(app).getNextStartedService();
        assertEquals(MyIntentServiceFlash.class.getName(), flash.getComponent().getClassName());
        Robolectric.buildService(MyIntentServiceFlash.class, flash).create().get().onHandleIntent(flash);
        // The condition is passed to await rather than checked once, so the torch may be switched
        // on after onHandleIntent returns.
        assertTrue(FreshParametersCamera.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(FreshParametersCamera.flashMode)));

        view.findViewById(R.id.iv_screenlight).performClick();
        Intent screen = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MyIntentServiceScreen.class, screen).create().get().onHandleIntent(screen);
        Intent white = shadowOf(app).getNextStartedActivity();
        // setup takes WhiteActivity through create, start and resume, so its window attributes are
        // set before brightness is read; 1.0 is the maximum.
        Activity whiteActivity = Robolectric.buildActivity(WhiteActivity.class, white).setup().get();
        assertEquals(1.0f, whiteActivity.getWindow().getAttributes().screenBrightness, 0f);
    }

    // The status and icon bands: 100% reads full even while charging; above 80 full, 41 to 80
    // half, 40 or below low.
    @Test
    public void statusAndIconBands() {
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // 100 with status charging: the status text reads full, not charging.
        View view = postedView(100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(app.getString(R.string.full), ((TextView) view.findViewById(R.id.not_status)).getText().toString());
        assertEquals(R.drawable.not_batfull, shadowOf(((ImageView) view.findViewById(R.id.imagenotileft)).getDrawable()).getCreatedFromResId());
        // 80 is the top of the half band: 81 would already give the full icon.
        view = postedView(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(app.getString(R.string.discharging), ((TextView) view.findViewById(R.id.not_status)).getText().toString());
        assertEquals(R.drawable.not_bathalf, shadowOf(((ImageView) view.findViewById(R.id.imagenotileft)).getDrawable()).getCreatedFromResId());
        // 40 is the top of the low band: 41 would give the half icon.
        view = postedView(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(R.drawable.not_batlow, shadowOf(((ImageView) view.findViewById(R.id.imagenotileft)).getDrawable()).getCreatedFromResId());
    }
}
