/*
 * Sends HTTP requests on a background thread and hands the outcome to a BillingCallback as a
 * Bundle. sendRequest and post pack the URL, data, headers and method code into a Bundle.
 * RequestTask runs performRequest on a new thread and passes the result Bundle to the callback on
 * that same worker thread. performRequest opens the connection, applies headers given as JSON,
 * writes the body for POST or PUT, and reads the body only for 200 or 201. A single shared
 * instance is created on first use by getInstance.
 */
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

public class BillingStore
{
  /**
   * Method codes 0, 1 and 2 are stored under a3. openConnection and performRequest test these same
   * literal values.
   */
  final int methodGet = 0;
  final int methodPost = 1;
  final int methodPut = 2;

  private static BillingStore instance = null;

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
      // The digest algorithm name is taken from InAppBilling's string table.
      MessageDigest localMessageDigest = MessageDigest.getInstance(InAppBilling.lookupString(0, 130));
      localMessageDigest.reset();
      localMessageDigest.update(paramString.getBytes("UTF-8"));
      byte[] arrayOfByte = localMessageDigest.digest();
      // Adding 256 forces three hex digits and substring(1) drops the first one, so each byte
      // becomes exactly two digits. For example, 0x0A becomes 256 + 10 = "10a", then "0a".
      for (int i = 0; i < arrayOfByte.length; i++)
        localStringBuffer.append(Integer.toString((arrayOfByte[i] & 0xFF) + 256, 16).substring(1));
    }
    catch (Exception localException) {
    }
    // If any step throws, the result holds only the digits appended so far, possibly none.
    return localStringBuffer.toString();
  }

  /**
   * Always a GET (a3 = 0), so data becomes the query string. No context is passed, so the
   * task's onResult never runs and the callback is the only result path.
   */
  public void sendRequest(String url, String data, String headers, BillingCallback callback)
  {
    Bundle args = new Bundle();
    args.putString("a1", url);
    args.putString("a2", data);
    args.putString("a7", headers);
    args.putInt("a3", 0);
    RequestTask task = new RequestTask(callback);
    task.execute(args, null);
  }

  /**
   * The POST twin of sendRequest (a3 = 1), with the same parameter order.
   */
  public void post(String url, String data, String headers, BillingCallback callback)
  {
    Bundle args = new Bundle();
    args.putString("a1", url);
    args.putString("a2", data);
    args.putString("a7", headers);
    args.putInt("a3", 1);
    RequestTask task = new RequestTask(callback);
    task.execute(args, null);
  }

  private HttpURLConnection openConnection(URL url, int method)
  {
    HttpURLConnection connection = null;
    try
    {
      // Both branches call the same url.openConnection. The cast only changes the static type of
      // the result.
      connection = isHttps(url.toString()) ? (HttpsURLConnection)url.openConnection() : (HttpURLConnection)url.openConnection();

      // Sets a five-second connect timeout. No read timeout is set here.
      connection.setConnectTimeout(5000);
      connection.setDoInput(true);
      connection.setUseCaches(false);
      // setFollowRedirects is static, so it changes redirect handling for every HttpURLConnection
      // in the process.
      HttpURLConnection.setFollowRedirects(true);
      connection.setRequestProperty("Connection", "Keep-Alive");
      // A method code other than 0, 1 or 2 leaves the connection's default request method.
      if (method == 1) {
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
      } else if (method == 0) {
        connection.setRequestMethod("GET");
      } else if (method == 2) {
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
      }
    }
    catch (Exception e)
    {
    }

    // Returns null if opening failed. performRequest then fails and reports status -1.
    return connection;
  }

  private boolean isHttps(String url) {
    // Matches "https" anywhere in the string, not only as the scheme.
    return url.indexOf("https") != -1;
  }

  // Request keys: a1 url, a2 body/query, a3 method, a7 headers as JSON.
  // Result keys: a5 status, a6 response code, a4 body or error, a7 response headers as JSON.
  private Bundle performRequest(Bundle bundle) {
    try {
      String address = bundle.getString("a1");
      String data = bundle.getString("a2");
      String headers = bundle.getString("a7");
      int method = bundle.getInt("a3");
      if (data == null) data = "";
      // Uses & when the address already has a query. For example, "a?x=1" plus "y=2" gives
      // "a?x=1&y=2".
      String separator = address.contains("?") ? "&" : "?";
      // POST and PUT send data as the body; GET puts it in the URL.
      URL url = ((method == 1) || (method == 2) || (TextUtils.isEmpty(data))) ? new URL(address) : new URL(new StringBuilder().append(address).append(separator).append(data).toString());
      HttpURLConnection connection = openConnection(url, method);
      if (!TextUtils.isEmpty(headers)) {
        try {
          JSONObject headerJson = new JSONObject(headers);
          Iterator names = headerJson.keys();
          while (names.hasNext()) {
            String name = names.next().toString();
            String value = headerJson.getString(name);
            // Headers with empty values are skipped. If the header JSON is malformed, the
            // remaining headers are dropped, but the request still goes out.
            if (!TextUtils.isEmpty(value))
              connection.setRequestProperty(name, value);
          }
        }
        catch (JSONException e) {
        }
      }
      // A body is written only for POST or PUT with non-empty data.
      if (((method == 1) || (method == 2)) && (!TextUtils.isEmpty(data))) {
        connection.setFixedLengthStreamingMode(data.length());
        OutputStream out = connection.getOutputStream();
        out.write(data.getBytes(), 0, data.length());
        out.flush();
      }

      int responseCode = connection.getResponseCode();
      // The request Bundle is reused for the result, so its request keys are cleared first.
      bundle.clear();
      JSONObject responseHeaders = new JSONObject();
      Map<String, List<String>> headerFields = connection.getHeaderFields();
      String text;
      if (headerFields != null)
      {
        for (Map.Entry<String, List<String>> header : headerFields.entrySet())
          try {
            if (header.getKey() != null) {
              Iterator<String> values = header.getValue().iterator();
              StringBuffer joined = new StringBuffer();
              // Several values of one header are joined with spaces. The entry with a null key is
              // skipped.
              Object part = values.next();
              joined.append(part);
              while (values.hasNext()) {
                joined.append(" ");
                part = values.next();
                joined.append(part);
              }
              text = joined.toString();
              responseHeaders.put(header.getKey().toString(), text);
            }
          }
          catch (JSONException e)
          {
          }
      }
      bundle.putInt("a6", responseCode);
      // Status 2 marks a completed request. It is raised to 1 only after a 200 or 201 body has
      // been read.
      bundle.putInt("a5", 2);

      if ((responseCode == 200) || (responseCode == 201)) {
        InputStream in = connection.getInputStream();
        InputStreamReader streamReader = new InputStreamReader(in);
        BufferedReader reader = new BufferedReader(streamReader);
        String body = "";
        while ((text = reader.readLine()) != null) {
          // Lines are concatenated with their line breaks dropped.
          body = new StringBuilder().append(body).append(text).toString();
        }
        bundle.putInt("a5", 1);
        bundle.putString("a4", TextUtils.isEmpty(body) ? "" : body);
        // Response headers are returned only on success.
        if (responseHeaders != null) bundle.putString("a7", responseHeaders.toString());
      } else {
        // Any other response code returns a Bundle with only a5 and a6, and no body or headers.
        return bundle;
      }
    } catch (Exception e) {
      // Any exception, including a null connection or a read error, yields status -1 with the
      // exception message in a4.
      bundle.clear();
      bundle.putInt("a5", -1);
      bundle.putString("a4", e.getMessage());
    }
    return bundle;
  }

  class RequestTask extends ThreadedTask
  {
    BillingCallback listener = null;

    public RequestTask(BillingCallback listener)
    {
      this.listener = listener;
    }

    @Override
    protected Integer runTask(Bundle args)
    {
      // Runs on the task's worker thread, so the listener is called off the UI thread.
      Bundle result = BillingStore.this.performRequest(args);
      if (this.listener != null) {
        this.listener.onResponse(result);
      }
      // The returned 0 reaches ThreadedTask, which delivers it only when a context was given.
      return new Integer(0);
    }
  }
}
