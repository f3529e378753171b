/*
 * Lets a producer pass a result to dispatch, which queues the abstract deliver rather than calling
 * it directly. The only constructor leaves the executor null, so delivery goes through the
 * handler.
 */
package com.galnonia.justriddles.common.callbacks;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

/**
 * Utility class for delivering results to UI on execution.
 */
public abstract class ResultCallback<T> {
	private final Handler handler;
	private final ExecutorService executor;

	protected ResultCallback(Handler handler) {
		this.handler = handler;
		executor = null;
	}

	protected abstract void deliver(T result);

	public void dispatch(final T result) {
		if (executor != null) {
			executor.execute(() -> deliver(result));
		} else {
			handler.post(() -> deliver(result));
		}
	}
}
