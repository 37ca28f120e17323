/*
 * Gives the two custom views' attribute arrays a home in this package; the private constructor
 * keeps the holder from being instantiated.
 */
package com.dalnovel.flashlight.res;

import com.dalnovel.colorflashlight.R;

/**
 * The styleable attribute arrays of the app's custom views, taken from the generated R
 * (res/values/attrs.xml).
 */
public final class Styleable {
    public static final int[] LineChartView = R.styleable.LineChartView;
    public static final int[] RainbowTextView = R.styleable.RainbowTextView;

    private Styleable() {
    }
}
