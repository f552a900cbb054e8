/*
 * Gives static plain-text clipboard copy and paste, using the activity stored by onCreate. Copying
 * is posted to the UI thread. Pasting reads the clipboard directly on the calling thread. Both
 * swallow every exception.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftHOHM.PackageUtils.plugin.Plugin;

public class ClipboardPlugin implements Plugin
{
    private static Activity activity;
    /**
     * Holds the text of the most recent copy request, set before the UI-thread copy runs.
     */
    public static String clipText;

    @Override
    public void onCreate(Activity activity, ViewGroup viewGroup)
    {
        ClipboardPlugin.activity = activity;
    }

    @Override
    public void onPreResume()
    {
    }
    
    @Override
    public void onPostResume() {
    }
    
    @Override
    public void onPostPause() {
    }
    
    @Override
    public void onPause() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    /**
     * Requires onCreate to have run, because activity.runOnUiThread is called outside the try
     * block.
     */
    public static void CopyToClipboard(final String text)
    {
        // The runnable copies its own call's text, so a second call made before the first
        // runnable runs does not change what the first one copies.
        clipText = text;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ClipboardManager clipboard = (ClipboardManager)activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // A failure here is caught and dropped, so the caller gets no signal that the
                    // copy did not happen.
                    clipboard.setPrimaryClip(ClipData.newPlainText(
                            "text label", text));
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static String PasteFromClipboard()
    {
        // Stays as the returned value when anything fails: no stored activity, an empty clipboard
        // whose primary clip is null, or an item without text.
        String content = "";
        try
        {
            ClipboardManager clipboard = (ClipboardManager)activity
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            content = clipboard.getPrimaryClip().getItemAt(0).getText()
                    .toString();
        }
        catch (Exception e)
        {
        }
        return content;
    }
}
