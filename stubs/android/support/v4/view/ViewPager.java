// Stand-in for the support library's ViewPager: shows the current page's fragment inside itself
// (through the platform FragmentManager), moves between pages by code or by a horizontal swipe, and
// reports page-selected and scroll-state changes to its listeners.
package android.support.v4.view;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.app.j;
import android.support.v4.app.r;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Page change listener: scrolled, page selected, scroll state changed. */
    public interface f {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a(int position);

        void b(int state);
    }

    private final List<f> listeners = new ArrayList<f>();
    private final int touchSlop;
    private r adapter;
    private int currentItem;
    private j shownFragment;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the pages and shows page 0 (no selected or scroll-state callbacks). */
    public void setAdapter(r adapter) {
        this.adapter = adapter;
        currentItem = 0;
        showCurrent();
    }

    public r getAdapter() {
        return adapter;
    }

    /** Nothing to set: only the current page's fragment is ever kept. */
    public void setOffscreenPageLimit(int limit) {
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** A smooth move: a(item, true). */
    public void setCurrentItem(int item) {
        a(item, true);
    }

    /** Moves to item (clamped to the pages); nothing when it is already the current one. */
    public void a(int item, boolean smoothScroll) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item > count - 1) {
            item = count - 1;
        }
        if (item == currentItem) {
            return;
        }
        if (smoothScroll) {
            reportState(SCROLL_STATE_SETTLING);
        }
        currentItem = item;
        showCurrent();
        for (f listener : new ArrayList<f>(listeners)) {
            listener.a(item);
            listener.a(item, 0f, 0);
        }
        if (smoothScroll) {
            reportState(SCROLL_STATE_IDLE);
        }
    }

    /** Adds a page change listener. */
    public void a(f listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                startDragPastSlop(ev);
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragPastSlop(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    endDrag(ev.getX() - downX);
                }
                return true;
            default:
                return true;
        }
    }

    /** A horizontal move past the touch slop starts a drag. */
    private void startDragPastSlop(MotionEvent ev) {
        if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            reportState(SCROLL_STATE_DRAGGING);
        }
    }

    /** Settles on the neighbouring page the finger moved towards, or comes back to rest. */
    private void endDrag(float dx) {
        int target = -1;
        if (dx < -touchSlop && currentItem < pageCount() - 1) {
            target = currentItem + 1;
        } else if (dx > touchSlop && currentItem > 0) {
            target = currentItem - 1;
        }
        if (target >= 0) {
            a(target, true);
        } else {
            reportState(SCROLL_STATE_IDLE);
        }
    }

    private int pageCount() {
        return adapter == null ? 0 : adapter.b();
    }

    /** Reports a scroll state to every listener, unless it is the last one reported. */
    private void reportState(int state) {
        if (state == scrollState) {
            return;
        }
        scrollState = state;
        for (f listener : new ArrayList<f>(listeners)) {
            listener.b(state);
        }
    }

    /** Replaces the shown fragment with the current page's one, committed right away. */
    private void showCurrent() {
        j next = pageCount() > 0 ? adapter.a(currentItem) : null;
        if (next == shownFragment) {
            return;
        }
        FragmentManager manager = adapter != null ? adapter.c().a() : null;
        if (manager == null) {
            return;
        }
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        if (shownFragment != null) {
            shownFragment.setUserVisibleHint(false);
        }
        if (next != null) {
            next.setUserVisibleHint(true);
            manager.beginTransaction().replace(getId(), next).commitNowAllowingStateLoss();
        } else if (shownFragment != null) {
            manager.beginTransaction().remove(shownFragment).commitNowAllowingStateLoss();
        }
        shownFragment = next;
    }
}
