// Stand-in for the SimpleTask of an outside library that no registry serves.
package com.litesuits.android.async;

import android.os.Handler;
import android.os.Looper;

/**
 * execute() runs doInBackground() on a worker thread and then hands its result to
 * onPostExecute() on the main thread, through a main-looper Handler.
 */
public abstract class SimpleTask<T> {
	protected abstract T doInBackground();

	protected void onPostExecute(T result) {
	}

	public void execute() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final T result = doInBackground();
				main.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}, "SimpleTask").start();
	}
}
