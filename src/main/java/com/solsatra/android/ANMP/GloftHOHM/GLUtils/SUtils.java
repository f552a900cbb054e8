/*
 * Static helpers for an Android app built around one shared Context: setActivity, setContext or
 * init stores it, release clears it, and nearly every other method reads through it to open raw
 * resources and assets, read and write shared preferences, query connectivity and airplane mode,
 * and run work on the UI thread. Most methods dereference the Context directly, so one of the
 * setters must run before them. runOnUiThread also needs that Context to be an Activity. Other
 * helpers read and write whole files by path and keep plain "key=value" text files whose lines are
 * matched by key prefix.
 */
package com.solsatra.android.ANMP.GloftHOHM.GLUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.android.ANMP.GloftHOHM.iab.common.LicenseManager;
import com.solsatra.android.ANMP.GloftHOHM.installer.GameInstaller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class SUtils {
   /**
    * Holds the Context shared by every helper here; it is null until a setter or init runs, and
    * again after release.
    */
   private static Context context;
   /**
    * Created lazily by getLManager and then reused for the life of the process.
    */
   private static LicenseManager manager;

   /**
    * Returns the first line of the serialkey raw resource, decoded as UTF-8. The four-letter text
    * "null" stands for both an empty resource and any failure, including a missing Context, which
    * getContext returns as null and which then throws inside the try.
    */
   public static String GetSerialKey() {
      String key;
      try {
         InputStream stream = getContext().getResources().openRawResource(R.raw.serialkey);
         BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
         key = reader.readLine();
         if(key == null) {
            key = "null";
            return key;
         }
      } catch (Exception e) {
         key = "null";
         return key;
      }

      return key;
   }

   /**
    * Copies the raw resource one byte at a time and decodes it with the platform default charset.
    * An IOException ends the copy and returns the bytes read so far. A missing resource or a null
    * Context throws, since the resource is opened outside the try.
    */
   public static String ReadFile(int resId) {
      InputStream stream = context.getResources().openRawResource(resId);
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      try {
         while(true) {
            int read = stream.read();
            if(read == -1) {
               break;
            }

            output.write(read);
         }
         stream.close();
      } catch (IOException e) {
      }

      return output.toString();
   }

   /**
    * Sizes the buffer from File.length and fills it with one read call. A missing or unreadable
    * file yields null, because opening it throws FileNotFoundException.
    */
   public static String ReadFile(String path) {
      try {
         File file = new File(path);
         byte[] data = new byte[(int)file.length()];
         FileInputStream stream = new FileInputStream(file);
         stream.read(data, 0, data.length);
         stream.close();
         return new String(data);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Same byte-by-byte copy as ReadFile(int), but the bytes are returned undecoded.
    */
   public static byte[] ReadFileByte(int resId) {
      InputStream stream = context.getResources().openRawResource(resId);
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      try {
         while(true) {
            int read = stream.read();
            if(read == -1) {
               break;
            }

            output.write(read);
         }
         stream.close();
      } catch (IOException e) {
      }

      return output.toByteArray();
   }

   /**
    * Byte twin of ReadFile(String): any exception gives null.
    */
   public static byte[] ReadFileByte(String path) {
      try {
         File file = new File(path);
         byte[] data = new byte[(int)file.length()];
         FileInputStream stream = new FileInputStream(file);
         stream.read(data, 0, data.length);
         stream.close();
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Creates any missing parent folders and the file first, then overwrites it with the text in
    * the platform default charset. Failures in either step are swallowed.
    */
   public static boolean WriteFile(String path, String content) {
      try {
         File file = new File(path);
         if(!file.exists()) {
            // For a bare name with no parent, getParent is null and the File constructor throws.
            // The catch then skips straight to the write.
            File parent = new File(file.getParent());
            parent.mkdirs();
            file.createNewFile();
         }
      } catch (Exception e) {
      }

      try {
         // Opening without append truncates any earlier contents.
         FileOutputStream stream = new FileOutputStream(path);
         OutputStreamWriter writer = new OutputStreamWriter(stream);
         writer.append(content);
         writer.flush();
         writer.close();
         stream.close();
      } catch (Exception e) {
      }

      return true;
   }

   /**
    * Byte version of WriteFile(String, String), with the same folder creation, truncation and
    * swallowed errors.
    */
   public static boolean WriteFile(String path, byte[] data) {
      try {
         File file = new File(path);
         if(!file.exists()) {
            File parent = new File(file.getParent());
            parent.mkdirs();
            file.createNewFile();
         }
      } catch (Exception e) {
      }

      try {
         FileOutputStream stream = new FileOutputStream(path);
         DataOutputStream output = new DataOutputStream(stream);
         output.write(data, 0, data.length);
         output.flush();
         output.close();
         stream.close();
      } catch (Exception e) {
      }

      return true;
   }

   /** Type of the active network (ConnectivityManager.TYPE_*, 1 = wifi), -1 with none. */
   public static int CheckConnectionType() {
      NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      return info == null ? -1 : info.getType();
   }

   public static Context getContext() {
      return context;
   }

   /**
    * With no stored Context it returns null instead of throwing.
    */
   public static Context getApplicationContext() {
      return context == null ? null : context.getApplicationContext();
   }

   /** Stores the Activity as the shared Context, so runOnUiThread can use it. */
   public static void setActivity(Activity activity) {
      context = activity;
   }

   /** Falls back to the Application's Context when no Activity was stored yet. */
   public static void init() {
      // Calling init after setActivity or setContext changes nothing, because only a null field is
      // filled.
      if(context == null) {
         context = com.solsatra.android.ANMP.GloftHOHM.FrameworkApplication.getContext();
      }
   }

   public static LicenseManager getLManager() {
      // Created on the first call; later calls return the same instance.
      if(manager == null) {
         manager = new LicenseManager();
      }

      return manager;
   }

   /**
    * Returns the trimmed text after the first '=' of the first line that starts with key, so key
    * "lang" and line "lang = en " give "en". The match is by prefix, so key "lang" also hits a
    * "language=..." line if that line comes first. A line with no '=' is returned whole and
    * trimmed, since indexOf gives -1 and substring then starts at 0. A missing key returns null,
    * as the loop ends on a null line, and a missing file returns null through the catch.
    */
   public static String getOverriddenSetting(String path, String key) {
      String line;
      try {
         FileReader fileReader = new FileReader(path);
         BufferedReader reader = new BufferedReader(fileReader);

         while(true) {
            line = reader.readLine();
            if(line == null || line.startsWith(key)) {
               if(line != null) {
                  line = line.substring(1 + line.indexOf("=")).trim();
               }

               reader.close();
               fileReader.close();
               break;
            }
         }
      } catch (Exception e) {
         return null;
      }

      return line;
   }

   /**
    * Boolean.valueOf is true only for "true" in any letter case, so "yes", "1", a missing key or a
    * missing file all give false.
    */
   public static boolean getOverriddenSettingBoolean(String path, String key) {
      boolean result = false;
      String value = getOverriddenSetting(path, key);
      if(value != null && value.length() > 0) {
         result = Boolean.valueOf(value).booleanValue();
      }

      return result;
   }

   public static String getPhoneDevice() {
      return Build.DEVICE;
   }

   public static String getPhoneManufacture() {
      return Build.MANUFACTURER;
   }

   public static String getPhoneModel() {
      return Build.MODEL;
   }

   public static String getPhoneProduct() {
      return Build.PRODUCT;
   }

   /**
    * Any exception, such as a null Context or a key stored with another type, gives false rather
    * than defaultValue.
    */
   public static boolean getPreferenceBoolean(String key, boolean defaultValue, String prefsName) {
      boolean result;
      try {
         result = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
      } catch (Exception e) {
         result = false;
      }

      return result;
   }

   /**
    * Unlike getPreferenceBoolean, these getters let exceptions through, for example a
    * ClassCastException when the key holds another type.
    */
   public static int getPreferenceInt(String key, int defaultValue, String prefsName) {
      return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
   }

   public static long getPreferenceLong(String key, long defaultValue, String prefsName) {
      return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, defaultValue);
   }

   /**
    * Uses "" as the default, which getSDFolder checks to detect an unset folder.
    */
   public static String getPreferenceString(String key, String prefsName) {
      return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
   }

   /** The game data folder: the "SDFolder" preference GameInstaller stores, else the default folder. */
   public static String getSDFolder() {
      String result = getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
      return result.equals("") ? "/sdcard/solsatra/games/GloftHOHM" : result;
   }

   public static String getPreferenceString(String key, String defaultValue, String prefsName) {
      return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
   }

   /**
    * Opens a file from the app's assets and returns null when it cannot be opened. The caller owns
    * the stream and must close it.
    */
   public static InputStream getResourceAsStream(String name) {
      AssetManager assets = context.getAssets();

      InputStream stream;
      try {
         stream = assets.open(name);
      } catch (IOException e) {
         stream = null;
      }

      return stream;
   }

   public static boolean isAirplaneModeOn() {
      // Reads the system setting as an int: any nonzero value counts as on, and a missing setting
      // counts as off.
      int mode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0);
      return mode != 0;
   }

   /**
    * Later calls that read the Context throw NullPointerException until a setter or init runs
    * again.
    */
   public static void release() {
      context = null;
   }

   /**
    * commit writes synchronously, and its success result is ignored.
    */
   public static void removePreference(String key, String prefsName) {
      SharedPreferences.Editor editor = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
      editor.remove(key);
      editor.commit();
   }

   public static void runOnUiThread(Runnable runnable) {
      // Throws ClassCastException when the stored Context is not an Activity, for example a plain
      // Context stored by setContext.
      Activity activity = (Activity)getContext();
      activity.runOnUiThread(runnable);
   }

   public static void setAirplaneMode(boolean enable) {
      boolean isOn = isAirplaneModeOn();
      // The condition holds exactly when the current state differs from enable, so a request for
      // the state already in force does nothing. For example, isOn true and enable true give
      // (false || false), which skips both branches.
      if((!isOn || !enable) && (isOn || enable)) {
         if(isOn && !enable) {
            // Writes the setting first, then announces the change.
            Settings.System.putInt(context.getContentResolver(), "airplane_mode_on", 0);
            // The broadcast carries the new state in "state" as a boolean, as its receivers read it.
            Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
            intent.putExtra("state", false);
            context.sendBroadcast(intent);
         } else if(!isOn && enable) {
            Settings.System.putInt(context.getContentResolver(), "airplane_mode_on", 1);
            Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
            intent.putExtra("state", true);
            context.sendBroadcast(intent);
         }
      }
   }

   public static void setContext(Context newContext) {
      context = newContext;
   }

   public static void setOverriddenSetting(String path, String key, String value) {
      try {
         // A missing file is created empty, so the setting is appended to it.
         new File(path).createNewFile();
         FileReader fileReader = new FileReader(path);
         BufferedReader reader = new BufferedReader(fileReader);
         String line;
         int extraLines;
         // The file's other lines, written back when an existing key is rewritten.
         StringBuilder others = new StringBuilder();

         while(true) {
            line = reader.readLine();
            // Reset on each pass, so only a matching line leaves extraLines at -1.
            extraLines = 0;
            if(line == null) {
               break;
            }

            if(line.startsWith(key)) {
               // line keeps only "key=", or "" when the line has no '='. After this only its
               // non-null value matters, marking that the key was found.
               line = line.substring(0, line.indexOf("=") + 1).trim();
               extraLines = -1;
               break;
            }
            others.append(line).append("\n");
         }

         // The lines after a matching key are kept as well.
         for(String rest = reader.readLine(); rest != null; rest = reader.readLine()) {
            others.append(rest).append("\n");
         }
         reader.close();
         fileReader.close();

         // An existing key rewrites the file, otherwise the setting is appended
         FileWriter fileWriter;
         BufferedWriter writer;
         if(line != null) {
            fileWriter = new FileWriter(path);
            writer = new BufferedWriter(fileWriter);
            writer.write(others.toString());
         } else {
            fileWriter = new FileWriter(path, true);
            writer = new BufferedWriter(fileWriter);
         }

         // Writes extraLines + 1 line breaks before the entry: one when appending, none when the
         // file is rewritten (each kept line already ends in one).
         while(extraLines >= 0) {
            writer.newLine();
            extraLines--;
         }

         // On a match the file holds its other lines and then the new "key=value".
         writer.write(key + "=" + value);
         writer.close();
         fileWriter.close();
      } catch (Exception e) {
         // All I/O failures are ignored.
      }
   }

   /**
    * Only String, Integer, Boolean and Long values are stored. Any other type, or null, writes
    * nothing, though commit still runs.
    */
   public static void setPreference(String key, Object value, String prefsName) {
      SharedPreferences.Editor editor = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
      if(value instanceof String) {
         editor.putString(key, (String)value);
      } else if(value instanceof Integer) {
         editor.putInt(key, (Integer)value);
      } else if(value instanceof Boolean) {
         editor.putBoolean(key, (Boolean)value);
      } else if(value instanceof Long) {
         editor.putLong(key, (Long)value);
      }

      editor.commit();
   }
}
