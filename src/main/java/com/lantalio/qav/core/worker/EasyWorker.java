/*
 * Wraps the click, long-click and AdapterView item listeners of every view in an activity's decor
 * tree through an IViewBinder, and repeats that wrapping whenever the decor view lays out again.
 * onBind posts the first walk to the work handler and registers one layout-change listener per
 * decor view, attached on the main thread. Each layout change queues a rebind message on the work
 * handler, whose RebindWorker walks the tree again. onDestroy detaches that listener and drops its
 * map entry.
 */
package com.lantalio.qav.core.worker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lantalio.qav.core.cb.IViewBinder;
import com.lantalio.qav.core.view.ViewExtension;
import com.lantalio.qav.logger.Timber;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class EasyWorker implements IWatchWork {

    private static final int MSG_REBINDER = 1;
    private IViewBinder binder;
    private Handler mWorkHandler;
    private Handler mUIHandler;
    /**
     * Listeners keyed by genHash of their decor view, so binding the same decor again reuses its
     * listener; entries leave only through removeGlobalListener.
     */
    public HashMap<String, ViewGlobalListener> mGlobalListenerMap;

    public EasyWorker(Handler workHandler, IViewBinder binder) {
        this.mWorkHandler = workHandler;
        this.binder = binder;
        this.mUIHandler = new Handler(Looper.getMainLooper());
        this.mGlobalListenerMap = new HashMap<String, ViewGlobalListener>();
    }

    /**
     * Pre-order recursive walk: each listener already set on a view is handed to the binder and
     * whatever the binder returns is set back, while views with no listener are left alone. A
     * later walk hands the binder the listener it returned the time before.
     */
    public static void depth(final IViewBinder binder, View view) {
        if (view == null) {
            return;
        }
        View.OnClickListener oc = ViewExtension.getOnClickListener(view);
        if (oc != null) {
            oc = binder.injectOnClick(view, oc);
            view.setOnClickListener(oc);
        }
        View.OnLongClickListener lc = ViewExtension.getOnLongClickListener(view);
        if (lc != null) {
            lc = binder.injectOnLongClickListener(view, lc);
            view.setOnLongClickListener(lc);
        }
        if (view instanceof AdapterView) {
            AdapterView.OnItemClickListener ic = ((AdapterView) view).getOnItemClickListener();
            if (ic != null) {
                ic = binder.injectOnItemClickListener((AdapterView) view, ic);
                ((AdapterView) view).setOnItemClickListener(ic);
            }

            AdapterView.OnItemLongClickListener ilc = ((AdapterView) view).getOnItemLongClickListener();
            if (ilc != null) {
                ilc = binder.injectOnItemLongClickListener((AdapterView) view, ilc);
                ((AdapterView) view).setOnItemLongClickListener(ilc);
            }

            AdapterView.OnItemSelectedListener is = ((AdapterView) view).getOnItemSelectedListener();
            if (is != null) {
                is = binder.injectOnItemSelectedListener((AdapterView) view, is);
                ((AdapterView) view).setOnItemSelectedListener(is);
            }
        }
        if (view instanceof ViewGroup) {
            int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; i++) {
                depth(binder, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onBind(final WeakReference<Activity> activity) {
        // The walk runs on the work handler's thread, and the weak activity is read there; if it
        // has been collected, the resulting exception is caught and logged.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // peekDecorView does not create a decor view, so a window without one yet is
                    // skipped.
                    View decorView = activity.get().getWindow().peekDecorView();
                    if (decorView != null) {
                        addGlobalListener(decorView, binder);
                        depth(binder, decorView);
                    }
                } catch (Throwable e) {
                    Timber.e(e, "bind view error");
                }
            }
        });
    }

    public void addGlobalListener(View decorView, IViewBinder binder) {
        // A DecorView with hashCode 12345 gives the key "DecorView#12345".
        String hashKey = genHash(decorView);
        ViewGlobalListener viewGlobalListener;
        if (mGlobalListenerMap.containsKey(hashKey)) {
            viewGlobalListener = mGlobalListenerMap.get(hashKey);
        } else {
            viewGlobalListener = new ViewGlobalListener(new WeakReference<View>(decorView), binder, mWorkHandler);
            mGlobalListenerMap.put(hashKey, viewGlobalListener);
        }
        Timber.d("add global listener");
        // Reached for an existing entry too, so the same listener object is attached again on each
        // bind.
        addGlobalListenerOnMain(viewGlobalListener, decorView);
    }

    public void addGlobalListenerOnMain(final ViewGlobalListener listener, final View decor) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // addGlobalListener runs on the work handler's thread when reached from onBind, so
                // attaching is posted to the main looper rather than done there.
                decor.addOnLayoutChangeListener(listener);
            }
        });
    }

    public void removeGlobalListener(View decorView) {
        String hashKey = genHash(decorView);
        if (mGlobalListenerMap.containsKey(hashKey)) {
            Timber.d("remove global listener");
            decorView.removeOnLayoutChangeListener(mGlobalListenerMap.remove(hashKey));
        }

    }

    public String genHash(View decorView) {
        return decorView.getClass().getSimpleName() + "#" + decorView.hashCode();
    }

    @Override
    public void onDestroy(WeakReference<Activity> activity) {
        try {
            // Runs directly on the caller's thread, not posted like onBind; a collected activity
            // throws and is logged.
            View decorView = activity.get().getWindow().peekDecorView();
            if (decorView != null) {
                removeGlobalListener(decorView);
            }
        } catch (Throwable t) {
            Timber.e(t, "onDestroy crash");
        }
    }

    /**
     * Holds the decor view weakly, so the map entry alone does not keep it alive; one RebindWorker
     * is reused for every message it sends.
     */
    private static class ViewGlobalListener implements View.OnLayoutChangeListener {

        private final WeakReference<View> decorView;
        private final IViewBinder binder;
        private final Handler workHandler;
        private final RebindWorker rebindWorker;

        public ViewGlobalListener(WeakReference<View> decorView, IViewBinder binder, Handler workHandler) {
            this.decorView = decorView;
            this.binder = binder;
            this.workHandler = workHandler;
            this.rebindWorker = new RebindWorker();
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try{
                // Obtaining the message with a Runnable makes the handler run rebindWorker when it
                // is dispatched.
                Message message = Message.obtain(workHandler, rebindWorker);
                message.what = MSG_REBINDER;
                // Coalesces bursts: ten layout changes before the handler runs yield one walk. Any
                // pending MSG_REBINDER on this shared handler, from any decor's listener,
                // suppresses the send.
                if (!workHandler.hasMessages(MSG_REBINDER)) {
                    message.sendToTarget();
                } else {
                    Timber.d("already exist message");
                }
            } catch (Throwable t) {
                Timber.e(t, "onLayoutChange crash");
            }
        }

        /**
         * Runs on the work handler's thread; once the decor view is collected it only logs.
         */
        final class RebindWorker implements Runnable {

            @Override
            public void run() {
                try {
                    View decor = decorView.get();
                    if (decor != null) {
                        long st = System.currentTimeMillis();
                        EasyWorker.depth(binder, decor);
                        long et = System.currentTimeMillis();
                        Timber.d("onLayoutChange waste time %s ms", et - st);
                    } else {
                        Timber.d("cache decor view is null");
                    }
                } catch (Throwable e) {
                    Timber.e(e, "RebindWorker crash");
                }
            }

        }
    }

}
