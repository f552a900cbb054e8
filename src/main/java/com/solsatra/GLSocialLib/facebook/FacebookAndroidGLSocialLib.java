/*
 * Connects a host activity to the Facebook Android SDK through static entry points that start
 * logins, share and game-request dialogs, and Graph API requests, and report outcomes through four
 * native callbacks. The constructor must run first, because it stores the singleton whose activity
 * the UI-thread work uses, and Init must run before any dialog or login, because it creates the
 * shared CallbackManager that every callback registration attaches to. The host must forward
 * activity results to onActivityResult so the CallbackManager can dispatch them to the cached
 * login, share and game-request callbacks. Every Graph API call goes through StartGraphApiRequest,
 * whose one shared callback turns each response into either a JSON string or an error message.
 */
package com.solsatra.GLSocialLib.facebook;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.DeviceLoginManager;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds an activity and a layout, but every public operation is static and reaches
 * them through s_instance, so the most recently constructed instance is the one used.
 */
public class FacebookAndroidGLSocialLib
{
    /* region Constants */

    private static final String K_GAPI_ME_PATH = "me";
    /**
     * Path suffixes appended to "me" or to an id, so "me" + "/friends" gives the path
     * "me/friends".
     */
    private static final String K_GAPI_FRIENDS_PATH = "/friends";
    private static final String K_GAPI_LIKES_PATH = "/likes";
    private static final String K_GAPI_FEED_PATH = "/feed";
    private static final String K_GAPI_PHOTOS_PATH = "/photos";
    private static final String K_GAPI_VIDEOS_PATH = "/videos";

    /**
     * Prefix for querying several objects at once: the caller's comma-separated id string is
     * appended as is, so "1,2" gives the path "?ids=1,2".
     */
    private static final String K_GAPI_IDS_PATH = "?ids=";

    /**
     * Field names joined with commas into the value of the "fields" parameter to choose which
     * properties a Graph API response contains.
     */
    private static final String K_GAPI_ID_FIELD = "id";
    private static final String K_GAPI_NAME_FIELD = "name";
    private static final String K_GAPI_FIRST_NAME_FIELD = "first_name";
    private static final String K_GAPI_LAST_NAME_FIELD = "last_name";
    private static final String K_GAPI_PICTURE_FIELD = "picture";
    /**
     * These three are parameter keys rather than field names: "fields" holds the comma list, and
     * "offset" and "limit" hold decimal strings for paging.
     */
    private static final String K_GAPI_FIELDS = "fields";
    private static final String K_GAPI_OFFSET_FIELD = "offset";
    private static final String K_GAPI_LIMIT_FIELD = "limit";
    private static final String K_GAPI_MESSAGE_FIELD = "message";
    private static final String K_GAPI_DATA_FIELD = "data";
    private static final String K_GAPI_FROM_FIELD = "from";
    private static final String K_GAPI_CREATED_TIME_FIELD = "created_time";
    private static final String K_GAPI_LIKES_FIELD = "likes";
    private static final String K_GAPI_COMMENTS_FIELD = "comments";
    private static final String K_GAPI_TITLE_FIELD = "title";
    private static final String K_GAPI_DESCRIPTION_FIELD = "description";
    private static final String K_GAPI_CAPTION_FIELD = "caption";
    private static final String K_GAPI_LINK_FIELD = "link";
    private static final String K_GAPI_WEBSITE_FIELD = "website";
    private static final String K_GAPI_CAN_POST_FIELD = "can_post";
    private static final String K_GAPI_CATEGORY_FIELD = "category";
    private static final String K_GAPI_CONTENT_TYPE_FIELD = "contentType";
    private static final String K_GAPI_APPLICATION_FIELD = "application";
    private static final String K_GAPI_COVER_FIELD = "cover";
    private static final String K_GAPI_PRIVACY_FIELD = "privacy";
    private static final String K_GAPI_PUBLISH_TIME_FIELD = "publish_time";
    private static final String K_GAPI_TALKING_ABOUT_COUNT_FIELD = "talking_about_count";

    private static final String K_USER_FRIENDS_PERMISSION = "user_friends";

    /**
     * onActivityResult forwards every request code to the CallbackManager without comparing it to
     * these values.
     */
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int SHARE_REQUEST_CODE = 64207;
    public static final int LIKE_REQUEST_CODE = 64209;
    public static final int REQUEST_REQUEST_CODE = 64210;
    /**
     * Selects the HTTP method in StartGraphApiRequest; GET is also the default branch of its
     * switch.
     */
    private enum GAPI_OPERATION { GET, POST, DELETE};

    /* endregion */


    /* region Fields */

    private Activity m_activity = null;
    /**
     * Filled by casting the constructor's ViewGroup, so passing any other layout type throws
     * ClassCastException during construction.
     */
    private RelativeLayout m_frameLayout = null;
    /**
     * Static although set from the constructor, so each new instance overwrites it; LoginInternal
     * reads it to reach the UiModeManager.
     */
    private static Context m_context = null;

    /**
     * Assigned in the constructor; the static methods that post work to the UI thread dereference
     * it, so calling them before any instance exists throws NullPointerException.
     */
    private static FacebookAndroidGLSocialLib s_instance = null;
    /**
     * Created only in Init; dialog and login callbacks register against it, and onActivityResult
     * logs a fatal error instead of dispatching while it is still null.
     */
    private static CallbackManager s_callbackManager = null;
    /**
     * These callbacks are each created lazily on first registration and then reused, so repeated
     * dialogs and logins attach the same object each time.
     */
    private static FacebookCallback<LoginResult> s_loginCallback = null;
    private static FacebookCallback<Sharer.Result> s_shareCallback = null;
    private static FacebookCallback<GameRequestDialog.Result> s_gameRequestCallback = null;
    private static GraphRequest.Callback s_requestCallback = null;

    /* endregion */

    public FacebookAndroidGLSocialLib(Activity activity, Context context, ViewGroup frameLayout)
    {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: In constructor");
        m_activity = activity;
        // Writes the shared static context, so it becomes the context for every later static call,
        // not only for this instance.
        m_context = context;
        m_frameLayout = (RelativeLayout)frameLayout;


        s_instance = this;

        ClassLoader loader = this.getClass().getClassLoader();

        // Logs the Facebook SDK build version if it can be read reflectively
        try {
            // The four catch blocks below are empty, so a missing class or field, or a failed
            // read, leaves construction unaffected and logs nothing.
            Class<?> clazz = loader.loadClass( ("com.facebook.FacebookSdkVersion"));
            Field field = clazz.getField("BUILD");
            // A null target is passed because BUILD is read as a static field.
            Object buildVersion = field.get(null);

            Log.d("WAKANDA", "sdkVersion = " + buildVersion);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /* region Public Funcitons */

    public static boolean CanPresentShareDialog()
    {
        // Builds an empty link share only to ask whether the NATIVE mode can show link content at
        // all, so the answer does not depend on any real link; s_instance must already exist.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: CanPresentShareDialog");
        ShareLinkContent linkContent = new ShareLinkContent.Builder().build();
        ShareDialog shareDialog = new ShareDialog(s_instance.m_activity);

        return shareDialog.canShow(linkContent, ShareDialog.Mode.NATIVE);
    }

    public static String GetAccessToken()
    {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: GetAccessToken");

        // An empty string is returned when no user is logged in, so callers cannot tell that from
        // an empty token.
        String ret = new String("");

        if (AccessToken.getCurrentAccessToken() != null)
            ret = AccessToken.getCurrentAccessToken().getToken();

        return ret;
    }

    public static String GetUid()
    {
        // Returns an empty string when there is no current token.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: GetUid");

        if (AccessToken.getCurrentAccessToken() == null)
            return "";
        else
            return AccessToken.getCurrentAccessToken().getUserId();
    }

    public static void HasPermission(String permission)
    {
        // Reports through the data-load callback rather than a return value; a missing token goes
        // to the failure callback instead.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HasPermission");

        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token == null)
        {
            nativeOnFBFailWithError("Active session null");
            return;
        }

        boolean granted = HasGrantedPermission(permission);
        String response;

        // Granted wins over declined: with the permission granted and data access not expired the
        // answer is "approved", granted but expired is "expired", declined is "declined", and
        // anything else is "not asked".
        if (granted && !token.isDataAccessExpired())
            response = "approved";
        else if (granted)
            response = "expired";
        else if (HasDeclinedPermission(permission))
            response = "declined";
        else
            response = "not asked";

        nativeOnFBDataLoad(response);
    }

    public static int HasPermissionInternal(String permission)
    {
        // Returns -1 without a token, 1 if granted, 0 if declined and 2 if never asked; unlike
        // HasPermission it ignores data-access expiry, so an expired grant still returns 1.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HasPermissionInternal");

        int ret = -1;

        if(AccessToken.getCurrentAccessToken() == null) {return ret;}

        if(HasGrantedPermission(permission))
            ret = 1;
        else if(HasDeclinedPermission(permission))
            ret = 0;
        else
            ret = 2;

        return ret;
    }

    public static void Init()
    {
        // Must run after the constructor, because FetchDeferredAppLinkData posts through
        // s_instance, and before any login, share or game request, because those register against
        // s_callbackManager.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: Init");

        FacebookSdk.setAutoInitEnabled(true);
        // The deferred app link lookup runs asynchronously on the UI thread, so its result may
        // reach nativeOnFBDataLoad before or after the init message sent below.
        FetchDeferredAppLinkData();

        // Create the manager.
        s_callbackManager = CallbackManager.Factory.create();


        FacebookSdk.setAutoLogAppEventsEnabled(true);

        FacebookSdk.fullyInitialize();

        // The message only reports whether a cached token exists at init time; it travels on the
        // same data-load channel as Graph API results.
        String strResult = "Init Finished - Can't do silent login";

        if(AccessToken.getCurrentAccessToken() != null) {
            strResult = "Init Finished - Can do silent login";
        }

        nativeOnFBDataLoad(strResult);
    }

    public static boolean IsLoggedIn()
    {
        // Checks only that a token exists, not whether it or its data access has expired.
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static void Login(String permissions)
    {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: Login");

        // Splits on commas without trimming, so "public_profile,email" becomes two entries while
        // "a, b" keeps a leading space in " b", and an empty string yields one empty entry.
        List<String> permissionList = Arrays.asList(permissions.split(","));
        LoginInternal(permissionList);
    }

    public static void Logout()
    {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: Logout");

        // The success message is sent right after logOut returns on the UI thread; no result from
        // the SDK is awaited.
        s_instance.m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                DeviceLoginManager.getInstance().logOut();
                nativeOnFBDataLoad("Logged out successfully");
            }
        });
    }

    /**
     * Implemented outside Java; all results leave this class through these four calls, so the
     * receiving side must tell results apart by content and call order.
     */
    public static native void nativeOnFBDataLoad(String Content);
    public static native void nativeOnFBDialogDidComplete();
    public static native void nativeOnFBDialogDidNotComplete();
    public static native void nativeOnFBFailWithError(String Content);

    public static void ReauthorizePermissions()
    {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: ReauthorizePermissions");

        // The login callback is registered first so the reauthorization result, arriving through
        // onActivityResult, reaches nativeOnFBDialogDidComplete or the failure callbacks.
        s_instance.m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                RegisterLoginResponse();
                DeviceLoginManager.getInstance().reauthorizeDataAccess(s_instance.m_activity);
            }
        });
    }

    public static void PostOpenGraphAction(String pathAppName, String action, String pathObjectName, String objectValue)
    {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: PostOpenGraphAction");
        // For app "mygame" and action "beat" the path becomes "me/mygame:beat", posted with the
        // single parameter pathObjectName=objectValue.
        String fullAction = pathAppName + ":" + action;
        String path = K_GAPI_ME_PATH + "/" + fullAction;

        Bundle params = new Bundle();
        params.putString(pathObjectName, objectValue);
        StartGraphApiRequest(path, params, GAPI_OPERATION.POST);
    }

    public static void PostPhotoToWallWithoutDialog(byte[] photoBytes, String message)
    {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: PostPhotoToWallWithoutDialog");

        // decodeByteArray returns null for bytes it cannot decode; that case is only logged and
        // the post still proceeds with the null bitmap.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        if (decodedByte == null)
        {
            ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: Bitmap is nil");
        }

        Bundle postParams = new Bundle();
        postParams.putParcelable(K_GAPI_PICTURE_FIELD, decodedByte);
        postParams.putString(K_GAPI_MESSAGE_FIELD, message);

        // The photo and message are posted to "me/photos".
        String path = K_GAPI_ME_PATH + K_GAPI_PHOTOS_PATH;
        StartGraphApiRequest(path, postParams, GAPI_OPERATION.POST);
    }

    public static void PostToWall(String strLink, boolean isNative)
    {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: PostToWall");
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: link: " + strLink);

        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(strLink)).build();
        // isNative true forces the NATIVE mode; otherwise AUTOMATIC lets the SDK pick the mode to
        // show.
        ShareInternal(content, isNative ? ShareDialog.Mode.NATIVE : ShareDialog.Mode.AUTOMATIC);
    }
	
	public static void RequestFriendsData(int iOffset, int iLimit, int iSizeImage)
	{
		// Paged friend list: with offset 0, limit 25 and size 100 the request is GET "me/friends"
		// with fields "id,name,first_name,last_name,picture.type(square).height(100).width(100)",
		// offset "0" and limit "25".
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendsData(III)");
		
		String strSize = "picture.type(square).height(" + Integer.toString(iSizeImage) + ").width(" + Integer.toString(iSizeImage) + ")";
		String strAllFieldsParam = K_GAPI_ID_FIELD+","+K_GAPI_NAME_FIELD+","+K_GAPI_FIRST_NAME_FIELD+","+K_GAPI_LAST_NAME_FIELD+","+strSize;
		
		Bundle params = new Bundle();
        params.putString(K_GAPI_FIELDS, strAllFieldsParam);
		params.putString(K_GAPI_OFFSET_FIELD, Integer.toString(iOffset));
        params.putString(K_GAPI_LIMIT_FIELD, Integer.toString(iLimit));
		
		String path = K_GAPI_ME_PATH + K_GAPI_FRIENDS_PATH;
		StartGraphApiRequest(path, params, GAPI_OPERATION.GET);
	}

	public static void RequestFriendsData(String strIDs, int iSizeImage)
	{
		// Same field list as the paged overload, but for the given ids through "?ids=", with no
		// offset or limit.
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendsData(SI)");
		
		String path = K_GAPI_IDS_PATH + strIDs;
		String strSize = "picture.type(square).height(" + Integer.toString(iSizeImage) + ").width(" + Integer.toString(iSizeImage) + ")";
		String strAllFieldsParam = K_GAPI_ID_FIELD+","+K_GAPI_NAME_FIELD+","+K_GAPI_FIRST_NAME_FIELD+","+K_GAPI_LAST_NAME_FIELD+","+strSize;
		
		Bundle params = new Bundle();
		params.putString(K_GAPI_FIELDS, strAllFieldsParam);

		StartGraphApiRequest(path, params, GAPI_OPERATION.GET);
	}
	
	public static void RequestFriendsIDs(int iLimit)
    {
        // Asks "me/friends" for ids only, capped by the limit string built from iLimit.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendsIDs");

        Bundle params = new Bundle();
        params.putString(K_GAPI_FIELDS, K_GAPI_ID_FIELD);
        params.putString(K_GAPI_LIMIT_FIELD, Integer.toString(iLimit));

        String path = K_GAPI_ME_PATH + K_GAPI_FRIENDS_PATH;
        StartGraphApiRequest(path, params, GAPI_OPERATION.GET);
    }

    public static void RequestFriendsName(String strIDs)
    {
        // Fetches only id and name for each id in the comma-separated string.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendsName");

        String path = K_GAPI_IDS_PATH + strIDs;
        String strAllFieldsParam = K_GAPI_ID_FIELD + "," + K_GAPI_NAME_FIELD;

        Bundle params = new Bundle();
        params.putString(K_GAPI_FIELDS, strAllFieldsParam);

        StartGraphApiRequest(path, params, GAPI_OPERATION.GET);
    }

    public static void RequestAppDetails() {
        // The app id itself is the Graph path, and null params keep the request's defaults;
        // without a token the failure callback fires and no request is sent.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestAppDetails");

        if (AccessToken.getCurrentAccessToken() == null)
        {
            nativeOnFBFailWithError("FacebookAndroidGLSocialLib: Access token invalid");
            return;
        }

        StartGraphApiRequest(AccessToken.getCurrentAccessToken().getApplicationId(), null, GAPI_OPERATION.GET);

    }

    public static void RequestAppId() {
        // Answers from the cached token without a network request, delivering the app id through
        // the data-load callback.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestAppId");

        if (AccessToken.getCurrentAccessToken() == null) {
            nativeOnFBFailWithError("FacebookAndroidGLSocialLib: Access token invalid");
            return;
        }

        nativeOnFBDataLoad(AccessToken.getCurrentAccessToken().getApplicationId());
    }

    public static void RequestCoverImage() {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestCoverImage");

        // Requests only the cover field of the current user.
        String path = K_GAPI_ME_PATH;
        Bundle params = new Bundle();
        params.putString(K_GAPI_FIELDS, K_GAPI_COVER_FIELD);

        StartGraphApiRequest(path, params, GAPI_OPERATION.GET);
    }

    public static void RequestFriendLikes(String strID) {
        // GET "<strID>/likes" with a fixed list of page fields; strID is inserted as given.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendLikes");

        String path = strID + K_GAPI_LIKES_PATH;
        String strFieldsList = K_GAPI_CAN_POST_FIELD + "," + K_GAPI_CREATED_TIME_FIELD + "," + K_GAPI_COVER_FIELD + "," +
                K_GAPI_DESCRIPTION_FIELD + "," + K_GAPI_ID_FIELD + "," + K_GAPI_LINK_FIELD + "," +
                K_GAPI_NAME_FIELD + "," + K_GAPI_TALKING_ABOUT_COUNT_FIELD + "," + K_GAPI_WEBSITE_FIELD + "," +
                K_GAPI_CATEGORY_FIELD;

        Bundle params = new Bundle();

        params.putString(K_GAPI_FIELDS, strFieldsList);
        StartGraphApiRequest(path, params, GAPI_OPERATION.GET);
    }

    public static void RequestName () {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestName");

        Bundle params = new Bundle();
        // Requests the full, first and last name of the current user in one call.
        params.putString(K_GAPI_FIELDS, K_GAPI_NAME_FIELD + "," + K_GAPI_FIRST_NAME_FIELD + "," +
            K_GAPI_LAST_NAME_FIELD);

        StartGraphApiRequest(K_GAPI_ME_PATH, params, GAPI_OPERATION.GET);
    }

    public static void RequestPermissions(String permissions) {
        // Goes through the same read-permission login as Login, so asking for more permissions
        // shows a login flow and reports through the login callback.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestPermissions");

        List<String> permissionList = Arrays.asList(permissions.split(","));
        LoginInternal(permissionList);
    }

    public static void RequestPicture(String pictureType) {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestPicture");

        Bundle params = new Bundle();
        // The type is inserted unchecked, so "large" gives the field "picture.type(large)".
        params.putString(K_GAPI_FIELDS, K_GAPI_PICTURE_FIELD + ".type(" + pictureType + ")");
        StartGraphApiRequest(K_GAPI_ME_PATH, params, GAPI_OPERATION.GET);
    }

    public static void SendGameRequest(String recipients, String message, String title) {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: SendGameRequest");

        GameRequestContent.Builder builder = new GameRequestContent.Builder().
                setMessage(message).setTitle(title);

        // No recipients means the dialog is filtered to app non-users for the user to choose from;
        // otherwise the comma list is split without trimming, as in Login.
        if (recipients.isEmpty()) {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        else {
            List<String> recipientList = Arrays.asList(recipients.split(","));
            builder.setRecipients(recipientList);
        }

        GameRequestContent requestContent = builder.build();
        SendGameRequestInternal(requestContent);
    }

    public static void UploadVideo(String filePath, String title, String description,
                                   String contentType, String privacy) {
        // Checks run in order (file exists, non-empty title, file opens read-only) and each
        // failure reports an error and returns before any request is built.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: UploadVideo");

        File videoFile = new File(filePath);
        if (!videoFile.exists()) {
            nativeOnFBFailWithError("File does not exist!");
            return;
        }

        if (title.isEmpty()) {
            nativeOnFBFailWithError("Title must be defined!");
            return;
        }

        ParcelFileDescriptor fdFile = null;
        try {
            fdFile = ParcelFileDescriptor.open(videoFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            nativeOnFBFailWithError("File not found!");
            return;
        }

        Bundle params = new Bundle();

        // The open descriptor is stored under the file's own name; description is always sent,
        // even empty, while privacy and contentType are added only when non-empty.
        params.putParcelable(videoFile.getName(), fdFile);
        params.putString(K_GAPI_TITLE_FIELD, title);
        params.putString(K_GAPI_DESCRIPTION_FIELD, description);

        if (!privacy.isEmpty()) {
            params.putString(K_GAPI_PRIVACY_FIELD, privacy);
        }

        if (!contentType.isEmpty()) {
            params.putString(K_GAPI_CONTENT_TYPE_FIELD, contentType);
        }

        // Posted to "me/videos"; the result arrives asynchronously through HandleGraphApiResponse.
        StartGraphApiRequest(K_GAPI_ME_PATH + K_GAPI_VIDEOS_PATH, params, GAPI_OPERATION.POST);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: onActivityResult");

        // Login, share and game-request results arrive only through this forwarding, so a host
        // that does not call it never gets their callbacks.
        if (s_callbackManager != null) {
            s_callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
        else {
            ConsoleAndroidGLSocialLib.Log_Fatal_Error("FacebookAndroidGLSocialLib: CallbackManager is invalid and onActivityResult can't be handled");
        }
    }

    private static void SendGameRequestInternal(final GameRequestContent requestContent) {
        // The dialog is built and shown on the UI thread, with the callback registered before show
        // so the result is routed back.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: SendGameRequestInternal");

        s_instance.m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                GameRequestDialog dialog = new GameRequestDialog(s_instance.m_activity);
                RegisterGameRequestResponse(dialog);

                dialog.show(requestContent);
            }
        });
    }

    private static void ShareInternal(final ShareContent content, final ShareDialog.Mode mode)
    {
        // Same pattern as SendGameRequestInternal: a new ShareDialog per call, callback
        // registered, then shown in the requested mode.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: ShareInternal");

        s_instance.m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                ShareDialog dialog = new ShareDialog(s_instance.m_activity);
                RegisterShareResponse(dialog);
                dialog.show(content, mode);
            }
        });
    }

    private static void LoginInternal(final List<String> permissions)
    {
        // Runs on the UI thread; the login callback is registered before the login starts so the
        // outcome reaches the native side.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: LoginInternal");

        s_instance.m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                RegisterLoginResponse();
                UiModeManager uiModeManager = (UiModeManager) m_context.getSystemService(Context.UI_MODE_SERVICE);
                // On a television the manager switches to device authorization; on other devices
                // the behavior is left as the manager already had it, and nothing here resets it.
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    DeviceLoginManager.getInstance().setLoginBehavior(LoginBehavior.DEVICE_AUTH);
                }

                // Requests read permissions only; the result returns through onActivityResult to
                // the registered login callback.
                DeviceLoginManager.getInstance().logInWithReadPermissions(s_instance.m_activity, permissions);
            }
        });
    }

    private static void StartGraphApiRequest(String path, Bundle params, GAPI_OPERATION operation)
    {
        // The shared callback is created on first use and reused by every request, so all Graph
        // results go through HandleGraphApiResponse regardless of which method started them.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: StartGraphApiRequest");

        if (s_requestCallback == null) {
            s_requestCallback = new GraphRequest.Callback()
            {
                @Override
                public void onCompleted(GraphResponse response) {
                    ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: StartGraphApiRequest - onCompleted");
                    HandleGraphApiResponse(response);
                }
            };

        }

        GraphRequest request;

        switch (operation)
        {
            case POST:
                // The current token is read at send time and may be null; no check is made here,
                // unlike RequestAppDetails.
                request = new GraphRequest(AccessToken.getCurrentAccessToken(), path, null,
                        HttpMethod.POST, s_requestCallback);
                break;

            case DELETE:
                request = GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(),
                        path, s_requestCallback);
                break;
            // Listing default before GET makes any unmatched operation a GET.
            default:
            case GET:
                request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
                        path, s_requestCallback);
                break;
        }

        // Parameters replace whatever the factory method set; null leaves the request's own
        // parameters in place.
        if (params != null) {
            request.setParameters(params);
        }


        // Returns at once; the response arrives later through s_requestCallback.
        request.executeAsync();
    }

    /* endregion */

    /* region Callback Funcitons */

    private static void FetchDeferredAppLinkData()
    {
        // Posts to the UI thread through s_instance, so it throws NullPointerException if no
        // instance was constructed.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FetchDeferredAppLinkData");

        s_instance.m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                AppLinkData.fetchDeferredAppLinkData(s_instance.m_activity,
                        new AppLinkData.CompletionHandler()
                        {
                            @Override
                            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                                // Only a found link reaches the native side, as its target URI
                                // string on the data-load channel; the no-data case is just
                                // logged, with no native callback.
                                if (appLinkData != null) {
                                    ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: onDeferredAppLinkDataFetched has appLinkData");
                                    nativeOnFBDataLoad(appLinkData.getTargetUri().toString());
                                }
                                else
                                    ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: onDeferredAppLinkDataFetched no appLinkData");
                            }
                        });
            }
        });
    }

    private static void RegisterGameRequestResponse(GameRequestDialog dialog)
    {
        // Registers the shared game-request callback on each new dialog against s_callbackManager,
        // which is null until Init runs.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RegisterGameRequestResponse");

        if (s_gameRequestCallback == null) {
            s_gameRequestCallback = new FacebookCallback<GameRequestDialog.Result>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // Recipient ids are wrapped as a JSON object, so ids "1" and "2" produce
                    // {"to":["1","2"]} for the data-load callback.
                    List<String> requestRecipientList = result.getRequestRecipients();
                    try {

                        JSONArray recipientArray = new JSONArray();
                        for (String recipient : requestRecipientList) {
                            recipientArray.put(recipient);
                        }

                        JSONObject recipientData = new JSONObject();
                        recipientData.put("to", recipientArray);

                        nativeOnFBDataLoad(recipientData.toString());
                    } catch (JSONException e) {
                        nativeOnFBFailWithError("FacebookAndroidGLSocialLib: RegisterGameRequestResponse with error:" + e.toString());
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling the dialog reports not-complete rather than an error.
                    nativeOnFBDialogDidNotComplete();
                }

                @Override
                public void onError(FacebookException error) {
                    nativeOnFBFailWithError("FacebookAndroidGLSocialLib: RegisterGameRequestResponse with error:" + error.toString());
                }
            };
        }

        dialog.registerCallback(s_callbackManager, s_gameRequestCallback);

    }

    private static void RegisterLoginResponse()
    {
        // Registers on the DeviceLoginManager singleton each time, reusing the one cached
        // callback.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RegisterLoginResponse");

        if (s_loginCallback == null) {
            s_loginCallback = new FacebookCallback<LoginResult>()
            {
                @Override
                public void onSuccess(LoginResult result)
                {
                    // Success reports completion only, with no token data; token details are read
                    // afterwards through GetAccessToken, GetUid or the permission checks.
                    nativeOnFBDialogDidComplete();
                }

                @Override
                public void onCancel()
                {
                    nativeOnFBDialogDidNotComplete();
                }

                @Override
                public void onError(FacebookException error)
                {
                    nativeOnFBFailWithError("FacebookAndroidGLSocialLib: RegisterLoginResponse with error:" + error.toString());
                }
            };
        }

        DeviceLoginManager.getInstance().registerCallback(s_callbackManager, s_loginCallback);
    }

    private static void RegisterShareResponse(ShareDialog dialog)
    {
        // Registers the cached share callback on each new ShareDialog; success, cancel and error
        // map to complete, not complete and failure.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RegisterShareResponse");

        if (s_shareCallback == null) {
            s_shareCallback = new FacebookCallback<Sharer.Result>()
            {
                @Override
                public void onSuccess(Sharer.Result result)
                {
                    nativeOnFBDialogDidComplete();
                }

                @Override
                public void onCancel()
                {
                    nativeOnFBDialogDidNotComplete();
                }

                @Override
                public void onError(FacebookException error)
                {
                    nativeOnFBFailWithError("FacebookAndroidGLSocialLib: RegisterShareResponse with error:" + error.toString());
                }
            };
        }

        dialog.registerCallback(s_callbackManager, s_shareCallback);
    }

    private static void HandleGraphApiResponse(GraphResponse response) {
        // Exactly one native callback fires per response: the JSON object string on success,
        // otherwise one error message.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HandleGraphApiResponse");

        String errorString;

        if (response == null) {
            errorString = "FacebookAndroidGLSocialLib: GraphApi response is null";
        }
        else {
            FacebookRequestError error = response.getError();
            if (error != null) {
                errorString = "FacebookAndroidGLSocialLib: ";
                // The developer-facing message is preferred, falling back to the user-facing one
                // when it is null.
                if (error.getErrorMessage() != null) {
                    errorString += error.getErrorMessage();
                }
                else {
                    errorString += error.getErrorUserMessage();
                }
            }
            else {
                JSONObject object = response.getJSONObject();
                // A response without an error but also without a JSON object is still reported as
                // a failure.
                if (object == null) {
                    errorString = "FacebookAndroidGLSocialLib: GraphApi JSON object is null";
                }
                else {
                    nativeOnFBDataLoad(object.toString());
                    // Returning here skips the shared failure call below, which every other branch
                    // reaches.
                    return;
                }
            }
        }

        nativeOnFBFailWithError(errorString);
    }

    /* endregion */

    /* region Helper Functions */

    private static boolean HasGrantedPermission(String permission)
    {
        // Linear scan of the current token's granted permissions; the token must be non-null,
        // which both callers check before calling.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HasGrantedPermission");

        for (String it : AccessToken.getCurrentAccessToken().getPermissions())
        {
            if (permission.equals(it))
                return true;
        }

        return false;
    }

    private static boolean HasDeclinedPermission(String permission)
    {
        // Same scan over the declined permissions, with the same non-null token precondition.
        ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HasDeclinedPermission");

        for (String it : AccessToken.getCurrentAccessToken().getDeclinedPermissions())
        {
            if (permission.equals(it))
                return true;
        }

        return false;
    }

    /* endregion */

}
