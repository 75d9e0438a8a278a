/*
 * Handles "qav.send" messages from page scripts. It normalizes the id, turns the "text" JSON array
 * into one ":"-joined string and passes these with type, index and xpath to QAVLog_H5.logView. It
 * then replies success with an empty object. If the context or its data is null, nothing is logged
 * and no reply is sent.
 */
package com.lantalio.qav.webview.qav;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.QAV;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.uelog.QAVLog_H5;
import com.lantalio.qav.webview.ContextParam;
import com.lantalio.qav.webview.HyPlugin;
import com.lantalio.qav.webview.JSResponse;
import com.lantalio.qav.webview.PluginAnnotation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QavPlugin implements HyPlugin {

    @Override
    public void onCreate() {

    }

    @PluginAnnotation(name = "qav.send")
    @Override
    public void receiveJsMsg(JSResponse jsResponse, String api) {
        if ("qav.send".equals(api) && jsResponse != null) {
            try {
                ContextParam contextParam = jsResponse.getContextParam();
                if (contextParam != null) {
                    JSONObject obj = contextParam.data;
                    if (obj != null) {
                        String id = obj.optString("id");
                        // The order matters: a "data:" id becomes an MD5 first, and only other ids
                        // are URL-trimmed.
                        id = QavManager.processId(id);
                        id = QavManager.clearUrlQuery(id);
                        QAVLog_H5.logView(QAV.getContext(),
                                obj.optString("type"),
                                obj.optString("index"), id,
                                obj.optString("xpath"),
                                getResult(contextParam.hyView,obj.optString("text")));
                        jsResponse.success(new JSONObject());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading or logging replies with code -1 and the exception
                // message.
                jsResponse.error(-1, e.getMessage(), new JSONObject());
            }
        }
    }

    @Override
    public void onDestory() {

    }

    /**
     * Parses result as a JSON array; if it is not valid JSON, this returns whatever was appended
     * before the failure, possibly "".
     */
    private String getResult(WebView webView,String result) {
        StringBuilder resultBuilder = new StringBuilder();
        try {
            JSONArray array = new JSONArray(result);
            for (int index = 0; index < array.length(); index++) {
                String t = array.getString(index);
                if (!TextUtils.isEmpty(t)) {
                    String rdesc = Html.fromHtml(t).toString();
                    rdesc = QAVLog.replace(rdesc);
                    // Texts longer than 16 characters after cleaning are replaced by a key from
                    // Keygen, seeded with their MD5.
                    if (rdesc.length() > 16) {
                        rdesc = Keygen.getHashWithRules(webView, rdesc, Keygen.getMD5(rdesc));
                    }
                    // The separator goes only between entries, so ["a","","b"] gives "a:b".
                    if (resultBuilder.length() != 0) {
                        resultBuilder.append(":");
                    }
                    resultBuilder.append(rdesc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultBuilder.toString();
    }
}
