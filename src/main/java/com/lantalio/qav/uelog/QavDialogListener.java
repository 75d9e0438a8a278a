/*
 * Logs button clicks on an AlertDialog and provides a KeygenInterseptor that adds the dialog's
 * title and message text to a Keygen. onClick finds the clicked Button in the dialog and passes
 * both to QAVLog.logForDialog, timing that call with Timber. AlertDialogFinder wraps either a
 * Dialog or a View and finds the standard title and message views inside it.
 * DialogKeygenInterseptor reads their text through Keygen.getTextByView and merges it into
 * keygen.texts. Finder lookups swallow errors and return null, so a dialog without those views
 * leaves keygen.texts as it was.
 */
package com.lantalio.qav.uelog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.logger.Timber;

/**
 * 该类主要解决一些AlertDialog中的问题
 */
public class QavDialogListener {

    /**
     * this method is used to log an AlertDialog's button click.
     *
     * @param target   target class object
     * @param dialog   this is dialog of the click view
     * @param which    the button that was clicked
     */
    public static void onClick(Object target, DialogInterface dialog, int which) {
        // Only an AlertDialog can map which to a Button; other DialogInterface types, and null,
        // are ignored.
        if (dialog != null && dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            // getButton returns null when which names no button, such as a list item index, and
            // then nothing is logged.
            Button button = alertDialog.getButton(which);
            if (button != null) {
                // Logging is serialized across all dialogs by locking on the class.
                synchronized (QavDialogListener.class) {
                    long curClickTime = SystemClock.elapsedRealtime();
                    QAVLog.getInstance(button.getContext()).logForDialog("onClick", alertDialog, button);
                    Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
                }
            }
        }
    }

    /**
     * alertDialog注入TaskLog的拦截器interseptor
     */
    public static class DialogKeygenInterseptor implements QAVLog.KeygenInterseptor {
        private final AlertDialogFinder finder;

        public DialogKeygenInterseptor(AlertDialogFinder finder) {
            this.finder = finder;
        }

        @Override
        public void beforeInterseptor(Keygen keygen) {
            // Either view may be null when the finder's target lacks it; text is only read from
            // views that were found.
            View tv_title = finder.getTitleView();
            View tv_msg = finder.getMessageView();

            String title = tv_title == null ? null : Keygen.getTextByView(tv_title, true);
            String message = tv_msg == null ? null : Keygen.getTextByView(tv_msg, true);

            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                // do nothing
            } else {
                // init texts of keygen
                StringBuilder builder = new StringBuilder();
                // Each non-empty part is prefixed with a colon; e.g. title "Delete" and message
                // "Sure?" give ":Delete:Sure?".
                if (!TextUtils.isEmpty(title)) {
                    builder.append(":").append(title);
                }
                if (!TextUtils.isEmpty(message)) {
                    builder.append(":").append(message);
                }
                // With no existing texts the leading colon is dropped, giving "Delete:Sure?";
                // otherwise the whole string is appended, so "OK" becomes "OK:Delete:Sure?".
                if (TextUtils.isEmpty(keygen.texts)) {
                    keygen.texts = builder.substring(1, builder.length());
                } else {
                    keygen.texts = keygen.texts + builder.toString();
                }
            }
        }
    }

    /**
     * 可以获取到dialog和它的title和message
     */
    public static class AlertDialogFinder {
        /**
         * Holds a Dialog or a View; any other type makes getContext and findViewById throw
         * IllegalArgumentException.
         */
        private Object finder;

        private AlertDialogFinder(Object finder) {
            this.finder = finder;
        }

        /**
         * The constructor is private, so finders are made only through this factory.
         */
        public static AlertDialogFinder newFinder(Object object) {
            return new AlertDialogFinder(object);
        }

        public Context getContext() {
            if (finder instanceof Dialog) {
                return ((Dialog) finder).getContext();
            } else if (finder instanceof View) {
                return ((View) finder).getContext();
            } else {
                throw new IllegalArgumentException("finder type error");
            }
        }

        /**
         * 提供根据id查找View的方法
         */
        public View findViewById(int id) {
            if (finder instanceof Dialog) {
                return ((Dialog) finder).findViewById(id);
            } else if (finder instanceof View) {
                return ((View) finder).findViewById(id);
            } else {
                throw new IllegalArgumentException("finder type error");
            }
        }

        /**
         * 获取dialog中的标题view，没有返回null
         */
        public View getTitleView() {
            View view = null;
            try {
                // The title id is resolved by name from the android package at runtime; any
                // failure here, including a wrong finder type, is caught and null is returned.
                int alertTitleId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
                view = findViewById(alertTitleId);
            } catch (Throwable e) {
                //ignore
            }
            return view;
        }

        /**
         * 获取dialog中的message view，没有返回null
         */
        public View getMessageView() {
            View view = null;
            try {
                // A wrong finder type throws from findViewById and is caught, so this returns null
                // rather than failing.
                view = findViewById(android.R.id.message);
            } catch (Throwable e) {
                //ignore
            }
            return view;
        }
    }
}
