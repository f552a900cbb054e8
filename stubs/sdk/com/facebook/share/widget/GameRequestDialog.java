// Stand-in for the Facebook SDK's game request dialog (not here). It needs a signed-in user and the
// Facebook app: without them show() answers its callback with the SDK's error; a request result
// handed to the callback manager (request 64210) ends as a cancel or the recipients the result
// names.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestDialog {
    public static final int REQUEST_REQUEST_CODE = 64210;

    public static final class Result {
        private final List<String> recipients;

        Result(List<String> recipients) { this.recipients = recipients; }

        public List<String> getRequestRecipients() { return recipients; }
    }

    private final Activity activity;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) { this.activity = activity; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callback = callback;
        if (callbackManager instanceof CallbackManager.Impl) {
            ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_REQUEST_CODE, new CallbackManager.ResultHandler() {
                public boolean onActivityResult(int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK || data == null) {
                        callback.onCancel();
                    } else {
                        ArrayList<String> to = data.getStringArrayListExtra("to");
                        callback.onSuccess(new Result(to != null ? to : new ArrayList<String>()));
                    }
                    return true;
                }
            });
        }
    }

    public void show(GameRequestContent content) {
        if (callback == null)
            return;
        if (AccessToken.getCurrentAccessToken() == null)
            callback.onError(new FacebookException("Attempting to show a GameRequestDialog with no logged in user"));
        else
            callback.onError(new FacebookException("Unable to show the game request dialog: no Facebook app is available"));
    }
}
