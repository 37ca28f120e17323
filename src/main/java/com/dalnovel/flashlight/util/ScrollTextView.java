package com.dalnovel.flashlight.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * A single-line text that scrolls from off the right edge to off the left edge and then starts
 * over. It stays invisible until the first scroll begins.
 */
public class ScrollTextView extends RainbowTextView2 {
    private Scroller scroller;
    private int duration = 10000;//default 10 sec for entire animation.
    private int startOffset = 0;
    private boolean needsScroll = true;

    public ScrollTextView(Context context) {
        this(context, null);
        this.setSingleLine();
        this.setEllipsize(null);
        // Hide the textView, since its visibility defaults to VISIBLE
        this.setVisibility(View.INVISIBLE);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        this.setSingleLine();
        this.setEllipsize(null);
        // Hide the textView, since its visibility defaults to VISIBLE
        this.setVisibility(View.INVISIBLE);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setSingleLine();
        this.setEllipsize(null);
        // Hide the textView, since its visibility defaults to VISIBLE
        this.setVisibility(View.INVISIBLE);
    }


    private int measureScrollDistance() {
        TextPaint textViewPaint = this.getPaint();
        Rect r = new Rect();
        String text = this.getText().toString();
        // Overwrites duration on every start at 1000/3 ms per character in integer math. 30
        // characters give 10000 ms, and 45 characters give 15000 ms.
        duration = text.length()*10000/30;
        textViewPaint.getTextBounds(text, 0, text.length(), r);
        // width of the view + width of the rendered text
        return getWidth() + r.width();
    }

    public void restartScroll() {
        try {
            // A scroll x of minus the width places the text just beyond the right edge.
            startOffset = (getWidth() *-1);
            needsScroll = true;
            startScrolling();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startScrolling()  {
        try {
            if(needsScroll) {
                this.setHorizontallyScrolling(true);
                scroller = new Scroller(context, new LinearInterpolator());
                this.setScroller(scroller);

                int distance = this.measureScrollDistance();

                // adjust offset
                int scrollDistance = distance - (this.getWidth() + this.startOffset);
                // Scales the duration by the fraction of distance actually scrolled; with the
                // offset above, the fraction is 1.
                int scrollDuration = (int) (this.duration * scrollDistance * 1.0 / distance);


                this.setVisibility(View.VISIBLE);
                scroller.startScroll(this.startOffset, 0, scrollDistance, 0, scrollDuration);
                invalidate();

                // Cleared only after the scroll is started, so computeScroll restarts the text
                // only once this scroll has finished.
                needsScroll = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        if(scroller!=null) {
            // computeScroll runs during drawing, so a finished scroll immediately queues the next
            // pass through restartScroll.
            if (scroller.isFinished() && !needsScroll) { //isFinished() must be checked
                restartScroll();
            }
        }
    }
    public int getRndDuration() {
        return duration;
    }
    /**
     * This value is replaced by the text-length formula the next time scrolling starts.
     */
    public void setRndDuration(int duration) {
        this.duration = duration ;
    }
}
