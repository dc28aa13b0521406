package com.ixlerel.dev876639.app1008798;

import android.app.Application;

/**
 * The application object. Static helpers that take no Context reach the app through it.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
