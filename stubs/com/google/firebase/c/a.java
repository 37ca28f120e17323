// Stand-in for Firebase Remote Config (shrunken name a): fetches remote-config.properties from the
// folder named by the system property flashlight.remote.dir.
package com.google.firebase.c;

import com.google.android.gms.c.e;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class a {
    private static a instance;
    private Properties fetched;
    private Properties active;

    /** The instance. */
    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Fetch: reads the properties file into the fetched values; fails when it cannot. */
    public e<Void> a(long cacheExpirationSeconds) {
        e<Void> task = new e<Void>();
        String dir = System.getProperty("flashlight.remote.dir");
        if (dir == null || dir.isEmpty()) {
            task.fail(new FileNotFoundException("flashlight.remote.dir is not set"));
            return task;
        }
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "remote-config.properties"))) {
            values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception ex) {
            task.fail(ex);
            return task;
        }
        fetched = values;
        task.complete(null);
        return task;
    }

    /** Activate: makes the fetched values the active ones; false when nothing was fetched. */
    public boolean b() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** The active value for key, "" when missing. */
    public String a(String key) {
        if (active == null) {
            return "";
        }
        return active.getProperty(key, "");
    }
}
