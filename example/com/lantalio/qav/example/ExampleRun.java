/*
 * Drives the example under Robolectric, which first marks the network connected and builds and
 * resumes ExampleActivity. It then waits for QAV's worker, clicks the button, the second list row
 * and the check box, prints the stored records, forces an upload and prints QAV's log.
 * QavTestSupport.idle follows each step that posts work, so the worker thread and main looper have
 * run before anything is read.
 */
package com.lantalio.qav.example;

import android.content.Context;

import com.lantalio.qav.QAV;
import com.lantalio.qav.QavTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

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
        // Set before the activity exists, so every later network check, such as
        // QAVSender.isNetworkConnected, sees a connected Wi-Fi network.
        QavTestSupport.setNetworkConnected(app, true);

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        QAV qav = QAV.make(app);
        // Waits for work posted to QAV's worker thread, such as what WatchMan hands over on
        // resume, before the clicks are made.
        QavTestSupport.idle(qav);

        activity.button.performClick();
        // Position 1 and id 1 select the second row, "Garden Inn".
        activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
        activity.checkBox.performClick();

        System.out.println("records to send:");
        // Prints the first value of the "_QAV_LOG_" preferences file; next() assumes the three
        // clicks left at least one entry there.
        System.out.print(app.getSharedPreferences("_QAV_LOG_", Context.MODE_PRIVATE).getAll().values().iterator().next());
        // Passes true, unlike the upload(false) that QAVLog.record asks for after each record.
        qav.upload(true);
        QavTestSupport.idle(qav);

        System.out.println("QAV's log:");
        // Timber hands every tree the tag "QAV", so these are the library's own log lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QAV")) {
            System.out.println("  " + item.msg);
        }
    }
}
