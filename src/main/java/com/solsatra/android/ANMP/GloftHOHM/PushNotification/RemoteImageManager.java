package com.solsatra.android.ANMP.GloftHOHM.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the big picture named by SimplifiedAndroidUtils.bigPictureSource (an http(s) address or a
 * file path) and keeps it for the builder.
 */
public class RemoteImageManager {
	/**
	 * volatile so the caller sees the bitmap written by the download thread.
	 */
	private static volatile Bitmap asset = null;

	public static Bitmap GetAsset() {
		return asset;
	}

	/** Loads the picture; false when it cannot be had. */
	public static boolean GetLocalAsset(Context context) {
		final String source = SimplifiedAndroidUtils.bigPictureSource;
		// Cleared first so a failed load never returns the previous picture.
		asset = null;
		if (source == null) return false;
		if (source.startsWith("http://") || source.startsWith("https://")) {
			// downloaded off the calling (main) thread, which may not use the network
			Thread download = new Thread(new Runnable() {
				public void run() {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
						// 4 s to connect and 4 s per read. The 8 s join below caps the caller's
						// wait.
						conn.setConnectTimeout(4000);
						conn.setReadTimeout(4000);
						try (InputStream in = conn.getInputStream()) {
							asset = BitmapFactory.decodeStream(in);
						} finally {
							conn.disconnect();
						}
					} catch (Exception e) {}
				}
			});
			download.start();
			try {
				// After 8 s the caller moves on and may report false; a late download can still
				// set asset afterwards.
				download.join(8000);
			} catch (InterruptedException e) {}
		} else if (new java.io.File(source).isFile()) {
			// A path that is not a regular file leaves asset null.
			asset = BitmapFactory.decodeFile(source);
		}
		return asset != null;
	}
}
