package com.dalnovel.flashlight.res;

import com.dalnovel.colorflashlight.R;

/**
 * The styleable attribute arrays of the app's custom views, taken from the generated R. The views
 * read these by index: LineChartView 0..6 = lineWidth, lineColor, glowRadius, glowColor, minDb,
 * maxDb, thresholdDb; RainbowTextView 0..1 = colorSpeed, colorSpace (res/values/attrs.xml).
 */
public final class Styleable {
    public static final int[] LineChartView = R.styleable.LineChartView;
    public static final int[] RainbowTextView = R.styleable.RainbowTextView;

    private Styleable() {
    }
}
