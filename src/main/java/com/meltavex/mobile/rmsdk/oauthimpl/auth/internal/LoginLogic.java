/*
 * Drives the login screen and reports its outcome. onCreate binds an Activity, builds the progress
 * dialog and the SSO helper, and copies the listener and session from AuthImpl. authorize,
 * startSsoLogin, onActivityResult and the save/restore hooks forward to that SSO helper, and
 * startOAuth opens OAuthActivity for a result. getLoginInfoBackground fetches account details,
 * writes them into the stored AccountInfo and notifies on the main thread. onComplete and onCancel
 * pass the outcome to the AuthImpl listener and finish the Activity, so onCreate or setContext
 * must run first to set context and connectCenter.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.meltavex.mobile.rmsdk.callback.RequestListener;
import com.meltavex.mobile.rmsdk.core.AuthListener;
import com.meltavex.mobile.rmsdk.core.AuthSession;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.base.AccountInfo;
import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.exception.RMConnectException;
import com.meltavex.mobile.rmsdk.core.utils.EnvironmentUtil;
import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.AuthImpl;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.LoginDelegate;
import com.meltavex.mobile.rmsdk.oauthimpl.auth.OAuthActivity;

public class LoginLogic implements LoginDelegate, AuthListener {
    private static final int CODE_CANCELLED = 2;
    private static final int CODE_FAILED = 1;
    private static final int CODE_OK = 0;
    private static final int CODE_UNKNOWN = -1;
    private static final boolean DEBUG = false;
    private static final String TAG = "LoginActivity";
    private AuthListener authCallback;
    AuthSession authSession;
    Context context;
    private RMConnectCenter connectCenter;
    LocalizationUtil localization;
    private ProgressDialog progressDialog;
    private SSO sso;
    private static String OAUTH_ACTION = "com.meltavex.mobile.rmsdk.coreimpl.oauth_action";

    private static void LOGD(String msg) {
        // Debug logging is disabled.
    }

    /**
     * Sends the request asynchronously and only logs the reply or error. Any exception from
     * building or sending the request is caught and dropped, so callers never see a failure.
     */
    private void becomeFan(long userId) {
        // A user id of 0 means there is no user, so no request is sent.
        if (userId == 0) {
            return;
        }
        try {
            BecomeFanRequest req = new BecomeFanRequestBuilder(userId).build();
            this.connectCenter.executeAsync(req, new RequestListener() {
                @Override
                public final void onResponse(ResponseBase ret) {
                    BecomeFanResponse returnCode = (BecomeFanResponse) ret;
                    if (returnCode != null) {
                        LoginLogic.LOGD("[[Become fan success]]" + returnCode.toString());
                    }
                }

                private void onComplete(BecomeFanResponse returnCode) {
                    if (returnCode != null) {
                        LoginLogic.LOGD("[[Become fan success]]" + returnCode.toString());
                    }
                }

                @Override
                public final void onError(RMConnectException exception) {
                    LoginLogic.LOGD("[[Become fan exception]]" + exception.toString());
                }
            });
        } catch (Exception e) {
        }
    }

    private void initContext(Context context) {
        this.context = context;
        this.connectCenter = RMConnectCenter.getInstance(this.context);
        this.localization = LocalizationUtil.getInstance(this.context);
    }

    private static boolean currentIsLoginLayout() {
        return false;
    }

    private void clearCookies() {
        CookieSyncManager.createInstance(this.context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onCreate(Activity activity) {
        this.context = activity;
        this.localization = LocalizationUtil.getInstance(this.context);
        // Only prints; setMessage below still dereferences localization and would throw if null.
        if (this.localization == null) {
            System.out.println("localization is null");
        }
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(this.localization.getString("login_logging"));
        this.sso = new SSO(this.context, this);
        AuthImpl impl = AuthImpl.getInstance(activity.getApplicationContext());
        this.authCallback = impl.getAuthListener();
        this.authSession = impl.getAuthSession();
        // The SSO helper gets this object through its constructor and also gets the listener held
        // by AuthImpl.
        this.sso.setAuthListener(this.authCallback);
        // connectCenter is set here or in setContext; becomeFan and getLoginInfoBackground
        // dereference it without a null check.
        this.connectCenter = RMConnectCenter.getInstance(activity);
    }

    /**
     * Unlike onCreate, this leaves localization, progressDialog, sso and authCallback unchanged.
     */
    @Override
    public final void setContext(Context context) {
        this.context = context;
        this.connectCenter = RMConnectCenter.getInstance(context);
    }

    /**
     * A null bundle is ignored. Otherwise the SSO helper is created on demand, so its saved state
     * can be restored even if onCreate has not built it yet.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (this.sso == null) {
                this.sso = new SSO(this.context, this);
            }
            this.sso.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode) {
        // The back key counts as a cancel and is consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        onCancel();
        return true;
    }

    /**
     * Returns whether the SSO helper handled the result, or false when no helper exists yet.
     */
    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.sso != null) {
            return this.sso.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public final boolean authorize(int requestCode, String apiKey, String scopes, String permissions) {
        if (this.sso == null) {
            this.sso = new SSO(this.context, this);
        }
        return this.sso.authorize(1, apiKey, permissions);
    }

    /**
     * Dereferences sso without creating it, so onCreate, authorize, startSsoLogin or a non-null
     * restore must have run first. The request code is stored on the helper before launch, and
     * nothing is launched unless context is an Activity.
     */
    public final void startOAuth(int requestCode, String apiKey, String scopes, boolean readOnly, boolean switchUser) {
        this.sso.setRequestCode(requestCode);
        if (this.context instanceof Activity) {
            Intent intent = new Intent();
            intent.setClass(this.context, OAuthActivity.class);
            intent.putExtra("apikey", apiKey);
            intent.putExtra("scopes", scopes);
            intent.putExtra("read_only", readOnly);
            intent.putExtra("switch_user", switchUser);
            ((Activity) this.context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (this.sso != null) {
            this.sso.onSaveInstanceState(outState);
        }
    }

    /**
     * Calls execute on the current thread and sends UI work to the main thread through a Handler
     * or runOnUiThread. It always returns false, whether or not the fetch succeeded.
     */
    @Override
    public final boolean getLoginInfoBackground() {
        AuthImpl impl = AuthImpl.getInstance(this.context);
        this.authCallback = impl.getAuthListener();
        this.authSession = impl.getAuthSession();
        EnvironmentUtil environmentUtil = EnvironmentUtil.getInstance(this.context);
        GetLoginInfoRequest getLoginInfoRequest = new GetLoginInfoRequestBuilder(environmentUtil.getClientInfo()).build();
        // If the builder yields null, no request is made and the method simply returns false.
        if (getLoginInfoRequest != null) {
            try {
                LoginInfoResponse result = (LoginInfoResponse) this.connectCenter.execute(getLoginInfoRequest);
                AccountInfo loginInfo = this.connectCenter.getAccountInfo();
                // The update needs both the reply and an existing AccountInfo. Name, user id, head
                // URL and session key are copied into the stored object, which is then saved back.
                if (result != null && loginInfo != null) {
                    loginInfo.setUserName(result.getUserName());
                    loginInfo.setUserId(result.getUserId());
                    loginInfo.setHeadUrl(result.getHeadUrl());
                    loginInfo.setSessionKey(result.getSessionKey());
                    this.connectCenter.setAccountInfo(loginInfo);
                    // Observers are notified only when AuthImpl supplied a session.
                    if (this.authSession != null) {
                        new Handler(this.context.getMainLooper()).post(new LoginInfoUpdatedRunnable(this));
                    }
                }
            } catch (RMConnectException e) {
                e.printStackTrace();
                // Codes -2 and -1 share one branch. For example, -2 falls through to -1 and posts
                // LoginInfoFailedRunnable, but only when context is an Activity. Every other code
                // reaches only the disabled log.
                switch (e.getErrorCode()) {
                    case -2:
                    case -1:
                        if (this.context instanceof Activity) {
                            ((Activity) this.context).runOnUiThread(new LoginInfoFailedRunnable(this));
                        }
                        break;
                    default:
                        LOGD("[[getLoginInfoBackground]] try to invoke <<onAuthVerifyFailed>>");
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Notifies the AuthImpl listener first, then closes the hosting Activity. Without an Activity
     * context, only the listener is called.
     */
    @Override
    public final void onComplete() {
        if (this.authCallback != null) {
            this.authCallback.onComplete();
        }
        if (this.context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }

    @Override
    public final void onCancel() {
        if (this.authCallback != null) {
            this.authCallback.onCancel();
        }
        if (this.context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }

    /**
     * Clears all WebView cookies before starting, so the SSO flow does not reuse an earlier web
     * session. CookieSyncManager.createInstance runs before CookieManager is used, as older
     * Android versions require.
     */
    @Override
    public final void startSsoLogin() {
        CookieSyncManager.createInstance(this.context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        if (this.sso == null) {
            this.sso = new SSO(this.context, this);
        }
        this.sso.startAuth();
    }

    @Override
    public final void onFailed() {
    }

    @Override
    public final void onAuthVerifyFailed() {
    }
}
