/*
 * Gathers device, SIM, network, locale and identifier data into static fields and serves it
 * through mostly static getters. loadDeviceInfo, run by the constructor or init, first starts the
 * advertising-id lookup on a worker thread. It then gets the telephony and connectivity services,
 * fills each carrier field once with the SIM state text as fallback, draws fresh random codes and
 * asks the UI thread for the WebView user agent, so googleAdId and userAgent may still be unset
 * when it returns. Many getters need the application context from SUtils, and the telephony
 * getters call setDeviceInfo lazily. The instance getters only read fields that the static load
 * filled.
 */
package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.solsatra.android.ANMP.GloftHOHM.DataSharing;
import com.solsatra.android.hdidfv.HDIDFV;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class Device
{
	/**
	 * Replaced with a freshly fetched service on every IsWifiEnable call.
	 */
	public static WifiManager wifiManager;
	static ConnectivityManager connectivityManager;

	private static TelephonyManager telephonyManager;

	private static String deviceId;

	private static String userAgent;

	private static String networkOperator;

	private static String networkOperatorName;

	private static String simOperator;

	private static String simOperatorName;
	

	private static String lineNumber;


	private static String networkCountryIso;
	

	private static String simCountryIso;


	private static boolean networkRoaming;
	
	private static String hdidfv;
	
	private static String hdidfvVersion;
	
	private static String googleAdId;
	
	/**
	 * -1 means no lookup started, 3 a lookup running, 0 tracking allowed, 1 tracking limited, 2
	 * Play services unavailable, 4 any other failure.
	 */
	private static int googleAdIdStatus = -1;
	
	private static DeviceInfoHolder deviceInfo;

	/**
	 * Each row pairs a three-letter code with a two-letter one; "esl" and "spa" both give "es",
	 * and "por" has two rows, "br" and "pt".
	 */
	public static final String[][] LANGUAGE_CODES = { 
		{ "eng", "en" }, 
		{ "fra", "fr" }, 
		{ "deu", "de" }, 
		{ "esl", "es" }, 
		{ "spa", "es" }, 
		{ "ita", "it" },			
		{ "jpn", "jp" },
		{ "por", "br" },
		{ "por", "pt" },
	};


	private final String platformCode = "4";

	public final String platformVersion = "1";

	private String customData = "";

	private static WebView webView;	

	/**
	 * Both codes are redrawn on every loadDeviceInfo, so a second init changes them; setUniqueCode
	 * can overwrite the integer one.
	 */
	private static int uniqueCode;
	private static String uniqueCodeV2;

	public Device()
	{
		loadDeviceInfo();
	}

	/**
	 * Only WIFI_STATE_ENABLED counts, so enabling or disabling states return false.
	 */
	public static boolean IsWifiEnable()
	{
		wifiManager = ((WifiManager) SUtils.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE));
		if (wifiManager.getWifiState() == wifiManager.WIFI_STATE_ENABLED)
			return true;
		else
			return false;
	}



	/**
	 * Percent-encodes as UTF-8, e.g. "Galaxy S" becomes "Galaxy+S"; if encoding throws, including
	 * on null input, the input itself is returned.
	 */
	public static String ValidateStringforURL(String str)
	{
		String res;
		try {
			res = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			res = str;
		}

		return res;
	}
	

	/**
	 * A single zero byte returned in place of a null field, so the byte getters never return null.
	 */
	private static byte[] emptyBytes =
		{ 0 };

	public static byte[] getDeviceIdBytes()
	{
		return (deviceId == null) ? emptyBytes : deviceId.getBytes();
	}

	public static byte[] getNetworkOperatorNameBytes()
	{
		return (networkOperatorName == null) ? (emptyBytes) : (networkOperatorName.getBytes());
	}

	public static byte[] getLineNumberBytes()
	{
		return (lineNumber == null) ? (emptyBytes) : (lineNumber.getBytes());
	}


	/**
	 * nextDouble lies in [0,1), so val lies in [1111, 10000) and the cast gives 1111 to 9999, e.g.
	 * 0.5 gives 5555.5 and then 5555.
	 */
	public static int createUniqueCode()
	{
		Random rand = new Random();
		double val = (8889 * rand.nextDouble()) + 1111;
		return (int) val;
	}
	
	/**
	 * Five characters, each drawn uniformly from 26 capital letters and 10 digits, e.g. "K3Z9A".
	 */
	public static String createUniqueCodeV2()
	{
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		String appID = "";
		Random rand = new Random();
		for(int i = 0; i < 5; i++)
		{
			appID += letters.charAt(rand.nextInt(letters.length()));
		}
		return appID;
	}

	public static byte[] getSdkVersionBytes()
	{
		return "3.6.4".getBytes();
	}
	
	/**
	 * Sources are tried in order: Build.SERIAL on Gingerbread and later, the ro.serialno property,
	 * ANDROID_ID, an id stored in a file under the SDFolder preference, and finally a new UUID
	 * written to that file. It returns null without a context. Being synchronized keeps concurrent
	 * first calls from each writing their own UUID.
	 */
	public static synchronized String getSerialOrGeneratedId(){
		if(SUtils.getApplicationContext() == null){
			return null;
		}
		
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			String hwDeviceId = android.os.Build.SERIAL;
			if (hwDeviceId != null && !hwDeviceId.equals("unknown"))
			{
				return hwDeviceId;
			}
		}

		// Fall back to the ro.serialno system property
		try
		{
			Class<?> cl = Class.forName("android.os.SystemProperties");
			// SystemProperties.get is static, so the receiver passed to invoke is ignored.
			Object invoker = cl;
			String property = "ro.serialno";

			Method getp = cl.getMethod("get", String.class);
			Object[] params =
			{ property };
			String hwDeviceId2 = (String) getp.invoke(invoker, params);

			if(hwDeviceId2 != null && hwDeviceId2.length() > 0 && !hwDeviceId2.equals("unknown"))
				return hwDeviceId2;
		}
		catch (Exception e)
		{
		}

		// Fall back to ANDROID_ID
		String androidId = Settings.Secure.getString(SUtils.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		if(androidId != null && androidId.length() > 0)
			return androidId;

		// Generate a UUID and store it for next runs
		String idFilePath = SUtils.getPreferenceString("SDFolder", "/sdcard/examplestudio/games/ExampleGame", "MainActivityPrefs") + "/.nomedia";
		androidId = SUtils.ReadFile(idFilePath);

		if( androidId != null && androidId.length() > 0)
			return androidId;

		//UUID will be random and not constant for the same device
		androidId = UUID.randomUUID().toString();
		// Removing the hyphens leaves 32 hex characters.
		androidId = androidId.replaceAll("-", "");

		SUtils.WriteFile(idFilePath, androidId);

		// mark the file read-only
		try
		{
			File f = new File(idFilePath);
			if(f.exists())
				f.setReadOnly();
		}
		catch(Exception e)
		{
		}

		return androidId;
	}

	/**
	 * @param uniqueCode
	 *            the uniqueCode to set
	 */

	public static void setUniqueCode(int uniqueCode)
	{
		Device.uniqueCode = uniqueCode;
	}

	public static byte[] getUserAgentBytes()
	{
		// init sets the user agent later on the UI thread; until then it is null
		return (userAgent == null) ? emptyBytes : userAgent.getBytes();
	}

	/**
	 * Returns "" when there is no context, when the id is null or equal to the listed value, or
	 * when it is shorter than 15 characters.
	 */
	public static String getAndroidId()
	{
		if(SUtils.getApplicationContext() == null){
			return "";
		}
	
		String aID = android.provider.Settings.Secure.getString(SUtils.getApplicationContext().getContentResolver(),                                            
				android.provider.Settings.Secure.ANDROID_ID); 
		
		if (aID == null || aID.equals("9774d56d682e549c") )
		{
			aID = "";
		}
		
		if(aID.length() >= 15) // suspiciously short ids are ignored
			return aID; 
		else
			return "";
	}

	public static String getDemoCode()
	{
		return "HOHM";
	}

	public static String getDevice()
	{
		return ValidateStringforURL(Build.DEVICE);
	}

	public static String getDeviceFirmware()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceIMEI()
	{
		return "";
	}

	/**
	 * Both paths return getSerialOrGeneratedId; the condition only refreshes wifiManager through
	 * IsWifiEnable, which needs the application context.
	 */
	public static String getDeviceId(){
		String phoneModel = Build.MODEL;   //gets the model of the phone
		String phoneMan = Build.DEVICE;  //gets the device name of the phone
		if( (IsWifiEnable() == true) && ((phoneModel != null) && (phoneMan != null)))
			return getSerialOrGeneratedId();
		return getSerialOrGeneratedId();
	}

	public static String getDeviceName()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * The result has the form "hdidfv=<id> " with a trailing space, and the id part is empty if
	 * getHDIDFV finds nothing.
	 */
	public static String getGLDID()
	{
		return "hdidfv=" + getHDIDFV() + " ";
	}
	
	public static String getGoogleAdId()
	{
		if(TextUtils.isEmpty(googleAdId)) return "";
		return googleAdId;
	}

	public static int getGoogleAdIdStatus()
	{
		return googleAdIdStatus;
	}

	/**
	 * Looks in three places in turn: the cached field, the encrypted shared value (decrypted with
	 * spaces removed), then the native generator. A decrypt failure resets the value to empty so
	 * generation runs. A newly generated id is stored encrypted, together with its version, so
	 * later launches reuse it.
	 */
	public synchronized static String getHDIDFV() {
		if(!TextUtils.isEmpty(hdidfv)) return hdidfv;

		hdidfv = "";	

		hdidfv = DataSharing.getSharedValue("HDIDFV");
		
		try
		{
			if (!TextUtils.isEmpty(hdidfv)) hdidfv = Encrypter.decrypt(hdidfv).replaceAll(" ", "");
		} catch (Exception e)
		{
			hdidfv = "";
		}
		
		if (TextUtils.isEmpty(hdidfv))
		{
			// Reached only when no usable stored value exists; the library is loaded before HDIDFV
			// is called.
			System.loadLibrary("generator");
			hdidfv = com.solsatra.android.hdidfv.HDIDFV.getHDIDFV();
			Log.d("HEI","8200");
			hdidfvVersion = com.solsatra.android.hdidfv.HDIDFV.getHDIDFVVersion();
			
			if (!TextUtils.isEmpty(hdidfv))
			{
			    DataSharing.setSharedValue("HDIDFV", Encrypter.crypt(hdidfv));
			    DataSharing.setSharedValue("HDIDFVVersion", hdidfvVersion);
			}
		} else
		{
			// A stored id keeps the version that was stored with it.
			hdidfvVersion = DataSharing.getSharedValue("HDIDFVVersion");
		}
		
		if(!TextUtils.isEmpty(hdidfv)) return hdidfv;

		return "";
	}
	
	public static String getHDIDFVVersion() {
		if(!TextUtils.isEmpty(hdidfvVersion)) return hdidfvVersion;

		return "";
	}

	public static byte[] getHostName()
	{
		return (Build.MODEL + "_" + Build.PRODUCT).getBytes();
	}

	public static String getLineNumber()
	{
		return "";
	}

	/**
	 * Every failure path returns "": no context, no service, no connection info, an empty address
	 * or an exception.
	 */
	public static String getMacAddress()
	{
	    if (SUtils.getApplicationContext() == null)
	    {
	        return "";
	    }
        try
        {
            WifiManager wm = (WifiManager) SUtils.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) return "";
            WifiInfo wi = wm.getConnectionInfo();
            if (wi == null) return "";
            String macAddress = wi.getMacAddress();
            if (macAddress == null || macAddress.length() == 0) return "";
            return macAddress;      	
        }
        catch (Exception e)
        {
        	return "";
        }
	}

	/**
	 * A result is cached once obtained; an exception, including a null telephonyManager, leaves
	 * the field null so the next call tries again.
	 */
	public static String getNetworkCountryIso()
	{
		if(networkCountryIso == null){
			try {
				setDeviceInfo();
				networkCountryIso = telephonyManager.getNetworkCountryIso();
			} catch (Exception e) {
				networkCountryIso = null;
			}
		}
		return networkCountryIso;
	}

	/**
	 * An empty or failed lookup stores the SIM state text as the operator, e.g. "SIM_ABSENT" with
	 * no SIM. Because that text is non-null, it is then cached and the lookup is not repeated.
	 */
	public static String getNetworkOperator()
	{
			String simState = "SIM_ERROR_UNKNOWN";
			if (networkOperator == null)
			{
				try
				{
					setDeviceInfo();
					simState = getSimState();
					networkOperator = telephonyManager.getNetworkOperator();
				}
				catch (Exception e)
				{
					networkOperator = null;
					simState = "SIM_ERROR_UNKNOWN";
				}
			}
			if (networkOperator == null || networkOperator.trim().length() == 0)
			{
				networkOperator = simState;
			}
			return networkOperator;
	}

	/**
	 * Same caching and fallback as getNetworkOperator, except that the name is URL-encoded.
	 */
	public static String getNetworkOperatorName()
	{
		 String simState = "SIM_ERROR_UNKNOWN";
		if (networkOperatorName == null)
		{
			try
			{
				setDeviceInfo();
				simState = getSimState();
				networkOperatorName = ValidateStringforURL(telephonyManager.getNetworkOperatorName());
			}
			catch (Exception e)
			{
				networkOperatorName = null;
				simState = "SIM_ERROR_UNKNOWN";
			}
		}
		if (networkOperatorName == null || networkOperatorName.trim().length() == 0)
		{
			networkOperatorName = simState;

		}
		return networkOperatorName;
	}

	public static String getPhoneDevice()
	{
		return ValidateStringforURL(Build.DEVICE);
	}

	public static String getPhoneManufacturer()
	{
		return ValidateStringforURL(Build.MANUFACTURER);
	}

	public static String getPhoneModel()
	{
		return ValidateStringforURL(Build.MODEL);
	}

	public static String getPhoneProduct()
	{
		return ValidateStringforURL(Build.PRODUCT);
	}

	public static String getSerial()
	{
		return "";
	}

	/**
	 * Reads the ro.serialno system property.
	 */
	public static String getSerialNo()
	{
		try
		{
			Class<?> cl = Class.forName("android.os.SystemProperties");
			Object invoker = cl;
			String property = "ro.serialno";

			Method m = cl.getMethod("get", new Class[]
			{ String.class });
			Object[] args = new Object[]
			{ property };
			String value = (String) m.invoke(invoker, args);

			// Values shorter than five characters or equal to "unknown" count as absent.
			return (value != null && value.length() >= 5 && !value.equals("unknown")) ? value : "";
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Only three states get their own text; SIM_STATE_READY and all others give SIM_ERROR_UNKNOWN.
	 * A null telephonyManager throws here, and the callers catch it.
	 */
	public static String getSimState()
	{
		switch (telephonyManager.getSimState())
		{
		case TelephonyManager.SIM_STATE_ABSENT:
			return "SIM_ABSENT";
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			return "SIM_PIN_REQUIRED";
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			return "SIM_PUK_REQUIRED";
		default:
			return "SIM_ERROR_UNKNOWN";
		}
	}

	public static long getSystemUpTimeMillis()
	{
		return SystemClock.elapsedRealtime();
	}

	public static int getUniqueCode()
	{
		return uniqueCode;
	}
	
	public static String getUniqueCodeV2(){
		return uniqueCodeV2;
	}

	public static String getUserAgent()
	{
		return userAgent;
	}

	public static void init()
	{
		loadDeviceInfo();
	}

	
	/**
	 * Only the first call after a reset starts a thread, because the status leaves -1 at once;
	 * resetGoogleAdIdStatus permits a new lookup.
	 */
	public static void initGoogleAdId()
	{
		if (googleAdIdStatus == -1)
		{
			googleAdIdStatus = 3;
			(new Thread() {
				@Override
				public void run()
				{
					try
					{
						// Cannot be ran on main thread
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SUtils.getApplicationContext());
						if (adInfo.isLimitAdTrackingEnabled())
						{
							// Ad tracking limited by the user
							googleAdIdStatus = 1;

						} else
						{
							// Ad tracking enabled
							googleAdIdStatus = 0;
						}
						googleAdId = adInfo.getId();
					} catch (GooglePlayServicesNotAvailableException e)
					{
						googleAdIdStatus = 2;
						googleAdId = "";
					} catch (Exception exc)
					{
						googleAdIdStatus = 4;
						googleAdId = "";
					}
				}
			}).start();
		}
	}

	/**
	 * setDeviceInfo runs first so the manager exists; true only for SIM_STATE_READY.
	 */
	public static boolean isSimReady() {
		setDeviceInfo();
		return (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
	}	

	/**
	 * setDeviceInfo has to run before getSimState and the telephony reads; the SIM state text is
	 * taken once and used as the fallback for each empty carrier field.
	 */
	private static void loadDeviceInfo()
	{
		/* Unicity identifiers */
		
		initGoogleAdId();
		
		if (connectivityManager == null)
		{
			connectivityManager = (ConnectivityManager) SUtils.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		/* SIM info */
		
		setDeviceInfo();
		
		String simState = "SIM_ERROR_UNKNOWN";
		try
		{
			simState = getSimState();
		} catch (Exception exc)
		{
			simState = "SIM_ERROR_UNKNOWN";
		}

		if (deviceId == null) deviceId = getDeviceId();
		
		// Typically, integer representation of - MCC (Mobile Country Code) (3 digits) + MNC (Mobile Network Code) (2 or 3 digits).
		if (networkOperator == null) networkOperator = getNetworkOperator();
		if (networkOperator == null || networkOperator.trim().length() == 0) networkOperator = simState;
		
		if(networkOperatorName == null ) networkOperatorName = getNetworkOperatorName();
		if (networkOperatorName == null || networkOperatorName.trim().length() == 0) networkOperatorName = simState;
		
		if (simOperator == null)
		{
			try {
				simOperator = telephonyManager.getSimOperator();
			} catch (Exception e) {
				simOperator = null;
			}
		}
		if (simOperator == null || simOperator.trim().length() == 0) simOperator = simState;

		if (simOperatorName == null){
			try {
				simOperatorName = ValidateStringforURL(telephonyManager.getSimOperatorName());
			} catch (Exception e) {
				simOperatorName = null;
			}
		}
		
		if (simOperatorName == null || simOperatorName.trim().length() == 0) simOperatorName = simState;
		
		// "00" is treated as unset; getLineNumber returns "", so getLineNumberBytes then gives
		// zero bytes rather than emptyBytes.
		if (lineNumber == null || lineNumber.equals("00")) lineNumber = getLineNumber();
		// getNetworkCountryIso stores its result in the field itself.
		if (networkCountryIso == null) getNetworkCountryIso();
		if (simCountryIso == null) {
			try {
				simCountryIso = telephonyManager.getSimCountryIso();
			} catch (Exception e) {
				simCountryIso = "";
			}
		}
		// Unlike the reads above, this one is not guarded, so a null telephonyManager throws
		// NullPointerException out of loadDeviceInfo.
		networkRoaming = telephonyManager.isNetworkRoaming();
		uniqueCode = createUniqueCode();
		uniqueCodeV2 = createUniqueCodeV2();
		try
		{
		 if (userAgent == null)
		 {
					// WebView is created on the UI thread, so userAgent stays null until that
					// runnable has run; if creation fails, the fixed fallback string is used.
					SUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								webView = new WebView(SUtils.getApplicationContext());
								userAgent = webView.getSettings().getUserAgentString();
								webView = null;
							}
							catch (Exception exc)
							{
								userAgent = "GL_EMU_001";
							}
						}
					});
		 }
		}
		catch(java.lang.ClassCastException e)
		{
		}
		deviceInfo = new DeviceInfoHolder();
	
	}

	public static void resetGoogleAdIdStatus()
	{
		googleAdIdStatus = -1;
	}

	/**
	 * Scans /proc/cpuinfo for lines containing "serial" in any case and splits them on ':'. A
	 * value is kept only when there are exactly two parts and it is not all zeros or blank, and
	 * the last such line wins, e.g. "Serial : 00000000" is rejected and "Serial : 1a2b" gives
	 * "1a2b". Read errors give "".
	 */
	public static String retrieveCPUSerial()
	{
		String serialNo = null;
		// Try getting serial number from file /proc/cpuinfo
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
				String line;
				while ((line = br.readLine()) != null)
				{
					if (line.toLowerCase().contains("serial"))
					{
						// line format is: Serial	: <serial_no>
						String[] lineParts = line.split(":");
						if (lineParts.length == 2)
						{
							if ( !(lineParts[1].replace("0", "").trim().equals("")) )
							{
								serialNo = lineParts[1];
							}
						}
					}
				}
				if (br != null) br.close();
			} catch (Exception exct) {
				serialNo = "";
			}
		} 
		
		if (TextUtils.isEmpty(serialNo)) serialNo = ""; 
		else serialNo = serialNo.trim();
		return serialNo;
	}

	/**
	 * Returns the SIM operator code, or "" when there is no context, the lookup throws or the
	 * value is empty.
	 */
	public static String retrieveDeviceCarrier()
	{
		String deviceCarrier = "";
		try
		{
			if (SUtils.getApplicationContext() != null)
			{
				TelephonyManager tmanager = (TelephonyManager) SUtils.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				deviceCarrier = tmanager.getSimOperator();
			}
		}
		catch (Exception exc)
		{
			// NOOP
		}
		if (TextUtils.isEmpty(deviceCarrier)) deviceCarrier = "";

		return deviceCarrier;
	}

	/**
	 * Tries the SIM country first, then the country of the context's locale, then the default
	 * locale's country, and gives "" if all of them are empty.
	 */
	public static String retrieveDeviceCountry()
	{
		String deviceCountry = "";
		if (SUtils.getApplicationContext() != null)
		{
			try
			{
				TelephonyManager tmanager = (TelephonyManager) SUtils.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				deviceCountry = tmanager.getSimCountryIso();
			}
			catch (Exception exc)
			{
				// NOOP
			}

			if (TextUtils.isEmpty(deviceCountry))
			{
				deviceCountry = "";
				try
				{
					deviceCountry = SUtils.getApplicationContext().getResources().getConfiguration().locale.getCountry();
				}
				catch (Exception exc)
				{
					// NOOP
				}
			}
		}
		if (TextUtils.isEmpty(deviceCountry))
		{
			deviceCountry = "";
			try
			{
				deviceCountry = Locale.getDefault().getCountry();
			}
			catch (Exception exc)
			{
				// NOOP
			}
		}
		if (TextUtils.isEmpty(deviceCountry)) deviceCountry = "";

		return deviceCountry;
	}

	/**
	 * Takes the language of the context's locale, falling back to the default locale.
	 */
	public static String retrieveDeviceLanguage()
	{
		String deviceLanguage = "";
		try
		{
			if (SUtils.getApplicationContext() != null)
			{
				deviceLanguage = SUtils.getApplicationContext().getResources().getConfiguration().locale.getLanguage();

			}
		}
		catch (Exception exc)
		{
			// NOOP
		}
		if (TextUtils.isEmpty(deviceLanguage))
		{
			deviceLanguage = "";
			try
			{
				deviceLanguage = Locale.getDefault().getLanguage();
			}
			catch (Exception exc)
			{
				// NOOP
			}

		}

		if (TextUtils.isEmpty(deviceLanguage)) deviceLanguage = "";
		
		// Only the default locale is checked here, so pt_BR gives "br" even when the context's
		// locale differs.
		if (Locale.getDefault().toString().equals("pt_BR")) {
			deviceLanguage = "br";
		}
		
		return deviceLanguage;
	}
	

	/**
	 * Builds "language_country", e.g. "en_US"; since the underscore makes the string non-empty,
	 * the default-locale fallback runs only when there is no context or an exception occurs.
	 */
	public static String retrieveDeviceRegion()
	{
		String deviceRegion = "";
		try
		{
			if (SUtils.getApplicationContext() != null)
			{
				Locale locale = SUtils.getApplicationContext().getResources().getConfiguration().locale;
				deviceRegion = locale.getLanguage()+"_"+locale.getCountry();
			}
		}
		catch (Exception exc)
		{
			// NOOP
		}
		if (TextUtils.isEmpty(deviceRegion))
		{
			deviceRegion = "";
			try
			{
				Locale locale = Locale.getDefault();
				deviceRegion = locale.getLanguage()+"_"+locale.getCountry();
			}
			catch (Exception exc)
			{
				// NOOP
			}
		}
		
		if (TextUtils.isEmpty(deviceRegion)) deviceRegion = "";
		
		return deviceRegion;
	}
	

	/**
	 * Fetched once and then reused; a missing context throws, which is caught, so the field stays
	 * null and the next call tries again.
	 */
	public static void setDeviceInfo()
	{
		if (telephonyManager == null)
		{
			try
			{				
				telephonyManager = (TelephonyManager) SUtils.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			}
			catch (Exception e)
			{
				telephonyManager = null;
			}
		}
	}

	public void setCustomData(String customData)
	{
		this.customData = customData;
	}

	/**
	 * These instance getters return the static values set by loadDeviceInfo, or null if it has not
	 * run.
	 */
	public String getSimOperator2()
	{
		return simOperator;
	}
	
	public String getSimOperatorName()
	{
		return simOperatorName;
	}
	
	public String getSimCountryIso2(){
		return simCountryIso;
	}
	
	
	public boolean isNetworkRoaming(){
		return networkRoaming;
	}
	
	public DeviceInfoHolder getDeviceInfo()
	{
		return deviceInfo;
	}

}
