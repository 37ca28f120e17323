// Stand-in for Firebase Remote Config: fetches remote-config.properties from the folder named by
// the system property flashlight.remote.dir.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Properties fetched;
    private Properties active;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads the properties file into the fetched values; the task fails when it cannot. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored and every call rereads the file, unlike Firebase,
        // which serves a cached fetch within that time.
        String dir = System.getProperty("flashlight.remote.dir");
        if (dir == null || dir.isEmpty()) {
            return Tasks.forException(new FileNotFoundException("flashlight.remote.dir is not set"));
        }
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "remote-config.properties"))) {
            values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /** Makes the fetched values the active ones; false when nothing was fetched. */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** The active value for key, "" when missing. */
    public String getString(String key) {
        if (active == null) {
            return "";
        }
        return active.getProperty(key, "");
    }
}
