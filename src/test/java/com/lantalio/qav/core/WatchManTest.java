/*
 * Starts tracing before a Robolectric activity is built. It then checks, through the QAVLog count
 * and the activity's own counters, that button and list-row clicks are both recorded and still
 * reach the app's listeners. A button added after the first layout is wrapped once a later layout
 * pass runs. After the activity is destroyed, a forced layout wraps nothing. The order matters:
 * startTrace comes before the activity is built, and QAV is idled before the log is read.
 */
package com.lantalio.qav.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.lantalio.qav.QAV;
import com.lantalio.qav.QavTestSupport;
import com.lantalio.qav.TestActivity;
import com.lantalio.qav.uelog.QAVLog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WatchManTest {

    @Test
    public void startTraceWrapsTheAppsListenersUntilTheActivityIsDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QAV qav = QavTestSupport.make(app);
        qav.startTrace();
        // setup() runs the activity through create, start and resume, so its views are laid out
        // before the first click.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        QavTestSupport.idle(qav);
        QAVLog log = QAVLog.getInstance(app);

        activity.button.performClick();
        assertEquals(1, log.getCount());
        assertEquals(1, activity.appClicks);
        activity.listView.performItemClick(activity.listView.getChildAt(0), 0, 0);
        assertEquals(2, log.getCount());
        assertEquals(1, activity.appRowClicks);

        // A button added later is wrapped once the layout changes.
        int[] lateClicks = {0};
        Button late = addButton(activity, lateClicks);
        // Advancing the main looper lets the pending layout pass run, and that pass is what sets
        // the wrapper on the new button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        QavTestSupport.idle(qav);
        late.performClick();
        assertEquals(3, log.getCount());
        assertEquals(1, lateClicks[0]);

        // After destroy the layout listener is gone: a later layout wraps nothing.
        View decor = activity.getWindow().getDecorView();
        // After destroy, measure and layout are called on the decor view by hand to force a layout
        // pass anyway.
        controller.pause().stop().destroy();
        Button afterDestroy = addButton(activity, lateClicks);
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        QavTestSupport.idle(qav);
        afterDestroy.performClick();
        // The log count stays at 3 while the app's counter moves from 1 to 2: the new button's
        // listener ran without being wrapped.
        assertEquals(3, log.getCount());
        assertEquals(2, lateClicks[0]);
    }

    /**
     * Inserts the button at index 0 of the activity's layout, with a listener that counts into the
     * caller's shared array.
     */
    private static Button addButton(TestActivity activity, int[] clicks) {
        Button button = new Button(activity);
        button.setText("Later");
        button.setOnClickListener(v -> clicks[0]++);
        activity.layout.addView(button, 0);
        return button;
    }
}
