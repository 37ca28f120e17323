/*
 * Tests the scheduled notification path from spec to notification. A spec string holds entries
 * separated by semicolons, each of the form date-or-weekday|time|title|text|kind-value.
 * NotificationItem parses each entry, NotificationScheduler and AlarmScheduler turn it into
 * alarms, and NotificationReceiver posts the notification. Alarms are read back from Robolectric's
 * AlarmManager shadow. The fire helper hands an alarm's saved intent straight to the receiver and
 * returns the single notification it posts.
 */
package com.dalnovel.flashlight.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.ActivityTracker;
import com.dalnovel.flashlight.MainActivity;
import com.dalnovel.flashlight.myads.MyAdsManager;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScheduledNotificationTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Next year, so calendar-date specs are always in the future; a past date would schedule
     * nothing.
     */
    final int y = Calendar.getInstance().get(Calendar.YEAR) + 1;
    Context ctx;
    AlarmManager am;

    @Before
    public void reset() {
        // Clears the static activity count, the remote folder property and the ad statics that
        // MainActivity reads on start.
        ReflectionHelpers.setStaticField(ActivityTracker.class, "activeCount", 0);
        System.clearProperty("flashlight.remote.dir");
        MyAdsManager.pageCount = 5;
        MyAdsManager.loaded = false;
        MyAdsManager.currentPage = 0;
        ctx = RuntimeEnvironment.getApplication();
        am = ctx.getSystemService(AlarmManager.class);
    }

    List<ScheduledAlarm> alarms() {
        return shadowOf(am).getScheduledAlarms();
    }

    Calendar at(ScheduledAlarm a) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.getTriggerAtMs());
        return c;
    }

    // Delivers the alarm's broadcast to the receiver and returns the one notification it posts.
    Notification fire(ScheduledAlarm a) {
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // Clearing first means the count checked below covers only this delivery.
        nm.cancelAll();
        // Delivers the PendingIntent's saved intent directly instead of waiting for the alarm
        // time.
        new NotificationReceiver().onReceive(ctx, shadowOf(a.operation).getSavedIntent());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    // Remote specs -> MainActivity schedules alarms -> a fired alarm posts a notification that opens the app or the store; a new list replaces the old alarms.
    @Test
    public void remoteSpecsBecomeAlarmsAndNotifications() throws Exception {
        File dir = tmp.newFolder();
        // The first spec is a calendar date with app_name as its title and a p- kind. The second
        // uses an i- kind.
        Files.writeString(new File(dir, "remote-config.properties").toPath(), "notifications=" + y
                + "-03-04|10:30|app_name|Hello|p-colorlightsshake;" + y + "-03-05|11:15|Try it|Get it|i-colorlightslisten\n");
        System.setProperty("flashlight.remote.dir", dir.getPath());
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, alarms().size());
        ScheduledAlarm a = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
        Calendar c = at(a);
        // Calendar months count from zero, so March is 2.
        assertArrayEquals(new int[]{y, 2, 4, 10, 30}, new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)});
        Notification n = fire(a);
        assertEquals(ctx.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // A p- spec opens MainActivity with the value in the PARAMETER extra. An i- spec opens the
        // store details page for the package built from the value.
        assertEquals("colorlightsshake", open.getStringExtra("PARAMETER"));

        Intent store = shadowOf(fire(alarms().get(1)).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalnovel.colorlightslisten", store.getDataString());

        // Fetching a new notifications value replaces both old alarms with one, and its month 5 is
        // June.
        act.onConfigFetched(MainActivity.NOTIFICATIONS_KEY, y + "-06-07|08:05|T|M|p-Default");
        assertEquals(1, alarms().size());
        assertEquals(5, at(alarms().get(0)).get(Calendar.MONTH));
    }

    // NotificationItem parsing: calendar date -> exact alarm; weekday -> repeating on the next such day; unknown weekday -> Saturday; 4 fields -> invalid; app_name -> R.string.app_name.
    @Test
    public void specParsing() {
        NotificationItem d = new NotificationItem(ctx, y + "-03-04|10:30|app_name|Hello|p-x", 7);
        assertTrue(d.exactMode);
        assertArrayEquals(new int[]{y, 2, 4}, new int[]{d.year, d.month, d.day});
        assertEquals(ctx.getString(R.string.app_name), d.notifTitle);
        d.schedule();
        // An interval of zero means a one-shot exact alarm.
        assertEquals(0, alarms().get(0).getIntervalMs());

        NotificationItem w = new NotificationItem(ctx, "Monday|9:15|T|M|p-x", 8);
        assertFalse(w.exactMode);
        // The alarm from the date spec is still scheduled, so there are two; the repeating one is
        // the one with a positive interval.
        w.schedule();
        assertEquals(2, alarms().size());
        ScheduledAlarm r = alarms().get(0).getIntervalMs() > 0 ? alarms().get(0) : alarms().get(1);
        assertTrue(r.getIntervalMs() > 0);
        long ahead = r.getTriggerAtMs() - System.currentTimeMillis();
        // The next Monday at 9:15 is never more than about seven days away, so eight days is a
        // safe upper bound.
        assertTrue(ahead > 0 && ahead < 8 * 24 * 3600 * 1000L);
        Calendar c = at(r);
        assertArrayEquals(new int[]{Calendar.MONDAY, 9, 15},
                new int[]{c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)});

        // An unrecognised weekday falls back to Saturday.
        assertEquals(Calendar.SATURDAY, new NotificationItem(ctx, "Someday|9:15|T|M|p-x", 9).day);
        // Only four fields, with the text missing, so the spec is marked invalid.
        assertTrue(new NotificationItem(ctx, "Monday|9:15|T|p-x", 10).invalid);
    }

    // AlarmScheduler: each id stored once under "<package>:alarms"; cancelAlarm drops it; cancelAll cancels every stored alarm.
    @Test
    public void storedAlarmIds() {
        Intent i = new Intent(ctx, NotificationReceiver.class);
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DATE, 1);
        // Scheduling id 4 twice stores it once and leaves a single alarm, so after id 5 is
        // cancelled two alarms remain.
        AlarmScheduler.scheduleExact(ctx, i, 4, t);
        AlarmScheduler.scheduleExact(ctx, i, 4, t);
        AlarmScheduler.scheduleRepeating(ctx, i, 5, t);
        AlarmScheduler.scheduleExact(ctx, i, 6, t);
        assertEquals("[4,5,6]", stored());
        AlarmScheduler.cancelAlarm(ctx, i, 5);
        assertEquals("[4,6]", stored());
        assertEquals(2, alarms().size());
        AlarmScheduler.cancelAll(ctx, i);
        assertEquals("[]", stored());
        assertEquals(0, alarms().size());
    }

    String stored() {
        // Returns null when no ids have been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(ctx.getPackageName() + ":alarms", null);
    }

    // Harmless mistakes: a past date, a wrong field count, a date or time cut short, a kind with
    // no value or a hour that is no number schedules nothing, and the specs after it still schedule.
    @Test
    public void invalidSpecsScheduleNothing() {
        // The first spec's date is in the past and the second has only four fields, so neither
        // schedules anything.
        new NotificationScheduler(ctx, "k").scheduleAll("2001-03-04|10:30|T|M|p-x;" + y + "-03-04|10:30|T|p-x");
        assertEquals(0, alarms().size());
        // The five specs are: a date without a day, a time without minutes, a kind without a
        // value, an hour that is not a number, and one valid spec on March 5. Only the last
        // schedules, which the day of the month confirms.
        new NotificationScheduler(ctx, "k").scheduleAll(y + "-03|10:30|T|M|p-x;" + y + "-03-04|10|T|M|p-x;"
                + y + "-03-04|10:30|T|M|p;" + y + "-03-04|1x:30|T|M|p-x;" + y + "-03-05|10:30|T|M|p-x");
        assertEquals(1, alarms().size());
        assertEquals(5, at(alarms().get(0)).get(Calendar.DAY_OF_MONTH));
    }
}
