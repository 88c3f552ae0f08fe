package com.galbevel.tracemusic;

import android.app.Application;

/**
 * The application object, reachable from code that has no context of its own.
 */
public class TraceMusicApplication extends Application {

    private static TraceMusicApplication instance;

    public static TraceMusicApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
