/*
 * Implements Auth as one shared instance that hands most work to a LoginLogic delegate, which the
 * constructor creates and initialises. Login starts in login(): when SSO is asked for and SSO
 * reports accounts, ChooseAccountActivity is started for a result; otherwise startLoginFlow runs
 * at once. The chooser's answer returns through onActivityResult, which calls loginWithAccount and
 * so startLoginFlow. There, credentials stored in RMConnectCenter feed an auto-login attempt or an
 * OAuth start. The host activity must route its activity results and saved state through
 * onActivityResult, saveState and restoreState, or the delegate never sees them.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.mobile.rmsdk.core.AccountCallback;
import com.meltavex.mobile.rmsdk.core.AuthCallback;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.auth.Auth;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.internal.LoginLogic;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.internal.SSO;

public class AuthImpl implements Auth {
	private static final boolean DEBUG = false;
	private static final String TAG = "AuthImpl";

	private static void LOGD(String s) {
		if (DEBUG) {
			Log.d(TAG, s);
		}
	}

	/**
	 * Request code that marks the chooser's result in onActivityResult; results with any other
	 * code go to the delegate.
	 */
	private static final int REQUEST_CHOOSE_ACCOUNT = 0x7FFFFFFD;
	private static String ACTION_USE_SSO = "ACTION_CHOOSE_ACCOUNT_USE_SSO";
	private static String ACTION_USE_ANOTHER = "ACTION_CHOOSE_ACCOUNT_USE_ANOTHER";
	private static String EXTRA_ACCOUNT = "account";

	private static AuthImpl instance;

	private RMConnectCenter connectCenter;

	private AccountCallback accountCallback;
	private AuthCallback callback;
	private Context context;
	private Activity activity;

	private LoginDelegate loginDelegate;

	/**
	 * Creates the single instance on the first call; later calls return that instance and ignore
	 * their context argument.
	 */
	public static AuthImpl getInstance(Context context) {
		if (instance == null) {
			instance = new AuthImpl(context);

		}
		return instance;
	}

	private Object getLoginDelegate() {
		return this.loginDelegate;
	}

	/**
	 * The delegate is initialised here, so every public method can call it without a null check.
	 */
	private AuthImpl(Context context) {
		this.context = context;
		connectCenter = RMConnectCenter.getInstance(context);
		this.loginDelegate = new LoginLogic();
		this.loginDelegate.init(context);
	}

	@Override
	public final void logout() {
		loginDelegate.logout();
	}
	
	/**
	 * 开始注册
	 */
	@Override
	public final void startRegister() {
		// The "registe" extra set to true makes OAuthActivity show its registration layout instead
		// of the web login. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start
		// the activity.
		Intent intent = new Intent(context, OAuthActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.putExtra("registe", true);
		context.startActivity(intent);
	}

	@Override
	public final void startLogin(Activity activity) {
		// Passes false for SSO, so no chooser appears and startLoginFlow runs with withAccount
		// true.
		login(activity, false);
	}

	@Override
	public final void loginWithAccount(Activity activity, String account) {
		// Only whether account is null matters; the name itself is not passed on. A null account
		// skips auto-login and goes straight to OAuth.
		startLoginFlow(activity, account != null);
	}

	/**
	 * 根据参数进行登录认证
	 */
	private void loginWithParams(int loginUserType, String loginUserId,
			String accessToken, boolean autoLogin, boolean state) {
		if (loginDelegate != null) {
			if (loginDelegate instanceof LoginLogic) {
				((LoginLogic) loginDelegate).startOAuth(1,
						loginUserId, accessToken, autoLogin, state);
			}
		}
	}

	/**
	 * Stores the activity here and on the delegate so later results and UI can reach it. Because
	 * of &&, tryAutoLogin runs only when withAccount is true; OAuth starts when it is false or
	 * when tryAutoLogin returns false.
	 */
	private void startLoginFlow(Activity activity, boolean withAccount) {
		this.activity = activity;
		loginDelegate.setActivity(activity);
		String loginId = connectCenter.getLoginId();
		String accessToken = connectCenter.getAccessToken();
		boolean isAccessTokenAvailable = !TextUtils.isEmpty(accessToken);
		String sessionKey = connectCenter.getSessionKey();
		if (withAccount
				&& loginDelegate.tryAutoLogin(1,
						loginId, sessionKey, accessToken)) {
			// trying auto-login
			;
		} else {
			// Fallback: starts OAuth with the stored login id and token plus the auto-login and
			// state flags from the connect center.
			boolean autoLogin = connectCenter.isAutoLogin();
			boolean state = connectCenter.getState();
			if (loginDelegate != null) {
				if (loginDelegate instanceof LoginLogic) {
					((LoginLogic) loginDelegate).startOAuth(1,
							loginId, accessToken, autoLogin, state);
				}
			}
		}
	}

	@Override
	public final void login(Activity activity, boolean isSsoEnabled) {
		this.activity = activity;
		String[] accounts = null;
		// Accounts are read only when the caller asks for SSO and SSO.isEnabled agrees; otherwise
		// accounts stays null.
		if (isSsoEnabled && SSO.isEnabled(activity)) {
			accounts = SSO.getAccounts(activity);
		}
		// With at least one account, the chooser runs and the flow continues in onActivityResult.
		// A null or empty list starts the login flow directly with auto-login allowed.
		if (accounts != null && accounts.length > 0) {
			loginDelegate.setActivity(activity);
			activity.startActivityForResult(new Intent(activity,
					ChooseAccountActivity.class), REQUEST_CHOOSE_ACCOUNT);
		} else {
			startLoginFlow(activity, true);
		}
	}

	@Override
	public final void restoreState(Bundle state) {
		loginDelegate.restoreState(state);
	}

	@Override
	public final void setCallback(AuthCallback callback) {
		this.callback = callback;
	}

	/**
	 * Sets the {@link AccountCallback}.
	 * 
	 * @param callback
	 *            {@link AccountCallback} object
	 * @see #setCallback(AuthCallback)
	 * @see AccountCallback
	 */
	@Override
	public final void setAccountCallback(AccountCallback callback) {
		this.accountCallback = callback;
	}

	/**
	 * Handles the returned value of {@link Activity#onActivityResult(int, int, Intent)}
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller
	 * @return {@code true} if the result was handled
	 */
	@Override
	public final boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// For the chooser's code the method returns true even when data or action is missing or
		// the result code is unknown. Only other codes take the delegate's answer.
		boolean result = true;
		if (requestCode == REQUEST_CHOOSE_ACCOUNT) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (data == null) {
					break;
				}
				String action = data.getAction();
				if (action == null) {
					break;
				}
				// ACTION_USE_ANOTHER leads to loginWithAccount(activity, null), then
				// startLoginFlow(activity, false), then OAuth. ACTION_USE_SSO passes the account
				// extra: a non-null name tries auto-login first, and a missing extra behaves like
				// ACTION_USE_ANOTHER.
				if (action.equals(ACTION_USE_ANOTHER)) {
					loginWithAccount(activity, null);
				} else if (action.equals(ACTION_USE_SSO)) {
					String accountName = data.getStringExtra(EXTRA_ACCOUNT);
					loginWithAccount(activity, accountName);
				}
				break;
			// Cancelling the chooser notifies the AuthCallback, if one is set, and starts no
			// login.
			case Activity.RESULT_CANCELED:
				if (callback != null) {
					callback.onCancel();
				}
				break;
			default:
				break;
			}
		} else {
			result = loginDelegate.onActivityResult(requestCode, resultCode, data);
		}

		return result;
	}

	/**
	 * Determines if it supports SSO logins.
	 */
	@Override
	public final boolean isSsoSupported() {
		// Returns a constant false, whatever SSO.isEnabled reports.
		return false;
	}

	@Override
	public final void saveState(Bundle state) {
		loginDelegate.saveState(state);
	}

	@Override
	public final boolean isLoggedIn() {

		return loginDelegate.isLoggedIn();
	}

	/**
	 * Returns a callback object for authentication.
	 * 
	 * @see #setCallback(AuthCallback)
	 * @return AuthCallback
	 */
	@Override
	public final AuthCallback getCallback() {
		return callback;
	}

	/**
	 * Returns the callback object used for user account operations.
	 * 
	 * @see #setAccountCallback(AccountCallback)
	 * @return AccountCallback
	 */
	public final AccountCallback getAccountCallback() {
		return this.accountCallback;
	}
}
