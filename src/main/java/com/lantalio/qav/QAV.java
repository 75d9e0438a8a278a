/*
 * Process-wide entry point: make creates a single instance that starts a background worker thread
 * and an on-disk folder for pending logs. startTrace then installs a logging tree, starts the
 * QAVLog recorder and registers WatchMan for activity lifecycle callbacks, handing it the worker
 * handler. upload runs on that worker, moving queued log entries into timestamped files and
 * passing the folder to a sender when online. make must run before any instance method, and
 * getContext returns null until it has.
 */
package com.lantalio.qav;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lantalio.qav.core.WatchMan;
import com.lantalio.qav.logger.Timber;
import com.lantalio.qav.uelog.DefaultSender;
import com.lantalio.qav.uelog.FileUtils;
import com.lantalio.qav.uelog.MyViewBinder;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.uelog.QAVSender;

import java.io.File;

public class QAV {

    // 联网时达到该数量才会upload
    public static int UELOG_UPLOAD_COUNT = 9;

    // 未联网的情况下，最大保存数量
    public static int MAX_UPLOAD_COUNT = 100;

    /**
     * Set by the constructor to a uelog folder in the app's private files; each upload writes one
     * file here, and the sender receives the whole folder.
     */
    static String tempDir = null;
    private static boolean debug = false;

    public static String getCid() {
        return cid;
    }

    private static String cid = "";

    public static String getPid() {
        return pid;
    }

    private static String pid = "";

    private static Context mContext;

    public static long DEBUG_CLICK_TIME = 0;

    /**
     * Writes static fields through the instance, so the values apply process-wide; it returns this
     * for chaining.
     */
    public QAV setPid(String pid,String cid) {
        this.pid = pid;
        this.cid =cid;
        return this;
    }

	private HandlerThread mWorkLooper;
	private Handler mWorkHandler;

    public void setSender(QAVSender sender) {
        if (sender != null)
            INSTANCE.sender = sender;
    }

    private QAVSender sender;

    /**
     * Created on first use when no sender was set; double-checked locking on the class keeps a
     * single default.
     */
    QAVSender getSender() {
        if (INSTANCE.sender == null) {
            synchronized (QAV.class) {
                if (INSTANCE.sender == null) {
                    INSTANCE.sender = new DefaultSender();
                }
            }
        }
        return INSTANCE.sender;
    }

    public Handler getMWorkHandler() {
        return mWorkHandler;
    }

    /**
     * Ignored unless 0 <= uploadCount <= maxCount; for example, setLogC(20, 10) leaves both limits
     * unchanged.
     */
    public static void setLogC(int uploadCount, int maxCount) {
        if (uploadCount > -1 && uploadCount <= maxCount) {
            UELOG_UPLOAD_COUNT = uploadCount;
            MAX_UPLOAD_COUNT = maxCount;
        }
    }

    /**
     * Runs once, through make. The thread is started before its looper is taken, because getLooper
     * waits for a started thread.
     */
    private QAV(Context context) {
        mContext = context;
        mWorkLooper = new HandlerThread("QAV");
        mWorkLooper.start();
        mWorkHandler = new InnerHandler(mWorkLooper.getLooper());

        try {
            tempDir = context.getFilesDir().getAbsolutePath() + File.separator + "uelog";
        } catch (Exception e) {
            // can not get correct path, default not well
            tempDir = "/data/data/" + context.getPackageName()
                    + "/files/uelog";
        }
        File file = new File(tempDir);

        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static Context getContext() {
        return mContext;
    }

    private static QAV INSTANCE = null;

    /**
     * Only the context from the first call is kept; later calls return the same instance.
     */
    public static QAV make(Context context) {
        if (INSTANCE == null) {
            synchronized (QAV.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QAV(context);
                }
            }
        }
        return INSTANCE;
    }

    public void startTrace() {
        startTrace(null);
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * A null tree is replaced with one that discards messages. A DebugTree also turns on isDebug,
     * which enables the timing and hash logs elsewhere. The tree is planted before the version
     * check so the check's error can be logged.
     */
    public void startTrace(Timber.Tree tree) {

        if(tree == null)  {
            tree = new Timber.Tree() {
                @Override
                protected void log(int priority, String tag, String message, Throwable t) {

                }
            };
        }else if(tree instanceof Timber.DebugTree) {
            debug = true;
        }

        Timber.plant(tree);

        // Registering activity lifecycle callbacks needs API 14, so tracing stops here on older
        // devices.
        if (!versionCheck()) {
            Timber.e("QAV is not support this device which version less than Honeycomb");
            return;
        }

        QAVLog.getInstance(mContext).start();

        try {
            WatchMan watchMan = new WatchMan(mWorkHandler,new MyViewBinder());
            Application application = (Application) mContext.getApplicationContext();
            application.registerActivityLifecycleCallbacks(watchMan);
            Timber.d("QAV startTrace success!");
        } catch (Throwable e) {
            Timber.e("startTrace failure", e);
        }


    }

    /**
     * Ends the worker looper; work posted afterwards, including upload, no longer runs.
     */
    public void destroy() {
        if (mWorkLooper != null) {
            mWorkLooper.quit();
        }
    }

    private static class InnerHandler extends Handler {

        public InnerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Logs how long each message took on the worker thread.
         */
        @Override
        public void dispatchMessage(Message msg) {

            long start = System.currentTimeMillis();

            super.dispatchMessage(msg);

            Timber.d("handle message waste %d ms",System.currentTimeMillis()-start);
        }
    }

    private boolean versionCheck() {
        return Build.VERSION.SDK_INT >= 14;
    }


    /**
     * Offline, entries are written out only when the queue exceeds MAX_UPLOAD_COUNT (101 entries
     * with the default 100). Online, they are written at UELOG_UPLOAD_COUNT or more (9 by
     * default), or at any count above zero when forced. The folder is then sent if it holds any
     * file, including files kept from offline periods.
     */
    public void upload(final boolean isforceSend) {

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                QAVLog log = QAVLog.getInstance(mContext);

                int count = log.getCount();
                if (!QAVSender.isNetworkConnected(mContext)) {

                    if (count > MAX_UPLOAD_COUNT) {
                        FileUtils.writeFile(tempDir + "/" + System.currentTimeMillis(), log.pop());
                    }
                } else {
                    if (count >= UELOG_UPLOAD_COUNT || (count > 0 && isforceSend)) {
                        FileUtils.writeFile(tempDir + "/" + System.currentTimeMillis(), log.pop());
                    }

                    if (new File(tempDir).list().length > 0) {
                        getSender().sendLog(mContext, new File(tempDir));
                    }
                }
            }
        });

    }

}
