/*
 * Fetches ad data from Firebase for MainActivity: config values from Remote Config and images from
 * Cloud Storage, each handed back through a callback on the activity. Both calls return at once
 * and report later from task listeners, and an exception thrown while starting either one is
 * printed and not rethrown.
 */
package com.dalnovel.flashlight.myads;

import android.util.Log;
import android.widget.Toast;

import com.dalnovel.flashlight.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class RemoteAdLoader {
    String logTag = getClass().getSimpleName();
    /**
     * Obtained when the loader is constructed; storageRef is the bucket root that fetchImage
     * resolves paths against.
     */
    private FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReference();
    MainActivity activity;

    public RemoteAdLoader(MainActivity activity) {
        this.activity = activity;
    }

    private void onImageReady(String key, File file, int index) {
        activity.onAdImageFetched(key, index, file);
    }

    private void onConfigValue(String key, String value) {
        Log.i(logTag, key + " --> " + value);
        activity.onConfigFetched(key, value);
    }

    /**
     * Downloads path into a temp file and, on success, passes key, index and file to the activity.
     * The failure listener is empty, so a failed download produces no call at all.
     */
    public void fetchImage(String key, String path, int index) {
        try {
            Log.i(logTag, "Fetching image: " + path);
            StorageReference imageRef = storageRef.child(path);
            try {
                // Each call gets a new temp file with a generated name, so repeated fetches of the
                // same key never share a file.
                File localFile = File.createTempFile("images", "png");
                imageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // key and index pass through unchanged so the activity can match
                                // the downloaded file to its ad slot.
                                onImageReady(key, localFile, index);
                            }
                        }

                ).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                    }
                });
                // Only marks the file for deletion when the JVM exits normally; the success
                // callback still receives the file before then.
                localFile.deleteOnExit();
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
        } catch(Exception e) { e.printStackTrace(); }

    }

    /**
     * The value for key is passed to the activity after both success and failure. activateFetched()
     * runs only on success, so after a failure getString(key) is read without it.
     */
    public void fetchConfig(final String key, final boolean showToast) {
        try {
            Log.i(logTag, "Fetching config: " + key);
            // Cached config younger than 3600 seconds, one hour, is reused instead of fetched from
            // the server.
            long cacheExpiration = 3600;
            remoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                if (showToast)
                                    Toast.makeText(activity, "Fetch Succeeded",
                                            Toast.LENGTH_SHORT).show();
                                remoteConfig.activateFetched();
                            } else {
                                if (showToast)
                                    Toast.makeText(activity, "Fetch Failed",
                                            Toast.LENGTH_SHORT).show();
                            }
                            String value = remoteConfig.getString(key);
                            onConfigValue(key, value);
                        }
                    });
        } catch(Exception e) { e.printStackTrace(); }
    }

}
