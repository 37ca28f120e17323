/*
 * Saves a ';'-separated notification schedule under a configured preference key and schedules each
 * entry as a NotificationItem with its own request code. cancelAllAlarms clears every alarm
 * AlarmScheduler has recorded, using a bare NotificationReceiver intent.
 */
package com.dalnovel.flashlight.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NotificationScheduler
{

    String tag = getClass().getSimpleName();
    Context context;
    /**
     * Static, so every instance uses the key of the most recently constructed scheduler.
     */
    static String storageKey;
    /**
     * Request codes start at 1 and rise by one per entry, so one instance gives its entries
     * distinct codes. A new instance starts at 1 again, so its entries replace alarms that share
     * those codes.
     */
    int nextIndex = 1;

    public NotificationScheduler(Context ctx, String notifKey)
    {
        context = ctx;
        storageKey = notifKey;
    }

    /**
     * A bare intent matches the scheduled ones, because extras are ignored when PendingIntents are
     * matched.
     */
    public void cancelAllAlarms() {
        Intent intent = new Intent(context,
                NotificationReceiver.class);
        AlarmScheduler.cancelAll(context, intent);
    }

    /**
     * Empty data is neither saved nor scheduled. An invalid entry still uses up a code.
     */
    public void scheduleAll(String data)
    {
        try
        {
            if (!data.equals(""))
            {
                saveSchedule(data);
                String[] notifs = data.split(";");
                for (int i = 0; i < notifs.length; i++)
                {
                    new NotificationItem(context, notifs[i], nextIndex++).schedule();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void saveSchedule(String data)
    {
        try
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(storageKey, data);
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
