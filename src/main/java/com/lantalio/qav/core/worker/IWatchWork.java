package com.lantalio.qav.core.worker;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Work that WatchMan runs for an activity: onBind when it resumes, onDestroy when it is destroyed.
 */
public interface IWatchWork {

    void onBind(WeakReference<Activity> activity);

    void onDestroy(WeakReference<Activity> activity);
}
