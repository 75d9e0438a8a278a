/*
 * Carries one page-initiated call from Bridge.receive to PluginManager, with the bridge and
 * WebView needed to send the answer back.
 */
package com.lantalio.qav.webview;

import android.webkit.WebView;

import org.json.JSONObject;

public class ContextParam {
	/**
	 * 接收该消息的 bridge，用于回传响应
	 */	
	public IBridge bridge = null;
	
	/**
	 * 该ID属性对应于callbackId数值
	 */
	public String id = null;
	
	public WebView hyView = null;
	
	/**
	 * 具体业务限制的传递值
	 */	
	public JSONObject data = null;
	
	/**
	 * 网页调用原生插件方法的方法名
	 */	
	public String handlerName = null;
	
}
