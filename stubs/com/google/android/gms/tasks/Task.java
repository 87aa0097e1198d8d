/*
 * Stand-in for Play services' Task (com.google.android.gms.tasks), used by the location stand-in.
 * A task completes once, on the main thread. A listener added to a completed task runs at once;
 * one added before runs when the task completes. Listeners tied to an activity are skipped once
 * that activity is destroyed.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** Completes the task on the main thread with a result, or with a failure when e is not null. */
    public void complete(final T result, final Exception e) {
        // Play services sets results through TaskCompletionSource, which throws on a second
        // result; here a repeat call is dropped silently.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    return;
                }
                Task.this.result = result;
                exception = e;
                complete = true;
                for (Runnable r : waiting) {
                    r.run();
                }
                waiting.clear();
            }
        });
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(null, listener);
    }

    public Task<T> addOnSuccessListener(Activity activity, final OnSuccessListener<? super T> listener) {
        return whenComplete(activity, new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        return addOnFailureListener(null, listener);
    }

    public Task<T> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        return whenComplete(activity, new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
    }

    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        return whenComplete(activity, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    private Task<T> whenComplete(final Activity activity, final Runnable action) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (activity == null || !activity.isDestroyed()) {
                    action.run();
                }
            }
        };
        // Runs at once on the caller's thread, where Play services would post it to the main
        // thread.
        if (complete) {
            r.run();
        } else {
            waiting.add(r);
        }
        return this;
    }
}
