/*
 * Runs runtime permission requests as blocking calls: a request shows an explanation dialog,
 * starts PermissionActivity, and waits by polling static volatile fields until onActivityResult or
 * a dialog button sets them. A denial leads to a choice dialog that retries the request, cancels,
 * or opens the app's settings page, and the outcome comes back as 1 for granted and 0 otherwise. A
 * per-permission preference records whether the permission was asked before, which separates a
 * first request from a "never ask again" denial. onCreate must run first to set the shared
 * activity, and the blocking methods must run off the UI thread, because the dialogs and results
 * they wait for are delivered there.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;
import com.solsatra.android.ANMP.GloftHOHM.R;

public class PermissionPlugin implements Plugin {
    /**
     * Set by onCreate and used by every dialog, launch and rationale check.
     */
    private static Activity activity;

    /**
     * These statics are written on the UI thread and polled from a background thread, so they are
     * volatile.
     */
    private static volatile boolean dialogDismissed;
    /**
     * Zero means no button pressed yet; callers clear it before showing a choice dialog.
     */
    private static volatile int dialogChoice;
    /**
     * Zero means no result yet; onActivityResult stores the returned code here, which ends the
     * wait in launchPermissionActivity.
     */
    private static volatile int resultCode;


    /**
     * Any permission not listed, including WRITE_EXTERNAL_STORAGE, maps to "Storage"; the alias
     * forms the preference key, so permissions sharing an alias share one first-time flag.
     */
    public static String GetAliasOfPermission(String permission) {
        String alias = "Storage";

        if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            alias = "Contacts";
        }
        else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            alias = "Location";
        }
        else if (permission.equals(Manifest.permission.SEND_SMS)) {
            alias = "Sms";
        }
        else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            alias = "Microphone";
        }
        else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            alias = "Phone";
        }

        return alias;
    }

    public static boolean IsFirstTimeAskingForPermission(String permission) {
        try {
            int result = SUtils.getPreferenceInt("firstTimeAskingFor_" + GetAliasOfPermission(permission), -1, "permissions");

            // The default -1 is returned only when no value was ever stored for the key; a stored
            // 1 or 0 both mean the permission was asked before.
            if(result == -1) {
                return true;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Below Android M this always returns true. From M on, shouldShowRequestPermissionRationale
     * returns false both after "never ask again" and before the first request, so the first-time
     * flag overrides that case to false.
     */
    public static boolean IsNeverAskAgainTicked(String permission) {
        boolean result = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = !(activity.shouldShowRequestPermissionRationale(permission));

            if(IsFirstTimeAskingForPermission(permission)) {
                result = false;
            }
        }

        return result;
    }

    public static void SetAskedForPermission(String permission) {
        try {
            Integer value = null;
            String key = "firstTimeAskingFor_" + GetAliasOfPermission(permission);

            // The stored value steps -1 to 1 on the first call and 1 to 0 on the second; once it
            // is 0 neither branch matches and nothing is written.
            if (SUtils.getPreferenceInt(key,-1, "permissions") == -1)
            {
                value = 1;
            }
            else if (SUtils.getPreferenceInt(key,0, "permissions") != 0)
            {
                value = 0;
            }

            if (value != null)
            {
                SUtils.setPreference(key, value, "permissions");
            }


        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // Blocks the calling thread until PermissionActivity reports its result
    private static int launchPermissionActivity(String permission) {
        // Cleared before launching so the loop below waits for this request's result instead of an
        // earlier one.
        resultCode = 0;

        Intent permissionScreen = new Intent();
        permissionScreen.setClassName("com.solsatra.android.ANMP.GloftHOHM", "com.solsatra.android.ANMP.GloftHOHM.PackageUtils.PermissionActivity");

        permissionScreen.putExtra("permissionType", permission);

        // 700 is the request code that onActivityResult claims and copies into resultCode.
        activity.startActivityForResult(permissionScreen, 700);

        // Polls every 500 ms; PermissionActivity finishes with 1 for granted or 2 for denied, and
        // that value is returned.
        while(resultCode == 0) {
            try {
                Thread.sleep(500);
            } catch(Exception ex) {

            }
        }

        return resultCode;
    }

    private static void showInfoDialog(final String title, final String message) {
        // Cleared before posting so the wait below does not end on an earlier dismissal.
        dialogDismissed = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);

                adb.setTitle(title).setMessage(message).setCancelable(false);
                // The OK button is the only way to close the dialog, since cancel by back key and
                // by outside touch are both disabled.
                adb.setPositiveButton(R.string.UTILS_SKB_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogDismissed = true;
                    }
                });

                AlertDialog dialog = adb.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        // Returns only after OK is pressed, polling every 100 ms.
        while(!dialogDismissed) {
            try {
                Thread.sleep(100);
            } catch(Exception ex) {

            }
        }
    }

    // Waits until a button sets dialogChoice: 1 cancel, 2 retry, 3 open settings
    private static void showChoiceDialog(final String title, final String message, final boolean showSettingsButton) {
        // dialogChoice must be 0 on entry, or the wait at the end returns at once without waiting
        // for a button.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);

                adb.setTitle(title).setMessage(message).setCancelable(false);
                adb.setNegativeButton(R.string.UTILS_SKB_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogChoice = 1;
                    }
                });

                int buttonText = 0;
                DialogInterface.OnClickListener onClickListener;

                // With the settings button the positive action leaves the app; without it the same
                // button becomes a retry.
                if(showSettingsButton) {
                    buttonText = R.string.UTILS_SKB_OPEN_SETTINGS;
                    onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialogChoice = 3;

                            // If the app-details screen cannot be started, the general application
                            // settings screen is opened instead.
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                intent.setData(Uri.parse("package:com.solsatra.android.ANMP.GloftHOHM"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        }
                    };
                }
                else {
                    buttonText = R.string.UTILS_SKB_RETRY;
                    onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialogChoice = 2;
                        }
                    };
                }

                adb.setPositiveButton(buttonText, onClickListener);

                AlertDialog dialog = adb.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        while(dialogChoice == 0) {
            try {
                Thread.sleep(100);
            } catch(Exception ex) {

            }
        }
    }

    public static boolean isContactsPermissionEnabled() {
        return AndroidUtils.isPermissionEnabled(Manifest.permission.GET_ACCOUNTS);
    }

    public static boolean isLocationPermissionEnabled() {
        return AndroidUtils.isPermissionEnabled(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isMicrophonePermissionEnabled() {
        return AndroidUtils.isPermissionEnabled(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isPhonePermissionEnabled() {
        return AndroidUtils.isPermissionEnabled(Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean isSMSPermissionEnabled() {
        return AndroidUtils.isPermissionEnabled(Manifest.permission.SEND_SMS);
    }

    public static boolean isStoragePermissionEnabled() {
        return AndroidUtils.isPermissionEnabled(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static int requestContactsPermission(boolean showMessages) {
        return requestPermission(Manifest.permission.GET_ACCOUNTS,
                R.string.request_contacts_permission_title,
                R.string.request_contacts_permission_message,
                R.string.request_contacts_permission_deny_all_message,
                R.string.request_contacts_permission_explanation, showMessages);
    }

    public static int requestLocationPermission(boolean showMessages) {
        return requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                R.string.request_location_permission_title,
                R.string.request_location_permission_message,
                R.string.request_location_permission_deny_all_message,
                R.string.request_location_permission_explanation, showMessages);
    }

    public static int requestMicrophonePermission(boolean showMessages) {
        return requestPermission(Manifest.permission.RECORD_AUDIO,
                R.string.request_mic_permission_title,
                R.string.request_mic_permission_message,
                R.string.request_mic_permission_deny_all_message,
                R.string.request_mic_permission_explanation, showMessages);
    }

    /**
     * Resolves the four string resources through the activity, then runs the string overload
     * below.
     */
    public static int requestPermission(String permission, int titleId, int messageId,
                                         int messageDenyAllId, int explanationId, boolean showMessages) {
        return requestPermission(permission, activity.getString(titleId), activity.getString(messageId),
                activity.getString(messageDenyAllId), activity.getString(explanationId), showMessages);
    }

    /**
     * Returns 1 when the device is below Android M, the permission is already granted, or a
     * launched request returns anything other than 2; returns 0 on a "never ask again" state or
     * when the user picks cancel or settings. For example, a first request denied once gives
     * retCode 2 with rationale shown, so the choice dialog offers retry; pressing retry launches
     * the request again.
     */
    public static int requestPermission(String permission, String title, String message, String messageDenyAll,
                                        String explanation, boolean showMessages) {
        int result = 1;
        resultCode = 0;
        dialogChoice = 0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (SUtils.getApplicationContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                boolean isNeverAskAgain = IsNeverAskAgainTicked(permission);

                // Must follow IsNeverAskAgainTicked, because storing the asked flag first would
                // make the first-time check false and a first request could be read as "never ask
                // again".
                SetAskedForPermission(permission);

                if(isNeverAskAgain) {
                    if(showMessages) {
                        // isNeverAskAgain is true here, so the dialog offers the settings button.
                        showChoiceDialog(title, messageDenyAll, isNeverAskAgain);
                    }
                    // Returns 0 without launching a request, with or without the message.
                    return 0;
                }
                else {
                    showInfoDialog(title, explanation);

                    boolean shouldExit = false;

                    while (!shouldExit) {
                        dialogChoice = 0;

                        int retCode = launchPermissionActivity(permission);

                        if (retCode == 2) {
                            dialogChoice = 0;
                            // Re-checked after each denial, because the user may have ticked
                            // "never ask again" in this round.
                            isNeverAskAgain = !(activity.shouldShowRequestPermissionRationale(permission));

                            showChoiceDialog(title, (isNeverAskAgain ? messageDenyAll : message), isNeverAskAgain);

                            if (dialogChoice == 1) {
                                result = 0;
                                shouldExit = true;
                            }

                            if (dialogChoice == 2) {
                                // Retry leaves shouldExit false, so the loop clears dialogChoice
                                // and launches the request again.
                                shouldExit = false;
                            }

                            if (dialogChoice == 3) {
                                result = 0;
                                shouldExit = true;
                            }
                        }
                        else {
                            // Any code other than 2, such as 1 for granted, ends the loop with
                            // result still 1.
                            shouldExit = true;
                        }

                    }
                }
            }
        }

        return result;
    }

    public static int requestPhonePermission(boolean showMessages) {
        return requestPermission(Manifest.permission.READ_PHONE_STATE,
                R.string.request_phone_permission_title,
                R.string.request_phone_permission_message,
                R.string.request_phone_permission_deny_all_message,
                R.string.request_phone_permission_explanation, showMessages);
    }

    public static int requestSMSPermission(boolean showMessages) {
        return requestPermission(Manifest.permission.SEND_SMS,
                R.string.request_sms_permission_title,
                R.string.request_sms_permission_message,
                R.string.request_sms_permission_deny_all_message,
                R.string.request_sms_permission_explanation, showMessages);
    }

    public static int requestStoragePermission(boolean showMessages) {
        return requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.request_storage_permission_title,
                R.string.request_storage_permission_message,
                R.string.request_storage_permission_deny_all_message,
                R.string.request_storage_permission_explanation, showMessages);
    }

    /**
     * Does not clear dialogChoice, so the wait in showChoiceDialog holds only while it is already
     * 0.
     */
    public static void showPermissionsMessage(int titleId, int messageId, boolean isNeverAskAgain) {
        showChoiceDialog(activity.getString(titleId), activity.getString(messageId), isNeverAskAgain);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onCreate(Activity activity, ViewGroup container) {
        PermissionPlugin.activity = activity;
        // Clears any leftover result so a later launch waits for a fresh one.
        resultCode = 0;
    }

    @Override
    public void onPreResume() {

    }

    @Override
    public void onPostResume() {

    }

    @Override
    public void onPostPause() {

    }

    /**
     * The resultCode parameter hides the static field, so the field is written through the class
     * name; only request code 700 is claimed.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;

        if(requestCode == 700) {
            handled = true;

            PermissionPlugin.resultCode = resultCode;
        }

        return handled;
    }
}
