/*
 * Exercises the WebView side of QAV on Robolectric's ShadowWebView. WebManager sets clients that
 * inject the bridge script, JS prompts carry JSON messages to plugins, and answers come back as
 * loaded URLs that the shadow keeps. The tests check that qav.send records a QAVLog line and that
 * a project plugin with the same handler name wins over the global one. They also check that
 * QavManager.process sends qav.look and passes the page's reply to a listener, and that the id and
 * URL helpers strip queries and hash data URLs. Answers are checked only after the main looper is
 * idled.
 */
package com.lantalio.qav.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.QAV;
import com.lantalio.qav.QavTestSupport;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.webview.qav.QavManager;
import com.lantalio.qav.webview.qav.QavPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private static final String URL = "http://page.example/list.html";

    private Application app;
    private QAVLog log;
    private WebView webView;
    private ShadowWebView shadow;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        QAV qav = QavTestSupport.make(app);
        qav.startTrace();
        log = QAVLog.getInstance(app);
        webView = new WebView(app);
        shadow = shadowOf(webView);
    }

    /**
     * Sends a message through the chrome client's onJsPrompt, using the bridge's default value,
     * then idles the main looper so the answer is loaded; the result callback ignores the reply.
     */
    private boolean prompt(String message) {
        boolean handled = shadow.getWebChromeClient().onJsPrompt(webView, URL, message, "__QAVbridge__", new JsPromptResult(result -> {
        }));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void loadUrlSetsTheHelperWhichInjectsTheScriptsAndHandsCallsOn() {
        String[] started = new String[1];
        // The app's own client is kept behind QAV's, so onPageStarted still reaches it, as the
        // last assertion shows.
        WebManager.setWebViewClient(webView, new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                started[0] = url;
            }
        });
        WebManager.loadUrl(webView, URL);
        assertEquals(URL, shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageStarted(webView, URL, null);
        shadow.getWebChromeClient().onProgressChanged(webView, 50);

        // After page start and a progress change, the last evaluated JavaScript holds the bridge
        // script with its qav.send and qav.look handlers.
        String injected = shadow.getLastEvaluatedJavascript();
        assertTrue(injected.contains("window.QAVWebViewJsBridge = {"));
        assertTrue(injected.contains("callHandler('qav.send'"));
        assertTrue(injected.contains("registerHandler('qav.look'"));
        assertEquals(URL, started[0]);

        // A script that throws answers the readiness check with "null", and the check is made again.
        assertTrue(shadow.getWebChromeClient().onJsPrompt(webView, URL, "null", "__QAVjsbridgeready__", new JsPromptResult(result -> {
        })));
    }

    @Test
    public void aSendPromptIsRecordedAndAnswered() throws Exception {
        WebManager.loadUrl(webView, URL);
        // The id has a query and a hash with its own query. The key keeps the hash, drops both
        // queries, and loses the colon after "http", leaving ":" only between the page and the
        // xpath.
        JSONObject data = new JSONObject().put("type", "click").put("index", "2")
                .put("id", URL + "?from=home#hotel?x=1").put("xpath", "/html[1]/body[1]/a[3]")
                .put("text", "[\"Hotel A\",\"\",\"Book\"]");

        assertTrue(prompt(new JSONObject().put("handlerName", "qav.send").put("callbackId", "js_1").put("data", data).toString()));

        String[] record = log.pop().trim().split("\\|", -1);
        assertEquals("click", record[1]);
        assertEquals("2", record[2]);
        assertEquals("http//page.example/list.html#hotel:/html[1]/body[1]/a[3]", record[3]);
        assertEquals("-1", record[4]);
        // The text arrives as a JSON array; empty entries are skipped and the rest are joined with
        // ":".
        assertEquals("Hotel A:Book", record[5]);
        // The answer is loaded as a URL whose JSON names the caller's callback id as responseId.
        String answer = shadow.getLastLoadedUrl();
        assertTrue(answer, answer.contains("\"responseId\":\"js_1\""));
        assertTrue(answer, answer.contains("\"ret\":true"));

        // A handler name that no plugin claims is answered with errcode -1 and logs nothing.
        prompt("{\"handlerName\":\"qav.none\",\"callbackId\":\"js_2\",\"data\":{}}");
        assertTrue(shadow.getLastLoadedUrl().contains("\"errcode\":-1"));
        assertEquals(0, log.getCount());
    }

    @Test
    public void aProjectPluginShadowsAGlobalOneOfTheSameName() throws Exception {
        // The global plugin and the project plugin both claim qav.send by annotation; the project
        // one must be the one that answers.
        PluginManager.addGlobalPlugin(QavPlugin.class.getName());
        PluginManager manager = new PluginManager();
        manager.addPlugin(ProjectSendPlugin.class.getName());

        new Bridge(manager).receive(webView, "{\"handlerName\":\"qav.send\",\"callbackId\":\"js_3\",\"data\":{\"id\":\"x\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadow.getLastLoadedUrl().contains("\"by\":\"project\""));
        assertEquals(0, log.getCount());
    }

    @Test
    public void processSendsLookAndThePagesReplyReachesTheListener() throws Exception {
        WebManager.loadUrl(webView, URL);
        String[] result = new String[1];
        // process() sends a qav.look request whose callback id starts with "native"; the reply
        // below uses that id as its responseId.
        new QavManager().process(webView, "{\"id\":\"" + URL + "\"}", r -> result[0] = r);
        shadowOf(Looper.getMainLooper()).idle();

        String request = shadow.getLastLoadedUrl();
        assertTrue(request, request.contains("\"handlerName\":\"qav.look\""));
        Matcher callbackId = Pattern.compile("\"callbackId\":\"(native[^\"]+)\"").matcher(request);
        assertTrue(request, callbackId.find());

        prompt("{\"responseId\":\"" + callbackId.group(1) + "\",\"responseData\":{\"list\":[{\"xpath\":\"/html[1]\"}]}}");
        // The listener receives responseData as JSON text, with "/" written as "\/".
        assertEquals("{\"list\":[{\"xpath\":\"\\/html[1]\"}]}", result[0]);
    }

    @Test
    public void idsAndUrlsKeepTheirRules() {
        String dataId = "data:image/png;base64,AAAA";
        // A data: URL is replaced by its MD5; other ids pass through unchanged.
        assertEquals(Keygen.getMD5(dataId), QavManager.processId(dataId));
        assertEquals(URL, QavManager.processId(URL));
        // clearUrlQuery turns null into "" and drops the query, plus anything after "?" or "&"
        // inside the hash: "p?a=1#f?b=2" gives "p#f".
        assertEquals("", QavManager.clearUrlQuery(null));
        assertEquals("http://h.example/p#f", QavManager.clearUrlQuery("http://h.example/p?a=1#f?b=2"));
        assertEquals("http://h.example/p#f", QavManager.clearUrlQuery("http://h.example/p#f&b=2"));
    }

    /**
     * Registered only with the project manager; it answers success with by=project, or error -1 if
     * building the JSON fails.
     */
    public static class ProjectSendPlugin implements HyPlugin {
        @Override
        public void onCreate() {
        }

        @PluginAnnotation(name = "qav.send")
        @Override
        public void receiveJsMsg(JSResponse jsResponse, String api) {
            try {
                jsResponse.success(new JSONObject().put("by", "project"));
            } catch (Exception e) {
                jsResponse.error(-1, e.getMessage(), null);
            }
        }

        @Override
        public void onDestory() {
        }
    }
}
