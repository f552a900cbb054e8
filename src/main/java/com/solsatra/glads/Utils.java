package com.solsatra.glads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.InGameBrowser;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.LocationPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utils {
  /**
   * Clears WebView's cache, history and cookies.
   *
   * @param webView
   */
  public static void ClearWebViewCacheAndCookies(WebView webView) {
    webView.clearCache(true);
    webView.clearHistory();
    
    // The returned settings are discarded, so this call changes nothing.
    webView.getSettings();

    // API 22 and later clear cookies through CookieManager and flush. Earlier versions need the
    // CookieSyncManager start, remove, stop and sync sequence.
    if (Build.VERSION.SDK_INT >= 22) {
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
    } else {
      // Cookies must be cleared in the following way.
      CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(webView.getContext());
      cookieSyncMngr.startSync();
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      cookieSyncMngr.stopSync();
      cookieSyncMngr.sync();
    }
  }

  public static void SaveAdTrackingData(String adContent, AdType type, String trackingData) {
    // Nothing is written for a null or empty adContent. Otherwise the tracking file goes into the
    // cached ad folder named by adContent.
    if (!TextUtils.isEmpty(adContent)) {
      if (type == AdType.Banner) {
        writeFileAtFullPath(AndroidDevice.GetCachePath() + "/glads/caches/banners/" + adContent, "gl_tracking.js", trackingData);
      } else {
        writeFileAtFullPath(AndroidDevice.GetCachePath() + "/glads/caches/fullscreenads/" + adContent, "gl_tracking.js", trackingData);
      }
    }
  }

  /**
   * Encrypts data.
   *
   * @param data The data to be encrypted.
   * @return The encrypted data.
   */
  public static String crypt(String data) {
    return Encrypter.crypt(data);
  }

  /**
   * Do Http Get request.
   *
   * @param url
   * @param timeout in seconds
   * @return The string from server response
   */
  public static String doHttpGet(String url, int timeout) {
    String result = "";
    try {
      // Create HTTP client and get request, then input stream from the response
      HttpClient httpClient = new DefaultHttpClient();
      HttpGet httpRequest = new HttpGet(url);

      // Set connection timeout
      if(timeout >= 0) {
        // The timeout is in seconds and is converted to milliseconds plus 1, so 0 becomes 1 ms
        // rather than 0. Apache HttpClient treats 0 as no timeout. A negative timeout keeps the
        // client defaults.
        httpClient.getParams().setParameter("http.connection.timeout",
          (new Integer(timeout * 1000 + 1)));
        httpClient.getParams().setParameter("http.socket.timeout",
          (new Integer(timeout * 1000 + 1)));
      }

      HttpResponse response = httpClient.execute(httpRequest);
      // Any failure returns an empty string, so callers cannot tell an error from an empty body.
      result = EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (Exception e) {
    }

    // Return result
    return result;
  }

  /**
   * Returns the device Android ID.
   *
   * @return The device Android ID.
   */
  public static String getAndroidId() {
    return Device.getAndroidId();
  }

  public static String getCacheUri(AdType type, String adContent) {
    return String.format("file://%s/%s/%s/index.html",
                         AndroidDevice.GetCachePath(), (type == AdType.Banner) ? "glads/caches/banners" : "glads/caches/fullscreenads",
                         adContent);
  }

  /**
   * Returns the connection type.
   *
   * @return "wifi" or "cellular".
   */
  public static String getConnectionType() {
    return SUtils.CheckConnectionType() == ConnectivityManager.TYPE_WIFI ?  "wifi" : "cellular";
  }

  /**
   * Returns an Android API context. See Activity, Service, etc.
   *
   * @return An Android API context.
   */
  public static Context getContext() {
    return GLAds.getParentView() != null ? GLAds.getParentView().getContext() : SUtils.getActivity();
  }

  /**
   * Returns the device ID.
   *
   * @return The device ID.
   */
  public static String getDeviceId() {
    return Device.getDeviceId();
  }

  /**
   * Returns the game code.
   *
   * @return The game code.
   */
  public static String getGameCode() {
    return "HOHM";
  }

  /**
   * Returns the game version.
   *
   * @return The game version.
   */
  public static String getGameVersion() {
    return "3.3.0j";
  }

  /**
   * Returns the device Google Advertising ID.
   *
   * @return The device Google Advertising ID.
   */
  public static String getGoogleAdId() {
    return Device.getGoogleAdId();
  }

  /**
   * Returns the Google Advertising ID status.
   *
   * @return The Google Advertising ID status.
   */
  public static int getGoogleAdIdStatus() {
    return Device.getGoogleAdIdStatus();
  }
  
  /**
   * Returns the HDIDFV.
   *
   * @return The HDIDFV.
   */
  public static String getHDIDFV() {
    return Device.getHDIDFV();
  }

  /**
   * Returns the network country ISO code.
   *
   * @return The network country ISO code.
   */
  public static String getNetworkCountryIso() {
    return Device.getNetworkCountryIso();
  }

  /**
   * Returns the network operator, or an empty string if the SIM is absent, locked or in error.
   *
   * @return The network operator.
   */
  public static String getNetworkOperator() {
    String result = Device.getNetworkOperator();

    // Each of these SIM states is reported as "", and any other value passes through unchanged. A
    // null from Device would throw here.
    if(result.equals("SIM_ABSENT"))
        result = "";
    else if(result.equals("SIM_PUK_REQUIRED"))
        result = "";
    else if(result.equals("SIM_PIN_REQUIRED"))
        result = "";
    else if(result.equals("SIM_ERROR_UNKNOWN"))
        result = "";

    return result;
  }

  /**
   * Returns the state of the device SIM card.
   *
   * @return The state of the device SIM card.
   */
  public static String getSimState() {
    return Device.getSimState();
  }

  /**
   * Returns the user current location accuracy.
   *
   * @return The user current location accuracy.
   */
  public static float getUserLocationAccuracy() {
    return LocationPlugin.getUserLocationAccuracy();
  }

  /**
   * Returns the user current location latitude.
   *
   * @return The user current location latitude.
   */
  public static double getUserLocationLatitude() {
    return LocationPlugin.getUserLocationLatitude();
  }

  /**
   * Returns the user current location longitude.
   *
   * @return The user current location longitude.
   */
  public static double getUserLocationLongitude() {
    return LocationPlugin.getUserLocationLongitude();
  }

  /**
   * Returns the status of the user current location.
   *
   * @return The location status.
   */
  public static int getUserLocationStatus() {
    return LocationPlugin.getUserLocationStatus();
  }

  /**
   * Open a URL in the in-game browser.  
   */
   public static void openInGameBrowserWithUrl(final String urlToLoad) {
      InGameBrowser.showInGameBrowserWithUrl(urlToLoad);
  }

  public static void openModalInGameBrowser(final WebView webView, final String urlToLoad) {
      InGameBrowser.ShowInModalMode(urlToLoad, new ModalBrowserCallback(webView));
  }

  /**
   * Reads a file located in files directory, at given relative path.
   *
   * @param pathName The file's directory path, under files directory.
   * @param fileName The file's name.
   * @return Returns the file's data.
   */
  public static String readFile(String pathName, String fileName) {
    return readFileAtFullPath(getContext().getFilesDir().getAbsolutePath() + pathName, fileName);
  }

  public static String readFileAtFullPath(String pathName, String fileName) {
    try {
      // Create path if needed.
      final File basePath = new File(pathName);
      // The directory is created even on a read, so reading a missing file leaves its empty
      // folders behind.
      basePath.mkdirs();

      // Create file object.
      final File out = new File(basePath, fileName);

      char[] buf = new char[1024000];
      String s = "";
      int numRead = 0;

      // Open & read the file.
      FileReader fr = new FileReader(out);
      try {
        while ((numRead = fr.read(buf)) != -1) {
          // Only the first numRead chars of the buffer are new, so a partial read is cut to numRead.
          // A full 1024000-char chunk is used whole.
          s += (numRead == 1024000) ? new String(buf) : (new String(buf).substring(0, numRead));
        }
      } finally {
        // Close the file.
        fr.close();
      }

      // A missing or unreadable file gives null rather than an empty string.
      return s;
    } catch (FileNotFoundException e) {
      return null;
    } catch (IOException e) {
      return null;
    } catch (Exception e) {
      return null;
    }
  }

  public static void writeFile(String pathName, String fileName, String data) {
    writeFileAtFullPath(getContext().getFilesDir().getAbsolutePath() + pathName, fileName, data);
  }

  /**
   * Creates a file with given data at given full path, or deletes it if data is null.
   *
   * @param pathName The file's directory path.
   * @param fileName The file's name.
   * @param data The data to be written.
   */
  public static void writeFileAtFullPath(String pathName, String fileName, String data) {
    try {
      // Create path if needed.
      final File basePath = new File(pathName);
      basePath.mkdirs();

      // Create and open file.
      final File out = new File(basePath, fileName);

      // If data given, open & write data to the file.
      if (data != null) {
        // The file is overwritten rather than appended to. A null data argument deletes the file
        // instead.
        FileWriter fw = new FileWriter(out, false);
        try {
          fw.write(data);
          fw.flush();
        } finally {
          fw.close();
        }
      } else {
        // Otherwise delete it.
        out.delete();
      }
    } catch (IOException e) {
    }
  }
}
