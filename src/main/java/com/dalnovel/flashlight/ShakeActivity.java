/*
 * Drives a light from phone shakes. ShakeDetector reports each speed reading to onSpeedChanged,
 * which shows it and plots it on the chart. Each shake goes to onShake, which sends out star
 * particles and, when the light is enabled, alternately turns the flash and the screen color on
 * and off according to the mode. The threshold seek bar feeds one value to the detector, the chart
 * line and the label. mode, threshold and viewsHidden are static, so they carry over to the next
 * instance; the detector is registered in onResume and unregistered in onPause.
 */
package com.dalnovel.flashlight;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.myads.MyAdsManager;
import com.dalnovel.flashlight.util.AppUtils;
import com.dalnovel.flashlight.util.ColorPickerDialog;
import com.dalnovel.flashlight.util.LineChartView;
import com.dalnovel.flashlight.util.ShakeDetector;
import com.plattysoft.leonids.ParticleSystem;

public class ShakeActivity extends AppCompatActivity implements ColorPickerDialog.ColorSelectListener {

    Activity activity;

    LineChartView lineChart;
    TextView maxDbText, minDbText, nowDbText, thresholdDbText;
    /**
     * 0 drives the flash only, 1 colors the screen only and 2 does both, as the checks in onShake
     * show; 2 is the start value.
     */
    private static int mode = 2;
    private static int defaultColor = Color.WHITE;
    private ImageButton colorButton, visibilityButton, modeButton;
    private SeekBar thresholdSeekBar;
    private ImageView backButton;
    ImageView mainIcon;
    private ImageView starAnchorView, adImageView;

    int whiteColor = Color.WHITE, redColor = Color.RED, roseColor = 0xFFFF00D8, magentaColor = 0xFFC000FF, purpleColor = 0xFF2A00FF, blueColor = 0xFF00E4FF, greenColor = 0xFF00FF1E, yellowColor = 0xFFD2FF00, orangeColor = 0xFFFF7800;
    /**
     * Order of colors used by successive shakes that turn the light on.
     */
    int[] colorPalette = {redColor, roseColor, magentaColor, purpleColor, blueColor, greenColor, yellowColor, orangeColor};

    ShakeDetector shakeDetector;
    /**
     * Starts at 60 and keeps the last seek bar value across instances; onCreate pushes it back
     * into the seek bar, chart and detector.
     */
    private static int threshold = 60;
    /**
     * 0 while the controls show, 1 while they are hidden.
     */
    private static int viewsHidden = 0;

    /**
     * Index into colorPalette of the next color to show; it is wrapped in onShake before use.
     */
    int colorIndex = 0;
    /**
     * Whether the last handled shake turned the light on; if so, the next shake turns it off.
     */
    boolean flashing = false;

    View flashTarget;
    int lastState = 0;

    @Override
    public void onSelected(int color) {
        // Replaces every palette entry, so from then on each shake uses the chosen color until a
        // new instance starts with the built-in palette.
        for(int i = 0; i < colorPalette.length; i++)
            colorPalette[i] = color;
    }

    public void hideViews()
    {
        lineChart.setVisibility(View.INVISIBLE);
        nowDbText.setVisibility(View.INVISIBLE);
        maxDbText.setVisibility(View.INVISIBLE);
        minDbText.setVisibility(View.INVISIBLE);
        thresholdDbText.setVisibility(View.INVISIBLE);
        colorButton.setVisibility(View.INVISIBLE);
        visibilityButton.setVisibility(View.INVISIBLE);
        modeButton.setVisibility(View.INVISIBLE);
        adImageView.setVisibility(View.INVISIBLE);
        thresholdSeekBar.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The threshold seek bar is not shown here; it stays hidden until visibilityButton toggles it.
     */
    public void showViews()
    {
        lineChart.setVisibility(View.VISIBLE);
        nowDbText.setVisibility(View.VISIBLE);
        maxDbText.setVisibility(View.VISIBLE);
        minDbText.setVisibility(View.VISIBLE);
        thresholdDbText.setVisibility(View.VISIBLE);
        colorButton.setVisibility(View.VISIBLE);
        visibilityButton.setVisibility(View.VISIBLE);
        modeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        adImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed()
    {
        Log.i("ShakeActivity","onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shake);

        activity = this;

        MainActivity.registerClick();
        MainActivity.loadBanner(findViewById(R.id.adView));

        ((TextView) findViewById(R.id.chic)).setTypeface(Typeface.createFromAsset(getAssets(), "Chic.otf"));

        lineChart = findViewById(R.id.lineChart);
        maxDbText = findViewById(R.id.tv_maxdb);
        minDbText = findViewById(R.id.tv_mindb);
        nowDbText = findViewById(R.id.tv_nowdb);
        thresholdDbText = findViewById(R.id.tv_thresdb);
        mainIcon = findViewById(R.id.mainIcon);

        // Anchor view the star particles burst from.
        starAnchorView = findViewById(R.id.xispas);

        // Full screen brightness for this activity's window.
        AppUtils.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, this);

        // keep ShakeActivity screen alive
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adImageView = findViewById(R.id.myads);
        if(MyAdsManager.loaded)
        {
            adImageView.setImageResource(MyAdsManager.currentIconRes());
            adImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyAdsManager.showPager(activity);
                }
            });
        }

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.registerClick();
                ShakeActivity.this.onBackPressed();
            }
        });

        thresholdSeekBar = findViewById(R.id.seekBar);
        // The listener calls shakeDetector, which is only created further down, so the seek bar
        // must not change progress before then; the setProgress call below comes after the
        // detector exists.
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                threshold = progress;
                thresholdDbText.setText(progress+"");
                lineChart.setThresholdLine(progress);
                shakeDetector.setShakeThreshold(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Shows the layout's starting progress until the first speed reading replaces it.
        nowDbText.setText(thresholdSeekBar.getProgress()+"");


        flashTarget = findViewById(R.id.my_view);
        View.OnClickListener toggleControls = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Each tap flips viewsHidden, then shows or hides the controls to match.
                if(viewsHidden == 0)
                    viewsHidden = 1;
                else if(viewsHidden == 1)
                    viewsHidden = 0;

                if(viewsHidden == 0)
                    showViews();
                else
                    hideViews();


            }
        };
        flashTarget.setOnClickListener(toggleControls);
        AppUtils.setViewColor(flashTarget, MainActivity.idleColor);


        colorButton = findViewById(R.id.fab1);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.registerClick();
                // A new picker is built on each click, starting from white.
                final ColorPickerDialog dialog = new ColorPickerDialog(ShakeActivity.this, ShakeActivity.this, Color.WHITE);
                // No dimming behind the picker, so the light behind it is not darkened.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        });

        visibilityButton = findViewById(R.id.fab2);
        visibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.registerClick();
                if(thresholdSeekBar.getVisibility() == View.VISIBLE)
                    thresholdSeekBar.setVisibility(View.INVISIBLE);
                else
                    thresholdSeekBar.setVisibility(View.VISIBLE);
            }
        });

        modeButton = findViewById(R.id.fab3);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.registerClick();
                // cycle between flash, screen and screen + flash
                mode = (mode + 1) % 3;
                // Flash-only mode never colors the screen, so the screen is reset to the idle
                // color.
                if (mode == 0) {
                    modeButton.setBackgroundResource(R.drawable.round_button_flash);
                    AppUtils.setViewColor(flashTarget, MainActivity.idleColor);
                }
                else if (mode == 1){
                    // Screen-only mode never drives the flash, so any flash left on is turned off.
                    App.getInstance().turnFlashOff();
                    modeButton.setBackgroundResource(R.drawable.round_button_screen);
                }
                else if (mode == 2) {
                    modeButton.setBackgroundResource(R.drawable.round_button_screenflash);
                }
            }
        });

        shakeDetector = new ShakeDetector(this);
        shakeDetector.setShakeThreshold(threshold);
        shakeDetector.setListener(new ShakeDetector.ShakeCallback() {
            @Override
            public void onShake() {
                // Wraps before reading; e.g. after 8 shakes that turned the light on, colorIndex
                // is 8 and becomes 0 again.
                colorIndex = colorIndex % colorPalette.length;
                int[] starIds = {R.drawable.star_blue, R.drawable.star_green, R.drawable.star_pink, R.drawable.star_purple, R.drawable.star_red, R.drawable.star_yellow};
                // Up to 100 particles using one star image picked at random, each living 800 ms;
                // oneShot below emits 100 of them from starAnchorView. Particles appear on every
                // shake, even when the light is disabled.
                ParticleSystem animation = new ParticleSystem(activity, 100, starIds[AppUtils.randomInt(0, starIds.length-1)], 800L);
                animation.setScaleRange(0.3f, 0.7f);
                animation.setSpeedRange(0.1f, 0.25f);
                animation.setAcceleration(0.0001f, 90);
                animation.setRotationSpeedRange(90.0f, 180.0f);
                animation.setFadeOut(200L, new AccelerateInterpolator());
                animation.oneShot(starAnchorView, 100);

                if(MainActivity.lightEnabled) {

                    // Shakes alternate: the first turns the light on, the next turns it off.
                    if(!flashing)
                    {
                        flashing = true;
                        // turn ON flashlight
                        if(mode != 1)
                            App.getInstance().turnFlashOn();

                        // change screen color
                        if(mode != 0)
                            AppUtils.setViewColor(flashTarget, MainActivity.screenFlashOption, colorPalette[colorIndex]);

                        // Advanced only on shakes that turn the light on, so each of those shows
                        // the next palette color.
                        colorIndex++;
                    }
                    else
                    {
                        flashing = false;
                        // turn OFF flash
                        if (mode != 1)
                            App.getInstance().turnFlashOff();
                        // The screen goes back to the idle color in every mode, including
                        // flash-only where it was never changed.
                        AppUtils.setViewColor(flashTarget, MainActivity.idleColor);
                    }
                }
                // Hidden on the first shake; nothing here shows it again.
                mainIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSpeedChanged(int accumulator) {

                nowDbText.setText(accumulator+"");
                lineChart.pushValue(accumulator);
            }
        });

        // Applies the saved static threshold now that the detector exists. The label and chart
        // line are also set directly below, which covers the case where the progress already had
        // this value.
        thresholdSeekBar.setProgress(threshold);
        maxDbText.setText(thresholdSeekBar.getMax()+"");
        minDbText.setText("0");
        thresholdDbText.setText(thresholdSeekBar.getProgress()+"");
        if(lineChart != null)
        {
            lineChart.setThresholdLine(threshold);
        }

        // Matches the mode button icon to the static mode carried over from an earlier instance.
        if (mode == 0) {
            modeButton.setBackgroundResource(R.drawable.round_button_flash);
            AppUtils.setViewColor(flashTarget, MainActivity.idleColor);
        }
        else if (mode == 1){
            modeButton.setBackgroundResource(R.drawable.round_button_screen);
        }
        else if (mode == 2) {
            modeButton.setBackgroundResource(R.drawable.round_button_screenflash);
        }

    }

    @Override
    protected void onDestroy()
    {
        Log.i("ShakeActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        Log.i("ShakeActivity", "onPause");
        super.onPause();
        // The sensor listener is dropped while the activity is not in the foreground.
        if (shakeDetector != null)
            shakeDetector.unregister();
    }

    @Override
    protected void onResume()
    {
        Log.i("ShakeActivity", "onResume");
        super.onResume();
        if (shakeDetector != null) {
            shakeDetector.register();
            // If register did not succeed, isRegistered stays false and a toast says the mode is
            // unavailable; this check runs on every resume.
            if (!shakeDetector.isRegistered())
                Toast.makeText(this, "Sorry, this mode is not available for your device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        Log.i(getClass().getSimpleName(), "onStart");
        ActivityTracker.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(getClass().getSimpleName(), "onStop");
        ActivityTracker.stop();
        super.onStop();
    }
}
