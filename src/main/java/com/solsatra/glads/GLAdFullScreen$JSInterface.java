package com.solsatra.glads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

class JSInterface
{
  Context context;
  ViewGroup container;
  private static String backCallbackName = null;

  JSInterface(Context paramContext, ViewGroup paramViewGroup)
  {
    context = paramContext;
    container = paramViewGroup;
  }

  public static void handleBackKey()
  {
    if (GLAdFullScreen.videoPlaying)
    {
      GLAdFullScreen.videoPlaying = false;
      GLAdFullScreen.videoView.stopPlayback();
      GLAdFullScreen.videoView = null;
      GLAdFullScreen.videoContainer.removeAllViews();
      GLAdFullScreen.rootContainer.removeView(GLAdFullScreen.videoContainer);
      GLAdFullScreen.videoContainer = null;
      GLAdFullScreen.webView.loadUrl("javascript:" + backCallbackName + "()");
    }
  }

  @JavascriptInterface
  public void checkBackPressed(String paramString)
  {
    if ((paramString != null) && (paramString.equals("true")))
      GLAdFullScreen.backHandledByPage = true;
    else
      GLAdFullScreen.backHandledByPage = false;
  }

  @JavascriptInterface
  public void playVideo(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    if (!GLAdFullScreen.videoPlaying)
    {
      backCallbackName = paramString3;
      Bitmap localBitmap = GLAdFullScreen.loadBitmap(paramString4);
      ((Activity)context).runOnUiThread(new PlayVideoTask(this, paramString1, paramString3, paramString2, localBitmap));
    }
  }
}
