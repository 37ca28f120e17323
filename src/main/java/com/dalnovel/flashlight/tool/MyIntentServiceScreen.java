/*
 * Background worker, started from the screen-light button of MyService's notification, that opens
 * WhiteActivity.
 */
package com.dalnovel.flashlight.tool;

import android.app.IntentService;
import android.content.Intent;

public class MyIntentServiceScreen extends IntentService {

    public MyIntentServiceScreen() {
        super("IntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            Intent whiteIntent = new Intent(getBaseContext(), WhiteActivity.class); //Start the new activity
            // NEW_TASK is required because the start comes from a non-activity context. CLEAR_TOP
            // together with SINGLE_TOP reuses a WhiteActivity already at the top instead of
            // stacking another one.
            whiteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getApplication().startActivity(whiteIntent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
