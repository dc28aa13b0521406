package com.ixlerel.dev876639.app1008798;

import android.app.Activity;
import android.widget.LinearLayout;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the ad service's banner loader, which is not rebuilt here: it shows no ad, so the
 * banner layout stays empty. It only keeps track of the activities it holds a banner for, from
 * loadBanner until release.
 */
public class AdBannerLoader {

    static final Set<Activity> bannerHolders = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static void loadBanner(Activity activity, LinearLayout layout, AdSettings.Placement placement) {
        bannerHolders.add(activity);
    }

    public static void release(Activity activity) {
        bannerHolders.remove(activity);
    }
}
