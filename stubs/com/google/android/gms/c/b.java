// Stand-in for the Play services task failure listener (shrunken name b).
package com.google.android.gms.c;

public interface b {
    void a(Exception e);
}
