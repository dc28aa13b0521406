/*
 * Robolectric tests of how ColumnGridLayoutManager sets its span count when its recycler is
 * attached, and of how DetachingRecyclerView gives up its adapter when it leaves the window.
 * spansOnAttach builds a recycler in a given context, lays it out at a fixed size, attaches,
 * detaches and reattaches it under a shared root, and returns the resulting span count. The
 * context's theme decides whether the count adapts to the width.
 */
package com.ixlerel.dev876639.app1008798;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    /**
     * Reports zero items, so a recycler can hold an adapter and be laid out without binding any
     * views.
     */
    static class EmptyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
        public int getItemCount() { return 0; }
    }

    /** Attaches a recycler already laid out 1080 px wide with a base count of 2, detaches it and attaches it again. */
    private static int spansOnAttach(Activity activity, Context context, FrameLayout root) {
        DetachingRecyclerView recycler = new DetachingRecyclerView(context);
        // The base count of 2 is what the plain-theme assertion expects to get back unchanged.
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 2);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(new EmptyAdapter());
        recycler.layout(0, 0, 1080, 400);
        root.addView(recycler);
        // The count is read only after the second attach. Per the other test, the detach here also
        // clears the adapter, so the expected values are for a recycler that has been detached
        // once.
        root.removeView(recycler);
        root.addView(recycler);
        return manager.getSpanCount();
    }

    @Test
    public void adaptiveThemeFitsColumnsToWidthElseKeepsCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        // App theme: a 600 px item width over 2 columns wants 300 px columns; 1080 px gives 4.
        assertEquals(4, spansOnAttach(activity, activity, root));
        // A theme without the adaptive attribute keeps the given count.
        final Resources.Theme theme = activity.getResources().newTheme();
        theme.applyStyle(android.support.v7.appcompat.R.style.Theme_AppCompat, true);
        // The override gives the manager a theme built from Theme_AppCompat alone, while resources
        // and everything else still come from the activity.
        Context plain = new ContextWrapper(activity) {
            @Override
            public Resources.Theme getTheme() {
                return theme;
            }
        };
        // The recycler from the first call stays under root, so this one is added beside it.
        assertEquals(2, spansOnAttach(activity, plain, root));
    }

    @Test
    public void detachingRecyclerDropsItsAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DetachingRecyclerView recycler = new DetachingRecyclerView(activity);
        recycler.setLayoutManager(new ColumnGridLayoutManager(activity, 2));
        recycler.setAdapter(new EmptyAdapter());
        root.addView(recycler);
        assertNotNull(recycler.getAdapter());

        // Leaving the window is the step under test; while the recycler was attached, the adapter
        // set above was still present.
        root.removeView(recycler);
        assertNull(recycler.getAdapter());
    }
}
