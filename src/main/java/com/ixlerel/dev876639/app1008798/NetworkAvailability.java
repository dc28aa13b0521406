/*
 * Asks the system connectivity service, reached through the application instance, whether a
 * network is active and connected.
 */
package com.ixlerel.dev876639.app1008798;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network at the moment.
 */
public class NetworkAvailability {

    public static boolean isAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
