// Stand-in for a Firebase Storage FileDownloadTask (shrunken name c): a task whose result is the
// snapshot c.a.
package com.google.firebase.d;

import com.google.android.gms.c.e;

public class c extends e<c.a> {

    /** The download snapshot. */
    public static class a {
        private final long bytes;

        public a(long bytes) {
            this.bytes = bytes;
        }

        /** The number of bytes downloaded. */
        public long a() {
            return bytes;
        }
    }
}
