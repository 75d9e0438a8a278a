package com.lantalio.qav.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's logger: every call is handed to the planted trees, and does nothing before the
 * first plant.
 */
public final class Timber {

    private static final String TAG = "QAV";

    private static final List<Tree> FOREST = new CopyOnWriteArrayList<Tree>();

    private Timber() {
    }

    public static void plant(Tree tree) {
        FOREST.add(tree);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }

    private static void log(int priority, Throwable t, String message, Object... args) {
        if (FOREST.isEmpty()) {
            return;
        }
        // Formatted only when args are given, so a message that holds '%' by itself stays as it is.
        if (message != null && args != null && args.length > 0) {
            message = String.format(message, args);
        }
        for (Tree tree : FOREST) {
            tree.log(priority, TAG, message, t);
        }
    }

    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    /**
     * Writes to android.util.Log, with the stack trace after the message.
     */
    public static class DebugTree extends Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            String text = message == null ? "" : message;
            if (t != null) {
                text += "\n" + Log.getStackTraceString(t);
            }
            Log.println(priority, tag, text);
        }
    }
}
