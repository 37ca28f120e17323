// Stand-in for Firebase Storage's FileDownloadTask: only its snapshot type, the result of
// StorageReference.getFile.
package com.google.firebase.storage;

/**
 * Not a Task, unlike Firebase's FileDownloadTask, which is a StorageTask.
 */
public class FileDownloadTask {

    /** The state of a finished download. */
    public static class TaskSnapshot {
    }
}
