package com.ixlerel.dev876639.app1008798;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The podcast preferences, stored in the default shared preferences.
 */
public class PodcastPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.podcast_preferences, rootKey);
    }
}
