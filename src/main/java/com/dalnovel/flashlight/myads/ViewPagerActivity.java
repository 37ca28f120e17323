/*
 * Full-screen, full-brightness pager over the ad pages held by MyAdsManager, with left, right and
 * close buttons. onCreate builds the adapter, attaches AdPageListener, then jumps to the PAGE
 * extra, and the arrow buttons wrap at either end using MyAdsManager.pageCount. The store button
 * opens the listing for the adList entry at the pager's current position.
 */
package com.dalnovel.flashlight.myads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends AppCompatActivity {
    public String tag = ViewPagerActivity.class.getSimpleName();
    ViewPager pager;
    ImageView leftNav;
    ImageView rightNav;
    ImageView closeNav;

    /**
     * Builds one page per entry up to pageCount. Items marked visible use a bundled image whose
     * resource id is their imageRes; the rest use a downloaded file. Null entries are skipped, which
     * makes later page positions differ from adList indexes. Any exception leaves the pager
     * without an adapter.
     */
    private void populatePages() {
        try {

        AdPagerAdapter adapter = new AdPagerAdapter(getSupportFragmentManager());
            // A null adList skips every page; otherwise adList must hold an entry, possibly null,
            // for each index below pageCount.
            for(int i=0; i< MyAdsManager.pageCount; i++) {
                if(MyAdsManager.adList !=null && MyAdsManager.adList.get(i) !=null) {
                    if(MyAdsManager.adList.get(i).isVisible())
                        adapter.addFragment(new AdImageFragment().setImageRes(MyAdsManager.adList.get(i).imageRes),"");
                    else {
                        adapter.addFragment(
                                new AdImageFragment().setImageFile(MyAdsManager.adList.get(i).imageFile), "");
                    }
                }
            }

        // ViewPager treats limits below 1 as 1, so the neighbouring pages are still created.
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(adapter);
        } catch(Exception e) { e.printStackTrace(); }
    }
    public void setScreenBrightness(float brightness)
    {
        AppUtils.setScreenBrightness(brightness, this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myads);
            try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
            // Page 0 when no PAGE extra was passed.
            int page = getIntent().getIntExtra("PAGE", 0);
            pager = this.findViewById(R.id.viewpager);

            populatePages();

            // Added before the jump to page, so onPageSelected records that position for the wrap
            // logic.
            pager.addOnPageChangeListener(new AdPageListener(pager));
            pager.setCurrentItem(page);


            leftNav = findViewById(R.id.left_nav);
                leftNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = pager.getCurrentItem();
                        // On the first page, wraps to pageCount - 1 through setCurrentItem(pos, false) rather
                        // than setCurrentItem.
                        if (pos > 0)
                        {
                            pos -= 1;
                            pager.setCurrentItem(pos);
                        } else if (pos == 0) {
                            pos = MyAdsManager.pageCount -1;
                            pager.setCurrentItem(pos, false);
                        }

                    }
                });
            rightNav = findViewById(R.id.right_nav);
                rightNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = pager.getCurrentItem();
                        pos++;
                        // pos reaches pageCount only from the last page; with pageCount 3, page 2
                        // gives 3, which jumps to 0 without animation, while other pages scroll
                        // one forward.
                        if (pos == MyAdsManager.pageCount) {
                            pos = 0;
                            pager.setCurrentItem(pos,false);
                        }
                        else
                            pager.setCurrentItem(pos);
                    }
                });
            closeNav = findViewById(R.id.close_nav);
                closeNav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            // With a single page both arrows could only return to page 0, so they are hidden.
            if (MyAdsManager.pageCount == 1) {
                leftNav.setVisibility(View.INVISIBLE);
                rightNav.setVisibility(View.INVISIBLE);
            }
        } catch(Exception e)
            {e.printStackTrace();
        }

    }

    /**
     * Keeps fragments in insertion order and reports their count; FragmentPagerAdapter calls
     * getItem only for positions whose fragment it has not already created.
     */
    static class AdPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public AdPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public void openGooglePlay(View v) {
        // The adList index is the pager position, and the package opened is com.dalnovel. followed
        // by that item's suffix.
        AppUtils.openPlayStore(this,"com.dalnovel." + MyAdsManager.adList.get(pager.getCurrentItem()).getPackageSuffix());
    }
}
