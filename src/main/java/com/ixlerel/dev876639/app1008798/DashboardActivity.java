package com.ixlerel.dev876639.app1008798;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

/**
 * A screen of cards in a grid. The subclass gives the grid's shape and the adapter of its cards.
 */
public abstract class DashboardActivity extends AndromoActivity {
    // getDecorationType(): even spacing between the cards
    protected static final int DECORATION_SPACING = 1;

    /**
     * True when the window runs content transitions, so a tap can share views with the next screen.
     */
    protected boolean transitionsEnabled;

    protected abstract int getBackgroundImageDrawableId();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract float getDecorationSize();

    protected abstract int getDecorationType();

    protected abstract int getLayoutStyle();

    protected abstract int getLayoutColumns();

    protected abstract float getLayoutMinSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract boolean getShowAdsOnDashboard();

    protected abstract boolean isHiddenActivity();

    protected abstract boolean isRootDashboard();

    protected abstract boolean isShareActionEnabled();

    protected abstract DashboardAdapter createAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transitionsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getWindow().hasFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, getLayoutColumns()));
        if (getDecorationType() == DECORATION_SPACING) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(this, getDecorationSize()));
        }
        recyclerView.setAdapter(createAdapter());
    }
}
