package com.ixlerel.dev876639.app1008798;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's banner loader, which is not rebuilt here: it shows no ad and
 * holds nothing, so the banner layout stays empty.
 */
public class AdBannerLoader {

    public static void loadBanner(Activity activity, LinearLayout layout, AdSettings.Placement placement) {
    }

    public static void release(Activity activity) {
    }
}
