/*
 * Runs a color-and-flash blinking mode in a fragment: a BlinkTask thread walks colors, delays and
 * flashPattern in step, fading the shared colorView through the UI thread and switching the camera
 * flash through the App instance. onActivityCreated wires the buttons and seek bar, then calls
 * initMode, bindColorView and toggleWorker(true) in that order, so the arrays must be filled
 * before the thread starts. The loop lasts only while MainActivity.flashing is true and
 * MainActivity.activeMode equals this fragment's modeId, which is how pausing or paging away ends
 * it. Taps on the color view step through hiding the controls, hiding the indicator and showing
 * everything again.
 */
package com.dalnovel.flashlight;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.util.AppUtils;
import com.google.android.gms.ads.AdView;

public class ModeFragment extends Fragment {

    /**
     * Static, so every instance paints one shared view; bindColorView points it at the latest
     * fragment's my_view.
     */
    protected static View colorView = null;
    /**
     * When false, colors are set without a fade and BlinkTask sleeps each whole delay in one step.
     */
    protected static boolean animateEnabled = true;

    /**
     * Read at the same index as colors: 1 turns the flash on, any other value turns it off, so it
     * must be at least as long as colors.
     */
    protected int[] flashPattern;
    /**
     * Multiplier applied to each delays entry to get milliseconds; replaced by computeDelay output
     * whenever the seek bar moves.
     */
    protected int delayScale;
    String label;
    ImageButton toggleButton;
    ImageButton sliderButton;
    ImageButton modeButton;
    ImageView backButton;
    ImageView adImage;
    ImageView animIcon;
    ImageView staticIcon;
    SeekBar speedSeekBar;
    /**
     * Relative length of each step, indexed alongside colors, so it must be at least as long as
     * colors.
     */
    protected double[] delays;
    Boolean isOn = false;
    ModeFragment.BlinkTask worker = null;
    /**
     * Cleared on stop; toggleWorker(false) uses null here to tell that no worker was started since
     * the last stop.
     */
    Thread workerThread = null;
    boolean resumed = false;
    /**
     * Tap cycle for the color view: 1 shows everything, 2 has the controls hidden, 3 also has the
     * indicator hidden.
     */
    int clickState = 1;
    /**
     * BlinkTask keeps running only while MainActivity.activeMode equals this value;
     * setUserVisibleHint copies it there when the page becomes visible.
     */
    int modeId = 1;
    //0 -> flash only
    //1 -> screen only
    //2 -> both
    int flashMode = 2;
    boolean tapped = false;
    // 0 -> animation
    // 1 -> static icon
    int iconType = 0;
    AnimationDrawable flashAnimation = null;
    Animation blinkAnimation = null;
    int offset = 0;
    /**
     * -1 means nothing painted yet, so the first animateColor call sets the color without a fade;
     * -1 is also opaque white, so after painting white the next change is set without a fade too.
     */
    int lastColor = -1;
    /**
     * Empty by default, so the worker loop exits at once until initMode supplies colors.
     */
    protected int[] colors = new int[0];

    public ModeFragment() {
        Log.d("orden", "Constructor");
    }

    /**
     * A true call asks any earlier worker to stop and starts a new worker thread. A false call
     * only asks the worker to stop, so its current sleep still runs out.
     */
    private void toggleWorker(boolean on) {
        if (on) {
            // Keeps the screen awake while blinking; the stop branch clears the same flag.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The old thread is not joined, so it may paint or switch the flash once more before
            // it checks stopRequested.
            if (worker != null)
                worker.stopRequested = true;
            worker = new ModeFragment.BlinkTask();
            // Set before the thread starts because BlinkTask's loop condition reads it on its
            // first pass.
            MainActivity.flashing = true;
            workerThread = new Thread(worker);
            workerThread.start();
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (workerThread != null) {
                worker.stopRequested = true;
                MainActivity.flashing = false;
                // The worker may have left the flash on at its last step, so it is switched off
                // here.
                if (MainActivity.flashEnabled) {
                    App.getInstance().turnFlashOff();
                }
                workerThread = null;
            }
        }
    }

    /**
     * Posts to the UI thread because BlinkTask calls this from its own thread; fades from
     * lastColor over duration ms when the API level, a known lastColor and animateEnabled all
     * allow, otherwise sets the color at once.
     */
    private void animateColor(final int color, final int duration) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && lastColor != -1 && animateEnabled) {
                    ObjectAnimator colorFade = ObjectAnimator.ofObject(colorView, "backgroundColor", new ArgbEvaluator(), lastColor, color);
                    colorFade.setDuration(duration);
                    colorFade.start();
                } else {
                    colorView.setBackgroundColor(color);
                }
                // Written on the UI thread; BlinkTask reads it from its own thread when deciding
                // whether to split its sleep.
                lastColor = color;
            }
        });
    }

    public void toggleMode() {
    }

    /**
     * Sets colors and the mode's icons from the fragment's view, before the worker starts.
     */
    public void initMode() {
    }

    /**
     * Clears only the shared flag; the worker sees it at its next loop check, and neither the
     * flash nor the keep-screen-on flag is reset here.
     */
    public void stopFlashing() {
        MainActivity.flashing = false;
    }

    /**
     * Needs the view and speedSeekBar and the buttons already found, since the click listener uses
     * them.
     */
    public void bindColorView() {

        colorView = getView().findViewById(R.id.my_view);
        // Starts the freshly bound view at the idle color until the worker paints it.
        AppUtils.setViewColor(colorView, MainActivity.idleColor);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speedSeekBar.setVisibility(View.INVISIBLE);
                tapped = false;
                // Hiding steps advance only while flashing; with flashing off, states 1 and 2 stay
                // put and a tap just hides the seek bar.
                if (clickState == 1 && MainActivity.flashing) {
                    clickState = 2;
                    hideControls();
                } else if (clickState == 2 && MainActivity.flashing) {
                    clickState = 3;
                    hideIndicator();
                } else if (clickState == 3) {
                    clickState = 1;
                    showControls();
                }
            }
        };
        colorView.setOnClickListener(listener);

    }

    public void hideControls() {
        toggleButton.setVisibility(View.INVISIBLE);
        sliderButton.setVisibility(View.INVISIBLE);
        modeButton.setVisibility(View.INVISIBLE);
        adImage.setVisibility(View.INVISIBLE);
        speedSeekBar.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
    }

    public void hideIndicator() {
        if (iconType == 0) {
            // The blink animation is cleared so showControls can start it again.
            animIcon.clearAnimation();
            animIcon.setVisibility(View.INVISIBLE);
        } else if (iconType == 1) {
            staticIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void showControls() {
        toggleButton.setVisibility(View.VISIBLE);
        sliderButton.setVisibility(View.VISIBLE);
        modeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        adImage.setVisibility(View.VISIBLE);

        if (iconType == 0) {
            animIcon.setVisibility(View.VISIBLE);
            animIcon.startAnimation(blinkAnimation);
        } else if (iconType == 1) {
            staticIcon.setVisibility(View.VISIBLE);
        }
    }

    // Maps the seek bar value to a delay in milliseconds
    public int computeDelay(double inSeekBarVal) {
        // 1000 / (1 + v): v = 0 gives 1000, v = 4 gives 200, and larger values shrink toward 0;
        // the cast truncates.
        return (int) (1000 / (1 + inSeekBarVal));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("orden", "onCreateView");
        return inflater
                .inflate(R.layout.fragment_mode, container, false);
    }
    public void onReady(){}

    public void flashColor(int color, int duration) {
        animateColor(color, duration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("orden", "onCreate");
    }

    public void sleepFor(int milis) {
        try {
            Thread.sleep(milis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setDelayScale(int delayScale) {
        this.delayScale = delayScale;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("orden", "onActivityCreated");
        adImage = getView().findViewById(R.id.myads);
        // The ad icon gets an image and click handler only once MyAdsManager has loaded; otherwise
        // it keeps its layout defaults.
        if (com.dalnovel.flashlight.myads.MyAdsManager.loaded) {
            final Context context = getActivity();
            adImage.setImageResource(com.dalnovel.flashlight.myads.MyAdsManager.currentIconRes());
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.dalnovel.flashlight.myads.MyAdsManager.showPager(context);
                }
            });
        }

        MainActivity.registerClick();
        AdView adView = getView().findViewById(R.id.adView);
        MainActivity.loadBanner(adView);

        speedSeekBar = getView().findViewById(R.id.seekBar);

        speedSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Latest value from onProgressChanged, kept so onStopTrackingTouch can apply
                    // it again.
                    double delay;

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        setDelayScale(computeDelay(delay));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // (p + 1)^2 / 200 * log10(p + 1): p = 0 gives 0 and a scale of 1000, p = 9
                        // gives 0.5 and 666, p = 99 gives 100 and 9, so moving right speeds up the
                        // blinking.
                        delay = (progress + 1) * (progress + 1);
                        delay /= 200.0;
                        delay *= Math.log10(progress + 1);
                        setDelayScale(computeDelay(delay));
                    }
                });

        toggleButton = getView().findViewById(R.id.fab1);
        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.registerClick();
                toggleMode();
            }
        });
        sliderButton = getView().findViewById(R.id.fab2);
        sliderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.registerClick();
                if (speedSeekBar.getVisibility() == View.INVISIBLE) {
                    speedSeekBar.setVisibility(View.VISIBLE);
                } else {
                    speedSeekBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        modeButton = getView().findViewById(R.id.fab3);
        modeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.registerClick();
                // Cycles 2 (both) to 0 (flash only) to 1 (screen only) and back to 2; entering
                // flash only paints the idle color because the worker stops painting, and entering
                // screen only turns the flash off because the worker stops switching it.
                if (flashMode == 2) {
                    modeButton.setBackgroundResource(R.drawable.round_button_flash);
                    AppUtils.setViewColor(colorView, MainActivity.idleColor);
                    flashMode = 0;
                } else if (flashMode == 0) {
                    modeButton.setBackgroundResource(R.drawable.round_button_screen);
                    flashMode = 1;
                    App.getInstance().turnFlashOff();
                } else if (flashMode == 1) {
                    modeButton.setBackgroundResource(R.drawable.round_button_screenflash);
                    flashMode = 2;
                }
            }
        });
        backButton = getView().findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.registerClick();
                getActivity().onBackPressed();
            }
        });
        // initMode fills the arrays and icons, bindColorView binds and resets colorView, and only
        // then does toggleWorker(true) start the thread that reads both; it also sets
        // MainActivity.flashing, so blinking starts as soon as the view is ready.
        initMode();
        bindColorView();
        toggleWorker(true);
        onReady();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("orden", "setUserVisibleHint");
        if (isVisibleToUser) {
            // Set first because a worker from another page keeps running only while activeMode
            // matches its own modeId, so this line stops it.
            MainActivity.activeMode = modeId;
            MainActivity.visibleCount++;
            resumed = true;
            clickState = 1;
            // When getView() is null, only the mode state above is updated.
            if (getView() == null) {
                return;
            }
            // Restarts the worker for this page when flashing was on, which carries flashing
            // across page swipes.
            if(MainActivity.flashing) {
                toggleWorker(true);
                if (blinkAnimation != null)
                    blinkAnimation.start();
                if(flashAnimation !=null)
                    flashAnimation.start();
            } else {
                if (blinkAnimation != null)
                    blinkAnimation.cancel();
                if(flashAnimation !=null)
                    flashAnimation.stop();
            }

            AppUtils.resetViews(toggleButton, sliderButton, modeButton, animIcon, backButton);
            // Rebinds the static colorView to this fragment's view, since another page may have
            // taken it.
            bindColorView();
        } else {
            // On hide only the color view is reset; this page's worker ends by itself once another
            // page changes activeMode.
            resumed = false;
            if(colorView != null)
                AppUtils.setViewColor(colorView, MainActivity.idleColor);
        }
    }
    @Override
    public void onResume() {
        // onPause has already cleared MainActivity.flashing through stopFlashing, so
        // DiscoActivity.running decides here; toggleWorker(true) then sets flashing again.
        if (DiscoActivity.running) {
            toggleWorker(true);
            if (blinkAnimation != null)
                blinkAnimation.start();
            if (flashAnimation !=null)
                flashAnimation.start();
        } else {
            if (blinkAnimation != null)
                blinkAnimation.cancel();
            if (flashAnimation !=null)
                flashAnimation.stop();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clearing the shared flag ends the worker loop at its next check.
        stopFlashing();
        super.onPause();
    }
    /**
     * Each pass paints colors[index], switches the flash per flashPattern[index] and sleeps
     * delays[index] * delayScale ms before moving on, wrapping index back to 0 at the end of
     * colors.
     */
    private class BlinkTask implements Runnable {
        int index = 0;
        boolean stopRequested = false;

        @Override
        public void run() {
            try {
                while (!stopRequested && MainActivity.flashing && MainActivity.activeMode == modeId && colors.length > 0) {
                    if(index>=colors.length)
                        index = 0;
                    // With delays[i] = 2 and delayScale = 300 the step is 600 ms; when fading, the
                    // fade gets 200 ms, the thread waits 200 ms before switching the flash and 400
                    // ms after.
                    int delay = (int) (delays[index] * delayScale);
                    if(flashMode !=0)
                        flashColor(colors[index], (int) (delay /3.0));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && lastColor != -1 && animateEnabled)
                        sleepFor((int) (delay /3.0));
                    if (MainActivity.flashEnabled && flashMode != 1) {
                        if(flashPattern[index] ==1) {
                            // Reset on every flash-on step and incremented after each switch, so
                            // it reads 1 right after an on step and counts the steps since then.
                            MainActivity.flashCount=0;
                            App.getInstance().turnFlashOn();
                        }
                        else
                            App.getInstance().turnFlashOff();
                        MainActivity.flashCount++;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && lastColor != -1 && animateEnabled)
                        sleepFor((int) (delay *2.0 /3.0));
                    else
                        sleepFor(delay);
                    index++;
                }
            } catch (Throwable t) {

            }
        }
    }
}
