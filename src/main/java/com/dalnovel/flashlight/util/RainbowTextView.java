package com.dalnovel.flashlight.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.res.Styleable;

/**
 * A TextView whose paint uses a mirrored horizontal gradient that shifts a little on each redraw,
 * which makes the colors cycle.
 */
public class RainbowTextView extends AppCompatTextView {
    private Matrix shaderMatrix;
    private float offset;
    private LinearGradient gradient;
    private float colorSpace;
    private float colorSpeed;
    private int[] colors = { // The colors filling the textView
            0xFFFF2B22, 0xFFFF7F22, 0xFFEDFF22, 0xFF22FF22, 0xFF22F4FF, 0xFF2239FF, 0xFF5400F7
    };
    private Context context;

    public RainbowTextView(Context context) {
        this(context, null);
        this.context = context;
    }

    public RainbowTextView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
        this.context = context;
    }

    public RainbowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be set before readAttributes, which reads attributes through this context. The
        // chained constructors assign it again afterwards to the same value.
        this.context = context;
        readAttributes(attrs, defStyle);
    }

    /**
     * Converts dp image measurements to px image measurements since the
     * canvas draws in px units.
     *
     * @param dp image measurements in dp units
     * @return the corresponding image measurements in px units
     */
    public static int dpToPx(float dp) {
        // Uses the system display metrics, not this view's context. At density 2.0, 150 dp gives
        // 300 px.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    /**
     * Refreshes the gradient to use the current colors.
     */
    private void updateShader() {
        // The gradient covers 0..colorSpace with evenly spaced colors, and MIRROR reflects it
        // beyond that span. LinearGradient needs at least two colors.
        gradient = new LinearGradient(0, 0, colorSpace, 0, colors, null, Shader.TileMode.MIRROR);
        getPaint().setShader(gradient);
    }

    /**
     * Reads the attributes set in the XML layout.
     *
     * @param attrs the attribute set to process
     * @param defStyle the style to apply
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RainbowTextView);
        // Defaults are 150 dp and 5 dp.
        colorSpace = a.getDimension(
            R.styleable.RainbowTextView_colorSpace, dpToPx(150)
        );
        colorSpeed = a.getDimension(R.styleable.RainbowTextView_colorSpeed,
                dpToPx(5)
        );
        a.recycle();

        // Init matrix used for the shader
        shaderMatrix = new Matrix();
        updateShader();
    }

    /**
     * Returns the number of px distance between two instances of the color stack.
     *
     * @return number of pixels between two instances of the color stack
     */
    public float getColorSpace() {
        return colorSpace;
    }


    /**
     * Returns the number of px the colors scroll horizontally per redraw.
     *
     * @return number of pixels the colors scroll horizontally per redraw
     */
    public float getColorSpeed() {
        return colorSpeed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shaderMatrix == null) {
            shaderMatrix = new Matrix();
        }

        // The offset only ever grows. At the default 5 dp every 100 ms, the colors move about 50
        // dp per second.
        offset += colorSpeed;
        shaderMatrix.setTranslate(offset, 0);
        gradient.setLocalMatrix(shaderMatrix);
        super.onDraw(canvas);

        // Force a re-render to keep the colors cycling
        postInvalidateDelayed(100);
    }

    /**
     * Sets the number of px distance between two instances of the color stack.
     *
     * @param colorSpace number of pixels between two instances of the color stack
     */
    public void setColorSpace(float colorSpace) {
        // The new span is not applied until updateShader runs again, for example through
        // setColors.
        this.colorSpace = colorSpace;
    }

    /**
     * Sets the number of px the colors scroll horizontally per redraw.
     *
     * @param colorSpeed number of pixels the colors scroll horizontally per redraw
     */
    public void setColorSpeed(float colorSpeed) {
        // Read on every draw, so the new speed applies on the next frame.
        this.colorSpeed = colorSpeed;
    }

    /**
     * Sets the colors used on the textView.
     *
     * @param mColors the colors to use
     */
    public void setColors(int... mColors) {
        // The array is stored as is and the shader is rebuilt at once. Fewer than two colors makes
        // LinearGradient throw.
        colors = mColors;
        updateShader();
    }


}
