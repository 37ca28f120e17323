/*
 * Schedules and cancels broadcast alarms through AlarmManager. It keeps the ids of the alarms it
 * set in default shared preferences, as a JSON array stored under the package name plus ":alarms".
 * Scheduling adds an id to that array, cancelling removes it, and cancelAll walks it, so a caller
 * can cancel by id if it passes an intent matching the one the alarm was scheduled with. Every
 * method catches and prints its own exceptions.
 */
package com.dalnovel.flashlight.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class AlarmScheduler
{

    /**
     * Debug switch that shortens the repeat interval to seven seconds.
     */
    static Boolean fastRepeat = false;//Repeats every 7 seconds instead of every minute

    /**
     * Returns the stored ids, or an empty list when none are saved. On a parse error, the ids read
     * before the error are kept.
     */
    private static List<Integer> loadAlarmIds(Context context)
    {
        List<Integer> alarmIds = new ArrayList<>();
        try
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            JSONArray array = new JSONArray(pref.getString(context.getPackageName() + ":alarms", "[]"));
            for (int i = 0; i < array.length(); i++)
                alarmIds.add(array.getInt(i));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return alarmIds;
    }

    /**
     * Adds the id only when it is absent, so the stored list holds no duplicates.
     */
    private static void saveAlarmId(Context context, int alarmId)
    {
        try
        {
            List<Integer> ids = loadAlarmIds(context);
            if (!ids.contains(alarmId))
            {
                ids.add(alarmId);
                storeAlarmIds(context, ids);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void cancelAll(Context context, Intent intent)
    {
        try
        {
            // The list is loaded once, so the removals cancelAlarm makes along the way do not
            // disturb this loop.
            List<Integer> ids = loadAlarmIds(context);
            for (Integer id : ids)
            {
                cancelAlarm(context, intent, id);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * AlarmManager finds and cancels the alarm only if the PendingIntent is rebuilt with the same
     * request code and an intent that matches the scheduled one; extras are ignored in that match.
     */
    public static void cancelAlarm(Context context, Intent intent, int alarmId)
    {
        try
        {
            Log.i(":alarms", "Canceling alarm " + alarmId);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(alarmIntent);
            alarmIntent.cancel();
            removeAlarmId(context, alarmId);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void scheduleRepeating(Context context, Intent intent, int alarmId, Calendar calendar)
    {
        try
        {
            Log.i(":alarms", "Add Repeating alarm " + alarmId);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this id and intent, so
            // rescheduling an id replaces its alarm along with its extras.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Repeats from the calendar time every 60000 ms (one minute), or every 7000 ms in fast
            // mode.
            if (fastRepeat)
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 7000, alarmIntent);
            else
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60000, alarmIntent);
            saveAlarmId(context, alarmId);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void scheduleExact(final Context context, final Intent intent, final int alarmId, final Calendar calendar)
    {
        try
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // From KitKat on, set may be deferred and batched, so setExact is used to keep the
            // trigger time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            saveAlarmId(context, alarmId);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the whole stored array; apply writes it asynchronously.
     */
    private static void storeAlarmIds(Context ctx, List<Integer> ids)
    {
        try
        {
            JSONArray array = new JSONArray();
            for (Integer id : ids)
            {
                array.put(id);
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
            editor.putString(ctx.getPackageName() + ":alarms", array.toString());
            editor.apply();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The Integer is unboxed, so the comparison is by value. Removing at i skips the following
     * element; that is harmless because saveAlarmId keeps ids unique.
     */
    private static void removeAlarmId(Context ctx, int id)
    {
        try
        {
            List<Integer> ids = loadAlarmIds(ctx);
            for (int i = 0; i < ids.size(); i++)
            {
                if (ids.get(i) == id)
                    ids.remove(i);
            }
            storeAlarmIds(ctx, ids);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
