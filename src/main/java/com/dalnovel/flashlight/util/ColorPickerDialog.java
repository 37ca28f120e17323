/*
 * Dialog that hosts a ColorPickerView seeded with an initial color. It reports the picked color to
 * the caller's listener and then dismisses itself. Its window is transparent, centered, and sized
 * to half of MainActivity.baseSize in both directions.
 */
package com.dalnovel.flashlight.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;

import com.dalnovel.flashlight.MainActivity;

public class ColorPickerDialog extends Dialog {
    private Context context;
    Activity hostActivity;

    private int initialValue;
    private ColorSelectListener listener;

    /**
     * Computed once when the class loads, so later changes to MainActivity.baseSize do not resize
     * new dialogs.
     */
    static int dialogSize = MainActivity.baseSize / 2;
    public ColorPickerDialog(Activity context, ColorSelectListener listener, int color) {
        super(context);
        this.hostActivity = context;
        this.context = context;
        this.listener = listener;
        this.initialValue = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the caller's listener so that every selection also closes the dialog.
        ColorSelectListener callback = new ColorSelectListener() {
            @Override
            public void onSelected(int result) {
                ColorPickerDialog.this.listener.onSelected(result);
                dismiss();
            }
        };
        setContentView(new ColorPickerView(this, context, callback, initialValue));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));////设置背景色透明。
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(dialogSize, dialogSize);
    }

    @Override
    public void show() {
        // Showing is skipped while the host activity is finishing. Exceptions from show are
        // swallowed, so a window error during teardown is not passed to the caller.
        if (!hostActivity.isFinishing()) {

            try {
                super.show();
            } catch (Exception e) {
            }

        }
    }

    public static interface ColorSelectListener {
        public void onSelected(int color);
    }
}
