package com.lantalio.qav.uelog;

import android.content.Context;

/**
 * Records a web page's event in the event log.
 */
public class QAVLog_H5 {

    public static void logView(Context context, String type, String index, String id, String xpath, String text) {
        QAVLog.getInstance(context).record(index, type, QAVLog.replace(id) + ":" + xpath, -1, text);
    }
}
