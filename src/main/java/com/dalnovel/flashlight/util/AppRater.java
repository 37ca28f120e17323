package com.dalnovel.flashlight.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnovel.flashlight.App;

/**
 * Settings for the AppRater.
 */

public class AppRater {
    SharedPreferences sPrefs;
    SharedPreferences.Editor speditor;
    long launchCount;
    Long firstLaunchTime;
    Context mcontext;

    /**
     * Must run before the other methods, which all read sPrefs.
     */
    public void initPreferences()
    {
        mcontext = App.getContext();
        sPrefs = mcontext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /**
     * If all conditions are satisfied, then increment the tracker that counts
     * how many times the app is launched.
     */
    public void incrementLaunchCount() {
        try {
            // If the dontshowagain checkbox was checked already, don't do
            // anything
            if (sPrefs.getBoolean("dontshowagain", false)) {
                return;
            }

            // Increment launch counter
            speditor = sPrefs.edit();
            // Counts launches persistently until the dialog resets the count.
            launchCount = sPrefs.getLong("launch_count", 0) + 1;
            speditor.putLong("launch_count", launchCount);

            // Get date of first launch
            firstLaunchTime = sPrefs.getLong("date_firstlaunch", 0);
            // A stored 0 means no first launch was recorded, so the current time is written only
            // once.
            if (firstLaunchTime.equals(0L)) {
                firstLaunchTime = System.currentTimeMillis();
                speditor.putLong("date_firstlaunch", firstLaunchTime);
            }
            // Commit changes
            speditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if all of the conditions are satisfied to show an app
     * rating dialog box.
     *
     */
    public boolean shouldShowRating() {
        // Relies on launchCount, firstLaunchTime and speditor having been set by
        // incrementLaunchCount on this same instance.
        boolean shouldShow = false;
        // If the dontshowagain checkbox was checked, don't do anything
        // Check if the app has been launched over the minimum number of
        // times
        if (!sPrefs.getBoolean("dontshowagain", false)) {

            // Only show dialog if launched at least 3 times
            if (launchCount >= 3 && System.currentTimeMillis() >= firstLaunchTime + 0L) {
                // Adding 0 ms means there is no waiting period, so only the launch count gates the
                // dialog. Both trackers are reset, so it returns after three more launches.
                firstLaunchTime = System.currentTimeMillis();
                // Reset the tracker for this dialog box
                speditor.putLong("date_firstlaunch", firstLaunchTime);
                // Reset the launch counter
                speditor.putLong("launch_count", 0L);

                speditor.commit();
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    /**
     * Stays null until incrementLaunchCount has run past its dontshowagain check.
     */
    public SharedPreferences.Editor getEditor() {
        return this.speditor;
    }

}
