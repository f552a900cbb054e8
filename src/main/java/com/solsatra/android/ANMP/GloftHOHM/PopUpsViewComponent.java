/*
 * Shows an HTML popup in a WebView inside a RelativeLayout container, which is added to the
 * manager's parent layout and offset by padding taken from bounds. load() rebuilds the WebView on
 * each call and loads a local file URL that carries the width and height. The inner WebViewClient
 * sends page start, finish and error events and link clicks to outer handlers, which update the
 * shared flags and report state and errors through PopUpsBridgeClass. Links with custom schemes
 * can hide the popup, open a URL through the manager, or open InGameBrowser. setBounds has to run
 * before load, because building the container and layout params reads bounds.
 */
package com.solsatra.android.ANMP.GloftHOHM;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftHOHM.GLUtils.TopLayer;
import com.solsatra.android.ANMP.GloftHOHM.PopUpsManager.PopUpsError;
import com.solsatra.android.ANMP.GloftHOHM.PopUpsManager.ViewState;
import com.solsatra.ingamebrowser.InGameBrowser;

import java.io.File;
import java.util.Locale;

public class PopUpsViewComponent {

    /**
     * ready and loaded are set by the page finish and error handlers, visible holds the visibility
     * asked for by the last load, and pendingVisible records whether the finished page was
     * actually shown.
     */
    private boolean ready = false;
    private boolean loaded = false;
    private boolean visible = false;
    private boolean pendingVisible = false;


    // WebView
    private PopUpsWebViewClient webViewClient;
    private WebView webView;
    private RelativeLayout container;

    // LayoutParams
    RelativeLayout.LayoutParams layoutParams;
    private ViewBounds bounds;

    private class ViewBounds {
        public int left;
        public int top;
        public int width;
        public int height;

        public ViewBounds(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

    }

    private PopUpsManager manager;

    /**
     * Appended to the payload of survey: links before it is opened in InGameBrowser.
     */
    String surveySuffix = "";

    private final boolean enabled=true;

    public PopUpsViewComponent(final PopUpsManager manager) {

        this.manager = manager;
    }

    /**
     * Starts the view as GONE; it becomes visible only through onPageEnd or the UI runnable in
     * load once the page has finished. Returning true from onConsoleMessage consumes page console
     * output.
     */
    private void configureWebView(WebView webview) {

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAppCacheEnabled(false);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setLightTouchEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        // webViewClient has to be created before this method runs, or no client would be
        // installed.
        webview.setWebViewClient(webViewClient);

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {

                return true;
            }

        });

        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Hidden until the page has finished loading
        webview.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Sets loaded even on failure, so callers see loading as done. Clearing pageFinished keeps the
     * UI runnable in load from showing a broken page, and an already shown popup is hidden.
     */
    private void onPageError(final PopUpsWebViewClient client, WebView view, int errorCode, String description, String failingUrl) {

        client.failed = true;
        pageFinished = false;
        ready = false;
        loaded = true;

        PopUpsBridgeClass.OnErrorMessage(PopUpsError.E_UNDEFINED.getValue());

        if (pendingVisible)
            hide();

    }

    private void onPageStart(final PopUpsWebViewClient client, WebView view, String url, Bitmap favicon) {

        client.failed = false;
        client.closeRequested = false;
        pageStarted = true;
    }

    /**
     * Every URL is reported for asset tracking first, and true is always returned, so the WebView
     * never navigates on its own. Example: "survey:abc" with surveySuffix "&u=1" opens "abc&u=1"
     * in InGameBrowser. Any scheme not listed closes the popup.
     */
    private boolean handleUrl(final PopUpsWebViewClient client, WebView view, String url) {

        String payloadString = "";

        PopUpsBridgeClass.OnAssetTracking(url);

        if (url.startsWith("goto:")) {
            hide();
        } else if (url.startsWith("exit:") || url.startsWith("autoexit:")) {
            client.closeRequested = true;
            hide();
        } else if (url.startsWith("xpromo:")) {
            hide();
            // replace removes every "xpromo:" in the string, not just the prefix.
            url = url.replace("xpromo:", "");
            manager.openUrl(url);
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            manager.openUrl(url);
        } else if (url.startsWith("browser:")) {
            payloadString = url.replace("browser:", "");
        } else if (url.startsWith("survey:")) {
            payloadString = url.replace("survey:", "");
            payloadString += surveySuffix;

        } else {
            client.closeRequested = true;
            hide();
        }

        // Only the browser: and survey: branches fill payloadString.
        if (payloadString != "")
            InGameBrowser.showInGameBrowserWithUrl(payloadString);

        return true;
    }

    private void onPageEnd(final PopUpsWebViewClient client, WebView view, String url) {

        // Close requests come from exit links, unknown schemes and back events; returning here
        // keeps a page that finishes during a close from being shown again.
        if (client.closeRequested) {
            return;
        }

        PopUpsBridgeClass.OnViewState(ViewState.E_VS_VISIBLE.getValue());

        view.getVisibility();

        int nVisibility;

        if (!visible) {
            nVisibility = View.GONE;
            pendingVisible = false;
        } else {
            pendingVisible = true;
            nVisibility = View.VISIBLE;
        }

        pageFinished = true;
        view.setVisibility(nVisibility);
        ready = true;
        loaded = true;
    }

    /**
     * Passes itself to the outer handlers, so failed and closeRequested belong to the WebView that
     * raised the event.
     */
    private class PopUpsWebViewClient extends WebViewClient {

        public boolean failed = false;
        public boolean closeRequested = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onPageStart(this, view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onPageEnd(this, view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onPageError(this, view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(this, view, url);
        }

    }

    /**
     * Removes the container from the parent layout, destroys the WebView and drops the client.
     * When no WebView exists, it only clears the client.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            manager.getParentLayout().removeView(container);
            container = null;
            webView.destroy();
            webView = null;
        }

        if (webViewClient != null) {
            webViewClient = null;
        }
    }

    private RelativeLayout.LayoutParams createLayoutParams()
    {
        // The size comes from bounds and the view sits at the container's top-left; the screen
        // offset comes from the container's padding.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width, bounds.height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return layoutParams;
    }

    private void createWebView() {

        // Order matters: the container must exist before the WebView is added to it, and the
        // client must exist before configureWebView installs it.
        createContainer();

        webViewClient = new PopUpsWebViewClient();

        webView = new WebView(manager.getActivity());

        configureWebView(webView);

        layoutParams=createLayoutParams();

        container.addView(webView, layoutParams);
        TopLayer.Present(container);

        webView.bringToFront();
    }

    private void createContainer(){

        // Padding carries the left and top offsets; on API 17 and later, relative padding is used,
        // so the left value acts as the start side.
        container = new RelativeLayout(manager.getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            container.setPaddingRelative(bounds.left, bounds.top, 0, 0);
        } else {
            container.setPadding(bounds.left, bounds.top, 0, 0);
        }

        RelativeLayout.LayoutParams paramFrame = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        manager.getParentLayout().addView(container,paramFrame);
    }

    public int getViewState() {

        ViewState viewState = ViewState.E_VS_UNDEFINED;

        // Returns UNDEFINED only when the page has finished but not started and either there is no
        // WebView or pendingVisible is set. Example: pageStarted true with visible false gives
        // INVISIBLE.
        if (webView != null && visible)
            viewState = ViewState.E_VS_VISIBLE;

        else if ((webView != null && !pendingVisible && pageFinished) || pageStarted || !pageFinished) {
            viewState = ViewState.E_VS_INVISIBLE;
        }

        return viewState.getValue();
    }

    private boolean pageStarted = false;
    private boolean pageFinished = false;

    public PopUpsError load(boolean visible, String directory, String queryString) {

        this.visible = visible;

        PopUpsError result = PopUpsError.E_UNDEFINED;

        // Hiding when nothing has been created returns E_UNDEFINED and changes nothing except the
        // visible field.
        if (!visible && webView == null)
            return result;

        if (visible) {

            // Recreate the WebView with the current bounds
            destroyWebView();
            createWebView();
            pageFinished = false;

            File f = new File(directory);
            if (f.exists()) {
                if (webView != null) {
                    if (manager != null) {
                        String url = "file:///" + directory + "?OS=android&width=" + Integer.toString(bounds.width) + "&height=" + Integer.toString(bounds.height);
                        if ((queryString != null) && (!queryString.isEmpty())) {
                            url += "&" + queryString;
                        }
                        webView.loadUrl(url);
                        result = PopUpsError.E_SUCCESSFUL;
                    }
                } else {
                    result = PopUpsError.E_FAILED_TO_CREATE_WEBVIEW;
                }
            } else {
                PopUpsBridgeClass.OnErrorMessage(PopUpsError.E_FILE_NOT_VALID.getValue());
                // This resets the parameter, not the field, so control then goes through the
                // hidden-rebuild step below.
                visible = false;
                result = PopUpsError.E_FILE_NOT_VALID;
            }
        }
        webView.getVisibility();
        // Hiding also builds a fresh hidden WebView and container instead of leaving none, so
        // webView is non-null after this call.
        if(!visible)
        {
            destroyWebView();
            createWebView();
        }

        final boolean visibleNow=visible;
        // Visibility is applied on the UI thread. If the page has not finished yet, the view stays
        // GONE, and onPageEnd applies the requested visibility later.
        manager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pageFinished) {
                    int nVisibility = visibleNow ? View.VISIBLE : View.GONE;
                    webView.setVisibility(nVisibility);
                    pendingVisible = visibleNow;
                } else {
                    webView.setVisibility(View.GONE);
                    pendingVisible = false;
                }
            }
        });

        return result;
    }


    public void onControllerEvent2(final int nCommand, double nValue) {
        // Command 16 is handled as back; other commands become a JavaScript call formatted with
        // Locale.US, so the decimal point is '.'. Example: (3, 0.5) gives "onControllerEvent(3,
        // 0.500000)".
        if (nCommand == 16)
            sendBackEvent();
        else
            executeJs(String.format(Locale.US, "onControllerEvent(%d, %f)", nCommand, nValue));
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds = new ViewBounds(x, y,width,height);
    }

    public void executeJs(String function) {

        if (enabled) {

            try {
                final String sfunction = "javascript:" + function;
                // Posting runs loadUrl on the WebView's UI queue; when webView is null, the
                // exception this throws is caught and the call is dropped.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(sfunction);
                    }
                });
            } catch (Exception e) {

            }

        }

    }

    /**
     * Unlike destroyWebView, this also detaches the WebView from the container before destroying
     * it.
     */
    public void close() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            manager.getParentLayout().removeView(container);
            container.removeView(webView);
            webView.destroy();
            webView = null;
            container = null;
        }
        if (webViewClient != null){
            webViewClient = null;
        }
    }

    public void setBackgroundColor(int a, int r, int g, int b) {

        if (enabled) {
            // webView must exist here; this call has no null check.
            webView.setBackgroundColor(Color.argb(a, r, g, b));
        }

    }

    public void setSurveySuffix(String surveySuffix) {
        this.surveySuffix = surveySuffix;
    }

    public Boolean sendBackEvent() {

        // Returns true only when a visible popup consumed the back event. Setting closeRequested
        // first makes onPageEnd ignore any page finish that happens while closing.
        if (webView != null && visible) {
            PopUpsBridgeClass.OnAssetTracking("exit:");
            webViewClient.closeRequested = true;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The page receives the same back command 16 before the popup is hidden.
                    webView.loadUrl( String.format(Locale.US, "javascript:onControllerEvent(%d, %f)", 16, 0.0));
                    hide();
                }
            });

            return true;
        }

        return false;
    }

    public void hide() {
        // load(false) replaces the container, so the clickable flag below applies to the new,
        // hidden one.
        load(false, "", "");

        try {
            if (container != null) {
                container.setClickable(false);
            }
        }
        catch(Exception ex) {}

        PopUpsBridgeClass.OnViewState(PopUpsManager.ViewState.E_VS_INVISIBLE.getValue());
    }
}
