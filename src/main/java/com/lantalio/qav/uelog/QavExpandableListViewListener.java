package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;

import com.lantalio.qav.logger.Timber;

/**
 * 该类主要解决ExpandableListView的点击事件的问题
 */
public class QavExpandableListViewListener {

    /**
     * Callback method to be invoked when a child in this expandable list has
     * been clicked.
     *
     * @param parent        The ExpandableListView where the
     *                      click happened
     * @param v             The view within the expandable list/ListView that was clicked
     * @param groupPosition The group position that contains the child that
     *                      was clicked
     * @param childPosition The child position within the group
     * @param id            The row id of the child that was clicked
     * @return always false, the click is not consumed
     */
    public static boolean onChildClick(Object target, ExpandableListView parent, View v,
                                       int groupPosition, int childPosition, long id) {
        // Only the clicked view is logged, with empty position text; group and child positions are
        // not logged. v must be non-null.
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(v.getContext()).log("", "onChildClick", v);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        // The child click is reported as not consumed.
        return false;
    }

    /**
     * Callback method to be invoked when a group in this expandable list has
     * been clicked.
     *
     * @param parent        The ExpandableListView where the click happened
     * @param v             The view within the expandable list/ListView that was clicked
     * @param groupPosition The group position that was clicked
     * @param id            The row id of the group that was clicked
     * @return always false, the click is not consumed
     */
    public static boolean onGroupClick(Object target, ExpandableListView parent, View v, int groupPosition,
                                       long id) {
        // v must be non-null. The group position is not logged and the click is reported as not
        // consumed.
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(v.getContext()).log("", "onGroupClick", v);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        return false;
    }

}
