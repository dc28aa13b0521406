package com.ixlerel.dev876639.app1008798;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link GridLayoutManager} that chooses a number of column that
 * fits the recycler and the desired item width best.
 * <p>
 * This class monitors the width of the RecycleView and adjus the number
 * of columns so that the item width will be as close as possible to the
 * desired width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    // Number of column counts tried, starting at the given column count
    private static final int MULTIPLE_COLUMN_COUNT = 9;
    /**
     * Mirrors the last span count set.
     */
    protected int spanCount;
    // The column count given at construction, the base whenever the count is recomputed
    private final int columnCount;
    // A reference to the RecyclerView we're monitoring
    protected WeakReference<RecyclerView> recyclerViewRef;

    {
        // Starts as an empty reference, so get() returns null before attachment.
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Creates a GridLayoutManager.
     *
     * @param context     Current context, will be used to access resources.
     * @param columnCount The number of columns in the grid
     */
    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
        this.columnCount = columnCount;
    }

    /**
     * Compute an appropriate span count that fits the RecyclerView
     * and a desired specific item width.
     *
     * @param columnCount A default span count
     * @return A computed span count
     */
    protected final int computeSpanCount(int columnCount) {
        // If possible, retrieve the RecyclerView we're monitoring.
        RecyclerView recyclerView = recyclerViewRef.get();
        // Not attached, so keep the given count.
        if (recyclerView == null) {
            return columnCount;
        }

        // Retrieve the width of the RecyclerView.
        int recyclerViewWidth = recyclerView.getWidth();
        // Width is 0 before the first layout pass. The listener recomputes once the width is
        // known.
        if (recyclerViewWidth == 0) {
            // We need to wait a little longer and recompute
            // We register a listener to let us know when the width has been set.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ColumnLayoutListener(recyclerView));
            return columnCount;
        } else {
            Context context = recyclerView.getContext();
            if (ThemeAttributes.isAdaptiveGrid(context)) {
                int optimalColumnCount = columnCount;
                // columnCount must be above 0. Example: an item width of 600 with a base of 2
                // gives a desired column width of 300.
                int desiredColumnWidth = ThemeAttributes.getGridItemWidth(context) / columnCount;
                int columnWidth;
                int previousDifference = Integer.MAX_VALUE;
                int smallestDifference = Integer.MAX_VALUE;
                // Tries columnCount up to columnCount + 8 and stops once the difference grows.
                // Example: width 1080, desired 300. Two columns give 540 (diff 240), three give
                // 360 (60), four give 270 (30), five give 216 (84, break). Result: 4.
                for (int i = 0; i < MULTIPLE_COLUMN_COUNT; i++) {
                    int currentOptimalColumnCount = columnCount + i;
                    columnWidth = recyclerViewWidth / (currentOptimalColumnCount);
                    int difference = Math.abs(columnWidth - desiredColumnWidth);
                    if (difference < smallestDifference) {
                        optimalColumnCount = currentOptimalColumnCount;
                        smallestDifference = difference;
                    } else {
                        if (difference > previousDifference) {
                            break;
                        }
                    }
                    previousDifference = difference;
                }

                return optimalColumnCount;
            } else {
                return columnCount;
            }
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        // Keep a reference to it
        recyclerViewRef = new WeakReference<>(view);

        // Recompute span count every time
        setSpanCount(computeSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        // Forget about it
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int newSpanCount) {
        super.setSpanCount(newSpanCount);

        spanCount = newSpanCount;
    }

    @SuppressWarnings("deprecation")
    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Fires once per registration because it removes itself first.
         * removeOnGlobalLayoutListener exists only from API 16, so older devices use the
         * deprecated removeGlobalOnLayoutListener.
         */
        @Override
        public final void onGlobalLayout() {

            // Unregister ourself
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Set new span count
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(
                    ColumnGridLayoutManager.this.columnCount));
        }
    }

}
