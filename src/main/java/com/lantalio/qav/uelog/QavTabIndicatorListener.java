/*
 * Records a tab change by logging an onTabChange event for the indicator view through QAVLog and
 * timing the call; position and the context object are ignored.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;

import com.lantalio.qav.logger.Timber;

/**
 * 自定义recode
 *
 */

public class QavTabIndicatorListener {

    /**
     * recode TabIndicator
     *
     * @params tabIndicator 选择的 TabIndicator 组件
     * @params position 选择项
     */
    public static void onTabChange(Object tabIndicatorContext, View tabIndicator, int position) {

        // elapsedRealtime is used so wall-clock changes do not skew the timing.
        long recodeStartTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(tabIndicator.getContext()).log("", "onTabChange", tabIndicator);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - recodeStartTime));
    }
}
