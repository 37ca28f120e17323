/*
 * Counts started activities in one static counter: the first start() starts the camera if App
 * reports it stopped, and the stop() that brings the count back to zero stops it.
 */
package com.dalnovel.flashlight;

import android.util.Log;

public class ActivityTracker {
    private static int activeCount = 0;
    public static void start(){
    	if (activeCount == 0){
    		Log.i("ActiveActivitiesTracker", "Start() App level");
    		if (!App.getInstance().isCameraStarted()){
				App.getInstance().startCamera();
			}
    	}
    	activeCount++;
    }
    public static void stop(){
    	activeCount--;
    	if (activeCount == 0) {
    		Log.i("ActiveActivitiesTracker", "Stop() App level");
    		App.getInstance().stopCamera();
    	}
    }
};
