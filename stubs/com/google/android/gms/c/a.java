// Stand-in for the Play services task complete listener (shrunken name a).
package com.google.android.gms.c;

public interface a<T> {
    void a(e<T> task);
}
