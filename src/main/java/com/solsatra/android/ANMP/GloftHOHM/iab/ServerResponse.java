package com.solsatra.android.ANMP.GloftHOHM.iab;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {

	private String resultCode;

	private String message;

	private String signature;

	private String rawJson;

	public ServerResponse(String json) {

		JSONObject obj = null;
		try {
			obj = new JSONObject(json);
			rawJson = json;
		} catch (JSONException e) {
			rawJson = null;
			try {
				obj = new JSONObject();
				obj.put("I", json);
			} catch (JSONException e2) {
			}
		}
		resultCode = emptyIfNull(obj.optString("R"));
		message = emptyIfNull(obj.optString("M"));
		signature = emptyIfNull(obj.optString("S"));
	}

	public ServerResponse(String resultCode, String message, String signature) {
		this.resultCode = emptyIfNull(resultCode);
		this.message = emptyIfNull(message);
		this.signature = emptyIfNull(signature);
	}

	private String emptyIfNull(String str) {
		return !TextUtils.isEmpty(str) ? str : "";
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Example: new ServerResponse("1", "ok", null) prints a JSON object with R "1", M "ok" and S
	 * "".
	 */
	@Override
	public String toString() {
		if (!TextUtils.isEmpty(rawJson)) {
			return rawJson;
		}
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("R", resultCode);
			obj.put("M", message);
			obj.put("S", signature);
			return obj.toString();
		} catch (JSONException e) {
		}
		return "";
	}
}
