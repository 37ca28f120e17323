package com.dalnovel.flashlight.myads;

import android.util.Log;
import android.widget.Toast;

import com.dalnovel.flashlight.MainActivity;
import com.google.firebase.d.h;

import java.io.File;

public class RemoteAdLoader {
    String logTag = getClass().getSimpleName();
    private com.google.firebase.c.a remoteConfig = com.google.firebase.c.a.a();
    com.google.firebase.d.d storage = com.google.firebase.d.d.a();
    h storageRef = storage.c();
    MainActivity activity;

    public RemoteAdLoader(MainActivity activity) {
        this.activity = activity;
    }

    private void onImageReady(String name, File file, Integer order) {
        activity.onAdImageFetched(name, order, file);
    }

    private void onConfigValue(String key, String value) {
        Log.i(logTag, key + " --> " + value);
        activity.onConfigFetched(key, value);
    }

    /**
     * Downloads url into a temp file and, on success, passes name, order and file to the activity.
     * The failure listener is empty, so a failed download produces no call at all.
     */
    public void fetchImage(String name, String url, Integer order) {
        try {
            Log.i(logTag, "Fetching image: " + url);
            h imageRef = storageRef.a(url);
            try {
                File localFile = File.createTempFile("images", "png");
                imageRef.a(localFile).a(new com.google.android.gms.c.c<com.google.firebase.d.c.a>() {
                            @Override
                            public void a(com.google.firebase.d.c.a taskSnapshot) {
                                onImageReady(name, localFile, order);
                            }
                        }

                ).a(new com.google.android.gms.c.b() {
                    @Override
                    public void a(Exception exception) {
                    }
                });
                // Only schedules deletion at process exit, so the file is still there for the
                // success callback.
                localFile.deleteOnExit();
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
        } catch(Exception e) { e.printStackTrace(); }

    }

    /**
     * The value for key is passed to the activity after both success and failure. b() runs only on
     * success, so after a failure a(key) is read without it.
     */
    public void fetchConfig(final String key, final boolean showToast) {
        try {
            Log.i(logTag, "Fetching config: " + key);
            long cacheExpiration = 3600;
            remoteConfig.a(cacheExpiration)
                    .a(activity, new com.google.android.gms.c.a<Void>() {
                        @Override
                        public void a(com.google.android.gms.c.e<Void> task) {
                            if (task.b()) {
                                if (showToast)
                                    Toast.makeText(activity, "Fetch Succeeded",
                                            Toast.LENGTH_SHORT).show();
                                remoteConfig.b();
                            } else {
                                if (showToast)
                                    Toast.makeText(activity, "Fetch Failed",
                                            Toast.LENGTH_SHORT).show();
                            }
                            String value = remoteConfig.a(key);
                            onConfigValue(key, value);
                        }
                    });
        } catch(Exception e) { e.printStackTrace(); }
    }

}
