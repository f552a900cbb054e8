/*
 * Defines the lifecycle and purchase hooks that a billing provider implements. The
 * BaseBillingProvider it works with is held in store.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.content.Intent;

import com.solsatra.android.ANMP.GloftHOHM.iab.common.BaseBillingProvider;

/**
 * Base for billing providers. Every hook except onBillingEvent and restorePurchase has a no-op
 * default, and isSupported and isAvailable default to true.
 */
abstract class BillingHelper
{
  /**
   * Set by the constructor. It is public, so subclasses and callers read it directly.
   */
  public BaseBillingProvider store = null;
  public abstract void onBillingEvent(int eventType, String payload);

  /**
   * Returning false reports the activity result as not handled by this helper.
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    return false;
  }
  public boolean onStart() {
    return false;
  }
  public void startPurchase(String sku) {
  }
  public boolean isSupported() {
    return true;
  }
  public abstract boolean restorePurchase(String sku);
  public void onStop() {
  }
  public void onPurchaseResult(String result) {
  }
  public void onPause() {
  }
  public void reportPurchaseStatus(String sku) {
  }
  public void reportCachedPurchases() {
  }
  public void refreshSession() {
  }
  public void onResume() {
  }
  public void onPostPause() {
  }
  public void onPreResume() {
  }
  /**
   * Post-resume forwards to onResume, so a subclass that overrides only onResume runs on both
   * calls.
   */
  public void onPostResume() {
    onResume();
  }
  public void onDestroy() {
  }
  public String getName() {
    // The default name is the empty string.
    return "";
  }

  public boolean isAvailable() {
    return true;
  }

  public BillingHelper(BaseBillingProvider store)
  {
    this.store = store;
  }
}
