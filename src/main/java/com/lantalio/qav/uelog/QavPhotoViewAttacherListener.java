/*
 * Static hooks that log taps on a view through QAVLog and write the time spent to Timber.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;

import com.lantalio.qav.logger.Timber;

/**
 * 该类主要解决PhotoViewAttacher的事件监听的逻辑
 */
public class QavPhotoViewAttacherListener {

    public static void onViewTap(Object target, View v, float x, float y) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(v.getContext()).log("", "onViewTap", v);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
    }

    /**
     * Works the same as onViewTap but is recorded under the event name onPhotoTap, so the two
     * kinds of tap can be told apart in the log.
     */
    public static void onPhotoTap(Object target, View v, float x, float y) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(v.getContext()).log("", "onPhotoTap", v);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
    }
}
