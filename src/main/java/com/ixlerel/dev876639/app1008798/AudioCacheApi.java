package com.ixlerel.dev876639.app1008798;

import android.app.PendingIntent;

/**
 * What a bound client may ask of the audio cache. AudioCacheService implements it; the keys are the
 * URLs of the audio files.
 */
public interface AudioCacheApi {

    /**
     * Told of every change to a cache entry, with the entry's URL and its state after the change.
     */
    interface StatusListener {
        void onStatusChanged(String file, CacheItem.CacheState status);
    }

    boolean download(String urlString, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    boolean downloadItem(String urlString);

    boolean deleteItem(String urlString);

    CacheItem getItem(String forUrl);

    boolean hasItem(String forUrl);

    boolean isCached(String forUrl);

    String getFilePath(String urlString);

    String getItemPath(String urlString);

    String getCacheDirectory();

    void setItemSize(String forUrl, int size);

    void setItemSizeAndState(String forUrl, int size, CacheItem.CacheState state);

    void setItemState(String forUrl, CacheItem.CacheState state);

    void setItemFlag(String forUrl, boolean autoDownloaded);
}
