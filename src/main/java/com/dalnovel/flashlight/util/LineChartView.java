/*
 * Custom view that draws a line chart of the latest 30 pushed values on a fixed scale from minDb
 * to maxDb, plus a horizontal threshold line. The data path is stroked twice: a blurred glow
 * first, then the main line on top. pushValue shifts the window left and requests a redraw. onDraw
 * subtracts minDb, clamps at zero and maps values into the padded area. Colors, widths and the
 * scale come from XML attributes, falling back to the field defaults.
 */
package com.dalnovel.flashlight.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.res.Styleable;

public class LineChartView extends View
{
    int minDb              = 20;
    int maxDb              = 120;
    int thresholdDb        = 60;


    int lineWidth          = 7;
    int lineColor          = -13388315;
    int glowRadius         = 0;
    int glowColor          = 0xFFFF0000;
    /**
     * Holds the threshold as an offset above minDb in chart units. It is recomputed from
     * thresholdDb on every draw.
     */
    int thresholdPosition  =thresholdDb;


    float baseline;
    float range;

    Paint linePaint;
    Paint glowPaint;
    Paint defaultPaint = new Paint();

    /**
     * Holds samples oldest first. All start at 0, so until 30 values are pushed the older part of
     * the chart lies on the bottom edge.
     */
    private float[] dbValues = new float[30];
    private float[] normalizedValues = new float[dbValues.length];


    /**
     * Ignores its argument: the range is always the configured maxDb - minDb, which is 100 with
     * the defaults.
     */
    private float rangeOf(float[] values)
    {
        return maxDb-minDb;
    }

    private float minDbOf(float[] values)
    {
        return minDb;
    }

    public LineChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        try
        {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.LineChartView);

            lineWidth          = a.getInteger(R.styleable.LineChartView_lineWidth, lineWidth);
            lineColor          = a.getColor(R.styleable.LineChartView_lineColor, lineColor);
            glowRadius         = a.getInteger(R.styleable.LineChartView_glowRadius, glowRadius);
            glowColor          = a.getInteger(R.styleable.LineChartView_glowColor, glowColor);
            minDb              = a.getInteger(R.styleable.LineChartView_minDb, minDb);
            maxDb              = a.getInteger(R.styleable.LineChartView_maxDb, maxDb);
            thresholdDb        = a.getInteger(R.styleable.LineChartView_thresholdDb, thresholdDb);
            thresholdPosition  = thresholdDb;

            a.recycle();

            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setDither(true);
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(lineWidth);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setPathEffect(new CornerPathEffect(20));

            glowPaint = new Paint();
            glowPaint.set(linePaint);
            glowPaint.setColor(glowColor);
            glowPaint.setStrokeWidth(glowRadius);
            glowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
            glowPaint.setShadowLayer(glowRadius, 0,0, glowColor);
            glowPaint.setPathEffect(new CornerPathEffect(20));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the sample at index 0, shifts the rest one slot left, and stores newValue in the last
     * slot.
     */
    public void pushValue(float newValue)
    {
        for (int i = 0; i < dbValues.length - 1; i++)
        {
            dbValues[i] = dbValues[i + 1];
        }
        dbValues[dbValues.length - 1] = newValue;
        invalidate();
    }

    /**
     * Returns the top of the fixed scale, range plus minDb, which equals maxDb.
     */
    public float getMaxDb(){
        return rangeOf(dbValues)+minDbOf(dbValues);
    }

    public float getMinDb(){
        return minDbOf(dbValues);
    }

    private float toScreenX(float i)
    {
        // Spreads indices 0 to 29 evenly across the padded width. Index 29 lands on the right
        // padding edge.
        return getPaddingLeft() + (i / (dbValues.length - 1)) * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    /**
     * db is already offset by minDb. Zero maps to the bottom padding edge and range to the top,
     * with y growing downward. For example, height 200, no padding and range 100 put 60 at 200 -
     * 120 = 80. Values above range are not clamped.
     */
    private float toScreenY(float db, float range)
    {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - (db / range) * (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private void updateNormalizedValues()
    {
        baseline = minDbOf(dbValues);
        for (int i = 0; i < normalizedValues.length; i++)
        {
            // Readings below minDb clamp to 0 and sit on the bottom edge. For example, with minDb
            // 20 a reading of 55 becomes 35.
            normalizedValues[i] = Math.max(dbValues[i]-baseline, 0f);
        }

        // With the defaults, 60 - 20 gives 40.
        thresholdPosition = (int)(thresholdDb-baseline);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Normalising at draw time lets a new thresholdDb from setThresholdLine take effect on the
        // next frame.
        updateNormalizedValues();

        range = rangeOf(normalizedValues);
        Path path = new Path();
        path.moveTo(toScreenX(0), toScreenY(normalizedValues[0], range));
        for (int i = 1; i < normalizedValues.length; i++)
        {
            path.lineTo(toScreenX(i), toScreenY(normalizedValues[i], range));

        }


        // The glow is drawn first so the sharp line stroke sits on top of it.
        canvas.drawPath(path, glowPaint);
        canvas.drawPath(path, linePaint);
        System.out.println("thresholdLine SETEADO "+toScreenY(thresholdPosition, range));
        // The threshold line uses linePaint without the glow and spans the same x range as the
        // data.
        canvas.drawLine(toScreenX(0), toScreenY(thresholdPosition, range), toScreenX(dbValues.length - 1),toScreenY(thresholdPosition, range), linePaint);
    }

    /**
     * Takes a value on the raw scale. It is offset by minDb at the next draw.
     */
    public void setThresholdLine(int thresholdVal)
    {
        this.thresholdDb =thresholdVal;
        invalidate();
    }
}
