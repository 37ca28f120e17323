// Stand-in for Firebase Storage (shrunken name d): objects are files under the folder named by the
// system property flashlight.remote.dir.
package com.google.firebase.d;

public class d {
    private static d instance;

    /** The instance. */
    public static synchronized d a() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** The root reference. */
    public h c() {
        return new h("");
    }
}
