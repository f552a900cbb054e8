// Stand-in for Google Play services (not here): the connection to the Games and Plus services.
// It connects with the device's first Google account (AccountManager, type com.google); with no
// such account it fails with SIGN_IN_REQUIRED. Callbacks come on the main thread.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Account account;

    private GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = b.callbacks;
        failedListener = b.failedListener;
    }

    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            // isConnected turns true here, before onConnected runs; the real client reports false
            // until connected.
            account = accounts[0];
            main.post(new Runnable() {
                public void run() { callbacks.onConnected(null); }
            });
        } else {
            main.post(new Runnable() {
                public void run() { failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED)); }
            });
        }
    }

    public void disconnect() { account = null; }

    public boolean isConnected() { return account != null; }

    public Context getContext() { return context; }

    /** The connected account; throws as the services do when not connected. */
    public Account getAccount() {
        if (account == null)
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return account;
    }
}
