/*
 * Records a tab-corner-host selection by logging an onItemSelected event for the host view itself
 * through QAVLog; position and the context object are not used.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;

import com.lantalio.qav.logger.Timber;

/**
 * 自定义recode
 *
 */

public class QavTabCornerHostListener {

    /**
     * recode TabCornerHost
     *
     * @params tabCornerHost 选择的 TabCornerHost 组件
     * @params position 选择项
     */
    public static void onItemSelected(Object tabCornerHostContext, View tabCornerHost, int position) {

        // Elapsed real time in milliseconds brackets only the logging call.
        long recodeStartTime = SystemClock.elapsedRealtime();
        QAVLog.getInstance(tabCornerHost.getContext()).log("", "onItemSelected", tabCornerHost);
        Timber.i("recode use " + (SystemClock.elapsedRealtime() - recodeStartTime));
    }
}
