/*
 * Marks one URL's file as downloaded in an audio cache file and saves the result. The work happens
 * on the IntentService worker thread. A registered map is changed in place, so its listener is
 * called from this thread.
 */
package com.ixlerel.dev876639.app1008798;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * SET_DOWNLOADED records KEY's file PATH as downloaded in the cache file AUDIO_CACHE_FILENAME: in
 * the map registered under that name, else in the map read from the file, and writes the map back.
 * Broadcasts SAVED, CANCELLED or ERROR with the start intent's extras. Started as a foreground
 * service.
 */
public class AudioCacheUpdater extends IntentService {

    private static final String ACTION_SET_DOWNLOADED = "com.ixlerel.dev876639.app1008798.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String BROADCAST = "com.ixlerel.dev876639.app1008798.AudioCacheUpdater.broadcast.";
    private static final String EXTRA = "com.ixlerel.dev876639.app1008798.extra.";
    private static final int NOTIFICATION_ID = 3;

    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, AudioCacheSaver.createNotification(this));
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action end here without a broadcast.
        if (!ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            return;
        }
        String fileName = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String result = "SAVED";
        // Cancellation is only checked before the work starts.
        if (cancelled) {
            result = "CANCELLED";
        } else {
            try {
                File file = getFileStreamPath(fileName);
                AudioCacheMap map = AudioCacheService.getMap(fileName);
                // Without a registered map the file is the only record; a missing file gives a map
                // that holds just this one entry.
                if (map == null) {
                    map = new AudioCacheMap(AudioCacheService.getCacheCapacity(), null);
                    if (file.exists()) {
                        map.readFrom(file);
                    }
                }
                // The path is set first, so it is already in place when setFlag and setState
                // report to the map's listener.
                map.setPath(key, intent.getStringExtra(EXTRA + "PATH"));
                map.setFlag(key, true);
                map.setState(key, CacheItem.CacheState.DOWNLOADED);
                // The whole map is written, not only the changed entry.
                map.writeTo(file);
            } catch (IOException e) {
                result = "ERROR";
            }
        }
        Intent broadcast = new Intent(BROADCAST + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The start intent's extras, KEY among them, let a receiver tell which entry the result is
        // for.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
