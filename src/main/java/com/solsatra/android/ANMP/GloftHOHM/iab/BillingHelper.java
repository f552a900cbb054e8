package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.content.Intent;

import com.solsatra.android.ANMP.GloftHOHM.iab.common.BaseBillingProvider;

/**
 * Base for billing providers. Every hook except onBillingEvent and restorePurchase has a no-op
 * default, and isSupported and isAvailable default to true.
 */
abstract class BillingHelper
{
  public BaseBillingProvider store = null;
  public abstract void onBillingEvent(int paramInt, String paramString);

  public boolean onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    return false;
  }
  public boolean onStart() {
    return false;
  }
  public void startPurchase(String paramString) {
  }
  public boolean isSupported() {
    return true;
  }
  public abstract boolean restorePurchase(String paramString);
  public void onStop() {
  }
  public void onPurchaseResult(String paramString) {
  }
  public void onPause() {
  }
  public void reportPurchaseStatus(String paramString) {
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
  public void onPostResume() {
    onResume();
  }
  public void onDestroy() {
  }
  public String getName() {
    return "";
  }

  public boolean isAvailable() {
    return true;
  }

  public BillingHelper(BaseBillingProvider paramBaseBillingProvider)
  {
    this.store = paramBaseBillingProvider;
  }
}
