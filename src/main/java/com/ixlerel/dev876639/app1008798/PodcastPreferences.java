/*
 * Hosts the podcast preferences fragment in its own screen, with a toolbar whose up button closes
 * it. It also offers a static lookup of the default play mode stored in the app's default shared
 * preferences.
 */
package com.ixlerel.dev876639.app1008798;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity {
    protected Toolbar toolbar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_preferences_layout);
        // The fragment is placed into the content container each time onCreate runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.podcast_pref_content, new PodcastPreferencesFragment()).commit();
        this.toolbar = findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayUseLogoEnabled(false);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setTitle(R.string.options_menu_preferences);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
        // Releases the ad banner each time the screen stops.
        AdBannerLoader.release(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes this screen; the item is still passed to super afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the "DEFAULT_PLAY_MODE" string and converts it with PlayMode.valueOf; a missing key
     * yields STREAM. A stored string must match a constant name exactly, or valueOf throws
     * IllegalArgumentException.
     */
    public static PlayMode getDefaultPlayMode(Context context) {
        String defPlayModeStr = PlayMode.STREAM.name();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs != null ? PlayMode.valueOf(prefs.getString("DEFAULT_PLAY_MODE", defPlayModeStr)) : PlayMode.STREAM;
    }
}
