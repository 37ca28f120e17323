package com.dalnovel.flashlight.myads;

import android.support.v4.view.ViewPager;

/**
 * When the pager rests on its first or last page, hands viewPager.a the index of the other end.
 */
class AdPageListener implements ViewPager.f {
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

    /**
     * With one page, first and last are both 0, so 0 is passed.
     */
    private void wrapAround() {
        int count = viewPager.getAdapter().b();
        int last = count - 1;
        if (currentPage == 0) {
            viewPager.a(last, false);
        } else if (currentPage == last) {
            viewPager.a(0, false);
        }
    }
    private void handleScrollState(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            wrapIfIdle();
        }
    }
    @Override
    public void a(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void a(int position) {
        this.currentPage = position;
    }

    @Override
    public void b(int state) {
        // Order matters. scrollState still holds the previous state here, so the wrap is skipped
        // when idle follows settling. With these lines swapped, isSettling would always be false
        // here.
        handleScrollState(state);
        this.scrollState = state;
    }
}
