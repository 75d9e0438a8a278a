/*
 * Static hooks that log on/off state changes of a view through QAVLog, timing the call with
 * Timber.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;

import com.lantalio.qav.logger.Timber;

/**
 * 该类主要解决ToggleButton和Switch等On/Off两种状态的服务
 */
public class QavOnOffButtonListener {
    public static void onCheckedChanged(Object target, View v, boolean isChecked) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(v.getContext()).log("", "onCheckedChanged", v);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
    }

    /**
     * Works the same as onCheckedChanged except that the event is recorded under the name
     * OnSwitchChanged.
     */
    public static void OnSwitchChanged(Object target, View v, boolean isChecked) {
        long curClickTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(v.getContext()).log("", "OnSwitchChanged", v);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
    }
}
