/*
 * Checks the Timber facade and its trees. A message logged before any tree is planted is dropped.
 * Format arguments are applied only when they are given, and a throwable passed first reaches the
 * tree. The second test starts tracing with a DebugTree and reads Robolectric's ShadowLog for the
 * success line and the debug flag.
 */
package com.lantalio.qav.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.lantalio.qav.QAV;
import com.lantalio.qav.QavTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TimberTest {

    @Test
    public void messagesReachThePlantedTreesFormattedOnlyWithArgs() throws Exception {
        QavTestSupport.make(RuntimeEnvironment.getApplication());
        List<String> messages = new ArrayList<>();
        Throwable[] thrown = new Throwable[1];
        // Logged while no tree is planted, so it must not show up in messages.
        Timber.i("lost before plant");
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                messages.add(priority + " " + message);
                thrown[0] = t;
            }
        });

        // With no args, the "%" is kept as plain text rather than being read as a format spec.
        Timber.i("100% done");
        Timber.d("waste %d ms", 3);
        // A null message reaches the tree as the text "null", with no throwable.
        Timber.e((String) null);
        assertNull(thrown[0]);
        IllegalStateException error = new IllegalStateException("boom");
        Timber.e(error, "bind %s", "view");

        assertEquals(List.of(Log.INFO + " 100% done", Log.DEBUG + " waste 3 ms", Log.ERROR + " null",
                Log.ERROR + " bind view"), messages);
        assertSame(error, thrown[0]);
    }

    @Test
    public void startTraceWithADebugTreeWritesToTheLogAndTurnsOnDebug() throws Exception {
        QAV qav = QavTestSupport.make(RuntimeEnvironment.getApplication());
        qav.startTrace(new Timber.DebugTree());

        assertEquals(true, QAV.isDebug());
        // The newest entry for tag QAV is last in the list, hence the index size() - 1.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("QAV");
        assertEquals("QAV startTrace success!", logs.get(logs.size() - 1).msg);
    }
}
