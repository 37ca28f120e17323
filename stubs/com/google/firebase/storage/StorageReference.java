// Stand-in for a Firebase StorageReference: a path under the folder named by the system property
// flashlight.remote.dir.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The child reference (path joined with "/"). */
    public StorageReference child(String child) {
        String name = child;
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.isEmpty()) {
            return this;
        }
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** Copies the object into localFile; the task fails when the folder or object is missing. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File localFile) {
        String dir = System.getProperty("flashlight.remote.dir");
        if (dir == null || dir.isEmpty()) {
            return Tasks.forException(new FileNotFoundException("flashlight.remote.dir is not set"));
        }
        File source = new File(dir, path);
        if (path.isEmpty() || !source.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist: " + path));
        }
        // Copies synchronously and returns an already finished Task, unlike Firebase, whose
        // getFile returns a FileDownloadTask that downloads in the background and reports
        // progress.
        try {
            Files.copy(source.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
    }
}
