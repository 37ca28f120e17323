// Stand-in for the Play services Task (shrunken name e): the stand-in services complete each task
// with a result or an exception before handing it out; each listener is posted to the main thread.
package com.google.android.gms.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class e<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private T result;
    private Exception exception;

    /** Completes the task successfully with result. */
    public void complete(T result) {
        this.result = result;
    }

    /** Completes the task with a failure. */
    public void fail(Exception exception) {
        this.exception = exception;
    }

    /** Whether the task completed successfully. */
    public boolean b() {
        return exception == null;
    }

    /** Adds a complete listener (the activity is not used for scoping here). */
    public e<T> a(Activity activity, final a<T> listener) {
        final e<T> task = this;
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.a(task);
            }
        });
        return this;
    }

    /** Adds a success listener. */
    public e<T> a(final c<? super T> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.a(result);
                }
            }
        });
        return this;
    }

    /** Adds a failure listener. */
    public e<T> a(final b listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.a(exception);
                }
            }
        });
        return this;
    }

    private void whenComplete(Runnable listener) {
        handler.post(listener);
    }
}
