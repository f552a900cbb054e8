/*
 * Broadcast receiver that reports every intent it receives to its Listener as a network change. It
 * does not inspect the intent's action or extras.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver
{
  private final Listener listener;

  public PurchaseReceiver(Listener listener)
  {
    this.listener = listener;
  }

  public void onReceive(Context context, Intent intent)
  {
    // A null listener makes the receiver do nothing.
    if (this.listener != null)
      this.listener.onNetworkChanged();
  }

  public static abstract interface Listener
  {
    public abstract void onNetworkChanged();
  }
}
