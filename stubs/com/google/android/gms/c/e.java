// Stand-in for the Play services Task (shrunken name e): completed with a result or an exception;
// each listener is called once, posted to the main thread (also when added after completion).
package com.google.android.gms.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class e<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<Runnable>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** Completes the task successfully with result. */
    public void complete(T result) {
        finish(result, null);
    }

    /** Completes the task with a failure. */
    public void fail(Exception exception) {
        finish(null, exception);
    }

    /** Whether the task completed successfully. */
    public boolean b() {
        return complete && exception == null;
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

    private synchronized void finish(T result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.result = result;
        this.exception = exception;
        complete = true;
        for (Runnable listener : pending) {
            handler.post(listener);
        }
        pending.clear();
    }

    private synchronized void whenComplete(Runnable listener) {
        if (complete) {
            handler.post(listener);
        } else {
            pending.add(listener);
        }
    }
}
