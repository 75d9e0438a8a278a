package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.RadioGroup;

import com.lantalio.qav.logger.Timber;

/**
 * 该类解决OnCheckedChangeListener类的逻辑，主要是RadioGroup等使用该控件的逻辑
 */
public class QavRadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * The wrapped listener. It is public and not final, so it can be replaced after construction.
     */
    public RadioGroup.OnCheckedChangeListener mWrapper;

    public QavRadioGroupOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener compoundbuttonListener) {
        // Wrapping a wrapper copies its inner listener, so one change is never logged twice.
        if (compoundbuttonListener instanceof QavRadioGroupOnCheckedChangeListener) {
            mWrapper = ((QavRadioGroupOnCheckedChangeListener) compoundbuttonListener).mWrapper;
        } else {
            mWrapper = compoundbuttonListener;
        }
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group != null) {
            long curClickTime = SystemClock.elapsedRealtime();
            View view = group;
            try{
            	// The checked child is logged. If the lookup finds no view or throws, the group itself is logged.
            	view = group.findViewById(checkedId);
            	if (view == null) view = group;
            } catch (Throwable e) {
            	view = group;
            }
            QAVLog.getInstance(group.getContext()).log("", "onCheckedChanged", view);
            Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        }
        // The change is forwarded even when group is null and nothing was logged.
        if (mWrapper != null) {
            mWrapper.onCheckedChanged(group, checkedId);
        }
	}

    /**
     * The listener passed in is wrapped, unless it is a wrapper already, before it is installed.
     * A non-RadioGroup gets its setter by reflection, and a null view is ignored.
     */
    public static void setOnCheckedChangeListener(Object view, RadioGroup.OnCheckedChangeListener compoundbuttonListener) {
        if (!(compoundbuttonListener instanceof QavRadioGroupOnCheckedChangeListener)) {
            compoundbuttonListener = new QavRadioGroupOnCheckedChangeListener(compoundbuttonListener);
        }
        if (view instanceof RadioGroup) {
            ((RadioGroup) view).setOnCheckedChangeListener(compoundbuttonListener);
        } else if (view != null) {
            QavListListener.invokeMethod(view, "setOnCheckedChangeListener", new Class[]{RadioGroup.OnCheckedChangeListener.class}, compoundbuttonListener);
        }
    }

}
