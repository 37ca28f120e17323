// Stand-in for the Leonids particle system: keeps the settings, and a one shot shows the drawable
// plainly (one ImageView) over the emitting view for timeToLive ms.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private float speedMin, speedMax;
    private float scaleMin, scaleMax;
    private float acceleration;
    private int accelerationAngle;
    private float rotationSpeedMin, rotationSpeedMax;
    private long fadeOutMillis;
    private Interpolator fadeOutInterpolator;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float min, float max) {
        speedMin = min;
        speedMax = max;
        return this;
    }

    public ParticleSystem setScaleRange(float min, float max) {
        scaleMin = min;
        scaleMax = max;
        return this;
    }

    public ParticleSystem setAcceleration(float value, int angle) {
        acceleration = value;
        accelerationAngle = angle;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float min, float max) {
        rotationSpeedMin = min;
        rotationSpeedMax = max;
        return this;
    }

    public ParticleSystem setFadeOut(long millis, Interpolator interpolator) {
        fadeOutMillis = millis;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /** Shows the drawable at the emitter's position, removed after timeToLive ms. */
    public void oneShot(View emitter, int count) {
        // count and maxParticles are ignored and one still image is shown, unlike Leonids, which
        // emits count particles. The speed, scale, acceleration, rotation and fade-out settings
        // stored above have no effect here.
        final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);

        final ImageView image = new ImageView(activity);
        image.setImageResource(drawableRes);
        int width = image.getDrawable() != null ? image.getDrawable().getIntrinsicWidth() : 0;
        int height = image.getDrawable() != null ? image.getDrawable().getIntrinsicHeight() : 0;

        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        emitter.getLocationOnScreen(emitterLocation);
        parent.getLocationOnScreen(parentLocation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START);
        params.leftMargin = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2 - Math.max(width, 0) / 2;
        params.topMargin = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2 - Math.max(height, 0) / 2;
        parent.addView(image, params);

        // The image is removed whole after timeToLive ms with no fade, whereas Leonids fades its
        // particles out.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(image);
            }
        }, timeToLive);
    }
}
