/*
 * Builds tracking and rewards request URLs by filling placeholders in query templates with the
 * language code, locale country, device model, firmware and device identifier, and sends them
 * through IGPFreemiumActivity.getHttpResponse. The free-cash request runs on its own thread. The
 * other two requests run on the caller's thread, and the onNVS request encrypts its query.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.os.Build;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Encrypter;
import com.solsatra.igp.IGPFreemiumActivity;

import java.util.Locale;

public class SendTracking {

	/**
	 * Holds the index last passed to onLaunchGame_trackingFreeCash; the other senders take their
	 * index as an argument.
	 */
	public static int languageIndex;

	// the tracking server; the system property "tracking.server" points the requests at another one (e.g. a local stand-in)
	static String server() {
		return System.getProperty("tracking.server", "https://igp-redirect.example");
	}

	/**
	 * Stores the index in a static field; the worker thread uses its own call's index, so two
	 * quick calls send both languages.
	 */
	public static void onLaunchGame_trackingFreeCash(final int li) {
		languageIndex = li;
		Thread thread = new Thread(new Runnable() {

			public void run() {

				String country = Locale.getDefault().getCountry();
				String device = Build.MANUFACTURER + "_" + Build.MODEL;
				String firmware = Build.VERSION.RELEASE;
				// Spaces are stripped from the whole URL last, so a model name containing spaces
				// is sent joined.
				IGPFreemiumActivity.getHttpResponse((server() + "/redir/ads_server.php?game_code=GAME_CODE&hdidfv=HDIDFV&d=DEVICE_NAME&f=FIRMWARE&country=COUNTRY&lg=LANGUAGE&game_ver=GAMEVERSION&os=android&igp_rev=1005&freecash=1").replace("LANGUAGE", IGPFreemiumActivity.languageCodes[li]).replace("COUNTRY", country).replace("GAME_CODE", "HOHM").replace("HDIDFV", Device.getHDIDFV()).replace("DEVICE_NAME", device).replace("FIRMWARE", firmware).replace("GAMEVERSION", "3.6.4a").replaceAll(" ", ""));
			}
		});
		thread.start();
	}

	public static void SendTracking_REWARDS_RETRIEVE(int i) {
		// Any exception is swallowed here, including one from an index outside languageCodes.
		try {
			IGPFreemiumActivity.getHttpResponse(server() + "/redir/rewards.php?action=retrieveItems&game_code=HOHM&game_ver=3.6.4a&lang=" + IGPFreemiumActivity.languageCodes[i] + "&hdidfv=" + Device.getHDIDFV());
		} catch (Exception ex) {

		}

	}

	public static void SendTracking_IGP_onNVS(int i) {
		String country = Locale.getDefault().getCountry();
		String device = Build.MANUFACTURER + "_" + Build.MODEL;
		String firmware = Build.VERSION.RELEASE;
		// VERSION is replaced before GAMEVERSION, so the game_ver placeholder becomes GAME
		// followed by the version, and the GAME removal below leaves just the version.
		String serverUrl = server() + "/redir/?from=GAME_CODE&op=GGC_GAME_OPERATOR&hdidfv=HDIDFV&game_ver=GAMEVERSION&ctg=Update&t=bundle&country=COUNTRY_DETECTED&lg=LANG&ver=VERSION&d=DEVICE&f=FIRMWARE&os=android&igp_rev=1005&game=GAMECODE_PLAYFR&clientid=CLIENT_ID&user_age=0".replace("LANG", IGPFreemiumActivity.languageCodes[i]).replace("GAME_CODE", "HOHM").replace("GGC_GAME_OPERATOR", "ANMP").replace("COUNTRY_DETECTED", country).replace("DEVICE", device).replace("FIRMWARE", firmware).replace("VERSION", "3.6.4a").replace("GAMEVERSION", "3.6.4a").replace("HDIDFV", Device.getHDIDFV())
				.replace("GAMECODE_PLAYFR", "HOHM").replace("CLIENT_ID", "YOUR_CLIENT_ID").replaceAll(" ", "");
		// These replacements run on the whole URL after all placeholders are filled, including the
		// device and country text.
		if (serverUrl.contains("GAME")) {
			serverUrl = serverUrl.replaceAll("GAME", "");
		}
		if (serverUrl.contains("SKT")) {
			serverUrl = serverUrl.replaceAll("SKT", "SKTS");
		}
		if (serverUrl.contains("CODE_PLAYFR")) {
			serverUrl = serverUrl.replaceAll("CODE_PLAYFR", "CODE");
		}

		// The query string is sent encrypted
		String[] parts = serverUrl.split("[?]");
		// Only the text before the first ? and the text between it and any second ? are used.
		IGPFreemiumActivity.getHttpResponse(parts[0] + "?data=" + Encrypter.crypt(parts[1]) + "&enc=1");
	}

}
