// Stand-in for the Play services task success listener (shrunken name c).
package com.google.android.gms.c;

public interface c<T> {
    void a(T result);
}
