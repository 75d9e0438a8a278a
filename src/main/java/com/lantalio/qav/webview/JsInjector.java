/*
 * Injects the JavaScript bridge into each page a WebView loads and confirms it took. start opens a
 * new page and increments pageIndex; progress above a threshold triggers injection. The script
 * reports readiness plus pageIndex, through evaluateJavascript's callback or through a prompt
 * routed by isBridgeMsg. Failed reports retry, and once finish has run a failed check loads the
 * bridge directly.
 */
package com.lantalio.qav.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lantalio.qav.logger.Timber;

public class JsInjector {
	public static boolean moreThanJELLY_BEAN_MR2 = android.os.Build.VERSION.SDK_INT > 18;

	/**
	 * Status runs INIT, START, INJECTING, FINISH, READY; the numeric order matters because checks
	 * compare with < and >.
	 */
	private final int INIT = 0;
	private int status = INIT;
	private final int START = 1;
	private final int INJECTING = 3;
	private final int FINISH = 4;
	private final int READY = 5;

	private final String readyName = "__QAVWebViewJsBridgeReady__";
	private final String jsReadyProtocol = "__QAVjsbridgeready__";
	private int pageIndex = 0;

	/**
	 * Injection begins once progress exceeds 9 on API above 18, or 39 on older ones.
	 */
	private int limitNum = moreThanJELLY_BEAN_MR2 ? 9 : 39;

	private String jsBridge;

	private IBridge ibridge;

	private final boolean SDK_19_FLG = android.os.Build.VERSION.SDK_INT >= 19;

	private WebView webView = null;

	private final String locationCheckCodeForJs;

	public JsInjector(String jsBridge, IBridge ibridge, WebView webview) throws Exception {
		if (TextUtils.isEmpty(jsBridge)) {
			throw new Exception("jsBridge string is empty");
		}
		this.jsBridge = jsBridge;
		this.ibridge = ibridge;
		this.webView = webview;

		// The bridge runs only when the page is not about:blank, and the ready variable records
		// whether it ran.
		locationCheckCodeForJs = ";(function(){var fuck=(location.href!=='about:blank');if(fuck){" + jsBridge + "}" + readyName + "=fuck})();";
	}

	private String getInjectJs() {
		return "javascript:" + locationCheckCodeForJs;
	}

	@TargetApi(19)
	private void injectAfter19() {
		webView.evaluateJavascript(";(function(){" + locationCheckCodeForJs + " return " + readyName + "+'|" + pageIndex + "'})()",
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						changeStatus(-1, s);
					}
				});
	}

	private void injectWithCheck() {
		status = INJECTING;
		if (SDK_19_FLG) {
			try {
				injectAfter19();
				return; //如果抛异常了，再试一次injectBefore19
			} catch (Error e) {}
		}
		injectBefore19();
	}

	private void injectBefore19() {
		// Without evaluateJavascript, the result returns through prompt with jsReadyProtocol as
		// the default text, which isBridgeMsg routes to checkJsReturnValue.
		webView.loadUrl(getInjectJs() + ";void(prompt(" + readyName + "+'|" + pageIndex + "','" + jsReadyProtocol + "'))");
	}

	private synchronized void changeStatus(int progressNum, String s) {
		if (status > FINISH) {
			return;
		}
		if (progressNum > -1) {
			Timber.i("changeStatus:" + progressNum + " status:" + status);
			if (status == START) {
				injectWithCheck();
			}
		} else {
			checkJsReturnValue(s);
		}
	}

	private void checkJsReturnValue(String s) {
		Timber.i("checkJsReturnValue:" + s + " status:" + status + " pageIndex:" + pageIndex);
		if (status < INJECTING) {
			return;
		}
		// A null or malformed result counts as false for page 0, and quotes from
		// evaluateJavascript's JSON encoding are stripped; e.g. "\"true|2\"" gives true and 2.
		s = s != null && s.contains("|") ? s : "false|0";
		s = s.replaceAll("\"", "");
		String[] res = s.split("\\|", -1);

		Timber.i("return value res0:" + res[0] + " res1:" + res[1]);
		// A success naming an older pageIndex counts as a miss, so a late answer from a previous
		// page cannot mark this one ready.
		if ("true".equals(res[0]) && String.valueOf(pageIndex).equals(res[1])) {
			status = READY;
		} else if (status == FINISH) {
			// After finish, a failed check loads the bridge directly and sets READY, which also
			// stops the retries.
			lastInject();
		}
		if(status!=READY)
		injectWithCheck();
		Timber.i("checkJsReturnValue end:" + status);
	}

	private void lastInject() {
		webView.loadUrl("javascript:" + jsBridge);
		status = READY;
	}

	public void start(String url) {
		Timber.i("pagestart:" + url);
		status = START;
		pageIndex++;
		Timber.i("pagestart after pageIndex:" + pageIndex);
	}

	public void progress(int progressNum) {
		if (status <= INIT) {
			return;
		}
		if (progressNum > limitNum)
			changeStatus(progressNum, null);
	}

	public boolean isBridgeMsg(String defaultValue, String message) {
		boolean res = true;

		Timber.i("defaultValue:" + defaultValue + " isBridgeMsg:" + message);
		if ("__QAVbridge__".equals(defaultValue))
			ibridge.receive(webView, message);
		else if (jsReadyProtocol.equals(defaultValue))
			checkJsReturnValue(message);
		else
			res = false;

		return res;
	}

	public void finish() {
		Timber.i("pagefinish start:" + status);
		if (status == START) {
			lastInject();
		} else if (status == INJECTING) {
			status = FINISH;
		}
		Timber.i("pagefinish end:" + status);
	}

}
