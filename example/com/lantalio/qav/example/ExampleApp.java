package com.lantalio.qav.example;

import android.app.Application;

import com.lantalio.qav.QAV;
import com.lantalio.qav.logger.Timber;

/**
 * An app that starts QAV in its onCreate.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QAV.make(this).setPid("example-pid", "example-cid").startTrace(new Timber.DebugTree());
    }
}
