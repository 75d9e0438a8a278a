/*
 * Wraps a View.OnClickListener so each accepted click is logged through QAVLog and then forwarded.
 * With ignoreClick set, clicks that arrive within 500 ms of the last accepted one are dropped
 * entirely. The static setter installs a wrapper on a View or, by reflection, on any other object.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;

import com.lantalio.qav.QAV;
import com.lantalio.qav.logger.Timber;

/**
 * 该类主要解决基本事件的包装类
 */
public class QavOnClickListener implements View.OnClickListener {

    private final View.OnClickListener mListener;
    /**
     * elapsedRealtime of the last accepted click; it changes only when a click passes the check.
     */
    private long clickTime;
    private boolean ignoreClick = false; //是否忽略500ms内的重复点击

    public QavOnClickListener(View.OnClickListener listener, boolean ignoreClick) {
        View.OnClickListener onClickListener = listener;
        while (onClickListener instanceof QavOnClickListener) {
            onClickListener = ((QavOnClickListener) onClickListener).mListener;
        }
        mListener = onClickListener;
        this.ignoreClick = ignoreClick;
    }

    public QavOnClickListener() {
        this(null);
    }

    public QavOnClickListener(View.OnClickListener listener) {
        this(listener, false);
    }

    @Override
    public void onClick(View v) {
        long curClickTime = SystemClock.elapsedRealtime();
        // E.g. a click accepted at 10000 ms makes one at 10300 dropped (300 < 500), and one at
        // 10600 passes, measured from the accepted click and not the dropped one.
        if (!isIgnoreClick() || (curClickTime - clickTime) >= 500) {
            clickTime = curClickTime;
            // Records the wall-clock time of this click in a shared static field on QAV.
            QAV.DEBUG_CLICK_TIME = System.currentTimeMillis();
            QAVLog.getInstance(v.getContext()).log("", "onClick", v);
            Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
            if (mListener != null) {
                mListener.onClick(v);
            }
        }
    }

    public boolean isIgnoreClick() {
        return ignoreClick;
    }

    public void setIgnoreClick(boolean ignoreClick) {
        this.ignoreClick = ignoreClick;
    }

    public static void setOnClickListener(Object view, View.OnClickListener clickListener) {
        if (!(clickListener instanceof QavOnClickListener)) {
            // Wrappers made here never ignore repeat clicks.
            clickListener = new QavOnClickListener(clickListener, false);
        }
        if (view instanceof View) {
            ((View) view).setOnClickListener(clickListener);
        } else if (view != null) {
            QavListListener.invokeMethod(view, "setOnClickListener", new Class[]{View.OnClickListener.class}, clickListener);
        }
    }

}
