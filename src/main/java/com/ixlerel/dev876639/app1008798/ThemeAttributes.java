package com.ixlerel.dev876639.app1008798;

import android.content.Context;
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
}
