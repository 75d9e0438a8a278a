/*
 * Carries JSON messages between native code and a WebView page. Outgoing calls are wrapped by
 * BridgeData, escaped into a single-quoted argument of QAVWebViewJsBridge._android2js and run by
 * loadUrl on the handler's thread; requestTo also files its INativeResponse under a fresh callback
 * id. Incoming text in receive either carries a responseId, which removes and fires the filed
 * listener, or is a page call handed to PluginManager as a ContextParam, answered later through
 * response.
 */
package com.lantalio.qav.webview;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lantalio.qav.logger.Timber;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Bridge implements IBridge {
	private static final String ID_PREFIX = "native";
	private PluginManager pluginManager = null;
	/**
	 * Bound to the constructing thread's Looper, so Bridge must be built on a thread that has one;
	 * all script runs there.
	 */
	private Handler handler = new Handler();
	private BridgeData bridgeData = BridgeData.getInstance();
	/**
	 * Synchronized because puts happen on the handler's thread while removes happen on whichever
	 * thread calls receive.
	 */
	private Map<String , INativeResponse> notifys = Collections.synchronizedMap(new HashMap<String, INativeResponse>());
	
	public Bridge(PluginManager pm){
		pluginManager = pm;
	}

	@Override
	public void receive(WebView hyView, String message) {
		ContextParam ctxParam = new ContextParam();
		try {
			JSONObject jObject = new JSONObject(message);
			String responseId = jObject.optString("responseId");
			String handlerName = jObject.optString("handlerName");
			JSONObject responseData = jObject.optJSONObject("responseData");
			// A reply to a native request: removing the listener before use makes a repeated
			// responseId do nothing, and an unknown id is only logged.
			if(!TextUtils.isEmpty(responseId)){
				INativeResponse pluginListener = notifys.remove(responseId);
				Timber.i("responseId:"+responseId+".....plugin="+pluginListener);
				Timber.i("移除 INativeResponse = "+pluginListener);
				if(pluginListener!=null){
					pluginListener.receive(responseData);
				}
			}else{
				// A page-initiated call; its callbackId becomes ctxParam.id so the plugin can
				// answer through response.
				ctxParam.id = jObject.optString("callbackId");
				ctxParam.data = jObject.optJSONObject("data");
				ctxParam.hyView = hyView;
				ctxParam.handlerName = handlerName;
				ctxParam.bridge = this;
				pluginManager.receiveMessge(ctxParam);
				Timber.i("CALLBACK_ID data:" + ctxParam.data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void sendTo(WebView hyView, String handlerName, JSONObject data) {
		// A fresh id is still placed in the message, but no listener is filed, so any reply to it
		// is dropped in receive.
		String jscode = formatSendMsg(handlerName, getCallbackId(), data);
		evaluateJavascript(jscode, null, hyView, null);
	}
	@Override
	public void response(String responseId, boolean ret, int errcode, String errmsg, JSONObject data, WebView hyView) {
		// Replaces data with the full envelope, nesting the caller's object under
		// responseData.data.
		data = ret ? bridgeData.responseSuccess(responseId, data) : bridgeData.responseFail(responseId, errcode, errmsg, data);
		evaluateJavascript(getInvokeJsString(data.toString()), null, hyView, null);
	}

	@Override
	public void requestTo(String handlerName, WebView hyView, INativeResponse res, JSONObject data) {
		String callbackId = getCallbackId();
		String jscode = formatSendMsg(handlerName, callbackId, data);
		evaluateJavascript(jscode, callbackId, hyView, res);
	}
	
	@Override
	public void sendTo(WebView hyView, String handlerName, JSONObject data, String addJavascriptCode) {
		String jscode = formatSendMsg(handlerName, getCallbackId(), data);
		if (!TextUtils.isEmpty(addJavascriptCode)) {
			jscode += addJavascriptCode;
		}
		evaluateJavascript(jscode, null, hyView, null);
	}

	@Override
	public void requestTo(String handlerName, WebView hyView, INativeResponse res, JSONObject data, String addJavascriptCode) {
		String callbackId = getCallbackId();
		String jscode = formatSendMsg(handlerName, callbackId, data);
		if (!TextUtils.isEmpty(addJavascriptCode)) {
			jscode += addJavascriptCode;
		}
		evaluateJavascript(jscode, callbackId, hyView, res);
	}

	private String getCallbackId(){
		return ID_PREFIX + UUID.randomUUID().toString();
	}
	
	private String formatSendMsg(String handleName , String callbackId , JSONObject data){
		JSONObject invokeJs = bridgeData.requestJson(handleName, callbackId, data);
		String msg = json2String(invokeJs);
		return getInvokeJsString(msg);
	}
	
	/**
	 * The listener is filed inside the posted Runnable before loadUrl runs, so it is registered
	 * before the script can reply; a null hyView still files it but runs nothing.
	 */
	private void evaluateJavascript(final String JavascriptCode , final String callbackId , final WebView hyView ,  final INativeResponse response) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(response!=null){
					response.start();
					Timber.i("callbackId:"+callbackId+"..res="+response);
					notifys.put(callbackId, response);
				}
				if (hyView != null) {
					Timber.i("添加 INativeResponse = " + response + "; callbackId" + callbackId);
					try {
						hyView.loadUrl("javascript:void function(){" + JavascriptCode + "}()");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private String json2String(JSONObject json){
		String result = "";
		if(json!=null){
			result = json.toString();
		}
		return result;
	}
	
	
	private String getInvokeJsString(String msg) {
		// Example: message {"a":"it's"} yields
		// window.QAVWebViewJsBridge&&QAVWebViewJsBridge._android2js&&QAVWebViewJsBridge._android2js('{"a":"it\'s"}');
		// nothing runs if the page lacks the bridge.
		return "window.QAVWebViewJsBridge" + "&&QAVWebViewJsBridge._android2js" + "&&" + "QAVWebViewJsBridge._android2js" + String.format("('%s')", doubleEscapeString(msg)) + ";";
	}
	/**
	 * Escapes quote, backslash, form feed, newline and carriage return so the JSON stays one valid
	 * single-quoted JavaScript string; null or empty input is returned unchanged.
	 */
	private String doubleEscapeString(String javascript) {
	    if(!TextUtils.isEmpty(javascript)) {
	        int length = javascript.length();
	        StringBuilder sb = new StringBuilder(length * 2);
	        for(int i = 0; i < length; i++) {
	            char c = javascript.charAt(i);
	            switch(c) {
	                case '\'':
	                    sb.append("\\'");
	                    break;
	                case '\\':
	                    sb.append("\\\\");
	                    break;
	                case '\f':
	                    sb.append("\\f");
	                    break;
	                case '\n':
	                    sb.append("\\n");
	                    break;
	                case '\r':
	                    sb.append("\\r");
	                    break;
	                default:
	                    sb.append(c);
	            }
	        }
	        javascript = sb.toString();
	    }
	    return javascript;
	}

	@Override
	public void destory() {
		// Drops pending listeners without notifying them.
		notifys.clear();
	}
}
