/*
 * Shows a screen-filling light whose color, glow size and brightness the user adjusts. The seek
 * bar turns its position into a glow size drawn by updateGlow and into a window brightness. The
 * picker dialog is built once in onCreate and reused; it reports a color to onSelected, which
 * redraws at the size kept in lastGlowSize. Taps on the main view move displayState between shown
 * and hidden controls. A duration chosen in showTimeOptions starts a ScreenOffTimer, which keeps
 * the screen on, prints the hours and minutes left each second, and releases the screen at the
 * end.
 */
package com.dalnovel.flashlight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.myads.MyAdsManager;
import com.dalnovel.flashlight.util.ColorPickerDialog;

import java.util.concurrent.TimeUnit;

public class MewColorActivity extends AppCompatActivity implements ColorPickerDialog.ColorSelectListener
{
  private Paint bulbPaint;
  Context activityContext;

  TextView timerText;
  ImageView backButton, adImageView;
  /**
   * Last size computed from the seek bar, starting at 1; the tap handler redraws with it when the
   * controls come back.
   */
  int glowSize = 1;
  int progressValue = 1;
  View mainView, layoutView;
  ScreenOffTimer screenTimer;
  ColorPickerDialog colorDialog;
  int bulbColor = Color.TRANSPARENT;
  /**
   * 0 while the controls are shown and 2 while they are hidden; the tap handler switches between
   * them.
   */
  int displayState = 0;
  /**
   * Size passed to the latest updateGlow call, so a color change can redraw the glow at the same
   * size.
   */
  float lastGlowSize = 0.0f;

  /**
   * Draws the light at the given size. The gradient radius is 2.4 times that value, e.g. 5 gives
   * 12 and 4 gives 9.6.
   */
  public void updateGlow(float size)
  {
    lastGlowSize = size;

    float radius = (float) (size*2.4);

    // Small sizes skip the gradient: a size of about 4.17 or below gives a radius of at most 10
    // and just fills mainView with the flat color, e.g. updateGlow(1) gives 2.4.
    if(radius <= 10)
    {
      mainView.setBackgroundColor(bulbColor);
    }
    else
    {
      // layoutView is recolored only on this branch, so it follows color changes only while the
      // glow is large.
      layoutView.setBackgroundColor(bulbColor);

      // radial white glow fading into the bulb color
      GradientDrawable glow= new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {Color.WHITE, Color.WHITE, 0xE7FFFFFF, bulbColor, bulbColor, bulbColor});
      glow.setGradientType(GradientDrawable.RADIAL_GRADIENT);
      glow.setGradientRadius(radius);
      glow.setGradientCenter(0.49f, 0.43f);
      // Replaces whatever flat color the small-size branch set earlier.
      mainView.setBackgroundDrawable(glow);
    }
  }

  /**
   * The seek bar is not brought back here; it stays hidden until the fab2 button toggles it.
   */
  public void showControls(ImageButton b1, ImageButton b2, ImageButton b3)
  {
    b1.setVisibility(View.VISIBLE);
    b2.setVisibility(View.VISIBLE);
    b3.setVisibility(View.VISIBLE);
    timerText.setVisibility(View.VISIBLE);
    backButton.setVisibility(View.VISIBLE);
    adImageView.setVisibility(View.VISIBLE);
  }

  /**
   * Also hides the seek bar, which showControls leaves hidden.
   */
  public void hideControls(ImageButton b1, ImageButton b2, ImageButton b3, SeekBar s1)
  {
    b1.setVisibility(View.INVISIBLE);
    b2.setVisibility(View.INVISIBLE);
    b3.setVisibility(View.INVISIBLE);
    adImageView.setVisibility(View.INVISIBLE);
    s1.setVisibility(View.INVISIBLE);
    timerText.setVisibility(View.INVISIBLE);
    backButton.setVisibility(View.INVISIBLE);
  }

  public void setTimerText(String s)
  {
    timerText.setText(s);
  }

  /**
   * Clamps to 0.1..1.0 before applying to the window, so the light never drops fully dark.
   */
  public void setScreenBrightness(float f)
  {
    System.out.println(f);
    // The seek bar passes (progress+1)/300, so progress 0 gives about 0.0033 and is raised to 0.1,
    // progress 149 gives 0.5, and progress 299 or more gives 1.0.
    float brightness = Math.min(Math.max(f, 0.1f), 1.0f);
    WindowManager.LayoutParams layout = this.getWindow().getAttributes();
    layout.screenBrightness = brightness;
    this.getWindow().setAttributes(layout);
  }

  @Override
  public void onSelected(int color) {
    // Stored before the thread starts so the delayed updateGlow call draws with the new color.
    bulbColor = color;

    final MewColorActivity activity = this;

    // briefly blank the screen, then redraw the glow with the new color
    new Thread(new Runnable() {
      public void run() {
        // Runs on a worker thread so the 70 ms pause does not block the UI thread; the black fill
        // and the redraw are both posted to the UI thread in that order.
        activity.runOnUiThread(new Runnable() {
          public void run() {
            mainView.setBackgroundColor(Color.BLACK);
          }
        });
        try {
          Thread.sleep(70);
        } catch (InterruptedException e) {
          // If the sleep is interrupted, the trace is printed and the redraw is still posted at
          // once.
          e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
          public void run() {
            updateGlow(lastGlowSize);
          }
        });
      }
    }).start();
  }

  public void startTimer(int milisec)
  {
    // Keeps the display on while the countdown runs; ScreenOffTimer.onFinish clears the flag
    // again.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // A countdown already running is cancelled, so a new choice restarts the time instead of
    // running two timers.
    if(screenTimer != null)
      screenTimer.cancel();

    screenTimer = new ScreenOffTimer(milisec, 1000);
    screenTimer.start();
  }

  public void showTimeOptions()
  {
    // The order here must match the case numbers below, which pick the duration by index.
    final CharSequence[] items = {"10 "+getString(R.string.minutes), "20 "+getString(R.string.minutes),
        "30 "+getString(R.string.minutes),"1 "+getString(R.string.hour),"2 "+getString(R.string.hours)};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.time_option));
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        Toast.makeText(activityContext, items[item], Toast.LENGTH_SHORT).show();
        switch(item)
        {
          case 0:
            // Each duration is the listed time plus 1000 ms: 601000 is 600000 ms (10 minutes) plus
            // one second, and 7201000 below is 2 hours plus one second.
            startTimer(601000);
            break;
          case 1:
            startTimer(1201000);
            break;
          case 2:
            startTimer(1801000);
            break;
          case 3:
            startTimer(3601000);
            break;
          case 4:
            startTimer(7201000);
            break;
        }
      }
    }
    );
    AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mew_activity_color);

    activityContext = this;

    // The ad icon is filled in and made clickable only when MyAdsManager reports loaded; otherwise
    // the view keeps what the layout gives it.
    adImageView = findViewById(R.id.myads);
    if(MyAdsManager.loaded)
    {
      adImageView.setImageResource(MyAdsManager.currentIconRes());
      adImageView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          MyAdsManager.showPager(MewColorActivity.this);
        }
      });
    }

    MainActivity.registerClick();
    MainActivity.loadBanner(findViewById(R.id.adView));

    timerText = findViewById(R.id.timerTextView);

    mainView = this.findViewById(R.id.main);
    layoutView = this.findViewById(R.id.layout);
    // The initial bulb color comes from resources; the same resource color is the picker's
    // starting color below.
    bulbColor = getResources().getColor(R.color.bulb_background);
    layoutView.setBackgroundColor(bulbColor);

    backButton = findViewById(R.id.back);

    final SeekBar seek = findViewById(R.id.seekBar);
    seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {

      public void onProgressChanged(SeekBar seekBar,
                                    int progress, boolean fromUser) {
        // Scales by the shorter screen side taken from MainActivity.
        int size = Math.min(MainActivity.screenHeight, MainActivity.screenWidth);

        // The int product is divided as a double, truncated, then incremented. With a shorter side
        // of 1080 and progress 100, 108000/1046.5 is about 103.2, giving 104 and a radius of
        // 249.6; progress 0 always gives 1.
        glowSize = ((int) ((size*progress)/(1046.5)) + 1);
        updateGlow(glowSize);
        // Adding one keeps the value fed to setScreenBrightness above zero.
        progressValue = progress+1;
        setScreenBrightness((float) (progressValue/300.0));
      }

      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    bulbPaint = new Paint();
    bulbPaint.setColor(getResources().getColor(R.color.bulb_background));

    // One picker instance is kept for the life of the activity, so fab1 can show and hide the same
    // dialog and onDestroy can dismiss it.
    final ColorPickerDialog dialog = new ColorPickerDialog(this, this, bulbPaint.getColor());
    // No dimming behind the dialog, so the light is not darkened while picking.
    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    colorDialog = dialog;

    final ImageButton fab1 = findViewById(R.id.fab1);
    fab1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.registerClick();
        // hide rather than dismiss keeps the dialog for the next show.
        if(dialog.isShowing())
        {
          dialog.hide();
        } else
        {
          dialog.show();
        }
      }
    });

    final ImageButton fab2 = findViewById(R.id.fab2);
    fab2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.registerClick();
        if(seek.getVisibility() == View.INVISIBLE)
          seek.setVisibility(View.VISIBLE);
        else
          seek.setVisibility(View.INVISIBLE);
      }
    });

    final ImageButton fab3 = findViewById(R.id.fab3);
    fab3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.registerClick();
        showTimeOptions();
      }
    });

    final ImageView bulb = findViewById(R.id.bulb);

    // tapping the screen cycles between showing and hiding the controls
    View.OnClickListener toggleControls = new View.OnClickListener()
    {
      public void onClick(View v)
      {
        seek.setVisibility(View.INVISIBLE);
        if(displayState == 0)
        {
          // From shown to hidden; the bulb image and glow are left as they are.
          displayState = 2;
          // hide menu and information
          hideControls(fab1, fab2, fab3, seek);

        }
        else if(displayState == 1)
        {
          // Hides the bulb image and shrinks the glow to a flat fill, since size 1 gives a radius
          // of 2.4.
          displayState = 2;
          bulb.setVisibility(View.INVISIBLE);
          updateGlow(1);
        }
        else if (displayState == 2)
        {
          // From hidden back to shown: the bulb image returns and the glow is redrawn at the seek
          // bar size.
          displayState = 0;
          bulb.setVisibility(View.VISIBLE);
          updateGlow(glowSize);
          // show menu and information
          showControls(fab1, fab2, fab3);

        }
      }
    };
    findViewById(R.id.main).setOnClickListener(toggleControls);


    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.registerClick();
        MewColorActivity.this.onBackPressed();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Stops the countdown so no tick or finish callback touches the window after the activity is
    // gone.
    if(screenTimer != null)
      screenTimer.cancel();
    // The picker's window would otherwise outlive the activity.
    colorDialog.dismiss();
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

  public class ScreenOffTimer extends CountDownTimer {

    public ScreenOffTimer(long startTime, long interval) {
      super(startTime, interval);
    }

    @Override
    public void onFinish() {
      // Lets the system turn the screen off again once time runs out.
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      Toast.makeText(activityContext, getString(R.string.toast_screen_disabled), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Shows hours and minutes left, not minutes and seconds. 3601000 ms gives 1 hour and 60-60=0
      // minutes, "01:00"; 601000 ms gives 0 hours and 10 minutes, "00:10". Seconds are dropped.
      String text = String.format("%02d:%02d",
          TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
          TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
              TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
      );
      setTimerText(text);
    }
  }
}
