/*
 * Wraps an ExpandableListView.OnGroupClickListener so each group click is logged through QAVLog
 * with the clicked view, then handed to the wrapped listener, whose result decides whether the
 * click is consumed. The static setter installs the wrapper directly or by reflection.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;

import com.lantalio.qav.logger.Timber;

/**
 * 该类主要解决OnGroupClickListener类的逻辑
 */
public class QavOnGroupClickListener implements ExpandableListView.OnGroupClickListener {

    public ExpandableListView.OnGroupClickListener mWrapper;

    public QavOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        // A wrapper passed in contributes its inner listener, so a click is not logged twice.
        if (listener instanceof QavOnGroupClickListener) {
            mWrapper = ((QavOnGroupClickListener) listener).mWrapper;
        } else {
            mWrapper = listener;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(v.getContext()).log("", "onGroupClick", v);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        // With no wrapped listener this returns false, so the list still does its default expand
        // and collapse.
        return mWrapper != null && mWrapper.onGroupClick(parent, v, groupPosition, id);
    }

    public static void setOnGroupClickListener(Object view, ExpandableListView.OnGroupClickListener listener) {
        if (!(listener instanceof QavOnGroupClickListener)) {
            listener = new QavOnGroupClickListener(listener);
        }
        if (view instanceof ExpandableListView) {
            ((ExpandableListView) view).setOnGroupClickListener(listener);
        } else if (view != null) {
            QavListListener.invokeMethod(view, "setOnGroupClickListener", new Class[]{ExpandableListView.OnGroupClickListener.class}, listener);
        }
    }

}
