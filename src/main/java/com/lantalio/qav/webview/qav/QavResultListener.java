/*
 * Callback that is handed a single result as a string.
 */
package com.lantalio.qav.webview.qav;

public interface QavResultListener {

    void result(String result);
}
