/*
 * Broadcast receiver that turns an account-manager logout broadcast into one SSO logout broadcast,
 * but only when the stored flags say the login was made through SSO. The flags live in
 * SharedPreferences named per API key. setLoginFromHD writes both flags and logout removes them.
 * onReceive reads them to decide whether the plain or the HD logout action is the one to relay.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;

/**
 * 用于处理登出广播
 * 
 */
public class LogoutBroadCastDispactcher extends BroadcastReceiver {
	private static String ACTION_LOGOUT_HD = "com.meltavex.renren_account_manager_for_hd.RENREN_MOBILE_LOGOUT_BROADCAST";
	private static String ACTION_LOGOUT = "com.meltavex.renren_account_manager.RENREN_MOBILE_LOGOUT_BROADCAST";
	private static String ACTION_LOGOUT_SSO = "com.meltavex.sso.RENREN_LOGOUT_BROADCAST";
	private static final String PREFS_PREFIX = "renren_sdk_login_info_";
	private static final String KEY_FROM_HD = "isFromHD";
	private static final String KEY_SSO = "isSSO";

	/**
	 * 判断用户是否是从hd登录
	 * 
	 * @return true是login form hd
	 */
	public static boolean getIsLoginFromHD(Context context) {
		return getSP(context).getBoolean(KEY_FROM_HD, false);
	}

	/**
	 * The file name is the prefix plus the API key from RMConnectCenter, so each API key keeps its
	 * own flags.
	 */
	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(PREFS_PREFIX
				+ RMConnectCenter.getInstance(context).getApiKey(),
				Context.MODE_PRIVATE);
	}

	/**
	 * 判断用户是否是sso方式登录.只有是sso方式登录,才会接收登出广播,做一次本地的sesssion invalidate
	 * 
	 * @param context
	 * @return true is sso
	 */
	public static boolean isLoginFromSSO(Context context) {
		return getSP(context).getBoolean(KEY_SSO, false);
	}

	/**
	 * Removing both keys makes both getters return their default, false, so later logout
	 * broadcasts are ignored.
	 */
	public static void logout(Context context) {
		SharedPreferences.Editor e = getSP(context).edit();
		e.remove(KEY_FROM_HD);
		e.remove(KEY_SSO);
		e.commit();
	}

	private static void sendLogoutBroadCast(Context context) {
		Intent intent = new Intent();
		intent.setAction(ACTION_LOGOUT_SSO);
		context.sendBroadcast(intent);
	}

	/**
	 * 设置是否hd登录
	 * 
	 * @param hd
	 *            true 代表hd登录
	 */
	public static void setLoginFromHD(Context context, boolean hd) {
		SharedPreferences.Editor e = getSP(context).edit();
		e.putBoolean(KEY_FROM_HD, hd);
		// Every call also sets KEY_SSO to true, so any recorded login counts as SSO; hd only
		// decides which incoming action is relayed.
		e.putBoolean(KEY_SSO, true);
		e.commit();
	}

	public LogoutBroadCastDispactcher() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		// Not SSO: nothing happens. SSO without HD relays only ACTION_LOGOUT. SSO with HD relays
		// only ACTION_LOGOUT_HD. Either way the broadcast sent is ACTION_LOGOUT_SSO.
		if (isLoginFromSSO(context)) {
			if (action.equals(ACTION_LOGOUT) && !getIsLoginFromHD(context)) {
				sendLogoutBroadCast(context);
			} else if (action.equals(ACTION_LOGOUT_HD)
					&& getIsLoginFromHD(context)) {
				sendLogoutBroadCast(context);
			}
		}
	}

}
