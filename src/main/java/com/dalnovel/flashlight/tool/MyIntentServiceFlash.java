/*
 * Background worker, started from the flashlight button of MyService's notification, that calls
 * turnFlashOn on the App singleton and prints any exception instead of letting it escape.
 */
package com.dalnovel.flashlight.tool;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalnovel.flashlight.App;

public class MyIntentServiceFlash extends IntentService {

	public MyIntentServiceFlash() {
		super("IntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try {
			Log.d("myapp", "Turn on the flashLight now");
			App.getInstance().turnFlashOn();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
