/*
 * Wraps a CompoundButton.OnCheckedChangeListener so each checked-state change is logged through
 * QAVLog with the button as the view, then passed on to the wrapped listener. The static setter
 * installs the wrapper on a CompoundButton or, for other objects, through
 * QavListListener.invokeMethod.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.widget.CompoundButton;

import com.lantalio.qav.logger.Timber;

/**
 * 该类解决OnCheckedChangeListener类的逻辑，主要是CheckBox等使用该控件的逻辑
 */
public class QavOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public CompoundButton.OnCheckedChangeListener mWrapper;

    public QavOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener compoundbuttonListener) {
        // Passing a wrapper reuses its inner listener instead of nesting it, so a change is not
        // logged twice.
        if (compoundbuttonListener instanceof QavOnCheckedChangeListener) {
            mWrapper = ((QavOnCheckedChangeListener) compoundbuttonListener).mWrapper;
        } else {
            mWrapper = compoundbuttonListener;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A null button skips logging, but the change is still forwarded below.
        if (buttonView != null) {
            long curClickTime = SystemClock.elapsedRealtime();
            QAVLog.getInstance(buttonView.getContext()).log("", "onCheckedChanged", buttonView);
            Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        }
        if (mWrapper != null) {
            mWrapper.onCheckedChanged(buttonView, isChecked);
        }
    }


    /**
     * The listener passed in is wrapped, unless it is a wrapper already, before it is installed.
     * A non-CompoundButton gets its setter by reflection, and a null view is ignored.
     */
    public static void setOnCheckedChangeListener(Object view, CompoundButton.OnCheckedChangeListener compoundbuttonListener) {
        // null is wrapped as well, giving a wrapper that only logs.
        if (!(compoundbuttonListener instanceof QavOnCheckedChangeListener)) {
            compoundbuttonListener = new QavOnCheckedChangeListener(compoundbuttonListener);
        }
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setOnCheckedChangeListener(compoundbuttonListener);
        } else if (view != null) {
            QavListListener.invokeMethod(view, "setOnCheckedChangeListener", new Class[]{CompoundButton.OnCheckedChangeListener.class}, compoundbuttonListener);
        }
    }

}
