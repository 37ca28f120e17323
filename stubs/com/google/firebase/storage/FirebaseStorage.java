// Stand-in for Firebase Storage: objects are files under the folder named by the system property
// flashlight.remote.dir.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root reference. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
