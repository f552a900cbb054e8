/*
 * Connects the host activity's lifecycle to InAppBilling. onCreate keeps the activity for
 * getActivityContext, which the reflective lookups there use, and initializes InAppBilling. Every
 * other callback forwards to the current BillingHelper and does nothing while none exists.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

public class InAppBillingPlugin implements Plugin {

	/**
	 * Null until onCreate runs, and replaced by each later onCreate.
	 */
	private static Activity activity;

	public static Activity getActivityContext() {
		return activity;
	}

	@Override
	public void onPause() {
		BillingHelper helper = InAppBilling.getInstance().getBillingHelper();
		if (helper != null) {
			helper.onPause();
		}
	}

	@Override
	public void onCreate(Activity activity, ViewGroup viewGroup) {
		InAppBillingPlugin.activity = activity;
		InAppBilling.init(activity);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		BillingHelper helper = InAppBilling.getInstance().getBillingHelper();
		if (helper != null) {
			return helper.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	@Override
	public void onPostPause() {
		BillingHelper helper = InAppBilling.getInstance().getBillingHelper();
		if (helper != null) {
			helper.onPostPause();
		}
	}

	@Override
	public void onPreResume() {
		BillingHelper helper = InAppBilling.getInstance().getBillingHelper();
		if (helper != null) {
			helper.onPreResume();
		}
	}

	@Override
	public void onPostResume() {
		BillingHelper helper = InAppBilling.getInstance().getBillingHelper();
		if (helper != null) {
			helper.onPostResume();
		}
	}
}
