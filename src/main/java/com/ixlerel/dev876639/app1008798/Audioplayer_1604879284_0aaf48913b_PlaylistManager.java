/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports progress in two ways: a status persisted to SharedPreferences and local
 * broadcasts. onHandleIntent dispatches on the intent action. LOAD reads a file through
 * loadPlaylist. EXPAND builds a new playlist from string-array resources on top of the shared
 * current playlist and may then save it. SAVE writes the current playlist. A CANCEL is caught in
 * onStartCommand before it is queued, so it can flag the loader or expander of the intent already
 * running. Every status change goes through setStatus, so the volatile field and the stored
 * preference stay in step.
 */
package com.ixlerel.dev876639.app1008798;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1604879284_0aaf48913b_PlaylistManager extends IntentService {

    /**
     * Ends with a dot so the action names can be appended directly; getActionPrefix hands this
     * prefix to callers.
     */
    private static final String ACTION_BASE = "com.ixlerel.dev876639.app1008798" + ".Audioplayer_1604879284_0aaf48913b.PlaylistManager.";
    /**
     * Same text as ACTION_BASE without the trailing dot; it names the preferences file that holds
     * only the status key.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev876639.app1008798" + ".Audioplayer_1604879284_0aaf48913b.PlaylistManager";
    private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    /**
     * Extra keys use a shorter prefix than the action names, so senders and receivers must use
     * these exact constants.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev876639.app1008798" +
            ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev876639.app1008798" +
            ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev876639.app1008798" +
            ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev876639.app1008798" +
            ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev876639.app1008798" +
            ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev876639.app1008798" +
            ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev876639.app1008798" +
            ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev876639.app1008798" +
            ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev876639.app1008798" +
            ".PlaylistManager.extra.STATUS";
    /**
     * Used only when a LOAD intent has no max-age extra; createLoadIntent always supplies 0, which
     * turns the age check off.
     */
    private static final long MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 24 hours
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    private static final String PREF_KEY_STATUS = "STATUS";
    /**
     * Static, so it outlives each service instance and is shared with other components through the
     * getter and setter; it is replaced only after a successful load or expand.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and change these while
     * the worker thread uses them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND handled by this
     * instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last persisted status; the broadcast helpers read it for EXTRA_STATUS, so it
     * must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1604879284_0aaf48913b_PlaylistManager() {
        super("Audioplayer_1604879284_0aaf48913b_PlaylistManager");
    }

    /**
     * A max age of 0 fails the maxAgeMillis > 0 test in loadPlaylist, so a file loaded this way is
     * accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1604879284_0aaf48913b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on a stale file, a missing file, an IO error, a failed load or a cancelled
     * load. Only success sets FRESH and notifies AudioService. A failed or cancelled loader
     * returns null without changing the status, which stays LOADING. Example: maxAge 86,400,000 ms
     * with a file modified 25 hours ago gives an age of 90,000,000, which is larger, so the result
     * is STALE. A timestamp in the future gives a negative age and is also STALE.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            PlaylistStatus newStatus;
            try {
                // Taken before the load so the time spent reading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && loader.state != Playlist.PlaylistLoader.LoadState.FAILED) {
                    long modifiedAt = loader.timestamp;
                    long age = now - modifiedAt;
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = new Playlist(loader, this);
                    newStatus = PlaylistStatus.FRESH;
                    setStatus(newStatus);
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(newStatus);
        }
        return playlist;
    }

    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    /**
     * Returns UNKNOWN until setStatus has written the key at least once; stored values always come
     * from name(), so valueOf can map them back.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * EXPANDING counts as both loading and saving in the checks below, since an expand can end in
     * a save.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus statusLocal = getStatus(contextWrapper);
        return statusLocal == PlaylistStatus.LOADING || statusLocal == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus statusLocal = getStatus(contextWrapper);
        return statusLocal == PlaylistStatus.SAVING || statusLocal == PlaylistStatus.EXPANDING;
    }

    /**
     * Rejects a null playlist or a null or empty name with ERROR_SAVING and an error broadcast
     * whose file name may be absent. Otherwise it wraps the playlist in a new loader and writes
     * it, ending in SAVED plus a saved broadcast, or ERROR_SAVING plus an error broadcast.
     * Replacing the loader field means a later CANCEL or onDestroy sees this save loader, not the
     * earlier load.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        PlaylistStatus newStatus;
        if (playlist == null || fileName == null || "".equals(fileName)) {
            newStatus = PlaylistStatus.ERROR_SAVING;
            setStatus(newStatus);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                newStatus = PlaylistStatus.SAVED;
                setStatus(newStatus);
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_SAVING;
                setStatus(newStatus);
                broadcastError(fileName, null);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast helper depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running loader is left alone while the status is SAVING, so an in-progress write is
        // not marked cancelled by shutdown. A pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.state == Playlist.PlaylistLoader.LoadState.PENDING ||
                        loader.state == Playlist.PlaylistLoader.LoadState.RUNNING)) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null &&
                (expander.state == Playlist.PlaylistExpander.ExpandState.PENDING ||
                        expander.state == Playlist.PlaylistExpander.ExpandState.RUNNING)) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String actionLocal = intent.getAction();
        if (ACTION_LOAD.equals(actionLocal)) {
            // LOADING is persisted before the name is checked, so observers see a transition even
            // when the request is invalid.
            setStatus(PlaylistStatus.LOADING);

            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // The 24-hour default applies only when the extra is absent.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);

            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }
            Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);

            // Offer feedback to UI about error conditions
            if (cancelled ||
                    (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
            } else {
                if (loadedPlaylist != null) {
                    // Broadcast LOADED so UI can display it
                    if (loadedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = loadedPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Carries whatever status loadPlaylist left behind, for example STALE or
                    // NOT_FOUND, so the receiver can tell why nothing was loaded.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(actionLocal)) {
            // Works on the shared current playlist. With none loaded, the request ends in
            // ERROR_EXPANDING with an error broadcast that carries no ids.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist expandingPlaylist = currentPlaylist;
            if (expandingPlaylist != null) {
                final String playlistId = expandingPlaylist.id;
                Playlist expandedPlaylist = null;
                // Each id defaults to 0 when its extra is missing; all four are passed to
                // getStringArray unchecked.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A save needs both the flag and a name other than ""; a null name still passes
                // this test, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(fileName) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Checked before any work, so an expand queued after a CANCEL returns early
                // without building anything.
                if (cancelled) {
                    expandedPlaylist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expandingPlaylist.id);
                    return;
                } else if (expandingPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The new playlist keeps the current id and name, shares its metadata,
                        // settings, options and extras, and gets tracks from the four resource
                        // arrays.
                        expander = new Playlist.PlaylistExpander(expandingPlaylist.id,
                                expandingPlaylist.name);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.metadata = expandingPlaylist.metadata;
                            expander.settings = expandingPlaylist.settings;
                            expander.options = expandingPlaylist.options;
                            expander.extras = expandingPlaylist.extras;
                            expandedPlaylist = expander
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // Covers a cancel that arrived from the main thread while the tracks were being
                // built; the result is dropped.
                if (expander != null && expander.isCancelled()) {
                    expandedPlaylist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (expandedPlaylist != null) {
                        // Broadcast EXPANDED so UI can display it
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(actionLocal)) {
            // Saves whatever currentPlaylist holds when this intent is reached in the queue, not
            // when it was sent.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlistToSave = currentPlaylist;
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlistToSave, fileName);
        } else if (ACTION_CANCEL.equals(actionLocal)) {
            // Do nothing, handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String actionLocal = intent.getAction();
            if (ACTION_CANCEL.equals(actionLocal)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf(); // Request service to exit after current action is completed
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The single place the status changes, so the field and the stored preference never disagree
     * after a call.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Persist so UI can be updated accordingly
        saveStatus(PREF_KEY_STATUS, newStatus);
    }

    /**
     * Sent only after loader.save returns without an exception, with the file name that was
     * written.
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * commit writes synchronously, so a getStatus call made right after this returns already sees
     * the new value.
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status when the broadcast is sent, so callers set the failure status first. The
     * file name and playlist id extras are added only when they are not null, and receivers must
     * treat both as optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        // Report intent properties that caused the error
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

}
