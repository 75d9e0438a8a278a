package com.lantalio.qav.webview;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 注意：调用sendTo，请把callbackId的插入当做底层，不要传递callbackId
 *
 */
public interface IBridge {
	/**
	 * 来自前端交互（以回调形式）
	 * @param hyView  webview组件
	 * @param message  JS
	 */
	public void receive(WebView hyView, String message);
	
	/**
	 * 调用前端的方法
	 * @param hyView
	 * @param handlerName
	 * @param data
	 */
	public void sendTo(WebView hyView, String handlerName, JSONObject data);
	
	/**
	 * 调用前端的方法
	 * @param hyView
	 * @param handlerName
	 * @param data
	 * @param addJavascriptCode  增加其他js代码
	 */
	public void sendTo(WebView hyView, String handlerName, JSONObject data , String addJavascriptCode);
	
	/**
	 * 调用前端的方法（以回调形式）
	 * @param handlerName
	 * @param hyView
	 * @param resNative
	 * @param data
	 */
	public void requestTo(String handlerName, WebView hyView, INativeResponse resNative, JSONObject data);
	
	/**
	 * 插入js
	 * @param handlerName
	 * @param hyView
	 * @param resNative
	 * @param data
	 * @param addJavascriptCode  增加其他js代码
	 */
	public void requestTo(String handlerName, WebView hyView, INativeResponse resNative, JSONObject data , String addJavascriptCode);
	
	
	
	
	
	/**
	 * 将JS主动请求的回调传给JS
	 * @param responseId
	 *            相关联的id
	 * @param ret 是否成功 
	 * @param errCode 错误码
	 * @param errMessage 提示信息
	 * @param jsonObject 
	 * @param hyView 
	 */
	public void response(String responseId , boolean ret , int errCode , String errMessage, JSONObject jsonObject, WebView hyView);
	
	
	
	/**
	 * 释放资源：主要释放内存占用
	 */
	public void destory();
}
