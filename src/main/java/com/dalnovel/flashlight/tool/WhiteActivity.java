/*
 * Activity that turns the display into a light. It sets full brightness through AppUtils and asks
 * the window to turn the screen on, show over the lock screen, go fullscreen and stay awake. It
 * then inflates its layout and loads a banner through MainActivity. The lifecycle overrides only
 * log.
 */
package com.dalnovel.flashlight.tool;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.MainActivity;
import com.dalnovel.flashlight.util.AppUtils;

public class WhiteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("WhiteActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // A failure at any step here is only printed, so the activity still opens with whatever
        // steps succeeded before it.
        try {
            AppUtils.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_white);

        MainActivity.loadBanner(this.findViewById(R.id.adView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Log.d("WhiteActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("WhiteActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("WhiteActivity", "onDestroy");
        super.onDestroy();
    }
}
