/*
 * Shows user text full screen in one of three styles and lets the user change its color, size and
 * wording. The mode, text, color and controls visibility live in static fields, so a recreated
 * activity reapplies them in onCreate and onResume. The mode button steps cycleMode from 0 to 1 to
 * 2 and back, switching between the rainbow view, the scrolling view and a background thread that
 * flashes one word at a time in the cycle view. onStart and onStop report to ActivityTracker, and
 * the window is kept on at full brightness.
 */
package com.dalnovel.flashlight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnovel.colorflashlight.R;
import com.dalnovel.flashlight.myads.MyAdsManager;
import com.dalnovel.flashlight.util.AppUtils;
import com.dalnovel.flashlight.util.ColorPickerDialog;
import com.dalnovel.flashlight.util.RainbowTextView;
import com.dalnovel.flashlight.util.ScrollTextView;

public class TextActivity extends AppCompatActivity implements ColorPickerDialog.ColorSelectListener {

	/**
	 * Style in use: 0 is the rainbow view, 1 the scrolling view and 2 the word cycle. It is
	 * static, so it survives the activity being recreated.
	 */
	private static int cycleMode = 0;
	/**
	 * 0 means the controls are shown and 1 means they are hidden; a tap on the toggle view flips
	 * it.
	 */
	private static int controlsState = 0;
	private ImageView backButton;
	private ImageButton inputButton;
	private ScrollTextView scrollText;
	private RainbowTextView rainbowText;
	private RainbowTextView cycleText;
	private ImageButton modeButton;
	/**
	 * Text shown in every mode; the word cycle thread compares it against its own snapshot to know
	 * when to stop.
	 */
	private static String text = "Hello";
	private ImageButton colorButton;
	/**
	 * Last picked color. White counts as no pick, so onCreate only reapplies other colors, and a
	 * back press resets it to white.
	 */
	public static int color = Color.WHITE;
	private View toggleView;
	private ImageView adsImage;
	private SeekBar sizeSeekBar;

	@Override
	public void onSelected(int newColor) {
		color = newColor;
		rainbowText.setColors(newColor, Color.WHITE,
				AppUtils.shadeColor(newColor, 0.7), newColor,
				AppUtils.tintColor(newColor, 0.3));
		scrollText.setColors(newColor, Color.WHITE,
				AppUtils.shadeColor(newColor, 0.7), newColor,
				AppUtils.tintColor(newColor, 0.3));
		cycleText.setColors(newColor, Color.WHITE,
				AppUtils.shadeColor(newColor, 0.7), newColor,
				AppUtils.tintColor(newColor, 0.3));
	}
	public void hideControls() {
		colorButton.setVisibility(View.INVISIBLE);
		modeButton.setVisibility(View.INVISIBLE);
		inputButton.setVisibility(View.INVISIBLE);
		adsImage.setVisibility(View.INVISIBLE);
		sizeSeekBar.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
	}

	public void showControls() {
		colorButton.setVisibility(View.VISIBLE);
		modeButton.setVisibility(View.VISIBLE);
		inputButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		adsImage.setVisibility(View.VISIBLE);
		sizeSeekBar.setVisibility(View.VISIBLE);
	}
	public void showRainbowText() {
		rainbowText.setText(text);
		rainbowText.setVisibility(View.VISIBLE);
	}
	public void hideRainbowText() {
		rainbowText.setVisibility(View.INVISIBLE);
	}
	public void showScrollText() {
		// Sets the text, forces one line and restarts the scroll, so a changed text scrolls again
		// from its start state.
		scrollText.setText(text);
		scrollText.setSingleLine();
		scrollText.restartScroll();
		scrollText.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Resets the static color so the next instance of this screen opens in white.
		TextActivity.color = Color.WHITE;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		adsImage = findViewById(R.id.myads);
		if (MyAdsManager.loaded) {
			adsImage.setImageResource(MyAdsManager.currentIconRes());
			adsImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyAdsManager.showPager(TextActivity.this);
				}
			});
		}
		MainActivity.registerClick();
		MainActivity.loadBanner(findViewById(R.id.adView));
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.registerClick();
				onBackPressed();
			}
		});
		TextView chic = findViewById(R.id.chic);
		Typeface font = Typeface.createFromAsset(getAssets(), "Chic.otf");
		chic.setTypeface(font);
		// Full brightness and keep-screen-on let the screen serve as a light while this activity
		// is showing.
		AppUtils.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sizeSeekBar = findViewById(R.id.seekBar);
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress to a text size with a floor of 30, so progress 0 gives 30 and
				// progress 50 gives 80.
				int newSize = progress + 30;
				rainbowText.setTextSize(newSize);
				// Visibility is flipped off and on only for a view that is already shown; hidden
				// views stay hidden.
				if (rainbowText.getVisibility() == View.VISIBLE) {
					rainbowText.setVisibility(View.INVISIBLE);
					rainbowText.setVisibility(View.VISIBLE);
				}
				scrollText.setTextSize(newSize);
				if (scrollText.getVisibility() == View.VISIBLE) {
					scrollText.setVisibility(View.INVISIBLE);
					scrollText.setVisibility(View.VISIBLE);
				}
				cycleText.setTextSize(newSize);
				if (cycleText.getVisibility() == View.VISIBLE) {
					cycleText.setVisibility(View.INVISIBLE);
					cycleText.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		// TO HIDE/SHOW CONTROLS
		toggleView = findViewById(R.id.my_view);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips controlsState between 0 and 1, then shows the controls for 0 and hides
				// them for 1.
				if (controlsState == 0) {
					controlsState = 1;
				} else if (controlsState == 1) {
					controlsState = 0;
				}
				if (controlsState == 0) {
					showControls();
				} else {
					hideControls();
				}

			}
		};
		toggleView.setOnClickListener(listener);

		colorButton = findViewById(R.id.fab1);
		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.registerClick();
				// The picker starts at white and reports back through onSelected, which this
				// activity implements.
				ColorPickerDialog dialog = new ColorPickerDialog(
						TextActivity.this, TextActivity.this, Color.WHITE);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
		});
		
		modeButton = findViewById(R.id.fab2);
		
		modeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.registerClick();
				// Each press hides the current style and starts the next one: 0 rainbow, 1 scroll,
				// 2 word cycle, then back to 0.
				if (cycleMode == 0) {
					cycleMode = 1;
					hideRainbowText();
					showScrollText();
				} else if (cycleMode == 1) {
					cycleMode = 2;
					hideScrollText();
					startWordCycle();
				} else if (cycleMode == 2) {
					cycleMode = 0;
					stopWordCycle();
					showRainbowText();
				}
			}
		});
		inputButton = findViewById(R.id.fab3);
		inputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.registerClick();
				showInputDialog();
			}
		});
		// The views must be found before the mode switch below, because it writes text into them.
		cycleText = findViewById(R.id.tv_style2);
		scrollText = findViewById(R.id.tv_style1);
		rainbowText = findViewById(R.id.tv_style0);
		if (cycleMode == 0) {
			showRainbowText();
		} else if (cycleMode == 1) {
			showScrollText();
		} else if (cycleMode == 2) {
			startWordCycle();
		}
		// Reapplies a color kept from an earlier instance; white is skipped because it is the
		// default.
		if (color != Color.WHITE) {
			onSelected(color);
		}
		if (controlsState == 0) {
			showControls();
		} else {
			hideControls();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the word cycle interrupts its thread, so the thread no longer posts updates to
		// this activity.
		hideRainbowText();
		hideScrollText();
		stopWordCycle();
	}
	@Override
	protected void onResume() {
		// Shows the current mode again. In mode 2 this starts a fresh word thread, and
		// startWordCycle interrupts the one that onCreate began.
		if (cycleMode == 0) {
			showRainbowText();
		} else if (cycleMode == 1) {
			showScrollText();
		} else if (cycleMode == 2) {
			startWordCycle();
		}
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
	public void hideScrollText() {
		scrollText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Background thread that flashes the words; it is null when no cycle runs.
	 */
	Thread wordThread;

	// Shows the words of the text one after another until the text changes
	public void startWordCycle() {
		// Only one word thread runs at a time. The old one is interrupted, which ends it at its
		// next sleep.
		if (wordThread != null)
			wordThread.interrupt();
		// Leading commas and spaces are stripped first because split would otherwise yield an
		// empty first word. For example, " hi, there you" gives hi, there and you. An empty text
		// still gives one empty word.
		final String[] words = text.replaceAll("^[,\\s]+", "").split("[,\\s]+");
		// Snapshot of the text. The loop runs while the shared text still equals it, and this is
		// checked once per full pass.
		final String currentText = text;
		wordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final int len = words.length;
				try {
					while (currentText.equals(text)) {
						// Each word shows for 300 ms and hides for 200 ms, so a three-word text
						// takes 1.5 s per pass.
						for (int i = 0; i < len; i++) {
							final int j = i;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cycleText.setText(words[j]);
									// The word is only made visible while the text and mode are
									// unchanged, so a post that lands after a switch leaves the
									// view hidden.
									if (currentText.equals(text)
											&& cycleMode == 2) {
										cycleText.setVisibility(View.VISIBLE);
									}
								}
							});
							Thread.sleep(300);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cycleText.setVisibility(View.INVISIBLE);
								}
							});
							Thread.sleep(200);
						}
					}
				} catch (InterruptedException e) {
					// An interrupt during either sleep lands here and ends the thread.
					e.printStackTrace();
				}
			}
		});
		wordThread.start();
	}

	public void stopWordCycle() {
		// Hides the view at once, then interrupts and drops the thread; a null thread is skipped.
		cycleText.setVisibility(View.INVISIBLE);
		if (wordThread != null)
			wordThread.interrupt();
		wordThread = null;
	}

	protected void showInputDialog() {
			View promptView = LayoutInflater.from(this).inflate(R.layout.input_layout, null);
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        	alertDialogBuilder.setView(promptView);
        	final EditText editText = promptView.findViewById(R.id.edittext);
        	// With setCancelable(false), only the two buttons close the dialog.
        	alertDialogBuilder
	        .setCancelable(false)
	        .setPositiveButton("OK",
	          new DialogInterface.OnClickListener() {
	        	      public void onClick(DialogInterface dialog,int id) {
	        	        // Stores the new text, then redraws the current mode. In mode 2 a fresh
	        	        // thread replaces the old one, whose snapshot no longer matches.
	        	        text = String.valueOf(editText.getText());
	        	        if (cycleMode == 0) {
	        	        	showRainbowText();
	        	        } else if (cycleMode == 1) {
	        	        	showScrollText();
	        	        } else if (cycleMode == 2) {
	        	        	startWordCycle();
	        	        }
	        	      }
	        	    })
	        .setNegativeButton("Cancel",
	          new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int id) {
	                dialog.cancel();
	            }
	        });
	 
        	AlertDialog alertD = alertDialogBuilder.create();
        	alertD.show();

        	// Simulated tap so the input field takes focus
        	new Handler().postDelayed(new Runnable() {
        	    @Override
        	    public void run() {
        	        // The tap lands at the field's top-left corner, 100 ms after show() is called.
        	        float x = 0.0f;
        	        float y = 0.0f;
        	        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
        	        editText.dispatchTouchEvent(motionEvent);
        	        motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        	        editText.dispatchTouchEvent(motionEvent);
        	    }
        	}, 100);
	}

}
