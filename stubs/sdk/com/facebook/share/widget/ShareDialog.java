// Stand-in for the Facebook SDK's share dialog (not here). Neither the Facebook app nor its web
// dialog is on this device: the dialog can't be shown and show() answers its callback with the
// SDK's error; a share result handed to the callback manager (request 64207) ends as a cancel or
// a success.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;

    /**
     * The real ShareDialog.Mode also has WEB and FEED.
     */
    public enum Mode { AUTOMATIC, NATIVE }

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) { this.activity = activity; }

    public boolean canShow(ShareContent content, Mode mode) { return false; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        if (callbackManager instanceof CallbackManager.Impl) {
            ((CallbackManager.Impl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
                public boolean onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK)
                        callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra("postId") : null));
                    else
                        callback.onCancel();
                    return true;
                }
            });
        }
    }

    public void show(ShareContent content, Mode mode) {
        if (callback != null)
            callback.onError(new FacebookException("Unable to show the provided content: no Facebook app or web dialog is available"));
    }
}
