/*
 * onReceive copies each alarm's extras into fields, and showNotification then builds the
 * notification and its tap action from those fields. The two must run in that order because
 * showNotification reads only the fields.
 */
package com.dalnovel.flashlight.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dalnovel.flashlight.MainActivity;


/**
 * Posts the notification described by an alarm's extras. Install mode opens the store page for
 * "com.dalnovel." + APP; otherwise it opens MainActivity.
 */
public class NotificationReceiver extends BroadcastReceiver
{

    /**
     * From the ICON extra, 0 when absent.
     */
    int icon;
    /**
     * From the CODE extra, the same code used as the alarm's request code.
     */
    int notificationId;
    CharSequence title = "";
    CharSequence message = "";
    String parameter = null;
    String appPackage = null;
    Boolean exact = false;
    Boolean installMode = false;

    protected void showNotification(Context context)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(icon)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message);

            Intent intent;
            if (installMode)
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.dalnovel." + appPackage));
            else
            {
                intent = new Intent(context, MainActivity.class);

                // "Default" means no parameter is passed on. If the PARAMETER extra is missing,
                // parameter is null, this call throws, and the catch skips posting.
                if (!parameter.equals("Default"))
                {
                    intent.putExtra("PARAMETER", parameter);
                }

                // An existing MainActivity at the top of the stack is reused rather than a new one
                // started.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            // Using notificationId as the request code gives each notification its own
            // PendingIntent. A repeated CODE replaces the notification already posted under that
            // id, and its intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        title = intent.getStringExtra("TITLE");
        message = intent.getStringExtra("MESSAGE");
        icon = intent.getIntExtra("ICON", 0);
        notificationId = intent.getIntExtra("CODE", 0);
        exact = intent.getBooleanExtra("EXACT", false);
        installMode = intent.getBooleanExtra("INSTALL", false);

        // Only the extra for the current mode is read; the other field keeps its earlier value.
        if (installMode)
        {
            appPackage = intent.getStringExtra("APP");
        } else
        {
            parameter = intent.getStringExtra("PARAMETER");
        }
        showNotification(context);
    }
}
