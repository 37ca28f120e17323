// Stand-in for a Firebase StorageReference (shrunken name h): a path under the folder named by the
// system property flashlight.remote.dir.
package com.google.firebase.d;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class h {
    private final String path;

    h(String path) {
        this.path = path;
    }

    /** The child reference (path joined with "/"). */
    public h a(String child) {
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
        return new h(path.isEmpty() ? name : path + "/" + name);
    }

    /** Download: copies the object into localFile; fails when the folder or object is missing. */
    public c a(File localFile) {
        c task = new c();
        String dir = System.getProperty("flashlight.remote.dir");
        if (dir == null || dir.isEmpty()) {
            task.fail(new FileNotFoundException("flashlight.remote.dir is not set"));
            return task;
        }
        File source = new File(dir, path);
        if (path.isEmpty() || !source.isFile()) {
            task.fail(new FileNotFoundException("Object does not exist: " + path));
            return task;
        }
        try {
            Files.copy(source.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task.complete(new c.a(source.length()));
        } catch (Exception ex) {
            task.fail(ex);
        }
        return task;
    }
}
