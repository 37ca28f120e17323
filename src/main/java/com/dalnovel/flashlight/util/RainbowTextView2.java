/*
 * A TextView whose glyphs are painted with a horizontal rainbow gradient set as the text paint's
 * shader. The gradient runs from x = 0 to colorSpace pixels and mirrors beyond that. It is first
 * built from layout attributes in the constructor chain. After that, only setColors rebuilds it.
 */
package com.dalnovel.flashlight.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dalnovel.flashlight.R;

public class RainbowTextView2 extends AppCompatTextView {

    private int[] colors = {0xFFFF2B22, 0xFFFF7F22, 0xFFEDFF22, 0xFF22FF22, 0xFF22F4FF,
            0xFF2239FF, 0xFF5400F7};

    private Matrix matrix;
    private LinearGradient gradient;
    private float colorSpace;
    private float colorSpeed;

    Context context = null;

    public RainbowTextView2(Context context) {
        this(context, null);
        this.context = context;
    }

    public RainbowTextView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public RainbowTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before readAttributes, which calls obtainStyledAttributes on it; the
        // shorter constructors reach this only through delegation.
        this.context = context;
        readAttributes(attrs, defStyleAttr);
    }

    /**
     * Uses the system display density, e.g. density 2.0 turns 150 dp into 300 px.
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


    /**
     * With colorSpace 300 px the stops run left to right over 0–300 px, then reversed over 300–600
     * px, and so on along the text.
     */
    private void updateGradient() {
        //the length of the linear gradient
        gradient = new LinearGradient(
                0,
                0,
                colorSpace,
                0,
                colors,
                null,
                Shader.TileMode.MIRROR
        );
        getPaint().setShader(gradient);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RainbowTextView);
        // getDimension returns pixels whatever unit the attribute uses; the default is 150 dp
        // converted with the system density.
        colorSpace = array.getDimension(R.styleable.RainbowTextView_colorSpace, dpToPx(150));
        colorSpeed = array.getDimension(R.styleable.RainbowTextView_colorSpeed, dpToPx(5));
        // The TypedArray must be recycled once read, and the values are already copied into
        // fields.
        array.recycle();
        matrix = new Matrix();
        updateGradient();
    }

    public float getColorSpace() {
        return colorSpace;
    }

    public float getColorSpeed() {
        return colorSpeed;
    }

    /**
     * set colorSpace for this view in Pixels. Note: you should provide data un dp and convert it using dpToPx static method
     *
     * @param colorSpace
     */
    public void setColorSpace(float colorSpace) {
        // Only stores the value; the gradient picks up the new width at the next rebuild, which
        // setColors triggers.
        this.colorSpace = colorSpace;
    }

    /**
     * set the speed of color change
     *
     * @param colorSpeed
     */
    public void setColorSpeed(float colorSpeed) {
        this.colorSpeed = colorSpeed;
    }

    public void setColors(int... colors) {

        this.colors = colors;

        // Rebuilds the shader right away, so the new stops show at the next draw.
        updateGradient();
    }

}
