/*
 * Bridges calls to the Wyx SDK singleton, with results going back to native code through the
 * declared native methods or through callback objects handed to the SDK. All state is static: the
 * constructor stores the context, and SetAppId/SetAppSecret store the credentials that Init later
 * passes to the SDK, so those setters must run before Init. Login also relies on the stored
 * context being an Activity, because it posts work to that activity's UI thread.
 */
package com.solsatra.GLSocialLib.weiyouxi;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import com.solsatra.GLSocialLib.PlatformAndroid;
import com.weiyouxi.android.sdk.Wyx;

//##ANDROID_WEIYOUXI_START##
public class SinaWeiboAndroidGLSocialLib
{

	/**
	 * Static, so each new instance replaces the context used by every later Init and Login call.
	 */
	private static Context context = null;

	/**
	 * Both stay null until their setters run, and Init forwards whatever they hold at that moment.
	 */
	private static String appId, appSecret;
	
	public static native void nativeInit();

	public static native void nativeOnSWDataLoad(String result);

	public static native void nativeOnSWDialogDidComplete();

	public static native void nativeOnSWDialogDidNotComplete();

	public static native void nativeOnSWFailWithError();

	public SinaWeiboAndroidGLSocialLib(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns true only when the SDK singleton exists and its c() value is non-null. A null
	 * singleton yields false instead of throwing.
	 */
	public static boolean IsLoggedIn()
	{
		boolean isLoggedIn = false;

		Log.d("SinaWeiboAndroidGLSocialLib", "isLoggedIn()");

		if (Wyx.getInstance() != null)
		{
			String sessionKey = Wyx.getInstance().c();

			Log.w("SinaWeiboAndroidGLSocialLib", "Wyx.getInstance()!= null, sessionKey " + (sessionKey != null));
			isLoggedIn = sessionKey != null ? true : false;
		}
		else
		{
			Log.w("SinaWeiboAndroidGLSocialLib", "false");
		}

		return isLoggedIn;
	}

	/**
	 * Each call starts a new HandlerThread and builds a LoginHandler on its looper, then hands
	 * that handler to a LoginRunnable that runs on the UI thread. A context that is not an
	 * Activity makes the cast throw ClassCastException.
	 */
	public static void Login()
	{
		Log.d("SinaWeiboAndroidGLSocialLib", "Login()");

		HandlerThread handlerThread = new HandlerThread(
				"SinaWeiboAndroidGLSocialLib_" + "Handler");

		handlerThread.start();

		LoginHandler handler = new LoginHandler(handlerThread.getLooper());

		Activity activity = (Activity) context;
		activity.runOnUiThread(new LoginRunnable(handler));

	}
	
	public static void Logout()
	{
		Log.d("SinaWeiboAndroidGLSocialLib", "Logout()");
		Wyx.getInstance().d();
	}
	
	public static String GetAccessToken()
	{
		return Wyx.getInstance().c();
	}
	
	/**
	 * Reports back synchronously: a non-null e() value goes to nativeOnSWDataLoad, otherwise
	 * nativeOnSWFailWithError is called with no detail.
	 */
	public static void GetUserId()
	{  
		Log.d("SinaWeiboAndroidGLSocialLib", "GetUserId()");
		String userId = Wyx.getInstance().e();
		if (userId != null)
		{
			nativeOnSWDataLoad(userId);
		}
		else
		{
			nativeOnSWFailWithError();
		}
	}

	public static void Init()
	{
		Log.d("SinaWeiboAndroidGLSocialLib", "Init()");
		Wyx.getInstance().a(context, 
				appId, 
				appSecret, 
				null);
	}
	
	/**
	 * Obtains the image bytes on the calling thread before the SDK call; the outcome is delivered
	 * to SendFeedCallback rather than returned.
	 */
	public static void sendFeed(String content, String imageUrl, int flag)
	{
		byte[] byteArray = PlatformAndroid.GetDataFromURL(imageUrl);
        Wyx.getInstance().a(content, 
        		byteArray, 
        		flag, 
        		new SendFeedCallback());
	}
	
	public static void GetUserData(String userId)
	{
		Wyx.getInstance().a(userId, 
				new UserDataCallback());
	}
	
	/**
	 * current and count are passed through unchanged, and results arrive only through
	 * UserFriendIdsCallback.
	 */
	public static void userFriendIds(int current, int count)
	{
		Wyx.getInstance().a(current, 
        		count, 	            		
        		new UserFriendIdsCallback());
	}
	
	/**
	 * Same paging values as userFriendIds plus taskId, with results arriving through
	 * UserFriendsCallback.
	 */
	public static void userFriends(int current, 
			int count, int taskId)
	{
		Wyx.getInstance().a(current, 
        		count, 
        		taskId, 
        		new UserFriendsCallback());
	}
	
	public static void userAppFriends()
	{	
		Wyx.getInstance().a(new UserAppFriendsCallback());
	}
	
	public static void SetAppId(String newAppId)
	{
		Log.d("SinaWeiboAndroidGLSocialLib", "SetAppId()" +  newAppId);
		appId = newAppId;
	}
	
	public static void SetAppSecret(String newAppSecret)
	{
		Log.d("SinaWeiboAndroidGLSocialLib", "SetAppSecret()");
		appSecret = newAppSecret;
	}
}
//##ANDROID_WEIYOUXI_END##
