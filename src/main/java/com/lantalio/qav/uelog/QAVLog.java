/*
 * Keeps one application-wide event log. Each recorded event becomes one "|"-separated line
 * appended under the "records" key of a Storage, and each append asks QAV for an upload with
 * false. Nothing is stored until start is called. getCount and pop read the same key under the
 * instance lock; pop returns every stored line and removes them, so they are not returned again.
 */
package com.lantalio.qav.uelog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.Button;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.QAV;

/**
 * The event log. Each record is one line: time, event, position, key, idx and texts, kept in
 * Storage until popped.
 */
public class QAVLog {

    static final String FIELD_SEPARATOR = "|";
    private static final String RECORD_SEPARATOR = "\n";
    private static final String KEY_RECORDS = "records";

    /**
     * Created by the first getInstance and kept after that; later calls ignore their context
     * argument.
     */
    private static QAVLog instance;

    private final Context context;
    private final Storage storage;
    /**
     * Volatile so that start on one thread is seen by record calls made on any other.
     */
    private volatile boolean started = false;

    private QAVLog(Context context) {
        this.context = context;
        storage = Storage.newStorage(context);
    }

    public static synchronized QAVLog getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the singleton holds on to no
            // activity.
            instance = new QAVLog(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        started = true;
    }

    public void log(String position, String event, View view) {
        record(position, event, new Keygen(view));
    }

    public void logForDialog(String event, AlertDialog dialog, Button button) {
        Keygen keygen = new Keygen(button);
        // The dialog's interceptor may change the button's key, idx and texts before the record is
        // written; dialog records always have an empty position.
        new QavDialogListener.DialogKeygenInterseptor(QavDialogListener.AlertDialogFinder.newFinder(dialog)).beforeInterseptor(keygen);
        record("", event, keygen);
    }

    private void record(String position, String event, Keygen keygen) {
        record(position, event, keygen.key, keygen.idx, keygen.texts);
    }

    /**
     * Records nothing before start.
     */
    void record(String position, String event, String key, int idx, String texts) {
        if (!started) {
            return;
        }
        // Example: time 1000, event "click", position "p", key "k", idx 2 and texts "Pay" give
        // "1000|click|p|k|2|Pay\n".
        String line = System.currentTimeMillis() + FIELD_SEPARATOR + event + FIELD_SEPARATOR + position
                + FIELD_SEPARATOR + key + FIELD_SEPARATOR + idx + FIELD_SEPARATOR + texts + RECORD_SEPARATOR;
        // Only the append is locked, on the same monitor as getCount and pop, so a pop never
        // interleaves with an append; the upload request runs outside the lock.
        synchronized (this) {
            storage.append(KEY_RECORDS, line);
        }
        QAV.make(context).upload(false);
    }

    public synchronized int getCount() {
        String records = storage.getString(KEY_RECORDS, "");
        int count = 0;
        // Counts "\n" characters, and each record ends with exactly one, so "a\nb\n" gives 2 and
        // an empty store gives 0.
        for (int i = records.indexOf(RECORD_SEPARATOR); i >= 0; i = records.indexOf(RECORD_SEPARATOR, i + 1)) {
            count++;
        }
        return count;
    }

    public synchronized String pop() {
        String records = storage.getString(KEY_RECORDS, "");
        // Read and removal happen under one lock, so an append cannot land between them and be
        // lost.
        storage.remove(KEY_RECORDS);
        return records;
    }

    /**
     * The class name of the Activity that the view's context belongs to, else of the context.
     */
    public static String getPageName(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until it
        // reaches an Activity or a context that wraps nothing further.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Without an Activity in the chain, the name is the class of the view's own context.
        return (context instanceof Activity ? context : view.getContext()).getClass().getName();
    }

    /**
     * Takes out the characters that a record uses as separators, so that a text stays one field.
     */
    public static String replace(String text) {
        // ":" is stripped too, since QAVLog_H5 joins an id and an xpath with it; "a|b:c\r\n"
        // becomes "abc".
        return text.replace(":", "").replace("\r", "").replace(RECORD_SEPARATOR, "").replace(FIELD_SEPARATOR, "");
    }

    public interface KeygenInterseptor {
        void beforeInterseptor(Keygen keygen);
    }
}
