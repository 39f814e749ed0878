// Stand-in for Google Play services' Task (com.google.android.gms.tasks): a task that has already
// succeeded with its result, so a success listener is called at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        // Runs inside this call; the real Task posts listeners to the main thread instead.
        listener.onSuccess(result);
        return this;
    }
}
