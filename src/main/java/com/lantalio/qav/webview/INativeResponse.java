package com.lantalio.qav.webview;

import org.json.JSONObject;

/**
 * Waits for the page's answer to a call from native code.
 */
public interface INativeResponse {

    void start();

    void receive(JSONObject data);
}
