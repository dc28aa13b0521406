/*
 * Holds a playlist as plain public fields and moves it between three forms: a JSON file, a
 * loader's working fields and a finished Playlist. PlaylistLoader.load parses the file into its
 * own fields, and the Playlist(loader, context) constructor then takes those objects by reference;
 * PlaylistLoader(playlist) followed by save goes the other way. PlaylistExpander gathers tracks
 * from parallel arrays, and build hands them over as a copied list. Both workers keep a volatile
 * state that can be set to CANCELLED from outside; each checks it between steps and stops where it
 * sees it, without undoing work already done.
 */
package com.ixlerel.dev876639.app1008798;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An audio player's playlist: its id and name, four sets of named values and its tracks.
 * A PlaylistLoader reads and writes it as a JSON file in the app's files folder; a
 * PlaylistExpander builds it from the track arrays of the app's resources.
 */
public class Playlist {

    /**
     * The references are final, but the maps and list are mutable and are the supplier's own
     * objects: a loader shares all of them, and an expander shares its maps.
     */
    public final String id;
    public final String name;
    public final Map<String, String> metadata;
    public final Map<String, String> settings;
    public final Map<String, String> options;
    public final Map<String, String> extras;
    public final List<Track> tracks;

    /**
     * The playlist a loader has just read.
     */
    public Playlist(PlaylistLoader loader, Context context) {
        // A later load on the same loader assigns fresh maps and a fresh track list, so this
        // playlist keeps the ones read before. A loader that is not DONE yields whatever its
        // fields hold: for a new loader, a null id and name and empty collections.
        this(loader.id, loader.name, loader.metadata, loader.settings, loader.options, loader.extras,
                loader.tracks);
    }

    /**
     * Used by the loader constructor and by PlaylistExpander.build; stores the arguments as given,
     * with no copy and no null check.
     */
    private Playlist(String id, String name, Map<String, String> metadata, Map<String, String> settings,
                     Map<String, String> options, Map<String, String> extras, List<Track> tracks) {
        this.id = id;
        this.name = name;
        this.metadata = metadata;
        this.settings = settings;
        this.options = options;
        this.extras = extras;
        this.tracks = tracks;
    }

    /**
     * One entry as stored in the file, with its four values under the keys file, title,
     * description and type.
     */
    public static class Track {
        public final String file;
        public final String title;
        public final String description;
        public final String type;

        Track(String file, String title, String description, String type) {
            this.file = file;
            this.title = title;
            this.description = description;
            this.type = type;
        }
    }

    /**
     * Reads a playlist from, or writes one to, a JSON file in the app's files folder.
     * The state is volatile: the manager cancels a load from the main thread while it runs.
     */
    public static class PlaylistLoader {

        public enum LoadState {
            PENDING, RUNNING, DONE, FAILED, CANCELLED
        }

        /**
         * Goes from PENDING to RUNNING and then to DONE or FAILED. DONE is never written over
         * CANCELLED, but a read or parse failure after a cancel still sets FAILED.
         */
        public volatile LoadState state = LoadState.PENDING;
        /**
         * When the file was last changed, in milliseconds since the epoch.
         */
        public long timestamp;
        private String id;
        private String name;
        private Map<String, String> metadata = new HashMap<>();
        private Map<String, String> settings = new HashMap<>();
        private Map<String, String> options = new HashMap<>();
        private Map<String, String> extras = new HashMap<>();
        private List<Track> tracks = new ArrayList<>();

        public PlaylistLoader() {
        }

        /**
         * A loader that saves the given playlist.
         */
        public PlaylistLoader(Playlist playlist) {
            // Takes the playlist's objects by reference; save only reads them, so the playlist
            // itself is not changed.
            id = playlist.id;
            name = playlist.name;
            metadata = playlist.metadata;
            settings = playlist.settings;
            options = playlist.options;
            extras = playlist.extras;
            tracks = playlist.tracks;
        }

        /**
         * Throws FileNotFoundException when the file is absent and IOException when it can't be
         * read as a playlist. A cancelled load returns with the state CANCELLED.
         */
        public void load(Context context, String fileName) throws IOException {
            // A loader cancelled before it starts returns without opening the file, and its state
            // stays CANCELLED.
            if (isCancelled()) {
                return;
            }
            state = LoadState.RUNNING;
            String text;
            // openFileInput looks only in the app's private files folder, so fileName is a bare
            // name; an absent file throws FileNotFoundException here.
            try (FileInputStream in = context.openFileInput(fileName)) {
                // Taken as soon as the file opens, so the timestamp is updated even when a cancel
                // or a JSON error follows.
                timestamp = context.getFileStreamPath(fileName).lastModified();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads the whole file into memory at most 8192 bytes at a time; a 20000-byte file
                // could take reads of 8192, 8192 and 3616 bytes before read returns -1.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                // Decoded as UTF-8, the encoding that save writes.
                text = bytes.toString("UTF-8");
            } catch (IOException e) {
                // Set before rethrowing, so the state agrees with the exception the caller gets.
                state = LoadState.FAILED;
                throw e;
            }
            // A cancel during the read stops here, with every field except timestamp unchanged.
            if (isCancelled()) {
                return;
            }
            try {
                // Every key below is required. A missing key or unreadable value makes the getter
                // throw JSONException, which is reported as IOException; fields assigned before
                // the failing key keep their new values.
                JSONObject json = new JSONObject(text);
                id = json.getString("id");
                name = json.getString("name");
                metadata = toMap(json.getJSONObject("metadata"));
                settings = toMap(json.getJSONObject("settings"));
                options = toMap(json.getJSONObject("options"));
                extras = toMap(json.getJSONObject("extras"));
                tracks = new ArrayList<>();
                JSONArray array = json.getJSONArray("tracks");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject track = array.getJSONObject(i);
                    // For example, {"file":"a.mp3","title":"A","description":"","type":"audio"}
                    // becomes one Track, while a track without "type" fails the whole load.
                    tracks.add(new Track(track.getString("file"), track.getString("title"),
                            track.getString("description"), track.getString("type")));
                }
            } catch (JSONException e) {
                state = LoadState.FAILED;
                throw new IOException("Not a playlist: " + fileName, e);
            }
            // A cancel during parsing leaves the state CANCELLED, even though the fields already
            // hold the parsed playlist.
            if (!isCancelled()) {
                state = LoadState.DONE;
            }
        }

        /**
         * Writes this loader's fields as one JSON object, replacing any existing file.
         * Cancellation is never checked here, so a save always ends DONE or FAILED.
         */
        public void save(Context context, String fileName) throws IOException {
            state = LoadState.RUNNING;
            try {
                JSONObject json = new JSONObject();
                json.put("id", id);
                json.put("name", name);
                // new JSONObject(map) turns each entry into a member, so each map becomes a nested
                // object that toMap reads back on load.
                json.put("metadata", new JSONObject(metadata));
                json.put("settings", new JSONObject(settings));
                json.put("options", new JSONObject(options));
                json.put("extras", new JSONObject(extras));
                JSONArray array = new JSONArray();
                for (Track track : tracks) {
                    JSONObject item = new JSONObject();
                    item.put("file", track.file);
                    item.put("title", track.title);
                    item.put("description", track.description);
                    item.put("type", track.type);
                    array.put(item);
                }
                json.put("tracks", array);
                try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    out.write(json.toString().getBytes("UTF-8"));
                }
            } catch (JSONException | IOException e) {
                state = LoadState.FAILED;
                // JSONException is wrapped so that callers handle only IOException, as with load.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            // Read after the stream has closed, so the time reflects the finished write; a failed
            // save leaves timestamp unchanged.
            timestamp = context.getFileStreamPath(fileName).lastModified();
            state = LoadState.DONE;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        /**
         * Copies each member of a nested object into a new HashMap as a string; a JSONException
         * from getString ends the load as a failure.
         */
        private static Map<String, String> toMap(JSONObject json) throws JSONException {
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        }
    }

    /**
     * Builds a playlist from parallel arrays of track files, titles, descriptions and types.
     * The state is volatile: the manager cancels it from the main thread while it runs.
     */
    public static class PlaylistExpander {

        public enum ExpandState {
            PENDING, RUNNING, DONE, CANCELLED
        }

        /**
         * PENDING until the first addTracks, RUNNING while tracks are added, DONE after build.
         * CANCELLED is kept, because addTracks and build return early when they see it; there is
         * no failed state.
         */
        public volatile ExpandState state = ExpandState.PENDING;
        /**
         * Public so the caller can fill them before build; the built playlist gets these same map
         * objects, not copies.
         */
        public Map<String, String> metadata = new HashMap<>();
        public Map<String, String> settings = new HashMap<>();
        public Map<String, String> options = new HashMap<>();
        public Map<String, String> extras = new HashMap<>();
        private final String id;
        private final String name;
        private final List<Track> tracks = new ArrayList<>();

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Adds one track for each file, stopping early when cancelled.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                                          String[] trackTypes) {
            if (isCancelled()) {
                return this;
            }
            state = ExpandState.RUNNING;
            // Checks for a cancel before each track, so a cancel partway keeps the tracks already
            // added. Calls append, so two calls with 3 and 2 files give 5 tracks in call order.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                // The count comes from files, so titles, descriptions and trackTypes must be at
                // least as long, or indexing throws ArrayIndexOutOfBoundsException.
                tracks.add(new Track(files[i], titles[i], descriptions[i], trackTypes[i]));
            }
            return this;
        }

        /**
         * The playlist, or null when cancelled.
         */
        public Playlist build() {
            if (isCancelled()) {
                return null;
            }
            state = ExpandState.DONE;
            // The track list is copied, so tracks added after build do not reach this playlist.
            return new Playlist(id, name, metadata, settings, options, extras, new ArrayList<>(tracks));
        }

        /**
         * Callable at any time; a Playlist already returned is unaffected, but any later build
         * returns null.
         */
        public void cancel() {
            state = ExpandState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == ExpandState.CANCELLED;
        }
    }
}
