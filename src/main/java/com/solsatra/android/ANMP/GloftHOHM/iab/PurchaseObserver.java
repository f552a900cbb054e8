/*
 * Reacts to a network-change notification. If GMPUtils is connected it refreshes purchases;
 * otherwise it starts a connection.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

public class PurchaseObserver
  implements PurchaseReceiver.Listener
{
  public void onNetworkChanged()
  {
    GMPUtils localGMPUtils = GMPUtils.getInstance();
    GMPHelper localGMPHelper = GMPHelper.getInstance();

    // Both paths pass listeners held by the GMPHelper singleton.
    if (localGMPUtils.isConnected())
      localGMPUtils.refreshPurchases(InAppBillingPlugin.getActivityContext(), localGMPHelper.verifyListener);
    else
      localGMPUtils.connect(localGMPHelper.connectionListener);
  }
}
