/*
 * Keeps an in-memory map from audio URLs to cached files and runs separate downloader, saver,
 * loader and updater services through intents. Requests come in as onStartCommand actions or as
 * AudioCacheApi calls on a bound instance. Each worker reports back by local broadcast, and four
 * inner receivers turn those reports into map state changes and this service's own AudioCache
 * broadcasts. Shared state includes the static cacheMaps registry, currentMap with
 * currentFileName, the pendingUrls set and the activeDownloads counter, which keeps the service in
 * the foreground until the last tracked download ends. A save starts only when the last change is
 * newer than the last save.
 */
package com.ixlerel.dev876639.app1008798;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {

  /**
   * Name of the SharedPreferences file where markNotFound stores its "notfound_" flags.
   */
  private static final String NOT_FOUND_PREFS = "AudioCacheService";

  /**
   * Capacity given to every AudioCacheMap created here: in the field initializer, in onCreate and
   * in switchToFile. It is static so the field initializer can call it before the service is
   * created.
   */
  static int getCacheCapacity() {
    return 1024;
  }

  /**
   * Assigned in onCreate. Every broadcast helper and receiver registration goes through it, so
   * none of them may run before onCreate.
   */
  LocalBroadcastManager localBroadcastManager;
  /**
   * Never left below zero. Each countdown that reaches zero or less resets it to 0, so extra end
   * events cannot push later downloads into negative counts.
   */
  private int activeDownloads;

  /**
   * Each call counts one active download. The finish, cancel and error handlers, and download()
   * when it starts none, count down and drop the foreground state only at zero. Reusing one
   * notification id means repeated calls update a single notification.
   */
  private void startForegroundNotification(Notification n) {
    activeDownloads++;
    startForeground(R.id.audio_download_notification, n);
  }

  /**
   * Static registry shared by all instances and reached by name through getMap. It stays null
   * until the first registerMap call, so every reader checks for null. ConcurrentHashMap accepts
   * neither null keys nor null values.
   */
  private static Map<String, AudioCacheMap> cacheMaps;
  // key = file name
  String currentFileName = "";

  /**
   * A non-empty name with a map registers or replaces that map. With a null map the name is
   * removed instead, because the concurrent map cannot hold a null value. An empty name is
   * ignored.
   */
  public static void registerMap(String fileName, AudioCacheMap map) {
    if (fileName == null || fileName.length() <= 0) {
      return;
    }
    if (cacheMaps == null) {
      cacheMaps = new ConcurrentHashMap<>();
    }
    if (cacheMaps == null) {
      return;
    }
    if (map != null) {
      cacheMaps.put(fileName, map);
    } else {
      cacheMaps.remove(fileName);
    }
  }

  /**
   * Sets the boolean "notfound_" + fileName to true. For example, "a.cache" becomes the key
   * "notfound_a.cache". apply() writes in the background and reports no failure.
   */
  private static void markNotFound(Context context, String fileName) {
    if (fileName == null || fileName.length() <= 0) {
      return;
    }
    SharedPreferences preferences = context.getSharedPreferences(NOT_FOUND_PREFS, Context.MODE_PRIVATE);
    if (preferences == null) {
      return;
    }
    SharedPreferences.Editor prefsEditor = preferences.edit();
    if (prefsEditor != null) {
      prefsEditor.putBoolean("notfound_" + fileName, true);
      prefsEditor.apply();
    }
  }

  /**
   * URLs whose end events this service counts down. The set is null rather than empty: each
   * remover sets it back to null after taking out the last entry, so isPending and addPending both
   * handle null.
   */
  private Set<String> pendingUrls;
  /**
   * When non-empty, the saver receiver calls loadFile with this name after any save result and
   * then clears it. loadFile and a matching LOADED also clear it.
   */
  private String pendingLoadName = "";

  /**
   * Turns a map's delete outcome into a DELETED broadcast, or into an ERROR broadcast that carries
   * the formatted unable_to_delete_file message with the path.
   */
  private AudioCacheMap.DeleteListener mapListener = new AudioCacheMap.DeleteListener() {
    @Override
    public final void onDeleted(String key, String fromPath, boolean success) {
      if (success) {
        broadcastDeleted(key, fromPath);
        return;
      }
      broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, fromPath));
    }
  };

  /**
   * Created with the instance, so API calls have a map even before onCreate runs. onCreate
   * replaces it only when it is null or EMPTY.
   */
  AudioCacheMap currentMap = new AudioCacheMap(getCacheCapacity(), mapListener);

  /**
   * Hands a map to the saver service by name. The map is registered first so the saver can look it
   * up with getMap once it starts. A second save of the name already in pendingSaveName is dropped
   * rather than queued. pendingSaveName is cleared only by the saver receiver or by onCreate and
   * onDestroy.
   */
  private void startSaver(String fileName, AudioCacheMap map) {
    if (fileName == null || fileName.length() <= 0) {
      return;
    }
    if (map == null) {
      return;
    }
    if (fileName.equals(pendingSaveName)) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheSaver.class);
    registerMap(fileName, map);

    intent.putExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME", fileName);
    pendingSaveName = fileName;
    ContextCompat.startForegroundService(this, intent);
  }

  /**
   * Hands a finished download that belongs to another cache file over to the updater service. All
   * three names must be non-empty.
   */
  private void startUpdater(String from, String to, Intent sourceIntent, String saveCacheName) {
    if (saveCacheName == null || saveCacheName.isEmpty() || from == null || from.isEmpty()
      || to == null || to.isEmpty()) {
      return;
    }
    Intent intent = new Intent("com.ixlerel.dev876639.app1008798.AudioCacheUpdater.action.SET_DOWNLOADED",
      null, getApplicationContext(), AudioCacheUpdater.class);
    if (sourceIntent != null) {
      // The downloader's extras, including AUTOPLAY and AUTOPLAY_INTENT, are copied first. The
      // three puts below then set the cache file name, key and path on top of them.
      intent.putExtras(sourceIntent.getExtras());
    }
    intent.putExtra("com.ixlerel.dev876639.app1008798.extra.AUDIO_CACHE_FILENAME", saveCacheName);
    intent.putExtra("com.ixlerel.dev876639.app1008798.extra.KEY", from);
    intent.putExtra("com.ixlerel.dev876639.app1008798.extra.PATH", to);

    ContextCompat.startForegroundService(this, intent);
  }

  /**
   * Returns null for an empty name, before any map is registered, or when nothing is stored under
   * the name.
   */
  public static AudioCacheMap getMap(String file) {
    if (file != null && file.length() > 0) {
      if (cacheMaps != null) {
        return cacheMaps.get(file);
      }
    }
    return null;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new ServiceBinder<>(this);
  }

  private NotificationManager notificationManager;

  @Override
  public void onCreate() {
    super.onCreate();

    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Notification channels exist only from API 26. The id "audio_cache" has to match the one used
    // in getNotificationBuilder. The channel is low importance, has no lights, vibration or badge,
    // and is hidden on the lock screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "audio_cache";
      String channelName = getString(R.string.audio_manager_notification_channel);
      NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
      channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      channel.setShowBadge(false);
      channel.enableLights(false);
      channel.enableVibration(false);
      notificationManager.createNotificationChannel(channel);
    }

    // Makes sure later code has a real map to work on, not a missing or EMPTY placeholder.
    if (currentMap == null || currentMap == AudioCacheMap.EMPTY) {
      currentMap = new AudioCacheMap(getCacheCapacity(), mapListener);
    }

    // With this listener attached, every status change in the map updates lastChangeTime and is
    // broadcast.
    currentMap.itemListener = itemListener;

    // Each receiver is created and registered once and set back to null in onDestroy, so a
    // repeated onCreate does not register it twice.
    if (downloaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.DOWNLOADING");
      filter.addAction("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.ERROR");
      // The local broadcasts handled here and the ones this service sends both carry
      // CATEGORY_DEFAULT.
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      downloaderReceiver = new FileDownloaderReceiver();
      if (downloaderReceiver != null) {
        localBroadcastManager.registerReceiver(downloaderReceiver, filter);
      }
    }

    if (saverReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev876639.app1008798.AudioCacheSaver.broadcast.SAVED");
      filter.addAction("com.ixlerel.dev876639.app1008798.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction("com.ixlerel.dev876639.app1008798.AudioCacheSaver.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      saverReceiver = new AudioCacheSaverReceiver();
      if (saverReceiver != null) {
        localBroadcastManager.registerReceiver(saverReceiver, filter);
        // Clears the save marker so that no earlier save is still treated as in flight.
        pendingSaveName = "";
      }
    }

    if (loaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev876639.app1008798.AudioCacheLoader.broadcast.LOADED");
      filter.addAction("com.ixlerel.dev876639.app1008798.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
      filter.addAction("com.ixlerel.dev876639.app1008798.AudioCacheLoader.broadcast.CANCELLED");
      filter.addAction("com.ixlerel.dev876639.app1008798.AudioCacheLoader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      loaderReceiver = new AudioCacheLoaderReceiver();
      if (loaderReceiver != null) {
        localBroadcastManager.registerReceiver(loaderReceiver, filter);
        // Clears the load marker for the same reason, so the first loadFile call is not mistaken
        // for a duplicate.
        loadingName = "";
      }
    }

    if (updaterReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev876639.app1008798.AudioCacheUpdater.broadcast.SAVED");
      filter.addAction("com.ixlerel.dev876639.app1008798.AudioCacheUpdater.broadcast.CANCELLED");
      filter.addAction("com.ixlerel.dev876639.app1008798.AudioCacheUpdater.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      updaterReceiver = new AudioCacheUpdaterReceiver();
      if (updaterReceiver != null) {
        localBroadcastManager.registerReceiver(updaterReceiver, filter);
      }
    }
  }

  @Override
  public void onDestroy() {
    if (downloaderReceiver != null) {
      localBroadcastManager.unregisterReceiver(downloaderReceiver);
      downloaderReceiver = null;
    }
    if (saverReceiver != null) {
      localBroadcastManager.unregisterReceiver(saverReceiver);
      saverReceiver = null;
      pendingSaveName = "";
    }
    if (loaderReceiver != null) {
      localBroadcastManager.unregisterReceiver(loaderReceiver);
      loaderReceiver = null;
      loadingName = "";
    }
    if (updaterReceiver != null) {
      localBroadcastManager.unregisterReceiver(updaterReceiver);
      updaterReceiver = null;
    }
    // Runs after pendingSaveName has been cleared, so a final save of changed data is not skipped
    // as a duplicate. The saver receiver is already gone by then, so its result is not handled by
    // this instance.
    saveIfChanged();
    // A map can outlive the service in cacheMaps. Detaching both listeners stops it from calling
    // back into this destroyed instance.
    if (currentMap != null) {
      currentMap.itemListener = null;
      currentMap.deleteListener = null;
    }
    currentMap = null;
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    final String action = intent.getAction();

    // START and SET_ITEM only start the service. They do nothing further here.
    if (action.equals("com.ixlerel.dev876639.app1008798.AudioCache.action.START")) {
    } else if (action.equals("com.ixlerel.dev876639.app1008798.AudioCache.action.SAVE_CACHE")) {
      String fileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME");
      // An empty or missing FILENAME falls back to the current cache file. If both are empty,
      // startSaver ignores the request.
      if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
        fileName = currentFileName;
      }
      // With ONLY_IF_CHANGED, nothing is saved unless a change is newer than the last save.
      // saveToCache itself does not check this.
      if (intent.getBooleanExtra("com.ixlerel.dev876639.app1008798.extra.ONLY_IF_CHANGED", false)) {
        if (!isSaveNeeded()) {
          return Service.START_NOT_STICKY;
        }
      }
      saveToCache(fileName);
    } else if (action.equals("com.ixlerel.dev876639.app1008798.AudioCache.action.LOAD_CACHE")) {
      String fileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME");
      // Same fallback as for saving. loadFile ignores an empty name and a name that is already
      // loading.
      if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
        fileName = currentFileName;
      }
      loadFile(fileName);
    } else if (action.equals("com.ixlerel.dev876639.app1008798.AudioCache.action.SET_ITEM")) {

    } else if (action.equals("com.ixlerel.dev876639.app1008798.AudioCache.action.DOWNLOAD")) {
      download(
        intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI"),
        intent.getBooleanExtra("com.ixlerel.dev876639.app1008798.extra.OVERWRITE", false),
        intent.getBooleanExtra("com.ixlerel.dev876639.app1008798.extra.AUTOPLAY", false),
        intent.getParcelableExtra("com.ixlerel.dev876639.app1008798.extra.AUTOPLAY_INTENT")
      );
    } else if (action.equals("com.ixlerel.dev876639.app1008798.AudioCache.action.DELETE")) {
      deleteItem(intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI"));
    }
    // With START_NOT_STICKY the system does not recreate the service after killing it unless start
    // requests are still pending.
    return Service.START_NOT_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // Returning true asks the system to call onRebind when clients bind again later.
    return true;
  }

  /**
   * Time of the last SAVED result for pendingSaveName, in wall-clock milliseconds.
   */
  private long lastSaveTime;
  /**
   * Updated by every map status change and by each handled LOADED. For example, with a change at
   * 1000 and a save at 900, a save is needed; once a SAVED arrives at 1200, it is not.
   */
  private long lastChangeTime;

  /**
   * Handles the downloader's broadcasts. A URL counts as this cache's when it was started under
   * currentFileName or when currentMap holds it.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      final String cacheFileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.AUDIO_CACHE_FILENAME");
      // download() stamps currentFileName on each request, so this is true only when the cache
      // file current now is the one the download was started under.
      final boolean isCurrentCache = cacheFileName != null && cacheFileName.equals(currentFileName);
      if ("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
        String downloadedUrl = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI");
        if (downloadedUrl == null || downloadedUrl.length() <= 0) {
          return;
        }
        // A download started under another file whose URL is not in currentMap is ignored here.
        if (!isCurrentCache && !currentMap.contains(downloadedUrl)) {
          return;
        }
        final String filePath = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.TO_PATH");
        currentMap.setState(downloadedUrl, CacheItem.CacheState.DOWNLOADING);
        // Tracking the URL lets the later DOWNLOADED, CANCELLED or ERROR event for it count
        // activeDownloads down.
        addPending(downloadedUrl);
        broadcastDownloading(downloadedUrl, filePath);
      }
      if ("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
        String from = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI");
        if (from == null || from.length() <= 0) {
          return;
        }
        if (isCurrentCache || currentMap.contains(from)) {
          String filePath = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.TO_PATH");
          currentMap.setFlag(from, true);
          currentMap.setState(from, CacheItem.CacheState.DOWNLOADED);
          if (isCurrentCache && intent.getBooleanExtra("com.ixlerel.dev876639.app1008798.extra.AUTOPLAY", false)) {
            PendingIntent playIntent = intent.getParcelableExtra("com.ixlerel.dev876639.app1008798.extra.AUTOPLAY_INTENT");
            if (playIntent != null) {
              try {
                playIntent.send();
              } catch (PendingIntent.CanceledException e) {
                // nothing left to play
              }
            }
          }
          // Read before the URL is removed from pendingUrls just below. After the removal,
          // isPending would always return false.
          boolean isPending = false;
          if (isCurrentCache || isPending(from)) {
            isPending = true;
          }
          if (pendingUrls != null) {
            pendingUrls.remove(from);
            if (pendingUrls.isEmpty()) {
              pendingUrls = null;
            }
          }
          broadcastDownloaded(from, filePath);
          if (isPending) {
            // Only tracked downloads count down. The last one saves pending changes and leaves the
            // foreground.
            if (--activeDownloads <= 0) {
              activeDownloads = 0;
              saveIfChanged();
              stopForeground(true);
            }
          }
        }
        // A download started under another cache file is handed to the updater, which records it
        // in that file. When the URL is also in currentMap, both this branch and the one above
        // run, and autoplay is left to the updater's SAVED.
        if (!isCurrentCache) {
          String filePath = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.TO_PATH");
          startUpdater(from, filePath, intent, cacheFileName);
        }
      }
      if ("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.PROGRESS".equals(action)) {
        String from = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI");
        if (from == null || from.length() <= 0) {
          return;
        }
        if (isCurrentCache || currentMap.contains(from)) {
          // Both sizes are cast to int for setProgress, so byte counts above Integer.MAX_VALUE
          // wrap around.
          long progressSize = intent.getLongExtra("com.ixlerel.dev876639.app1008798.extra.PROGRESS_BYTES", 0);
          long totalSize = intent.getLongExtra("com.ixlerel.dev876639.app1008798.extra.TOTAL_BYTES", 0);
          final String filePath = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.TO_PATH");
          // Shows only the last path segment. For example, "/cache/a.mp3" gives "a.mp3".
          // Backslashes are tried when there is no slash, and a path with neither is shown whole.
          String file = "";
          if (filePath != null) {
            int slash = filePath.lastIndexOf('/');
            if (slash < 0) {
              slash = filePath.lastIndexOf('\\');
            }
            if (slash >= 0) {
              file = filePath.substring(slash + 1);
            } else {
              file = filePath;
            }
          }
          // The builder is shared, so the progress set here stays on it. download() later resets
          // only the content text.
          Notification newNotification = getNotificationBuilder()
            .setContentText(file)
            .setProgress((int) totalSize, (int) progressSize, false)
            .build();

          // Uses the foreground notification id, so this updates the one notification instead of
          // adding another.
          notificationManager.notify(R.id.audio_download_notification, newNotification);
        }
      }
      if ("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.CANCELLED".equals(action)) {
        String from = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI");
        if (from == null || from.length() <= 0) {
          return;
        }
        // A cancel sets the item's state. The count goes down only when the URL was tracked or the
        // download was started under the current file.
        if (isCurrentCache || currentMap.contains(from)) {
          currentMap.setState(from, CacheItem.CacheState.CANCELLED);

          boolean isPending = false;
          if (isCurrentCache || isPending(from)) {
            isPending = true;
          }
          if (isPending) {
            if (pendingUrls != null) {
              pendingUrls.remove(from);
              if (pendingUrls.isEmpty()) {
                pendingUrls = null;
              }
            }
            if (--activeDownloads <= 0) {
              activeDownloads = 0;
              saveIfChanged();
              stopForeground(true);
            }
          }
        }
      }
      if ("com.ixlerel.dev876639.app1008798.FileDownloader.broadcast.ERROR".equals(action)) {
        String from = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI");
        if (from == null || from.length() <= 0) {
          return;
        }
        if (isCurrentCache || currentMap.contains(from)) {
          // The downloader's message goes into the FILE extra of the ERROR broadcast. Without a
          // message, a generic ERROR with an empty FILE is sent.
          currentMap.setState(from, CacheItem.CacheState.ERROR);
          String errorMessage = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.ERROR_MESSAGE");
          if (errorMessage != null && errorMessage.length() > 0) {
            Intent errorIntent = new Intent();
            errorIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.ERROR");
            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
            errorIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FILE", errorMessage);
            localBroadcastManager.sendBroadcast(errorIntent);
          } else {
            broadcastError();
          }
          boolean isPending = false;
          if (isCurrentCache || isPending(from)) {
            isPending = true;
          }
          if (isPending) {
            if (pendingUrls != null) {
              pendingUrls.remove(from);
              if (pendingUrls.isEmpty()) {
                pendingUrls = null;
              }
            }
            if (--activeDownloads <= 0) {
              activeDownloads = 0;
              saveIfChanged();
              stopForeground(true);
            }
          }
        }
      }
    }
  }

  /**
   * Created lazily. The set holds each URL once, so adding a URL twice leaves a single entry.
   */
  private void addPending(String urlString) {
    if (pendingUrls == null) {
      pendingUrls = new ArraySet<>();
    }
    pendingUrls.add(urlString);
  }

  /**
   * False for a null URL or when nothing is tracked.
   */
  final boolean isPending(String urlString) {
    return pendingUrls != null && urlString != null && pendingUrls.contains(urlString);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  private FileDownloaderReceiver downloaderReceiver;
  private AudioCacheSaverReceiver saverReceiver;
  private String pendingSaveName;

  /**
   * These setters only forward to currentMap. After onDestroy clears it, they do nothing.
   */
  @Override
  public final void setItemSize(String forUrl, int size) {
    if (currentMap != null) {
      currentMap.setSize(forUrl, size);
    }
  }

  @Override
  public final void setItemSizeAndState(String forUrl, int size, CacheItem.CacheState state) {
    if (currentMap != null) {
      currentMap.setSizeAndState(forUrl, size, state);
    }
  }

  @Override
  public final void setItemState(String forUrl, CacheItem.CacheState state) {
    if (currentMap != null) {
      currentMap.setState(forUrl, state);
    }
  }

  @Override
  public final void setItemFlag(String forUrl, boolean autoDownloaded) {
    if (currentMap != null) {
      currentMap.setFlag(forUrl, autoDownloaded);
    }
  }

  /**
   * Returns true when the URL is already pending, already cached, or a download was started.
   * Returns false for an empty URL, no map, or no network. The foreground notification is shown
   * before these checks; a path that starts no download counts it down again.
   */
  @Override
  public final boolean download(String urlString, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
    // An in-flight URL returns here before another foreground count is added, so each tracked
    // download holds exactly one count.
    if (isPending(urlString)) {
      return true;
    }
    // show notification
    Notification newNotification = getNotificationBuilder()
      .setContentText("")
      .build();
    // The count is taken before the input is checked. Every early exit below gives it back through
    // downloadEnded.
    startForegroundNotification(newNotification);

    if (currentMap == null || urlString == null || urlString.length() <= 0) {
      downloadEnded();
      return false;
    }
    // A map entry whose file is missing on disk does not count as cached and falls through to a
    // new download.
    if (!overwrite && currentMap.exists(urlString)) {
      final String filePath = currentMap.getFile(urlString);
      if (new File(filePath).exists()) {
        currentMap.setState(urlString, CacheItem.CacheState.READY);
        broadcastAlreadyInCache(urlString, filePath);
        downloadEnded();
        return true;
      }
    }
    if (NetworkAvailability.isAvailable()) {
      currentMap.setState(urlString, CacheItem.CacheState.QUEUED);

      // ensure destination directory
      File dstDir = new File(currentMap.getDirectory());
      dstDir.mkdirs();
      // set destination path
      final String storePath = currentMap.createPath(urlString);
      currentMap.setPath(urlString, storePath);
      // start downloader
      Intent intent = new Intent(this, FileDownloader.class);
      intent.putExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI", urlString);
      intent.putExtra("com.ixlerel.dev876639.app1008798.extra.TO_PATH", currentMap.getFile(urlString));
      intent.putExtra("com.ixlerel.dev876639.app1008798.extra.ACCEPT_HEADER", "audio/*");
      intent.putExtra("com.ixlerel.dev876639.app1008798.extra.AUTOPLAY", autoplay);
      // Lets the receivers later work out isCurrentCache, and lets a download finished after a
      // file switch be routed to the updater.
      intent.putExtra("com.ixlerel.dev876639.app1008798.extra.AUDIO_CACHE_FILENAME", currentFileName);
      intent.putExtra("com.ixlerel.dev876639.app1008798.extra.TIMESTAMP", System.currentTimeMillis());
      if (autoplayIntent != null) {
        intent.putExtra("com.ixlerel.dev876639.app1008798.extra.AUTOPLAY_INTENT", autoplayIntent);
      }
      // The downloader is always told not to overwrite. The overwrite parameter only decides
      // whether the cache check above is skipped.
      intent.putExtra("com.ixlerel.dev876639.app1008798.extra.OVERWRITE", false);

      // Responses of type text/html are listed as unacceptable to the downloader.
      ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
      unacceptableMimeTypes.add("text/html");
      intent.putStringArrayListExtra("com.ixlerel.dev876639.app1008798.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

      startService(intent);
      // Tracked right after starting, so repeated calls for the same URL return true at the top
      // without starting another download.
      addPending(urlString);
      return true;
    }
    downloadEnded();
    return false;
  }

  /**
   * Counts one download down. The last one saves pending changes and removes the notification.
   */
  private void downloadEnded() {
    if (--activeDownloads <= 0) {
      activeDownloads = 0;
      saveIfChanged();
      stopForeground(true);
    }
  }

  /**
   * A plain download with no overwrite and no autoplay.
   */
  @Override
  public final boolean downloadItem(String urlString) {
    return download(urlString, false, false, null);
  }

  /**
   * Returns false with no map, an empty URL, no network, or no map entry. Otherwise it returns
   * true at once, before any asynchronous delete has finished.
   */
  @Override
  public final boolean deleteItem(final String urlString) {
    if (currentMap == null || urlString == null || urlString.length() <= 0) {
      return false;
    }
    if (!NetworkAvailability.isAvailable()) {
      return false;
    }
    if (!currentMap.exists(urlString)) {
      return false;
    }
    // When the stored path is empty, nothing changes and the method still returns true.
    final String path = currentMap.getFile(urlString);
    if (path != null && path.length() > 0) {
      File fileToDelete = new File(path);
      if (fileToDelete.exists()) {
        FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
          @Override
          public final void onResult(boolean success) {
            // The callback works on whatever currentMap is when it runs, which may differ after
            // switchToFile. After onDestroy there is none, and only the broadcast is sent.
            if (success) {
              if (currentMap != null) {
                currentMap.setFlag(urlString, false);
                currentMap.setState(urlString, CacheItem.CacheState.READY);
              }
              broadcastDeleted(urlString, path);
              return;
            }
            broadcastErrorMessage(urlString, getString(R.string.unable_to_delete_file, path));
          }
        });
        // The result arrives later through the callback above. Until then the entry keeps its flag
        // and state.
        fileDeleteTask.execute(path);
      } else {
        // When the file is already gone, the entry is reset right away and no DELETED broadcast is
        // sent.
        currentMap.setFlag(urlString, false);
        currentMap.setState(urlString, CacheItem.CacheState.READY);
      }
    }
    return true;
  }

  /**
   * Returns CacheItem.empty() when there is no map.
   */
  @Override
  public final CacheItem getItem(String forUrl) {
    if (currentMap != null) {
      return currentMap.get(forUrl);
    }
    return CacheItem.empty();
  }

  @Override
  public final boolean hasItem(String forUrl) {
    if (currentMap != null) {
      return currentMap.contains(forUrl);
    }
    return false;
  }

  @Override
  public final boolean isCached(String forUrl) {
    if (currentMap != null) {
      return currentMap.exists(forUrl);
    }
    return false;
  }

  /**
   * The string getters return "" when there is no map.
   */
  @Override
  public final String getFilePath(String urlString) {
    if (currentMap != null) {
      return currentMap.getFile(urlString);
    }
    return "";
  }

  @Override
  public final String getItemPath(String urlString) {
    if (currentMap != null) {
      return currentMap.getItemPath(urlString);
    }
    return "";
  }

  @Override
  public final String getCacheDirectory() {
    if (currentMap != null) {
      return currentMap.getDirectory();
    }
    return "";
  }

  /**
   * The broadcast helpers below each send one local AudioCache broadcast with CATEGORY_DEFAULT,
   * through the manager set in onCreate.
   */
  private void broadcastDownloading(String from, String to) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.DOWNLOADING");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI", from);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.TO_PATH", to);
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  final void broadcastDownloaded(String from, String to) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.DOWNLOADED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI", from);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.TO_PATH", to);
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  final void broadcastCancelled(String file) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.CANCELLED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME", file);
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * A generic error carries an empty FILE extra and no ERROR_MESSAGE.
   */
  final void broadcastError() {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FILE", "");
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Here FILE holds the URL and ERROR_MESSAGE holds the text.
   */
  final void broadcastErrorMessage(String forUrl, String message) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.ERROR_MESSAGE", message);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FILE", forUrl);
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Sends the enum constant's name, for example "DOWNLOADED", as the STATUS extra.
   */
  private void broadcastStatusChange(CacheItem.CacheState status, String file) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.STATUS_CHANGE");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.STATUS", status.name());
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FILE", file);
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  final void broadcastLoaded(String file) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.LOADED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME", file);
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  final void broadcastDeleted(String from, String to) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.DELETED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI", from);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.TO_PATH", to);
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  private void broadcastAlreadyInCache(String from, String to) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.ALREADY_IN_CACHE");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FROM_URI", from);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.TO_PATH", to);
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  private void broadcastCacheSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev876639.app1008798.AudioCache.broadcast.SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME", filename);
    localBroadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * True only when a status change or load came after the last recorded save.
   */
  private boolean isSaveNeeded() {
    return lastChangeTime > lastSaveTime;
  }

  /**
   * Saves currentMap under currentFileName. If currentFileName is empty, startSaver ignores the
   * call.
   */
  private void saveIfChanged() {
    if (isSaveNeeded()) {
      startSaver(currentFileName, currentMap);
    }
  }

  /**
   * Saves without checking for changes, under any given name. currentMap is registered under that
   * name as a side effect of startSaver.
   */
  final void saveToCache(String fileName) {
    startSaver(fileName, currentMap);
  }

  /**
   * Acts only on results for the name in pendingSaveName, so late results for other names are
   * ignored. All three outcomes clear the marker and start any queued load, but only SAVED
   * advances lastSaveTime.
   */
  public class AudioCacheSaverReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      if ("com.ixlerel.dev876639.app1008798.AudioCacheSaver.broadcast.SAVED".equals(action)) {
        String fileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME");
        if (fileName != null && fileName.equals(pendingSaveName)) {
          lastSaveTime = System.currentTimeMillis();
          broadcastCacheSaved(fileName);
          pendingSaveName = "";
          if (pendingLoadName != null && pendingLoadName.length() > 0) {
            loadFile(pendingLoadName);
            pendingLoadName = "";
          }
        }
      } else if ("com.ixlerel.dev876639.app1008798.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        String fileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME");
        if (fileName != null && fileName.equals(pendingSaveName)) {
          broadcastCancelled(fileName);
          pendingSaveName = "";
          if (pendingLoadName != null && pendingLoadName.length() > 0) {
            loadFile(pendingLoadName);
            pendingLoadName = "";
          }
        }
      } else if ("com.ixlerel.dev876639.app1008798.AudioCacheSaver.broadcast.ERROR".equals(action)) {
        String fileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME");
        if (fileName != null && fileName.equals(pendingSaveName)) {
          broadcastError();
          pendingSaveName = "";
          if (pendingLoadName != null && pendingLoadName.length() > 0) {
            loadFile(pendingLoadName);
            pendingLoadName = "";
          }
        }
      }
    }
  }

  private AudioCacheLoaderReceiver loaderReceiver;

  /**
   * In MERGE_AND_DELETE mode, a loaded file other than the current one is merged with the current
   * entries. It is adopted as currentMap and registered under currentFileName. Its own file is
   * then deleted, marked not found and dropped from the registry. Without the flag, LOADED is
   * acted on only for currentFileName or the tracked loadingName, and the loaded map becomes
   * current.
   */
  public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.ixlerel.dev876639.app1008798.AudioCacheLoader.broadcast.LOADED".equals(action)) {
        String fileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME");
        if (fileName != null && fileName.length() > 0) {
          if (intent.getBooleanExtra("com.ixlerel.dev876639.app1008798.extra.MERGE_AND_DELETE", false)) {
            // A file can't be merged into itself.
            if (fileName.equals(currentFileName)) {
              return;
            }
            // The loader is expected to have registered the loaded map under its own name. If none
            // is found, the event is dropped.
            AudioCacheMap map = AudioCacheService.getMap(fileName);
            if (map == null) {
              return;
            }
            map.deleteListener = mapListener;
            map.itemListener = itemListener;
            if (map != currentMap) {
              if (currentMap != null) {
                // The current entries are merged into the loaded map, which then becomes current.
                map.mergeFrom(currentMap);
              }
            }
            currentMap = map;

            // The merged map is stored under the current name. The loaded file's own registry
            // entry is removed below, so only the current name refers to it.
            AudioCacheService.registerMap(currentFileName, currentMap);

            // Resolves the name inside the app's private files directory. The delete result is not
            // used.
            File file = getFileStreamPath(fileName);
            String path = file.getAbsolutePath();

            if (file.exists()) {
              FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                @Override
                public final void onResult(boolean success) {
                }
              });
              fileDeleteTask.execute(path);
            }

            markNotFound(AudioCacheService.this, fileName);

            if (fileName != null && fileName.length() > 0 && cacheMaps != null) {
              cacheMaps.remove(fileName);
            }

            // Counts as a change, so the next saveIfChanged writes the merged map under
            // currentFileName.
            lastChangeTime = System.currentTimeMillis();
            broadcastLoaded(fileName);

            return;
          }
          // If the loader registered no map, switchToFile makes an empty one and calls loadFile.
          // loadFile returns at once because loadingName still equals fileName, and loadingName is
          // cleared only afterwards.
          if (fileName.equals(currentFileName) || fileName.equals(loadingName)) {
            switchToFile(fileName, true);
            if (fileName.equals(pendingLoadName)) {
              pendingLoadName = "";
            }
            lastChangeTime = System.currentTimeMillis();
            broadcastLoaded(fileName);
            loadingName = "";
          }
        }
      } else if ("com.ixlerel.dev876639.app1008798.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
        String fileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME");
        // Only the load being tracked is reported as cancelled.
        if (fileName != null && fileName.equals(loadingName)) {
          broadcastCancelled(fileName);
          loadingName = "";
        }
      } else if ("com.ixlerel.dev876639.app1008798.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
        String fileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME");
        // In merge mode a missing file is just marked not found, and nothing is broadcast.
        if (intent.getBooleanExtra("com.ixlerel.dev876639.app1008798.extra.MERGE_AND_DELETE", false)) {
          markNotFound(AudioCacheService.this, fileName);
          return;
        }
        if (fileName != null && fileName.equals(loadingName)) {
          broadcastError();
          loadingName = "";
        }
      } else if ("com.ixlerel.dev876639.app1008798.AudioCacheLoader.broadcast.ERROR".equals(action)) {
        String fileName = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME");
        // Errors during a merge-mode load are dropped silently.
        if (intent.getBooleanExtra("com.ixlerel.dev876639.app1008798.extra.MERGE_AND_DELETE", false)) {
          return;
        }
        if (fileName != null && fileName.equals(loadingName)) {
          broadcastError();
          loadingName = "";
        }
      }
    }
  }

  /**
   * Handles results from the updater for downloads that finished under another cache file. Only
   * URLs still tracked here count activeDownloads down.
   */
  public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      if ("com.ixlerel.dev876639.app1008798.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
        String urlString = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.KEY");
        if (urlString != null && urlString.length() > 0) {
          String file = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.PATH");
          // Autoplay
          if (intent.getBooleanExtra("com.ixlerel.dev876639.app1008798.extra.AUTOPLAY", false)) {
            PendingIntent playIntent = intent.getParcelableExtra("com.ixlerel.dev876639.app1008798.extra.AUTOPLAY_INTENT");
            if (playIntent != null) {
              try {
                playIntent.send();
              } catch (PendingIntent.CanceledException e) {
                // nothing left to play
              }
            }
          }
          // DOWNLOADED is broadcast in both branches. The branches differ only in the tracking and
          // countdown.
          if (isPending(urlString)) {
            if (pendingUrls != null) {
              pendingUrls.remove(urlString);
              if (pendingUrls.isEmpty()) {
                pendingUrls = null;
              }
            }
            broadcastDownloaded(urlString, file);
            if (--activeDownloads <= 0) {
              activeDownloads = 0;
              saveIfChanged();
              stopForeground(true);
            }
          } else {
            broadcastDownloaded(urlString, file);
          }
        }
      } else if ("com.ixlerel.dev876639.app1008798.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
        String from = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.KEY");
        if (from == null || from.length() <= 0) {
          return;
        }
        // A cancel or error from the updater sends no broadcast. It only stops tracking the URL
        // and counts it down.
        if (isPending(from)) {
          if (pendingUrls != null) {
            pendingUrls.remove(from);
            if (pendingUrls.isEmpty()) {
              pendingUrls = null;
            }
          }
          if (--activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
          }
        }
      } else if ("com.ixlerel.dev876639.app1008798.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
        String from = intent.getStringExtra("com.ixlerel.dev876639.app1008798.extra.KEY");
        if (from == null || from.length() <= 0) {
          return;
        }
        if (isPending(from)) {
          if (pendingUrls != null) {
            pendingUrls.remove(from);
            if (pendingUrls.isEmpty()) {
              pendingUrls = null;
            }
          }
          if (--activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
          }
        }
      }
    }
  }

  /**
   * Name of the load in flight. It stays null until onCreate sets it to "", and it is cleared when
   * the load finishes, is cancelled or fails.
   */
  private String loadingName;

  /**
   * Starts the loader unless the same name is already loading. The loader is started as a plain
   * service, not a foreground one.
   */
  final void loadFile(String fileName) {
    if (fileName == null || fileName.length() <= 0) {
      return;
    }
    if (fileName.equals(loadingName)) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheLoader.class);

    intent.putExtra("com.ixlerel.dev876639.app1008798.extra.FILENAME", fileName);
    loadingName = fileName;
    startService(intent);

    if (fileName.equals(pendingLoadName)) {
      pendingLoadName = "";
    }
  }

  /**
   * With an unregistered name, a new empty map is registered and a load is started, and
   * mergeCurrent has no effect. With a registered map, the listeners are moved to it and the
   * current entries are merged in when asked. In both cases currentFileName changes.
   */
  final void switchToFile(String fileName, boolean mergeCurrent) {

    AudioCacheMap map = getMap(fileName);
    if (map == null) {
      // create new map
      currentMap = new AudioCacheMap(getCacheCapacity(), mapListener);
      currentMap.itemListener = itemListener;
      registerMap(fileName, currentMap);
      // load file
      loadFile(fileName);
    } else {
      map.deleteListener = mapListener;
      map.itemListener = itemListener;
      // Merging a map into itself is skipped.
      if (mergeCurrent && currentMap != null && map != currentMap) {
        map.mergeFrom(currentMap);
      }
      currentMap = map;
    }
    currentFileName = fileName;
  }

  private NotificationCompat.Builder notificationBuilder;

  /**
   * Built once and reused for the foreground notification and every progress update. It is ongoing
   * and alerts only once, so repeated updates stay silent.
   */
  private NotificationCompat.Builder getNotificationBuilder() {
    if (notificationBuilder == null) {
      notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
        .setContentTitle(getString(R.string.status_downloading))
        .setCategory(NotificationCompat.CATEGORY_SERVICE)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setTicker("")
        .setOnlyAlertOnce(true)
        .setOngoing(true)
        .setShowWhen(false);
    }
    return notificationBuilder;
  }

  private AudioCacheUpdaterReceiver updaterReceiver;

  // listener for actual AudioCacheMap changes
  private AudioCacheApi.StatusListener statusListener;

  /**
   * Stamping lastChangeTime here is what makes saveIfChanged and ONLY_IF_CHANGED saves happen. The
   * change is then broadcast as STATUS_CHANGE and forwarded.
   */
  private AudioCacheApi.StatusListener itemListener = new AudioCacheApi.StatusListener() {
    @Override
    public final void onStatusChanged(String file, CacheItem.CacheState status) {
      lastChangeTime = System.currentTimeMillis();
      broadcastStatusChange(status, file);
      if (statusListener != null) {
        statusListener.onStatusChanged(file, status);
      }
    }
  };

}
