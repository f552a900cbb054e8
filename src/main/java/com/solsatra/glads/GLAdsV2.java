/*
 * Static entry point through which the host supplies its Activity and the view that hosts ads.
 * SetParentView shares that view with the device and WebView code, and onActivityResult claims
 * file-chooser results.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

public class GLAdsV2 {
	static Activity activity;
	static ViewGroup parentView;

	public static void SetActivity(Activity activity) {
		GLAdsV2.activity = activity;
	}

	public static void SetParentView(ViewGroup view) {
		parentView = view;
		AndroidDevice.SetContainer(view);
		AndroidWebView.SetContainer(view);
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return FileChooser.handleActivityResult(requestCode, resultCode, data);
	}
}
