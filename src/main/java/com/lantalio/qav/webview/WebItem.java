/*
 * Groups WebViewHelper objects keyed by string with an optional WebViewClient and WebChromeClient,
 * and destroys all of the helpers together.
 */
package com.lantalio.qav.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WebItem {

    private Map<String, WebViewHelper> urlMap;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    public WebItem() {
        urlMap = new HashMap<>();
        webViewClient = null;
        webChromeClient = null;
    }

    /**
     * Returns the live map, not a copy, so callers add and remove helpers through it.
     */
    public Map<String, WebViewHelper> getUrlMap() {
        return urlMap;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * Destroys each helper but leaves the map entries in place, so a later call destroys them
     * again.
     */
    public void destroy() {
        Collection<WebViewHelper> collections = urlMap.values();
        for (WebViewHelper helper : collections) {
            helper.destroy();
        }
    }
}
