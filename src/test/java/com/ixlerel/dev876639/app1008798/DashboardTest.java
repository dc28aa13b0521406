/*
 * Robolectric tests of the Dashboard_000 activity: its toolbar title, its grid of one card per
 * title, what tapping each card launches, and how ThemeAttributes maps activity names to theme ids
 * and theme attributes to resources. start() launches the activity with its own createIntent and
 * drains the main looper so the grid is laid out. card() then fetches the binding behind an
 * adapter position.
 */
package com.ixlerel.dev876639.app1008798;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import com.ixlerel.dev876639.app1008798.databinding.DashboardItemBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Dashboard_000 start() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class,
                Dashboard_000.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The first RecyclerView layout is posted work, so this idle is needed before child views
        // or view holders can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    private static DashboardItemBinding card(Dashboard_000 dashboard, int position) {
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder,
        // and reading binding would then throw NullPointerException. The tests only ask for
        // positions that are on screen.
        return (DashboardItemBinding) ((ItemViewHolder) recycler.findViewHolderForAdapterPosition(position)).binding;
    }

    @Test
    public void showsTitleAndOneCardPerItemInTheGrid() {
        Dashboard_000 dashboard = start();
        assertEquals("Home", dashboard.toolbar.getTitle().toString());
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        assertTrue(recycler.getLayoutManager() instanceof ColumnGridLayoutManager);
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        // RecyclerView creates children only for visible positions, so this equality holds only
        // while every card fits the test screen.
        assertEquals(titles.length, recycler.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            DashboardItemBinding card = card(dashboard, i);
            assertEquals(titles[i], card.textView.getText().toString());
            assertTrue(card.imageView.getDrawable() instanceof ColorDrawable);
            // 16:9 image; the cards sit side by side
            assertEquals(card.imageView.getWidth() * 9 / 16, card.imageView.getHeight(), 1);
        }
        // This can pass only when the grid has at least two columns at the test screen width.
        assertEquals(card(dashboard, 0).getRoot().getTop(), card(dashboard, 1).getRoot().getTop());
    }

    @Test
    public void tapsLaunchTheirItems() {
        Dashboard_000 dashboard = start();
        // Shared-element code on the tap, with transitions on
        dashboard.transitionsEnabled = true;
        DashboardItemBinding email = card(dashboard, 1);
        email.getRoot().performClick();
        Intent mail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Names are the prefixes item_root_ and item_title_ plus the adapter position, here 1.
        assertEquals("item_root_1", ViewCompat.getTransitionName(email.cardView));
        assertEquals("item_title_1", ViewCompat.getTransitionName(email.textView));

        // Past the last item, or with no adapter position, nothing starts
        dashboard.onItemClick(null, 2, 2, email);
        dashboard.onItemClick(null, RecyclerView.NO_POSITION, 2, email);
        // Each getNextStartedActivity call takes one intent off the queue, so one null here shows
        // that neither call started anything.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // With transitions off, the plain start path runs; position 0 is expected to launch the
        // photo gallery activity, checked by class name.
        dashboard.transitionsEnabled = false;
        card(dashboard, 0).getRoot().performClick();
        assertEquals("com.ixlerel.dev876639.app1008798.Photogallery_1604879285_b01cdc87b9",
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeIdIsTheActivitysElseTheAppsAndGivesItsResources() {
        Dashboard_000 dashboard = start();
        // The activity is named by a string; PodcastPreferences maps to its own style, while the
        // email item's name falls back to AppTheme.
        assertEquals(R.style.PreferencesTheme, ThemeAttributes.getThemeId(dashboard, "PodcastPreferences"));
        assertEquals(R.style.AppTheme, ThemeAttributes.getThemeId(dashboard, "Email_1604883241_18a3efc2b2"));
        // The theme's resource for an attribute, 0 where it names none
        assertEquals(R.layout.standard_app_bar_no_image, ThemeAttributes.getResourceId(R.style.AppTheme, R.attr.app_bar_layout));
        assertEquals(0, ThemeAttributes.getResourceId(R.style.AppTheme, R.attr.adaptive_grid));
    }
}
