/*
 * getData passes each command bundle to the singleton's handleRequest. That method copies the
 * bundle's arguments into static fields, runs most commands on a new thread through
 * dispatchCommand, and writes synchronous replies into the same bundle through fillBundle. Every
 * key, class name and request goes through nativeSendData, mostly via lookupString. storeState
 * keeps purchase progress encrypted in preferences, and readSupportFlag and restoreSettings read
 * it back. queryPurchases fills ownedSkus from a server reply, and checkOwnedItems sets status by
 * matching salted hashes of system task entries against that list. Command 0 (startService) sets
 * userSalt and, like command 7, creates the session that command 2 uses.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.DefReader;
import com.solsatra.android.ANMP.GloftHOHM.billing.common.StringEncrypter;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {
	/**
	 * Created on demand as a GMPHelper over session by commands 1, 2 and 7; commands 10, 11 and 12
	 * do nothing while it is still null.
	 */
	private BillingHelper billingHelper;
	public BillingSession session;
	/**
	 * Items accepted from a server reply. Empty means not loaded yet, so queryPurchases posts only
	 * while it is empty, and checkOwnedItems starts a query instead of scanning.
	 */
	private ArrayList<String> ownedSkus = new ArrayList<String>();
	/**
	 * Set by startService and appended to each task string before hashing in checkOwnedItems.
	 */
	private String userSalt = null;
	private String packageHash = null;
	public static int pendingStatus = -1;
	/**
	 * Set to 3 by checkOwnedItems on a match, on empty data or on failure, and by queryPurchases
	 * on a rejected reply; otherwise checkOwnedItems copies pendingStatus into it.
	 */
	public static int status = -1;
	static boolean bDemoMode;
	static String sku;
	static String sourcePrintObfus;
	static String requestId;
	static String pendingSignature;
	static String appExidV;
	static String sourcePlayerIdV;
	static String sourceDeviceIdV;
	static String sourceOrderId;
	static String purchasedProductId;
	static boolean initialized = false;
	static int command;
	static String developerPayload;
	static int step;
	static boolean appResumed;
	private static String cachedPublicKey;
	
	/**
	 * Synchronized, so the threads that handleRequest and startService start run commands one at a
	 * time. Returns true for 1, 2, 3, 7, 10, 11 and 12, and false for anything else.
	 */
	private synchronized boolean dispatchCommand(int command) {
		InAppBilling.command = command;
		// Command 2: if the stored support flag is set, saved settings are restored and steps 1,
		// 2, 3, 5 and 6 resume through onBillingEvent(3). Otherwise checkOwnedItems sets status,
		// which then picks restorePurchase or onBillingEvent(2 or 1).
		if (command == 2) {
			// Any exception, a null session included, is swallowed and true is still returned.
			try {
				if (billingHelper == null) {
					billingHelper = new GMPHelper(session);
				}
				if(readSupportFlag()) {
					restoreSettings();
					// With the flag set but any other step, such as 0 or 4, nothing is called.
					if (step == 1 || step == 2 || step == 5 || step == 3 || step == 6) {
						billingHelper.onBillingEvent(3, appExidV);
						return true;
					}
				} else {
					session.setAppExid(appExidV);
					// On a first call ownedSkus is still empty, so this only starts a background
					// query and sets status 3 for the branches below.
					checkOwnedItems();
					// Purchase starts only when checkOwnedItems left status other than 3 and
					// pendingStatus is still 0. With status 3 or pendingStatus 2 the purchase goes
					// through onBillingEvent(1).
					if (status != 3
							&& pendingStatus == 0) {
						billingHelper.restorePurchase(appExidV);
					} else if (pendingStatus == 1) {
						billingHelper.onBillingEvent(2, appExidV);
					} else if (status == 3 || pendingStatus == 2) {
						billingHelper.onBillingEvent(1, appExidV);
					}
				}

			} catch (Exception e) {
			}
			return true;
		}
		if (command == 1) {
			try {
				if (billingHelper == null) {
					billingHelper = new GMPHelper(session);
				}
				billingHelper.onStart();
			} catch (Exception e) {
			}
			return true;
		}
		if (command == 3) {
			billingHelper.onPurchaseResult(sku);
			return true;
		}
		if (command == 7) {
			if (session == null) {
				session = new BillingSession();
			}
			if (billingHelper == null) {
				billingHelper = new GMPHelper(session);
			}
			billingHelper.reportCachedPurchases();
			return true;
		}
		if (command == 10) {
			if(billingHelper != null){
				billingHelper.startPurchase(developerPayload);
			}
			return true;
		}
		if (command == 11) {
			if(billingHelper != null){
				billingHelper.reportPurchaseStatus(appExidV);
			}
			return true;
		}
		if (command == 12) {
			if(billingHelper != null){
				billingHelper.refreshSession();
			}
			return true;
		}
		return false;
	}

	// adds the reply for the command to the request bundle itself
	private Bundle fillBundle(int command, Bundle args) {
		Bundle reply = args;

		// Starts at 0 and becomes 1 in any of these cases: the launcher query is empty, a launcher
		// package name contains any comma-separated entry of lookupString(0, 223), the process
		// list is empty, a process name equals an entry, or any step throws. Example: entry "abc"
		// matches package "x.abc.y" among launchers, but among processes it matches only one named
		// exactly "abc".
		if (command == 13) {

			try {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				reply.putInt(InAppBilling.lookupString(0, 13), 0);
				String sRestrictiveAppSignature = InAppBilling.lookupString(0, 223);

				List<String> serviceProcesses = new ArrayList<String>();
				List<?> packages = null;
				Object mngr = null;
				List<?> list = null;
				Field f_applicationInfo = null;
				Object applicationInfo = null;
				Class<?> cl_applicationInfo = null;
				Field f_packageName = null;
				String packageName = null;

				Class<?> clazz_mngr = Class.forName(InAppBilling.lookupString(0, 206));
				Method mtd_getManager = clazz_mngr
						.getMethod(InAppBilling.lookupString(0, 224));
				// The manager comes from a no-argument method named by lookupString(0, 224),
				// invoked on the activity from getActivityContext.
				mngr = mtd_getManager
						.invoke(InAppBillingPlugin.getActivityContext());

				Class<?> clazz_am = mngr.getClass();
				Method m_getRunningProcesses = clazz_am.getMethod(
						InAppBilling.lookupString(0, 225), int.class);
				packages = (List<?>) m_getRunningProcesses.invoke(mngr, 0);
				Method method_queryIntentActivities = clazz_am
						.getMethod(InAppBilling.lookupString(0, 226),
								Intent.class, int.class);
				list = (List<?>) method_queryIntentActivities
						.invoke(mngr, mainIntent, 0);
				// a listed signature among launchers or processes marks the reply with 1
				if (list.size() == 0) {
					reply.putInt(InAppBilling.lookupString(0, 13), 1);
				} else {
					for (Object element : list) {
						// Field handles are looked up on the first element and reused, so every
						// element is assumed to share that element's class.
						if (cl_applicationInfo == null) {
							f_applicationInfo = element.getClass().getField(
									InAppBilling.lookupString(0, 221));
						}
						applicationInfo = (Object) f_applicationInfo
								.get(element);
						if (f_packageName == null) {
							cl_applicationInfo = applicationInfo.getClass();
							f_packageName = cl_applicationInfo
									.getField(InAppBilling.lookupString(0, 222));
						}
						packageName = (String) f_packageName
								.get(applicationInfo);
						String[] list1 = sRestrictiveAppSignature.split(",");
						for (String s : list1) {
							if (packageName.contains(s)) {
								reply.putInt(InAppBilling.lookupString(0, 13), 1);
							}
						}
					}
				}
				Class<?> processInfo = null;
				Field f_process = null;
				for (Object element2 : packages) {
					if (processInfo == null) {
						processInfo = element2.getClass();
						f_process = processInfo.getField(InAppBilling
								.lookupString(0, 220));
					}
					serviceProcesses.add((String) f_process.get(element2));
				}
				if (serviceProcesses.isEmpty()) {
					reply.putInt(InAppBilling.lookupString(0, 13), 1);
				}
				String[] signatures = sRestrictiveAppSignature.split(",");
				for (String s : signatures) {
					if (serviceProcesses.contains(s)) {
						reply.putInt(InAppBilling.lookupString(0, 13), 1);
					}
				}
			} catch (Exception e) {
				// Any failure reports 1 rather than leaving 0.
				reply.putInt(InAppBilling.lookupString(0, 13), 1);
			}
		}
		if (command == 9) {
			byte[] byteData = new String().getBytes();
			// For a default locale of en_US the reply holds the bytes of "en_US@currency=".
			String currencyLocale = Locale.getDefault().toString()
					+ "@currency=";

			if (currencyLocale != null) {
				byteData = currencyLocale.getBytes();
			}
			reply.putByteArray(
					InAppBilling.lookupString(0, 13), byteData);
		}

		if (command == 8) {
			// The reply is an empty byte array when there is no helper yet or its name is null.
			byte[] byteData = new String().getBytes();
			if (billingHelper != null) {
				String s = billingHelper.getName();
				if (s != null) {
					byteData = s.getBytes();
				}
			}
			reply.putByteArray(
					InAppBilling.lookupString(0, 13), byteData);
		}

		return reply;
	}

	public static String lookupString(int type, int index) {
		Bundle args = new Bundle();
		args.putInt("O", type); // operation
		args.putInt("I", index); // index
		Bundle result = nativeSendData(args);

		if (result != null) {
			return result.getString("R");
		} else {
			return null;
		}
	}

	/**
	 * Sends opcode, randNum and optional data. appSign is required: without it "" is returned and
	 * the native layer is never called. Returns null when the native call gives no bundle.
	 */
	public static String sendRequest(int opcode, String data, int randNum,
			String appSign) {

		Bundle bundle = new Bundle();
		bundle.putInt("O", opcode);
		bundle.putInt("I", randNum);
		if (data != null) {
			bundle.putByteArray(InAppBilling.lookupString(0, 34), data.getBytes());
		}
		if (appSign == null) {
			return "";
		}
		bundle.putByteArray(
				InAppBilling.lookupString(0, 17), appSign.getBytes());
		Bundle result = nativeSendData(bundle);

		if (result != null) {
			return result.getString("R");
		} else {
			return null;
		}
	}

	/**
	 * Like sendRequest without the number, but it needs both secret and appSign; if either is null
	 * it returns "" before the native call, while data stays optional.
	 */
	public static String sendSignedRequest(int opcode, String data, String secret,
			String appSign) {

		Bundle bundle = new Bundle();
		bundle.putInt("O", opcode);
		if (data != null) {
			bundle.putByteArray(InAppBilling.lookupString(0, 34), data.getBytes());
		}
		if (secret == null) {
			return "";
		}
		bundle.putByteArray(InAppBilling.lookupString(0, 33), secret.getBytes());

		if (appSign == null) {
			return "";
		}
		bundle.putByteArray(
				InAppBilling.lookupString(0, 17), appSign.getBytes());
		Bundle result = nativeSendData(bundle);

		if (result != null) {
			return result.getString("R");
		} else {
			return null;
		}
	}

	/**
	 * Sends opcode with a length, a start position and an optional secret; unlike the other
	 * senders it always reaches the native layer.
	 */
	public static String sendSegmentRequest(int opcode, int length, int start,
			String secret) {

		Bundle bundle = new Bundle();
		bundle.putInt("O", opcode);
		bundle.putInt("L", length);
		bundle.putInt("S", start);
		if (secret != null) {
			bundle.putByteArray(InAppBilling.lookupString(0, 33), secret.getBytes());
		}
		Bundle result = nativeSendData(bundle);

		if (result != null) {
			return result.getString("R");
		} else {
			return null;
		}
	}

	/**
	 * Decrypts the preference that storeState writes under IAB_D, splits it on the IAB_C separator
	 * (split treats it as a regular expression) and parses the first field, which storeState
	 * always writes as "true". Any exception gives false, and Boolean parsing gives false for
	 * anything but "true" in any letter case.
	 */
	private boolean readSupportFlag() {
		boolean support = false;
		try {
			String obfusKey = StringEncrypter.getString(R.string.IAB_A);
			String packageName = StringEncrypter.getString(R.string.IAB_Q);
			StringEncrypter dpl = new StringEncrypter(obfusKey, packageName);
			String key = StringEncrypter.getString(R.string.IAB_D);
			String name = StringEncrypter.getString(R.string.IAB_B);
			String s = SUtils.getPreferenceString(key, name);
			s = dpl.decrypt(s);

			key = StringEncrypter.getString(R.string.IAB_C);
			String[] list = s.split(key);
			support = new Boolean(list[0]).booleanValue();
		} catch (Exception e) {
		}
		return support;
	}

	/**
	 * Must run before buildRequestJson, which sends packageHash; queryPurchases calls it every
	 * time.
	 */
	private void loadPackageHash() {
		packageHash = lookupString(18, 1);

	}

	/**
	 * Routes a request bundle to the singleton's handleRequest and returns its reply.
	 */
	public static Bundle getData(Bundle data) {
		InAppBilling iabServer = InAppBilling.getInstance();
		return iabServer.handleRequest(data);
	}

	public static InAppBilling getInstance() {
		if (instance == null)
			instance = new InAppBilling();
		return instance;
	}

	public BillingHelper getBillingHelper() {
		return billingHelper;
	}

	/**
	 * On the first call, decrypts the key text with DefReader. If that yields null it falls back
	 * to the literal below, and it caches whichever it got so later calls skip both.
	 */
	public static String gk() {
		if (InAppBilling.cachedPublicKey == null)
			InAppBilling.cachedPublicKey = DefReader
					.getInstance()
					.decryptAes("LkQsdcbADm3B5+jqrEwSbLMyW9oqrqOv0W8QcXJdNUZlp6tVYuMgkmBdirf31ji/xetv4zXuH6ZUFHtCBc8iWT2gShSuVuR/5ArtpxDaLD3/KAzXPYPcPz5qxXPogB/P/Uc/y+s9hVzXTTh2pwWzK4h4uTVjoilWVc52p3EXcel45RWIoFCViEImQ8Kd4390MzJjN8OBtVieh1hHm+IeWNZrbVtziCe4oQ4ixPqLQaoYI62P912C6nE3eQBVxntZkGyLLaPFDfnA62zbEDsqPudU699Bg6iBRfGPGBCgaYPkKAr6F1z//BryOEFvQj5YeqiDR8Tiro6/lvYcwA/L4rCj3Om5ZflPCukry1twa2OuZJAyOTgKsQaYRopzHUcqwewZVg3LYaaXpg4lSRhbKlurmPaqbJPncmLTbBFHLJzVq2pfU4+wxbxxxvesothxq9xU2qZwSr5ZzQtcrnVKbj/qlz/gL0XZACsdsuRSuppQvppHXeSwgUCJ4/uTSSUsBKXpYb/crxb0LLuN78KAsQ==",
									"HOHM");
		if (InAppBilling.cachedPublicKey == null)
			InAppBilling.cachedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0apk+aD46nv4t2utni2rYmToO0pFHM9UlqohWyCvaYQo18ElxTRyPLN5cHpyypZltSPNx+QnlZYV9aM/CVoKgTH58djTrnIok8YABn1tz89nHR9wsP5Akz5js3E2AaiJLWm/HsAuERH3pLg/oHoWTBBr0+iXuWUGeLH0KATN/6STKLNZLpdXyHXyQayUzFdSuYKOOnxHVJX79ty5kluCqRlSpfHHOd93lKi6L8+p92RB9pwcXeEjjHfAw7EGzdS7slkE1na/L75TcoBNhQxG9RdvZfnXfWnHJ07n+051qlVwF7FXgbpHrnOpC9uJOFjrSJa+VM25pQfymmzoR6LEDwIDAQAB";
		return InAppBilling.cachedPublicKey;
	}

	/**
	 * Builds the query body from four fields keyed by lookupString(0, 119) to (0, 122), filled
	 * from native lookups and packageHash. Returns null when the lookupString(19, 2) value is
	 * empty or a JSON error occurs, which makes queryPurchases retry.
	 */
	private String buildRequestJson() {
		JSONObject body = new JSONObject();
		try {
			String playerId = lookupString(19, 2);
			if (TextUtils.isEmpty(playerId)) {
				return null;
			}
			body.put(InAppBilling.lookupString(0, 119), playerId);
			body.put(InAppBilling.lookupString(0, 120),
					lookupString(20, 3));
			body.put(InAppBilling.lookupString(0, 121),
					lookupString(21, 4));
			body.put(InAppBilling.lookupString(0, 122), packageHash);
			return body.toString();
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Retries itself every 5 seconds on a new thread until both the base URL and the request body
	 * are available, then posts only while ownedSkus is empty. The callback acts only when a5
	 * equals 1. A missing or empty signature in the a7 JSON sets status 3. Otherwise a
	 * reflectively loaded static method checks the a4 items, packageHash and the signature, and an
	 * R result of 0 loads the items into ownedSkus.
	 */
	private void queryPurchases() {
		String baseUrl = lookupString(23, 2);
		loadPackageHash();
		String requestJSON = buildRequestJson();
		if (TextUtils.isEmpty(requestJSON) || TextUtils.isEmpty(baseUrl)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(5 * 1000);
					} catch (Exception e) {
					}
					queryPurchases();
				}
			}).start();
			return;
		}
		String endPoint = baseUrl
				+ lookupString(0, 127);

		if (ownedSkus.isEmpty()) {
			// Copied so the callback uses the hash sent with this request even if a later call
			// reloads packageHash.
			final String finalPackageHash = packageHash;
			BillingStore.getInstance().post(endPoint, null, requestJSON,
					new BillingCallback() {

						@Override
						public void onResponse(Bundle data) {
							final int errorCode = data
									.getInt("a5");
							if (errorCode == 1) {
								String items = data
										.getString("a4");
								String responseData = data
										.getString("a7");
								String signature = "";
								try {
									JSONObject json = new JSONObject(
											responseData);
									signature = json.getString(InAppBilling
											.lookupString(0, 123));
								} catch (JSONException e) {
									status = 3;
									return;
								}
								if (TextUtils.isEmpty(signature)){
									status = 3;
									return;
								}
								// Command 22 goes under the same key that handleRequest reads its
								// command from, so the target method receives a bundle of the same
								// shape.
								int fun = 22;
								byte data_[] = new String().getBytes();

								android.os.Bundle args = new Bundle();
								args.putInt(
										InAppBilling.lookupString(0, 12), fun);
								args.putByteArray(
										InAppBilling.lookupString(0, 110),
										(items != null) ? items.getBytes()
												: data_);
								args.putByteArray(
										InAppBilling.lookupString(0, 111),
										(finalPackageHash != null) ? finalPackageHash
												.getBytes() : data_);
								args.putByteArray(
										InAppBilling.lookupString(0, 112),
										(signature != null) ? signature
												.getBytes() : data_);
								Bundle bundle = null;
								int ver = -1;
								try {
									Class<?> cls = Class
											.forName(InAppBilling
													.lookupString(5, 131));
									Method m = cls
											.getMethod(
													InAppBilling
															.lookupString(0, 145),
													new Class[] { Bundle.class });
									bundle = (Bundle) m.invoke(null,
											new Object[] { args });
									ver = bundle.getInt("R");
								} catch (Exception e) {
									// If the class or method can't be found or the call fails, the
									// reply is dropped and ownedSkus and status stay untouched.
									return;
								}
								if (ver == 0) {
									try {
										JSONArray json = new JSONArray(items);
										for (int i = 0; i < json.length(); i++) {
											ownedSkus.add(json.getString(i));
										}
										return;
									} catch (JSONException e) {
									}
								} else {
									// Any R other than 0, for example 1, rejects the reply and
									// also clears the list.
									status = 3;
								}
								ownedSkus.clear();
							}
						}
					});
		}
	}

	public static InAppBilling instance;

	public static void init(Context _context) {
		SUtils.setContext(_context);

		if (initialized) {
			return;
		}
		initialized = true;
	}

	public static native void nativeInit(Context _context);

	public static native Bundle nativeSendData(Bundle b);

	/**
	 * Reads the command from the key lookupString(0, 12) and stores its arguments in static fields
	 * before any thread starts, so dispatchCommand sees them. Command 0 runs startService on the
	 * calling thread, and 1, 2, 3, 7, 10, 11 and 12 each get a new thread. The reply is built at
	 * once without waiting for that thread. Example: a command 2 bundle stores its appExid, starts
	 * a thread and comes back unchanged, since fillBundle answers only 8, 9 and 13.
	 */
	public Bundle handleRequest(final Bundle args) {
		final int command = args
				.getInt(InAppBilling.lookupString(0, 12));
		if (command == 2
				|| command == 11) {
			appExidV = args.getString(InAppBilling.lookupString(0, 17));
		}

		if (command == 10) {
			developerPayload = args.getString(InAppBilling.lookupString(0, 21));
		}

		if (command == 3) {
			sku = args.getString(InAppBilling.lookupString(0, 23));
			requestId = args.getString(InAppBilling.lookupString(0, 17));
		}
		if ((command == 0)) {
			InAppBilling.getInstance().startService();
		}

		if (command == 2 || command == 1
				|| command == 7
				|| command == 3
				|| command == 10
				|| command == 11
				|| command == 12) {
			new Thread(new Runnable() {
				public void run() {
					try {
						dispatchCommand(command);
					} catch (Exception e) {
					}
				};
			}).start();

		}

		return fillBundle(command, args);
	}

	/**
	 * Reads the same flag as readSupportFlag and treats any failure as false. When the flag is
	 * true, it decrypts six more preferences into the static fields and sets the session's
	 * appExid. Of these keys storeState writes only IAB_F and IAB_K. It throws when the step value
	 * is not a number, and it needs session to exist.
	 */
	void restoreSettings() {
		String obfusKey = StringEncrypter.getString(R.string.IAB_A);
		String packageName = StringEncrypter.getString(R.string.IAB_Q);
		StringEncrypter dpl = new StringEncrypter(obfusKey, packageName);
		String key = StringEncrypter.getString(R.string.IAB_D);
		String name = StringEncrypter.getString(R.string.IAB_B);
		String s = SUtils.getPreferenceString(key, name);
		boolean storedFirstRun;
		try {
			s = dpl.decrypt(s);
			key = StringEncrypter.getString(R.string.IAB_C);
			String[] list = s.split(key);
			storedFirstRun = new Boolean(list[0]).booleanValue();
		} catch (Exception e) {
			storedFirstRun = false;
		}
		if (storedFirstRun) {
			key = StringEncrypter.getString(R.string.IAB_E);
			name = StringEncrypter.getString(R.string.IAB_B);
			s = dpl.decrypt(SUtils.getPreferenceString(key, name));
			developerPayload = s;

			key = StringEncrypter.getString(R.string.IAB_F);
			name = StringEncrypter.getString(R.string.IAB_B);
			s = dpl.decrypt(SUtils.getPreferenceString(key, name));
			appExidV = s;

			key = StringEncrypter.getString(R.string.IAB_G);
			name = StringEncrypter.getString(R.string.IAB_B);
			s = dpl.decrypt(SUtils.getPreferenceString(key, name));
			sourcePlayerIdV = s;

			key = StringEncrypter.getString(R.string.IAB_H);
			name = StringEncrypter.getString(R.string.IAB_B);
			s = dpl.decrypt(SUtils.getPreferenceString(key, name));
			sourceDeviceIdV = s;

			key = StringEncrypter.getString(R.string.IAB_K);
			name = StringEncrypter.getString(R.string.IAB_B);
			s = dpl.decrypt(SUtils.getPreferenceString(key, name));
			step = Integer.parseInt(s);

			key = StringEncrypter.getString(R.string.IAB_M);
			name = StringEncrypter.getString(R.string.IAB_B);
			s = dpl.decrypt(SUtils.getPreferenceString(key, name));
			sourceOrderId = s;

			InAppBilling.getInstance().session.setAppExid(appExidV);
		}

	}

	/**
	 * Persists true, appExid and nextStep, joined by the separator and encrypted, under the key
	 * readSupportFlag and restoreSettings read, plus appExid and nextStep under their own keys for
	 * restoreSettings. The other strings built here are never stored.
	 */
	public void storeState(int nextStep) {
		String obfusKey = StringEncrypter.getString(R.string.IAB_A);
		String packageName = StringEncrypter.getString(R.string.IAB_Q);
		StringEncrypter dpl = new StringEncrypter(obfusKey, packageName);

		// only the state built into originalString is stored
		String[] flags = new String[3];
		flags[0] = new Boolean(true).toString();
		flags[1] = new Boolean(false).toString();
		String unusedState1 = flags[1] + StringEncrypter.getString(R.string.IAB_C) + dpl.buildCode()
				+ StringEncrypter.getString(R.string.IAB_C) + flags[0];
		flags[2] = new Boolean(false).toString();
		String unusedState2 = flags[2] + StringEncrypter.getString(R.string.IAB_C) + dpl.buildCode()
				+ StringEncrypter.getString(R.string.IAB_C) + flags[1];

		String key = StringEncrypter.getString(R.string.IAB_D);

		String originalString = flags[0] + StringEncrypter.getString(R.string.IAB_C)
				+ appExidV + StringEncrypter.getString(R.string.IAB_C)
				+ nextStep;
		String unusedState3 = flags[0] + StringEncrypter.getString(R.string.IAB_C) + dpl.buildCode()
				+ StringEncrypter.getString(R.string.IAB_C) + flags[0];

		originalString = dpl.encrypt(originalString);
		SUtils.setPreference(key, originalString, StringEncrypter.getString(R.string.IAB_B));
		SUtils.setPreference(StringEncrypter.getString(R.string.IAB_F), dpl.encrypt(appExidV), StringEncrypter.getString(R.string.IAB_B));
		SUtils.setPreference(StringEncrypter.getString(R.string.IAB_K), dpl.encrypt("" + nextStep), StringEncrypter.getString(R.string.IAB_B));
	}

	/**
	 * Writes plain resource text, not encrypted, under IAB_D, IAB_E, IAB_F and IAB_G; "true" under
	 * IAB_H; 0 under IAB_K; and "false" under IAB_I and IAB_N, all in the IAB_B preferences. After
	 * this, readSupportFlag decrypts the IAB_R text rather than a record from storeState.
	 */
	public void resetPreferences() {
		Boolean networkFlag = new Boolean(false);
		Boolean deviceFlag = new Boolean(true);
		String key = StringEncrypter.getString(R.string.IAB_D);
		String name = StringEncrypter.getString(R.string.IAB_B);
		SUtils.setPreference(key, SUtils.getContext().getString(R.string.IAB_R), name);

		key = StringEncrypter.getString(R.string.IAB_E);
		name = StringEncrypter.getString(R.string.IAB_B);
		SUtils.setPreference(key, SUtils.getContext().getString(R.string.IAB_AU), name);

		key = StringEncrypter.getString(R.string.IAB_F);
		name = StringEncrypter.getString(R.string.IAB_B);
		SUtils.setPreference(key, SUtils.getContext().getString(R.string.IAB_AU), name);

		key = StringEncrypter.getString(R.string.IAB_G);
		name = StringEncrypter.getString(R.string.IAB_B);
		SUtils.setPreference(key, SUtils.getContext().getString(R.string.IAB_AU), name);

		key = StringEncrypter.getString(R.string.IAB_H);
		name = StringEncrypter.getString(R.string.IAB_B);
		SUtils.setPreference(key, deviceFlag.toString(), name);

		key = StringEncrypter.getString(R.string.IAB_K);
		name = StringEncrypter.getString(R.string.IAB_B);
		SUtils.setPreference(key, 0, name);

		key = StringEncrypter.getString(R.string.IAB_I);
		name = StringEncrypter.getString(R.string.IAB_B);
		SUtils.setPreference(key, networkFlag.toString(), name);

		key = StringEncrypter.getString(R.string.IAB_N);
		name = StringEncrypter.getString(R.string.IAB_B);
		SUtils.setPreference(key, networkFlag.toString(), name);
	}

	/**
	 * With ownedSkus empty, this starts a background query and sets status 3 at once. Otherwise
	 * status starts as pendingStatus and becomes 3 in any of these cases: a salted hash of an
	 * entry from either reflective task list is in ownedSkus, the second list is empty, or any
	 * step throws. Example: pendingStatus 0 with no match leaves status 0, which lets
	 * dispatchCommand call restorePurchase.
	 */
	public void checkOwnedItems() {
		if (ownedSkus.isEmpty()) {
			queryPurchases();
			status = 3;
			return;
		}
		try {
			status = pendingStatus;
			Class<?> cls = Class.forName(InAppBilling.lookupString(0, 206));
			Method m = cls
					.getMethod(InAppBilling.lookupString(0, 208), String.class);

			Object obj = m.invoke(InAppBillingPlugin.getActivityContext(),
					Context.ACTIVITY_SERVICE);
			Class<?> clazz = obj.getClass();
			Method mm = clazz.getMethod(InAppBilling.lookupString(0, 209),
					int.class);

			List<?> Tasks = (List<?>) mm.invoke(obj,
					Integer.MAX_VALUE);

			// Only on SDK 25 or lower is the first list scanned; there a null or empty first list
			// ends the check with status still equal to pendingStatus.
			if (Build.VERSION.SDK_INT <= 25) {
				if (Tasks == null) {
					return;
				}
				if (Tasks.isEmpty() == true) {
					return;
				}
				Field field = Tasks.get(0).getClass().getField(
						InAppBilling.lookupString(0, 212));
				Method baseIntentGetter = null;
				Class<?> intentClazz = null;

				for (Object element : Tasks) {
					Object baseIntent = (Object) field.get(element);
					if (intentClazz == null) {
						intentClazz = baseIntent.getClass();
						baseIntentGetter = intentClazz
								.getMethod(InAppBilling.lookupString(0, 210));
					}
					Object intent = baseIntentGetter
							.invoke(baseIntent);
					// Hashes the intent's string form plus userSalt; a null userSalt is appended
					// as the text "null".
					String componentName = BillingStore.getInstance().hash(
							intent + userSalt);
					if (ownedSkus.contains(componentName)) {
						status = 3;
						return;
					}
				}
				// without a match the second task list is checked as well
			}
			Method method2 = clazz.getMethod(InAppBilling.lookupString(0, 211));
			Tasks.clear();
			Tasks = (List<?>) method2.invoke(obj);
			if (Tasks == null || Tasks.isEmpty() == true) {
				status = 3;
				return;
			}
			Field field = Tasks.get(0).getClass().getField(
					InAppBilling.lookupString(0, 213));
			for (Object element : Tasks) {
				Object baseIntent = (Object) field.get(element);

				String componentName = BillingStore.getInstance().hash(
						baseIntent + userSalt);
				if (ownedSkus.contains(componentName)) {
					status = 3;
					return;
				}

			}

		} catch (Exception e2) {
			status = 3;
		}

	}

	/**
	 * Starts queryPurchases on a background thread after a 2 second wait, then sets userSalt and
	 * creates session on the calling thread. While pendingStatus is -1 it also posts command 1 to
	 * the main looper.
	 */
	public void startService() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2 * 1000);
				} catch (Exception e) {
				}
				queryPurchases();
			}
		}).start();
		userSalt = lookupString(0, 128);
		if (session == null) {
			session = new BillingSession();
		}

		if (InAppBilling.pendingStatus == -1) {
			new Handler(Looper.getMainLooper()).post(
					new Runnable() {
						public void run() {
							try {
								dispatchCommand(1);
							} catch (Exception e) {
							}
						}
					});
		}
	}

}
