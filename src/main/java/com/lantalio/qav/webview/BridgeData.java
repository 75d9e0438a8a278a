/*
 * Builds the JSON envelopes the bridge exchanges with the page: requests carry handlerName with
 * optional callbackId and data, and responses put a ret flag, optional error fields and data under
 * responseData beside responseId. One shared instance comes from getInstance.
 */
package com.lantalio.qav.webview;

import android.text.TextUtils;

import com.lantalio.qav.logger.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeData {
	private static BridgeData bridgeData = null;
	private static Object object = new Object();
	public static BridgeData getInstance(){
		// The lock is taken only while the instance is still null.
		if(bridgeData==null){
			synchronized (object) {
				if(bridgeData==null)
					bridgeData = new BridgeData();
			}
		}
		return bridgeData;
	}
	
	public JSONObject requestJson(String handlerName , String callbackId , JSONObject data){
		JSONObject call =  new JSONObject();
		try {
			// An empty callbackId or null data is left out of the request entirely.
			if(!TextUtils.isEmpty(callbackId))
				call.put("callbackId", callbackId);
			if(data!=null)
				call.put("data", data);
			call.put("handlerName", handlerName);
		} catch (JSONException e) {
			Timber.e(e.getMessage());
		}
		return call;
	}
	
	public JSONObject responseSuccess(String responseId , JSONObject data){
		JSONObject call =  new JSONObject();
		JSONObject newData = new JSONObject();
		try {
			newData.put("ret",true);
			// put with null data removes the key, so a null payload gives a responseData without a
			// data field.
			newData.put("data",data);
			call.put("responseData", newData);
			call.put("responseId", responseId);
		} catch (JSONException e) {
			Timber.e(e.getMessage());
		}
		return call;
	}
	
	public JSONObject responseFail(String responseId , int errcode , String errmsg , JSONObject data){
		JSONObject newData = new JSONObject();
		JSONObject call =  new JSONObject();
		try {
			newData.put("ret",false);
			newData.put("errcode",errcode);
			newData.put("errmsg",errmsg);
			newData.put("data",data);
			
			call.put("responseData", newData);
			call.put("responseId", responseId);
		} catch (JSONException e) {
			Timber.e(e.getMessage());
		}
		return call;
	}
}
