package com.ixlerel.dev876639.app1008798;

import android.content.Context;

/**
 * What a dashboard adapter asks of its dashboard.
 */
public interface DashboardCallback {

    ItemBindingUtils getItemBindingUtils();

    /**
     * The class names of the dashboard's items, in card order.
     */
    String[] getClassNamesArray(Context context);
}
