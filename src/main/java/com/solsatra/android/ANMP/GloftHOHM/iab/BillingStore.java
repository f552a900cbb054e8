package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs HTTP requests on background threads and reports each result as a bundle through a
 * BillingCallback.
 */
public class BillingStore
{
  final int methodGet = 0;
  final int methodPost = 1;
  final int methodPut = 2;

  private static BillingStore instance = null;

  /**
   * Lazily created on first call.
   */
  static BillingStore getInstance() {
    if (instance == null) {
      instance = new BillingStore();
    }
    return instance;
  }

  // Hex digest of the UTF-8 bytes of the input.
  public String hash(String paramString)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    try {
      MessageDigest localMessageDigest = MessageDigest.getInstance(InAppBilling.lookupString(0, 130));
      localMessageDigest.reset();
      localMessageDigest.update(paramString.getBytes("UTF-8"));
      byte[] arrayOfByte = localMessageDigest.digest();
      for (int i = 0; i < arrayOfByte.length; i++)
        localStringBuffer.append(Integer.toString((arrayOfByte[i] & 0xFF) + 256, 16).substring(1));
    }
    catch (Exception localException) {
    }
    // Empty if the digest cannot be created or the input is null.
    return localStringBuffer.toString();
  }

  /**
   * Always a GET (a3 = 0), so paramString2 becomes the query string. No context is passed, so the
   * task's onResult never runs and the callback is the only result path.
   */
  public void sendRequest(String paramString1, String paramString2, String paramString3, BillingCallback paramBillingCallback)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("a1", paramString1);
    localBundle.putString("a2", paramString2);
    localBundle.putString("a7", paramString3);
    localBundle.putInt("a3", 0);
    RequestTask localRequestTask = new RequestTask(paramBillingCallback);
    localRequestTask.execute(localBundle, null);
  }

  /**
   * The POST twin of sendRequest (a3 = 1), with the same parameter order.
   */
  public void post(String paramString1, String paramString2, String paramString3, BillingCallback paramBillingCallback)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("a1", paramString1);
    localBundle.putString("a2", paramString2);
    localBundle.putString("a7", paramString3);
    localBundle.putInt("a3", 1);
    RequestTask localRequestTask = new RequestTask(paramBillingCallback);
    localRequestTask.execute(localBundle, null);
  }

  /**
   * Returns null if opening fails; performRequest then lands in its catch block.
   */
  private HttpURLConnection openConnection(URL paramURL, int paramInt)
  {
    HttpURLConnection localHttpURLConnection = null;
    try
    {
      localHttpURLConnection = isHttps(paramURL.toString()) ? (HttpsURLConnection)paramURL.openConnection() : (HttpURLConnection)paramURL.openConnection();

      // Only the connect timeout is set; reads use the default.
      localHttpURLConnection.setConnectTimeout(5000);
      localHttpURLConnection.setDoInput(true);
      localHttpURLConnection.setUseCaches(false);
      // setFollowRedirects is static and changes the default for every HttpURLConnection in the
      // process.
      HttpURLConnection.setFollowRedirects(true);
      localHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
      if (paramInt == 1) {
        localHttpURLConnection.setDoOutput(true);
        localHttpURLConnection.setRequestMethod("POST");
      } else if (paramInt == 0) {
        localHttpURLConnection.setRequestMethod("GET");
      } else if (paramInt == 2) {
        localHttpURLConnection.setDoOutput(true);
        localHttpURLConnection.setRequestMethod("PUT");
      }
    }
    catch (Exception localException)
    {
    }

    return localHttpURLConnection;
  }

  private boolean isHttps(String paramString) {
    return paramString.indexOf("https") != -1;
  }

  // Request keys: a1 url, a2 body/query, a3 method, a7 headers as JSON.
  // Result keys: a5 status, a6 response code, a4 body or error, a7 response headers as JSON.
  private Bundle performRequest(Bundle paramBundle) {
    try {
      String str1 = paramBundle.getString("a1");
      String str2 = paramBundle.getString("a2");
      String str3 = paramBundle.getString("a7");
      int j = paramBundle.getInt("a3");
      if (str2 == null) str2 = "";
      // Appends with "&" when the URL already has a query. For example, "a?x=1" with "y=2" gives
      // "a?x=1&y=2".
      String str4 = str1.contains("?") ? "&" : "?";
      // POST and PUT send str2 as the body; GET puts it in the URL.
      URL localURL = ((j == 1) || (j == 2) || (TextUtils.isEmpty(str2))) ? new URL(str1) : new URL(new StringBuilder().append(str1).append(str4).append(str2).toString());
      HttpURLConnection localObject3 = openConnection(localURL, j);
      // Headers come from a JSON object. Empty values are skipped, and malformed JSON is ignored.
      if (!TextUtils.isEmpty(str3)) {
        try {
          JSONObject localJSONObject1 = new JSONObject(str3);
          Iterator localIterator = localJSONObject1.keys();
          while (localIterator.hasNext()) {
            String str5 = localIterator.next().toString();
            String str6 = localJSONObject1.getString(str5);
            if (!TextUtils.isEmpty(str6))
              localObject3.setRequestProperty(str5, str6);
          }
        }
        catch (JSONException localJSONException) {
        }
      }
      if (((j == 1) || (j == 2)) && (!TextUtils.isEmpty(str2))) {
        localObject3.setFixedLengthStreamingMode(str2.length());
        OutputStream localOutputStream = localObject3.getOutputStream();
        localOutputStream.write(str2.getBytes(), 0, str2.length());
        localOutputStream.flush();
      }

      int k = localObject3.getResponseCode();
      // The request bundle is reused for the result, so the caller's input keys are gone after
      // this.
      paramBundle.clear();
      JSONObject localJSONObject2 = new JSONObject();
      Map<String, List<String>> localObject4 = localObject3.getHeaderFields();
      String str7;
      if (localObject4 != null)
      {
        for (Map.Entry<String, List<String>> localEntry : localObject4.entrySet())
          try {
            // The null key holds the status line and is left out.
            if (localEntry.getKey() != null) {
              Iterator<String> localIterator2 = localEntry.getValue().iterator();
              StringBuffer localStringBuffer = new StringBuffer();
              Object localObject5 = localIterator2.next();
              localStringBuffer.append(localObject5);
              while (localIterator2.hasNext()) {
                localStringBuffer.append(" ");
                localObject5 = localIterator2.next();
                localStringBuffer.append(localObject5);
              }
              str7 = localStringBuffer.toString();
              localJSONObject2.put(localEntry.getKey().toString(), str7);
            }
          }
          catch (JSONException localJSONException3)
          {
          }
      }
      paramBundle.putInt("a6", k);
      // a5 is 2 for a non-200/201 status, 1 once a 200/201 body is read, and -1 on any exception.
      paramBundle.putInt("a5", 2);

      // Only 200 and 201 read the body and return headers; other codes return only a5 and a6.
      if ((k == 200) || (k == 201)) {
        InputStream localInputStream = localObject3.getInputStream();
        InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream);
        BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
        String str8 = "";
        // Lines are joined without separators, so line breaks in the body are lost.
        while ((str7 = localBufferedReader.readLine()) != null) {
          str8 = new StringBuilder().append(str8).append(str7).toString();
        }
        paramBundle.putInt("a5", 1);
        paramBundle.putString("a4", TextUtils.isEmpty(str8) ? "" : str8);
        if (localJSONObject2 != null) paramBundle.putString("a7", localJSONObject2.toString());
      } else {
        return paramBundle;
      }
    } catch (Exception localException) {
      // On failure a4 holds the exception message, which may be null.
      paramBundle.clear();
      paramBundle.putInt("a5", -1);
      paramBundle.putString("a4", localException.getMessage());
    }
    return paramBundle;
  }

  /**
   * Runs without a context, so the listener is called on the worker thread and the returned value
   * is unused.
   */
  class RequestTask extends ThreadedTask
  {
    BillingCallback listener = null;

    public RequestTask(BillingCallback paramBillingCallback)
    {
      this.listener = paramBillingCallback;
    }

    @Override
    protected Integer runTask(Bundle paramBundle)
    {
      Bundle localBundle = BillingStore.this.performRequest(paramBundle);
      if (this.listener != null) {
        this.listener.onResponse(localBundle);
      }
      return new Integer(0);
    }
  }
}
