package com.lantalio.qav.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lantalio.qav.QAV;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the example with Robolectric as the host: the activity's lifecycle, a connected network and
 * the user's clicks. Not a test; run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ExampleApp app = (ExampleApp) RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        waitForWorker();

        activity.button.performClick();
        activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
        activity.checkBox.performClick();

        System.out.println("records to send:");
        System.out.print(app.getSharedPreferences("_QAV_LOG_", Context.MODE_PRIVATE).getAll().values().iterator().next());
        QAV.make(app).upload(true);
        waitForWorker();

        System.out.println("QAV's log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QAV")) {
            System.out.println("  " + item.msg);
        }
    }

    private static void waitForWorker() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        QAV.make(RuntimeEnvironment.getApplication()).getMWorkHandler().post(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
