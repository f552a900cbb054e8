/*
 * Connects a store billing service to the game's messaging layer. It starts billing setup,
 * launches inventory, purchase and sku-details queries through the GMPUtils singleton, and turns
 * each asynchronous callback into a Bundle passed by reflection to a static method whose class and
 * name come from InAppBilling.lookupString. Purchases seen during inventory queries go into the
 * static purchaseCache, and purchases handed to deliverPurchase are tracked in pendingKeys until
 * onPurchaseResult consumes them. Most paths call store.isAvailable() and store.isSupported(key)
 * before reading store.getName() or store.resolve(...), and nearly every callback reads or writes
 * InAppBilling's static fields such as status, pendingStatus and appExidV. startPurchase does
 * nothing until connectionListener has recorded a successful setup in pendingStatus.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsatra.android.ANMP.GloftHOHM.MainActivity;
import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.android.ANMP.GloftHOHM.iab.common.Base64;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMPHelper extends BillingHelper {

	/**
	 * Holds the most recently constructed helper. The constructor overwrites it, so static access
	 * such as GMPHelper.getInstance() inside purchaseResponseListener reaches whichever instance
	 * was built last, and it is null before any.
	 */
	private static GMPHelper instance = null;
	/**
	 * Shared by every instance and never cleared in this class. Listeners store purchases under
	 * the product id: queryListener, verifyListener and cacheListener keep the first entry per
	 * product, while purchaseResponseListener replaces it. tryDeliverCached and
	 * reportPurchaseStatus read it with store.getName() as key.
	 */
	private static HashMap<String,Purchase> purchaseCache = new HashMap<String,Purchase>();
	/**
	 * Keys (order id, or product id when the order id is empty) of purchases given to
	 * deliverPurchase and not yet removed by onPurchaseResult. A second delivery with the same key
	 * is answered with an error message instead of a report.
	 */
	private static Vector<String> pendingKeys = new Vector<String>();
	
	/**
	 * Set when the store answers that an item is already owned, and read by cancelListener, which
	 * clears it only when an owned purchase's key matches. A mismatch leaves it set for the next
	 * inventory result.
	 */
	private String pendingSku  = null;
	
	PurchaseReceiver receiver = null;
	/**
	 * Raised by onActivityResult and lowered by the next onResume, so only the first resume after
	 * an activity result skips the inventory query.
	 */
	private boolean resultDelivered = false;
	
	/**
	 * Registration and setup run on each construction, and each new instance replaces the static
	 * instance. Setup is asynchronous: its outcome reaches connectionListener, which sets
	 * InAppBilling.pendingStatus.
	 */
	public GMPHelper(BillingSession store) {
		super(store);
	
		instance = this;
		
		receiver = new PurchaseReceiver(new PurchaseObserver());
		
		IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		// IntentFilter's constructor never returns null, so the receiver is always registered. The
		// store's broadcast comes from another app, so the receiver is exported.
		if (filter != null)
			MainActivity.getActivityContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		
		// The shared GMPUtils object is given the activity context before setup starts, and the
		// same object serves every later query, purchase and consume call in this class.
		GMPUtils manager = GMPUtils.getInstance();
		manager.initialize(InAppBillingPlugin.getActivityContext());
		manager.startSetup(connectionListener);
	}

	/**
	 * Returns true when a cached purchase exists and, with deliver true, a report was attempted.
	 * Returns false for items that are neither managed nor subscriptions, when the cache has no
	 * entry, when building the message throws, or when InAppBilling.status is 3, in which case the
	 * purchase is consumed instead. With deliver false it is only a lookup, used by
	 * hasCachedPurchase.
	 */
	private boolean tryDeliverCached(String sku, boolean deliver) {
		// deliver only managed items and subscriptions
		if (!isManagedItem(sku) && !isSubscription(sku))
			return false;
		
		// The cache is keyed by the store's current key, not by sku. Callers must call
		// store.isSupported(sku) first, as restorePurchase and reportPurchaseStatus do.
		String key = store.getName();
		if (purchaseCache.containsKey(key)) {
			if (!deliver)
				return true;
			
            Bundle iabMessage = null;
			try {	
				// retrieve the cached purchase based on the stored key
				Purchase purchase = purchaseCache.get(key);
				BillingSession session = getStore();
				
				// As in the listeners, checkOwnedItems() is called just before InAppBilling.status
				// is tested.
				InAppBilling.getInstance().checkOwnedItems();
				
				// status 3: consume the cached purchase instead of reporting it
				if (InAppBilling.status == 3) {
					GMPUtils manager = GMPUtils.getInstance();
					manager.consume(InAppBillingPlugin.getActivityContext(), purchase, null);
					return false;
				}
						
				// The order id and product id joined by "|". For example, order "ord-7" with
				// product "gems_100" gives "ord-7|gems_100", the form that onPurchaseResult splits
				// to find the product it consumes.
				String sig = purchase.getOrderId() + "|" + purchase.getProductId();

				// Message type 6 carries the cached purchase: the receipt JSON from
				// purchase.toString(), its signature, purchase time and the order|product string.
				// Null fields are written as empty byte arrays so every key is present, unlike the
				// failure messages, which may store null.
				iabMessage =  new Bundle();
				iabMessage.clear();
				
				iabMessage.putInt(InAppBilling.lookupString(0, 12), 6);
				iabMessage.putByteArray(InAppBilling.lookupString(0, 17), InAppBilling.appExidV != null 
							? InAppBilling.appExidV.getBytes() 
							: new String().getBytes());
				iabMessage.putByteArray(InAppBilling.lookupString(0, 18), purchase.getProductId() != null 
							? purchase.getProductId().getBytes() 
							: new String().getBytes());	
				iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.developerPayload != null 
							? InAppBilling.developerPayload.getBytes() 
							: new String().getBytes());
				iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null 
							? InAppBilling.sourceDeviceIdV.getBytes() 
							: new String().getBytes());
				iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null 
							? InAppBilling.sourcePlayerIdV.getBytes() 
							: new String().getBytes());
				iabMessage.putByteArray(InAppBilling.lookupString(0, 19), InAppBilling.lookupString(0, 94).getBytes());
				iabMessage.putLong(InAppBilling.lookupString(0, 20), purchase.getPurchaseTime());				
				iabMessage.putByteArray(InAppBilling.lookupString(0, 23), sig.getBytes());				
				iabMessage.putInt(InAppBilling.lookupString(0, 14), 2);
				iabMessage.putByteArray(InAppBilling.lookupString(0, 65), purchase.toString().getBytes());
				iabMessage.putByteArray(InAppBilling.lookupString(0, 66), purchase.getSignature().getBytes());				
				iabMessage.putInt(InAppBilling.lookupString(0, 13), 2);
				
			} catch (Exception e){
				// Any failure while reading the purchase or filling the Bundle returns false, so
				// restorePurchase falls back to queryPurchases.
				return false;
			}
			
            // Sending info about request
            try { 
                // The receiving static method is found by class and method name at run time and
                // called with the Bundle as its only argument. Its returned Bundle is discarded
                // and any reflection or invocation error is ignored, so true is returned even if
                // nothing reached the receiver. The same send pattern repeats throughout this
                // class.
                java.lang.reflect.Method m = Class.forName(
                		InAppBilling.lookupString(5, 131))
								.getMethod(InAppBilling.lookupString(0, 145),
                		       						Bundle.class);
				Bundle result = (Bundle) m.invoke(null, iabMessage);				
			}
			catch (Exception e) {				
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the order id when present, the product id otherwise. A purchase with order "ord-7"
	 * is tracked as "ord-7"; one with an empty order id and product "gems_100" is tracked as
	 * "gems_100". addPending and removePending pair up only when both compute the same key.
	 */
	private String getPurchaseKey(Purchase purchase) {
		return TextUtils.isEmpty(purchase.getOrderId()) 
				? purchase.getProductId() : purchase.getOrderId();
	}
	
	/**
	 * errorType 1 selects the cannot-connect texts; any other value selects the
	 * billing-not-supported texts. The dialog is built on the UI thread, and both of its buttons
	 * restart setup through connectionListener before acting.
	 */
	private void showBillingError(final int errorType, final String payload) {

		InAppBillingPlugin.getActivityContext().runOnUiThread(new Runnable() {
			public void run() {
		    	int resId = errorType == 1 
		    				? R.string.cannot_connect_message 
		    				: R.string.billing_not_supported_message;
		    	int titleId = errorType == 1
		    				? R.string.cannot_connect_title : R.string.billing_not_supported_title; 	
				
				final IABDialog dialog = IABDialog.createDialog(InAppBillingPlugin.getActivityContext(), IABDialog.TYPE_CONFIRM, resId);
				dialog.setHeaderText(titleId);
				
				// cancel button setup
				int cancelId = R.string.iab_cancel;
				// Cancel restarts setup, waits briefly, then reports the abandoned request with
				// reason -1008 when InAppBilling.status is 3 and -1005 otherwise. Android calls
				// click handlers on the UI thread, so the sleep blocks it.
				dialog.setButton(0, cancelId, new View.OnClickListener() {
					public void onClick(View v) {
						
						GMPUtils manager = GMPUtils.getInstance();
						manager.setupDone = false;
						manager.startSetup(connectionListener);
						try {
							Thread.sleep(100);
						} catch (Exception e) {							
						}
						
						dialog.dismiss();
						
						Bundle iabMessage = new Bundle();
						iabMessage.putInt(InAppBilling.lookupString(0, 12), 2);
						iabMessage.putByteArray(InAppBilling.lookupString(0, 17), payload != null 
									? payload.getBytes() 
									: new String().getBytes());				
						iabMessage.putByteArray(InAppBilling.lookupString(0, 21), payload != null 
									? payload.getBytes() 
									: new String().getBytes());
						iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null 
									? InAppBilling.sourceDeviceIdV.getBytes() : new String().getBytes());
						iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null 
									? InAppBilling.sourcePlayerIdV.getBytes() : new String().getBytes());				
						int reason = InAppBilling.status == 3 
								? -1008 : -1005 ;
						String error = GMPUtils.getInstance().getResponseDesc(reason);
						// The description comes from getResponseDesc. A null description is stored
						// as a null array, not an empty one.
						iabMessage.putByteArray(InAppBilling.lookupString(0, 64), error != null ? error.getBytes() : null);
						iabMessage.putInt(InAppBilling.lookupString(0, 63), reason);
						iabMessage.putInt(InAppBilling.lookupString(0, 14), 1);
						iabMessage.putInt(InAppBilling.lookupString(0, 13), -2);
						
						try {
							java.lang.reflect.Method m = Class.forName(
									InAppBilling.lookupString(5, 131))
												.getMethod(InAppBilling.lookupString(0, 145),
														Bundle.class);
							Bundle result = (Bundle) m.invoke(null, iabMessage);				
						}
						catch (Exception e) {					
						}
					}
				});
			
				// positive button setup
				int retryId = R.string.iab_retry;		
				// After setup restarts, the branches below are tried in order. Status 3 with
				// pendingStatus 0 fails the first two tests and reaches the third, showing the
				// cannot-connect dialog again. pendingStatus 1 takes the second branch whatever
				// the status and shows the not-supported dialog. A status other than 3 with
				// pendingStatus 0 retries the restore.
				dialog.setButton(2, retryId, new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						
						GMPUtils manager = GMPUtils.getInstance();
						manager.setupDone = false;
						manager.startSetup(connectionListener);
						
						// give the connection time to settle (see connectionListener)
						try {
							// This handler runs on the UI thread, which stays blocked for the full
							// two seconds.
							Thread.sleep(2000);
						} catch (Exception e) {
						}
						
						InAppBilling.getInstance().checkOwnedItems();
						if (InAppBilling.status != 3 
						   && InAppBilling.pendingStatus == 0) {
							// restorePurchase checks the cache again and otherwise launches
							// queryPurchases for the current appExidV.
							restorePurchase(InAppBilling.appExidV);
						} else 
						if (InAppBilling.pendingStatus == 1) {
							onBillingEvent(
									2,
									InAppBilling.appExidV);
						} else
						if (InAppBilling.status == 3 
						 || InAppBilling.pendingStatus == 2) { // connection failed
							onBillingEvent(1, 
									InAppBilling.appExidV);
						}
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * Vector accepts duplicates, and remove(Object) drops one occurrence per call.
	 */
	private void addPending(Purchase purchase) {
		pendingKeys.add(getPurchaseKey(purchase));
	}

	private void removePending(Purchase purchase) {
		pendingKeys.remove(getPurchaseKey(purchase));
	}
	
	private boolean isPending(Purchase purchase) {
		return pendingKeys.contains(getPurchaseKey(purchase));
	}
	
	/**
	 * Null until the first helper is constructed.
	 */
	public static GMPHelper getInstance() {
		return instance;
	}

	/**
	 * This builds a ServerResponse from the stored entry, signature and consume flag for the
	 * current product, encodes it as Base64, and passes it as the extra payload of a purchase flow
	 * with request code 1357. An empty current key falls back to InAppBilling.appExidV.
	 */
	private void queryPurchases() {
			
		// The name is read first, but the three stored values below are looked up by
		// InAppBilling.appExidV, not by this key.
		String key = store.getName();
		
		String purchaseData = store.getPayload(InAppBilling.appExidV, InAppBilling.lookupString(0, 54));
        String itemSignature = store.resolve(InAppBilling.appExidV, InAppBilling.lookupString(0, 74));
        String shouldConsume = store.resolve(InAppBilling.appExidV, InAppBilling.lookupString(0, 75));
        
        key = TextUtils.isEmpty(key) ? InAppBilling.appExidV : key;
		
        String oldResponse = new ServerResponse(purchaseData,itemSignature,shouldConsume).toString();
        // The listeners read a purchase's developer payload the opposite way: Base64.decode, then
        // new ServerResponse(json).
        oldResponse = Base64.encode(oldResponse.getBytes());
        GMPUtils manager = GMPUtils.getInstance();
        // The outcome of this flow arrives in purchaseResponseListener.
        manager.launchPurchaseFlow(InAppBillingPlugin.getActivityContext(), key, 1357, purchaseResponseListener, oldResponse);
	}

	/**
	 * Shows the pending-transaction notice. Its single OK button reports the request with the same
	 * layout as the cancel path of showBillingError, but with -1 under lookupString(0, 13) and no
	 * error text or reason.
	 */
	private void showPendingDialog(final String payload) {
		
		InAppBillingPlugin.getActivityContext().runOnUiThread(new Runnable() {
			public void run() { 
				final IABDialog dialog = IABDialog.createDialog(
						InAppBillingPlugin.getActivityContext(), 
						IABDialog.TYPE_DEFAULT, 
						R.string.waitting_confirm);
				dialog.setHeaderText(R.string.pending_transaction);
				dialog.setButton(1, R.string.iab_ok, new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();	
						Bundle iabMessage = new Bundle();						
						iabMessage.putInt(InAppBilling.lookupString(0, 12), 2);
						iabMessage.putByteArray(InAppBilling.lookupString(0, 17), payload != null 
									? payload.getBytes() 
									: new String().getBytes());				
						iabMessage.putByteArray(InAppBilling.lookupString(0, 21), payload != null 
									? payload.getBytes() 
									: new String().getBytes());
						iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null 
									? InAppBilling.sourceDeviceIdV.getBytes() 
									: new String().getBytes());
						iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null 
									? InAppBilling.sourcePlayerIdV.getBytes() 
									: new String().getBytes());				
						iabMessage.putInt(InAppBilling.lookupString(0, 14), 1);
						iabMessage.putInt(InAppBilling.lookupString(0, 13), -1);

						try {
							java.lang.reflect.Method m = Class.forName(
									InAppBilling.lookupString(5, 131))
												.getMethod(InAppBilling.lookupString(0, 145),
														Bundle.class);
							Bundle result = (Bundle) m.invoke(null, iabMessage);				
						}
						catch (Exception e) {					
						}
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * The lookup-only form of tryDeliverCached, with the same need for store.isSupported(sku) to
	 * have been called first.
	 */
	private boolean hasCachedPurchase(String sku) {
		return tryDeliverCached(sku, false);
	}
	
	/**
	 * Command 12: the same refresh a purchases-updated broadcast starts.
	 */
	@Override
	public void refreshSession() {
		new PurchaseObserver().onNetworkChanged();
	}

	/**
	 * The inherited store cast to BillingSession, whose lookupString and getItemCount the
	 * listeners need.
	 */
	public BillingSession getStore() {
		return (BillingSession) store;
	}

	@Override
	public void onBillingEvent(int eventType, String payload) {
		if (eventType == 3) {
			showPendingDialog(payload);
		} else {
			showBillingError(eventType, payload);
		}
	}
	
	/**
	 * Reports a completed purchase at most once per key. A purchase already in pendingKeys gets a
	 * -1005 error message. Otherwise it is marked pending, matched to a store key, and sent as
	 * message type 2. The key comes from the product id, or failing that from the result code in
	 * the Base64 developer payload; with neither, nothing is sent but the purchase stays in
	 * pendingKeys. Any exception, including a payload that fails to decode, ends the method
	 * quietly.
	 */
	public void deliverPurchase(Purchase purchase) {		
		BillingSession session = getStore();
		new Device();
		
		// the purchase is already being delivered
		if (isPending(purchase)) {
			Bundle iabMessage = new Bundle();
			iabMessage.putInt(InAppBilling.lookupString(0, 12), 2);
			iabMessage.putByteArray(InAppBilling.lookupString(0, 17), InAppBilling.appExidV != null
						? InAppBilling.appExidV.getBytes() : null);				
			iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.developerPayload != null
						? InAppBilling.developerPayload.getBytes() : null);	
			iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null
						? InAppBilling.sourceDeviceIdV.getBytes() : null);
			iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null
						? InAppBilling.sourcePlayerIdV.getBytes() : null);				
			String purchaseError = GMPUtils.getInstance().getResponseDesc(-1005);
			iabMessage.putByteArray(InAppBilling.lookupString(0, 64), purchaseError != null
						? purchaseError.getBytes() : null);
			iabMessage.putInt(InAppBilling.lookupString(0, 63), -1005);
			iabMessage.putInt(InAppBilling.lookupString(0, 14), 3);					
			iabMessage.putInt(InAppBilling.lookupString(0, 13), -2);
			try {
				java.lang.reflect.Method m = Class.forName(
						InAppBilling.lookupString(5, 131))
						.getMethod(InAppBilling.lookupString(0, 145),
								Bundle.class);
				Bundle result = (Bundle) m.invoke(null, iabMessage);				
			}
			catch (Exception e) {					
			}
			
			return;
		}
		
		try {
			// Added before the key lookup, so the purchase counts as pending even when a later
			// step returns or throws.
			addPending(purchase);
			String key = session.lookupString(purchase.getProductId());

			String json = new String(Base64.decode(purchase
					.getDeveloperPayload()));
			ServerResponse serverResponse = new ServerResponse(json);

			// Try another read of the cache, just in case the key has changed
			if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(serverResponse.getResultCode())) {
					key = session.lookupString(serverResponse.getResultCode());
			}

			// No key found, either cached or in the server response
			if (TextUtils.isEmpty(key))
					return;

			session.isSupported(key);

			// Same orderId|productId form that onPurchaseResult later splits.
			String sig = purchase.getOrderId() + "|" + purchase.getProductId();

			Bundle iabMessage = new Bundle();
			iabMessage.putInt(InAppBilling.lookupString(0, 12), 2);
			// Field 17 carries the key resolved here. queryListener and verifyListener set
			// appExidV to the same key before calling, so the two agree on those paths.
			iabMessage.putByteArray(InAppBilling.lookupString(0, 17),
							key != null ? key.getBytes() : new String().getBytes());
			iabMessage.putByteArray(InAppBilling.lookupString(0, 21),
							InAppBilling.developerPayload != null ? InAppBilling.developerPayload
									.getBytes() : new String().getBytes());
			iabMessage.putByteArray(InAppBilling.lookupString(0, 18),
							purchase.getProductId() != null ? purchase.getProductId()
									.getBytes() : new String().getBytes());
			iabMessage.putByteArray(InAppBilling.lookupString(0, 23),
							sig.getBytes());
			iabMessage.putByteArray(InAppBilling.lookupString(0, 65),
							purchase.toString().getBytes());
			iabMessage.putByteArray(InAppBilling.lookupString(0, 66),
							purchase.getSignature().getBytes());
			iabMessage.putByteArray(InAppBilling.lookupString(0, 19),
							InAppBilling.lookupString(0, 94).getBytes());
			iabMessage.putInt(InAppBilling.lookupString(0, 14), 2);
			iabMessage.putLong(InAppBilling.lookupString(0, 20),
							purchase.getPurchaseTime());
			iabMessage.putInt(InAppBilling.lookupString(0, 13), 1);
			// Unlike the other senders, a reflection failure here is caught by the method-wide
			// catch.
			java.lang.reflect.Method m = Class.forName(
							InAppBilling.lookupString(5, 131))
							.getMethod(InAppBilling.lookupString(0, 145),
									Bundle.class);
				Bundle result = (Bundle) m.invoke(null, iabMessage);
			
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Called by purchaseResponseListener so cancelListener can pick out the owned purchase.
	 */
	public void setPendingSku(String pendingSku) {
		this.pendingSku = pendingSku;
	}

	@Override
	public boolean onActivityResult(int requestCode, int responseCode,
			android.content.Intent data) {
		
		GMPUtils manager = GMPUtils.getInstance();
		// Set before delegating, so the onResume that follows the returning activity skips its
		// inventory query.
		resultDelivered = true;
		return manager.handleActivityResult(requestCode, responseCode, data);
	}

	@Override
	public void onResume() {
		GMPUtils manager = GMPUtils.getInstance();
		// query owned purchases unless an activity result was just delivered
		if (manager.isSetupDone() && !resultDelivered) {
			manager.queryInventory(InAppBillingPlugin.getActivityContext(), queryListener);
		}
		resultDelivered = false;
	}

	@Override
	public void onPurchaseResult(String result) {
		
		if (TextUtils.isEmpty(result))
			return;
		
		String purchaseId = null;		
		if (result.contains("|")) {
			// split takes a regular expression, so the bar is escaped. "ord-7|gems_100" yields
			// response[0] "ord-7" and response[1] "gems_100", and only the latter is used.
			String[] response =  result.split("\\|");
			String orderId = response[0];
			purchaseId = response[1];
		}
		
		if (!TextUtils.isEmpty(purchaseId)) {
			Purchase purchase = new Purchase();
			purchase.requestId = InAppBilling.requestId;
			purchase.productId = purchaseId;
			GMPUtils manager = GMPUtils.getInstance();
			removePending(purchase);
			// Consumed with a null listener, so the consume result is not observed here.
			manager.consume(InAppBillingPlugin.getActivityContext(), purchase, null);
		}
		InAppBilling.getInstance().storeState(7);
		InAppBilling.getInstance().resetPreferences();
	}

	@Override
	public boolean onStart() {
		// Both queries report through purchaseFlowListener; the second asks for the "subs" item
		// type.
		GMPUtils manager = GMPUtils.getInstance();
		// Check owned items
		manager.queryInventory(InAppBillingPlugin.getActivityContext(), purchaseFlowListener);
		// Check subscriptions
		manager.queryInventory(InAppBillingPlugin.getActivityContext(), purchaseFlowListener,
				"subs");
		return true;
	}

	/**
	 * Resetting and setting the key first is required, because tryDeliverCached reads
	 * store.getName(). The method always returns true whether it delivered from cache or
	 * started a purchase flow.
	 */
	@Override
	public boolean restorePurchase(String sku) {
		
		store.isAvailable();
		
		store.isSupported(sku);
		
		// When the cache misses, the item is neither managed nor a subscription, or status 3 made
		// tryDeliverCached consume the purchase, a fresh purchase flow starts through
		// queryPurchases.
		if (!tryDeliverCached(sku, true)) {
			queryPurchases();
		}
		return true;
	}

	@Override
	public void reportCachedPurchases() {
		
		store.isAvailable();
	
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();

		try {
			if (!purchaseCache.isEmpty()) {

				Iterator<Map.Entry<String, Purchase>> it = purchaseCache.entrySet()
						.iterator();
				json.put(InAppBilling.lookupString(0, 77),
						1);

				while (it.hasNext()) {
					String signature = null;
					ServerResponse serverResponse = null;
					
					Map.Entry<String, Purchase> entry = it.next();
					try {
						Purchase purchase = (Purchase) entry.getValue();
						serverResponse = new ServerResponse(
								new String(Base64.decode(purchase
										.getDeveloperPayload())));
					} catch (Exception ex) {
					}
					
					signature = serverResponse.getSignature();
					
					if (!TextUtils.isEmpty(signature)
							&& signature
									.equals("1")) {
						Purchase purchase = (Purchase) entry.getValue();
						// Each qualifying entry is re-parsed from purchase.toString(). A
						// JSONException here aborts the whole listing, and whatever the JSON
						// object holds at that point is sent.
						JSONObject obj = new JSONObject(purchase.toString());
						array.put(obj);
					}
				}

				if (array.length() > 0)
					json.put(InAppBilling.lookupString(0, 76), array);
				else
					json.put(InAppBilling.lookupString(0, 77), -3);

			} else {
				json.put(InAppBilling.lookupString(0, 77), -3);
			}
		} catch (JSONException ex) {
		}

		// Update bundle fields
		String cachedPurchases = json.toString();

		Bundle iabMessage = new Bundle();
		iabMessage.putInt(InAppBilling.lookupString(0, 12), 17);
		iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.appExidV != null
					? InAppBilling.appExidV.getBytes() 
					: new String().getBytes());	
		iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null
					? InAppBilling.sourceDeviceIdV.getBytes() 
					: new String().getBytes());
		iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null
					? InAppBilling.sourcePlayerIdV.getBytes() 
					: new String().getBytes());
		iabMessage.putInt(InAppBilling.lookupString(0, 14), 2);					
		// Here lookupString(0, 13) holds the JSON text as bytes, where the purchase messages put
		// an int.
		iabMessage.putByteArray(InAppBilling.lookupString(0, 13), cachedPurchases.getBytes());
		
		try {
			java.lang.reflect.Method m = Class.forName(
					InAppBilling.lookupString(5, 131))
					.getMethod(InAppBilling.lookupString(0, 145),
							Bundle.class);
			Bundle result = (Bundle) m.invoke(null, iabMessage);				
		}
		catch (Exception e) {					
		}
		
	}

	@Override
	public void startPurchase(String sku) {
		GMPUtils manager = GMPUtils.getInstance();
		if (InAppBilling.pendingStatus == 0) {
	       	manager.querySkuDetails(InAppBillingPlugin.getActivityContext(), billingListener, sku);
		}
	}

	@Override
	public void reportPurchaseStatus(String sku) {

		store.isAvailable();
		store.isSupported(sku);

		JSONObject json = new JSONObject();

		try {
			if (hasCachedPurchase(sku) && isSubscription(sku)) {
				String key = store.getName();
				Purchase purchase = purchaseCache.get(key);	
				// parse purchase object from serialized json
				JSONObject curAcct = new JSONObject(purchase.toString());
				json.put(InAppBilling.lookupString(0, 75), curAcct);
				json.put(InAppBilling.lookupString(0, 77), 1);			
			}
			else {
				json.put(InAppBilling.lookupString(0, 77), -3);
			}
			
		} catch (JSONException ex) {
		}

        // Sending info about subscription status
        String subscription = json.toString();
        
		Bundle iabMessage = new Bundle();
		iabMessage.putInt(InAppBilling.lookupString(0, 12), 16);
		iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.appExidV != null
					? InAppBilling.appExidV.getBytes() 
					: new String().getBytes());	
		iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null
					? InAppBilling.sourceDeviceIdV.getBytes() 
					: new String().getBytes());
		iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null
					? InAppBilling.sourcePlayerIdV.getBytes() 
					: new String().getBytes());
		iabMessage.putInt(InAppBilling.lookupString(0, 14), 1);
		iabMessage.putByteArray(InAppBilling.lookupString(0, 13), subscription.getBytes());
		
		try {
			java.lang.reflect.Method m = Class.forName(
					InAppBilling.lookupString(5, 131))
					.getMethod(InAppBilling.lookupString(0, 145),
							Bundle.class);
			Bundle result = (Bundle) m.invoke(null, iabMessage);				
		}
		catch (Exception e) {					
		}
	}

	/**
	 * True only when the fields read with lookupString(0, 74) and lookupString(0, 75) are both
	 * "0"; a missing field gives false. Because isManagedItem and isSubscription need "1" in those
	 * fields, a managed item or a subscription never passes this test.
	 */
	public boolean isPurchaseComplete(String sku) {
		String status = store.resolve(sku, InAppBilling.lookupString(0, 74));
		String subscription = store.resolve(sku, InAppBilling.lookupString(0, 75));
		return !TextUtils.isEmpty(status) 
				&& status.equals("0")
				&& !TextUtils.isEmpty(subscription)
				&& subscription.equals("0");
	}			
			
	/**
	 * The same test applied to the store key mapped from sku. An unmapped sku returns false
	 * without reading either field.
	 */
	public boolean isCompletedInStore(String sku) {
		
		String key = ((BillingSession) store).lookupString(sku);

		if (TextUtils.isEmpty(key)) 
			return false;
		
		String status = store.resolve(key, InAppBilling.lookupString(0, 74));
		String subscription = store.resolve(key, InAppBilling.lookupString(0, 75));
		return !TextUtils.isEmpty(status) 
				&& status.equals("0")
				&& !TextUtils.isEmpty(subscription)
				&& subscription.equals("0");
	}
			
	/**
	 * "1" in the field read with lookupString(0, 74) marks a managed item.
	 */
	public boolean isManagedItem(String sku) {
		String managedItem = store.resolve(sku, InAppBilling.lookupString(0, 74));
		return (!TextUtils.isEmpty(managedItem)
				&& managedItem.equals("1"));
	}			
	
	/**
	 * isManagedItem applied to the store key mapped from sku, so purchaseResponseListener can call
	 * it with a product id.
	 */
	public boolean isPendingInStore(String sku) {	
		String key = ((BillingSession) store).lookupString(sku);

		if (TextUtils.isEmpty(key)) 
			return false;
		
		String managedItem = store.resolve(key, InAppBilling.lookupString(0, 74));
		return (!TextUtils.isEmpty(managedItem)
				&& managedItem.equals("1"));
	}
	
	/**
	 * "1" in the field read with lookupString(0, 75) marks a subscription.
	 */
	public boolean isSubscription(String sku) {
		String subscription = store.resolve(sku, InAppBilling.lookupString(0, 75));
		return (!TextUtils.isEmpty(subscription)
				&& subscription.equals("1"));
	}			
	
	/**
	 * Subscription test on the mapped store key; false when the sku has no mapping.
	 */
	public boolean isSubscriptionInStore(String sku) {	
		String key = ((BillingSession) store).lookupString(sku);

		if (TextUtils.isEmpty(key)) 
			return false;
		
		String subscription = store.resolve(key, InAppBilling.lookupString(0, 75));
		return (!TextUtils.isEmpty(subscription)
				&& subscription.equals("1"));
	}	
	
	/**
	 * Records the setup outcome in InAppBilling.pendingStatus on each response: 0 for success, 2
	 * for failure; 1 is never set here. The old value is read before it is overwritten, so
	 * inventory is queried again only when a successful setup follows a non-zero status, such as a
	 * failure cleared by the retry button.
	 */
	BillingCallback connectionListener = new BillingCallback() {
		
		@Override
		public void onResponse(Bundle data) {
			// Result code and message come from keys "a4" and "a5". Every listener below reads
			// this layout, with purchase data under "a7" and signature under "a8".
			BillingError error = new BillingError(data.getInt("a4"), data.getString("a5"));
			int status = 0;
			
			if (error.isSuccess()) {
				GMPUtils manager = GMPUtils.getInstance();
				if (InAppBilling.pendingStatus != 0) {
					manager.queryInventory(InAppBillingPlugin.getActivityContext(), queryListener);
					manager.queryInventory(InAppBillingPlugin.getActivityContext(), cacheListener, "subs");
				}
			} else {
				status = 2;
			}
			InAppBilling.pendingStatus = status;
		}
	};

	/**
	 * Handles the result of the purchase flow that queryPurchases launches, in three branches:
	 * already owned, failure, and success.
	 */
	BillingCallback purchaseResponseListener = new BillingCallback() {
		
		@Override
		public void onResponse(Bundle data) {
			
			BillingError error = new BillingError(data.getInt("a4"), data.getString("a5"));
			String purchaseData = data.getString("a7");
			String purchaseSignature = data.getString("a8");
			
			// Tested before isFailure, so an already-owned response takes this branch whatever
			// isFailure would return. The owned purchase is fetched again by an inventory query
			// and finished by cancelListener when its key matches appExidV.
			if (error.isAlreadyOwned()) {
				GMPUtils manager = GMPUtils.getInstance();
				GMPHelper helper = GMPHelper.getInstance();
				helper.setPendingSku(InAppBilling.appExidV);
				
				// look up the owned purchase and finish it in cancelListener
				manager.queryInventory(InAppBillingPlugin.getActivityContext(), helper.cancelListener);
			} else
			if (error.isFailure()) {
	    		// storeState(8) and resetPreferences come before the report here, in the status-3
	    		// branch below, and in cancelListener's failure branch.
	    		InAppBilling.getInstance().storeState(8);
	    		InAppBilling.getInstance().resetPreferences();

				// The incoming Bundle is cleared and reused for the outgoing message, so the
				// response values above must be read before this point.
				Bundle iabMessage = data;
				iabMessage.clear();
				iabMessage.putInt(InAppBilling.lookupString(0, 12), 2);
				iabMessage.putByteArray(InAppBilling.lookupString(0, 17), InAppBilling.appExidV != null
							? InAppBilling.appExidV.getBytes() : null);				
				iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.developerPayload != null
							? InAppBilling.developerPayload.getBytes() : null);	
				iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null
							? InAppBilling.sourceDeviceIdV.getBytes() : null);
				iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null
							? InAppBilling.sourcePlayerIdV.getBytes() : null);				
				String purchaseError = GMPUtils.getInstance().getResponseDesc(error.responseCode);
				iabMessage.putByteArray(InAppBilling.lookupString(0, 64), purchaseError != null
							? purchaseError.getBytes() : null);
				iabMessage.putInt(InAppBilling.lookupString(0, 63), error.responseCode);
				iabMessage.putInt(InAppBilling.lookupString(0, 14), 2);					
				iabMessage.putInt(InAppBilling.lookupString(0, 13), -3);
				try {
					java.lang.reflect.Method m = Class.forName(
							InAppBilling.lookupString(5, 131))
							.getMethod(InAppBilling.lookupString(0, 145),
									Bundle.class);
					Bundle result = (Bundle) m.invoke(null, iabMessage);				
				}
				catch (Exception e) {					
				}				
			} else {		
				try {
					// A JSONException while parsing drops the response without any report.
					Purchase p = new Purchase(purchaseData, purchaseSignature);
					
					InAppBilling.getInstance().checkOwnedItems();
					
					if (InAppBilling.status != 3) {

						// managed items and subscriptions are cached
						if (isPendingInStore(p.getProductId()) || isSubscriptionInStore(p.getProductId())) {
						// put replaces any earlier entry for the product, unlike the first-wins
						// caching in the query listeners.
						purchaseCache.put(p.getProductId(), p);											
						}
						
					    GMPHelper.getInstance().deliverPurchase(p);
						return;
					}
					
					// With status 3 the purchase is reported as failed with -1008, and is consumed
					// only after that message is sent.
					InAppBilling.getInstance().storeState(8);
					InAppBilling.getInstance().resetPreferences();

					Bundle iabMessage = data;
					iabMessage.clear();
					iabMessage.putInt(InAppBilling.lookupString(0, 12), 2);
					iabMessage.putByteArray(InAppBilling.lookupString(0, 17), InAppBilling.appExidV != null
								? InAppBilling.appExidV.getBytes() : null);				
					iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.developerPayload != null
								? InAppBilling.developerPayload.getBytes() : null);	
					iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null
								? InAppBilling.sourceDeviceIdV.getBytes() : null);
					iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null
								? InAppBilling.sourcePlayerIdV.getBytes() : null);				
					GMPUtils manager = GMPUtils.getInstance();
					String purchaseError = manager.getResponseDesc(-1008);
					iabMessage.putByteArray(InAppBilling.lookupString(0, 64), purchaseError != null
								? purchaseError.getBytes() : null);
					iabMessage.putInt(InAppBilling.lookupString(0, 63), -1008);
					iabMessage.putInt(InAppBilling.lookupString(0, 14), 0);					
					iabMessage.putInt(InAppBilling.lookupString(0, 13), -3);
					try {
						java.lang.reflect.Method m = Class.forName(
								InAppBilling.lookupString(5, 131))
								.getMethod(InAppBilling.lookupString(0, 145),
										Bundle.class);
						Bundle result = (Bundle) m.invoke(null, iabMessage);				
					}
					catch (Exception e) {					
					}
					manager.consume(InAppBillingPlugin.getActivityContext(), p, null);
					
				} catch(JSONException je) {					
				}
			}
		}		
	};
	
	/**
	 * Handles inventory results. A purchase that maps to a store key is delivered once complete.
	 * An unmapped one is cached when its payload message is "1"; otherwise it is retried every
	 * five seconds while the session has no items.
	 */
	BillingCallback queryListener = new BillingCallback() {
		
		@Override
		public void onResponse(Bundle data) {
			
			BillingError error = new BillingError(data.getInt("a4"), data.getString("a5"));
			String purchaseData = data.getString("a7");
			String purchaseSignature = data.getString("a8");
			
			if (error.isSuccess()) {
				try {
					Purchase purchase = new Purchase(purchaseData, purchaseSignature);
					BillingSession session = getStore();
					String key = session.lookupString(purchase.getProductId());
					
					String json = new String(Base64.decode(purchase.getDeveloperPayload()));
					ServerResponse serverResponse = new ServerResponse(json);
					
					// Try another read of the cached purchases, just in case the product id has changed
					if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(serverResponse.getResultCode())) {
						key = session.lookupString(serverResponse.getResultCode());
					}
					
					// No cached purchases found, either cached or in the server response
					if (TextUtils.isEmpty(key)) {
						
						// A payload message of "1" caches the purchase by product id, first entry
						// wins, and ends handling without delivery.
						String responseCode = serverResponse.getMessage();
						if (!TextUtils.isEmpty(responseCode) 
								&& responseCode.equals("1")) {
							// cache it once
							if (!purchaseCache.containsKey(purchase.getProductId()))
								purchaseCache.put(purchase.getProductId(), purchase);
							return;
						}
						session.isAvailable();
						
						// Both branches return, so a non-empty session stops the retry loop
						// whatever the result code.
						if (session.getItemCount() > 0) {
							if (!TextUtils.isEmpty(serverResponse.getResultCode())) {
								return;
							} else {
								return;
							}
						}
						// equivalent to scheduling a timer and passing a task
						int retries = data.getInt("retries", 0);
						data.putInt("retries",retries + 1);
						final Bundle retry = new Bundle(data);
						final BillingCallback callback = this;
						// The retry calls onResponse on a background thread, not the thread of the
						// original callback.
						new Thread(
						    new Runnable() {
						      public void run() {
						    	  try {
						    		  Thread.sleep(5000);
						    	  } catch(Exception e){}
						    	  callback.onResponse(retry);
  						       }
						    }).start();
						
						InAppBilling.getInstance().checkOwnedItems();
						return;
					}					

					InAppBilling.getInstance().checkOwnedItems();

					if (InAppBilling.status == 3)
						return;
					
					if (!TextUtils.isEmpty(key)) {	
						// Written before delivery so deliverPurchase, which derives the same key
						// again, and later messages carrying appExidV name the same store key.
						InAppBilling.appExidV = key;
						InAppBilling.purchasedProductId = purchase.getProductId();
						session.isAvailable();
						session.isSupported(key);
						// Only complete items are delivered here. Managed items and subscriptions
						// fail isPurchaseComplete and are not delivered by this listener.
						if (isPurchaseComplete(key) && !TextUtils.isEmpty(purchase.getProductId())) {
							deliverPurchase(purchase);
						}
					}

				} catch(Exception e) {
				}
			}
		}
	};
		
	/**
	 * Serves the subscription query made after a recovered setup. It stores each successful result
	 * by product id and ignores later results for a product already cached.
	 */
	BillingCallback cacheListener = new BillingCallback() {
		
		@Override
		public void onResponse(Bundle data) {
 
			BillingError error = new BillingError(data.getInt("a4"), data.getString("a5"));
			String purchaseData = data.getString("a7");
			String purchaseSignature = data.getString("a8");
			
			if (error.isSuccess()) {
				try {
					Purchase purchase = new Purchase(purchaseData, purchaseSignature);
					
					// Already received
					if (purchaseCache.containsKey(purchase.getProductId()))
						return;

					purchaseCache.put(purchase.getProductId(), purchase);
					
				} catch(Exception e) {
				}
			}
		}
	};
	
	/**
	 * Follows queryListener step for step, including the five-second background retry, except that
	 * a purchase with a key is delivered without the isPurchaseComplete check.
	 */
	BillingCallback verifyListener = new BillingCallback() {

		@Override
		public void onResponse(Bundle data) {
			
			BillingError error = new BillingError(data.getInt("a4"), data.getString("a5"));
			String purchaseData = data.getString("a7");
			String purchaseSignature = data.getString("a8");
			
			if (error.isSuccess()) {
				try {
					Purchase purchase = new Purchase(purchaseData, purchaseSignature);
					BillingSession session = getStore();
					String key = session.lookupString(purchase.getProductId());
					
					String json = new String(Base64.decode(purchase.getDeveloperPayload()));
					ServerResponse serverResponse = new ServerResponse(json);
					
					// Try another read of the cached purchases, just in case the product id has changed
					if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(serverResponse.getResultCode())) {
						key = session.lookupString(serverResponse.getResultCode());
					}
					
					// No cached purchases found, either cached or in the server response
					if (TextUtils.isEmpty(key)) {
						
						String responseCode = serverResponse.getMessage();
						if (!TextUtils.isEmpty(responseCode) 
								&& responseCode.equals("1")) {
							// cache it once
							if (!purchaseCache.containsKey(purchase.getProductId()))
								purchaseCache.put(purchase.getProductId(), purchase);
							return;
						}
						session.isAvailable();
						
						if (session.getItemCount() > 0) {
							if (!TextUtils.isEmpty(serverResponse.getResultCode())) {
								return;
							} else {
								return;
							}
						}
						// equivalent to scheduling a timer and passing a task
						int retries = data.getInt("retries", 0);
						data.putInt("retries",retries + 1);
						final Bundle retry = new Bundle(data);
						final BillingCallback callback = this;
						new Thread(
						    new Runnable() {
						      public void run() {
						    	  try {
						    		  Thread.sleep(5000);
						    	  } catch(Exception e){}
						    	  callback.onResponse(retry);
  						       }
						    }).start();
						
						InAppBilling.getInstance().checkOwnedItems();
						return;
					}	
					
					InAppBilling.getInstance().checkOwnedItems();

					if (InAppBilling.status == 3)
						return;

					if (!TextUtils.isEmpty(key)) {	
						InAppBilling.appExidV = key;
						InAppBilling.purchasedProductId = purchase.getProductId();
						session.isAvailable();
						session.isSupported(key);
						
						deliverPurchase(purchase);
					}	
					
				} catch(Exception e) {
				}
			}
		}
	};
		
	/**
	 * Handles the startup inventory results requested by onStart. With status 3 it retries once
	 * after ten seconds. Otherwise a keyed managed item or subscription is reported as message
	 * type 6, a keyed complete item is delivered, and an unkeyed purchase is forwarded or
	 * delivered according to its payload message.
	 */
	BillingCallback purchaseFlowListener = new BillingCallback() {
		
		@Override
		public void onResponse(Bundle data) {
			
			BillingError error = new BillingError(data.getInt("a4"), data.getString("a5"));
			String purchaseData = data.getString("a7");
			String purchaseSignature = data.getString("a8");
			
			if (error.isSuccess()) {
				try {
					Purchase purchase = new Purchase(purchaseData, purchaseSignature);
					BillingSession session = getStore();
					String key = session.lookupString(purchase.getProductId());
					
					InAppBilling.getInstance().checkOwnedItems();
					if (InAppBilling.status == 3) {
						// retry once after 10 seconds
						int retries = data.getInt("retries", 0);
						
						// Only a response with retries 0 schedules a retry. The copy carries 1, so
						// if the retried response still sees status 3 it just returns.
						if (retries == 0) {
							data.putInt("retries", retries+1);
							final Bundle retry = new Bundle(data);
							final BillingCallback callback = this;
							
							new Thread(
							    new Runnable() {
							      public void run() {
							    	  try {
							    		  Thread.sleep(10000);
							    	  } catch(Exception e){}
							    	  callback.onResponse(retry);
	  						       }
							    }).start();
						}
						return;
					}
					
					if (!TextUtils.isEmpty(key)) {	
						InAppBilling.appExidV = key;
						session.isAvailable();
						session.isSupported(key);

						// Managed items and subscriptions are reported as owned with message type
						// 6 instead of going through deliverPurchase, so they are not added to
						// pendingKeys here.
						if (isManagedItem(key) || isSubscription(key)) {

							// order id and product id
							String googleOrder = purchase.getOrderId() + "|" + purchase.getProductId();
							
							Bundle iabMessage = data;
							iabMessage.clear();
							iabMessage.putInt(InAppBilling.lookupString(0, 12), 6);
							iabMessage.putByteArray(InAppBilling.lookupString(0, 17), InAppBilling.appExidV != null 
										? InAppBilling.appExidV.getBytes() 
										: new String().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 18), purchase.getProductId() != null 
										? purchase.getProductId().getBytes() 
										: new String().getBytes());	
							iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.developerPayload != null 
										? InAppBilling.developerPayload.getBytes() 
										: new String().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null 
										? InAppBilling.sourceDeviceIdV.getBytes() 
										: new String().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null 
										? InAppBilling.sourcePlayerIdV.getBytes() 
										: new String().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 19), InAppBilling.lookupString(0, 94).getBytes());
							iabMessage.putLong(InAppBilling.lookupString(0, 20), purchase.getPurchaseTime());				
							iabMessage.putByteArray(InAppBilling.lookupString(0, 23), googleOrder.getBytes());				
							iabMessage.putInt(InAppBilling.lookupString(0, 14), 2);
							iabMessage.putByteArray(InAppBilling.lookupString(0, 65), purchase.toString().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 66), purchase.getSignature().getBytes());				
							iabMessage.putInt(InAppBilling.lookupString(0, 13), 2);

							// Sending info about request
							try { 
								java.lang.reflect.Method m = Class.forName(
										InAppBilling.lookupString(5, 131))
													.getMethod(InAppBilling.lookupString(0, 145),
															Bundle.class);
									Bundle result = (Bundle) m.invoke(null, iabMessage);				
							}
							catch (Exception e) {					
							}
						}
						else if (isPurchaseComplete(key) && !TextUtils.isEmpty(purchase.getProductId())) {
							deliverPurchase(purchase);
						}
					} else { // forward receipt response received from store
						// Without a store key, the decoded payload decides. Message "1" forwards
						// the receipt with an empty lookupString(0, 17) field, since no key is
						// known. Message "0" hands the purchase to deliverPurchase, which repeats
						// the key lookup including the result-code fallback. Any other value drops
						// the purchase.
						String json = new String(Base64.decode(purchase.getDeveloperPayload()));
						ServerResponse serverResponse = new ServerResponse(json);
						String responseCode = serverResponse.getMessage();
						if (!TextUtils.isEmpty(responseCode) && responseCode
								.equals("1")) {

							// order id and product id
							String googleOrder = purchase.getOrderId() + "|" + purchase.getProductId();
							
							Bundle iabMessage = data;
							iabMessage.clear();
							iabMessage.putInt(InAppBilling.lookupString(0, 12), 6);
							iabMessage.putByteArray(InAppBilling.lookupString(0, 17), new String().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 18), purchase.getProductId() != null 
										? purchase.getProductId().getBytes() 
										: new String().getBytes());	
							iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.developerPayload != null 
										? InAppBilling.developerPayload.getBytes() 
										: new String().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null 
										? InAppBilling.sourceDeviceIdV.getBytes() 
										: new String().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null 
										? InAppBilling.sourcePlayerIdV.getBytes() 
										: new String().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 19), InAppBilling.lookupString(0, 94).getBytes());
							iabMessage.putLong(InAppBilling.lookupString(0, 20), purchase.getPurchaseTime());				
							iabMessage.putByteArray(InAppBilling.lookupString(0, 23), googleOrder.getBytes());				
							iabMessage.putInt(InAppBilling.lookupString(0, 14), 2);
							iabMessage.putByteArray(InAppBilling.lookupString(0, 65), purchase.toString().getBytes());
							iabMessage.putByteArray(InAppBilling.lookupString(0, 66), purchase.getSignature().getBytes());				
							iabMessage.putInt(InAppBilling.lookupString(0, 13), 2);

							// Sending info about request
							try { 
								java.lang.reflect.Method m = Class.forName(
										InAppBilling.lookupString(5, 131))
													.getMethod(InAppBilling.lookupString(0, 145),
															Bundle.class);
									Bundle result = (Bundle) m.invoke(null, iabMessage);				
							}
							catch (Exception e) {					
							}
						}
						else if (!TextUtils.isEmpty(responseCode) && responseCode.equals("0")
								&& !TextUtils.isEmpty(purchase.getProductId())) {
							deliverPurchase(purchase);
						}
					}					
					
				} catch(Exception e) {
				}
			}
		}
	};
	
	/**
	 * Finishes the owned purchase named through setPendingSku. With status 3 it consumes whichever
	 * purchase arrives. Otherwise only a purchase whose key equals pendingSku is handled, and
	 * pendingSku is then cleared so later results are ignored.
	 */
	BillingCallback cancelListener = new BillingCallback() {
		
		@Override
		public void onResponse(Bundle data) {

			BillingError error = new BillingError(data.getInt("a4"), data.getString("a5"));
			String purchaseData = data.getString("a7");
			String purchaseSignature = data.getString("a8");
			
			if (error.isSuccess()) {
				try {
					Purchase purchase = new Purchase(purchaseData, purchaseSignature);
					BillingSession session = getStore();
					String key = session.lookupString(purchase.getProductId());
					
					InAppBilling.getInstance().checkOwnedItems();
					if (InAppBilling.status == 3) {
						
						GMPUtils manager = GMPUtils.getInstance();
						manager.consume(InAppBillingPlugin.getActivityContext(), purchase, null);
						return;
					}
					
					if (TextUtils.isEmpty(key))
						return;

					// appExidV is overwritten even for purchases that do not match pendingSku.
					InAppBilling.appExidV = key;
					
					// only handle the purchase matching the pending sku
					if (TextUtils.isEmpty(pendingSku) || !key.equals(pendingSku))
						return;
					
					pendingSku = null;
					
					// Only managed items get the type 6 report here. A subscription fails
					// isPurchaseComplete, which needs "0" in the subscription field, so a matching
					// subscription is neither reported nor delivered by this listener.
					if (isManagedItem(key)) {

						// order id and product id
						String googleOrder = purchase.getOrderId() + "|" + purchase.getProductId();
						
						Bundle iabMessage = data;
						iabMessage.clear();
						iabMessage.putInt(InAppBilling.lookupString(0, 12), 6);
						iabMessage.putByteArray(InAppBilling.lookupString(0, 17), InAppBilling.appExidV != null 
									? InAppBilling.appExidV.getBytes() 
									: new String().getBytes());
						iabMessage.putByteArray(InAppBilling.lookupString(0, 18), purchase.getProductId() != null 
									? purchase.getProductId().getBytes() 
									: new String().getBytes());	
						iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.developerPayload != null 
									? InAppBilling.developerPayload.getBytes() 
									: new String().getBytes());
						iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null 
									? InAppBilling.sourceDeviceIdV.getBytes() 
									: new String().getBytes());
						iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null 
									? InAppBilling.sourcePlayerIdV.getBytes() 
									: new String().getBytes());
						iabMessage.putByteArray(InAppBilling.lookupString(0, 19), InAppBilling.lookupString(0, 94).getBytes());
						iabMessage.putLong(InAppBilling.lookupString(0, 20), purchase.getPurchaseTime());				
						iabMessage.putByteArray(InAppBilling.lookupString(0, 23), googleOrder.getBytes());				
						iabMessage.putInt(InAppBilling.lookupString(0, 14), 2);
						iabMessage.putByteArray(InAppBilling.lookupString(0, 65), purchase.toString().getBytes());
						iabMessage.putByteArray(InAppBilling.lookupString(0, 66), purchase.getSignature().getBytes());				
						iabMessage.putInt(InAppBilling.lookupString(0, 13), 2);

						// Sending info about request
						try { 
							java.lang.reflect.Method m = Class.forName(
									InAppBilling.lookupString(5, 131))
												.getMethod(InAppBilling.lookupString(0, 145),
														Bundle.class);
								Bundle result = (Bundle) m.invoke(null, iabMessage);				
						}
						catch (Exception e) {					
						}
					}
					else if (isPurchaseComplete(key) && !TextUtils.isEmpty(purchase.getProductId()))
						deliverPurchase(purchase);

				} catch (JSONException je) {
				} catch(Exception e) {
				}
			}  else {		
		    		// A failed inventory query is reported with 3 under lookupString(0, 14), where
		    		// purchaseResponseListener's failure uses 2.
		    		InAppBilling.getInstance().storeState(8);
		    		InAppBilling.getInstance().resetPreferences();

					Bundle iabMessage = data;
					iabMessage.clear();
					iabMessage.putInt(InAppBilling.lookupString(0, 12), 2);
					iabMessage.putByteArray(InAppBilling.lookupString(0, 17), InAppBilling.appExidV != null
								? InAppBilling.appExidV.getBytes() : null);				
					iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.developerPayload != null
								? InAppBilling.developerPayload.getBytes() : null);	
					iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null
								? InAppBilling.sourceDeviceIdV.getBytes() : null);
					iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null
								? InAppBilling.sourcePlayerIdV.getBytes() : null);				
					String purchaseError = GMPUtils.getInstance().getResponseDesc(error.responseCode);
					iabMessage.putByteArray(InAppBilling.lookupString(0, 64), purchaseError != null
								? purchaseError.getBytes() : null);
					iabMessage.putInt(InAppBilling.lookupString(0, 63), error.responseCode);
					iabMessage.putInt(InAppBilling.lookupString(0, 14), 3);					
					iabMessage.putInt(InAppBilling.lookupString(0, 13), -3);
					try {
						java.lang.reflect.Method m = Class.forName(
								InAppBilling.lookupString(5, 131))
								.getMethod(InAppBilling.lookupString(0, 145),
										Bundle.class);
						Bundle result = (Bundle) m.invoke(null, iabMessage);				
					}
					catch (Exception e) {					
					}				
			}
		}
	};

	/**
	 * Turns the sku-details result requested by startPurchase into message type 15. On success the
	 * details string is sent as bytes; on failure an empty array is sent.
	 */
	BillingCallback billingListener = new BillingCallback() {
		
		@Override
		public void onResponse(Bundle data) {

			BillingError error = new BillingError(data.getInt("a4"), data.getString("a5"));
			// Read before the Bundle is cleared and reused below.
			String details = data.getString(InAppBilling.lookupString(0, 25));
			
			Bundle iabMessage = data;
			iabMessage.clear();
			iabMessage.putInt(InAppBilling.lookupString(0, 12), 15);
			iabMessage.putByteArray(InAppBilling.lookupString(0, 21), InAppBilling.appExidV != null
						? InAppBilling.appExidV.getBytes() 
						: new String().getBytes());
			iabMessage.putByteArray(InAppBilling.lookupString(0, 28), InAppBilling.sourceDeviceIdV != null
						? InAppBilling.sourceDeviceIdV.getBytes() 
						: new String().getBytes());
			iabMessage.putByteArray(InAppBilling.lookupString(0, 22), InAppBilling.sourcePlayerIdV != null
						? InAppBilling.sourcePlayerIdV.getBytes() 
						: new String().getBytes());
			iabMessage.putInt(InAppBilling.lookupString(0, 14), 1);
			iabMessage.putByteArray(InAppBilling.lookupString(0, 13), error.isSuccess()
						? details.getBytes() 
						: new String().getBytes());
			
			try {
				java.lang.reflect.Method m = Class.forName(
						InAppBilling.lookupString(5, 131))
						.getMethod(InAppBilling.lookupString(0, 145),
								Bundle.class);
				Bundle result = (Bundle) m.invoke(null, iabMessage);				
			}
			catch (Exception e) {					
			}
		}
	};

}
