package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.widget.CompoundButton;

import com.lantalio.qav.logger.Timber;

/**
 * 该类主要解决CompoundButton使用{@code onCheckedChanged(CompoundButton buttonView, boolean isChecked)}
 */
public class QavCompoundButtonListener {
    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    public static void onCheckedChanged(Object target, CompoundButton buttonView, boolean isChecked) {
        // A null buttonView is skipped because its context is needed. The position text is empty
        // because a button has no position.
        if (buttonView != null) {
            long curClickTime = SystemClock.elapsedRealtime();
            QAVLog.getInstance(buttonView.getContext()).log("", "onCheckedChanged", buttonView);
            Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        }
    }
}
