// Stand-in for the Facebook SDK's login manager (not here). There is no Facebook app or login
// activity on this device, so a login answers its callback with the SDK's error; a login result
// handed to the callback manager (request 64206) ends as a cancel or a success.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class DeviceLoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static DeviceLoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;

    public static DeviceLoginManager getInstance() {
        if (instance == null)
            instance = new DeviceLoginManager();
        return instance;
    }

    public void setLoginBehavior(LoginBehavior behavior) { loginBehavior = behavior; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        // Any other CallbackManager is skipped silently here. The SDK throws a FacebookException
        // asking for one made by the Factory.
        if (callbackManager instanceof CallbackManager.Impl) {
            ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
                public boolean onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_CANCELED)
                        callback.onCancel();
                    else if (AccessToken.getCurrentAccessToken() != null)
                        callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                    else
                        callback.onError(new FacebookException("Login failed"));
                    return true;
                }
            });
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin();
    }

    public void reauthorizeDataAccess(Activity activity) {
        startLogin();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void startLogin() {
        if (callback != null)
            callback.onError(new FacebookException("Log in attempt failed: FacebookActivity could not be started"));
    }
}
