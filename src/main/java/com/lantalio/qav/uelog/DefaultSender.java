/*
 * Uploads recorded user-event log files to a log service and fetches upload-count limits from it,
 * all through Pitcher requests. Construction starts a background thread that requests the log
 * configuration and, on status 0, passes its min and maxUp values to QAV.setLogC. sendLog must run
 * off the main thread; each call uploads at most the oldest eligible file, together with the JSON
 * from getCparam, and deletes it only after a successful response. getPitcher builds every request
 * with one header and a debug or release proxy chosen by QAV.isDebug.
 */
package com.lantalio.qav.uelog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.lantalio.qav.QAV;
import com.lantalio.qav.logger.Timber;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import qunar.lego.utils.FormPart;
import qunar.lego.utils.HttpHeader;
import qunar.lego.utils.Pitcher;
import qunar.lego.utils.PitcherResponse;

public class DefaultSender extends QAVSender {
    static final String HOST_PATH = "http://log.example/api/log/androidUeLog";
    static final String HOST_PATH_DEBUG = "http://log-beta.example:9088/api/log/androidUeLog";
    final String LogControlerUrl = "http://log.example/api/log/logConfig";
    final String LogControlerUrl_DEBUG = "http://log-beta.example:9088/api/log/logConfig";
    private static final String debugProxyPath = "http://proxy-beta.example/pitcher-proxy";
    private static final String pitcherProxyPath = "http://proxy.example/pitcher-proxy";
    /**
     * Shared by all instances: names of files with an upload in progress, so a call whose oldest
     * file is listed returns without sending.
     */
    static List<String> sendingList = new ArrayList<String>();

    public DefaultSender() {
        requestControl();
    }

    public void requestControl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FormPart> formParts = new ArrayList<FormPart>();
                // The thread's only effect is the call to QAV.setLogC; the request carries an
                // empty form.
                Pitcher pitcher = getPitcher(QAV.getContext(), QAV.isDebug() ? LogControlerUrl_DEBUG : LogControlerUrl, formParts);
                PitcherResponse response = pitcher.request();
                // A response is used only when it exists, has a code below 400 and carries no
                // exception; anything else is dropped silently.
                if (response != null && response.respcode < 400 && response.e == null) {
                    if (response.content != null) {
                        try {
                            String result = new String(response.content, "utf-8");
                            Timber.i(result);
                            JSONObject jobj = new JSONObject(result);
                            // A status other than 0, or a missing one read as -1, keeps the
                            // current limits.
                            if (jobj.optInt("status", -1) != 0) return;
                            JSONObject data = jobj.optJSONObject("data");
                            if (data != null && data.optJSONObject("log") != null) {
                                JSONObject log = data.optJSONObject("log");
                                // Missing keys fall back to the QAV defaults, e.g. a log object
                                // holding only min 5 sets 5 and MAX_UPLOAD_COUNT.
                                QAV.setLogC(log.optInt("min", QAV.UELOG_UPLOAD_COUNT), log.optInt("maxUp", QAV.MAX_UPLOAD_COUNT));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected String getCparam(Context context) {
        // A missing pid throws before any field is built; later failures are only logged, leaving
        // the fields put so far in the returned JSON.
        if (TextUtils.isEmpty(QAV.getPid())) {
            throw new RuntimeException("pid 不能为空");
        }
        JSONObject jobj = new JSONObject();
        try {
            String pkgName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            jobj.put("vid", packageInfo.versionCode);
            jobj.put("vname", packageInfo.versionName);
            if (!TextUtils.isEmpty(QAV.getCid())) jobj.put("cid", QAV.getCid());
            jobj.put("uid", AndroidUtils.getIMEI(context));
            jobj.put("model", android.os.Build.MODEL);
            jobj.put("osVersion", Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
            jobj.put("pkg", pkgName);
            jobj.put("pid", QAV.getPid());
            jobj.put("ma", AndroidUtils.getMac());
            jobj.put("adid", AndroidUtils.getADID(context));
            jobj.put("nt", AndroidUtils.getApnName(context));
            jobj.put("mno", AndroidUtils.getSimOperator(context));
            jobj.put("tsv", String.valueOf(context.getApplicationInfo().targetSdkVersion));
            jobj.put("ke", String.valueOf(System.currentTimeMillis()));
        } catch (Exception ignore) {
            Timber.e(ignore, ignore.getMessage());
        }
        return jobj.toString();
    }

    @Override
    public void sendLog(final Context context, File logFileDir) {
        if (!isNetworkConnected(context) || logFileDir.list().length == 0) return;
        // The upload waits on the network request, so calls from the main thread are rejected with
        // an exception.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Count sendLog on Main Thread!");
        }

        String[] files = logFileDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean isMatch = false;
                try {
                    // Eligible files are named by a positive long and are under 2 * 1024 * 1024 =
                    // 2097152 bytes; a name like "abc" throws inside, is caught and excluded, as
                    // is "0".
                    isMatch = (Long.parseLong(filename) > 0 && new File(dir, filename).length() < 2 * 1024 * 1024);
                } catch (Exception e) {
                }
                return isMatch;
            }
        });
        // Sorting is by string, so "9" sorts after "10"; among names with equal digit counts the
        // smallest number comes first.
        Arrays.sort(files);
        if (files.length > 0 && !sendingList.contains(files[0])) {
            PitcherResponse response;
            Timber.d("UELogDir length = " + files.length);
            String item = files[0];
            // The name is listed before the request and removed afterwards whatever the outcome.
            sendingList.add(item);
            ArrayList<FormPart> formParts = new ArrayList<FormPart>();
            formParts.add(new FormPart("c", getCparam(context)));
            formParts.add(new FormPart("ue", new File(logFileDir, item).getAbsolutePath(), "application/octet-stream"));
            Pitcher pitcher = getPitcher(context, QAV.isDebug() ? HOST_PATH_DEBUG : HOST_PATH, formParts);
            response = pitcher.request();
            // 如果网络不好,或者请求失败,则返回,等待下一次发送
            if (response.e != null) {
                Timber.e(response.e, "send error, response.respcode=" + response.respcode);
            } else if (response.respcode >= 400) {
                Timber.e("send fail, response.respcode=" + response.respcode);
            } else {
                try {
                    Timber.e("上传文件{" + item + "}成功删除,response.content:" + new String(response.content, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only the success branch deletes, so the same file stays first in sort order
                // until it uploads.
                new File(logFileDir, item).delete();
            }
            sendingList.remove(item);
        }
    }

    private Pitcher getPitcher(Context context, String path, ArrayList<FormPart> formParts) {
        HttpHeader reqHeader = new HttpHeader();
        // Every request carries this header and goes through a proxy URL, the debug proxy when
        // QAV.isDebug() is true.
        reqHeader.addHeader("X-ClientEncoding", "none");
        Pitcher pitcher = new Pitcher(context, path, formParts, reqHeader);
        if (QAV.isDebug()) {
            pitcher.setProxyUrl(debugProxyPath);
        } else {
            pitcher.setProxyUrl(pitcherProxyPath);
        }
        return pitcher;
    }
}
