/*
 * Tests the in-house ad flow. MyAdsManager reads a remote config and ranks and filters AdItem
 * entries, and ViewPagerActivity with AdImageFragment shows those entries as pages. The config is
 * written as a properties file in a temporary folder, and the flashlight.remote.dir system
 * property points to it. MyAdsManager keeps pageCount, loaded, currentPage and adList as statics,
 * so every test resets them before starting MainActivity. It also resets ActivityTracker's count
 * and the FirebaseRemoteConfig singleton. Helpers build PNG bytes and find items by package
 * suffix.
 */
package com.dalnovel.flashlight.myads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.ActivityTracker;
import com.dalnovel.flashlight.MainActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void resetStatics() {
        // Five is the page count before any config is applied;
        // configParsedOnlyWhenAllFiveKeysArrived checks that it stays five until parsing happens.
        MyAdsManager.pageCount = 5;
        MyAdsManager.loaded = false;
        MyAdsManager.currentPage = 0;
        MyAdsManager.adList = null;
        ReflectionHelpers.setStaticField(ActivityTracker.class, "activeCount", 0);
        // Clearing the singleton keeps a config instance from an earlier test from being reused by
        // the next MainActivity.
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        System.clearProperty("flashlight.remote.dir");
    }

    /**
     * With a null config, no file is written and the property stays cleared. In every case the
     * looper is drained so posted config work finishes before the test reads the statics.
     */
    private MainActivity start(String config) throws Exception {
        if (config != null) {
            Files.write(new File(tmp.getRoot(), "remote-config.properties").toPath(), config.getBytes());
            System.setProperty("flashlight.remote.dir", tmp.getRoot().getPath());
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Encodes a blank bitmap of the given size. PNG is lossless, so the quality argument has no
     * effect.
     */
    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns null when no item has that suffix, so callers that dereference the result fail with
     * a NullPointerException.
     */
    private static AdItem item(String suffix) {
        for (AdItem i : MyAdsManager.adList) {
            if (i.getPackageSuffix().equals(suffix)) return i;
        }
        return null;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (AdItem i : MyAdsManager.adList) names.add(i.getPackageSuffix());
        return names;
    }

    // The remote config ranks the ads and adds a remote-only app with its downloaded page; the pager shows and moves through them.
    @Test
    public void remoteConfigFillsAdPager() throws Exception {
        // The page image sits in the remote folder as the suffix plus ".png". The test then
        // expects the item's imageFile to hold exactly these bytes.
        byte[] image = png(8, 8);
        Files.write(new File(tmp.getRoot(), "remoteonly.png").toPath(), image);
        // The priorities put colorlightsshake first and remoteonly second, ads adds the
        // remote-only app, and pages=3 limits the pager to three pages.
        MainActivity a = start("priorities=colorlightsshake,remoteonly,colorlightslisten,colorfuldiscolights2,colorlightsflashing,"
                + "colorstrobeflashlight\nads=remoteonly\n"
                + "pages=3\ntime_default=1\ntime_myads=1\n");
        assertArrayEquals(image, Files.readAllBytes(item("remoteonly").imageFile.toPath()));
        assertTrue(MyAdsManager.loaded);
        assertEquals(3, MyAdsManager.pageCount);

        a.findViewById(R.id.myads).performClick();
        ViewPagerActivity v = Robolectric.buildActivity(ViewPagerActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ViewPager pager = v.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping the first page's image opens the store page of the top-ranked app.
        pager.findViewById(R.id.imageAd).performClick();
        Intent play = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("market://details?id=com.dalnovel.colorlightsshake", play.getDataString());
        // right_nav moves from page 0 to page 1. The two left_nav clicks then go 1 to 0 and then
        // wrap from 0 to the last page, 2.
        v.findViewById(R.id.right_nav).performClick();
        assertEquals(1, pager.getCurrentItem());
        v.findViewById(R.id.left_nav).performClick();
        v.findViewById(R.id.left_nav).performClick();
        assertEquals(2, pager.getCurrentItem());
        v.findViewById(R.id.close_nav).performClick();
        assertTrue(v.isFinishing());
        // The first three names follow the priorities order, with remoteonly placed at its ranked
        // position.
        assertEquals(Arrays.asList("colorlightsshake", "remoteonly", "colorlightslisten"), names().subList(0, 3));
    }

    // parseConfig: listed names are re-ranked by position; only uninstalled names in ads are added; loadAds skips installed apps.
    @Test
    public void parseConfigRanksAndFilters() throws Exception {
        MainActivity a = start(null);
        // Marks colorstrobeflashlight and instd as installed, so loadAds and parseConfig must
        // leave them out.
        for (String s : new String[]{"colorstrobeflashlight", "instd"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = "com.dalnovel." + s;
            shadowOf(a.getPackageManager()).installPackage(p);
        }
        MyAdsManager m = new MyAdsManager(a);
        m.loadAds();
        // The first argument names the apps to add and the third gives the ranking. notinads is
        // neither loaded nor in the ads list, so it is ignored. instd is in both but installed, so
        // it is dropped. That leaves the five names in ranking order.
        m.parseConfig("remoteonly,instd", "", "colorlightsflashing,colorlightslisten,colorlightsshake,notinads,"
                + "remoteonly,colorfuldiscolights2,instd");
        assertEquals(Arrays.asList("colorlightsflashing", "colorlightslisten", "colorlightsshake", "remoteonly",
                "colorfuldiscolights2"), names());
        assertFalse(item("remoteonly").isVisible());
    }

    // onConfigValue parses only once all five config keys have arrived.
    @Test
    public void configParsedOnlyWhenAllFiveKeysArrived() throws Exception {
        MyAdsManager m = new MyAdsManager(start(null));
        // Starting the activity may already have marked the ads as loaded; clearing the flag
        // isolates the effect of the calls below.
        MyAdsManager.loaded = false;
        m.onConfigValue("pages", "2");
        m.onConfigValue("priorities", "");
        m.onConfigValue("ads", "");
        m.onConfigValue("time_default", "1");
        // After four of the five keys nothing is parsed, so pageCount keeps its reset value of 5.
        // The fifth key triggers the parse, and pages=2 then applies.
        assertFalse(MyAdsManager.loaded);
        assertEquals(5, MyAdsManager.pageCount);
        m.onConfigValue("time_myads", "1");
        assertTrue(MyAdsManager.loaded);
        assertEquals(2, MyAdsManager.pageCount);
    }

    // markLoaded: an empty ad list (pageCount 0) never counts as loaded.
    @Test
    public void emptyAdListIsNotLoaded() throws Exception {
        MyAdsManager m = new MyAdsManager(start(null));
        MyAdsManager.loaded = false;
        // An empty list with an empty config gives zero pages.
        MyAdsManager.adList = new ArrayList<>();
        m.parseConfig("", "", "");
        assertEquals(0, MyAdsManager.pageCount);
        assertFalse(MyAdsManager.loaded);
    }

    // AdPageListener: a swipe past either end wraps to the other end; a swipe onto an end page from inside does not.
    @Test
    public void swipePastEndsWraps() throws Exception {
        MainActivity a = start(null);
        // The PAGE extra opens the pager on index 4, the last of the five reset pages.
        ViewPagerActivity v = Robolectric.buildActivity(ViewPagerActivity.class,
                new Intent(a, ViewPagerActivity.class).putExtra("PAGE", 4)).setup().get();
        ViewPager pager = v.findViewById(R.id.viewpager);
        assertEquals(4, pager.getCurrentItem());
        // Traced from page 4: a leftward drag past the end wraps to 0; a rightward drag from 0
        // wraps to 4; another rightward drag moves normally to 3; a leftward drag from 3 moves to
        // 4 without wrapping.
        int[] moves = {-300, 300, 300, -300};
        int[] pages = {0, 4, 3, 4};
        for (int i = 0; i < moves.length; i++) {
            long t = SystemClock.uptimeMillis();
            // Each swipe is a down, move and up 10 ms apart along a constant y, which ViewPager
            // treats as a horizontal fling.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400 + moves[i], 100, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400 + moves[i], 100, 0));
            assertEquals(pages[i], pager.getCurrentItem());
        }
    }

    // Page image scaling: calculateInSampleSize picks the power of two; decodeSampledFile rounds the ratio (javadoc example).
    @Test
    public void pageImageSampling() throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 2000;
        o.outHeight = 2400;
        // A factor of 4 gives 500 by 600, which still covers 480 by 600, while 8 would give 250 by
        // 300 and fall short.
        assertEquals(4, AdImageFragment.calculateInSampleSize(o, 480, 600));
        o.outWidth = 400;
        o.outHeight = 500;
        // An image already smaller than the request is not scaled, so the factor is 1.
        assertEquals(1, AdImageFragment.calculateInSampleSize(o, 480, 600));
        File f = tmp.newFile("big.png");
        Files.write(f.toPath(), png(1920, 1200));
        // 1920 by 1200 fitted to 480 by 600 keeps its aspect ratio: the width ratio of 4 gives 480
        // by 300.
        Bitmap b = AdImageFragment.decodeSampledFile(f.getPath(), 480, 600);
        assertEquals(480, b.getWidth());
        assertEquals(300, b.getHeight());
    }

    // A remote-only app whose png is missing gets no image, and its page opens empty without a crash.
    @Test
    public void missingAdImageIsHarmless() throws Exception {
        // No ghostapp.png is written to the remote folder, so the item gets no image file. Its
        // page is then found by position in the ranked list.
        MainActivity a = start("priorities=ghostapp\nads=ghostapp\npages=3\ntime_default=1\ntime_myads=1\n");
        assertNull(item("ghostapp").imageFile);
        ViewPagerActivity v = Robolectric.buildActivity(ViewPagerActivity.class, new Intent(a, ViewPagerActivity.class)
                .putExtra("PAGE", names().indexOf("ghostapp"))).setup().get();
        assertNull(((ImageView) v.findViewById(R.id.imageAd)).getDrawable());
    }
}
