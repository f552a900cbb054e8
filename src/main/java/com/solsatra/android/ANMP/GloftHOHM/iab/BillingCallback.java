/*
 * Abstract callback that receives the result Bundle of a request run by BillingStore.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.os.Bundle;

abstract class BillingCallback
{
  public abstract void onResponse(Bundle result);
}
