/*
 * Passes window root views to RootView.usurp when an activity is bound. Every view the
 * WindowManagerHook manager reports is checked, and each one typed DecorView is passed; when the
 * manager reports none, the activity's own decor view is passed instead. Any throwable along the
 * way is logged, not rethrown.
 */
package com.lantalio.qav.core.worker;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.lantalio.qav.core.WindowManagerHook;
import com.lantalio.qav.core.view.RootView;
import com.lantalio.qav.logger.Timber;

import java.lang.ref.WeakReference;

public class DeepWorker implements IWatchWork {
    private Handler mWorkHandler;

    public DeepWorker(Handler workHandler) {
        this.mWorkHandler = workHandler;
    }

    @Override
    public void onBind(WeakReference<Activity> activity) {
        try {
            View[] views = WindowManagerHook.getManager().getWindowViews();
            if (views != null && views.length > 0) {
                for (View view : views) {
                    WindowManagerHook.WindowType type = WindowManagerHook.getManager().getWindowType(view);
                    Timber.d("view type is (%s) ", type.name());
                    if (type == WindowManagerHook.WindowType.DecorView) {
                        RootView.usurp(view);
                    }
                }
            } else {
                // The activity is held weakly and may already be collected, in which case nothing
                // is passed; the failure message is logged either way.
                Activity act = activity.get();
                if (act != null) {
                    RootView.usurp(act.getWindow().getDecorView());
                }
                Timber.d("found windows failure!");
            }
        } catch (Throwable e) {
            Timber.e(e, "bind view error");
        }
    }

    @Override
    public void onDestroy(WeakReference<Activity> activity) {

    }
}
