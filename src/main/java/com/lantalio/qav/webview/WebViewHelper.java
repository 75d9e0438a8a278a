/*
 * Installs its own WebViewClient and WebChromeClient on a WebView, turns JavaScript on, and
 * forwards each overridden callback to the app's clients. Page start, page finish and progress go
 * first to a JsInjector built from the given script, bridge and WebView, and only then to the
 * app's client. A prompt that the injector accepts as a bridge message is confirmed and consumed
 * before the app's chrome client can see it. The app's clients can be swapped at any time, and
 * passing null or calling destroy brings back the shared defaults.
 */
package com.lantalio.qav.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets on the WebView its own clients, which drive the JsInjector and hand every call on to the
 * app's clients (none given: the default behaviour).
 */
public class WebViewHelper {

    /**
     * Shared plain platform clients, so forwarding to them gives the WebView's default outcome for
     * each callback.
     */
    private static final WebViewClient DEFAULT_WEB_VIEW_CLIENT = new WebViewClient();
    private static final WebChromeClient DEFAULT_WEB_CHROME_CLIENT = new WebChromeClient();

    private final JsInjector jsInjector;
    /**
     * Starts as the default, so the forwarding calls below never meet null.
     */
    private WebViewClient webViewClient = DEFAULT_WEB_VIEW_CLIENT;
    private WebChromeClient webChromeClient = DEFAULT_WEB_CHROME_CLIENT;

    public WebViewHelper(WebView webView, IBridge bridge, String js) throws Exception {
        // If JsInjector's constructor throws, the constructor stops here and the WebView keeps its
        // earlier settings and clients.
        jsInjector = new JsInjector(js, bridge, webView);
        // JavaScript must be on for the injected script and any prompt-based messages to run in
        // the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new HelperWebViewClient());
        webView.setWebChromeClient(new HelperWebChromeClient());
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        // Null resets to the default, which keeps the never-null rule for the forwarding calls.
        this.webViewClient = webViewClient == null ? DEFAULT_WEB_VIEW_CLIENT : webViewClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient == null ? DEFAULT_WEB_CHROME_CLIENT : webChromeClient;
    }

    /**
     * Only the app's clients are dropped; the helper clients stay on the WebView and keep calling
     * the injector on later page events.
     */
    public void destroy() {
        webViewClient = DEFAULT_WEB_VIEW_CLIENT;
        webChromeClient = DEFAULT_WEB_CHROME_CLIENT;
    }

    private class HelperWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The injector always hears of an event before the app's client, on start, finish and
            // progress alike.
            jsInjector.start(url);
            webViewClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            jsInjector.finish();
            webViewClient.onPageFinished(view, url);
        }

        /**
         * Only the WebResourceRequest variant is forwarded; callbacks not overridden here, such as
         * the older string-url form, get the platform default and never reach the app's client.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return webViewClient.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            webViewClient.onLoadResource(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return webViewClient.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            webViewClient.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            webViewClient.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The app's client decides; the default WebViewClient cancels the load on an SSL
            // error.
            webViewClient.onReceivedSslError(view, handler, error);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            webViewClient.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    private class HelperWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The injector sees each progress step, 0 to 100, before the app's client.
            jsInjector.progress(newProgress);
            webChromeClient.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // When isBridgeMsg accepts the message and default value, the prompt is confirmed with
            // no value and true tells the WebView that no dialog is needed. Any other prompt goes
            // to the app's client, and with the default client the WebView shows its own prompt
            // dialog.
            if (jsInjector.isBridgeMsg(defaultValue, message)) {
                result.confirm();
                return true;
            }
            return webChromeClient.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return webChromeClient.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return webChromeClient.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            webChromeClient.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            webChromeClient.onReceivedIcon(view, icon);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return webChromeClient.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return webChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            webChromeClient.onPermissionRequest(request);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            webChromeClient.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            webChromeClient.onHideCustomView();
        }

        /**
         * The default chrome client returns false here, so new windows are refused unless the
         * app's client accepts them.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return webChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onCloseWindow(WebView window) {
            webChromeClient.onCloseWindow(window);
        }
    }
}
