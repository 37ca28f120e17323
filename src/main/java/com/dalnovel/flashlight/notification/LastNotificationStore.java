/*
 * Saves a raw notification schedule string and schedules each ';'-separated entry through
 * NotificationItem. Every entry gets code 333, so each alarm scheduled replaces the one before
 * under that code, and only the last one scheduled remains.
 */
package com.dalnovel.flashlight.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LastNotificationStore
{
    Context context;
    int counter = 1;

    public LastNotificationStore(Context ctx)
    {
        context = ctx;
    }

    /**
     * Returns the saved string, or "" when nothing has been saved.
     */
    public static String getLastNotification(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("SuperLastNotification", "");
    }

    /**
     * Empty data is neither saved nor scheduled.
     */
    public void scheduleAll(String data)
    {
        if (!data.equals(""))
        {
            saveLastNotification(data);
            String[] notifs = data.split(";");
            for (int i = 0; i < notifs.length; i++)
            {
                new NotificationItem(context, notifs[i], 333).schedule();
            }
        }
    }

    public void saveLastNotification(String data) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("SuperLastNotification", data);
        editor.apply();
    }
}
