/*
 * Keeps the last selected page and last scroll state from the pager callbacks and acts only when a
 * scroll-state change to idle arrives.
 */
package com.dalnovel.flashlight.myads;

import android.support.v4.view.ViewPager;

/**
 * When the pager rests on its first or last page, hands viewPager.setCurrentItem the index of the other end.
 */
class AdPageListener implements ViewPager.OnPageChangeListener {
    private int currentPage;
    private int scrollState;
    private ViewPager viewPager;

    public AdPageListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private void wrapIfIdle() {
        if (!isSettling()) {
            wrapAround();
        }
    }

    private boolean isSettling() {
        return scrollState == ViewPager.SCROLL_STATE_SETTLING;
    }

    private void wrapAround() {
        int count = viewPager.getAdapter().getCount();
        // With one page, last is 0 and the first branch jumps to the page already shown.
        int last = count - 1;
        if (currentPage == 0) {
            viewPager.setCurrentItem(last, false);
        } else if (currentPage == last) {
            viewPager.setCurrentItem(0, false);
        }
    }
    private void handleScrollState(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            wrapIfIdle();
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        handleScrollState(state);
        // Stored after handling, so isSettling sees the previous state: a swipe goes dragging,
        // settling, idle, and that idle sees settling and does not wrap, while idle straight after
        // a drag or a programmatic jump does.
        this.scrollState = state;
    }
}
