/*
 * Wraps a View.OnLongClickListener so each long click is logged through QAVLog and then forwarded,
 * with the forwarded result deciding whether the event is consumed. The static setter wraps any
 * listener that is not already a wrapper and installs it.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;

import com.lantalio.qav.logger.Timber;

/**
 * 该类主要解决基本事件的包装类
 */
public class QavOnLongClickListener implements View.OnLongClickListener {

    private final View.OnLongClickListener mListener;

    public QavOnLongClickListener() {
        this(null);
    }

    public QavOnLongClickListener(View.OnLongClickListener listener) {
        View.OnLongClickListener onLongClickListener = listener;
        // Nested wrappers are unwrapped to the innermost listener so each long click is logged
        // once.
        while (onLongClickListener instanceof QavOnLongClickListener) {
            onLongClickListener = ((QavOnLongClickListener) onLongClickListener).mListener;
        }
        mListener = onLongClickListener;
    }

    @Override
    public boolean onLongClick(View view) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(view.getContext()).log("", "onLongClick", view);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        // Returns false when no listener is wrapped, leaving the long click unconsumed.
        return mListener != null && mListener.onLongClick(view);
    }

    public static void setOnLongClickListener(Object view, View.OnLongClickListener longClickListener) {
        if (!(longClickListener instanceof QavOnLongClickListener)) {
            longClickListener = new QavOnLongClickListener(longClickListener);
        }
        if (view instanceof View) {
            ((View) view).setOnLongClickListener(longClickListener);
        } else if (view != null) {
            // For non-View objects the setter is found by reflection; a null view is ignored.
            QavListListener.invokeMethod(view, "setOnLongClickListener", new Class[]{View.OnLongClickListener.class}, longClickListener);
        }
    }

}
