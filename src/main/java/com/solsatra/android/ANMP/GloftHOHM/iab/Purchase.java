/*
 * Holds one purchase record parsed from a JSON string, together with its signature. The
 * two-argument constructor reads the known fields with opt methods, so absent fields become empty
 * strings or zero. The raw JSON is kept for getOriginalJson and toString.
 */
package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
  String orderId;
  String packageName;
  String productId;
  long purchaseTime;
  int purchaseState;
  String developerPayload;
  String token;
  String json;
  String signature;
  String requestId;

  public String getOrderId()
  {
    return this.orderId;
  }

  public String getProductId()
  {
    return this.productId;
  }

  public long getPurchaseTime()
  {
    return this.purchaseTime;
  }

  public String getDeveloperPayload() {
    return this.developerPayload;
  }

  public String getToken()
  {
    return this.token;
  }

  public String getOriginalJson()
  {
    return this.json;
  }

  public String getSignature()
  {
    return this.signature;
  }

  /**
   * Leaves every field at its default. toString then builds JSON from productId and token.
   */
  public Purchase() {
  }

  public Purchase(String paramString1, String paramString2) throws JSONException {
    this.json = paramString1;
    // Only malformed JSON throws here. Missing fields never do.
    JSONObject localJSONObject = new JSONObject(this.json);
    this.orderId = localJSONObject.optString("orderId");
    this.packageName = localJSONObject.optString("packageName");
    this.productId = localJSONObject.optString("productId");
    this.purchaseTime = localJSONObject.optLong("purchaseTime");
    // purchaseState is stored but has no getter in this class.
    this.purchaseState = localJSONObject.optInt("purchaseState");
    this.developerPayload = localJSONObject.optString("developerPayload");
    // Prefers token and falls back to purchaseToken. For example, {"purchaseToken":"t"} gives
    // token t; with neither key present the token is empty.
    this.token = localJSONObject.optString("token", localJSONObject.optString("purchaseToken"));
    this.signature = paramString2;
  }

  public String toString()
  {
    // When the original JSON is present it is returned unchanged, so the exact verified text is
    // what comes back.
    if (!TextUtils.isEmpty(this.json)) return this.json;
    try {
      JSONObject localJSONObject = new JSONObject();
      localJSONObject.put("productId", this.productId);
      localJSONObject.put("token", this.token);
      // Null fields are left out, since JSONObject.put removes a key given a null value.
      return localJSONObject.toString();
    } catch (JSONException localJSONException) {
    }
    return "";
  }
}
