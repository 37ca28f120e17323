/*
 * Draws a circular hue picker: a thick ring painted with a sweep gradient around a filled center
 * disc that shows the current color. A touch that starts on the ring, or any later move of it,
 * sets the disc color from the touch angle through colorAt, which blends the same color stops the
 * gradient uses. A touch that starts on the disc puts an outline around it and reports the disc
 * color to the listener only if the finger is lifted inside the disc. All geometry comes from the
 * static wheelSize, which is read from MainActivity.displaySize once, when the class is loaded.
 */
package com.dalnovel.flashlight.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.dalnovel.flashlight.MainActivity;

public class ColorPickerView extends View {
    private Paint ringPaint;
    private Paint centerPaint;
    /**
     * Color stops shared by the ring gradient and colorAt; the first and last entries are equal,
     * so the ring has no seam where the sweep wraps around.
     */
    private final int[] colors;

    private ColorPickerDialog.ColorSelectListener listener;
    /**
     * True while a gesture that began inside the center disc is in progress.
     */
    private boolean pressed;
    /**
     * Whether that center gesture's finger is currently inside the disc; it sets the outline's
     * alpha.
     */
    private boolean highlighted;

    ColorPickerDialog owner = null;

    boolean dragging = false;

    /**
     * Static, so displaySize must already be set when this class is first loaded; later changes to
     * it have no effect.
     */
    static int wheelSize = MainActivity.displaySize / 2;

    private static final int centerX = wheelSize / 2;
    private static final int centerY = wheelSize / 2;
    private static final int innerRadius = wheelSize / 5;

    ColorPickerView(ColorPickerDialog owner, Context context, ColorPickerDialog.ColorSelectListener listener, int color) {
        super(context);
        this.owner = owner;
        this.listener = listener;

        colors = new int[]{
                0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
                0xFFFFFF00, 0xFFFF0000
        };
        // Centered on (0,0), which lines up with the ring because onDraw translates the canvas to
        // the view center before drawing.
        Shader s = new SweepGradient(0, 0, colors, null);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(s);
        ringPaint.setStyle(Paint.Style.STROKE);
        // A ring thickness of about 15% of the wheel, e.g. 500 / 6.5 ≈ 76.9 px.
        ringPaint.setStrokeWidth((float) (wheelSize / 6.5));

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(color);
        centerPaint.setStrokeWidth(5);
    }

    /**
     * Linear blend of one channel, e.g. 0 to 255 at 0.5 gives round(127.5) = 128.
     */
    private int interpolate(int color1, int color2, float unit) {
        return Math.round((color2 - color1) * unit) + color1;
    }

    /**
     * Maps unit in [0,1] to a position along the stops and blends the two neighboring stops
     * channel by channel; values outside the range clamp to the end stops.
     */
    private int colorAt(int[] colors, float unit) {
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        // With 7 stops, unit 0.25 gives p = 1.5, so i = 1 and fraction 0.5, halfway between
        // colors[1] and colors[2]. Because unit < 1 here, i + 1 stays in range.
        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
        int r = interpolate(Color.red(c0), Color.red(c1), p);
        int g = interpolate(Color.green(c0), Color.green(c1), p);
        int b = interpolate(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pulls the radius in by half the stroke width, so the outer edge of the stroke touches
        // the view bounds.
        float r = centerX - ringPaint.getStrokeWidth() * 0.5f;

        canvas.translate(centerX, centerY);
        canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
        canvas.drawCircle(0, 0, innerRadius, centerPaint);

        // The press outline is drawn with the same paint, so its style and alpha are changed
        // temporarily and then restored below.
        if (pressed) {
            int color = centerPaint.getColor();
            centerPaint.setStyle(Paint.Style.STROKE);

            if (highlighted) {
                centerPaint.setAlpha(0xFF);
            } else {
                // A half-transparent outline shows that lifting the finger now would not select.
                centerPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0, innerRadius + centerPaint.getStrokeWidth(), centerPaint);
            centerPaint.setStyle(Paint.Style.FILL);
            // Setting the color again also resets the alpha that was changed above.
            centerPaint.setColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square sized from the static geometry, whatever the parent asks for; an odd wheelSize
        // such as 501 measures 500 because of integer halving.
        setMeasuredDimension(centerX * 2, centerY * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touch position relative to the wheel center, the same origin used in onDraw.
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        boolean inCenter = Math.sqrt(x * x + y * y) <= innerRadius;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch that starts inside the disc becomes a press; any other touch picks
                // colors until it ends.
                pressed = inCenter;
                if (pressed) {
                    highlighted = true;
                    invalidate();
                } else {
                    dragging = true;
                }

            // ACTION_DOWN falls through to here, so a touch on the ring takes the color under the
            // finger right away, not only after the first move.
            case MotionEvent.ACTION_MOVE:

                if (pressed) {
                    // Redraws only when the finger crosses the disc edge.
                    if (highlighted != inCenter) {
                        highlighted = inCenter;
                        invalidate();
                    }
                } else {
                    // On screen coordinates (y down), atan2 gives -π..π measured clockwise from
                    // the positive x axis, the way the sweep gradient runs. Negative values are
                    // shifted by 1, so a point straight above the center (angle -π/2, unit -0.25)
                    // becomes 0.75.
                    float angle = (float) Math.atan2(y, x);
                    float unit = angle / (2 * (float) Math.PI);
                    if (unit < 0) {
                        unit += 1;
                    }
                    centerPaint.setColor(colorAt(colors, unit));
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (pressed) {
                    if (inCenter) {
                        // Selection happens only on lift inside the disc; sliding out and lifting
                        // cancels it.
                        listener.onSelected(centerPaint.getColor());
                    }
                    pressed = false;
                    invalidate();
                }
                break;
        }

        // Consumes every event, so the view keeps receiving the moves and the lift of each
        // gesture.
        return true;
    }
}
