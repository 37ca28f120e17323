/*
 * Party light mode with two sequences that toggleMode switches between. One alternates colors with
 * black and is shown by a rotating ball icon; the other alternates white with black and is shown
 * by a still strobe icon. initMode loads the party sequence and both icons from the fragment's
 * view. toggleMode swaps the arrays and icons that ModeFragment holds.
 */
package com.dalnovel.flashlight;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalnovel.colorflashlight.R;

public class PartyFragment extends ModeFragment
{

  int redColor = Color.RED;
  int greenColor = Color.rgb(127, 255,0);
  int yellowColor = Color.YELLOW;
  int blueColor = Color.BLUE;
  int orangeColor = Color.rgb(255, 127,0);
  int purpleColor = Color.rgb(190, 0, 191);

  int blackColor = Color.BLACK;
  int whiteColor = Color.WHITE;

  /**
   * Each color is followed by black, matching the 1/0 flashPattern set in initMode.
   */
  int[] partyColors =
      {
          redColor, blackColor, greenColor, blackColor, yellowColor, blackColor,
          blueColor, blackColor, orangeColor, blackColor, purpleColor, blackColor
      };

  double[] partyDelays =
      {
          1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
      };

  int[] strobeColors =
      {
        whiteColor, blackColor, whiteColor, blackColor, whiteColor, blackColor,
        whiteColor, blackColor, whiteColor, blackColor, whiteColor, blackColor
      };

  /**
   * Used as delays in strobe mode, where each white entry gets half the value of the black entry
   * after it.
   */
  double[] strobeScales =
      {
          .5, 1, .5, 1, .5, 1, .5, 1, .5, 1, .5, 1
      };

  public PartyFragment()
  {
    super();
    modeId = 13;
    // Records the mode in MainActivity as soon as the fragment is constructed.
    MainActivity.currentMode = modeId;
  }

  @Override
  public void toggleMode()
  {
    // offset flips between 0 and 1: from 0 it becomes 1 and selects strobe, from 1 it becomes 0
    // and selects party.
    offset++;
    offset = offset % 2;

    if(offset == 0)
    {
      colors = this.partyColors;
      delays = this.partyDelays;
      animateEnabled = true;
      animIcon.setVisibility(View.VISIBLE);
      animIcon.startAnimation(blinkAnimation);
      staticIcon.setVisibility(View.INVISIBLE);
      iconType = 0;
    }
    else if(offset == 1)
    {
      colors = this.strobeColors;
      delays = this.strobeScales;
      animateEnabled = false;
      // The rotation is stopped before the ball is hidden.
      animIcon.clearAnimation();
      animIcon.setVisibility(View.INVISIBLE);
      staticIcon.setVisibility(View.VISIBLE);
      iconType = 1;
    }
  }

  @Override
  public void initMode()
  {
    // Fresh arrays with the same values as partyColors and partyDelays.
    colors = new int[]{redColor, blackColor, greenColor, blackColor, yellowColor, blackColor,
        blueColor, blackColor, orangeColor, blackColor, purpleColor, blackColor};

    delays = new double[]{1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0};
    flashPattern = new int[]{1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0};
    delayScale = 200;
    label = getString(R.string.party);

    // Needs the fragment's view to exist, so initMode can only run after the view has been
    // created.
    animIcon = getView().findViewById(R.id.imageView);
    animIcon.setBackgroundResource(R.drawable.ball);
    animIcon.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.image_length_party);
    animIcon.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.image_length_party);

    blinkAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
    blinkAnimation.setRepeatCount(Animation.INFINITE);
    animIcon.startAnimation(blinkAnimation);

    staticIcon = getView().findViewById(R.id.imageView2);
    staticIcon.setImageResource(R.drawable.strobe);
    staticIcon.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.image_length_strobe);
    staticIcon.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.image_length_strobe);
  }
}
