/*
 * Checks the preferences screen under Robolectric. It opens with its title on the toolbar and an
 * up arrow, and picking the second entry in the first preference's list dialog stores DOWNLOAD as
 * the default play mode. The static getDefaultPlayMode returns STREAM until a value is stored.
 * Pressing up finishes the activity, and stopping it removes it from the banner loader's holders.
 * start builds the activity from an explicit intent and runs it through setup.
 */
package com.ixlerel.dev876639.app1008798;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    private ActivityController<PodcastPreferences> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PodcastPreferences.class);
        return Robolectric.buildActivity(PodcastPreferences.class, intent).setup();
    }

    @Test
    public void opensWithToolbarAndStoresTheChosenPlayMode() {
        PodcastPreferences activity = start().get();
        // The title reaches the toolbar only through the action bar.
        assertEquals(activity.getString(R.string.options_menu_preferences), activity.toolbar.getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        PodcastPreferencesFragment fragment = (PodcastPreferencesFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.podcast_pref_content);
        // The first row of the list is expected to be the play mode preference, which opens a list
        // dialog; idling the looper lets the dialog show.
        fragment.getListView().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the dialog's second entry, which the assertion below expects to map to
        // DOWNLOAD.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("DOWNLOAD", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("DEFAULT_PLAY_MODE", null));
    }

    @Test
    public void defaultPlayModeIsStreamUntilAnotherIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(context));
    }

    @Test
    public void homeFinishesAndLeavingReleasesTheBanner() {
        ActivityController<PodcastPreferences> controller = start();
        PodcastPreferences activity = controller.get();
        // Registers the activity as a banner holder, so the final assertion shows that leaving the
        // screen releases it.
        AdBannerLoader.loadBanner(activity, new LinearLayout(activity), AdSettings.Placement.CONTENT);

        ArrayList<View> up = new ArrayList<>();
        // The up button is found by its content description, since the toolbar offers no direct
        // getter for that view.
        activity.toolbar.findViewsWithText(up, activity.toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertTrue(activity.isFinishing());
        // Finishing alone does not pause or stop the activity under Robolectric, so both steps are
        // driven by hand before the holder set is checked.
        controller.pause().stop();
        assertFalse(AdBannerLoader.bannerHolders.contains(activity));
    }
}
