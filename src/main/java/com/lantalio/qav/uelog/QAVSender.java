/*
 * Base for senders that upload the log folder's files. Subclasses supply the c parameter and the
 * sending, and can use isNetworkConnected first to check for a connection.
 */
package com.lantalio.qav.uelog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Sends the files of the log folder to a log server.
 */
public abstract class QAVSender {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager, no active network and a network that is not yet connected all give
        // false.
        return info != null && info.isConnected();
    }

    protected abstract String getCparam(Context context);

    public abstract void sendLog(Context context, File logFileDir);
}
