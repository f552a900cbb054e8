/*
 * Drives Google Play services sign-in for an activity. setup builds the client, stores the
 * listener and sets the requested-client bits. Then onStart, beginUserInitiatedSignIn or an OK
 * from the sign-in screen calls connect, and the client's callbacks report back to this object.
 * Each outcome ends in notifyListener, which does nothing when there is no listener. A successful
 * connection also fetches an OAuth token into mToken, and a failed one keeps its ConnectionResult
 * for hasSignInError. setup must run before connect, which calls the client without a null check.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Signs the player in to Google Play services for the requested clients (games, plus) and tells
 * its listener the outcome. After a sign-in mToken holds the account's OAuth token for the REST
 * calls, or null when the account has none.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    public interface GameHelperListener
    {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    /**
     * Request code of the sign-in screen; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int RC_RESOLVE = GameAPIAndroidGLSocialLib.FAILED_SIGN_IN;

    /**
     * Overwritten on each onConnected and cleared by signOut.
     */
    public String mToken = null;
    public boolean mInstalling = false;

    private Activity mActivity;
    private GameHelperListener mListener;
    /**
     * Bit mask of requested clients, which addClient sets, removeClient clears and HasClient
     * tests. For example, clients 1|2 give 3, and removeClient(2) leaves 1.
     */
    private int mRequestedClients;
    private GoogleApiClient mGoogleApiClient;
    private Games.GamesOptions mGamesApiOptions;
    private Plus.PlusOptions mPlusApiOptions;
    /**
     * Last connection failure; while it is non-null hasSignInError is true, until the next
     * onConnected clears it.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Set only from onActivityResult and cleared by beginUserInitiatedSignIn.
     */
    private boolean mSignInCancelled;

    public GameHelper(Activity activity)
    {
        mActivity = activity;
    }

    public void setGamesApiOptions(Games.GamesOptions options)
    {
        mGamesApiOptions = options;
    }

    public void setPlusApiOptions(Plus.PlusOptions options)
    {
        mPlusApiOptions = options;
    }

    public void setup(GameHelperListener listener, int clients)
    {
        mListener = listener;
        mRequestedClients = clients;
        // Registers this object for both the connected and the failed callbacks; each call builds
        // a new client.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
    }

    /**
     * Connects at once unless the log-in is deferred; a deferred log-in is reported as not signed in.
     */
    public void onStart(Activity activity, boolean deferAutoLogIn)
    {
        // Replaced so that later token fetches use the activity now being started.
        mActivity = activity;
        if (deferAutoLogIn)
            notifyListener(false);
        else
            connect();
    }

    public void beginUserInitiatedSignIn()
    {
        mSignInCancelled = false;
        connect();
    }

    public void connect()
    {
        // When already connected, success is reported at once, so the listener still hears back
        // without a second connect.
        if (isSignedIn())
            notifyListener(true);
        else
            mGoogleApiClient.connect();
    }

    public void signOut()
    {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        mToken = null;
    }

    public boolean isSignedIn()
    {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public GoogleApiClient getApiClient()
    {
        return mGoogleApiClient;
    }

    public boolean HasClient(int client)
    {
        // True when any bit of client is requested, so a mask of several clients answers true if
        // one of them matches.
        return (mRequestedClients & client) != 0;
    }

    public void addClient(int client)
    {
        mRequestedClients |= client;
    }

    public void removeClient(int client)
    {
        mRequestedClients &= ~client;
    }

    /** The services this helper signs in with are always present. */
    public int isGooglePlayServicesAvailable()
    {
        return ConnectionResult.SUCCESS;
    }

    public boolean hasSignInError()
    {
        return mConnectionResult != null;
    }

    public Object getSignInError()
    {
        return mConnectionResult;
    }

    public boolean IsSignInCancelled()
    {
        return mSignInCancelled;
    }

    /**
     * The result of the sign-in screen (RC_RESOLVE): OK connects again, anything else ends the
     * sign-in as failed, a cancel marked as such.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode != RC_RESOLVE)
            return;
        if (resultCode == Activity.RESULT_OK) {
            connect();
        } else {
            // Only RESULT_CANCELED counts as a user cancel; other codes that are not OK fail
            // without the mark.
            mSignInCancelled = resultCode == Activity.RESULT_CANCELED;
            notifyListener(false);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // Clears an earlier failure, so hasSignInError turns false after a successful connection.
        mConnectionResult = null;
        try {
            // Asks for a token for the connected account with the REST scope. Any exception from
            // getToken leaves mToken null, but the sign-in is still reported as a success.
            mToken = GoogleAuthUtil.getToken(mActivity, mGoogleApiClient.getAccount(), "oauth2:" + RestManager.SIMPLE_SCOPE);
        } catch (Exception e) {
            mToken = null;
        }
        notifyListener(true);
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // A suspended connection is not connected, so isSignedIn is false and connect asks the
        // client to connect again.
        connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        ConsoleAndroidGLSocialLib.Log_Debug("GameHelper: connection failed: " + result);
        // Kept for getSignInError before the listener is told of the failure.
        mConnectionResult = result;
        notifyListener(false);
    }

    private void notifyListener(boolean success)
    {
        if (mListener == null)
            return;
        if (success)
            mListener.onSignInSucceeded();
        else
            mListener.onSignInFailed();
    }
}
