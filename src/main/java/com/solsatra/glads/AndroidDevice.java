/*
 * Static helpers that report device properties (display, memory, volume, network, identifiers),
 * manage files and directories, and open browsers and web views. Every call that needs a Context
 * goes through GetContext, which reads the view group stored by SetContainer, so SetContainer must
 * run before those calls. Several operations catch exceptions and fall back to false or to doing
 * nothing. The modal web view's result comes back through the native method
 * nativeModalWebViewResponse.
 */
package com.solsatra.glads;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.AndroidUtils;
import com.solsatra.ingamebrowser.InGameBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AndroidDevice
{
  private static String TAG = "GLADS";
  static String userAgent = null;
  static boolean userAgentAvailable;
  /**
   * Source of the Context for every context-dependent method; it is null until SetContainer runs.
   */
  static ViewGroup container;
  
  /**
   * mkdirs also creates missing parents; a path that already exists is left as it is.
   */
  public static void CreateDirectory(String path)
  {
    File file = new File(path);
    if (!file.exists()) {
      file.mkdirs();
    }
  }
  
  public static void DeleteDirectory(String path)
  {
    RemoveDirectoryRecursive(new File(path));
  }
  
  /**
   * Returns the app's internal files directory from getFilesDir.
   */
  public static String GetCachePath()
  {
    return GetContext().getFilesDir().getAbsolutePath();
  }
  
  /**
   * Lists the names of path's immediate subdirectories only. File.list returns null when path is
   * not a directory or cannot be read, and that case becomes an empty array.
   */
  public static String[] GetChildDirectories(String path)
  {
    String[] names = new File(path).list();
    if (names == null) {
      names = new String[0];
    }
    List result = new ArrayList();
    for (int i = 0;; i++)
    {
      if (i >= names.length)
      {
        String[] array = new String[result.size()];
        return (String[])result.toArray(array);
      }
      File child = new File(path + "/" + names[i]);
      if (child.isDirectory()) {
        result.add(names[i]);
      }
    }
  }
  
  /**
   * Returns none when no active network is connected, wifi when SUtils reports TYPE_WIFI, and
   * cellular for any other type.
   */
  public static String GetConnectionType()
  {
    if (!HasInternetConnection()) {
      return "none";
    }
    if (SUtils.CheckConnectionType() == ConnectivityManager.TYPE_WIFI) {
      return "wifi";
    }
    return "cellular";
  }
  
  public static Context GetContext()
  {
    return container.getContext();
  }
  
  /**
   * Ratio of the 160 dpi baseline to the screen density: 480 dpi gives 160/480 = 0.333.
   */
  public static float GetDIPScaleFactor()
  {
    return 160.0f / GetDisplayMetrics().densityDpi;
  }
  
  private static DisplayMetrics GetDisplayMetrics()
  {
    Display display = ((WindowManager)GetContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    return metrics;
  }
  
  /**
   * Counterpart of GetChildDirectories that keeps only entries that are not directories.
   */
  public static String[] GetFiles(String path)
  {
    String[] names = new File(path).list();
    if (names == null) {
      names = new String[0];
    }
    List result = new ArrayList();
    for (int i = 0;; i++)
    {
      if (i >= names.length)
      {
        String[] array = new String[result.size()];
        return (String[])result.toArray(array);
      }
      File child = new File(path + "/" + names[i]);
      if (!child.isDirectory()) {
        result.add(names[i]);
      }
    }
  }
  
  public static String GetGoogleAdID()
  {
    return Device.getGoogleAdId();
  }
  
  /**
   * The concatenation turns the status value into its string form.
   */
  public static String GetGoogleOptOut()
  {
    return "" + Device.getGoogleAdIdStatus();
  }
  
  public static String GetHDIDFV()
  {
    return Device.getHDIDFV();
  }
  
  public static String GetLanguage()
  {
    return Locale.getDefault().getLanguage();
  }
  
  /**
   * From API 24, density is derived from horizontal dpi, e.g. xdpi 320 gives 2.0; earlier versions
   * use the system density value.
   */
  public static float GetLogicalDensity()
  {
    DisplayMetrics metrics = GetDisplayMetrics();
    if (Build.VERSION.SDK_INT >= 24) {
      return metrics.xdpi / 160.0f;
    }
    return metrics.density;
  }
  
  public static String GetModel()
  {
    // Joins manufacturer and model with _ and removes every space, e.g. Foo and Bar 2 give
    // Foo_Bar2.
    return (Build.MANUFACTURER + "_" + Build.MODEL).replaceAll(" ", "");
  }
  
  public static String GetNetworkCountryIso()
  {
    return Device.getNetworkCountryIso();
  }
  
  /**
   * Returns an empty string when the SIM is not ready.
   */
  public static String GetNetworkOperator()
  {
    if (AndroidUtils.IsSimReady()) {
      return Device.getNetworkOperator();
    }
    return "";
  }
  
  /**
   * Returns 1 for portrait or reverse portrait and 2 for landscape. A screen counts as naturally
   * portrait when rotation 0 or 180 shows it taller than wide, or rotation 90 or 270 shows it
   * wider than tall. Example: rotation 90 at 1920x1080 is naturally portrait, so it maps to
   * landscape and returns 2. A naturally landscape screen at rotation 90 maps to portrait and
   * returns 1.
   */
  public static int GetOrientation()
  {
    Display display = ((WindowManager)GetContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int rotation = display.getRotation();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    int orientation;
    // Natural orientation is portrait for this rotation
    if ((((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) && (height > width)) || (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) && (width > height)))
    {
      switch (rotation)
      {
      case Surface.ROTATION_90: 
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        break;
      case Surface.ROTATION_180: 
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        break;
      case Surface.ROTATION_270: 
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        break;
      default: 
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        break;
      }
    }
    else
    {
      switch (rotation)
      {
      case Surface.ROTATION_90: 
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        break;
      case Surface.ROTATION_180: 
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        break;
      case Surface.ROTATION_270: 
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        break;
      default: 
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        break;
      }
    }
    if ((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) || (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
      return 1;
    }
    return 2;
  }
  
  public static float GetScreenXDPI()
  {
    return GetDisplayMetrics().xdpi;
  }
  
  public static float GetScreenYDPI()
  {
    return GetDisplayMetrics().ydpi;
  }
  
  public static String GetSimState()
  {
    return Device.getSimState();
  }
  
  /**
   * Music-stream volume as a whole percentage of its maximum, rounded down: 7 of 15 gives 700/15 =
   * 46. A zero maximum returns 0 instead of dividing.
   */
  public static int GetSoundVolume()
  {
    AudioManager audioManager = (AudioManager)GetContext().getSystemService(Context.AUDIO_SERVICE);
    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    if (maxVolume != 0) {
      return 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
    }
    return 0;
  }
  
  public static String GetSystemVersion()
  {
    return Build.VERSION.RELEASE;
  }
  
  /**
   * Total RAM in bytes as a float; totalMem is read only from API 16, so older devices report 0.
   */
  public static float GetTotalMemory()
  {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ((ActivityManager)GetContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
    if (Build.VERSION.SDK_INT >= 16) {
      return memoryInfo.totalMem;
    }
    return 0.0f;
  }
  
  /**
   * Used RAM in bytes, computed as total minus available; 0 before API 16.
   */
  public static float GetUsedMemory()
  {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ((ActivityManager)GetContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
    if (Build.VERSION.SDK_INT >= 16) {
      return memoryInfo.totalMem - memoryInfo.availMem;
    }
    return 0.0f;
  }
  
  /**
   * True only for a non-null, connected active network; any exception, such as from a null
   * container, yields false.
   */
  public static boolean HasInternetConnection()
  {
    try
    {
      NetworkInfo networkInfo = ((ConnectivityManager)GetContext().getSystemService("connectivity")).getActiveNetworkInfo();
      if ((networkInfo != null) && (networkInfo.isConnected())) {
        return true;
      }
    }
    catch (Exception exception) {}
    return false;
  }
  
  /**
   * Reports rooted when the build tags contain test-keys or /system/app/Superuser.apk exists; an
   * exception during the file check counts as not rooted.
   */
  public static boolean IsDeviceRooted()
  {
    String tags = Build.TAGS;
    if ((tags != null) && (tags.contains("test-keys"))) {
      return true;
    }
    try
    {
      if (new File("/system/app/Superuser.apk").exists()) {
        return true;
      }
    }
    catch (Exception exception) {}
    return false;
  }
  
  /**
   * Opens url with a VIEW intent; failures such as no app to handle it are ignored.
   */
  public static void LaunchBrowser(String url)
  {
    try
    {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      GetContext().startActivity(intent);
      return;
    }
    catch (Exception exception) {}
  }
  
  public static void LaunchModalWebView(String url)
  {
    LaunchModalWebView(url, null);
  }
  
  /**
   * Shows url in the in-game browser's modal mode, passing msg through, and forwards the browser's
   * response and data to native code; exceptions from the native call are dropped.
   */
  public static void LaunchModalWebView(String url, Message msg)
  {
    InGameBrowser.ShowInModalMode(url, new InGameBrowser.ModalCallback()
    {
      @Override
      public void onResponse(String response, String data)
      {
        try
        {
          AndroidDevice.nativeModalWebViewResponse(response, data);
          return;
        }
        catch (Exception exception) {}
      }
    }, msg);
  }
  
  /**
   * Broadcasts a pause command on the music service command action without waiting for any reply.
   */
  public static void PauseUserMusic()
  {
    Intent intent = new Intent("com.android.music.musicservicecommand");
    intent.putExtra("command", "pause");
    GetContext().sendBroadcast(intent);
  }
  
  /**
   * Deletes depth first, so each directory's children are removed before the directory itself.
   * Each entry is first renamed with the current millisecond time appended, then the new name is
   * deleted, so the delete takes effect only if the rename succeeded. Exceptions are caught within
   * each call, so a failing child does not stop its siblings.
   */
  private static void RemoveDirectoryRecursive(File file)
  {
    try
    {
      if (file.isDirectory())
      {
        String[] names = file.list();
        if (names != null) {
          for (int i = 0;; i++)
          {
            if (i >= names.length) {
              break;
            }
            RemoveDirectoryRecursive(new File(file, names[i]));
          }
        }
      }
      File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
      file.renameTo(renamed);
      renamed.delete();
      return;
    }
    catch (Exception exception) {}
  }
  
  /**
   * Uses the same rename-then-delete steps for a single path; directories are left untouched.
   */
  public static void RemoveFile(String path)
  {
    try
    {
      File file = new File(path);
      if (!file.isDirectory())
      {
        File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(renamed);
        renamed.delete();
      }
      return;
    }
    catch (Exception exception) {}
  }
  
  /**
   * Decodes Base64 image data and writes it to the public DCIM directory as GLCode_ plus the
   * millisecond time and .png. It then broadcasts a media scan request for the new file. The
   * stream is closed even if the write throws, and invalid Base64 or any write failure is ignored.
   */
  public static void SaveScreenshot(String imageData)
  {
    try
    {
      byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
      long timestamp = System.currentTimeMillis();
      File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GLCode_" + timestamp + ".png");
      FileOutputStream outputStream = new FileOutputStream(file);
      try
      {
        outputStream.write(bytes);
      }
      finally
      {
        outputStream.close();
      }
      Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
      intent.setData(Uri.fromFile(file));
      GetContext().sendBroadcast(intent);
      return;
    }
    catch (Exception exception) {}
  }
  
  /**
   * Must run before any context-dependent method; until then, GetContext throws on the null
   * container.
   */
  public static void SetContainer(ViewGroup viewGroup)
  {
    container = viewGroup;
  }

  // Passes the modal web view's response to native code
  public static native void nativeModalWebViewResponse(String response, String data);
}
