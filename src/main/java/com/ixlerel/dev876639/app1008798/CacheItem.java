package com.ixlerel.dev876639.app1008798;

/**
 * One entry of an AudioCacheMap: where the URL's file is stored, its state, whether the file is
 * in the cache, and its size.
 */
public class CacheItem {

    public enum CacheState {
        READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR
    }

    public String path = "";
    public CacheState state = CacheState.READY;
    public boolean downloaded;
    public int size;

    /**
     * The answer for a URL that has no entry.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
