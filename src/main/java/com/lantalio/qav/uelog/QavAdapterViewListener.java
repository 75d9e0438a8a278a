package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.lantalio.qav.logger.Timber;

/**
 * Static hooks that log AdapterView item events. They call no other listener, and the target
 * argument is never read.
 */
public class QavAdapterViewListener {

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    public static void onItemClick(Object target, AdapterView<?> parent, View view, int position, long id) {
        // The time is read before logging so the Timber line reports how long the log call took:
        // 1000 before and 1003 after logs "recode use 3".
        long curClickTime = SystemClock.elapsedRealtime();
        // parent must be non-null because its context is used to reach the log. The position is
        // logged as text.
        QAVLog.getInstance(parent.getContext()).log(String.valueOf(position), "onItemClick", view);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
    }

    /**
     * Callback method to be invoked when an item in this view has been
     * clicked and held.
     *
     * @param parent   The AdapterView where the long click happened
     * @param view     The view within the AdapterView that was long clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that was long clicked
     * @return always false, the long click is not consumed
     */
    public static boolean onItemLongClick(Object target, AdapterView<?> parent, View view, int position, long id) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(parent.getContext()).log(String.valueOf(position), "onItemLongClick", view);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        // The long click is reported as not consumed.
        return false;
    }

    /**
     * Callback method to be invoked when an item in this view has been
     * selected. This callback is invoked only when the newly selected
     * position is different from the previously selected position or if
     * there was no selected item.
     * <p>
     * Impelmenters can call getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param parent   The AdapterView where the selection happened
     * @param view     The view within the AdapterView that was clicked
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that is selected
     */
    public static void onItemSelected(Object target, AdapterView<?> parent, View view, int position, long id) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(parent.getContext()).log(String.valueOf(position), "onItemSelected", view);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
    }

    /**
     * Callback method to be invoked when the selection disappears from this
     * view. The selection can disappear for instance when touch is activated
     * or when the adapter becomes empty.
     *
     * @param parent The AdapterView that now contains no selected item.
     */
    public static void onNothingSelected(Object target, AdapterView<?> parent) {
        long curClickTime = SystemClock.elapsedRealtime();
        // There is no selected item, so the position is logged as -1 and the AdapterView itself is
        // logged as the view.
        QAVLog.getInstance(parent.getContext()).log(String.valueOf(-1), "onNothingSelected", parent);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
    }
}
