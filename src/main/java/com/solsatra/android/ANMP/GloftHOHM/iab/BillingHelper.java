package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.content.Intent;

import com.solsatra.android.ANMP.GloftHOHM.iab.common.BaseBillingProvider;

/**
 * Base for billing providers. Every hook except onError and verifyPurchase has a no-op default,
 * and isSupported and isAvailable default to true.
 */
abstract class BillingHelper
{
  public BaseBillingProvider billingHelper = null;
  public abstract void onError(int paramInt, String paramString);

  public boolean onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    return false;
  }
  public void onStart() {
  }
  public void onSkuSelected(String paramString) {
  }
  public boolean isSupported() {
    return true;
  }
  public abstract boolean verifyPurchase(String paramString);
  public void onStop() {
  }
  public void onConsumed(String paramString) {
  }
  public void onPause() {
  }
  public void onFailed(String paramString) {
  }
  public void onResume() {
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
    this.billingHelper = paramBaseBillingProvider;
  }
}
