/*
 * Keeps the entries of one audio cache file in a LinkedHashMap in insertion order. Once the map
 * grows past its capacity it evicts the first-inserted entry and deletes that entry's file. The
 * setters create an entry on first use through entry() and report a real change to itemListener
 * through changed(). writeTo and readFrom store the entries as a JSON array of objects with key,
 * path, state, downloaded and size.
 */
package com.ixlerel.dev876639.app1008798;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The entries of one audio cache file, keyed by URL, oldest first. Past its capacity the oldest
 * entry is dropped and its file deleted. The saver, loader and updater use a map from their worker
 * threads, so every access is synchronized. A cache file holds the entries as a JSON array.
 */
public class AudioCacheMap {

    /**
     * Told after an eviction tried to delete a file, with the URL, the file's path and whether the
     * delete worked.
     */
    public interface DeleteListener {
        void onDeleted(String key, String fromPath, boolean success);
    }

    /**
     * With capacity 0, each entry put into this map is evicted straight after, so it stays empty.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Gets the changes the setters make; null means none is reported.
     */
    AudioCacheApi.StatusListener itemListener;
    DeleteListener deleteListener;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int capacity, DeleteListener listener) {
        this.deleteListener = listener;
        // Insertion order, not access order: updating or re-putting an existing URL keeps its
        // place, so the first URL added is the first evicted.
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Runs after each put; at capacity 3, the fourth new URL removes the first one.
                if (size() <= capacity) {
                    return false;
                }
                File file = new File(eldest.getValue().path);
                // An entry with no path or a missing file is dropped without a delete or a
                // listener call.
                if (eldest.getValue().path.length() > 0 && file.exists()) {
                    boolean success = file.delete();
                    if (deleteListener != null) {
                        deleteListener.onDeleted(eldest.getKey(), file.getPath(), success);
                    }
                }
                return true;
            }
        };
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /**
     * True when the entry's file is in the cache (downloaded and not deleted since).
     */
    public synchronized boolean exists(String key) {
        CacheItem item = items.get(key);
        return item != null && item.downloaded;
    }

    public synchronized CacheItem get(String key) {
        CacheItem item = items.get(key);
        // A missing URL gets a fresh default entry that is not stored, so changes to it do not
        // reach the map.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * The path of the entry's file, "" when it has none.
     */
    public synchronized String getFile(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.path : "";
    }

    /**
     * Where to play the URL from: its file when cached, else the URL itself.
     */
    public synchronized String getItemPath(String key) {
        // An entry whose downloaded flag is false still plays from its URL, even when its path is
        // set.
        return exists(key) ? getFile(key) : key;
    }

    public String getDirectory() {
        return new File(AndromoApplication.getInstance().getFilesDir(), "audio_cache").getAbsolutePath();
    }

    /**
     * A path in the directory named for the URL, keeping the extension of its last segment.
     */
    public String createPath(String key) {
        String segment = Uri.parse(key).getLastPathSegment();
        int dot = segment != null ? segment.lastIndexOf('.') : -1;
        // nameUUIDFromBytes gives the same name for the same URL each time, so a URL ending in
        // song.mp3 maps to a name of the form <uuid>.mp3. A last segment with no dot, or no
        // segment at all, gives no extension.
        String name = UUID.nameUUIDFromBytes(key.getBytes()) + (dot >= 0 ? segment.substring(dot) : "");
        return new File(getDirectory(), name).getAbsolutePath();
    }

    /**
     * Goes with a state change, which tells the listener.
     */
    public synchronized void setPath(String key, String path) {
        entry(key).path = path;
    }

    public synchronized void setState(String key, CacheItem.CacheState state) {
        // Measured before entry() adds the URL, so a new entry counts as a change even when its
        // state is the default READY.
        boolean added = !items.containsKey(key);
        CacheItem item = entry(key);
        boolean change = added || item.state != state;
        item.state = state;
        changed(key, item, change);
    }

    public synchronized void setFlag(String key, boolean downloaded) {
        CacheItem item = entry(key);
        // A new entry is only reported when the flag differs from the default false.
        boolean change = item.downloaded != downloaded;
        item.downloaded = downloaded;
        changed(key, item, change);
    }

    public synchronized void setSize(String key, int size) {
        CacheItem item = entry(key);
        boolean change = item.size != size;
        item.size = size;
        changed(key, item, change);
    }

    public synchronized void setSizeAndState(String key, int size, CacheItem.CacheState state) {
        boolean added = !items.containsKey(key);
        CacheItem item = entry(key);
        // Both values change in one step with at most one report, where the two separate setters
        // could report twice.
        boolean change = added || item.size != size || item.state != state;
        item.size = size;
        item.state = state;
        changed(key, item, change);
    }

    /**
     * Copies every entry of the other map into this one, replacing entries with the same URL.
     */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> copy;
        // Copied under the other map's lock, then applied under this one's, so the two locks are
        // never held together.
        synchronized (other) {
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
                // Fresh items, so the two maps never share a CacheItem. The puts follow this map's
                // capacity and may evict older entries and delete their files.
                CacheItem item = new CacheItem();
                item.path = entry.getValue().path;
                item.state = entry.getValue().state;
                item.downloaded = entry.getValue().downloaded;
                item.size = entry.getValue().size;
                items.put(entry.getKey(), item);
            }
        }
    }

    synchronized void writeTo(File file) throws IOException {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                array.put(new JSONObject().put("key", entry.getKey()).put("path", item.path)
                        .put("state", item.state.name()).put("downloaded", item.downloaded).put("size", item.size));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(array.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    synchronized void readFrom(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        try {
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CacheItem item = new CacheItem();
                item.path = object.getString("path");
                // An unknown state name throws IllegalArgumentException, which is turned into an
                // IOException like bad JSON; entries read before the bad one stay in the map.
                item.state = CacheItem.CacheState.valueOf(object.getString("state"));
                item.downloaded = object.getBoolean("downloaded");
                item.size = object.getInt("size");
                items.put(object.getString("key"), item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            // A put here may evict the eldest entry, as in EMPTY, where the new item itself is
            // dropped at once.
            items.put(key, item);
        }
        return item;
    }

    private void changed(String key, CacheItem item, boolean change) {
        // Reports the item's state after the change, even when only its size or flag changed.
        if (change && itemListener != null) {
            itemListener.onStatusChanged(key, item.state);
        }
    }
}
