/*
 * Turns touches into light. Each press picks a random palette color and lights the camera flash
 * unless in mode 1; in modes 1 and 2 it also colors the screen, drops a blinking star under the
 * finger and fires a particle burst from it. Each release paints the screen black and turns the
 * flash off unless in mode 1. effectMode cycles through 0 (flash only), 1 (screen only) and 2
 * (both), and is static so it survives recreation. Blink threads share the stars list and the
 * stopRequested flag with the clear button and onDestroy.
 */
package com.dalnovel.flashlight;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.myads.MyAdsManager;
import com.dalnovel.flashlight.util.AppUtils;
import com.dalnovel.flashlight.util.ColorPickerDialog;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.List;

public class TouchActivity extends AppCompatActivity implements ColorPickerDialog.ColorSelectListener

{
	

	RelativeLayout mainLayout;
	ImageView iconView;
	ImageView adsImage;

	/**
	 * Nine screen colors that a press may pick; a press never repeats the color of the press
	 * before it.
	 */
	int paletteColor1 = 0xffcccccc;
	int paletteColor2 = 0xffcc0000;
	int paletteColor3 = 0xffcc00ac;
	int paletteColor4 = 0xff9900cc;
	int paletteColor5 = 0xff2100cc;
	int paletteColor6 = 0xff00b6cc;
	int paletteColor7 = 0xff00cc18;
	int paletteColor8 = 0xffa8cc00;
	int paletteColor9 = 0xffcc6000;

	int[] palette = new int[] { paletteColor1, paletteColor2, paletteColor3,
			paletteColor4, paletteColor5, paletteColor6, paletteColor7,
			paletteColor8, paletteColor9 };

	/**
	 * Both start at -1, so the first press always draws a random index.
	 */
	int lastColorIndex = -1;
	int colorIndex = -1;
	boolean animating = true;
	/**
	 * Stars added since the last clear. Clear swaps in a new list rather than emptying this one,
	 * and blink threads use that swap to tell they are stale.
	 */
	volatile List<ImageView> stars;
	/**
	 * Static tint for new stars; a pick only affects stars added after it.
	 */
	private static int starColor = Color.WHITE;
	/**
	 * 0 is flash only, 1 is screen only and 2 is both; it starts at 2.
	 */
	private static int effectMode = 2;

	View flashTarget;

	@Override
	public void onSelected(int color) {
		starColor = color;
	}

	/**
	 * One flag shared by every blink thread. Setting it stops them all, and the next press clears
	 * it again. A thread also stops once clear has replaced the list that holds its star.
	 */
	volatile boolean stopRequested = false;


	public View addStar(final RelativeLayout layout, final int starDrawable,
			int size) {
		final ImageView star = new ImageView(this);
		star.setColorFilter(starColor);
		star.setImageResource(starDrawable);
		// The side is size percent of MainActivity.baseSize; for example, a baseSize of 1000 and a
		// size of 10 give 100 px.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				MainActivity.baseSize * size / 100, MainActivity.baseSize * size / 100);
		star.setLayoutParams(params);
		// Adding to the layout is posted to the UI thread, so the star may be returned before it
		// is attached.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (layout != null) {
					layout.addView(star);
				}
			}
		});

		return star;
	}

	// Centers the view on x/y, given in percent of the screen size
	public void placeView(View v, int size, int x, int y, int direction) {
		try {
			// x and y are percents of the screen. For example, a width of 1080 and x of 50 give a
			// center of 540, and the left edge is set half the view's size left of that.
			int vSize = MainActivity.baseSize * size / 100;
			try {
				// On older API levels the view is not moved. A zero duration makes the move
				// immediate.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					v.animate().x(MainActivity.screenWidth * x / 100 - vSize / 2)
							.y(MainActivity.screenHeight * y / 100 - vSize / 2)
							.setDuration(0)
							.setInterpolator(new LinearInterpolator()).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void blinkView(final ImageView v) {
		// The list in use when blinking starts. Once clear replaces it, the loop ends even if a
		// later press has reset stopRequested.
		final List<ImageView> owner = stars;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each cycle shows the star for 300 ms and hides it for 100 ms; an interrupt only
				// cuts a sleep short, and the loop goes on.
				while (!stopRequested && owner == stars) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							v.setVisibility(View.VISIBLE);
						}
					});
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							v.setVisibility(View.INVISIBLE);
						}
					});
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch);
		adsImage = findViewById(R.id.myads);
		if (MyAdsManager.loaded) {
			adsImage.setImageResource(MyAdsManager.currentIconRes());
			adsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyAdsManager.showPager(TouchActivity.this);
				}
			});
		}
		MainActivity.registerClick();
		MainActivity.loadBanner(findViewById(R.id.adView));
		TextView chic = findViewById(R.id.chic);
		Typeface font = Typeface.createFromAsset(getAssets(), "Chic.otf");
		chic.setTypeface(font);
		AppUtils.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ImageView back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.registerClick();
				onBackPressed();
			}
		});
		mainLayout = findViewById(R.id.main);
		iconView = findViewById(R.id.mainIcon);

		flashTarget = findViewById(R.id.my_view);
		// The flash target starts in the idle color until a press in mode 1 or 2 recolors it.
		AppUtils.setViewColor(flashTarget, MainActivity.idleColor);

		stars = new ArrayList<ImageView>();
		ImageButton bColor = findViewById(R.id.fab1);
		bColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.registerClick();
				// The chosen color arrives in onSelected and tints stars added later.
				ColorPickerDialog dialog = new ColorPickerDialog(TouchActivity.this, TouchActivity.this, Color.WHITE);
				dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
		});

		ImageButton bClear = findViewById(R.id.fab2);
		bClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.registerClick();
				// Removes each star's image, then swaps in a new list and raises the flag, so
				// every running blink thread ends.
				for (int i = 0; i < stars.size(); i++) {
					ImageView star = stars.get(i);
					star.setImageDrawable(null);
				}
				stars = new ArrayList<ImageView>();
				stopRequested = true;
			}
		});
		
		final ImageButton bMode = findViewById(R.id.fab3);
		bMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.registerClick();
				// Steps 0 to 1 to 2 and back to 0. Entering mode 1 turns the flash off since that
				// mode leaves it unused, and mode 0 restores the idle color.
				effectMode = (effectMode + 1) % 3;
				if (effectMode == 0) {
					bMode.setBackgroundResource(R.drawable.round_button_flash);
					AppUtils.setViewColor(flashTarget, MainActivity.idleColor);
				} else if (effectMode == 1) {
					App.getInstance().turnFlashOff();
					bMode.setBackgroundResource(R.drawable.round_button_screen);
				} else if (effectMode == 2) {
					bMode.setBackgroundResource(R.drawable.round_button_screenflash);
				}
			}
		});
		// Shows the button image for the mode kept from an earlier instance.
		if (effectMode == 0) {
			bMode.setBackgroundResource(R.drawable.round_button_flash);
			AppUtils.setViewColor(flashTarget, MainActivity.idleColor);
		} else if (effectMode == 1) {
			bMode.setBackgroundResource(R.drawable.round_button_screen);
		} else if (effectMode == 2) {
			bMode.setBackgroundResource(R.drawable.round_button_screenflash);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops all blink threads, which would otherwise keep posting to this activity's views.
		stopRequested = true;
	}
	
	@Override
	protected void onPause() {
		Log.i("TouchActivity", "onPause");
		super.onPause();
	}
	@Override
	protected void onResume() {
		System.out.println("onResume touchActivity");
		Log.i("TouchActivity", "onResume");
		super.onResume();
	}
	

	@Override
	protected void onStart() {
		Log.i(getClass().getSimpleName(), "onStart");
		// Counting started activities keeps the camera started while any tracked activity is
		// visible.
		ActivityTracker.start();
		super.onStart();
	}
	@Override
	protected void onStop() {
		Log.i(getClass().getSimpleName(), "onStop");
		ActivityTracker.stop();
		super.onStop();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			final int action = event.getActionMasked();
			// Coordinates of the pointer that changed, so a second finger places its own star.
			final int xcoord = (int) event.getX(event.getActionIndex());
			final int ycoord = (int) event.getY(event.getActionIndex());

			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				// A release blacks out the screen in every mode. The flash is turned off only
				// outside mode 1, and only when the device has one.
				flashTarget.setBackgroundColor(Color.BLACK);
				if (effectMode != 1) {
					if (MainActivity.hasFlash) {
						App.getInstance().turnFlashOff();
					}
				}
				break;
			}

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Pick a palette color different from the previous one
				while (colorIndex == lastColorIndex) {
					// Loops until the drawn index differs from lastColorIndex, which equals
					// colorIndex after every press.
					colorIndex = AppUtils.randomInt(0, palette.length - 1);
				}
				if (effectMode != 1) {
					if (MainActivity.hasFlash) {
						App.getInstance().turnFlashOn();
					}
				}
				lastColorIndex = colorIndex;
				// Modes 1 and 2 show the color and a star. In mode 0, control falls past the inner
				// break into the ACTION_MOVE case, whose break ends the switch.
				if (effectMode != 0) {
					flashTarget.setBackgroundColor(palette[colorIndex]);

					final int starDrawable = R.drawable.star_pink;
					// On the first star the icon is hidden, and the screen goes black instead of
					// showing the picked color.
					if (iconView.getVisibility() == View.VISIBLE) {
						iconView.setVisibility(View.INVISIBLE);
						flashTarget.setBackgroundColor(Color.BLACK);
					}
					final ImageView star = (ImageView) addStar(mainLayout,
							starDrawable, 10);
					// Touch pixels become percents by integer division; for example, x of 540 on a
					// 1080-wide screen gives 50.
					placeView(star, 10, xcoord * 100 / MainActivity.screenWidth,
							ycoord * 100 / MainActivity.screenHeight, 0);

					// Clears any earlier stop so the new star's thread runs. Threads started
					// before a clear still stop, because their list was replaced.
					stopRequested = false;
					stars.add(star);

					blinkView(star);
					final Activity activity = this;
					// The burst is built on the UI thread after a 30 ms pause there.
					new Thread(new Runnable() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(30);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									int[] starIds = new int[] {
											R.drawable.star_blue,
											R.drawable.star_green,
											R.drawable.star_pink,
											R.drawable.star_purple,
											R.drawable.star_red,
											R.drawable.star_yellow };
									// blue 0, green 1, pink 2, purple 3,
									// red 4, yellow 5 ;
									int randomIndex = AppUtils.randomInt(0,
											starIds.length - 1);
									// Leonids system of up to 100 particles in one randomly chosen
									// star color, each living 800 ms; oneShot emits 100 of them
									// from the star's position.
									ParticleSystem animation = new ParticleSystem(
											activity,
											100,
											starIds[randomIndex],
											800);
									animation.setScaleRange(0.3f, 0.7f);
									animation.setSpeedRange(0.1f, 0.25f);
									animation.setAcceleration(0.0001f, 90);
									animation.setRotationSpeedRange(90f, 180f);
									animation.setFadeOut(200,
											new AccelerateInterpolator());
									animation.oneShot(star, 100);

								}
							});

						}
					}).start();
					break;
				}
			}
			case MotionEvent.ACTION_MOVE:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true so the activity consumes every event, including ones whose handling threw.
		return true;
	}
}
