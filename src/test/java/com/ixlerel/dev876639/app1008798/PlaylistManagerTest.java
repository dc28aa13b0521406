/*
 * Drives the playlist manager service under Robolectric with SAVE, LOAD, EXPAND and CANCEL
 * intents, then checks the broadcast it sends back, the status it persists and the playlist it
 * leaves in the shared static. setUp clears both static playlists and registers a local receiver
 * that appends every matching broadcast to sent. start hands each intent to one service instance,
 * runs the service's own looper and then the main looper, and returns the newest broadcast. check
 * compares that broadcast with the persisted status, and head and tracks flatten a playlist to
 * strings so that two playlists can be compared with one assertEquals.
 */
package com.ixlerel.dev876639.app1008798;

import static com.ixlerel.dev876639.app1008798.Audioplayer_1604879284_0aaf48913b_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Each extra key is this prefix plus a name such as FILENAME, STATUS or PLAYLIST_ID.
     */
    private static final String X = "com.ixlerel.dev876639.app1008798.PlaylistManager.extra.";
    /**
     * One hour in milliseconds (3,600,000); file ages are set in whole hours around the default
     * age limit, which the tests below place between 23 and 25 hours.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Never cleared within a test, so entries from earlier commands stay; tests read the last or
     * the second-to-last entry.
     */
    private final List<Intent> sent = new ArrayList<>();
    /**
     * Built on the first start call and reused afterwards, so every command in a test reaches the
     * same service instance.
     */
    private ServiceController<Audioplayer_1604879284_0aaf48913b_PlaylistManager> service;
    /**
     * Pre-incremented in start, so the first command gets id 1 and each later one a fresh id.
     */
    private int startId;

    @Before
    public void setUp() {
        // Both playlists are static, so they are cleared here so that a playlist set by one test
        // does not carry into the next.
        setCurrentPlaylist(null);
        AudioService.playlist = null;
        IntentFilter filter = new IntentFilter();
        // An intent's categories must all appear in the filter, so adding the default category
        // lets broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String b : new String[]{"LOADED", "NOT_LOADED", "EXPANDED", "SAVED"}) {
            filter.addAction(getActionPrefix() + "broadcast.PLAYLIST_" + b);
        }
        filter.addAction(getActionPrefix() + "broadcast.ERROR");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
    }

    /**
     * Explicit intent to the service whose action is the prefix plus "action." plus the name; the
     * file name extra is added even when it is null.
     */
    private Intent intent(String action, String fileName) {
        return new Intent(getActionPrefix() + "action." + action, null, app,
                Audioplayer_1604879284_0aaf48913b_PlaylistManager.class).putExtra(X + "FILENAME", fileName);
    }

    /**
     * The test expects the expanded playlist's tracks to be exactly the first two entries of these
     * four arrays, in order.
     */
    private Intent expand(String fileName) {
        return intent("EXPAND", fileName)
                .putExtra(X + "FILES_RES_ID", R.array.Audioplayer_1604879284_0aaf48913b_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Audioplayer_1604879284_0aaf48913b_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1604879284_0aaf48913b_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1604879284_0aaf48913b_track_types);
    }

    /** Starts the service as Android does and lets its worker and then the broadcasts run. */
    private Intent start(Intent intent) {
        service = service == null ? Robolectric.buildService(
                Audioplayer_1604879284_0aaf48913b_PlaylistManager.class, intent).create() : service.withIntent(intent);
        service.startCommand(0, ++startId);
        // Commands run on the service's looper, kept in its mServiceLooper field, and the
        // broadcasts they send are delivered on the main looper, so the worker must be idled first
        // or the last broadcast would not have arrived yet.
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null only if nothing has ever been received; if this command broadcast nothing,
        // an earlier command's broadcast is returned instead.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** The last broadcast's action and the persisted status (also in the broadcast, where it has one). */
    private Intent check(Intent last, String broadcast, PlaylistStatus status) {
        assertEquals(getActionPrefix() + "broadcast." + broadcast, last.getAction());
        assertEquals(status, getStatus(app));
        // Only broadcasts that carry a status extra are checked against it; the persisted status
        // is checked every time.
        if (last.hasExtra(X + "STATUS")) {
            assertEquals(status.name(), last.getStringExtra(X + "STATUS"));
        }
        return last;
    }

    private String read(String fileName) throws Exception {
        return new String(Files.readAllBytes(app.getFileStreamPath(fileName).toPath()), "UTF-8");
    }

    /**
     * One track plus one entry in each of the four maps, so a save and load round trip covers
     * every part that head and tracks compare.
     */
    private static Playlist first() {
        Playlist.PlaylistExpander e = new Playlist.PlaylistExpander("pl1", "Mine").addTracks(
                new String[]{"a.mp3"}, new String[]{"A"}, new String[]{"About A"}, new String[]{"audio/mpeg"});
        e.metadata.put("m", "1");
        e.settings.put("s", "2");
        e.options.put("o", "3");
        e.extras.put("x", "4");
        return e.build();
    }

    private static String head(Playlist p) {
        // The maps are joined through their toString, so equality also needs the same entry order
        // on both sides.
        return p.id + p.name + p.metadata + p.settings + p.options + p.extras;
    }

    private static String tracks(Playlist p) {
        StringBuilder b = new StringBuilder();
        // Each track becomes "file,title,description,type;", for example "a.mp3,A,About
        // A,audio/mpeg;" for first().
        for (Playlist.Track t : p.tracks) {
            b.append(t.file).append(',').append(t.title).append(',').append(t.description).append(',').append(t.type).append(';');
        }
        return b.toString();
    }

    @Test
    public void saveWritesCurrentPlaylist() throws Exception {
        setCurrentPlaylist(first());
        Intent saved = check(start(intent("SAVE", "list.json")), "PLAYLIST_SAVED", PlaylistStatus.SAVED);
        assertEquals("list.json", saved.getStringExtra(X + "FILENAME"));
        String text = read("list.json");
        assertTrue(text, text.contains("pl1") && text.contains("About A"));
    }

    @Test
    public void saveWithoutPlaylistOrNameFails() {
        // With no current playlist the save fails and no file is created.
        check(start(intent("SAVE", "list.json")), "ERROR", PlaylistStatus.ERROR_SAVING);
        assertFalse(app.getFileStreamPath("list.json").exists());
        setCurrentPlaylist(first());
        // With a playlist but a null file name the save also fails.
        check(start(intent("SAVE", null)), "ERROR", PlaylistStatus.ERROR_SAVING);
    }

    @Test
    public void loadReadsSavedPlaylist() {
        Playlist playlist = first();
        setCurrentPlaylist(playlist);
        start(intent("SAVE", "list.json"));
        // The playlist is cleared first, so a passing comparison shows that the load itself set
        // it.
        setCurrentPlaylist(null);
        Intent loaded = check(start(createLoadIntent(app, "list.json")), "PLAYLIST_LOADED", PlaylistStatus.FRESH);
        assertEquals("list.json", loaded.getStringExtra(X + "FILENAME"));
        assertEquals("pl1", loaded.getStringExtra(X + "PLAYLIST_ID"));
        assertEquals(head(playlist) + tracks(playlist), head(getCurrentPlaylist()) + tracks(getCurrentPlaylist()));
        // The load also hands the same object to the audio service.
        assertSame(getCurrentPlaylist(), AudioService.playlist);
    }

    @Test
    public void loadOfMissingUnreadableOrUnnamedFileFails() throws Exception {
        // A missing file gives NOT_FOUND and unreadable content gives ERROR_LOADING, both with the
        // not-loaded broadcast; an empty name gives the generic error broadcast instead.
        check(start(createLoadIntent(app, "none.json")), "PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND);
        try (FileOutputStream out = app.openFileOutput("bad.json", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        check(start(createLoadIntent(app, "bad.json")), "PLAYLIST_NOT_LOADED", PlaylistStatus.ERROR_LOADING);
        check(start(createLoadIntent(app, "")), "ERROR", PlaylistStatus.ERROR_LOADING);
        assertEquals(null, getCurrentPlaylist());
    }

    @Test
    public void loadHonoursMaxAge() {
        setCurrentPlaylist(first());
        start(intent("SAVE", "list.json"));
        File file = app.getFileStreamPath("list.json");
        long now = System.currentTimeMillis();
        // At 25 hours old the file is past the default limit, so a plain LOAD reports it as stale.
        file.setLastModified(now - 25 * HOUR);
        check(start(intent("LOAD", "list.json")), "PLAYLIST_NOT_LOADED", PlaylistStatus.STALE);
        // A MAX_AGE_MILLISECS of 26 hours admits the same 25-hour-old file.
        check(start(intent("LOAD", "list.json").putExtra(X + "MAX_AGE_MILLISECS", 26 * HOUR)),
                "PLAYLIST_LOADED", PlaylistStatus.FRESH);
        // The service's own load intent accepts the 25-hour-old file, so it sets no limit shorter
        // than that.
        check(start(createLoadIntent(app, "list.json")), "PLAYLIST_LOADED", PlaylistStatus.FRESH);
        file.setLastModified(now - 23 * HOUR);
        check(start(intent("LOAD", "list.json")), "PLAYLIST_LOADED", PlaylistStatus.FRESH);
        // A modification time an hour in the future is also treated as stale.
        file.setLastModified(now + HOUR);
        check(start(intent("LOAD", "list.json")), "PLAYLIST_NOT_LOADED", PlaylistStatus.STALE);
    }

    @Test
    public void expandAddsArrayTracksThenSaves() throws Exception {
        Playlist playlist = first();
        setCurrentPlaylist(playlist);
        check(start(expand("big.json").putExtra(X + "SAVE_AFTER_EXPANDING", true)), "PLAYLIST_SAVED", PlaylistStatus.SAVED);
        // Saving after the expand sends EXPANDED and then SAVED, so the expand broadcast is the
        // second to last.
        Intent expanded = sent.get(sent.size() - 2);
        assertEquals(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED", expanded.getAction());
        assertEquals("pl1", expanded.getStringExtra(X + "PLAYLIST_ID"));
        Resources r = app.getResources();
        String[] files = r.getStringArray(R.array.Audioplayer_1604879284_0aaf48913b_track_files);
        String[] titles = r.getStringArray(R.array.Audioplayer_1604879284_0aaf48913b_track_titles);
        String[] descriptions = r.getStringArray(R.array.Audioplayer_1604879284_0aaf48913b_track_descriptions);
        String[] types = r.getStringArray(R.array.Audioplayer_1604879284_0aaf48913b_track_types);
        String want = "";
        for (int i = 0; i < 2; i++) {
            want += files[i] + ',' + titles[i] + ',' + descriptions[i] + ',' + types[i] + ';';
        }
        assertEquals(head(playlist) + want, head(getCurrentPlaylist()) + tracks(getCurrentPlaylist()));
        assertSame(getCurrentPlaylist(), AudioService.playlist);
        // The saved file holds the added tracks, shown here by the second title.
        assertTrue(read("big.json").contains(titles[1]));
    }

    @Test
    public void expandWithoutPlaylistFailsAndEmptyNameIsNotSaved() {
        // Expanding with no current playlist fails with ERROR_EXPANDING.
        check(start(expand(null)), "ERROR", PlaylistStatus.ERROR_EXPANDING);
        setCurrentPlaylist(first());
        // With an empty file name the save step is skipped, so the sequence ends at EXPANDED and
        // no SAVED broadcast follows.
        check(start(expand("").putExtra(X + "SAVE_AFTER_EXPANDING", true)), "PLAYLIST_EXPANDED", PlaylistStatus.EXPANDED);
    }

    @Test
    public void cancelStopsLaterExpand() {
        Playlist playlist = first();
        setCurrentPlaylist(playlist);
        // The cancel is sent before any expand, but it still stops the next one, which ends with
        // CANCELLED_EXPANDING and leaves the same playlist object in place.
        start(intent("CANCEL", null));
        Intent error = check(start(expand(null)), "ERROR", PlaylistStatus.CANCELLED_EXPANDING);
        assertEquals("pl1", error.getStringExtra(X + "PLAYLIST_ID"));
        assertSame(playlist, getCurrentPlaylist());
    }

    @Test
    public void statusQueriesReadPersistedStatus() {
        // When nothing has been stored yet, the status reads as UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, getStatus(app));
        // status: isLoading isSaving isExpanding
        for (String row : new String[]{"LOADING TFF", "SAVING FTF", "EXPANDING TTT", "SAVED FFF"}) {
            String[] s = row.split(" ");
            // The status is written straight into the preferences file under the STATUS key, which
            // getStatus reads back; for example "EXPANDING TTT" expects all three checks to be
            // true for that status.
            app.getSharedPreferences("com.ixlerel.dev876639.app1008798.Audioplayer_1604879284_0aaf48913b.PlaylistManager",
                    Context.MODE_PRIVATE).edit().putString("STATUS", s[0]).commit();
            assertEquals(row, PlaylistStatus.valueOf(s[0]), getStatus(app));
            assertEquals(row, s[1], (isLoading(app) ? "T" : "F") + (isSaving(app) ? "T" : "F") + (isExpanding(app) ? "T" : "F"));
        }
    }
}
