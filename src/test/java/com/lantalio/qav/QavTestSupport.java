package com.lantalio.qav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lantalio.qav.logger.Timber;
import com.lantalio.qav.uelog.QAVLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Robolectric keeps static fields between tests, so each test starts QAV again on its own
 * Application.
 */
public final class QavTestSupport {

    private QavTestSupport() {
    }

    /**
     * Forgets the QAV, QAVLog and Timber state of earlier tests, then makes QAV for app, offline
     * and with the first commit's thresholds.
     */
    public static QAV make(Application app) throws Exception {
        QAV old = (QAV) staticField(QAV.class, "INSTANCE").get(null);
        if (old != null) {
            old.destroy();
        }
        staticField(QAV.class, "INSTANCE").set(null, null);
        staticField(QAV.class, "debug").set(null, false);
        staticField(QAVLog.class, "instance").set(null, null);
        ((List<?>) staticField(Timber.class, "FOREST").get(null)).clear();
        setNetworkConnected(app, false);
        QAV.setLogC(9, 100);
        return QAV.make(app).setPid("test-pid", "test-cid");
    }

    /** Runs what was posted to the worker thread and then to the main looper. */
    public static void idle(QAV qav) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        qav.getMWorkHandler().post(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("worker thread did not finish");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setNetworkConnected(Application app, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
