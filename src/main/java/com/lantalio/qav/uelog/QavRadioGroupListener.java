package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.RadioGroup;

import com.lantalio.qav.logger.Timber;

public class QavRadioGroupListener {

    public static void onCheckedChanged(Object target, RadioGroup group, int checkedId) {
        // A null group is not logged.
        if (group != null) {
            long curClickTime = SystemClock.elapsedRealtime();
            View view = group;
            try{
            	// The checked child is logged. If the lookup finds no view or throws, the group
            	// itself is logged instead.
            	view = group.findViewById(checkedId);
            	if (view == null) view = group;
            } catch (Throwable e) {
            	view = group;
            }
            QAVLog.getInstance(group.getContext()).log("", "onCheckedChanged", view);
            Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
        }
    }
}
