/*
 * Wraps the app's default SharedPreferences with typed accessors for three stored boolean
 * settings: notification flash, sound and pro status. Setters write through apply(), which queues
 * the disk write while later reads through the same prefs object already see the new value.
 */
package com.dalnovel.flashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {
    private String notiFlashKey = "noti_flash_on";
    private String demoStartedKey = "demo_started";
    private String trialKey = "times_trial";
    private String lastInstalledKey = "last_installed";
    private String superLastInstalledKey = "super_last_installed";
    private String firstLaunchKey = "first_launch";
    private String proKey = "is_pro";
    private String sharedKey = "was_shared";
    private String soundKey = "sound_on";
    String sisterApps[] = {
            "colorflashlight",
            "colorfuldiscolights2",
            "colorlightsflashing",
            "colorlightsshake",
            "colorstrobeflashlight",
            "colorlightslisten"};
    Context context;
    SharedPreferences prefs;
    /**
     * Fallback for isNotiFlashOn only while nothing is stored under the notification key; changing
     * it never alters a stored value.
     */
    boolean notiDefault = true;

    public AppPrefs(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public void setNotiDefault(boolean value) {
        notiDefault = value;
    }

    public boolean isNotiFlashOn() {
        return prefs.getBoolean(notiFlashKey, notiDefault);
    }

    public void setSoundOn(boolean on) {

        prefs.edit().putBoolean(soundKey, on).apply();
    }

    public boolean isPro() {
        // No stored flag counts as not pro until markPro has run once.
        return prefs.getBoolean(proKey, false);
    }

    public void markPro() {
        prefs.edit().putBoolean(proKey, true).apply();
    }

    public boolean isSoundOn() {
        // Sound counts as on until setSoundOn(false) has been stored.
        return prefs.getBoolean(soundKey, true);
    }
}
