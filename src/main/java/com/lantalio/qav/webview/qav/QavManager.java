/*
 * Sends a JSON query into a WebView through the shared bridge and hands the JSON the bridge
 * returns to a caller's listener as a string. The two static helpers normalize page ids: "data:"
 * ids become their MD5, and URLs lose their query and any query-like tail in the fragment.
 */
package com.lantalio.qav.webview.qav;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.webview.INativeResponse;
import com.lantalio.qav.webview.WebManager;

import org.json.JSONException;
import org.json.JSONObject;

public class QavManager {

    /**
     * 查看简地址
     */
    public void process(WebView webView, String queryFlag, QavResultListener listener) {
        // If queryFlag is not valid JSON, this stays null and the request is still sent with a
        // null payload.
        JSONObject queryFlagJson = null;
        try {
            queryFlagJson = new JSONObject(queryFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebManager.iBridge.requestTo("qav.look", webView, new QAVResponse(listener), queryFlagJson);
    }

    /**
     * 查看简地址 (xpath)
     */
    public void processXpath(WebView webView, String queryFlag, QavResultListener listener) {
        JSONObject queryFlagJson = null;
        try {
            queryFlagJson = new JSONObject(queryFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebManager.iBridge.requestTo("qav.lookXpath", webView, new QAVResponse(listener), queryFlagJson);
    }

    /**
     * data: 开头的id替换为其MD5, 其余原样返回
     */
    public static String processId(String id) {
        if (!TextUtils.isEmpty(id) && id.startsWith("data:")) {
            return Keygen.getMD5(id);
        }
        return id;
    }

    /**
     * 清除url的参数
     */
    public static String clearUrlQuery(String url) {
        // Empty or null input gives "" rather than null.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        // clearQuery only strips the real query, so query text after "#" is trimmed by hand below.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        String fragment = uri.getFragment();
        if (fragment != null) {
            if (fragment.contains("?")) {
                String[] strs = fragment.split("\\?");
                if (strs != null && strs.length > 1) {
                    fragment = strs[0];
                }
            }
            // Also drops "&" parameters placed directly in the fragment, e.g. "a&b" becomes "a".
            if (fragment != null && fragment.contains("&")) {
                fragment = fragment.substring(0, fragment.indexOf("&"));
            }
            builder.fragment(fragment);
        }
        return builder.build().toString();
    }

    /**
     * Bridge callback; start is ignored, and each received payload goes to the listener as a
     * string.
     */
    class QAVResponse implements INativeResponse {

        private QavResultListener listener;

        public QAVResponse(QavResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void start() {
        }

        @Override
        public void receive(JSONObject data) {
            // A null listener makes the response be dropped silently.
            if (listener != null) {
                listener.result(data.toString());
            }
        }
    }


}
