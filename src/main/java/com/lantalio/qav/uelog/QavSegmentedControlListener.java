/*
 * Records a segmented-control selection: the selected button, found by using checkedId as an index
 * into the control's buttons, is logged as an onCheckedChanged event through QAVLog, and the time
 * the logging took is written with Timber.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import com.lantalio.framework.view.SegmentedControl;
import com.lantalio.qav.logger.Timber;

/**
 * 自定义recode
 *
 */

public class QavSegmentedControlListener {


    /**
     * recode SegmentedControl
     *
     * @params sc 选择的 SegmentedControl 组件
     * @params checkedId 选择项
     */
    public static void onCheckedChanged(Object scContext, LinearLayout sc, int checkedId) {
        // Any exception, such as sc not being a SegmentedControl, is silently dropped so the
        // caller is unaffected.
        try {
            SegmentedControl segmentedControl = (SegmentedControl) sc;
            View button = segmentedControl.getButtons().get(checkedId);
            long recodeStartTime = SystemClock.elapsedRealtime();
            QAVLog.getInstance(button.getContext()).log("", "onCheckedChanged", button);
            Timber.i("recode use " + (SystemClock.elapsedRealtime() - recodeStartTime));
        } catch (Exception e) {
        }
    }

}
