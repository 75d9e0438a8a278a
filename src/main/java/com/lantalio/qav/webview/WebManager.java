/*
 * Wraps WebView loading so that each page gets a JS bridge helper before the real load happens.
 * For an android WebView, init creates a WebViewHelper per distinct url or data string, keyed
 * first by the WebView's hashCode and then by that string, and builds it from three bundled script
 * assets plus the shared iBridge. Other view objects are forwarded by reflection to a method of
 * the same name. The client setters store clients on the WebItem so helpers created later get them
 * and push them to helpers already created. The static block registers QavPlugin as a global
 * plugin when the class is first used.
 */
package com.lantalio.qav.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantalio.qav.QAV;
import com.lantalio.qav.uelog.QavListListener;
import com.lantalio.qav.webview.qav.QavPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebManager {

	/**
	 * Key is the decimal string of WebView.hashCode(); entries are never removed here and the map
	 * is not synchronized.
	 */
	private static Map<String, WebItem> webItems = new HashMap<String, WebItem>();// webViewHashCode{url,WebViewHelper}

	/**
	 * One bridge and one PluginManager serve every WebView, so project plugins are shared across
	 * all of them.
	 */
	public static IBridge iBridge = new Bridge(new PluginManager());

	static {
		// 注册js全局插件
		// 1.QavPlugin.class
		List<String> plugins = new ArrayList<String>();
		plugins.add(QavPlugin.class.getName());
		PluginManager.addGlobalPlugins(plugins);
	}

	/**
	 * init runs before loadUrl so the helper and its clients are in place before the page starts
	 * loading.
	 */
	public static void loadUrl(Object webView, String url) {
		if (webView instanceof WebView) {
			// 1.初始化QavPlugin
			init((WebView) webView, url);
			// 内核的实现
			((WebView) webView).loadUrl(url);
		} else {
			QavListListener.invokeMethod(webView, "loadUrl", new Class[] { String.class }, url);
		}

	}

	public static void loadUrl(Object webView, String url, Map<String, String> additionalHttpHeaders) {
		if (webView instanceof WebView) {
			// 1.初始化QavPlugin
			init((WebView) webView, url);
			// 内核的实现
			((WebView) webView).loadUrl(url, additionalHttpHeaders);
		} else {
			QavListListener.invokeMethod(webView, "loadUrl", new Class[] { String.class, Map.class }, url,
					additionalHttpHeaders);
		}
	}

	public static void postUrl(Object webView, String url, byte[] postData) {
		if (webView instanceof WebView) {
			// 1.初始化QavPlugin
			init((WebView) webView, url);
			// 内核的实现
			((WebView) webView).postUrl(url, postData);
		} else {
			QavListListener.invokeMethod(webView, "postUrl", new Class[] { String.class, byte[].class }, url, postData);
		}
	}

	/**
	 * The data string itself is used as the helper key.
	 */
	public static void loadData(Object webView, String data, String mimeType, String encoding) {
		if (webView instanceof WebView) {
			// 1.初始化QavPlugin
			init((WebView) webView, data);
			// 内核的实现
			((WebView) webView).loadData(data, mimeType, encoding);
		} else {
			QavListListener.invokeMethod(webView, "loadData", new Class[] { String.class, String.class, String.class },
					data, mimeType, encoding);
		}
	}

	public static void loadDataWithBaseURL(Object webView, String baseUrl, String data, String mimeType,
			String encoding, String historyUrl) {
		// The key is the plain concatenation, e.g. "base" + "<p>hi</p>" gives "base<p>hi</p>"; a
		// null baseUrl adds the text "null".
		if (webView instanceof WebView) {
			// 1.初始化QavPlugin
			init(((WebView) webView), baseUrl + data);
			// 内核的实现
			((WebView) webView).loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		} else {
			QavListListener.invokeMethod(webView, "loadDataWithBaseURL", new Class[] { String.class, String.class,
					String.class, String.class, String.class }, baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	public static void setWebViewClient(Object webView, WebViewClient webViewClient) {
		if (webView instanceof WebView) {
			String webViewFlag = "" + ((WebView) webView).hashCode();
			Collection<WebViewHelper> webViewHelpers;
			// A known WebView gets the new client pushed to every existing helper; an unknown one
			// gets a WebItem that only stores it for helpers made later.
			if (webItems.containsKey(webViewFlag)) {
				WebItem webItem = webItems.get(webViewFlag);
				webItem.setWebViewClient(webViewClient);
				Map<String, WebViewHelper> urlmap = webItem.getUrlMap();
				webViewHelpers = urlmap.values();
				for (WebViewHelper helper : webViewHelpers) {
					// 设置WebViewClient
					helper.setWebViewClient(webViewClient);
				}
			} else {
				WebItem webItem = new WebItem();
				webItem.setWebViewClient(webViewClient);
				webItems.put(webViewFlag, webItem);
			}
		} else {
			QavListListener.invokeMethod(webView, "setWebViewClient", new Class[] { WebViewClient.class }, webViewClient);
		}

	}

	public static void setWebChromeClient(Object webView, WebChromeClient webChromeClient) {
		if (webView instanceof WebView) {
			String webViewFlag = "" + ((WebView) webView).hashCode();
			Collection<WebViewHelper> webViewHelpers;
			if (webItems.containsKey(webViewFlag)) {
				WebItem webItem = webItems.get(webViewFlag);
				webItem.setWebChromeClient(webChromeClient);
				Map<String, WebViewHelper> urlmap = webItem.getUrlMap();
				webViewHelpers = urlmap.values();
				for (WebViewHelper helper : webViewHelpers) {
					// 设置WebChromeClient
					helper.setWebChromeClient(webChromeClient);
				}
			} else {
				WebItem webItem = new WebItem();
				webItem.setWebChromeClient(webChromeClient);
				webItems.put(webViewFlag, webItem);
			}
		} else {
			QavListListener.invokeMethod(webView, "setWebChromeClient", new Class[] { WebChromeClient.class },
					webChromeClient);
		}

	}

	private static void init(WebView webView, String url) {
		// 获得所有js
		if (!TextUtils.isEmpty(url) && !url.startsWith("javascript:")) {
			String webViewFlag = "" + webView.hashCode();
			if (webItems.containsKey(webViewFlag)) {
				WebItem webItem = webItems.get(webViewFlag);
				Map<String, WebViewHelper> urlMap = webItem.getUrlMap();
				// Loading the same url again on the same WebView reuses its helper.
				if (!urlMap.containsKey(url)) {
					initWebViewHelper(webView, url, webItem, urlMap);
				}
			} else {
				WebItem webItem = new WebItem();
				webItems.put(webViewFlag, webItem);
				Map<String, WebViewHelper> urlMap = webItem.getUrlMap();
				initWebViewHelper(webView, url, webItem, urlMap);
			}

		}
	}

	private static void initWebViewHelper(WebView webView, String url, WebItem webItem,Map<String, WebViewHelper> urlMap) {
		WebViewHelper webViewHelper;
		try {
			// Scripts are joined with ";" in fixed order: bridge first, then qav_v1, then
			// qav_look_v1.
			webViewHelper = new WebViewHelper(webView, iBridge, getFromAssets(QAV.getContext(),
					"bridge-qav-android.min.js")
					+ ";" + getFromAssets(QAV.getContext(), "qav_v1.js")+ ";" + getFromAssets(QAV.getContext(), "qav_look_v1.js"));
			// The entry is added only after the constructor succeeds, so a failed build leaves no
			// entry and the next load of that url tries again.
			urlMap.put(url, webViewHelper);
			// 设置WebViewClient
			webViewHelper.setWebViewClient(webItem.getWebViewClient());
			// 设置WebChromeClient
			webViewHelper.setWebChromeClient(webItem.getWebChromeClient());


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lines are re-joined with "\n", adding a trailing newline; a missing or unreadable asset
	 * prints the error and returns whatever was read, possibly an empty string.
	 */
	private static String getFromAssets(Context context, String fileName) {
		StringBuilder result = new StringBuilder();
		try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader)) {

			String line = "";
			while ((line = bufReader.readLine()) != null) {
				result.append(line);
				result.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

}
