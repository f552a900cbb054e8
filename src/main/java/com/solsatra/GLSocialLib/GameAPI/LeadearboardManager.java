/*
 * Shows leaderboards and submits scores through the API client of the shared GameHelper, and
 * reports each outcome to native code through GameAPIAndroidGLSocialLib.nativeGameAPIComplete or
 * nativeGameAPIDidNotComplete. Each of the three request methods first checks that a GameHelper
 * exists and is signed in, and reports failure at once without one. The two show methods differ
 * only in whether a leaderboard id is passed. Both start an activity under REQUEST_LEADEARBOARD,
 * whose result SocialPlugin sends back to the game API library. submitScore registers a
 * ResultCallback and sorts the returned status there.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class LeadearboardManager
{

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static LeadearboardManager instance;

    private LeadearboardManager()
    {
    }

    public static LeadearboardManager getInstance()
    {
        if (instance == null)
        {
            instance = new LeadearboardManager();
        }
        return instance;
    }

    public void ShowLeadearboard(String leaderboardId) {
        GameHelper mGameHelper = GameAPIAndroidGLSocialLib.GetGameHelper();
        // A missing or signed-out helper is reported as "No Game Client connected", while
        // submitScore uses "Client not connected" for the same case.
        if (mGameHelper != null && mGameHelper.isSignedIn())
        {
            Activity activity = GameAPIAndroidGLSocialLib.s_instance.getGameActivity();
            
            // The game's activity hosts the leaderboard screen. The request code lets the result
            // be routed back through SocialPlugin.
            if (activity!=null)
                activity.startActivityForResult(Games.j.a(mGameHelper.getApiClient(), leaderboardId), GameAPIAndroidGLSocialLib.REQUEST_LEADEARBOARD);
            else 
            {
                // The failure goes to native code and to the major-error log with the same text.
                final String error = "Leaderboards cannot be shown because there is no initialized activity!";
                GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(error);
                
                ConsoleAndroidGLSocialLib.Log_Major_Error(error);
            }
        }
        else
        {
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("No Game Client connected");
        }
    }

    public void showAllLeadearboards() {
        GameHelper mGameHelper = GameAPIAndroidGLSocialLib.GetGameHelper();
        if (mGameHelper != null && mGameHelper.isSignedIn())
        {
            Activity activity = GameAPIAndroidGLSocialLib.s_instance.getGameActivity();
            
            if (activity!=null)
                activity.startActivityForResult(Games.j.a(mGameHelper.getApiClient()), GameAPIAndroidGLSocialLib.REQUEST_LEADEARBOARD);
            else 
            {
                final String error = "Leaderboards cannot be shown because there is no initialized activity!";
                GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(error);

                ConsoleAndroidGLSocialLib.Log_Major_Error(error);
            }
        }
        else
        {
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("No Game Client connected");
        }
    }

    public void submitScore(int score, String leaderboardId) {
        final GameHelper mGameHelper = GameAPIAndroidGLSocialLib.GetGameHelper();
        // Only a signed-in helper leads to a submission. Otherwise native code is told at once and
        // no callback is registered.
        if (mGameHelper != null && mGameHelper.isSignedIn())
            Games.j.a(
                    mGameHelper.getApiClient(), leaderboardId, score)
                    .a(new ResultCallback<Leaderboards.SubmitScoreResult>() {

                        @Override
                        public void onResult(Leaderboards.SubmitScoreResult arg0) {

                            // The status read from the result through a().g() decides the outcome.
                            // 0 and 5 both report completion. 2, 1, 7 and any other value report
                            // failure with the same text they log, so a status of 7 sends
                            // "submitScore - onResult - STATUS_LICENSE_CHECK_FAILED" to native
                            // code.
                            switch (arg0.a().g())
                            {
                                case 0: // ok
                                    ConsoleAndroidGLSocialLib.Log_Debug("submitScore - onResult - STATUS_OK");
                                    GameAPIAndroidGLSocialLib.nativeGameAPIComplete();

                                    break;
                                case 5: // network error, operation deferred
                                    ConsoleAndroidGLSocialLib.Log_Minor_Error("submitScore - onResult - STATUS_NETWORK_ERROR_OPERATION_DEFERRED");
                                    // A deferred submission is logged as a minor error but still
                                    // counts as complete for native code.
                                    GameAPIAndroidGLSocialLib.nativeGameAPIComplete();

                                    break;
                                case 2: // client reconnect required
                                {
                                    ConsoleAndroidGLSocialLib.Log_Minor_Error("submitScore - onResult - STATUS_CLIENT_RECONNECT_REQUIRED");
                                    String sError = "submitScore - onResult - STATUS_CLIENT_RECONNECT_REQUIRED";
                                    GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(sError);
                                    break;
                                }
                                case 1: // internal error
                                {
                                    ConsoleAndroidGLSocialLib.Log_Minor_Error("submitScore - onResult - STATUS_INTERNAL_ERROR");
                                    String sError = "submitScore - onResult - STATUS_INTERNAL_ERROR";
                                    GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(sError);
                                    break;
                                }
                                case 7: // license check failed
                                {
                                    ConsoleAndroidGLSocialLib.Log_Minor_Error("submitScore - onResult - STATUS_LICENSE_CHECK_FAILED");
                                    String sError = "submitScore - onResult - STATUS_LICENSE_CHECK_FAILED";
                                    GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(sError);
                                    break;
                                }
                                // Any unlisted status, such as 3, is reported as unknown.
                                default:
                                {
                                    ConsoleAndroidGLSocialLib.Log_Minor_Error("submitScore - onResult - unknown status code!");
                                    String sError = "submitScore - onResult - unknown status code!";
                                    GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(sError);
                                    break;
                                }
                            }
                        }
                    });
        else
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("Client not connected");
    }
}
