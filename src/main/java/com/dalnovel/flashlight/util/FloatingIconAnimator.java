/*
 * Animates ImageViews over a RelativeLayout from background threads and posts every view change
 * through runOnUiThread. rotateIcons flies one icon at a time in a loop. spawnIcons scatters still
 * icons, and launchIcons places looping frame animations through animateFrames. Every loop ends,
 * and every held icon is cleared, once release sets the shared released flag and wakes threads
 * blocked in awaitRelease. Sizes derive from MainActivity.baseSize, and positions are percentages
 * of the screen size read when the object is built.
 */
package com.dalnovel.flashlight.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnovel.flashlight.MainActivity;

import java.util.Random;

public class FloatingIconAnimator {
    /**
     * Written by release and read by the worker loops. Being volatile lets rotateIcons see the
     * change without holding the lock.
     */
    volatile boolean released = false;
    Activity activity;
    /**
     * This field is static but every constructor reassigns it, so all instances share the most
     * recently created Random.
     */
    static Random rnd;
    int maxPercent = 100;
    int iconCount = 30;
    int maxIndex = maxPercent - 1;

    int screenWidth = MainActivity.screenWidth;
    int screenHeight = MainActivity.screenHeight;
    int originX = MainActivity.originX;
    int iconSize = MainActivity.baseSize;

    /**
     * Returns the direction in degrees, from 0 to 360, of the vector from (x1,y1) to (x2,y2). It
     * takes acos of the horizontal leg over the hypotenuse and places the result by quadrant. For
     * example, (0,0) to (3,4) gives acos(3/5), about 53.13. (0,0) to (-3,4) gives 180 - 53.13 =
     * 126.87. (0,0) to (-3,-4) gives 233.13. Identical points return 0.
     */
    private double angleBetween(int x1, int y1, int x2, int y2) {
        double ang = 0;
        double catetoAdyacente;
        double hipotenusa = Math.hypot(x1 - x2, y1 - y2);


        if (hipotenusa == 0) {
            ang = 0;
        } else {
            if (x1 <= x2 && y1 <= y2) {
                //cuadrante1
                catetoAdyacente = Math.abs(x2 - x1);
                ang = Math.toDegrees(Math.acos(catetoAdyacente / hipotenusa));
            } else if (x2 <= x1 && y1 <= y2) {
                //cuadrante2
                catetoAdyacente = Math.abs(x1 - x2);
                ang = 180 - Math.toDegrees(Math.acos(catetoAdyacente / hipotenusa));
            } else if (x2 <= x1 && y2 <= y1) {
                //cuadrante3
                catetoAdyacente = Math.abs(x1 - x2);
                ang = 180 + Math.toDegrees(Math.acos(catetoAdyacente / hipotenusa));
            } else if (x1 <= x2 && y2 <= y1) {
                //cuadrante4
                catetoAdyacente = Math.abs(x1 - x2);
                ang = 360 - Math.toDegrees(Math.acos(catetoAdyacente / hipotenusa));
            } else {
                Log.e("Animations", "Angle not condition found: " + x1 + ";" + y1 + " - " + x2 + ";" + y2);
            }
        }

        return ang;
    }

    public FloatingIconAnimator(Activity activity) {
        this.activity = activity;
        this.rnd = new Random();
    }

    //returns view to manipulate for moving and removing
    public View addIcon(final RelativeLayout layout, int imageid, double percent) {
        final ImageView newIcon = new ImageView(this.activity);
        newIcon.setImageResource(imageid);
        // A square, truncated: with iconSize 100 and 37.5 percent, the size is 37 x 37.
        newIcon.setLayoutParams(new RelativeLayout.LayoutParams((int) (iconSize * percent / 100), (int) (iconSize * percent / 100)));

        // The view is created on the caller's thread but attached on the UI thread, so it can be
        // returned before it is in the layout.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    layout.addView(newIcon);
                }

            }
        });
        return newIcon;
    }

    /**
     * Blocks the calling thread until release sets released. The loop re-checks the flag after
     * each wake-up and ignores interrupts, so only release ends the wait.
     */
    public synchronized void awaitRelease() {
        while (!this.released) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Animates the icon so its centre lands at x and y percent of the screen, then sleeps the
     * calling thread for the same duration so the next step waits for the move. Duration is delay
     * shifted by -1, 0 or +1 percent: a delay of 1500 gives 1485, 1500 or 1515. A delay of 0 moves
     * the icon instantly with no sleep.
     */
    public void moveIcon(final View icon, double percent, int x, int y, int delay) {
        try {
            final int duration = delay + delay / 100 * (rnd.nextInt(3) - 1);
            final int w = (int) (iconSize * percent / 100);
            final int h = (int) (iconSize * percent / 100);
            // For example, x = 50 on a 1080-pixel-wide screen gives 540, and the icon's left edge
            // goes to 540 - w/2.
            final int targetX = x * screenWidth / 100;
            final int targetY = y * screenHeight / 100;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Below ICE_CREAM_SANDWICH nothing is animated, but the caller still
                        // sleeps for the duration.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            icon.animate().x(targetX - w / 2).y(targetY - h / 2).setDuration(duration).setInterpolator(new AccelerateInterpolator()).start();

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts one thread that repeats until release. Each pass flies one icon, sized between maxpct
     * - 2 and maxpct percent, from the upper area to the lower area, turned to face its direction
     * of travel. It then removes the icon and waits 10 seconds.
     */
    public void rotateIcons(final RelativeLayout layout, final int iconid, final int maxpct) {
        new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            public void run() {
                while (!released) {
                    int pct = AppUtils.randomInt(maxpct - 2, maxpct);

                    final ImageView view = (ImageView) addIcon(layout, iconid, pct);

                    int startX = AppUtils.randomInt(0, 100);
                    int startY = AppUtils.randomInt(0, 50);
                    int endX = AppUtils.randomInt(0,100);
                    int endY = AppUtils.randomInt(50,100);
                    int flightDuration = AppUtils.randomInt(300,2000);


                    // Re-rolls until the start and end rows differ by more than 40 points,
                    // widening the ranges to 0-70 and 30-100. For example, startY 20 and endY 55
                    // differ by 35 and are drawn again.
                    while(Math.abs(startY-endY)<=40)
                    {
                        startY = AppUtils.randomInt(0, 70);
                        endY = AppUtils.randomInt(30,100);

                    }

                    // The same rule applies to columns, so every flight crosses more than 40
                    // percent of the screen in both directions.
                    while(Math.abs(startX-endX)<=40)
                    {
                        startX = AppUtils.randomInt(0, 100);
                        endX = AppUtils.randomInt(0,100);

                    }
                    // A delay of 0 places the icon at its start point immediately, before the
                    // rotation is set.
                    moveIcon(view, pct, startX, startY, 0);

                    //do degree rotation
                    final double degree = angleBetween(screenWidth * startX / 100, screenHeight * startY / 100, screenWidth * endX / 100, screenHeight * endY / 100);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A duration of 0 makes the turn instant. A ViewPropertyAnimator
                            // starts on its own at the next frame without a start call.
                            view.animate().rotation((float) degree).setDuration(0);
                        }
                    });

                    // This call blocks for roughly flightDuration, so the removal below only
                    // happens after the flight ends.
                    moveIcon(view, pct, endX, endY, flightDuration);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.INVISIBLE);
                            view.setImageResource(0);
                            layout.removeView(view);

                        }
                    });
                    try {
                        // The loop checks released only after this sleep, so after release the
                        // thread can run through the current flight and the 10-second wait before
                        // it stops.
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Starts count threads. Each places one icon, sized between start and end percent, at a random
     * position and holds it until release, then clears its image. Note the argument order: end
     * comes before start.
     */
    public void spawnIcons(RelativeLayout layout, final int iconid, int count, double end, double start) {
        for (int i = 0; i < count; i++) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For example, start 20, end 40 and a random draw of 0.25 give 25 percent.
                        double pct =start + (end - start) * rnd.nextDouble();
                        final ImageView view = (ImageView) addIcon(layout, iconid, pct);
                        int randomPositionX = rnd.nextInt(100);
                        int randomPositionY = rnd.nextInt(100);


                        moveIcon(view, pct, randomPositionX, randomPositionY, 0);

                        awaitRelease();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    view.setImageResource(0);
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Starts a thread that builds a looping AnimationDrawable from frames, each shown for duration
     * ms. It puts the drawable in a square view sized at percent of the screen width, positions it
     * with moveIcon, and adds it to the layout. After release it stops the animation and clears
     * the image.
     */
    public void animateFrames(RelativeLayout layout, int x, int y, int[] frames, int duration, double percent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final AnimationDrawable a = new AnimationDrawable();
                    final ImageView view = new ImageView(activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (int i = 0; i < frames.length; i++) {
                                    a.addFrame(activity.getResources().getDrawable(frames[i]), duration);
                                }
                                a.setOneShot(false);

                                view.setLayoutParams(new RelativeLayout.LayoutParams((int) (screenWidth * percent / 100), (int) (screenWidth * percent / 100)));

                                view.setImageDrawable(a);

                                // This runs on the UI thread, where a delay of 0 means moveIcon's
                                // sleep returns at once.
                                moveIcon(view, percent, x, y, 0);

                                a.start();

                                layout.addView(view);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    awaitRelease();
                    a.stop();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.setImageResource(0);
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Launches count frame animations at random positions. Each frame time is baseDuration plus a
     * random 0 to baseDuration + durationRands - 1 ms, so base 100 with rands 50 gives 100 to 249
     * ms. If that bound is not positive, nextInt throws and no further animations are launched.
     */
    public void launchIcons(RelativeLayout layout, final int[] frames, final int baseDuration, final int durationRands, final int count, double endPercentage, double startPercentage) {
        for (int i = 0; i < count; i++) {
            try {
                double pct =startPercentage + (endPercentage - startPercentage) * rnd.nextDouble();

                animateFrames(layout, rnd.nextInt(100), rnd.nextInt(100), frames, rnd.nextInt(durationRands + baseDuration) + baseDuration, pct);

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Sets the flag and wakes every thread waiting in awaitRelease. The change is one-way, since
     * nothing resets released.
     */
    public synchronized void release() {
        this.released = true;
        notifyAll();
    }
}
