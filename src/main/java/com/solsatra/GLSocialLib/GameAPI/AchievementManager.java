/*
 * Sends achievement requests to the games service through the API client of the shared GameHelper,
 * and reports each outcome to native code through GameAPIAndroidGLSocialLib.nativeGameAPIComplete
 * or nativeGameAPIDidNotComplete. Every request method except resetAchievement first checks that a
 * GameHelper exists and is signed in, and reports failure at once if not. The increment, reveal
 * and unlock requests register a ResultCallback that reduces the result to an int status, which
 * onAchievementUpdated then sorts. showAchievements instead starts an activity whose result
 * returns under REQUEST_ACHIEVEMENTS. resetAchievement goes through a RestManager built on first
 * use and passes it the current access token.
 */
package com.solsatra.GLSocialLib.GameAPI;

import android.app.Activity;
import android.content.Context;

import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;

public class AchievementManager
{
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static AchievementManager s_instance = null;
    /**
     * Built on the first resetAchievement call and then reused, so it keeps the Activity passed
     * that first time.
     */
    private RestManager mRestManager;
    // The Games management server's reset URL: a setting, so that another server can stand in.
    static String GAME_API_RESET_ACHIEVEMENTS = "https://www.googleapis.com/games/v1management/achievements/reset";

    private AchievementManager()
    {
    }

    public static AchievementManager getInstance()
    {
        if (s_instance == null)
            s_instance = new AchievementManager();
        
        return s_instance;
    }

    public void incrementAchievement(String achievementId, int increment) {
        // The helper is fetched again on each call rather than cached, so a sign-in or sign-out
        // between calls takes effect.
        GameHelper mGameHelper = GameAPIAndroidGLSocialLib.GetGameHelper();

        if (mGameHelper != null && mGameHelper.isSignedIn())
            Games.g.a(mGameHelper.getApiClient(), achievementId, increment).a(
                    new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(Achievements.UpdateAchievementResult arg0) {
                            // The int read from the result through a().g() is what
                            // onAchievementUpdated treats as the status code. For a signed-in
                            // request, this callback is where the outcome gets reported.
                            onAchievementUpdated(arg0.a().g());
                        }
                    });
        else
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("Client not connected");
    }

    public void revealAchievement(String achievementId) {
        GameHelper mGameHelper = GameAPIAndroidGLSocialLib.GetGameHelper();

        if (mGameHelper != null && mGameHelper.isSignedIn())
            Games.g.a(mGameHelper.getApiClient(), achievementId).a(
                    new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(Achievements.UpdateAchievementResult arg0) {
                            onAchievementUpdated(arg0.a().g());
                        }
                    });
        else
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("Client not connected");
    }

    public void showAchievements() {
        GameHelper mGameHelper = GameAPIAndroidGLSocialLib.GetGameHelper();
        if (mGameHelper != null && mGameHelper.isSignedIn())
        {
            // Starts the screen on the game's activity with REQUEST_ACHIEVEMENTS, so
            // SocialPlugin.onActivityResult sends the result back to the game API library.
            Activity activity = GameAPIAndroidGLSocialLib.s_instance.getGameActivity();
            
            if (activity!=null) 
                activity.startActivityForResult(Games.g.a(mGameHelper.getApiClient()), GameAPIAndroidGLSocialLib.REQUEST_ACHIEVEMENTS);
            else 
            {
                // With no activity nothing can be shown, so native code is told the call failed
                // and the same text is logged as a major error.
                final String error = "Achievements cannot be shown because there is no initialized activity!";
                GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(error);
                
                ConsoleAndroidGLSocialLib.Log_Major_Error(error);
            }
        }
        else
        {
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("No Game Client connected");
        }
    }

    public void unlockAchievement(String achievementId) {
        GameHelper mGameHelper = GameAPIAndroidGLSocialLib.GetGameHelper();
        if (mGameHelper != null && mGameHelper.isSignedIn())
            Games.g.b(mGameHelper.getApiClient(), achievementId).a(
                    new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(Achievements.UpdateAchievementResult arg0) {
                            onAchievementUpdated(arg0.a().g());
                        }
                    });
        else
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete("Client not connected");
    }

    public void resetAchievement(String achievementId, Context context){
        // The context is cast to Activity, so it must be one. It is used only when the RestManager
        // is first built.
        if(mRestManager == null)
            mRestManager = new RestManager((Activity) context);
        
        ConsoleAndroidGLSocialLib.Log_Debug("AchievementManager: resetAchievement");
        // Sends the reset request with the access token currently held by
        // GameAPIAndroidGLSocialLib.
        mRestManager.getRest(GAME_API_RESET_ACHIEVEMENTS, GameAPIAndroidGLSocialLib.GetAccessToken());

    }

    /**
     * Sorts a status into one outcome. 0 and 5 count as success and report completion, and every
     * other value sets a failure message. For example, 3003 sets the already-unlocked message, and
     * an unlisted 42 gives "onAchievementsUpdated: other error.42".
     */
    private void onAchievementUpdated(int statusCode)
    {
        String logMessage = "";
        switch (statusCode)
        {
            case 0: // ok
            case 5: // network error, operation deferred
                ConsoleAndroidGLSocialLib.Log_Debug("onAchievementUpdated: Success");
                // The success cases never assign logMessage, so the failure block below is skipped
                // for them.
                GameAPIAndroidGLSocialLib.nativeGameAPIComplete();

                break;
            case 3000:
                logMessage = "onAchievementUpdated: Call to unlock achievement failed.";
                break;
            case 3003:
                logMessage = "onAchievementUpdated: Achievement was already unlocked.";
                break;
            case 3002:
                logMessage = "onAchievementUpdated: Achievement failed to increment since it is not an incremental achievement.";
                break;
            case 3001:
                logMessage = "onAchievementUpdated: Achievement failed to update because could not find the achievement to update.";
                break;
            case 2:
                logMessage = "onAchievementUpdated: GamesClient needs to reconnect to the service to access this data.";
                break;
            case 1:
                logMessage = "onAchievementUpdated: Unexpected error occurred in the service.";
                break;
            case 7:
                logMessage = "onAchievementUpdated: The game is not licensed to the user";
                break;
            case 3:
                logMessage = "onAchievementUpdated: The device was unable to retrieve the latest data from the network, but has some data cached locally.";
                break;
            case 4:
                logMessage = "onAchievementUpdated: The device was unable to retrieve any data from the network and has no data cached locally.";
                break;
            default:
            {
                logMessage = "onAchievementsUpdated: other error." + statusCode;
            }
        }
        
        // Every failing case assigns a non-empty message, so text here means failure. It is
        // logged, passed to native code as the reason, and followed by a verbose failure note.
        if(!logMessage.isEmpty())
        {
            ConsoleAndroidGLSocialLib.Log_Minor_Error(logMessage);
            GameAPIAndroidGLSocialLib.nativeGameAPIDidNotComplete(logMessage);

            ConsoleAndroidGLSocialLib.Log_Verbose("onAchievementUpdated: Failed");
        }
    }
}
