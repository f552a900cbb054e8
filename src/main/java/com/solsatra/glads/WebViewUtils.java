package com.solsatra.glads;

import android.os.Handler;
import android.os.Looper;

class WebViewUtils {
	/**
	 * Bound to the main looper, so it can be created from whichever thread posts first.
	 */
	private static Handler mainHandler;

	// Runs at once on the main thread, otherwise posts to it
	static void RunOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}

		if (mainHandler == null)
			mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(runnable);
	}
}
