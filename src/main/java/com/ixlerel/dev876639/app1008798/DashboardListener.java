package com.ixlerel.dev876639.app1008798;

import android.view.View;

/**
 * Told when a dashboard card is tapped.
 */
public interface DashboardListener {

    void onItemClick(View v, ItemViewHolder vh);
}
