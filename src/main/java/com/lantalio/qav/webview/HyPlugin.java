package com.lantalio.qav.webview;

/**
 * A plugin that answers a page's bridge calls; its annotated methods name the handlers it takes.
 */
public interface HyPlugin {

    void onCreate();

    void receiveJsMsg(JSResponse jsResponse, String api);

    void onDestory();
}
