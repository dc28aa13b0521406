/*
 * Runs AudioCacheService under Robolectric against a loopback HTTP server and checks downloads,
 * failures, deletes, saved caches, a bound client and eviction past capacity. Tests send action
 * intents to the service and read its results from local broadcasts captured in sent. Work the
 * service gives to started services does not run by itself: runNext runs the next one until it
 * stops, and await idles the main looper until a broadcast arrives. Every action, broadcast and
 * extra name is built from the A and X prefixes.
 */
package com.ixlerel.dev876639.app1008798;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String A = "com.ixlerel.dev876639.app1008798.AudioCache.";
    private static final String X = "com.ixlerel.dev876639.app1008798.extra.";
    /**
     * Body served for every request; the download only has to reproduce these bytes exactly, not
     * be playable audio.
     */
    private static final byte[] AUDIO = "ID3 not really audio".getBytes();
    private static final CacheItem.CacheState DOWNLOADED = CacheItem.CacheState.DOWNLOADED;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every local broadcast received, in order of delivery; tests clear it so that later checks
     * see only new broadcasts.
     */
    private final List<Intent> sent = new ArrayList<>();
    /**
     * The Accept header of each request the server received, in order.
     */
    private final List<String> accepts = new ArrayList<>();
    /**
     * Every controller built by start, destroyed in tearDown.
     */
    private final List<ServiceController<AudioCacheService>> services = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sent.add(intent);
        }
    };
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free loopback port; url() reads it back from the server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Paths starting /page are answered as HTML, and paths starting /missing with status
            // 404, both with the same body; any other path gets 200 as audio/mpeg.
            boolean html = ex.getRequestURI().getPath().startsWith("/page");
            accepts.add(ex.getRequestHeaders().getFirst("Accept"));
            ex.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, AUDIO.length);
            ex.getResponseBody().write(AUDIO);
            ex.close();
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        // A filter must list every category an intent carries, so adding the default category lets
        // broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String name : new String[]{"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED",
                "LOADED", "ERROR", "STATUS_CHANGE"}) {
            filter.addAction(A + "broadcast." + name);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        for (ServiceController<AudioCacheService> c : services) {
            c.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static Intent action(String name) {
        return new Intent(A + "action." + name);
    }

    private static Intent download(String url) {
        return action("DOWNLOAD").putExtra(X + "FROM_URI", url);
    }

    private AudioCacheService start(Intent intent) {
        // Creates the service and delivers the intent with start id 1; tests then call
        // onStartCommand on the returned service with higher ids.
        ServiceController<AudioCacheService> c = Robolectric.buildService(AudioCacheService.class, intent).create();
        services.add(c);
        return c.startCommand(0, 1).get();
    }

    /** Runs the next service started, as the system would, until its worker stops it. */
    private void runNext() throws Exception {
        // Robolectric records startService calls without running them; the next recorded intent is
        // built into its named service class and started here.
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        // Polls up to 1000 times at 10 ms, about ten seconds, for the worker to call stopSelf; a
        // worker that never does simply uses up the wait.
        for (int i = 0; i < 1000 && !shadowOf(c.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        c.destroy();
        // Idling the main looper delivers what the worker posted there, including local
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for about ten seconds, idling the main looper each time so pending broadcasts arrive.
     * Returns the first captured broadcast with that name, even an older one, which is why tests
     * clear sent before a repeat.
     */
    private Intent await(String name) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : sent) {
                if (intent.getAction().equals(A + "broadcast." + name)) {
                    return intent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name);
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : sent) {
            // Drops the prefix plus "broadcast." (10 characters), so A + "broadcast.DELETED"
            // becomes "DELETED".
            actions.add(intent.getAction().substring(A.length() + 10));
        }
        return actions;
    }

    /** Downloads the URL, saves the cache under the name, then destroys the service and unregisters the map. */
    private String downloadAndSave(String u, String name) throws Exception {
        AudioCacheService first = start(download(u));
        runNext();
        String path = first.getFilePath(u);
        // Sent to the running service directly, so SAVE_CACHE acts on the map that holds the
        // download.
        first.onStartCommand(action("SAVE_CACHE").putExtra(X + "FILENAME", name), 0, 2);
        runNext();
        assertEquals(name, await("SAVED").getStringExtra(X + "FILENAME"));
        // Index 0 is the controller built just above, because each caller calls this before any
        // other start.
        services.remove(0).destroy();
        AudioCacheService.registerMap(name, null);
        return path;
    }

    @Test
    public void downloadStoresTheServersFileAndReportsIt() throws Exception {
        String u = url("/a.mp3");
        AudioCacheService s = start(download(u));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The service is in the foreground under the download notification's id before the worker
        // has run.
        assertEquals(R.id.audio_download_notification, shadowOf(s).getLastForegroundNotificationId());
        assertNotNull(shadowOf(nm).getNotification(R.id.audio_download_notification));
        runNext();

        String path = await("DOWNLOADED").getStringExtra(X + "TO_PATH");
        assertEquals(path, await("DOWNLOADING").getStringExtra(X + "TO_PATH"));
        // DOWNLOADING must come before DOWNLOADED, and both carry the same target path.
        assertTrue(actions().indexOf("DOWNLOADING") < actions().indexOf("DOWNLOADED"));
        assertEquals("audio/*", accepts.get(0));
        assertEquals(s.getCacheDirectory(), new File(path).getParent());
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertEquals(DOWNLOADED, s.getItem(u).state);
        assertTrue(s.isCached(u));
        // Once the download ends, the foreground state is stopped and the notification is removed.
        assertTrue(shadowOf(s).isForegroundStopped());
        assertNull(shadowOf(nm).getNotification(R.id.audio_download_notification));

        // A repeat request for a cached URL answers ALREADY_IN_CACHE with the same path, and
        // starts no worker and no notification.
        s.onStartCommand(download(u), 0, 2);
        assertEquals(path, await("ALREADY_IN_CACHE").getStringExtra(X + "TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(nm).getNotification(R.id.audio_download_notification));
    }

    @Test
    public void htmlPageErrorStatusAndNoNetworkFail() throws Exception {
        AudioCacheService s = start(action("START"));
        // An HTML reply and a 404 must each end in ERROR with a non-empty FILE extra, no
        // DOWNLOADED, and an item that is in state ERROR and not cached.
        for (String u : new String[]{url("/page.mp3"), url("/missing.mp3")}) {
            sent.clear();
            s.onStartCommand(download(u), 0, 2);
            runNext();
            assertFalse(await("ERROR").getStringExtra(X + "FILE").isEmpty());
            assertFalse(actions().contains("DOWNLOADED"));
            assertEquals(CacheItem.CacheState.ERROR, s.getItem(u).state);
            assertFalse(s.isCached(u));
        }
        // With no active network, downloadItem returns false and starts no worker.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(s.downloadItem(url("/b.mp3")));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        String u = url("/c.mp3");
        AudioCacheService s = start(download(u));
        runNext();
        String path = s.getFilePath(u);
        assertTrue(new File(path).exists());

        // No worker is run before DELETED is awaited; the broadcast carries both the URL and the
        // path, and the item returns to READY.
        s.onStartCommand(action("DELETE").putExtra(X + "FROM_URI", u), 0, 2);
        Intent deleted = await("DELETED");
        assertEquals(u, deleted.getStringExtra(X + "FROM_URI"));
        assertEquals(path, deleted.getStringExtra(X + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertEquals(CacheItem.CacheState.READY, s.getItem(u).state);
        assertFalse(s.isCached(u));

        // A delete that ends after the service is destroyed is still reported
        s.onStartCommand(download(u), 0, 3);
        runNext();
        // Cleared so that await finds the second DELETED and not the first.
        sent.clear();
        s.onStartCommand(action("DELETE").putExtra(X + "FROM_URI", u), 0, 4);
        services.remove(0).destroy();
        assertEquals(path, await("DELETED").getStringExtra(X + "TO_PATH"));
        assertFalse(new File(path).exists());
    }

    @Test
    public void savedCacheLoadsBackIntoAFreshService() throws Exception {
        String u = url("/d.mp3");
        String path = downloadAndSave(u, "saved.cache");

        // A new service does not know the URL until the saved map is loaded.
        AudioCacheService s = start(action("START"));
        assertFalse(s.isCached(u));
        s.onStartCommand(action("LOAD_CACHE").putExtra(X + "FILENAME", "saved.cache"), 0, 2);
        runNext();
        assertEquals("saved.cache", await("LOADED").getStringExtra(X + "FILENAME"));
        assertEquals("saved.cache", s.currentFileName);
        assertTrue(s.isCached(u));
        assertEquals(path, s.getFilePath(u));

        // Loading the same file a second time must still report LOADED.
        sent.clear();
        s.onStartCommand(action("LOAD_CACHE").putExtra(X + "FILENAME", "saved.cache"), 0, 2);
        runNext();
        assertEquals("saved.cache", await("LOADED").getStringExtra(X + "FILENAME"));

        sent.clear();
        // A name with no saved file must end in ERROR.
        s.onStartCommand(action("LOAD_CACHE").putExtra(X + "FILENAME", "absent.cache"), 0, 2);
        runNext();
        await("ERROR");
    }

    @Test
    public void downloadOfAnEarlierCacheFileIsRecordedThere() throws Exception {
        String u = url("/e.mp3");
        AudioCacheService s = start(action("START"));
        s.switchToFile("first.cache", true);
        s.downloadItem(u);
        s.switchToFile("second.cache", true);
        // The loader intents are taken off the queue without running them, so only the downloader
        // and the updater do any work.
        shadowOf(app).getNextStartedService(); // loader of first.cache
        runNext(); // downloader
        // The downloader alone does not report DOWNLOADED; that comes after the next worker runs.
        assertFalse(actions().contains("DOWNLOADED"));
        shadowOf(app).getNextStartedService(); // loader of second.cache
        runNext(); // updater

        String path = await("DOWNLOADED").getStringExtra(X + "TO_PATH");
        // Read straight from first.cache, the file that was current when the download was queued;
        // the service's current map, for second.cache, has no entry for u.
        AudioCacheMap map = new AudioCacheMap(2, null);
        map.readFrom(app.getFileStreamPath("first.cache"));
        assertTrue(map.exists(u));
        assertEquals(path, map.getFile(u));
        assertFalse(s.hasItem(u));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boundClientUsesTheCache() throws Exception {
        AudioCacheService service = start(action("START"));
        // onBind returns a ServiceBinder, and its service is used only through the AudioCacheApi
        // type, as a bound client would use it.
        AudioCacheApi api = ((ServiceBinder<AudioCacheService>) service.onBind(new Intent(app, AudioCacheService.class))).getService();
        String u = url("/f.mp3");
        assertTrue(api.downloadItem(u));
        runNext();
        assertTrue(api.hasItem(u));
        assertTrue(api.isCached(u));
        assertEquals(DOWNLOADED, api.getItem(u).state);
        String file = api.getFilePath(u);
        assertEquals(api.getCacheDirectory(), new File(file).getParent());
        assertEquals(file, api.getItemPath(u));

        String v = url("/g.mp3");
        // For a URL with no entry, getItemPath returns the URL itself; for the cached one it
        // returns the local file.
        assertEquals(v, api.getItemPath(v));
        assertFalse(api.hasItem(v));
        sent.clear();
        api.setItemState(v, CacheItem.CacheState.QUEUED);
        api.setItemSize(v, 7);
        api.setItemFlag(v, true);
        api.setItemSizeAndState(v, 9, CacheItem.CacheState.CANCELLED);
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the four setters sends one broadcast; the last carries status CANCELLED and the
        // URL as FILE.
        assertEquals(4, actions().size());
        assertEquals("CANCELLED", sent.get(3).getStringExtra(X + "STATUS"));
        assertEquals(v, sent.get(3).getStringExtra(X + "FILE"));
        assertEquals(9, api.getItem(v).size);
        // isCached is expected to be true here, even though this item got its state and size only
        // from the setters and nothing was downloaded.
        assertTrue(api.isCached(v));
    }

    @Test
    public void oldestEntryOfALoadedCacheIsDeletedPastCapacity() throws Exception {
        String u = url("/h.mp3");
        String path = downloadAndSave(u, "full.cache");
        AudioCacheService s = start(action("START"));
        s.switchToFile("full.cache", true);
        runNext();
        await("LOADED");
        // Fills the loaded map up to getCacheCapacity entries: the saved URL plus capacity minus
        // one made-up URLs. With a capacity of 3, for example, those are u + 1 and u + 2.
        for (int i = 1; i < AudioCacheService.getCacheCapacity(); i++) {
            s.setItemState(u + i, CacheItem.CacheState.READY);
        }
        assertTrue(new File(path).exists());
        // This download goes past capacity, so the oldest entry, the saved download, must be
        // deleted together with its file.
        s.onStartCommand(download(url("/last.mp3")), 0, 2);
        Intent deleted = await("DELETED");
        assertEquals(u, deleted.getStringExtra(X + "FROM_URI"));
        assertEquals(path, deleted.getStringExtra(X + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(s.hasItem(u));
    }
}
