/*
 * Connects native game code to the Games and Plus client libraries for sign-in, profile data,
 * friend lists, sharing, achievements, leaderboards and a +1 button. Each public entry point
 * reports back to native code exactly through the native callbacks: a complete or
 * complete-with-data call on success, or a did-not-complete call with a message on failure;
 * asynchronous requests report from their result callbacks. All state is held in static fields
 * shared by every entry point: a lazily created GameHelper, a bitmask of requested clients, flags
 * telling which request a sign-in outcome belongs to, and a cached current Person. The constructor
 * must run first because it stores the activity, then InitGameAPI, which sets up the helper and
 * the achievement and leaderboard managers. The activity forwards its results and resume events to
 * onActivityResult and onResume.
 */
package com.solsatra.GLSocialLib.GameAPI;

import static com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib.Log_Debug;
import static com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib.Log_Info;
import static com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib.Log_Major_Error;
import static com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib.Log_Minor_Error;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftHOHM.GL2JNILib;
import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.PermissionPlugin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusOneButton;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameHelper reports sign-in outcomes through this listener's onSignInSucceeded and
 * onSignInFailed; although instances exist, nearly all state is static, and the instance given to
 * the helper is s_instance, the most recently constructed one.
 */
public class GameAPIAndroidGLSocialLib implements GameHelper.GameHelperListener {
	/**
	 * Request codes matched in onActivityResult; POST_ON_PAGE and PLUS_ONE_REQUEST_CODE are also
	 * the codes this class starts share and +1 activities with.
	 */
	public static final int OPEN_BROWSER = 1006;
	public static final int POST_ON_PAGE = 1004;
	public static final int PLUS_ONE_REQUEST_CODE = 1005;
	public static final int REQUEST_ACHIEVEMENTS = 1001;
	public static final int REQUEST_LEADEARBOARD = 1002;

	public static native void nativeInit();

	public static native void nativeGameAPIComplete();

	/**
	 * Success callback carrying a string result; every call in this class passes continues=false
	 * and the buffer last given to SetData as rawData.
	 */
	public static native void nativeGameAPICompleteWithData(String data, boolean continues, byte[] rawData);

	/**
	 * Failure callback; the message is the only detail native code receives about why a request
	 * failed.
	 */
	public static native void nativeGameAPIDidNotComplete(String error);

	public static native void nativeGameAPIDidPlusOneButton();

	/**
	 * Called with true after the sign-in started by InitGameAPI, and with false and an empty id
	 * when a games-client failure forces a sign-out.
	 */
	public static native void nativeGameAPINotifyAuthChanges(boolean isLoggedIn, String userID);

	public static native void nativeGameAPISetCanceled();

	/**
	 * Set in the constructor and dereferenced by nearly every static method, both to hop onto the
	 * UI thread and to start activities.
	 */
	private static Activity mGameActivity;
	private static PlusOneButton mPlusOneButton;

	/**
	 * True while the sign-in started by InitGameAPI is pending, so the listener reports that
	 * outcome through nativeGameAPINotifyAuthChanges rather than as a login result.
	 */
	private static boolean sInitRequestIsCalling;
	private static boolean sAuthRequestIsCalling;

	/**
	 * Layout the +1 button is added to; it is cast to RelativeLayout because
	 * insideShowPlusOneButton positions the button through RelativeLayout.LayoutParams margins, so
	 * passing another ViewGroup type to the constructor throws ClassCastException.
	 */
	public static RelativeLayout sFrameLayout;
	/**
	 * True from insideShowPlusOneButton until HidePlusOneButton; while false,
	 * GetPlusOneButtonStatus reports invisible and onResume skips re-initializing the button.
	 */
	public static boolean canViewOneButton = false;
	public static String sOneButtonLink = "";

	private static int isGPlusVoted;

	// for retrying get button status after some milliseconds
	public static int mDefaultRetryTime = 500;

	private static AchievementManager mAchievementManager;
	private static LeadearboardManager mLeadearboardManager;

	/**
	 * mPlusButtonState starts at NOT_CHECKED, becomes UNKNOWN whenever a refresh is scheduled, and
	 * then LIKED, NOT_LIKED or UNKNOWN from IsButtonVoted; INVISIBLE is never stored, only
	 * returned by GetPlusOneButtonStatus.
	 */
	public static final int PLUS_ONE_STATUS_NOT_CHECKED = -1;
	public static final int PLUS_ONE_STATUS_NOT_LIKED = 0;
	public static final int PLUS_ONE_STATUS_LIKED = 1;
	public static final int PLUS_ONE_STATUS_INVISIBLE = 2;
	public static final int PLUS_ONE_STATUS_UNKNOWN = 3;
	public static int mPlusButtonState = PLUS_ONE_STATUS_NOT_CHECKED;
	
	/**
	 * Bitmask of CLIENT_GAMES and CLIENT_PLUS; InitGameAPI ORs bits in and never clears them,
	 * SetRequestedClients replaces the whole value, and most getters branch on it. Requesting both
	 * gives 0x01 | 0x02 = 0x03, which is CLIENT_ALL.
	 */
	protected static int mRequestedClients;
	public final static int CLIENT_GAMES = 0x01;
	public final static int CLIENT_PLUS = 0x02;
	public final static int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS;
	public static GameAPIAndroidGLSocialLib s_instance;
	/**
	 * Created lazily by GetGameHelper; IsLoggedIn reads this field directly so that it answers
	 * false before any helper exists instead of creating one.
	 */
	protected static GameHelper mHelper;
	// For signing on and off
	public static final int FAILED_SIGN_IN = 9001;
	public static final int RC_UNUSED = 9002;
	/**
	 * Set by ConnectToService and cleared when the listener reports a non-init outcome; onResume
	 * combines it with the helper's mInstalling flag to resume a login interrupted by a services
	 * install.
	 */
	private static boolean sLoginRequestIsCalling;

	public static boolean isLogged = false;
	/**
	 * Shared accumulator: GetFriends appends to it page by page and GetUserData replaces it, so
	 * overlapping friend and user requests write into the same array.
	 */
	private static JSONArray s_userData;
	/**
	 * Replaced by SetData and passed unchanged as the third argument of every success-with-data
	 * callback.
	 */
	private static byte[] mRawData;
	/**
	 * Loaded once on the first successful sign-in and cleared on sign-out; the Plus-based getters
	 * fail while it is null.
	 */
	private static Person currentPerson;

	/**
	 * Must run before any static method, since they dereference mGameActivity; it also makes this
	 * object the listener that InitGameAPI hands to the helper.
	 */
	public GameAPIAndroidGLSocialLib(Activity activity, ViewGroup frameLayout) {
		Log_Debug("Google: GameAPIAndroidGLSocialLib constructor");
		mGameActivity = activity;
		s_instance = this;
		sFrameLayout = (RelativeLayout) frameLayout;
	}

	/**
	 * On API 23 and above, fails at once without the contacts permission; otherwise starts a
	 * user-initiated sign-in on the UI thread, whose outcome reaches native code through
	 * onSignInSucceeded or onSignInFailed.
	 */
	public static void ConnectToService() {
		if(Build.VERSION.SDK_INT >= 23) {
			if(!PermissionPlugin.isContactsPermissionEnabled()) {
				nativeGameAPIDidNotComplete(" GameAPiAndroidGLSocialLib.java Permission not granted for GET_ACCOUNTS");
				return;
			}
		}
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Flags are set before sign-in begins so that the listener treats the outcome
					// as this login; on an exception they are reset so a later result is not taken
					// for this request.
					sAuthRequestIsCalling = true;
					sLoginRequestIsCalling = true;
					GetGameHelper().beginUserInitiatedSignIn();
				} catch (Exception ex) {
					sAuthRequestIsCalling = false;
					sLoginRequestIsCalling = false;
					nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
				}
			}
		});

	}

	/**
	 * Clears the cached person immediately, so Plus getters fail from now on; completion is
	 * reported right after signOut returns, not through the listener.
	 */
	public static void DisconnectFromService() {
		Log_Debug("Signing out!!");
		currentPerson = null;
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					sAuthRequestIsCalling = true;
					GetGameHelper().signOut();
					nativeGameAPIComplete();
				} catch (Exception ex) {
					sAuthRequestIsCalling = false;
					Log_Debug("Sign out Exception: " + ex.toString());
					nativeGameAPIDidNotComplete("Sign out Exception: " + ex.toString());
				}
			}
		});
	}

	/**
	 * Returns the helper's stored token field as it is, without checking whether a user is signed
	 * in.
	 */
	public static String GetAccessToken() {
		Log_Debug("GetAccessToken");
		return GetGameHelper().mToken;
	}

	/**
	 * Requires a signed-in user and a connected games client; requests a server auth code for the
	 * server client id held in string resources and reports it from the result callback.
	 */
	public static void GetAuthorizationToken() {
		Log_Debug("GetAuthorizationToken");
		if (IsLoggedIn() && GetGameHelper().HasClient(CLIENT_GAMES)) {
			ResultCallback<Games.GetServerAuthCodeResult> callback = new ResultCallback<Games.GetServerAuthCodeResult>() {
				@Override
				public void onResult(Games.GetServerAuthCodeResult result) {
					String token = result.b();
					// A null or empty code is reported as a failure, so native code never receives
					// an empty string as a success.
					if (token == null || token.isEmpty()) {
						nativeGameAPIDidNotComplete("Invalid response!");
						return;
					}
					nativeGameAPICompleteWithData(token, false, mRawData);
				}
			};
			Games.getGamesServerAuthCode(GetGameHelper().getApiClient(), mGameActivity.getString(R.string.game_api_server_client_id)).a(callback);
		} else
			nativeGameAPIDidNotComplete("Authorization Code cannot be retrieved!");
	}

	/**
	 * Succeeds only when every nested check passes; any check that fails falls through to the
	 * single failure report at the end, so each call reports exactly once.
	 */
	public static void GetFirstName() {
		if (IsLoggedIn() && (mRequestedClients & CLIENT_PLUS) != 0) {
			if (currentPerson != null) {
				if (currentPerson.k()) {
					com.google.android.gms.plus.model.people.Person.Name name = currentPerson.j();

					if (name.i())
						Log_Debug("GetFirstName: firstName = " + name.h());
					if (name.g())
						Log_Debug("GetFirstName: familyName = " + name.f());
					if (name.i()) {
						nativeGameAPICompleteWithData(name.h(), false, mRawData);
						return;
					}
				}
			}
		}
		nativeGameAPIDidNotComplete("First name cannot be retrieved!");
	}

	/**
	 * Loads visible people one page at a time: a null pageToken starts a fresh listing by
	 * resetting s_userData, and a non-null one continues it. Each page's callback appends its
	 * people, then either requests the next page or reports the whole array. With pages of 100 and
	 * 30 people, GetFriends(null) appends 100, calls GetFriends(token), appends 30, sees a null
	 * token and reports 130 entries.
	 */
	public static void GetFriends(String pageToken) {
		Log_Debug("GetFriends - pageToken = " + pageToken);
		try {
			if ((mRequestedClients & CLIENT_PLUS) == 0) {
				Log_Debug("No Plus Client");
				nativeGameAPIDidNotComplete("No Plus Client");
				return;
			}
			// Reset only on the first page, so that later pages append to what earlier pages
			// collected.
			if (pageToken == null) {
				Log_Debug("nextPageToken = null -> clear friends buffer");
				s_userData = new JSONArray();
			}

			final GameHelper gameHelper = GetGameHelper();
			if (gameHelper != null && gameHelper.isSignedIn()) {
				Log_Debug("Google: GetFriends - IsSignedIn");
				ResultCallback<People.LoadPeopleResult> callback = new ResultCallback<People.LoadPeopleResult>() {
					@Override
					public void onResult(People.LoadPeopleResult peopleData) {
						Log_Debug("Google: GetFriends - onResult");
						if (peopleData.a().e()) {
							Log_Debug("Google: GetFriends - onResult - success");
							PersonBuffer personBuffer = peopleData.c();

							Log_Debug("Google: Number of persons loaded = " + personBuffer.c());

							JSONObject user;
							try {
								// Each person becomes an object with "id" and "name", plus
								// "picture" when present; a JSONException stops the loop, but
								// paging below still continues with whatever was added.
								for (com.google.android.gms.plus.model.people.Person p : personBuffer) {
									Log_Debug("Person: id = " + p.g() + " name = " + p.f());
									user = new JSONObject();
									if (p != null) {
										user.put("id", p.g());
										user.put("name", p.f());
										if (p.i())
											user.put("picture", p.h().f());
										s_userData.put(user);
									}
								}

							} catch (JSONException e) {
								Log_Debug("Exception raised while adding person id's to JSON array: " + e.toString());
							}

							String nextPageToken = peopleData.d();
							Log_Debug("nextPageToken = " + nextPageToken);
							if (nextPageToken != null) {
								// The next page is requested from inside the callback, so the
								// recursion continues until a page comes back without a token.
								GetFriends(nextPageToken);
							} else {
								nativeGameAPICompleteWithData(s_userData.toString(), false, mRawData);
							}
							personBuffer.d();
						} else {
							// When a page fails after earlier pages added entries, the request
							// fails; when nothing was collected yet, an empty JSON array is
							// reported as a success.
							Log_Major_Error("GetFriends - : " + peopleData.a().toString());
							if (s_userData.length() > 0)
								nativeGameAPIDidNotComplete("LoadVisible Failed:" + peopleData.a().toString());
							else
								nativeGameAPICompleteWithData(s_userData.toString(), false, mRawData);
						}
					}
				};
				Plus.g.a(gameHelper.getApiClient(), pageToken).a(callback);
			}
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	/**
	 * Ignores all four parameters and always starts a fresh friend listing from the first page.
	 */
	public static void GetFriendsData(boolean getFriends, boolean getFacebookFriends, int from, int to) {
		try {
			GetFriends(null);
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	/**
	 * Every helper access goes through here except IsLoggedIn and the null checks in the activity
	 * callbacks; the first call creates the helper bound to the stored activity.
	 */
	public static GameHelper GetGameHelper() {
		if (mHelper == null) {
			Log_Debug("GameAPIAndroidGLSocialLib create a new GameHelper");
			mHelper = new GameHelper(mGameActivity);

		}
		return mHelper;
	}

	/**
	 * Requires a signed-in user with the games client; uses the same id source as the games branch
	 * of GetPlayerID.
	 */
	public static void GetGamerId() {
		if (IsLoggedIn() && GetGameHelper().HasClient(CLIENT_GAMES))
			nativeGameAPICompleteWithData(Games.o.a(GetGameHelper().getApiClient()), false, mRawData);
		else
			nativeGameAPIDidNotComplete("GamerId cannot be retrieved!");
	}

	/**
	 * Plus takes precedence: when the Plus bit is set, only the cached person is consulted, even
	 * if Games was also requested; the games path asks the client for the current player instead.
	 */
	public static void GetPlayerAvatar() {
		try {
			Log_Debug("GameAPIAndroidGLSocialLib.java GetPlayerAvatar");
			if ((mRequestedClients & CLIENT_PLUS) != 0) {
				Log_Debug("GameAPIAndroidGLSocialLib.java GetCurrentPerson");
				if (currentPerson != null && currentPerson.i() && currentPerson.h().g())
					nativeGameAPICompleteWithData(currentPerson.h().f(), false, mRawData);
				else
					nativeGameAPIDidNotComplete("No Avatar could be retrieved");
			} else if ((mRequestedClients & CLIENT_GAMES) != 0) {
				Log_Debug("GameAPIAndroidGLSocialLib.java GetCurrentPlayer");
				Player player = Games.o.b(GetGameHelper().getApiClient());
				if (player != null) {
					if (player.g())
						nativeGameAPICompleteWithData(player.h().toString(), false, mRawData);
					else
						nativeGameAPIDidNotComplete("The User's games profile has no image ");
				} else
					nativeGameAPIDidNotComplete("No player was retrieved");

			} else
				nativeGameAPIDidNotComplete("No Game Client & No Plus Client connected");
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	/**
	 * Also prefers Plus over Games; with neither bit set it fails without touching the helper.
	 */
	public static void GetPlayerID() {
		if (IsLoggedIn()) {
			try {
				if ((mRequestedClients & CLIENT_PLUS) != 0) {
					if (currentPerson != null) {
						nativeGameAPICompleteWithData(currentPerson.g(), false, mRawData);
						return;
					} else {
						nativeGameAPIDidNotComplete("No Id could be retrieved");
					}
				} else if ((mRequestedClients & CLIENT_GAMES) != 0) {
					nativeGameAPICompleteWithData(Games.o.a(GetGameHelper().getApiClient()), false, mRawData);
					return;
				} else
					nativeGameAPIDidNotComplete("No Game Client & No Plus Client connected");
			} catch (Exception ex) {
				nativeGameAPIDidNotComplete("Exception raised when attempting to retrieve user id: " + ex.toString());
			}
		} else
			nativeGameAPIDidNotComplete("Not logged in!");
	}

	/**
	 * Uses the opposite precedence to GetPlayerID and GetPlayerAvatar: the games player's name is
	 * tried first, and the cached person only when Games was not requested.
	 */
	public static void GetPlayerName() {
		if (IsLoggedIn()) {
			try {
				if ((mRequestedClients & CLIENT_GAMES) != 0) {
					Player p = Games.o.b(GetGameHelper().getApiClient());
					if (p != null) {
						nativeGameAPICompleteWithData(p.c(), false, mRawData);
						return;
					} else {
						nativeGameAPIDidNotComplete("No player could be retrieved\n");
					}
				} else if ((mRequestedClients & CLIENT_PLUS) != 0) {
					if (currentPerson != null) {
						nativeGameAPICompleteWithData(currentPerson.f(), false, mRawData);
						return;
					} else {
						nativeGameAPIDidNotComplete("No person could be retrieved");
					}
				} else
					nativeGameAPIDidNotComplete("No Game Client & No Plus Client connected");
			} catch (Exception ex) {
				nativeGameAPIDidNotComplete("Exception raised when attempting to retrieve user name: " + ex.toString());
			}
		} else
			nativeGameAPIDidNotComplete("Not logged in!");
	}

	/**
	 * While the button is hidden, INVISIBLE is returned whatever the stored state is; otherwise
	 * the last stored state is returned, which is UNKNOWN while a refresh is pending.
	 */
	public static int GetPlusOneButtonStatus() {
		Log_Debug("Google: GameAPIAndroidGLSocialLib timestamp = " + System.currentTimeMillis() + " IsVoted = " + mPlusButtonState);

		if (!canViewOneButton) {
			return PLUS_ONE_STATUS_INVISIBLE;
		}

		return mPlusButtonState;
	}

	/**
	 * Takes comma-separated ids, for example "a,b", which become ["a","b"], and loads those people
	 * in one request; they are reported as a single JSON array of id, name and optional picture
	 * objects.
	 */
	public static void GetUserData(String userIds) {
		try {
			if ((mRequestedClients & CLIENT_PLUS) == 0) {
				nativeGameAPIDidNotComplete("No Plus Client");
				return;
			}
			String[] uids = userIds.split(",");
			if ((mRequestedClients & CLIENT_PLUS) == 0) {
				Log_Debug("No Plus Client");
				nativeGameAPIDidNotComplete("No Plus Client");
				return;
			}
			// Replacing the shared array here discards anything a GetFriends listing had collected
			// so far.
			s_userData = new JSONArray();

			final GameHelper gameHelper = GetGameHelper();
			if (gameHelper != null && gameHelper.isSignedIn()) {
				Log_Debug("Google: GetUserData - IsSignedIn");
				ResultCallback<People.LoadPeopleResult> callback = new ResultCallback<People.LoadPeopleResult>() {
					@Override
					public void onResult(People.LoadPeopleResult peopleData) {
						Log_Debug("Google: GetUserData - onResult");
						if (peopleData.a().e()) {
							Log_Debug("Google: GetUserData - onResult - success");
							PersonBuffer personBuffer = peopleData.c();

							Log_Debug("Google: Number of persons loaded = " + personBuffer.c());

							JSONObject user;
							try {
								for (com.google.android.gms.plus.model.people.Person p : personBuffer) {
									Log_Debug("Person: id = " + p.g() + " name = " + p.f());
									user = new JSONObject();
									if (p != null) {
										user.put("id", p.g());
										user.put("name", p.f());
										if (p.i())
											user.put("picture", p.h().f());
										s_userData.put(user);
									}
								}

							} catch (JSONException e) {
								Log_Major_Error("Exception raised while adding person id's to JSON array: " + e.toString());
							}

							String nextPageToken = peopleData.d();
							// Only the first page is reported; a further page is logged as an
							// error and not requested.
							if (nextPageToken != null) {
								Log_Major_Error("The number of users exceded the maximum imposed by Google! nextPageToken = " + nextPageToken);
							}
							nativeGameAPICompleteWithData(s_userData.toString(), false, mRawData);
							personBuffer.d();
						} else {
							Log_Major_Error("Load Failed:" + peopleData.a().toString());
							nativeGameAPIDidNotComplete("Load Failed:" + peopleData.a().toString());
						}
					}
				};
				Plus.g.a(gameHelper.getApiClient(), uids).a(callback);
			}
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	/**
	 * Runs on the UI thread and does nothing when the button is already hidden; the view is
	 * removed but the button instance is kept, so ShowPlusOneButton reuses it.
	 */
	public static void HidePlusOneButton() {
		mGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (canViewOneButton) {
					Log_Debug("Google: GameAPIAndroidGLSocialLib HidePlusOneButton");
					canViewOneButton = false;
					if (sFrameLayout != null) {
						sFrameLayout.removeView(mPlusOneButton);
					} else {
						Log_Debug("GameAPIAndroidGLSocialLib - HidePlusOneButton: sFrameLayout is null!");
					}

				}
			}

		});

	}

	/**
	 * Manager calls are wrapped because the managers are null until InitGameAPI runs; the
	 * resulting exception is reported as "Not logged in!".
	 */
	public static void IncrementAchievement(String achievement, int numSteps) {
		try {
			mAchievementManager.incrementAchievement(achievement, numSteps);
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	/**
	 * Runs on the UI thread: adds the requested client bits and their options, sets up the helper
	 * with the listener and the mask, then starts it, passing bDeferAutoLogIn through. Both init
	 * flags are set first, so the first sign-in outcome is treated as the init result.
	 */
	public static void InitGameAPI(boolean bIsSandbox, boolean setClientGames, boolean setClientPlus, boolean bDeferAutoLogIn) {
		Log_Debug("Setting up Game Services & Plus Client");
		mGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sInitRequestIsCalling = true;
				sAuthRequestIsCalling = true;
				if (setClientGames) {
					Games.GamesOptions go = Games.GamesOptions.builder().a(true).a();
					GetGameHelper().setGamesApiOptions(go);
					mRequestedClients |= CLIENT_GAMES;
				}
				if (setClientPlus) {
					Plus.PlusOptions po = new Plus.PlusOptions.Builder().a();
					GetGameHelper().setPlusApiOptions(po);
					mRequestedClients |= CLIENT_PLUS;
				}
				// setup receives the mask after both bits have been added, so it sees every client
				// requested by this call and by earlier ones.
				GetGameHelper().setup(s_instance, mRequestedClients);
				GetGameHelper().onStart(mGameActivity, bDeferAutoLogIn);
				// Managers are fetched only after the helper is set up; until this point the
				// achievement and leaderboard calls fail.
				mAchievementManager = AchievementManager.getInstance();
				mLeadearboardManager = LeadearboardManager.getInstance();

				// The button is created here so that later show calls reuse it; if creation fails,
				// init still completes without a button.
				if (TryCreatePlusOneButton()) {
					mPlusOneButton.setAnnotation(2);
				}
			}
		});
	}

	/**
	 * Finds the first Button inside the +1 view, renders its drawing cache and counts pixels whose
	 * red, green and blue values are equal. If no button is found, the cache cannot be built, or
	 * anything throws, the result stays UNKNOWN. A null mPlusOneButton also ends as UNKNOWN,
	 * because the search catches its own exception and returns null.
	 */
	public static int IsButtonVoted() {
		int ret = PLUS_ONE_STATUS_UNKNOWN;
		try {
			View parent = getPlusOneButtonView(mPlusOneButton);
			if(parent == null){
				return ret;
			}
			Bitmap map = null;
			try {
				parent.buildDrawingCache();
				map = parent.getDrawingCache();
			} catch (Exception e) {
				return ret;
			}

			try {

				int w = map.getWidth();
				int h = map.getHeight();

				// a liked (colored) button has few gray pixels
				long grayPixels = 0;
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						int pixel = map.getPixel(x, y);
						int red = Color.red(pixel);
						int blue = Color.blue(pixel);
						int green = Color.green(pixel);

						if (red == blue && red == green) {
							grayPixels++;
						}
					}
				}

				// Fraction of the button bitmap whose pixels have equal red, green and blue, as a
				// percentage; for a 100x40 bitmap with 1200 such pixels this gives 1200/4000*100 =
				// 30.
				float percentGray = ((float) grayPixels / (float) (w * h)) * 100;

				Log_Debug("Google:  IsVoted 7 " + percentGray + "%");

				// The 30 from the example above is below 40, so it gives LIKED; 50 would give
				// NOT_LIKED.
				if (percentGray < 40) {
					ret = PLUS_ONE_STATUS_LIKED;
					Log_Major_Error("Google:  IsVoted status = " + "PLUS_ONE_STATUS_LIKED");
				} else {
					ret = PLUS_ONE_STATUS_NOT_LIKED;
					Log_Major_Error("Google:  IsVoted status = " + "PLUS_ONE_STATUS_NOT_LIKED");
				}
			} catch (Exception e) {
				Log_Major_Error("Google:  IsVoted 8");
			}
		} catch (Exception e) {
			Log_Major_Error("Google:  IsVoted 8");
		}
		return ret;

	}

	/**
	 * False before any helper exists, rather than creating one as GetGameHelper would.
	 */
	public static boolean IsLoggedIn() {
		return mHelper != null && mHelper.isSignedIn();
	}

	public static int IsVoted() {
		mGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkIsVoted();
			}

		});
		return isGPlusVoted;

	}

	/**
	 * When true, the next sign-in outcome is consumed silently: the listener clears the flag and
	 * reports nothing to native code.
	 */
	private static boolean sIsConnectingOnResume;

	private static boolean isAvatarRequest;

	public static int checkIsVoted() {
		return isGPlusVoted;
	}

	/**
	 * Depth-first search that returns 1 as soon as a nested group reports 1, and stops at the
	 * first direct Button child after measuring it with the same 40 percent gray threshold as
	 * IsButtonVoted; any exception gives 0.
	 */
	public static int IsVoted(ViewGroup view) {
		int like = 0;
		try {
			for (int i = 0; i < view.getChildCount(); i++) {
				View currentView = view.getChildAt(i);

				if (currentView instanceof ViewGroup) {
					if (IsVoted((ViewGroup) currentView) == 1) {
						like = 1;
						break;
					}
				} else if (currentView instanceof Button) {
					Log.d("Button", "IsVoted(android.view.ViewGroup view)");

					currentView.buildDrawingCache();
					Bitmap map = currentView.getDrawingCache();

					int w = map.getWidth();
					int h = map.getHeight();

					long grayPixels = 0;
					// Columns are walked before rows here, unlike in IsButtonVoted; only the total
					// count matters, so the order does not change the result.
					for (int x = 0; x < w; ++x) {
						for (int y = 0; y < h; ++y) {
							int pixel = map.getPixel(x, y);
							int red = Color.red(pixel);
							int blue = Color.blue(pixel);
							int green = Color.green(pixel);

							if (red == blue && red == green) {
								grayPixels++;
							}
						}
					}
					float percentGray = ((float) grayPixels / (float) (w * h)) * 100;
					if (percentGray < 40) {
						like = 1;
					}
					break;
				}

			}

		} catch (Exception e) {
			like = 0;
		}
		return like;
	}

	/**
	 * Checks on the calling thread that the file exists, builds a share intent from its URI, the
	 * description and "image/png", and launches it on the UI thread; the outcome arrives in
	 * onActivityResult under POST_ON_PAGE.
	 */
	public static void PostPhotoToWall(String filePath, String description) {
		if ((mRequestedClients & CLIENT_PLUS) == 0) {
			nativeGameAPIDidNotComplete("No Plus Client");
			return;
		}

		File f = new File(filePath);
		Uri uri = Uri.fromFile(f);

		if (f.exists()) {
			Intent shareIntent = new PlusShare.Builder(mGameActivity)
					.a(uri)
					.a((CharSequence) description)
					.a("image/png")
					.a();

			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			final Intent finalShareIntent = shareIntent;
			mGameActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						mGameActivity.startActivityForResult(finalShareIntent, POST_ON_PAGE);
					} catch (Exception e) {
						nativeGameAPIDidNotComplete("startActivity failed! exception: " + e.toString());
					}
				}
			});
		} else
			nativeGameAPIDidNotComplete("File not found!");
	}

	/**
	 * title is the share text and text, when non-empty, is parsed as a link URI; as with the other
	 * shares, the result is reported from onActivityResult under POST_ON_PAGE.
	 */
	public static void PostToWall(String title, String text) {
		Log_Info("postToWall()");
		Log_Info("postToWall() msg: " + title);
		Log_Info("postToWall() link: " + text);

		if ((mRequestedClients & CLIENT_PLUS) == 0) {
			nativeGameAPIDidNotComplete("No Plus Client");
			return;
		}

		PlusShare.Builder builder = new PlusShare.Builder(mGameActivity);
		builder.a((CharSequence) title).a("text/plain");
		if (text.length() > 0)
			builder.b(Uri.parse(text));
		Intent shareIntent = builder.a();
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final Intent finalShareIntent = shareIntent;

		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				mGameActivity.startActivityForResult(finalShareIntent, POST_ON_PAGE);
			}
		});
	}

	/**
	 * Passes "all" to the manager, along with the activity.
	 */
	public static void ResetAchievements() {
		try {
			mAchievementManager.resetAchievement("all", mGameActivity);
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	/**
	 * Replaces the whole mask, unlike InitGameAPI, which ORs bits in; calling it with CLIENT_GAMES
	 * after initializing both clients makes the Plus getters fail with "No Plus Client". The
	 * helper keeps the int it received in setup.
	 */
	public static void SetRequestedClients(int clients) {
		mRequestedClients = clients;
	}

	public static void ShowAchievements() {
		try {
			mAchievementManager.showAchievements();
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	public static void ShowAllLeadearboards() {
		try {
			mLeadearboardManager.showAllLeadearboards();
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	public static void ShowLeadearboardWithId(String leaderboadId) {
		try {
			mLeadearboardManager.ShowLeadearboard(leaderboadId);
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	/**
	 * Coordinates arrive in game pixels and are divided by GL2JNILib.scale before being used as
	 * margins; x=300 with a scale of 1.5 gives a left margin of 200.
	 */
	public static void ShowPlusOneButton(int size, int annotation, int x, int y) {
		final int finalSize = size;
		final int finalAnnotation = annotation;
		final int finalX = x;
		final int finalY = y;

		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (TryCreatePlusOneButton()) {
					mPlusOneButton.setSize(finalSize);
					mPlusOneButton.setAnnotation(finalAnnotation);
					insideShowPlusOneButton((int) (finalX / GL2JNILib.scale), (int) (finalY / GL2JNILib.scale));
				}
			}
		});
	}

	/**
	 * The manager takes the score before the leaderboard id.
	 */
	public static void SubmitScore(String leaderboadId, int score) {
		try {
			mLeadearboardManager.submitScore(score, leaderboadId);
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString());
		}
	}

	/**
	 * Same permission gate as ConnectToService, but it connects without setting the login flag;
	 * unless init is still pending, the outcome goes through the listener's final branches.
	 */
	public static void TryAutoConnectToService() {
		if(Build.VERSION.SDK_INT >= 23) {
			if(!PermissionPlugin.isContactsPermissionEnabled()) {
				nativeGameAPIDidNotComplete(" GameAPiAndroidGLSocialLib.java Permission not granted for GET_ACCOUNTS");
				return;
			}
		}
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				GetGameHelper().connect();
			}
		});
	}

	/**
	 * Creates the button once with the application context and returns true whenever a button
	 * exists; a failed creation leaves the field null, so the next call tries again.
	 */
	public static boolean TryCreatePlusOneButton() {
		if (mPlusOneButton == null)
			try {
				mPlusOneButton = new PlusOneButton(mGameActivity.getApplicationContext());
			} catch (Exception e) {
				Log_Debug("Failed to init PlusOneButton, exception: " + e.toString());
				return false;
			}
		return true;
	}

	public static void UnlockAchievement(String achId) {
		try {
			mAchievementManager.unlockAchievement(achId);
		} catch (Exception ex) {
			nativeGameAPIDidNotComplete("Not logged in! Exception: " + ex.toString() + " " + ex.getMessage());
		}
	}

	/**
	 * A click launches the intent under PLUS_ONE_REQUEST_CODE, and onActivityResult then refreshes
	 * the state; if the intent is null or the launch throws, native code is told the button was
	 * used directly.
	 */
	public static PlusOneButton.OnPlusOneClickListener sPlusOneListener = new PlusOneButton.OnPlusOneClickListener() {

		@Override
		public void onPlusOneClick(final Intent intent) {
			mGameActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log_Debug("Google:  mGameActivity.startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);");

					try {
						if (intent != null) {
							mGameActivity.startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
						} else {
							Log_Minor_Error("Google: onPlusOneClick() - null intent comming from callback");
							nativeGameAPIDidPlusOneButton();
						}
					} catch (Exception ex) {
						Log_Minor_Error("Google: onPlusOneClick() - Exception thrown:" + ex.toString());
						nativeGameAPIDidPlusOneButton();
					}

				}
			});

		}

	};

	/**
	 * Must run on the UI thread after TryCreatePlusOneButton succeeded; registers the listener,
	 * initializes the button with a store link built from the package name, places it, and
	 * schedules a state refresh. Any exception, including a null layout leaving no layout params,
	 * is only logged.
	 */
	public static void insideShowPlusOneButton(final int x, final int y) {
		try {
			mPlusOneButton.setOnPlusOneClickListener(sPlusOneListener);
			sOneButtonLink = "https://market.android.com/details?id=" + mGameActivity.getPackageName();
			Log_Debug("Google:  mPlusOneButton.initialize - link = " + sOneButtonLink);

			mPlusOneButton.a(sOneButtonLink, sPlusOneListener);
			Log_Debug("Google: GameAPIAndroidGLSocialLib ShowPlusOneButton");
			canViewOneButton = true;

			if (sFrameLayout != null) {
				// The button is removed first because addView throws when the child already has a
				// parent, which happens when it is shown again without being hidden.
				sFrameLayout.removeViewInLayout(mPlusOneButton);
				sFrameLayout.addView(mPlusOneButton);
			} else {
				Log_Debug("GameAPIAndroidGLSocialLib - insideShowPlusOneButton: sFrameLayout is null!");
			}
			// The params exist only after addView, which gives the child the parent's default
			// RelativeLayout params; that is why the cast follows the add.
			RelativeLayout.LayoutParams layoutParameters = (RelativeLayout.LayoutParams) mPlusOneButton.getLayoutParams();
			layoutParameters.leftMargin = x;
			layoutParameters.topMargin = y;
			mPlusOneButton.setLayoutParams(layoutParameters);

			mPlusButtonState = PLUS_ONE_STATUS_UNKNOWN;
			refreshPlusOneButtonStatus(); 
			
		} catch (Exception ex) {
			Log_Debug("Google: Error on initialize mPlusOneButton: " + ex.toString());
		}
	}

	/**
	 * The Handler binds to the calling thread's Looper, so callers must be on the UI thread, as
	 * all shown callers are. After mDefaultRetryTime milliseconds the timer posts IsButtonVoted
	 * back to that thread, because it reads view drawing caches.
	 */
	public static void refreshPlusOneButtonStatus() {
		Log_Debug("Google: GameAPIAndroidGLSocialLib refreshPlusOneButtonStatus"); 
		 final Handler mHandler = new Handler();
	        final Timer mTimer = new Timer();
	        mTimer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	                // One run only: cancelling lets the timer's thread end.
	                mTimer.cancel();
	                mHandler.post(new Runnable() {
	                    @Override
	                    public void run() { 
	                    	mPlusButtonState = GameAPIAndroidGLSocialLib.IsButtonVoted();
	            		
	                    }
	                });
	            }
	        }, mDefaultRetryTime);
		
	}

	/**
	 * Only the first branch is explored: the first ViewGroup child's result is returned without
	 * trying its siblings, and otherwise the first Button child is returned; the result is null
	 * when neither is found or when anything throws, including a null view.
	 */
	static View getPlusOneButtonView(ViewGroup view)
    {
		  
		  try {
			  for ( int i=0; i < view.getChildCount(); i++ ) {
			     View currentView = view.getChildAt(i);
			
			     if(currentView instanceof ViewGroup)
	             {
	            	 return getPlusOneButtonView((ViewGroup) currentView);
	             }
			     else if(currentView instanceof Button)
			     {
			    	 return currentView;
			     }
		     }
		} catch (Exception e) {
		}

	     
	     return null;
    }

	/**
	 * Pairs comma-separated ids with comma-separated names by index and opens a share with those
	 * recipients; uids "1,2,3" with names "Ann,Bo" gives three recipients, the third named "3". An
	 * empty or null uids reports failure without opening anything.
	 */
	public static void sendGameRequestToFriends(String uids, String message, String names, String link) {
		if (uids != null && !uids.isEmpty()) {
			if (message != null)
				Log_Info("sendGameRequestToFriends() message: " + message);
			Log_Info("sendGameRequestToFriends() uids: " + uids);

			if ((mRequestedClients & CLIENT_PLUS) == 0) {
				nativeGameAPIDidNotComplete("No Plus Client");
				return;
			}

			ArrayList<Person> recipients = new ArrayList<>();
			String[] ids = uids.split(",");
			int count = ids.length;
			String[] recipientNames = new String[count];
			// Without names, the ids themselves are used as display names; an id with no name
			// left in names keeps its id as its name.
			String[] displayNames = names != null && !names.equals("") ? names.split(",") : ids;
			for (int i = 0; i < count; i++) {
				recipients.add(PlusShare.createPerson(ids[i], i < displayNames.length ? displayNames[i] : ids[i]));
			}

			PlusShare.Builder builder = new PlusShare.Builder(mGameActivity);
			if (link.length() > 0)
				builder.b(Uri.parse(link));
			builder.a((CharSequence) message).a("text/plain");
			// Recipients are attached only when a person is cached; otherwise the share opens with
			// none of them.
			if (currentPerson != null)
				builder.a(currentPerson, recipients);
			Intent shareIntent = builder.a();
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			final Intent finalShareIntent = shareIntent;

			mGameActivity.runOnUiThread(new Runnable() {
				public void run() {
					mGameActivity.startActivityForResult(finalShareIntent, POST_ON_PAGE);
				}
			});
			return;
		}
		nativeGameAPIDidNotComplete("You didn't select any user to get your invitation!");
	}

	/**
	 * Stores the array reference, so later changes the caller makes to the same array show up in
	 * later callbacks.
	 */
	public void SetData(byte[] rawData) {
		mRawData = rawData;
	}

	public Activity getGameActivity() {
		return mGameActivity;
	}

	public PlusOneButton getPlusOneButton() {
		Log_Debug("Google: getPlusOneButton()");
		return mPlusOneButton;
	}

	/**
	 * Must be called by the activity for every result; it routes each request code to the helper
	 * or to native callbacks, and ignores codes it does not know.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log_Debug("Google: onActivityResult() requestCode=" + requestCode + " and resultCode=" + resultCode);

		switch (requestCode) {
		// The helper handles the sign-in resolution result, and a cancellation is also reported to
		// native code.
		case FAILED_SIGN_IN:
			if (mHelper == null) {
				Log_Debug("Google: mHelper is null");
			} else {
				mHelper.onActivityResult(requestCode, resultCode, intent);
			}
			if (resultCode == Activity.RESULT_CANCELED)
				nativeGameAPISetCanceled();
			break;

		// OK completes the request and cancel reports both canceled and failed; each of the three
		// numeric codes has its own failure message, and any other code reports UNKNOWN_ERROR.
		case POST_ON_PAGE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				nativeGameAPIComplete();
				break;

			case 10002:
				nativeGameAPIDidNotComplete("RESULT_SIGN_IN_FAILED!");
				break;

			case Activity.RESULT_CANCELED:
				nativeGameAPISetCanceled();
				nativeGameAPIDidNotComplete("USER CANCELED!");
				break;

			case 10006:
				nativeGameAPIDidNotComplete("RESULT_NETWORK_FAILURE!");
				break;

			case 10007:
				nativeGameAPIDidNotComplete("RESULT_SEND_REQUEST_FAILED!");
				break;

			default:
				nativeGameAPIDidNotComplete("UNKNOWN_ERROR!");
				break;
			}
			break;

		case PLUS_ONE_REQUEST_CODE:
			Log_Debug("PLUS_ONE_REQUEST_CODE: resultCode=" + resultCode);

			// RESULT_CANCELED = 0 and RESULT_OK is -1
			mPlusButtonState = PLUS_ONE_STATUS_UNKNOWN;
			// The state is refreshed on every return, cancelled or not, but native code is only
			// told about the +1 when the result is not canceled.
			refreshPlusOneButtonStatus();
			if (resultCode != Activity.RESULT_CANCELED) {
				Log_Debug("onPlusOneButton: You set +1 for this app!");
				nativeGameAPIDidPlusOneButton();
			}
			break;

		case REQUEST_ACHIEVEMENTS:
		case REQUEST_LEADEARBOARD:
			// Native code is completed first; for result 10001 the games client is removed, the
			// user signed out, the client added back, and native code told the user is logged out.
			nativeGameAPIComplete();
			if (resultCode == 10001) {
				GetGameHelper().removeClient(CLIENT_GAMES);
				DisconnectFromService();
				GetGameHelper().addClient(CLIENT_GAMES);
				nativeGameAPINotifyAuthChanges(false, "");
			}
			break;

		// When services are available, login starts over; otherwise the result counts as success
		// only for a signed-in user with RESULT_OK, and every other path, including a null helper,
		// ends in onSignInFailed.
		case OPEN_BROWSER:
			Log_Debug("OPEN_BROWSER: resultCode=" + resultCode);
			if (mHelper == null) {
				Log_Debug("Google: mHelper is null");
			} else {
				if (GetGameHelper().isGooglePlayServicesAvailable() == ConnectionResult.SUCCESS) {
					// Connect to service
					ConnectToService();
					break;
				} else {
					if (IsLoggedIn() && resultCode == Activity.RESULT_OK) {
						onSignInSucceeded();
						break;
					}
				}
			}
			onSignInFailed();
			break;
		default:
			break;
		}
	}

	/**
	 * On the UI thread: re-initializes a visible +1 button and refreshes its state, resumes a
	 * login interrupted by a services install, and otherwise, for a signed-in games user, probes
	 * the player id and signs out if that throws.
	 */
	public void onResume() {
		mGameActivity.runOnUiThread(new Runnable() {
			public void run() {
				Log_Debug("Google: onResume");
				if (mHelper == null) {
					Log_Debug("Google: mHelper is null");
				}

				if (canViewOneButton) {
					mPlusOneButton.a(sOneButtonLink, sPlusOneListener);

					mPlusButtonState = PLUS_ONE_STATUS_UNKNOWN;
					refreshPlusOneButtonStatus(); 
				}

				if (sLoginRequestIsCalling && mHelper.mInstalling) {
					// The install flag is cleared first, so this branch runs once per install.
					mHelper.mInstalling = false;
					if (GetGameHelper().isGooglePlayServicesAvailable() != ConnectionResult.SUCCESS) {
						if (IsLoggedIn())
							onSignInSucceeded();
						else
							onSignInFailed();
					} else {
						// Connect to service
						ConnectToService();
					}

					return;
				} else {
					if (IsLoggedIn()) {
						try {
							if ((mRequestedClients & CLIENT_GAMES) != 0) {
								Log_Debug("Google: onResume - check the player step 4");
								// The result is discarded; the call is only a probe for whether
								// the games client still works.
								Games.o.a(GetGameHelper().getApiClient());
							}
						} catch (Exception e) {
							GetGameHelper().removeClient(CLIENT_GAMES);
							DisconnectFromService();
							GetGameHelper().addClient(CLIENT_GAMES);
							nativeGameAPINotifyAuthChanges(false, "");

						}
					}

				}
			}

		});

	}

	@Override
	public void onSignInFailed() {
		sAuthRequestIsCalling = false;
		Log_Debug("onSignInFailed");
		if (sInitRequestIsCalling) {
			sInitRequestIsCalling = false;
			String signInErr;
			if (GetGameHelper().hasSignInError()) {
				signInErr = GetGameHelper().getSignInError().toString();
				nativeGameAPINotifyAuthChanges(true, signInErr);
			} else if (GetGameHelper().IsSignInCancelled()) {
				signInErr = "USER CANCELED!";
				nativeGameAPINotifyAuthChanges(true, signInErr);
			}

			nativeGameAPIComplete();
		} else if (sIsConnectingOnResume) {
			sIsConnectingOnResume = false;
		} else {
			sLoginRequestIsCalling = false;
			nativeGameAPIDidNotComplete("Sign In Failed!");
		}
	}

	@Override
	public void onSignInSucceeded() {
		if (currentPerson == null)
			currentPerson = Plus.g.a(GetGameHelper().getApiClient());
		sAuthRequestIsCalling = false;
		Log_Debug("onSignInSucceeded");
		if (sInitRequestIsCalling) {
			sInitRequestIsCalling = false;
			nativeGameAPINotifyAuthChanges(true, "");
		} else if (sIsConnectingOnResume) {
			sIsConnectingOnResume = false;
			return;
		} else
			sLoginRequestIsCalling = false;

		nativeGameAPIComplete();
	}
}
