/*
 * Records clicks and long clicks on views as onClick and onLongClick events through QAVLog, timing
 * each log call; click recording shares static state across all views.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;

import com.lantalio.qav.QAV;
import com.lantalio.qav.logger.Timber;

/**
 * 自定义recode
 *
 */

public class QavViewListener {

    private static long clickTime = 0;

    /**
     * While false, every click is recorded regardless of clickTime.
     */
    private static boolean ignoreClick = false;

    /**
     * recode onClick
     *
     * @params view 点击的 View 组件
     */
    public static void onClick(Object onClickListenerContext, View view) {

        long recodeStartTime = SystemClock.elapsedRealtime();

        // Example: with ignoreClick true and a click recorded at 1000 ms, a click at 1200 ms is
        // dropped (200 < 500) and one at 1500 ms is recorded.
        if (!ignoreClick || recodeStartTime - clickTime >= 500) {
            clickTime = recodeStartTime;
            QAV.DEBUG_CLICK_TIME = System.currentTimeMillis();
            QAVLog.getInstance(view.getContext()).log("", "onClick", view);
            Timber.i("recode use " + (SystemClock.elapsedRealtime() - recodeStartTime));
        }
    }

    /**
     * recode onLongClick
     *
     * @params view 点击的 View 组件
     */
    public static boolean onLongClick(Object onLongClickListenerContext, View view) {
        long recodeStartTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(view.getContext()).log("", "onLongClick", view);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - recodeStartTime));
        return false;
    }


}
