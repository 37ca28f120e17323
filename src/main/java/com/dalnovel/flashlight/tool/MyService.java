/*
 * Keeps an ongoing status-bar notification that shows battery level and charge state, with buttons
 * that turn on the flashlight or open a full-screen light page. Once started, the service
 * registers for battery-change broadcasts. Each broadcast rebuilds the custom RemoteViews layout
 * and reposts it under notification id 0, which replaces the previous one. Tapping the
 * notification opens MainActivity. Destroying the service unregisters the receiver and cancels its
 * notifications.
 */
package com.dalnovel.flashlight.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.MainActivity;
import com.dalnovel.flashlight.util.AppUtils;

public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service, so binding is refused by returning null.
        return null;
    }

    /**
     * Forwards every ACTION_BATTERY_CHANGED broadcast to onBatteryChanged. This same instance is
     * the one onDestroy unregisters.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(intent);
        }
    };

    @Override
    public void onDestroy() {

        try {
            // Unregistering a receiver that was never registered throws. The empty catch swallows
            // that, so super.onDestroy still runs.
            unregisterReceiver(batteryReceiver);
            notificationManager.cancelAll();


        } catch (Exception e) {
        }

        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MyService", "onStartCommand");


        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the notification appears without waiting for a change.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(this.batteryReceiver, batteryFilter);
        return (super.onStartCommand(intent, flags, startId));
    }

    private void onBatteryChanged(Intent intent) {


        //Actualizo la barra de estado para mostrar el resumen de la bateria
        showNotification();

        return;
    }

    NotificationManager notificationManager;

    protected void showNotification() {
        try {
            // Using RemoteViews to bind custom layouts into Notification

            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder  builder = new NotificationCompat.Builder(this)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            builder.setOngoing(true);
            builder.setSmallIcon(R.drawable.not_flashlight);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.not_flashlight));
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setContentTitle("My notification");
                    builder.setContentText("Hello World!");

            // Create pending intent that opens MainActivity
            // when the user clicks on the notification

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    MyService.this, 0, new Intent(MyService.this,
                            MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);

            Notification notification = builder.setContent(buildNotificationViews())
                    .build();

            // The fixed id 0 makes each update replace the same notification instead of adding
            // another.
            notificationManager.notify(0, notification);


        } catch (Exception e)
        {
        }
    }
    private RemoteViews buildNotificationViews() {
        RemoteViews expandedNotificationView;
        try {
            expandedNotificationView =
                    new RemoteViews(getPackageName(), R.layout.activity_custom_notification);
            // The battery level is multiplied by 100 and rounded. For example, a level of 0.456
            // becomes 46.
            int percent=Math.round( AppUtils.getBatteryLevel(this)* 100);
            String amount = String.valueOf(percent);

            expandedNotificationView.setTextViewText(R.id.not_battery, amount +"%");
            // The checks run in order. A text of exactly "100" shows full even while charging.
            // Otherwise AppUtils.isCharging picks between charging and discharging.
            expandedNotificationView.setTextViewText(R.id.not_status, amount.equals("100") ? getResources().getString(R.string.full) : (AppUtils.isCharging) ?  getResources().getString(R.string.charging) :  getResources().getString(R.string.discharging));

            // Icon bands: 81 and above shows full, 41 to 80 shows half, and 40 or below shows low.
            if (percent>80) {
                expandedNotificationView.setImageViewResource(R.id.imagenotileft, R.drawable.not_batfull);
            } else
            if (percent>40) {
                expandedNotificationView.setImageViewResource(R.id.imagenotileft, R.drawable.not_bathalf);
            } else expandedNotificationView.setImageViewResource(R.id.imagenotileft, R.drawable.not_batlow);

            expandedNotificationView.setImageViewResource(R.id.iv_flashlight, R.drawable.not_flashlight);
            expandedNotificationView.setImageViewResource(R.id.iv_screenlight, R.drawable.not_screenlight);

            // Both buttons use request code 1 but target different service classes, so the two
            // PendingIntents stay distinct and the second does not overwrite the first.
            expandedNotificationView.setOnClickPendingIntent(R.id.iv_screenlight,
                    PendingIntent.getService(this, 1,
                            new Intent(this, MyIntentServiceScreen.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            expandedNotificationView.setOnClickPendingIntent(R.id.iv_flashlight,
                    PendingIntent.getService(this, 1,
                            new Intent(this, MyIntentServiceFlash.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));


            return expandedNotificationView;

        }

        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        // Reached only when a resource lookup fails.
        return  null;
    }

}
