/* Stand-in for Google Play services (com.google.android.gms.tasks): the members this app calls. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Only forResult and forException exist, their tasks taking just two listener methods; Play
 * services also offers await, getResult and more.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Done<>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new Done<>(null, e);
    }

    /** A finished task: its listeners are told on the main thread. */
    private static final class Done<T> extends Task<T> {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final T result;
        private final Exception exception;

        Done(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
            if (exception == null) {
                handler.post(() -> listener.onSuccess(result));
            }
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(final OnFailureListener listener) {
            if (exception != null) {
                handler.post(() -> listener.onFailure(exception));
            }
            return this;
        }
    }
}
