/*
 * Listens to the application's activity lifecycle and forwards two events to an EasyWorker built
 * from the given work handler and view binder: a resume becomes onBind and a destroy becomes
 * onDestroy. The other callbacks are empty. Each activity is passed in a WeakReference, so work
 * queued for it does not by itself keep a destroyed activity alive.
 */
package com.lantalio.qav.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.lantalio.qav.core.cb.IViewBinder;
import com.lantalio.qav.core.worker.EasyWorker;
import com.lantalio.qav.core.worker.IWatchWork;

import java.lang.ref.WeakReference;

/**
 * Hands each resumed activity to the worker to bind its views, and each destroyed one to let go.
 */
public class WatchMan implements Application.ActivityLifecycleCallbacks {

    private final IWatchWork worker;

    public WatchMan(Handler workHandler, IViewBinder binder) {
        worker = new EasyWorker(workHandler, binder);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, not only the first, so one activity can be handed to onBind many
        // times over its life.
        worker.onBind(new WeakReference<Activity>(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        worker.onDestroy(new WeakReference<Activity>(activity));
    }
}
