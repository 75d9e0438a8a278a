package com.lantalio.qav.webview;

import org.json.JSONObject;

/**
 * Answers one call of the page through the bridge that received it.
 */
public class JSResponse {

    private final ContextParam param;

    public JSResponse(ContextParam param) {
        this.param = param;
    }

    public ContextParam getContextParam() {
        return param;
    }

    public void success(JSONObject data) {
        param.bridge.response(param.id, true, 0, null, data, param.hyView);
    }

    public void error(int errcode, String errmsg, JSONObject data) {
        param.bridge.response(param.id, false, errcode, errmsg, data, param.hyView);
    }
}
