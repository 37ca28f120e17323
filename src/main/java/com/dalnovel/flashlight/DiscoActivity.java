/*
 * Hosts PartyFragment as the one and only page of a pager and reports the screen's start and stop
 * to ActivityTracker, so the shared camera stays open while the screen is visible. The static
 * running flag is cleared on every create and set after every resume.
 */
package com.dalnovel.flashlight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dalnovel.colorflashlight.R;

/**
 * Hosts the flashing modes in a pager. PartyFragment is shown as the visible page, so it becomes
 * the active mode.
 */
public class DiscoActivity extends AppCompatActivity {

    /**
     * Set once the screen has resumed. A later resume, after a pause, then restarts the worker
     * that the pause stopped; the first worker is started by the fragment itself.
     */
    public static boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset on each create, so a new screen's first resume counts as the first even if an
        // earlier DiscoActivity left the flag true.
        running = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disco);
        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A new fragment is made each time the adapter asks; FragmentPagerAdapter normally
                // asks once per position and reuses the fragment it added.
                return new PartyFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        running = true;
    }

    @Override
    protected void onStart() {
        Log.i(getClass().getSimpleName(), "onStart");
        // Paired with ActivityTracker.stop in onStop, so the tracker's count of started screens
        // returns to its old value when this screen stops.
        ActivityTracker.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(getClass().getSimpleName(), "onStop");
        ActivityTracker.stop();
        super.onStop();
    }
}
