/*
 * Embeds a full-screen web portal in a WebView and connects it to native code. Each load builds a
 * URL from a template filled with locale, device, screen, intent and stored-credential values,
 * then rebuilds the WebView. The shared web client sends special URL schemes to other apps and,
 * after every page, reads login state from page variables through the GLIVE JavaScript bridge into
 * static fields and shared storage. Static helpers fetch trophy-unlock, login-check and settings
 * responses over HTTP, parse their Header/Icon/Message or Portrait/Landscape lines, and show
 * animated popups one at a time through a queue. Two threads started in onCreate poll for a
 * joystick and move an on-screen cursor from stored axis values, and buttons or triggers
 * synthesize a tap at the cursor.
 */
package com.solsatra.android.ANMP.GloftHOHM.GLiveHTML;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftHOHM.DataSharing;
import com.solsatra.android.ANMP.GloftHOHM.R;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftHOHM.GLUtils.SUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Only one instance stays current. onCreate finishes any earlier instance and stores itself in the
 * static instance field, which the inner classes and static helpers use to reach the UI thread and
 * system services.
 */
public class GLLiveActivity extends Activity
{
    /**
     * Root view of the activity. It holds the WebView, the cursor overlay, popups and the keyboard
     * row. Its pre-IME key hook decides what Back does before the soft keyboard or the page sees
     * it.
     */
    private   class GameLayout extends RelativeLayout
    {        
        public GameLayout(Context context)
        {
            super(context);            
        }

        /**
         * Runs before the input method gets the key. Returning false for Back's ACTION_UP lets the
         * event go on to the activity's onKeyUp, which asks for exit confirmation. So Back first
         * closes the native keyboard row, then the soft keyboard, and only after that offers to
         * exit.
         */
        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                // close keyboard on ACTION-UP event
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    // keyboard is created at the end of onCreate, so this handler assumes it
                    // already exists when Back arrives.
                    if (keyboard.active)
                    {
                        keyboard.finishInput();
                        return true;
                    }
                    
                    // hideSoftInputFromWindow returns true only if a soft keyboard was actually
                    // hidden. A Back press that hides it is consumed and does not trigger the exit
                    // dialog.
                    InputMethodManager inputManager = (InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // consume BACK only if it closed the soft keyboard
                    return webView != null && inputManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                } 
                
                // prevent the default handler for ACTION-DOWN
                return true;
            }            
            else if (event.getKeyCode() == KeyEvent.KEYCODE_CALL)
            {
            	// The call key is swallowed here so the dialer is not opened from this screen.
            	return true;
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_CAMERA)
            {
            	// Opens the system camera with startActivity, not startActivityForResult, so no
            	// captured image comes back to this activity.
            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            	GLLiveActivity.this.startActivity(intent);
            	return true;
            }
            
            return super.dispatchKeyEventPreIme(event);
        }
    }  
    
    //
    // WebView custom class
    //
    private   class GLiveWebViewClient extends WebViewClient
    {
        /**
         * Only one progress dialog exists at a time: null means none is showing. This client
         * object is created once in onCreate and reused by every WebView that loadPage builds, so
         * this dialog state carries over between reloads.
         */
        ProgressDialog progressDialog = null;
        /**
         * Non-null while the retry/exit dialog is showing. onPageFinished checks it so that
         * repeated failures do not stack several dialogs, and onStop dismisses it and clears it.
         */
        AlertDialog errorDialog = null;
        /**
         * Set by onReceivedError and read in onPageFinished, which either shows the error dialog
         * or clears the flag after a clean load. The Retry button also resets it.
         */
        boolean errorReceived = false;
        public void showProgress()
        {
            // A second call while the dialog is up does nothing. onPageStarted and loadPage both
            // call this method for the same load, and this check keeps that to one dialog.
            if (progressDialog == null && !suppressProgress)
            {
                try
                {
                    progressDialog = new ProgressDialog(GLLiveActivity.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);                    
                    // langIndex is set by loadPage before any WebView exists, so the spinner text
                    // matches the language detected for the current load.
                    progressDialog.setMessage(getString(loadingStrings[langIndex]));
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Cancelling the spinner (Back, since touches outside are ignored)
                            // stops the load. It closes the activity without confirmation only if
                            // the close-button image has not yet loaded and no error was reported.
                            if (webView != null)
                                webView.stopLoading();
                            if (closeSeen == false && errorReceived == false)
                                confirmExit(false);
                        }                    
                    });
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @SuppressWarnings("deprecation")
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            // Search, camera and call keys are consumed so they cannot act while
                            // the spinner is up. Back is not listed, so it still cancels the
                            // dialog and reaches the cancel listener above.
                            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_CALL )
                            {                                
                                return true;
                            }                        
                            return false;
                        }
                    });
                    progressDialog.show();
                }
                catch (Exception e)
                {
                    // If creating or showing the dialog fails, the field goes back to null so that
                    // a later showProgress can try again.
                    progressDialog = null;
                }
            }
        }
        public void hideProgress()
        {
            if (progressDialog != null)
            {
                try
                {
                    progressDialog.dismiss();
                }
                catch (Exception e)
                {}
                // The field is cleared even if dismiss threw. The next page start must be able to
                // create a fresh dialog.
                progressDialog = null;
            }
        }
        
        /**
         * Called for every resource the page loads, not only for top-level navigations. It diverts
         * matching URLs to external viewers, records the game id of PLAY links, and remembers the
         * previous resource in lastUrl.
         */
        @Override
        public void onLoadResource(final WebView view, final String url)
        {
            if (url.contains("short.portal.example/") || url.contains("ads.portal.example/redir/"))
            {
                // PLAY ad links are not diverted. Loading continues, and only the game id is kept
                // for launchApp's install prompt.
                if (url.contains("ctg=PLAY"))
                {
                    try
                    {
                        // Takes the text from "gameid" up to the next '&', or to the end of the
                        // URL if there is none. Example: "...?ctg=PLAY&gameid=123&x=1" gives
                        // "gameid=123", and the next line turns that into "123". If "gameid" is
                        // missing, indexOf gives -1 and substring throws, so the catch sets an
                        // empty id.
                        pendingGameId = url.substring(url.indexOf("gameid"), (url.indexOf("&",url.indexOf("gameid")) == -1) ? url.length() : url.indexOf("&",url.indexOf("gameid")));
                        pendingGameId = pendingGameId.replace("gameid=", "");
                    }
                    catch (StringIndexOutOfBoundsException e)
                    {                        
                        pendingGameId = "";
                    }
                }
                else
                { 
                    view.stopLoading();
                    openUrl(url);
                }
            }
            else if (url.contains("shop.portal.example") && lastUrl.contains("ads.portal.example/redir/"))
            {
                // redirect from the ad server
                view.stopLoading();
                // A shop resource that follows right after an ad redirect causes the previous ad
                // URL to open externally, rather than the shop URL itself.
                openUrl(lastUrl);
                lastUrl = url;
            }
            else if (url.contains("dl.portal.example"))
            {
                view.stopLoading();
                openUrl(url);
            }
            else if (url.startsWith("link:"))
            {
            	// "link:" is a page-defined prefix. The rest of the string is handed to the system
            	// as an ordinary URL.
            	view.stopLoading();
            	openUrl(url.replace("link:", ""));
            }
            else if (url.startsWith("market://"))
            {
                view.stopLoading();
                openUrl(url);
            }
            else if (url.contains("close_but.png"))
            {
                // close button reached: cancelling the loading popup no longer exits
                closeSeen = true;
            }
            // Remembers this resource so the shop check above can see which URL came just before
            // the next one.
            lastUrl = url;
        }
        
        /**
         * When the load failed, hides the page and asks the user to retry or exit. Otherwise it
         * shows the page. In both cases it then reads the page's login variables through the GLIVE
         * bridge and tells the page whether a gamepad is connected.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // A dialog is already showing from an earlier failure, so the visibility handling is
            // skipped. The bridge queries below still run.
            if (errorDialog == null)            
            {
                if (errorReceived)
                {
                    // The WebView was made invisible in loadPage and stays hidden behind the
                    // dialog, so the browser's own error page is never seen.
                    view.setVisibility(View.INVISIBLE);                
                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int option)
                        {
                            switch (option)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // reset variables                            
                                    errorDialog = null;
                                    // Retry clears the error state first, so the next
                                    // onPageFinished can show the page or a new dialog. It then
                                    // fetches orientation settings again and rebuilds the WebView
                                    // with stored credentials.
                                    errorReceived = false;                            
                                    applyOrientationSettings();
                                    loadDefaultPage();
                                    break;
                                    
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Exit closes the activity straight away; no second
                                    // confirmation is asked.
                                    confirmExit(false);                            
                                    break;
                            }
                        }                    
                    };
                    try 
                    {
                        // Uses a fixed title with localized buttons and message. If building the
                        // dialog fails, the field goes back to null, and a later failed page can
                        // try again.
                        errorDialog =    new AlertDialog.Builder(GLLiveActivity.this)
                        .setTitle("Portal LIVE!")
                        .setPositiveButton(getString(retryStrings[langIndex]), dialogListener)
                        .setNegativeButton(getString(exitStrings[langIndex]), dialogListener)
                        .setMessage(getString(netErrorStrings[langIndex]))
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                // Dismissing the error dialog with Back counts as choosing to
                                // exit.
                                confirmExit(false);
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener()
                        {
                            @SuppressWarnings("deprecation")
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                            {
                                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_CALL )
                                {                                
                                    return true;
                                }                        
                                return false;
                            }
                        })
                        .show();
                    }
                    catch (Exception e)
                    {
                        errorDialog = null;
                    }
                }
                else
                {
                    // After a clean load the page becomes visible for the first time, because
                    // loadPage creates every WebView invisible.
                    view.setVisibility(View.VISIBLE);            
                    errorReceived = false;             // prevent it from messing with the next pages
                }
            }
                                         
            hideProgress();
            // Cleared before the page is asked again, so a page that never calls getAutoLogin
            // leaves auto-login off.
            autoLogin = false;
            // test for javascript variables
            view.loadUrl("javascript:window.GLIVE.getAutoLogin(isRememberMe)");
            // The queries run in this order: auto-login, password, then user name. getUserName
            // saves credentials only when the two earlier values are present. If these calls are
            // reordered, the user name can arrive before those values are set.
            view.loadUrl("javascript:window.GLIVE.getPassword(sPassword)");
            view.loadUrl("javascript:window.GLIVE.getUserName(sUserName)");
            view.loadUrl("javascript:window.GLIVE.getUserId(sUserId)");
            view.loadUrl("javascript:window.GLIVE.getQuickLogin(sQuickLogin)");
            view.loadUrl("javascript:window.GLIVE.getLoginPage(isOnLoginPage)");
            
            // gamepad reflects the latest detection from loadPage or the polling thread, so each
            // new page learns the controller state without waiting for the next poll.
            if (gamepad != null)
                view.loadUrl("javascript:useExternalController(true)");
            else
                view.loadUrl("javascript:useExternalController(false)");            
        }
                      
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Records the page being loaded for isPortalPage. It is volatile because bridge
            // methods read it on the WebView's JavaScript thread, not on the UI thread.
            pageUrl = (url == null) ? "" : url;
            // show a progress bar
            showProgress();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Only raises the flag. The dialog waits until onPageFinished so that the error page
            // is hidden and handled in one place.
            errorReceived = true;
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            super.onReceivedSslError(view, handler, error);
        }
        
        /**
         * Every path returns true, so the WebView never follows a link by itself. URLs that match
         * no rule are loaded into the same view by the final loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The buy, user and game prefixes are consumed and nothing else happens.
            if (url.startsWith("buy:"))
            {
                return true;
            }                
            else if (url.startsWith("vnd.youtube:"))
            {
                openYouTube(url);
                return true;
            }
            else if (url.startsWith("exit:"))
            {
                confirmExit(false);
                return true;
            }
            else if (url.startsWith("play:"))
            {
                // Removes the prefix and any query. Example: "play:pkg.name?src=1" becomes
                // "pkg.name". Without a '?', substring(0, -1) throws, the catch ignores it, and
                // the name stays as it was.
                String app = url.replace("play:", "");
                try
                {
                    app = app.substring(0, app.indexOf('?'));
                }
                catch (Exception e) {}
                launchApp(app);
                return true;
            }
            else if (url.startsWith("link:")){
            	// Same "link:" handling as in onLoadResource: the remainder opens outside the
            	// WebView.
            	openUrl(url.replace("link:", ""));
            	return true;
            }
            else if (url.contains("shop.portal.example"))
            {
                // Shop pages always open in an external viewer, never inside the portal view.
                openUrl(url);
                return true;
            }
            else if (url.startsWith("user:"))
            {
            	return true;
            }
            else if (url.startsWith("game:"))
            {
            	return true;
            }
            else if (url.startsWith("market://"))
            {
                // Store-scheme URLs (market, amzn, cstore) are passed to whatever app handles
                // them. openUrl ignores the error if no app can.
                openUrl(url);
                return true;
            }
            else if (url.startsWith("amzn://"))
            {
                openUrl(url);
                return true;
            }
            else if (url.startsWith("cstore://")){
            	openUrl(url);
            	return true;
            }
            else if (url.startsWith("skt:"))
            {
                
            }
            
            // This also covers "skt:" URLs, whose branch above is empty.
            view.loadUrl(url);
            return true;
        }
    }
    
    /**
     * A WebView that sends direction and gamepad button keys to the activity's onKeyDown/onKeyUp
     * before the page or the IME can use them. This way the cursor logic keeps working while the
     * WebView has focus.
     */
    class GameWebView extends WebView
    {
        public GameWebView(Context context)
        {
            super(context);            
        }
        
        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_BUTTON_X:
                case KeyEvent.KEYCODE_BUTTON_Y:
                case KeyEvent.KEYCODE_BUTTON_L1:
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_BUTTON_START:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    // ACTION_DOWN goes to onKeyDown and ACTION_UP to onKeyUp. Any other action
                    // (for example a multiple-key event) is consumed without effect.
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        return GLLiveActivity.this.onKeyDown(event.getKeyCode(), event);
                    else
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        return GLLiveActivity.this.onKeyUp(event.getKeyCode(), event);
                    else
                        return true;                    
                    
                    
                default:
                    return super.dispatchKeyEventPreIme(event);
            }
        }
    }

    /**
     * Exposed to the page as window.GLIVE in loadPage. The WebView calls these methods on its own
     * background thread, so UI work must be posted to the UI thread. Most methods ignore the call
     * unless isPortalPage accepts the current page.
     */
    private   final class GLiveJavascriptInterface
    {
        @JavascriptInterface
        public void ShowKeyboard(final String text, final String fieldName, final String hint)
        {
            // The page calls this on a non-UI thread, so building and showing the keyboard row is
            // posted to the UI thread.
            instance.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    keyboard.showKeyboard(text, fieldName, hint);
                }
            });
        }
        
        @JavascriptInterface
        public void showPopupMessage(String message, boolean persistent)
        {
            // The images are loaded from the cache the first time only. The files are written by
            // applyOrientationSettings, so before that finishes they may be missing, and the popup
            // then shows no icon and a translucent black bar.
            if (iconBitmap == null)
            {
                iconBitmap = loadCachedBitmap("GLIcon.png");
            }
            if (headerBitmap == null)
            {
                headerBitmap = loadCachedBitmap("GLHeader.png");
            }
            // The page's persistent flag is passed as displayXButton. That flag controls whether
            // the icon slot is laid out and how wide the text area is.
            showTrophyPopup(GLLiveActivity.getActivityContext(), container, message, persistent, iconBitmap, headerBitmap);            
        }
        
        @JavascriptInterface
        public void getUserName(String value)
        {
            if (!isPortalPage())
                return;
            // The user name is stored in lower case. Credentials are saved only when the page
            // reported auto-login and a non-empty password earlier in this onPageFinished pass.
            userName = value.toLowerCase();
            if (autoLogin && !savedPassword.equals(""))
            {
                saveUsername(userName);
                savePassword(savedPassword);
                
                // Removing the logout flag means later loadPage calls stop adding
                // "&ismplogout=yes" to the portal URL.
                SharedPreferences.Editor editor = SUtils.getApplicationContext().getSharedPreferences("GLPrefsFile", MODE_PRIVATE).edit();
                editor.remove("mplogout");
                editor.commit();
            }
        }
        
        @JavascriptInterface
        public void getUserId(String value)
        {            
            if (!isPortalPage())
                return;
            userId = value;
            // Persisted under "user_id" so getUserId_2 can return it in later sessions, after the
            // static field has reset to empty.
            SharedPreferences.Editor editor = SUtils.getApplicationContext().getSharedPreferences("GLPrefsFile", MODE_PRIVATE).edit();
            editor.putString("user_id", userId);        
            editor.commit();
        }
        
        @JavascriptInterface
        public void getPassword(String value)
        {
            if (!isPortalPage())
                return;
            savedPassword = value;
        }
        
        @JavascriptInterface
        public void getAutoLogin(String value)
        {
            if (!isPortalPage())
                return;
            // Only the exact string "1" turns auto-login on. Any other value, including "true",
            // turns it off.
            autoLogin = value.equals("1");
        }
        
        @JavascriptInterface
        public void getQuickLogin(String value)
        {
            // This check is not limited to portal pages. Any page that reports "yes" closes the
            // activity at once, without confirmation.
            if (value.equals("yes"))
            {
                confirmExit(false);
            }
        }
        
        @JavascriptInterface
        public void getLoginPage(String value)
        {
            if (!isPortalPage())
                return;
            // "yes" means the login or account screen is showing. Clearing memory and shared
            // storage keeps old credentials from being sent on the next loadPage.
            if (value.equals("yes"))
            {
                // we are on account selection/creation screen
                userName = "";
                savedPassword = "";
                
                saveUsername(null);
                savePassword(null);
            }
        }        
    }
    
    /**
     * A native text-entry row used in place of typing into the page. showKeyboard adds a black row
     * with an EditText and a Done button to the top of the container. finishInput sends the typed
     * text to the page's UpdateKeyboardInput function and removes the row.
     */
    private class KeyboardInput 
    {
        RelativeLayout layout;
        EditText editText;
        Button submitButton;
        private String text;
        private String fieldName;
        /**
         * Stops a second showKeyboard while the row is up. It also makes finishInput do nothing
         * unless input is active, because Back, the B button, rotation and onStop all call
         * finishInput.
         */
        private boolean active;
        private Context context;
        private GameLayout container;

        @SuppressWarnings("deprecation")
        KeyboardInput(Context context, GameLayout container)
        {
            this.context = context;
            this.container = container;
            active = false;
            
            layout = new RelativeLayout(this.context);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(Color.BLACK);
            
            editText = new EditText(this.context);
            editText.setFocusable(true);            
            // This is only the starting input type. showKeyboard sets a new one for each field.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                                       
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
                {
                    // Done or Next from the IME, or an Enter key event, ends input the same way
                    // the Done button does.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || event.getKeyCode() ==KeyEvent.KEYCODE_ENTER)
                    {
                        finishInput();
                        return true;
                    }
                        
                    return false;
                }
            });
            
            layout.addView(editText);
            submitButton = new Button(this.context);                        
            // The button label is read once, when the object is built. A later change of langIndex
            // does not relabel it.
            submitButton.setText(context.getString(doneStrings[langIndex]));
            submitButton.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v)
                {
                    finishInput();
                }
            });
            layout.addView(submitButton);
        }    
        
        public void finishInput()
        {
            // The flag is cleared right away on the calling thread. A second call made before the
            // posted runnable runs therefore does nothing, and the text is sent only once.
            if (active == true)
            {
                active = false;
                // finish receiving text input, extract text                    
                instance.runOnUiThread(new Runnable()
                {    
                    @Override
                    public void run()
                    {                        
                        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        // Gives focus back to the container, so the hidden EditText no longer
                        // receives keys.
                        container.requestFocus();
                        
                        text = editText.getText().toString();                            
                        // clean-up text
                        text = text.replaceAll("\n", "");
                        // Backslashes are doubled before quotes are escaped. The other order would
                        // double the backslash just placed in front of each quote. Example: typed
                        // a"b\c becomes a\"b\\c, which reads back as the original text in the
                        // double-quoted JavaScript string below. Newlines were already removed
                        // because a raw newline is not allowed in that literal.
                        text = text.replace("\\", "\\\\");
                        // fieldName is inserted into the script as the page supplied it. Only the
                        // typed text goes through this escaping.
                        text = text.replaceAll("\"", "\\\\\"");
                        // upload text to webview                        
                        if (webView != null)                        
                            webView.loadUrl("javascript:UpdateKeyboardInput(\"" + text + "\", \"" + fieldName + "\")");
                        
                        // remove textInput view from pan
                        container.removeView(layout);
                    }
                });
            }
        }
        
        /**
         * Returns at once if the row is already up. A null text becomes empty. fieldName must not
         * be null, because its contents choose the input type: "password" masks input, "username"
         * uses the filter variation, and anything else is plain text.
         */
        public void showKeyboard(String text, String fieldName, String hint)
        {
            if (active == true)            
                return;            
            else                
                active = true;
            
            if (text == null)
                text = "";            
            this.text = text;
            
            // workaround for the kindle
            if ((Build.MANUFACTURER + "_" + Build.MODEL).toLowerCase().contains("kindle"))
            {
                // Devices whose manufacturer_model string matches the check above also get the
                // multi-line flag. The password versus other split is the same as for all other
                // devices.
                if (fieldName.contains("password"))
                {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                else                    
                {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);                    
                }
            }
            else            
            if (fieldName.contains("password"))
            {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            else if (fieldName.contains("username"))
            {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
            }
            else
            {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            
            this.fieldName = fieldName;
            editText.setHint(hint);
            editText.setText(text);
                    
            // The row is attached while invisible, on the UI thread. A helper thread waits 215 ms
            // and then shows it, focuses the EditText and opens the soft keyboard.
            instance.runOnUiThread(new Runnable()
            {    
                @Override
                public void run()
                {
                    layout.setVisibility(View.INVISIBLE);
                    
                    // set layout width and height
                    int scale = (int) (instance.getResources().getDisplayMetrics().density * 100);
                    // scale is 100 dp in pixels. The Done button is that wide, and the EditText
                    // takes the rest of the screen width. Example: density 2 and a width of 1280
                    // px give a 200 px button and a 1080 px field, each rowHeight tall (60 dp,
                    // which is 120 px here).
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth - scale, rowHeight);
                    p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    p.addRule(RelativeLayout.CENTER_VERTICAL);
                    editText.setLayoutParams(p);

                    p = new RelativeLayout.LayoutParams(scale, rowHeight);
                    p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    p.addRule(RelativeLayout.CENTER_VERTICAL);
                    submitButton.setLayoutParams(p);
                    
                    p = new RelativeLayout.LayoutParams(screenWidth, rowHeight);
                    p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // The row is laid out across the full screen width, along the top of the
                    // container, above the WebView.
                    container.addView(layout, p);
                    
                    // set textView text and text cursor position
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {               
                            try                                                        
                            {
                                // The row stays invisible during this pause. An interrupt only
                                // ends the wait early, and the row is still shown.
                                Thread.sleep(215);
                            } 
                            catch (InterruptedException e)
                            {}
                            
                            instance.runOnUiThread(new Runnable()
                            {    
                                @Override
                                public void run()
                                {
                                    layout.setVisibility(View.VISIBLE);

                                    // show textInput view and show keyboard
                                    editText.requestFocus();
                                    
                                    InputMethodManager mgr = (InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.showSoftInput(editText, 0);
                                    // Puts the text cursor after any preset text, so typing adds
                                    // to it.
                                    editText.setSelection(editText.getText().length());
                                }
                            });        
                        }
                    }).start();
                }
            });
        }        
    }
    
    // define global variables
    private static GLLiveActivity instance;    
    /**
     * Refreshed together with the screen size in onCreate, onResume and onConfigurationChanged.
     */
    private Display display;
    /**
     * Pixel size of the default display. It is sent as the WIDTH/HEIGHT URL values, used to size
     * the keyboard row and cursor overlay, and used to clamp the cursor.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Replaced in onCreate with 60 dp in pixels. The starting 70 is used only if the keyboard
     * opens before that.
     */
    private static int rowHeight = 70;
    
    /**
     * Replaced by every loadPage: the old view is destroyed and a new GameWebView is built. It is
     * null after teardown in onStop, so callers check it before use.
     */
    private WebView webView = null;
    private GLiveWebViewClient webClient = null;
    private KeyboardInput keyboard;
    
    /**
     * confirmExit compares this with the running package name to choose between its two
     * confirmation messages.
     */
    private String ownPackage = "com.solsatra.android.GLiveHTML";
    /**
     * Set from PLAY ad links in onLoadResource. launchApp uses it when the target app is missing,
     * and it is cleared once that prompt is answered.
     */
    private String pendingGameId = "";    
    /**
     * The previous resource URL seen by onLoadResource. The shop-after-redirect check uses it.
     */
    private String lastUrl = "";
    private volatile String pageUrl = "";
    
    private GameLayout container;
    
    /**
     * Becomes true once the close-button image has loaded. After that, cancelling the spinner no
     * longer closes the activity.
     */
    private boolean closeSeen = false;
    /**
     * Set in onStop only while the screen is on. onStart then reloads the page, and
     * onConfigurationChanged ignores rotations while it is set.
     */
    private boolean stopped = false;
    private boolean suppressProgress = false; // used to suppress progress bar
    /**
     * 0 means landscape only, 1 portrait only, 2 both. applyOrientationSettings sets it from the
     * server's answer, and onConfigurationChanged uses it to decide whether a rotation reloads the
     * page.
     */
    private int orientationMode = 0;
    /**
     * Last orientation seen by onConfigurationChanged: 0 for landscape, 1 for portrait. A reload
     * happens only when the new orientation differs from this one.
     */
    private int lastOrientation = 0;
    
    /**
     * Popup images from the settings response. They are static, so they survive new instances, and
     * showPopupMessage can read them back from the cache.
     */
    private static Bitmap iconBitmap = null;
    private static Bitmap headerBitmap = null;
    
    /**
     * popupTrophy sets this to false before queuing a popup. After that, later trophy requests in
     * the process reuse cached images instead of downloading them.
     */
    private static boolean popupShown = true;   // while true, trophy images are downloaded instead of read from the cache
    
    /**
     * Transparent overlay, 100 px larger than the screen in each direction, that holds the
     * controller cursor. It is visible only while a joystick is detected.
     */
    private AbsoluteLayout cursorLayer = null;
    private ImageView cursor = null;
    private InputDevice gamepad = null;
    
    /**
     * Latest axis values stored by onGenericMotionEvent. The cursor thread in onCreate reads them
     * every 30 ms to move the cursor.
     */
    private float hatX = 0;
    private float hatY = 0;
    private float leftStickX = 0;
    private float leftStickY = 0;
    private float rightStickX = 0;
    private float rightStickY = 0;
    
    
    /**
     * Both polling loops in onCreate run while this is true. onDestroy clears it so they end after
     * their current sleep.
     */
    public static boolean running = false;
    /**
     * 0 from onCreate onwards; confirmExit(false) sets it to 1. Callers outside read it with
     * GetExitGlive.
     */
    private static int exitCode = 0;
    
    // constant URLs
    // the portal's server; the system property "glive.server" points the screen at another one (e.g. a local stand-in)
    private static String  portalServer = System.getProperty("glive.server", "https://live.portal.example");
    /**
     * The upper-case tokens are placeholders that loadPage replaces with String.replace. These
     * templates are built when the class loads, so the glive.server property must be set before
     * this class is first used.
     */
    private static String  glivePageUrl = portalServer + "/glive3d/?hdidfv=HDIDFV&lg=LANG&country=COUNTRY&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&apptype=_html5&GGI=GGI_GAME&game_ver=GAMEVERSION&height=HEIGHT&width=WIDTH&leftframe=yes";
    /**
     * The last full portal URL that loadPage built and loaded.
     */
    private static String  currentUrl = "";
    
    /**
     * Placeholders are filled in applyOrientationSettings. The response gives allowed orientations
     * and the popup image URLs.
     */
    private static String  settingsUrl = portalServer + "/scripts/settings.php?hdidfv=HDIDFV&lg=LANG&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&version=1.0.1";    
    /**
     * Used by popupWelcomeUser with the stored user name and password in place of _USER_ and
     * _PASS_.
     */
    private static String  loginCheckUrl = portalServer + "/scripts/ckecklogin.php?hdidfv=HDIDFV&lg=LANG&version=1.0.1&username=_USER_&password=_PASS_&GGI=GGI_GAME";
    /**
     * Used by popupTrophy. The query part, with placeholders filled, goes through Encrypter.crypt
     * and is sent as a single data parameter.
     */
    private static String  unlockUrl = portalServer + "/scripts/unlock.php?trophy=NUMTROPHY&hdidfv=HDIDFV&lg=LANG&d=DEVICE_ANDROID&f=FIRMWARE_ANDROID&GGI=GGI_GAME&igp_code=GLIA&game_ver=GAMEVERSION&username=_USER_&password=_PASS_";
    // index into the language tables
    private static int langIndex = 0;
               
    // standard string identifiers
    private static String ggiGame = ""; 
    /**
     * Sent as the GAMEVERSION value in the portal and unlock URLs.
     */
    private static String gameVersion = "3.6.4";
    /**
     * Set from the page through getUserName and cleared on the login page. Persisted credentials
     * live in shared storage, not in these fields.
     */
    private static String userName = "";
    private static String savedPassword = "";    
    /**
     * Reset to false after each page load and set again only by the page's getAutoLogin report.
     */
    private static boolean autoLogin = false;
    /**
     * Read from the intent's quicklogin extra in onCreate. loadPage sends it as quicklogin=yes or
     * no.
     */
    private static boolean quickLogin = false;    
    /**
     * Cached user id. getUserId_2 fills it from preferences when empty.
     */
    private static String userId = "";
    /**
     * The intent's trophies extra, or empty. loadPage URL-encodes it into the trophies parameter.
     */
    private static String trophyList = "";   
    
    // define a class for handling popup queue
    private static class PopupQueue implements Runnable
    {
        /**
         * One pending popup with all the arguments showTrophyPopup needs.
         */
        class PopupItem
        {
            Activity activity = null;
            RelativeLayout layout = null;
            String msg = null;
            boolean displayXBox = false;
            Bitmap icon = null;
            Bitmap header = null;
            
            public PopupItem(Activity activity, RelativeLayout layout, String msg, boolean displayXBox, Bitmap icon, Bitmap header){
                this.activity = activity;
                this.layout = layout;
                this.displayXBox = displayXBox;
                this.msg = msg;
                this.header = header;
                this.icon = icon;
            }
            
            public void show()
            {
                // Every queued popup is shown with displayXButton true.
                showTrophyPopup(activity, layout, msg, true, icon, header);
            }
        }        
        
        /**
         * true while the worker thread is draining the queue. enqueue checks it so that it does
         * not start a second worker.
         */
        boolean running = false;
        /**
         * A LinkedList used as a FIFO. enqueue adds at the tail from trophy threads, and the
         * worker removes from the head.
         */
        Queue<PopupItem> queue = new LinkedList<PopupItem>();
        PopupQueue self = this;
        
        /**
         * Adds the popup and starts a worker if none is running. A popup added while a worker is
         * running waits its turn.
         */
        public void enqueue(Activity activity, RelativeLayout layout, String message, boolean displayXBox, Bitmap icon, Bitmap header)
        {
            try
            {
                queue.offer(new PopupItem(activity, layout, message, displayXBox, icon, header));
                if (!running)
                {
                    new Thread(self).start();
                }
            }
            catch (Exception e)
            {
                
            }
        }
        
        @Override
        public void run()
        {
            // Popups are shown one after another. The 4000 ms gap is longer than the 3000 ms each
            // popup stays up in showTrophyPopup, so two popups never overlap.
            running = true;
            PopupItem item;
            while (!queue.isEmpty())
            {
                item = queue.poll();
                if (item != null)
                {
                    item.show();
                    
                    try {
                        Thread.sleep(4000);                        
                    } 
                    catch (InterruptedException e) 
                    {}                    
                }
            }
            // Cleared only after the queue is empty. A later enqueue then starts a new worker.
            running = false;
        }        
    }
    
    /**
     * One shared queue for the whole process, so trophies from any instance are shown one at a
     * time.
     */
    private static PopupQueue popupQueue = new PopupQueue();
    
    // trophy callback interface
    public interface TrophyCallback 
    {
        /**
         * Called on the activity's UI thread after the popup is queued.
         */
        void onTrophySuccess(Activity activity, final int trophy);        
        /**
         * Called on the UI thread when the response is "0" or missing, when the header, icon or
         * message is missing, or when any exception occurs. The error string describes which case
         * happened.
         */
        void onTrophyError(Activity activity, final int trophy, final String error);
    }    
    
    // supported language codes
    private static String[] languageCodes = { "EN", "FR", "DE", "IT", "SP", "JP", "KR", "CN", "BR", "RU", "ZT" };
    
    // string identifiers for translating content
    private static int[] loadingStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_LOADING_ZT
    };
    
    /**
     * Error dialog message in onPageFinished. Like every table here, it has 11 entries in
     * languageCodes order, and langIndex indexes it.
     */
    private static int[] netErrorStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NET_ERROR_ZT
    };
    
    /**
     * Positive button of the exit confirmation and of the install prompt in launchApp.
     */
    private static int[] yesStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_YES_ZT
    };
    
    /**
     * Negative button of the exit confirmation and of the install prompt.
     */
    private static int[] noStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_NO_ZT
    };
    
    private static int[] buyOkStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_OK_ZT
    };
    
    private static int[] buyFailStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_BUY_FAIL_ZT
    };
    
    private static int[] okStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_OK_ZT
    };
    
    /**
     * Exit message used when the running package equals ownPackage. Otherwise confirmExit uses
     * b2gConfirmStrings.
     */
    private static int[] exitConfirmStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CONFIRM_ZT
    };
    
    private static int[] b2gConfirmStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_B2G_CONFIRM_ZT
    };
    
    /**
     * Message of the install prompt that launchApp shows when the target app cannot be launched.
     */
    private static int[] installGameStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_INSTALL_GAME_ZT
    };
    
    private static int[] processingStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_PROCESSING_ZT
    };
    
    /**
     * Retry and Exit buttons of the page-error dialog.
     */
    private static int[] retryStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_RETRY_ZT
    };
    
    private static int[] exitStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_EXIT_ZT
    };
    
    /**
     * Label of the Done button in the native keyboard row.
     */
    private static int[] doneStrings = {
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_EN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_FR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_DE,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_IT,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_SP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_JP,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_KR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_CN,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_BR,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_RU,
        com.solsatra.android.ANMP.GloftHOHM.R.string.GLIVE_EMBED_DONE_ZT
    };
    
    /**
     * Reports 1 after confirmExit(false) closed the screen, and 0 otherwise since the last
     * onCreate.
     */
    public static int GetExitGlive()
    {
    	return exitCode;
    }
    public static void SetExitGlive(int e)
    {
    	exitCode = e;
    }

    public GLLiveActivity()
    {
        super();                
        // Registers this activity with SUtils at construction, before onCreate runs.
        SUtils.setActivity(this);
    }
    
    /**
     * Returns the most recently created or resumed instance, or null before any was created.
     */
    public static Activity getActivityContext() {
    	return instance;
    }
    
    /**
     * Accepts the current page only if its scheme is https and its host equals the host of
     * glivePageUrl, ignoring case. A page on the same host over plain http, an empty pageUrl, or
     * any other host returns false, and most bridge methods then ignore the call.
     */
    private boolean isPortalPage()
    {
        String url = pageUrl;
        if (url == null)
            return false;
        Uri page = Uri.parse(url);
        String portalHost = Uri.parse(glivePageUrl).getHost();
        return "https".equalsIgnoreCase(page.getScheme()) && portalHost != null && portalHost.equalsIgnoreCase(page.getHost());
    }
                 
    /**
     * With both credentials null, loadPage uses the stored ones.
     */
    private void loadDefaultPage()
    {
        loadPage("", null, null);
    }
    
    /**
     * Passing exactly one null argument makes loadPage send no credentials at all.
     */
    private void loadPageWithCredentials(String userName, String password)
    {
        loadPage("", userName, password);
    }
    
    private void loadPageWithSuffix(String suffix)
    {
        loadPage(suffix, null, null);
    }
    
    /**
     * Detects the language, chooses the credentials, builds currentUrl and then rebuilds the
     * WebView on the UI thread. It can be called from any thread. container and webClient must
     * already exist, which onCreate ensures before its first call.
     */
    private void loadPage(String suffix, String overrideUser, String overridePass)
    {
        String language = Locale.getDefault().getLanguage().toUpperCase();
        String countryCode = Locale.getDefault().getCountry();
        boolean useDefaultLang = true;        
        String userName, password;
        
        // detect language for webview
        for (int i = 0; i < languageCodes.length; i++)
        {
            // Exact match against the table codes. For example, "FR" gives index 1 and "RU" gives
            // 9.
            if (language.equals(languageCodes[i]))
            {
                langIndex = i;
                useDefaultLang = false;
                break;
            }
        }
        
        // Locale codes that differ from the table codes are mapped by hand: PT to BR (8), ES to SP
        // (4), JA to 5, KO to 6, ZH or CH to 7. Anything else falls back to English (0). The URL's
        // LANG value still uses the raw locale code.
        if (useDefaultLang)
        {
            if (language.equals("PT"))
            {
                // Portuguese
                langIndex = 8;
            }
            else if (language.equals("ES"))
            {
                // Spanish
                langIndex = 4;
            }
            else if (language.equals("JA"))
            {
                // Japanese
                langIndex = 5;
            }
            else if (language.equals("KO"))
            {
                // Korean
                langIndex = 6;
            }
            else if (language.equals("CH") || language.equals("ZH"))
            {
                // Chinese
                langIndex = 7;
            }
            else
            {
                langIndex = 0;
            }
        }
            
        // Both arguments null means use the stored credentials. Exactly one null means send
        // nothing. Two non-null values are used as given. Example: an intent with a password but
        // no username results in empty credentials.
        if (overrideUser == null || overridePass == null)
        {
            if (overrideUser == null && overridePass == null)
            {
                userName = GLLiveActivity.getUsername();
                password = GLLiveActivity.getPassword();
            }
            else
            {
                userName = "";
                password = "";
            }
        }
        else
        {
            userName = overrideUser;
            password = overridePass; 
        }
        
        currentUrl = glivePageUrl;
        // Each String.replace changes every occurrence of its token.
        currentUrl = currentUrl.replace("HDIDFV",            Device.getHDIDFV());
        currentUrl = currentUrl.replace("LANG",              language);
        currentUrl = currentUrl.replace("COUNTRY",           countryCode);
        currentUrl = currentUrl.replace("DEVICE_ANDROID",    Build.MANUFACTURER + "_" + Build.MODEL);
        currentUrl = currentUrl.replace("FIRMWARE_ANDROID",  Build.VERSION.RELEASE);
        currentUrl = currentUrl.replace("GGI_GAME",          ggiGame);
        currentUrl = currentUrl.replace("GAMEVERSION",       gameVersion);        
        currentUrl = currentUrl.replace("WIDTH",             String.valueOf(screenWidth));
        currentUrl = currentUrl.replace("HEIGHT",            String.valueOf(screenHeight));
        
        // load credentials if exists
        if (!(userName.equals("") || password.equals("")))  // if credentials are valid
        {            
            // Credentials are sent only if both are non-empty. They are first saved to shared
            // storage so that later loads and the trophy helpers can reuse them, and only then
            // passed through Encrypter.crypt for the URL.
            saveUsername(userName);                         // save credentials
            savePassword(password);
                
            userName = Encrypter.crypt(userName);
            password = Encrypter.crypt(password);
            currentUrl += "&username=" + userName;          // send username, password through url
            currentUrl += "&password=" + password;
        }
        // Sent on every load, so the server always gets an explicit yes or no.
        currentUrl += (quickLogin ? "&quicklogin=yes" : "&quicklogin=no");
                
        String trophies = "";
        try {
            // UTF-8 is always supported on this platform, so the empty catch is not expected to
            // run.
            trophies = URLEncoder.encode(trophyList, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        
        // pass the trophy list as url parameter
        currentUrl += "&trophies=" + trophies;

        // The suffix is appended as given, so callers include the leading "&", as in "&popup=no".
        if (suffix != null)
            currentUrl += suffix;                
        
        currentUrl += "&type=GOOGLEMP";
        
        // check if was logged out
        SharedPreferences prefs = getSharedPreferences("GLPrefsFile", Context.MODE_PRIVATE);
        // "yes" is written by setMPLogout and removed by getUserName after an auto-login. While it
        // is set, every load adds ismplogout=yes.
        String logout = prefs.getString("mplogout", "");
        if (logout.equals("yes"))
        {
            currentUrl += "&ismplogout=yes";
        }        
        
        // Every space is removed last, including spaces inside the device model or the
        // credentials. Example: model "Model X" gives the device value "Maker_ModelX".
        currentUrl += "&enc=1"; // flag for the encrypted data in the URL
        currentUrl = currentUrl.replaceAll(" ", "");
        
        // Runs on the UI thread. When called from onCreate, which is already on the UI thread, it
        // runs immediately. When called from other threads, it waits in the UI queue.
        instance.runOnUiThread(new Runnable()
        {  
            @Override
            public void run()
            {
                if (webView != null)
                {
                    try
                    {
                        // The old view is detached and destroyed before the new one is built. Only
                        // one WebView is ever attached, and its resources are released.
                        container.removeView(webView);
                    } 
                    catch (Exception e2) 
                    {}
                    webView.destroy();
                    webView = null;                    
                    System.gc();
                }
                
                // A new view for every load, so settings, the bridge and the client are applied
                // from scratch each time.
                webView = new GameWebView(GLLiveActivity.this);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);                
                webView.setFocusable(true);                
                webView.setWebViewClient(webClient);
                // The name "GLIVE" must match the window.GLIVE calls in onPageFinished and the
                // page's own script.
                webView.addJavascriptInterface(new GLiveJavascriptInterface(), "GLIVE");
                
                // Both branches return true. Every console message is marked handled, so none
                // reaches the default logging.
                webView.setWebChromeClient(new WebChromeClient()
                {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cmsg)
                    {
                        // filter out insecure content for https url
                        if (cmsg.message().contains("insecure content"))                             
                        {
                            return true;                            
                        }
                        else
                        {
                            return true;
                        }                            
                    }
                });
                
                webView.setBackgroundResource(R.drawable.gl_background);
                // Kept hidden until onPageFinished sees a load without errors.
                webView.setVisibility(View.INVISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);            
                
                // Stops the WebView from offering to remember passwords that are typed into the
                // page.
                webView.getSettings().setSavePassword(false);    // prevent webView to save password
                webView.getSettings().setAppCacheEnabled(false); // prevent webView from caching images when switching orientations
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // Mixed-content mode exists only from API 21.
                if (Build.VERSION.SDK_INT >= 21)
            	{ 
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 2
                	
            	}  
                
                
                // Wide viewport and overview mode are enabled from API 19. The page is then laid
                // out at its declared width and zoomed to fit the screen.
                if (Build.VERSION.SDK_INT >= 19) { // 4.4
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                }
                webView.clearCache(true);  // clear cache upon reloading webView
                
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.addView(webView, p);
                
                // Added after the WebView, so the cursor draws on top of the page. The extra 100
                // px in each direction gives the cursor room past the right and bottom edges.
                cursorLayer = new AbsoluteLayout(GLLiveActivity.this);
                cursorLayer.setBackgroundColor(0);
                container.addView(cursorLayer, screenWidth + 100, screenHeight + 100);
                
                cursor = new ImageView(GLLiveActivity.this);
                cursor.setImageResource(R.drawable.gl_cursor);
                // The cursor starts at the center of the screen.
                AbsoluteLayout.LayoutParams l = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, screenWidth / 2, screenHeight / 2);
                cursorLayer.addView(cursor, l);
                cursorLayer.setVisibility(View.GONE);
                
                // Takes an immediate reading so that the overlay appears with the page. The
                // polling thread in onCreate updates it every 5 s.
                gamepad = findGamepad(InputDevice.SOURCE_JOYSTICK);
                if (gamepad != null)
                {
                    cursorLayer.setVisibility(View.VISIBLE);
                }                
                
                webView.loadUrl(currentUrl);
                // Shows the spinner as soon as loading is requested. onPageStarted calls it again,
                // but the null check in showProgress keeps that to one dialog.
                webClient.showProgress();
            }
        });
    }
    
    /**
     * Runs on its own thread. It posts the slide-in to the UI thread, waits 3 s, then posts
     * removal. Layout: a 326×56 dp holder at the top center, with a 326×50 dp bar at its bottom
     * edge. With displayXButton and an icon, a 50 dp icon sits at the left and the text is 256 dp
     * wide; otherwise the text is 320 dp. Example: density 2 gives a 652×112 px holder.
     */
    private static void showTrophyPopup(final Activity activity, final RelativeLayout container, final String message, final boolean displayXButton, final Bitmap imageIcon, final Bitmap imageHeader)
    {
        new Thread(new Runnable()
        {            
            @Override
            public void run()
            {
                // Created on this worker thread but configured and attached only inside the
                // runnables posted to the UI thread.
                final RelativeLayout popupLayout = new RelativeLayout(activity);
                    
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Bitmap icon = imageIcon;
                        Bitmap header = imageHeader;
                        int outerIconSize, innerIconSize;
                        float scale = activity.getResources().getDisplayMetrics().density;
                        
                        // set trophy detailed view
                        popupLayout.setVisibility(View.INVISIBLE);
                        RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams((int)(326 * scale), (int)(56 * scale));
                        popupParams.addRule(RelativeLayout.CENTER_HORIZONTAL);  
                        popupParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
                        
                        RelativeLayout popup = new RelativeLayout(activity);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(326 * scale), (int)(50 * scale));
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);  
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        popupLayout.addView(popup, lp);
                        
                        ImageView iconView = new ImageView(activity);
                        TextView text = new TextView(activity); 
                        if (displayXButton)
                        {
                            outerIconSize = innerIconSize = (int)(50 * scale);
                            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                            iconView.setPadding((int)(10 * scale), (int)(10 * scale), (int)(10 * scale), (int)(10 * scale));
                            // Fixed ids let the text's RIGHT_OF rule refer to the icon view within
                            // the same parent.
                            iconView.setId(54321);       
                            if (icon != null)
                            {
                                iconView.setImageBitmap(icon);
                                lp = new RelativeLayout.LayoutParams(outerIconSize, innerIconSize);
                                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                lp.addRule(RelativeLayout.LEFT_OF, text.getId());
                                popup.addView(iconView, lp);
                            }
                        }
                        
                        text.setText(message);    
                        text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        text.setGravity(Gravity.CENTER);
                        text.setTextColor(Color.WHITE);
                        text.setMaxLines(2);
                        int popupIconId = 65432;
                        text.setId(popupIconId);
                        
                        if (header != null)
                        {
                            // The header image is stretched as the bar background. Without one,
                            // the bar is black at alpha 175 out of 255.
                            popup.setBackgroundDrawable(new BitmapDrawable(header));
                        }
                        else
                        {
                            popup.setBackgroundColor(Color.argb(175, 0, 0, 0));
                        }
                        
                        if (displayXButton && icon != null)
                        {
                            lp = new RelativeLayout.LayoutParams((int)(256 * scale), (int)(56 * scale));
                        }
                        else
                        {
                            lp = new RelativeLayout.LayoutParams((int)(320 * scale), (int)(56 * scale));
                        }
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);                   
                        lp.addRule(RelativeLayout.RIGHT_OF, iconView.getId());                    
                        lp.setMargins(0, 0, 0, 0);
                        
                        popup.addView(text, lp);                    
                        container.addView(popupLayout, popupParams);
                        
                        Animation animation;
                        AnimationSet s = new AnimationSet(true);
                        animation = new AlphaAnimation(0, 1);
                        animation.setDuration(100);
                        s.addAnimation(animation);
                        
                        // Slides down from one popup height above its final place over 500 ms.
                        // Because layout uses ALIGN_PARENT_TOP, it appears to drop in from the top
                        // edge.
                        animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                                                            TranslateAnimation.RELATIVE_TO_SELF, 0,
                                                            TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
                                                            TranslateAnimation.RELATIVE_TO_SELF, 0);
                        animation.setDuration(500);
                        s.addAnimation(animation);                    
                        popupLayout.setVisibility(View.VISIBLE);
                        popupLayout.startAnimation(animation);
                    }
                });                
                
                try
                {
                    // The popup stays on screen for 3000 ms. An interrupt only shortens that time.
                    Thread.sleep(3000);
                }
                catch (InterruptedException e)
                {}
                
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Animation animation;
                        AnimationSet s = new AnimationSet(true);
                        animation = new AlphaAnimation(1, 0);
                        animation.setDuration(100);
                        s.addAnimation(animation);
                        
                        animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                                                           TranslateAnimation.RELATIVE_TO_SELF, 0,
                                                           TranslateAnimation.RELATIVE_TO_SELF, 0, 
                                                           TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
                        animation.setDuration(500);
                        s.addAnimation(animation);
                        
                        popupLayout.startAnimation(animation);
                        container.removeView(popupLayout);
                    }
                });
            }
        }).start();
    }
    
    /**
     * Runs on a worker thread. It fills the unlock URL with the stored credentials, sends the
     * query in encrypted form, and parses the reply line by line. It queues a popup on success,
     * and every result reaches the callback on the UI thread.
     */
    public static void popupTrophy(final Activity activity, final RelativeLayout container, final int trophy, final TrophyCallback callback)
    {            
        new Thread(new Runnable()
        {            
            @Override
            public void run()
            {
                try
                {
                    String language = Locale.getDefault().getLanguage().toUpperCase();
                    String url = unlockUrl;            
                    String username = GLLiveActivity.getUsername();
                    String password = GLLiveActivity.getPassword();
                    
                    // If either stored credential is empty, both are sent as empty. The server
                    // never receives only half a login.
                    if (username.equals("") || password.equals(""))
                    {
                        username = "";
                        password = "";
                    }

                    url = url.replace("NUMTROPHY", String.valueOf(trophy));
                    url = url.replace("LANG", language);
                    url = url.replace("HDIDFV", Device.getHDIDFV());
                    url = url.replace("DEVICE_ANDROID", Build.MANUFACTURER + "_" + Build.MODEL);
                    url = url.replace("FIRMWARE_ANDROID", Build.VERSION.RELEASE);
                    // A fixed value is used here for GGI_GAME, not the ggiGame field read from the
                    // intent.
                    url = url.replace("GGI_GAME", "52281");
                    url = url.replace("GAMEVERSION", gameVersion);
                    url = url.replace("_USER_", username);
                    url = url.replace("_PASS_", password);
                    url = url.replace("IGP_CODE", "HOHM"); 
                    // Spaces are removed before encryption, so device models that contain spaces
                    // reach the server joined.
                    url = url.replaceAll(" ", "");
                    
                    // encrypt parameters of request
                    final String[] urlParts = url.split("[?]");
                    // The template has a single '?', so urlParts[0] is the script address and
                    // urlParts[1] is the whole filled query.
                    String extra = Encrypter.crypt(urlParts[1]);         // encrypt url parameters
                    String backendUrl = urlParts[0] + "?data=" + extra;
                    backendUrl = backendUrl + "&enc=1";                    // encryption flag
                    backendUrl = backendUrl + "&type=android";             // append type of request
                        
                    // fetchText adds "\n" after each line and returns null on any failure.
                    String u = fetchText(backendUrl);
                                
                    // A failure becomes the string "null", so one check below covers both the
                    // no-response case and an explicit "0".
                    if (u == null)
                    {
                        u = "null";
                    }
                    // The reply is compared with newlines removed, so "0\n" counts as "0".
                    if (u.replaceAll("\n", "").equals("0") || u.equals("null"))
                    {
                        // no trophy to be unlocked or error
                        activity.runOnUiThread(new Runnable()
                        {public void run(){callback.onTrophyError(activity, trophy, "Error: response \"0\" or null");}});                                                                   
                    }
                    else
                    {
                        // there is a trophy to be unlocked
                        String[] parts = u.split("\\n");
                            
                        // Line grammar: "Header:" and "Icon:" lines carry image URLs, and
                        // "Message:" starts the text. Any other line is appended on a new line.
                        // Example: "Message: Well done\nsecond line\n" gives "Well done\nsecond
                        // line", because split drops the trailing empty entry.
                        String message = "";
                        Bitmap header = null;
                        Bitmap icon = null;
                        for (int i = 0; i < parts.length; i++)
                        {
                            if (parts[i].startsWith("Header:"))
                            {
                                // The cached image is used only if the file exists and an earlier
                                // call in this process has already cleared popupShown. Otherwise
                                // the image is downloaded. Any non-null result is written back to
                                // the cache.
                                if (cacheFileExists("GLTrophyHeader.png") && !popupShown)
                                {
                                    header = loadCachedBitmap("GLTrophyHeader.png");
                                }
                                else
                                {
                                    header = downloadBitmap(parts[i].replaceAll(" ", "").replaceAll("Header:", ""));
                                }
                                if (header != null)
                                {
                                    saveCachedBitmap(header, "GLTrophyHeader.png");
                                }
                            }
                            else if (parts[i].startsWith("Icon:"))
                            {
                                if (cacheFileExists("GLTrophyIcon.png") && !popupShown)
                                {
                                    icon = loadCachedBitmap("GLTrophyIcon.png");
                                }
                                else
                                {
                                    icon = downloadBitmap(parts[i].replaceAll(" ", "").replaceAll("Icon:", ""));
                                }
                                if (icon != null)
                                {
                                    saveCachedBitmap(icon, "GLTrophyIcon.png");
                                }
                            }
                            else if (parts[i].startsWith("Message:"))
                            {
                                if (parts[i].startsWith("Message: "))
                                    message += parts[i].replace("Message: ", "");
                                else
                                    message += parts[i].replace("Message:", "");
                            }
                            else
                            {
                                message += "\n" + parts[i];
                            }
                        }  
                        
                        // The header, the icon and a message with at least one non-space character
                        // are all required. Otherwise no popup is queued and the callback reports
                        // an error.
                        if (icon == null || header == null || message.replaceAll("\n", "").replaceAll(" ", "").equals(""))
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    callback.onTrophyError(activity, trophy, "Error parsing response: header, icon or message missing");
                                }
                            });
                            return;
                        }
                        
                        // queue the trophy popup
                        popupShown = false;                        
                        // The popup goes through the shared queue rather than being shown
                        // directly, so several unlocks in a row are shown one after another.
                        popupQueue.enqueue(activity, container, message, true, icon, header);
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run(){callback.onTrophySuccess(activity, trophy);}
                        });
                    }
                }
                catch (final Exception e)
                {
                    // Any exception during building, fetching or parsing ends up here and is
                    // reported with its message.
                    activity.runOnUiThread(new Runnable()
                    {public void run(){callback.onTrophyError(activity, trophy, "Error: Unexpected exception occured( " + e.getMessage() + " )");}});
                }           
            }
        }).start();        
    }
    
    /**
     * Checks the stored login with the server on a worker thread. Any reply other than "0" is
     * parsed with the same line grammar as popupTrophy and shown directly, not through the queue.
     * Images are always downloaded, and there is no callback.
     */
    public static void popupWelcomeUser(final Activity activity, final RelativeLayout container)
    {        
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String language = Locale.getDefault().getLanguage().toUpperCase();
                String url = loginCheckUrl;            
                String username = GLLiveActivity.getUsername();
                String password = GLLiveActivity.getPassword();
                
                if (username.equals("") || password.equals("")) {
                    username = "";
                    password = "";
                }
                    
                url = url.replace("HDIDFV", Device.getHDIDFV());
                url = url.replace("LANG", language);
                url = url.replace("_USER_", username);
                url = url.replace("_PASS_", password);
                url = url.replaceAll(" ", "");
                // As in popupTrophy, a fixed value is used here for GGI_GAME.
                url = url.replace("GGI_GAME", "52281");
                String u = fetchText(url);

                // No response is treated like "0", so nothing is shown.
                if (u == null)
                {
                    u = "0";
                }
                if (!u.replaceAll("\n", "").equals("0"))
                {
                    // has trophies
                    String[] temp = u.split("\\n");
                    
                    String message = "";
                    Bitmap header = null;
                    Bitmap icon = null;
                    for (int i = 0; i < temp.length; i++)
                    {
                        if (temp[i].startsWith("Header:"))
                        {
                            header = downloadBitmap(temp[i].replaceAll(" ", "").replaceAll("Header:", ""));
                        }
                        else if (temp[i].startsWith("Icon:"))
                        {
                            icon = downloadBitmap(temp[i].replaceAll(" ", "").replaceAll("Icon:", ""));
                        }
                        else if (temp[i].startsWith("Message:"))
                        {
                            if (temp[i].startsWith("Message: "))
                                message += temp[i].replace("Message: ", "");
                            else
                                message += temp[i].replace("Message:", "");
                        }
                        else
                        {
                            message += "\n" + temp[i];
                        }
                    }
                    
                    // Shown even if the header or icon download failed. showTrophyPopup then uses
                    // the plain black bar or omits the icon.
                    showTrophyPopup(activity, container, message, true, icon, header);
                }            
            }
        }).start();
    }     
    
    private static Bitmap downloadBitmap(String url)
    {
        final String httpsUrl = url.replaceFirst("^http://", "https://");
        try
        {      
            URL realUrl = new URL(httpsUrl);
            HttpURLConnection con = (HttpURLConnection) realUrl.openConnection();
            con.setDoInput(true);
            con.connect();
            Bitmap bmp = BitmapFactory.decodeStream(con.getInputStream());
            return bmp;
        } catch (IOException  e)
        {
            return null;
        }
    } 
    
    /**
     * With true, it asks first: Yes calls this method again with false, and No only dismisses.
     * With false, it sets exitCode to 1, removes all cookies, overwrites the session cookie with
     * an already-expired one, syncs, and finishes the activity 500 ms later from a helper thread.
     */
    private void confirmExit(boolean displayConfirmation)
    {    
        if (displayConfirmation)
        {
            final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int option)
                {
                    if (option == ProgressDialog.BUTTON_POSITIVE)
                    {
                        GLLiveActivity.this.confirmExit(false);
                    }
                    else if (option == ProgressDialog.BUTTON_NEGATIVE)
                    {
                        try
                        {
                            dialog.dismiss();
                        } catch (Exception e)
                        {}
                    }
                }                
            };
            try 
            {
                // The message is chosen by comparing getPackageName with ownPackage. The title is
                // fixed.
                AlertDialog exitConfirm = new AlertDialog.Builder(this)
                                                    .setNegativeButton(getString(noStrings[langIndex]), dialogListener)
                                                    .setPositiveButton(getString(yesStrings[langIndex]), dialogListener)
                                                    .setTitle("Portal LIVE!")
                                                    .setMessage(getString(getPackageName().equals(ownPackage) ? exitConfirmStrings[langIndex] : b2gConfirmStrings[langIndex]))                                                    
                                                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                                                    {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog)
                                                        {}
                                                    })
                                                    .setOnKeyListener(new DialogInterface.OnKeyListener()
                                                    {
                                                        @SuppressWarnings("deprecation")
                                                        @Override
                                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                                        {
                                                            // Search, camera and call keys are consumed. Back
                                                            // cancels the dialog, and its cancel listener does
                                                            // nothing, so the user stays on the page.
                                                            return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_CALL);                                                            
                                                        }
                                                    })
                                                    .create();

                // set dialog to not be dismissed when clicked outside
                exitConfirm.setCanceledOnTouchOutside(false);
                // If the builder or show fails, the catch below leaves the screen open with no
                // prompt.
                exitConfirm.show();            
            }
            catch (Exception e)
            {}            
        }
        else
        {
            // Set before the delayed finish, so GetExitGlive already reports 1 while the activity
            // is closing.
            exitCode = 1;
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.setCookie("live.portal.example", "PHPSESSID=;expires=Tue, 6 Jun 2006 11:11:11 UTC;");
            // Pushes the cookie removal to storage now rather than waiting for the next periodic
            // sync.
            CookieSyncManager.getInstance().sync();        
            new Thread(new Runnable()
            {        
                @Override
                public void run()
                {
                    try
                    {
                        Thread.sleep(500);
                    } catch (Exception e)
                    {}
                    // finish is called from this helper thread after the 500 ms pause.
                    GLLiveActivity.this.finish();
                }
            }).start();
        }        
    }  
        
    
    /**
     * Performs a GET with the Apache HttpClient and reads the body line by line, adding "\n" after
     * each line, so a one-line reply "0" comes back as "0\n". An empty body returns "". Any
     * exception, including a network failure, returns null.
     */
    private static String fetchText(String url)
    {
        BufferedReader reader = null;
        
        try
        {
            HttpClient httpClient = new DefaultHttpClient();
            
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpget);
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            
            StringBuffer sb = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
            reader.close();
            return sb.toString();
        }
        catch (Exception e)
        {
        }
        finally
        {
            // Closes the reader again on every path. An error from this second close is ignored.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {}
            }
        }
        return null;
    }
    
    /**
     * Returns the cached id, loading it from "user_id" in GLPrefsFile when the field is empty. It
     * returns "" if the page never reported one.
     */
    public static String getUserId_2()
    {
        if (userId.equals(""))
        {
            Context context = SUtils.getApplicationContext();
            
            SharedPreferences prefs = context.getSharedPreferences("GLPrefsFile", MODE_PRIVATE);
            userId = prefs.getString("user_id", "");
        }
        return userId;
    }
    
    public static void savePassword(String password)
    {
        // When SUtils has no application context yet, DataSharing.LazyInit is called first, so
        // these static helpers work before the activity is created.
        if (SUtils.getApplicationContext() == null) DataSharing.LazyInit(); // in case it was not initialized yet
        // null removes the "pass-2" entry. Any other value is passed through Encrypter.crypt and
        // stored under that key.
        if (password != null)
        {
            String pass = Encrypter.crypt(password);
            DataSharing.setSharedValue("pass-2", pass);
        }
        else
        {
            DataSharing.deleteSharedValue("pass-2");
        }
    }
    
    public static void saveUsername(String username)
    {
        if (SUtils.getApplicationContext() == null) DataSharing.LazyInit(); // in case it was not initialized yet

        // Same rule as savePassword, under the "user-2" key.
        if (username != null)
        {
            String user = Encrypter.crypt(username);
            DataSharing.setSharedValue("user-2", user);
        }
        else
        {
            DataSharing.deleteSharedValue("user-2");
        }
    }
    
    public  static String getUsername()
    {
        if (SUtils.getApplicationContext() == null) DataSharing.LazyInit(); // in case it was not initialized yet
        // Reads the stored form back. getUsername and getPassword return "" when nothing is stored
        // or decryption fails, so callers compare with "" and never check for null.
        String user = DataSharing.getSharedValue("user-2");
        
        try
        {
            if (!user.equals(""))
            {
                // Spaces are removed after decryption, so a stored "a b" comes back as "ab".
                user = Encrypter.decrypt(user).replaceAll(" ", "");  // recall original username without any spaces
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null read from storage that fails on equals, produces an
            // empty user name.
            user = "";
        }
        return user;
    }
    
    public  static String getPassword()
    {
        if (SUtils.getApplicationContext() == null) DataSharing.LazyInit(); // in case it was not initialized yet
        String pass = DataSharing.getSharedValue("pass-2");
        
        try
        {
            if (!pass.equals(""))
            {
                pass = Encrypter.decrypt(pass).replaceAll(" ", "");  // recall original password without any spaces
            }
        }
        catch (Exception e)
        {
            pass = "";
        }
        return pass;
    }
    
    /**
     * Clears both stored credentials and sets mplogout. loadPage then adds ismplogout=yes until a
     * page-driven auto-login clears the flag in getUserName.
     */
    public static void setMPLogout()
    {            
        saveUsername(null);    
        savePassword(null);
        
        // also set flag to prevent stored credentials from being sent in querystring
        Context context = SUtils.getApplicationContext();
        // Needs SUtils to already have an application context. Unlike the credential helpers, this
        // method does not call LazyInit first.
        SharedPreferences.Editor editor = context.getSharedPreferences("GLPrefsFile", MODE_PRIVATE).edit();
        editor.putString("mplogout", "yes");
        editor.commit();
    }    
    
    private static void saveCachedBitmap(Bitmap icon, String filename)
    {        
        try
        {
            Context context = SUtils.getApplicationContext();
            File dir = context.getCacheDir();
            File file = new File(dir, filename);
                       
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect. The file is replaced
            // whenever a newer image is saved, and errors are ignored.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);    
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * Returns null when the file is missing or cannot be read or decoded.
     */
    private static Bitmap loadCachedBitmap(String filename)
    {
        Bitmap x = null;
        
        try
        {
            Context context = SUtils.getApplicationContext();
            File dir = context.getCacheDir();
            File file = new File(dir, filename);
            if (file.exists())
            {
                FileInputStream in = new FileInputStream(file);            
                x = BitmapFactory.decodeStream(in);
            }
        }
        catch (Exception e)
        {
            
        }
        return x;
    }
    
    /**
     * Only checks that the file exists in the app cache directory. Whether it can be decoded is
     * not checked.
     */
    private static boolean cacheFileExists(String filename)
    {
        Context context = SUtils.getApplicationContext();
        File dir = context.getCacheDir();
        File file = new File(dir, filename);
        return file.exists();
    }
    
    public  static boolean isAutoLogin()
    {
        return autoLogin;
    }
    
    /**
     * On a helper thread, fetches the settings reply, caches the popup icon and header images, and
     * then sets orientationMode and the requested screen orientation. Example:
     * "Orientation:\nPortrait: NO\nLandscape: YES\n" gives portrait false and landscape true, so
     * mode 0 (landscape only).
     */
    private void applyOrientationSettings()
    {        
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String language = Locale.getDefault().getLanguage().toUpperCase();
                String url = settingsUrl;
                
                url = url.replace("HDIDFV", Device.getHDIDFV());
                url = url.replace("LANG", language);
                url = url.replace("DEVICE_ANDROID", Build.MANUFACTURER + "_" + Build.MODEL);
                url = url.replace("FIRMWARE_ANDROID", Build.VERSION.RELEASE);
                url = url.replace("GGI_GAME", ggiGame);
                url = url.replaceAll(" ", "");
                String u = fetchText(url);
                
                if (u == null)
                {
                    // The placeholder text matches no key below, so a failed fetch falls into the
                    // final fallback branch and keeps landscape.
                    u = "null | no response | no connection";
                }
                
                // Removes the heading line, then every space, so "Portrait: YES" is compared as
                // "Portrait:YES".
                u = u.replace("Orientation:\n", "");
                u = u.replaceAll(" ", "");                
                
                String[] temp = u.split("\n");
                boolean landscape = false;
                boolean portrait = false;
                Bitmap bitmap = null;
                
                for (int i = 0; i < temp.length; i++)
                {            
                    if (temp[i].startsWith("Portrait:"))
                    {
                        if (temp[i].replace("Portrait:", "").equals("NO"))
                        {
                            portrait = false;
                        }
                        else if (temp[i].replace("Portrait:", "").equals("YES"))
                        {
                            portrait = true;
                        }
                    }
                    else if (temp[i].startsWith("Landscape:"))
                    {
                        if (temp[i].replace("Landscape:", "").equals("NO"))
                        {
                            landscape = false;
                        }
                        else if (temp[i].replace("Landscape:", "").equals("YES"))
                        {
                            landscape = true;
                        }
                    }
                    else if (temp[i].startsWith("Icon:"))
                    {
                        // store background image for trophy unlock popup
                        iconBitmap = downloadBitmap(temp[i].replace("Icon:", ""));
                        // A failed download leaves the static field null and skips caching.
                        // showPopupMessage may then still find an older cached file.
                        if (iconBitmap == null)
                        { 
                            continue;
                        }
                        else
                        {
                            bitmap = iconBitmap;
                        }
                        saveCachedBitmap(bitmap, "GLIcon.png");
                    }
                    else if (temp[i].startsWith("Header:"))
                    {
                        // store header image for trophy unlock popup
                        headerBitmap = downloadBitmap(temp[i].replace("Header:", ""));
                        if (headerBitmap == null)
                        { 
                            continue;
                        }
                        else
                        {
                            bitmap = headerBitmap;
                        }
                        saveCachedBitmap(bitmap, "GLHeader.png");
                    }
                }
                // Stays 0 (auto-rotate off) when the setting is missing.
                int rotationMode = 0;
                try
                {
                    // ACCELEROMETER_ROTATION is 1 when the user has auto-rotate enabled.
                    rotationMode = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                }
                catch (Settings.SettingNotFoundException e) {}
                
                // Only YES on both lines allows free rotation. A missing line counts as NO.
                if (landscape && portrait)
                {
                    orientationMode = 2;    // all orientation allowed
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                
                }
                else if (portrait && !landscape)
                {
                    orientationMode = 1;    // portrait only mode
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                
                }
                else if (landscape && !portrait)
                {
                    orientationMode = 0;    // in landscape orientation 
                    
                    if (Build.VERSION.SDK_INT < 9) // before android 2.3
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    else
                    {
                        // With auto-rotate off, no orientation is requested here, and the
                        // landscape request made in onResume stays in place.
                        if (rotationMode == 1)
                        {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }                    
                    }
                }
                else
                {
                    // Used when neither orientation was allowed or the reply could not be read. It
                    // behaves exactly like the landscape-only branch.
                    orientationMode = 0;    // backup mode, in landscape orientation
                    
                    if (Build.VERSION.SDK_INT < 9) // before android 2.3
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    else
                    {
                        if (rotationMode == 1)
                        {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }
                    }
                }
                
            }
        }).start();
    }
    
    private void openYouTube(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        
        // if no youtube, open it in browser
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        // No app handles the vnd.youtube intent, so the same video id is opened as a watch page in
        // a browser. Example: "vnd.youtube:abc" opens the watch page for "abc".
        if (list.size() == 0)
        {
            // no youtube, open it in browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + url.replace("vnd.youtube:", "")));
        }
        // Not wrapped in a try, so a failure to start the browser intent is not caught here.
        startActivity(intent);
    }
    
    private void openUrl(String url)
    {
        // Null or empty URLs are ignored. Other failures, such as no app able to handle the URL,
        // are swallowed by the catch.
        if (url == null) return;
        if (url.length() <= 0) return;
        
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent); 
        }
        catch (Exception e){}
    }
    
    private void launchApp(String packageName)
    {        
        try
        {    
            new Intent(Intent.ACTION_MAIN);                
            // Returns null when the package is not installed. The addCategory call below then
            // throws, and the catch shows the install prompt.
            Intent intent =  getPackageManager().getLaunchIntentForPackage(packageName);            
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);                        
        }
        catch (Exception e)
        {            
            // The prompt appears only when a PLAY link supplied a game id. Otherwise a missing app
            // is silently ignored.
            if (!pendingGameId.equals(""))
            {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int option)
                    {
                        switch (option)
                        {
                            case ProgressDialog.BUTTON_POSITIVE:
                                instance.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Yes asks the page to open the game's entry through its
                                        // jumpToGame function, using the recorded id.
                                        if (webView != null)                                        
                                            webView.loadUrl("javascript:jumpToGame(" + pendingGameId + ")");                                        
                                    }
                                });
                                break;
                                
                            case ProgressDialog.BUTTON_NEGATIVE:
                                try
                                {
                                    dialog.dismiss();
                                } catch (Exception e1)
                                {}
                        }
                        // Cleared for either answer, so a later failure without a new PLAY link
                        // shows no prompt.
                        pendingGameId = "";
                    }                
                };
                new AlertDialog.Builder(this)
                .setNegativeButton(getString(noStrings[langIndex]), dialogListener)
                .setPositiveButton(getString(yesStrings[langIndex]), dialogListener)
                .setTitle("Portal LIVE!")
                .setMessage(getString(installGameStrings[langIndex]))
                .setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        return (keyCode == KeyEvent.KEYCODE_SEARCH 
                             || keyCode == KeyEvent.KEYCODE_CAMERA 
                             || keyCode == KeyEvent.KEYCODE_CALL);
                    }
                })
                .show();
            }
        }
    }
    
    /**
     * Trackball events are all consumed, so they never move the page or the focus.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        // disable trackball for now   
        
        return true;
    }
    
    /**
     * Returns the first input device whose sources share a bit with sourceMask outside the low 8
     * class bits, skipping devices whose name contains "ats_input". Example: SOURCE_JOYSTICK is
     * 0x01000010, and & ~255 leaves 0x01000000, so only the joystick source bit is compared.
     */
    public InputDevice findGamepad(int sourceMask)
    {
        int[] deviceIds = InputDevice.getDeviceIds();        
        int sources = 0;
        InputDevice device;
        
        for (int i = 0; i < deviceIds.length; i++)
        {
            device = InputDevice.getDevice(deviceIds[i]);
            
            sources = device.getSources();
            // Masking off the class bits keeps a device that merely shares a source class from
            // counting as a joystick.
            if ((sources & ~255 & sourceMask) != 0)
            {
                if (device.getName().contains("ats_input"))
                {
                    continue;                
                }
                return device;
            }
        }
        // Returns null when no device matches, which hides the cursor and tells the page no
        // controller is connected.
        return null;
    }
    
    /**
     * Stores the stick and hat axes for the cursor thread. Pressing either trigger to 0.7 or more
     * taps at the cursor, and this repeats on each motion event while the trigger is held. Every
     * generic motion event is consumed.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        leftStickX = event.getAxisValue(MotionEvent.AXIS_X);
        leftStickY = event.getAxisValue(MotionEvent.AXIS_Y);
        
        rightStickX = event.getAxisValue(MotionEvent.AXIS_Z);
        rightStickY = event.getAxisValue(MotionEvent.AXIS_RZ);
        
        hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        
        float ltrigger = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        float rtrigger = event.getAxisValue(MotionEvent.AXIS_GAS);
        
        // A threshold of 0.7 means a light pull on a trigger does not tap.
        if (ltrigger >= 0.7 || rtrigger >= 0.7)
        {
            tapAtCursor();
        }
        
        return true;
    }
    
    /**
     * Sends a down and an up event at the center of the cursor to the WebView. Example: a 40×40
     * cursor at (100, 200) taps (120, 220). The cursor overlay and the WebView both start at the
     * container origin, so these coordinates match page positions. Failures, such as webView being
     * null, are ignored.
     */
    private void tapAtCursor()
    {
        try
        {
            long downTime = SystemClock.uptimeMillis() + 0;
            // Both events use the same down and event times, so the page receives a tap with no
            // movement.
            long eventTime = SystemClock.uptimeMillis() + 100;
            
            float x = cursor.getX() + cursor.getWidth() / 2;
            float y = cursor.getY() + cursor.getHeight() / 2;
            int metaState = 0;
            MotionEvent motionEvent = MotionEvent.obtain(
                downTime, 
                eventTime, 
                MotionEvent.ACTION_DOWN, 
                x, 
                y, 
                metaState
            );
            webView.dispatchTouchEvent(motionEvent);
            
            motionEvent = MotionEvent.obtain(
                downTime, 
                eventTime, 
                MotionEvent.ACTION_UP, 
                x, 
                y, 
                metaState
            );
            webView.dispatchTouchEvent(motionEvent);
        }
        catch (Exception e){}
    }
    
    /**
     * Refreshes the screen size, then reloads the page when the rotation goes to an orientation
     * the server mode allows, but not while the activity is stopped. Example: mode 2, portrait to
     * landscape: closes the keyboard and loads with "&popup=no". Mode 1, landscape to portrait:
     * closes the keyboard but does not reload.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();            
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (stopped == false)
            {
                // Landscape after portrait reloads in modes 0 and 2. The inner check repeats the
                // same two modes.
                if (lastOrientation == 1 && (orientationMode == 0 || orientationMode == 2))
                {                
                    keyboard.finishInput();
                    if (orientationMode == 2 || orientationMode == 0)
                    {
                        loadPageWithSuffix("&popup=no");
                    }
                }
            }
            // Updated on every landscape change, even while stopped, so the next comparison uses
            // the real previous orientation.
            lastOrientation = 0;
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (stopped == false)
            {
                // Portrait after landscape closes the keyboard in modes 1 and 2, but only mode 2
                // reloads.
                if (lastOrientation == 0 && (orientationMode == 1 || orientationMode == 2))
                {
                    keyboard.finishInput();
                    if (orientationMode == 2)
                    {
                        loadPageWithSuffix("&popup=no");
                    }
                }
            }
            lastOrientation = 1;
        }
        super.onConfigurationChanged(newConfig);                
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        
        // if a previous instance of glive exists, close it on the next create
        exitCode = 0;
        // Only one instance may stay open. A different earlier instance is finished before this
        // one takes over the static instance field.
        if (instance != null && instance != this)
        {
            try
            {
                instance.finish();
            } catch (Exception e)
            {
                
            }
        }
        instance = this;        
        // Must be true before the polling threads at the end of this method start, or their loops
        // would exit at once.
        running = true;
        if (SUtils.getApplicationContext() == null) DataSharing.LazyInit(); // in case it was not initialized yet
        
        // Get the Intent that started this activity and extract parameter information.
        Intent caller = getIntent();
        // A missing extra becomes an empty string, so loadPage can URL-encode it without a null
        // check.
        trophyList = caller.getStringExtra("trophies"); // retrieve unlocked trophies
        if (trophyList == null)
        {
            trophyList = "";
        }
        ggiGame = caller.getStringExtra("gginame");     // retrieve gginame
        if (ggiGame == null)
        {
            // Used only when the intent has no "gginame" extra.
            ggiGame = "50168";                        // default gginame
        }
        // A create-account request ignores goto_page entirely.
        boolean fromCreateAccount = caller.getBooleanExtra("createaccount", false);
        String gotoPage = fromCreateAccount ? null : caller.getStringExtra("goto_page");
        
        boolean fromResetPassword = gotoPage == null ? false : gotoPage.equals("resetpassword");
        
        // goto_page mapping: absent, myfriends, mywall or mytrophies are kept as a scroll target;
        // createaccount and resetpassword become flags; anything else is dropped. Example:
        // "mywall" leads to loadPage("&scrollto=mywall", username, password).
        if (gotoPage == null || gotoPage.equals("myfriends") || gotoPage.equals("mywall") || gotoPage.equals("mytrophies"))  // check from what page you have came from
        {
            fromResetPassword = false;
        }
        else if (gotoPage.equals("createaccount"))
        {
            fromResetPassword = false;        
            fromCreateAccount = true;                                    // hide "create account" link  
            gotoPage = null;
        }
        else if (gotoPage.equals("resetpassword"))
        {
            fromResetPassword = true;
            fromCreateAccount = false;        
            gotoPage = null;
        }       
        else  
        {
            fromResetPassword = false;        
            fromCreateAccount = false;
            gotoPage = null;
        }
        
        String username = caller.getStringExtra("username");
        String password = caller.getStringExtra("password");
        // Read before loadPage so the first URL already carries the right quicklogin value.
        quickLogin = caller.getBooleanExtra("quicklogin", false);
        
        display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();        
        // Starts fetching orientation settings in the background. The reply may arrive after the
        // first page has started loading.
        applyOrientationSettings();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);        
        // 60 dp in pixels. Example: density 1.5 gives 90 px for the keyboard row.
        rowHeight = (int) (getResources().getDisplayMetrics().density * 60);
        
        container = new GameLayout(this);      
        container.setBackgroundResource(R.drawable.gl_background);                
        // Must exist before loadPage, which attaches this single client to every WebView it
        // builds.
        webClient = new GLiveWebViewClient();        
        
        setContentView(container);      
        
        // Creates the sync manager that onPause, onResume and confirmExit later reach through
        // getInstance.
        CookieSyncManager.createInstance(this); 
        CookieSyncManager.getInstance().startSync();
        
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeExpiredCookie();
                
        // Create-account and reset-password loads drop any credentials and flag a logged-out
        // state. Other loads pass the intent's credentials, plus a scroll target when one was
        // kept.
        if (fromCreateAccount)
        {
            // open webview with data from storage
            loadPageWithSuffix("&createaccount=yes" + "&ismplogout=yes");
        }
        else if (!fromResetPassword)
        {
            if (gotoPage != null) 
            {
                loadPage("&scrollto=" + gotoPage, username, password);
            }
            else
            {
                loadPageWithCredentials(username, password);
            }
        }
        else
        {
            loadPageWithSuffix("&resetpassword=yes" + "&ismplogout=yes");
        }
               
        // Built after the first loadPage. It must exist before Back, the B button, rotation or
        // onStop call finishInput.
        keyboard = new KeyboardInput(instance, container);        
        
        new Thread() {
            public void run() 
            {                
                while (running)
                {
                    // Checks for a joystick every 5 s, so a controller connected later shows the
                    // cursor and is reported to the page.
                    gamepad = findGamepad(InputDevice.SOURCE_JOYSTICK);
                    runOnUiThread(new Runnable()
                    {
                        public void run() 
                        {                        
                            if (gamepad != null)
                            {
                                if (webView != null){
                                    try
                                    {
                                        webView.loadUrl("javascript:useExternalController(true)");
                                    }
                                    catch (Exception e){}
                                }
                                // Returns only from this runnable. If the overlay is not built
                                // yet, the visibility update is skipped until the next poll.
                                if (cursorLayer == null) return;
                                try
                                {
                                    cursorLayer.setVisibility(View.VISIBLE);
                                }
                                catch (Exception e)
                                {
                                    
                                }
                            }
                            else
                            {
                                if (webView != null){
                                    try
                                    {
                                        webView.loadUrl("javascript:useExternalController(false)");
                                    }
                                    catch (Exception e){}
                                }
                                if (cursorLayer == null) return;
                                try
                                {
                                    cursorLayer.setVisibility(View.GONE);
                                }
                                catch (Exception e)
                                {
                                    
                                }
                            }
                        }
                    });
                    
                    try
                    {
                        Thread.sleep(5000);
                    } catch (Exception e)
                    {
                        
                    }
                }
            }
        }.start();
        
        // Every 30 ms, moves the cursor by ten pixels per unit of the summed hat and stick axes.
        // The hat moves it only at exactly ±1, and a stick only at 0.3 or more. Example:
        // leftStickX 0.5 alone moves the cursor 5 px per tick, about 166 px per second.
        new Thread() {
            public void run() 
            {
                while (running)
                {
                    if (     Math.abs(hatX) == 1 
                          || Math.abs(hatY) == 1
                          || Math.abs(leftStickX) >= 0.3
                          || Math.abs(leftStickY) >= 0.3
                          || Math.abs(rightStickX) >= 0.3
                          || Math.abs(rightStickY) >= 0.3)
                    {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {                                
                                if (cursor != null)
                                {
                                    // The hat and both sticks are added together, so pushing two
                                    // of them the same way moves the cursor faster.
                                    float x = cursor.getX() + (hatX + leftStickX + rightStickX) * 10;
                                    float y = cursor.getY() + (hatY + leftStickY + rightStickY) * 10;
                                    
                                    cursor.setX(x);
                                    cursor.setY(y);
                                    
                                    // Past the right limit (screen width + 100 minus half the
                                    // cursor width), the cursor is put back at screen width minus
                                    // half its width. Example: width 1280 and cursor 40: x 1361
                                    // becomes 1260.
                                    if (x > (screenWidth + 100 - cursor.getWidth() / 2))
                                    {
                                        cursor.setX(screenWidth - cursor.getWidth() / 2);
                                    }
                                    // The left and top limits stop the cursor at minus half its
                                    // size, so its center can reach the screen edge.
                                    if (x < (0 - cursor.getWidth() / 2))
                                    {
                                        cursor.setX(0 - cursor.getWidth() / 2);
                                    }                                    
                                    if (y > (screenHeight + 100 - cursor.getHeight() / 2))
                                    {
                                        cursor.setY(screenHeight - cursor.getHeight() / 2);
                                    }
                                    if (y < (0 - cursor.getHeight() / 2))
                                    {
                                        cursor.setY(0 - cursor.getHeight() / 2);
                                    }                                
                                }
                            }
                        });
                    }
                    try
                    {
                        Thread.sleep(30);
                    } catch (Exception e)
                    {
                        
                    }
                }
            }
        }.start();        
    }
    
    @Override
    public void onDestroy()
    {
        // Ends both polling loops after their current sleep, then detaches all views and destroys
        // the WebView.
        running = false;
        container.removeAllViews();
        container.destroyDrawingCache();
        if (webView != null)
        {            
            webView.destroy();            
            webView.destroyDrawingCache();
            System.gc();
        }        
        super.onDestroy();
    }
    
    /**
     * Direction keys move the cursor 10 px. At the top or bottom edge they scroll the page a page
     * at a time instead, and at the side edges they do nothing. A, L1 and R1 tap at the cursor.
     * Menu starts tracking so that a long press reaches onKeyLongPress. cursor must already exist,
     * which loadPage ensures.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {        
        switch (keyCode)
        {            
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
                
            case KeyEvent.KEYCODE_DPAD_UP:           
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                float x = cursor.getX();
                float y = cursor.getY();
                //check position in specific direction
                switch (keyCode){
                	//move cursor
                    case KeyEvent.KEYCODE_DPAD_UP:
                        y -= 10;
                        // Moving up is allowed while y stays at 0 or more. Beyond that, a Page Up
                        // down/up pair is sent to the WebView instead.
                        if (y >= 0) {
                            cursor.setY(y);
                            //move cursor up
                        }
                        else
                        {
                            // scroll the page up
                            webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP));
                            webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_UP));
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        x -= 10;
                        if (x >= 0) {
                            cursor.setX(x);
                            //move cursor left
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        x += 10;
                        // Right moves only while the cursor stays fully on screen. Otherwise the
                        // key is consumed and nothing happens.
                        if (x <= screenWidth - cursor.getWidth()) {
                            cursor.setX(x);
                            //move cursor right
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        y += 10;
                        // Moving down is allowed until the bottom edge of the cursor reaches the
                        // screen height. Past that, the page scrolls down instead.
                        if (y <= screenHeight - cursor.getHeight()) {
                            cursor.setY(y);
                            //move cursor down
                        }
                        else
                        {
                            // scroll the page down
                            webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
                            webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_DOWN));
                        }
                        return true;
                }                
                break;                
            // controller buttons
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_R1:
                // Buttons tap on key down. The matching key up is consumed in onKeyUp, so no
                // second action follows.
                tapAtCursor();
                return true;
                
            case KeyEvent.KEYCODE_MENU:
                // Tracking lets the system report a long press of Menu, which onKeyLongPress then
                // consumes.
                event.startTracking();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        // Consumes a long press of Menu so the default long-press action does not run.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }
    
    /**
     * Listed buttons are consumed with no action. Back always opens the exit confirmation. B first
     * closes the soft keyboard and the native keyboard row, and only when neither was showing asks
     * to exit. Other keys go to the default handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                break;
                
            case KeyEvent.KEYCODE_BACK:
                // Back gets here only after GameLayout's pre-IME hook found no keyboard to close.
                confirmExit(true);                
                break;
                
            case KeyEvent.KEYCODE_BUTTON_B:
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);                
                // B has no pre-IME handling, so it hides the soft keyboard itself, and on success
                // also closes the native keyboard row.
                if (webView != null && inputManager.hideSoftInputFromWindow(webView.getWindowToken(), 0))
                {
                    // close keyboard
                    keyboard.finishInput();
                    return true;
                }
                confirmExit(true);
                break;
                
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    
    @Override
    public void onPause()
    {
        // stop synchronizing data with website
        super.onPause();
        // Cookie syncing is paused while the screen is in the background and resumed in onResume.
        CookieSyncManager.getInstance().stopSync();
    }
    
    @Override
    public void onResume()
    {
        // start synchronizing data with website
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        // The screen size is read again because the display may have rotated while paused.
        display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();        
        int rotationMode = 0;
        try
        {
            rotationMode = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e)
        {}
        
        // Every resume requests landscape, using the sensor when auto-rotate is on, whatever
        // orientationMode says. applyOrientationSettings may change this again only on its next
        // run.
        if (rotationMode == 1)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }        
        // Makes this the instance used by the bridge, the keyboard and the static helpers.
        instance = this;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // A stop with the screen on is followed by a fresh load with "&popup=no". After a
        // screen-off stop, the page stays as it was.
        if (stopped)
        {            
            int orientationMode = this.orientationMode;
            loadPageWithSuffix("&popup=no");
        }
        // Cleared after the check, so only one reload happens per stop.
        stopped = false;
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Only stops that happen while the screen is on mark stopped and close the keyboard. A
        // stop caused by turning the screen off leaves all state alone.
        if (pm.isScreenOn())
        {
            stopped = true;        
            keyboard.finishInput();
        
            // A pending error dialog is dismissed and the broken WebView is torn down. The reload
            // in onStart then starts from a clean error state.
            if (webClient.errorDialog != null)
            {
                try
                {
                    webClient.errorDialog.dismiss();
                } catch (Exception e)
                {}
                webClient.errorDialog = null;
                webClient.errorReceived = false;
                
                container.removeAllViews();
                if (webView != null)
                {
                    webView.destroy();
                }
                // webView is null until onStart's reload builds a new one, so handlers that use it
                // check for null first.
                webView = null;
                
                System.gc();
            }
        }            
    }
}
