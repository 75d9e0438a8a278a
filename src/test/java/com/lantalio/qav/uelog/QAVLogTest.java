/*
 * Drives real views through the Qav listener wrappers and static hooks, then reads the records
 * back from QAVLog. Each record is one line of "|"-separated fields; the tests read field 1 as the
 * event name, field 2 as the index, field 3 as the key made of the page class and the view path,
 * and field 5 as the texts. setUp starts tracing before the activity is built and idles QAV, so
 * each test begins with a started log and a laid-out activity. The cases cover keys for windows,
 * dialogs and popups, checked state, hashing of long texts, removal of separators, the gate before
 * start, and pop clearing the log.
 */
package com.lantalio.qav.uelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lantalio.framework.view.SegmentedControl;
import com.lantalio.qav.Keygen;
import com.lantalio.qav.QAV;
import com.lantalio.qav.QavTestSupport;
import com.lantalio.qav.TestActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QAVLogTest {

    private Application app;
    private QAV qav;
    private TestActivity activity;
    private QAVLog log;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        qav = QavTestSupport.make(app);
        qav.startTrace();
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        QavTestSupport.idle(qav);
        log = QAVLog.getInstance(app);
    }

    /**
     * Asserts that exactly one record is pending, pops it, and checks that the pop emptied the
     * log. trim drops the trailing newline, and the -1 limit keeps empty trailing fields so the
     * field indexes stay fixed.
     */
    private String[] popOne() {
        assertEquals(1, log.getCount());
        String records = log.pop();
        assertEquals(0, log.getCount());
        assertEquals(1, records.split("\n").length);
        return records.trim().split("\\|", -1);
    }

    @Test
    public void clickIsRecordedWithPageAndPathAndRunsTheWrappedListener() {
        int[] ran = {0};
        // Wraps the button with a listener of the test's own, so both the record and the call
        // through to the wrapped listener can be checked.
        QavOnClickListener.setOnClickListener(activity.button, v -> ran[0]++);

        activity.button.performClick();

        String[] record = popOne();
        assertEquals("onClick", record[1]);
        // A plain click carries no index, so field 2 is empty; field 4 holds "-1".
        assertEquals("", record[2]);
        // The key is the activity class name, a colon, then the view path starting at /MainWindow/
        // and ending in the button's own segment, Button[0].
        assertTrue(record[3], record[3].startsWith(TestActivity.class.getName() + ":/MainWindow/"));
        assertTrue(record[3], record[3].endsWith("/Button[0]"));
        assertEquals("-1", record[4]);
        assertEquals("Pay", record[5]);
        assertEquals(1, ran[0]);
    }

    @Test
    public void listRowIsRecordedWithItsIdx() {
        // Passing null as the app's listener is still enough for row clicks to be recorded.
        QavListListener.setOnItemClickListener(activity.listView, null);

        activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);

        String[] record = popOne();
        assertEquals("onItemClick", record[1]);
        assertEquals("1", record[2]);
        // A list row's path ends in "[-]" rather than a child index; fields 2 and 4 both carry the
        // row, 1.
        assertTrue(record[3], record[3].endsWith("/TextView[-]"));
        assertEquals("1", record[4]);
        assertEquals("Row B", record[5]);
    }

    @Test
    public void dialogAndPopupViewsAreKeyedByTheirWindow() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Pay order").setMessage("Really pay")
                .setPositiveButton("OK", null).show();
        // Idling the main looper runs the pending show work before the hook is called.
        shadowOf(Looper.getMainLooper()).idle();

        // The hook gets the dialog and the button that was pressed; the texts join the button
        // label, the title and the message with ":", giving "OK:Pay order:Really pay".
        QavDialogListener.onClick(null, dialog, DialogInterface.BUTTON_POSITIVE);

        String[] record = popOne();
        assertTrue(record[3], record[3].startsWith(TestActivity.class.getName() + ":/DialogWindow/"));
        assertEquals("OK:Pay order:Really pay", record[5]);

        Button close = new Button(activity);
        new PopupWindow(close, 200, 100).showAtLocation(activity.layout, Gravity.CENTER, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // log() can be called directly with an empty index and an event name; a view inside a
        // PopupWindow is keyed under /PopupWindow/ with its own index.
        log.log("", "onClick", close);
        record = popOne();
        assertEquals(TestActivity.class.getName() + ":/PopupWindow/Button[0]", record[3]);
    }

    @Test
    public void checkBoxTextsCarryItsState() {
        QavOnCheckedChangeListener.setOnCheckedChangeListener(activity.checkBox, null);

        // Each setChecked call gives exactly one record, whose texts end with the matching Keygen
        // state constant.
        activity.checkBox.setChecked(true);
        assertEquals("Agree:" + Keygen.STATE_CHECKED, popOne()[5]);
        activity.checkBox.setChecked(false);
        assertEquals("Agree:" + Keygen.STATE_UNCHECKED, popOne()[5]);
    }

    @Test
    public void longTextsAreHashedAndSeparatorsTakenOut() throws Exception {
        Button button = new Button(activity);
        activity.layout.addView(button);
        ImageView image = new ImageView(activity);
        image.setContentDescription("a picture of the hotel");
        activity.layout.addView(image);

        // The ":", "|" and newline characters split texts, fields and records, so they are removed
        // from texts: "Pay:now|ok\n" becomes "Paynowok".
        button.setText("Pay:now|ok\n");
        log.log("", "onClick", button);
        assertEquals("Paynowok", popOne()[5]);

        button.setText("Pay for the whole trip");
        log.log("", "onClick", button);
        // A text this long keeps its first 8 characters, "Pay for ", followed by the first 8 hex
        // digits of the MD5 of the whole text.
        assertEquals("Pay for " + md5("Pay for the whole trip").substring(0, 8), popOne()[5]);

        log.log("", "onClick", image);
        // The ImageView has no text, so its content description is used, replaced entirely by the
        // first 16 hex digits of its MD5.
        assertEquals(md5("a picture of the hotel").substring(0, 16), popOne()[5]);
    }

    @Test
    public void nothingIsRecordedBeforeStart() throws Exception {
        // After a fresh make(), the log drops records until startTrace runs again, even though
        // setUp had started tracing earlier.
        QAV fresh = QavTestSupport.make(app);
        QAVLog notStarted = QAVLog.getInstance(app);
        notStarted.log("", "onClick", activity.button);
        assertEquals(0, notStarted.getCount());

        fresh.startTrace();
        notStarted.log("", "onClick", activity.button);
        assertEquals(1, notStarted.getCount());
    }

    @Test
    public void popReturnsAllRecordsAndClearsThem() {
        log.log("", "onClick", activity.button);
        // A View built on the application rather than the activity is keyed by the application
        // class name, as the second record shows.
        log.log("", "onClick", new View(app));

        String[] records = log.pop().split("\n");
        assertEquals(2, records.length);
        assertTrue(records[1], records[1].split("\\|")[3].startsWith(app.getClass().getName() + ":"));
        assertEquals(0, log.getCount());
        // Popping an empty log gives the empty string, not null.
        assertEquals("", log.pop());
    }

    @Test
    public void staticHooksRecordTheirEvents() {
        View view = activity.button;
        QavViewListener.onClick(null, view);
        QavViewListener.onLongClick(null, view);
        QavAdapterViewListener.onItemClick(null, activity.listView, view, 2, 2);
        QavCompoundButtonListener.onCheckedChanged(null, activity.checkBox, true);
        // Each static hook takes its receiver first (null here) and logs one record named after
        // the hook, including the capital O in OnSwitchChanged.
        QavOnOffButtonListener.OnSwitchChanged(null, view, true);
        QavPhotoViewAttacherListener.onPhotoTap(null, view, 1, 1);
        QavTabIndicatorListener.onTabChange(null, view, 0);
        QavTabCornerHostListener.onItemSelected(null, view, 0);
        QavExpandableListViewListener.onGroupClick(null, null, view, 0, 0);

        StringBuilder events = new StringBuilder();
        for (String record : log.pop().split("\n")) {
            events.append(record.split("\\|")[1]).append(',');
        }
        assertEquals("onClick,onLongClick,onItemClick,onCheckedChanged,OnSwitchChanged,onPhotoTap,"
                + "onTabChange,onItemSelected,onGroupClick,", events.toString());
    }

    @Test
    public void groupHooksRecordTheCheckedChild() {
        RadioGroup group = new RadioGroup(activity);
        RadioButton first = new RadioButton(activity);
        first.setText("Economy");
        RadioButton second = new RadioButton(activity);
        second.setText("Business");
        // Only the second button gets an id, so the hook finds it by that id and logs its text
        // with the unchecked state, since check() was never called on the group.
        second.setId(View.generateViewId());
        group.addView(first);
        group.addView(second);
        SegmentedControl segments = new SegmentedControl(activity);
        Button left = new Button(activity);
        left.setText("Left");
        Button right = new Button(activity);
        right.setText("Right");
        segments.addView(left);
        segments.addView(right);

        QavRadioGroupListener.onCheckedChanged(null, group, second.getId());
        assertEquals("Business:" + Keygen.STATE_UNCHECKED, popOne()[5]);
        // The segmented control picks the button at index 1 and logs only its text, "Right", with
        // no state.
        QavSegmentedControlListener.onCheckedChanged(null, segments, 1);
        assertEquals("Right", popOne()[5]);

        // Clearing the group checks id -1, which finds no child: the group itself is logged.
        ((ViewGroup) activity.button.getParent()).addView(group);
        QavRadioGroupListener.onCheckedChanged(null, group, -1);
        String key = popOne()[3];
        assertTrue(key, key.endsWith("/RadioGroup[" + ((ViewGroup) group.getParent()).indexOfChild(group) + "]"));
        final int[] checked = {0};
        // The wrapping listener must pass the -1 from clearCheck on to the app's own listener.
        QavRadioGroupOnCheckedChangeListener.setOnCheckedChangeListener(group, (radioGroup, checkedId) -> checked[0] = checkedId);
        group.check(second.getId());
        group.clearCheck();
        assertEquals(-1, checked[0]);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        return String.format("%032x", new BigInteger(1, digest));
    }
}
