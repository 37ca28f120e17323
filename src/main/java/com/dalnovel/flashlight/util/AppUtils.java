/*
 * Static helpers with no state of their own apart from a shared Random and the isCharging flag,
 * which getBatteryLevel refreshes as a side effect. Each helper takes the Context, Activity or
 * View it works on, so nothing is cached between calls except those two fields.
 */
package com.dalnovel.flashlight.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;

import java.util.Random;

/**
 * Helpers shared by the screens: random numbers, installed apps, network, the store page, the
 * battery, colours, window brightness and view backgrounds.
 */
public class AppUtils {
    /**
     * Kept current by getBatteryLevel, from the battery broadcast.
     */
    public static boolean isCharging = false;
    private static Random random = new Random();

    /**
     * Both ends are included.
     */
    public static int randomInt(int min, int max) {
        // nextInt(max - min + 1) gives 0 to max - min, so randomInt(3, 5) returns 3, 4 or 5. max
        // below min makes the bound zero or negative, and nextInt throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only the exception tells a missing package
            // apart from an installed one.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which is reported as false, the same as a network that is
        // not connected.
        return info != null && info.isConnected();
    }

    public static void openPlayStore(Context context, String packageName) {
        // The market scheme is handed to whatever activity handles it; if none does, startActivity
        // throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * The level as a fraction, 0.87 for 87%, read from the sticky battery broadcast.
     */
    public static float getBatteryLevel(Context context) {
        // A null receiver registers nothing and just returns the last sticky battery intent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // FULL counts as charging, so a full battery that is still plugged in gives isCharging
        // true.
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        // The float cast avoids integer division: level 87 with scale 100 gives 0.87 rather than
        // 0. A missing level reads 0 and a missing scale reads 100.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float) battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /**
     * Darker: each channel is scaled by 1 - factor.
     */
    public static int shadeColor(int color, double factor) {
        // Alpha is kept and the channels are truncated: red 255 at factor 0.7 gives 255 × 0.3 =
        // 76.5, cut to 76 (0x4C).
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * (1 - factor)),
                (int) (Color.green(color) * (1 - factor)), (int) (Color.blue(color) * (1 - factor)));
    }

    /**
     * Lighter: each channel moves factor of the way to 255.
     */
    public static int tintColor(int color, double factor) {
        // Red 0 at factor 0.3 gives 0 + 255 × 0.3 = 76.5, cut to 76, while a channel already at
        // 255 stays 255.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) + (255 - Color.red(color)) * factor),
                (int) (Color.green(color) + (255 - Color.green(color)) * factor),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * factor));
    }

    public static void resetViews(View... views) {
        for (View view : views) {
            // Null entries are skipped, so callers can pass views that the current layout lacks.
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void setScreenBrightness(float brightness, Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Values run from 0 to 1, and by WindowManager's rule a negative value hands brightness
        // back to the system setting.
        params.screenBrightness = brightness;
        // The attributes are set back on the window, so the change applies to this activity's
        // window only.
        activity.getWindow().setAttributes(params);
    }

    public static void setViewColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    /**
     * Shows a flash colour on the view as option says. The only option, 0, fills the view with it.
     */
    public static void setViewColor(View view, int option, int color) {
        // Any option other than 0 leaves the view as it was.
        if (option == 0) {
            setViewColor(view, color);
        }
    }
}
