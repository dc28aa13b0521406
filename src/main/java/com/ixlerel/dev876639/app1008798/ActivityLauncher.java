package com.ixlerel.dev876639.app1008798;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's screens and items.
 */
public class ActivityLauncher {

    /**
     * Starts the class of this package with that name: an Activity is started, any other class is
     * run through its runIntent(Context).
     */
    public static void launch(Activity activity, String className) {
        try {
            Class<?> target = Class.forName(ActivityLauncher.class.getPackage().getName() + "." + className);
            if (Activity.class.isAssignableFrom(target)) {
                launch(activity, new Intent(activity, target));
            } else {
                target.getMethod("runIntent", Context.class).invoke(target.newInstance(), activity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot launch " + className, e);
        }
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
