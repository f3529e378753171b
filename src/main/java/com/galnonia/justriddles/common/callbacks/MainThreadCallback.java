/*
 * Binds ResultCallback to one shared Handler on the main looper, so every subclass's deliver runs
 * on the UI thread.
 */
package com.galnonia.justriddles.common.callbacks;

import android.os.Handler;
import android.os.Looper;

// Delivers results on the main thread.

public abstract class MainThreadCallback<T> extends ResultCallback<T> {
    final static Handler mainHandler = new Handler(Looper.getMainLooper());

    protected MainThreadCallback() {
        super(mainHandler);
    }
}
