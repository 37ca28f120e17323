/*
 * Builds the start screen and fans work out to the other parts. onCreate detects a camera flash
 * and creates the config fetcher and the house-ad manager. It requests the two notification
 * configs, starts MyService when the notification flash preference is on, counts the launch for
 * the rate prompt, loads the banner and links each mode button to its screen. Replies come back
 * through onConfigFetched and onAdImageFetched. These feed the notification scheduler or the ads
 * manager and then refresh the ads icon. A PARAMETER extra opens the ads pager, whether it arrives
 * at creation or later through onNewIntent.
 */
package com.dalnovel.flashlight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.myads.MyAdsManager;
import com.dalnovel.flashlight.myads.RemoteAdLoader;
import com.dalnovel.flashlight.notification.LastNotificationStore;
import com.dalnovel.flashlight.notification.NotificationScheduler;
import com.dalnovel.flashlight.tool.MyService;
import com.dalnovel.flashlight.util.AppRater;
import com.dalnovel.flashlight.util.AppUtils;
import com.dalnovel.flashlight.util.FloatingIconAnimator;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * The start screen. It leads to each mode, shows the house ads and the banner, and starts the
 * battery notification, the rate prompt and the scheduled notifications. Its statics are the
 * state the screens share.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean flashing = false;
    public static boolean flashEnabled = false;
    public static int activeMode = 0;
    public static int visibleCount = 0;
    public static int currentMode = 0;
    public static int flashCount = 0;

    /**
     * Screen sizes in pixels, set when the class loads, because the colour picker reads them once
     * when its own class loads.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    /**
     * The shorter display side in pixels, e.g. 1080 on a 1080 by 1920 display, so sizes built from
     * it fit either orientation.
     */
    public static int baseSize = Math.min(screenWidth, screenHeight);
    /**
     * Starts equal to baseSize.
     */
    public static int displaySize = baseSize;
    public static int originX = 0;

    /**
     * Set on every onCreate from the package manager's camera-flash feature.
     */
    public static boolean hasFlash = false;
    /**
     * Shakes light nothing while this is false.
     */
    public static boolean lightEnabled = true;
    /**
     * The resting background of the light views.
     */
    public static int idleColor = Color.BLACK;
    /**
     * How AppUtils.setViewColor shows a flash colour: 0 fills the view with it.
     */
    public static int screenFlashOption = 0;
    static int clickCount = 0;

    /**
     * Remote config keys of the notification specs, for NotificationScheduler and
     * LastNotificationStore.
     */
    public static final String NOTIFICATIONS_KEY = "notifications";
    public static final String LAST_NOTIFICATION_KEY = "last_notification";

    RemoteAdLoader configFetcher;
    MyAdsManager adsManager;
    FloatingIconAnimator iconAnimator;
    ImageView adsImage;

    /**
     * Counts the user's clicks on every screen.
     */
    public static void registerClick() {
        clickCount++;
    }

    public static void loadBanner(AdView adView) {
        adView.loadAd();
    }

    public RemoteAdLoader getConfigFetcher() {
        return configFetcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // flashEnabled is reset to match hasFlash on every creation of this screen, undoing any
        // change made elsewhere.
        hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        flashEnabled = hasFlash;

        configFetcher = new RemoteAdLoader(this);
        // adsManager must exist before any reply reaches onConfigFetched, which hands unknown keys
        // to it.
        adsManager = new MyAdsManager(this);
        adsManager.loadAds();
        configFetcher.fetchConfig(NOTIFICATIONS_KEY, false);
        configFetcher.fetchConfig(LAST_NOTIFICATION_KEY, false);

        // The preference is on by default, so a first launch starts MyService.
        if (new AppPrefs(this).isNotiFlashOn()) {
            startService(new Intent(this, MyService.class));
        }

        AppRater rater = new AppRater();
        rater.initPreferences();
        // The launch is counted before shouldShowRating is asked, so the launch that reaches the
        // threshold is the one that prompts.
        rater.incrementLaunchCount();
        if (rater.shouldShowRating()) {
            showRateDialog(rater);
        }

        loadBanner(findViewById(R.id.adView));
        adsImage = findViewById(R.id.myads);
        adsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerClick();
                // null opens the pager without naming an app, unlike the PARAMETER path.
                adsManager.openPager(null);
            }
        });
        // Sets the icon only if MyAdsManager.loaded is already true; otherwise the icon waits for
        // a later config or image reply to call showAdsIcon.
        showAdsIcon();

        openOnClick(R.id.btn_screen, MewColorActivity.class);
        openOnClick(R.id.btn_shake, ShakeActivity.class);
        openOnClick(R.id.btn_text, TextActivity.class);
        openOnClick(R.id.btn_touch, TouchActivity.class);
        openOnClick(R.id.btn_party, DiscoActivity.class);

        iconAnimator = new FloatingIconAnimator(this);
        // The stars float over the background view until onDestroy calls iconAnimator.release.
        iconAnimator.launchIcons(findViewById(R.id.background), new int[]{R.drawable.star_blue,
                R.drawable.star_green, R.drawable.star_pink, R.drawable.star_purple, R.drawable.star_red,
                R.drawable.star_yellow}, 300, 300, 6, 6, 3);

        // Covers a notification that creates this screen; onNewIntent covers one that reaches a
        // screen already running.
        openParameter(getIntent());
    }

    /**
     * screen is final so the anonymous listener can capture it; every mode button also counts a
     * click before its screen starts.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerClick();
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    /**
     * A notification opens this screen with PARAMETER, the app whose ad page it shows.
     */
    private void openParameter(Intent intent) {
        String parameter = intent.getStringExtra("PARAMETER");
        if (parameter != null) {
            adsManager.openPager(parameter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the notification's intent rather than the
        // one that created the screen.
        setIntent(intent);
        openParameter(intent);
    }

    /**
     * Rate opens the store page for this package. Later only closes the dialog, so the prompt can
     * return. No, thanks writes dontshowagain with commit, a synchronous write, so the choice is
     * stored before the dialog closes.
     */
    private void showRateDialog(final AppRater rater) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtils.openPlayStore(MainActivity.this, getPackageName());
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        rater.getEditor().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }

    /**
     * Replies of the config fetcher. A new notification list cancels the alarms of the old one.
     */
    public void onConfigFetched(String key, String value) {
        if (key.equals(NOTIFICATIONS_KEY)) {
            NotificationScheduler scheduler = new NotificationScheduler(this, NOTIFICATIONS_KEY);
            // An empty value leaves the old alarms in place and goes to scheduleAll as it is; any
            // other value cancels all alarms first, so the new list replaces the old one.
            if (!value.equals("")) {
                scheduler.cancelAllAlarms();
            }
            scheduler.scheduleAll(value);
        } else if (key.equals(LAST_NOTIFICATION_KEY)) {
            new LastNotificationStore(this).scheduleAll(value);
        } else {
            // Any other key is taken as an ad config; each one may complete the ads data, so the
            // icon is refreshed afterwards.
            adsManager.onConfigValue(key, value);
            showAdsIcon();
        }
    }

    public void onAdImageFetched(String key, int index, File file) {
        // onImageSaved takes the index after the file, unlike this method's own parameters.
        adsManager.onImageSaved(key, file, index);
        showAdsIcon();
    }

    private void showAdsIcon() {
        if (MyAdsManager.loaded) {
            setMyAdsIcon(MyAdsManager.currentIconRes());
        }
    }

    public void setMyAdsIcon(int res) {
        adsImage.setImageResource(res);
        adsImage.setVisibility(View.VISIBLE);
    }

    public void onMyAdsFailed() {
        // INVISIBLE keeps the icon's space in the layout, so the rest of the screen does not
        // shift.
        adsImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        Log.i(getClass().getSimpleName(), "onStart");
        ActivityTracker.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(getClass().getSimpleName(), "onStop");
        ActivityTracker.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        iconAnimator.release();
        super.onDestroy();
    }
}
