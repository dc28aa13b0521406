package com.ixlerel.dev876639.app1008798;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * Reads the app's own attributes from a theme.
 */
public class ThemeAttributes {

    public static boolean isAdaptiveGrid(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.adaptive_grid});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    /**
     * The width in pixels that the grid's base column count shares.
     */
    public static int getGridItemWidth(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.grid_item_width});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The theme the manifest gives that activity of this package, else the app's theme (also for
     * a class that is not an activity).
     */
    public static int getThemeId(Context context, String className) {
        ComponentName component = new ComponentName(context.getPackageName(),
                ThemeAttributes.class.getPackage().getName() + "." + className);
        try {
            return context.getPackageManager().getActivityInfo(component, 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo().theme;
        }
    }

    /**
     * The resource that the attribute names in that theme, 0 when it names none.
     */
    public static int getResourceId(int theme, int attr) {
        Resources.Theme resourceTheme = AndromoApplication.getInstance().getResources().newTheme();
        resourceTheme.applyStyle(theme, true);
        TypedArray a = resourceTheme.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }
}
