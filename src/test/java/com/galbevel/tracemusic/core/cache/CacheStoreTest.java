/*
 * Tests CacheStore against a local HttpServer, with files kept under MusicCache in the app cache
 * directory and every CacheListener callback recorded as a short string in events. /media/ answers
 * at once with 40000 fixed bytes and counts its hits, which shows whether the store fetched again.
 * /slow/ dribbles its reply so a download can be caught running, queued or cancelled. Tests cover
 * storing and reopening the index, eviction and deletion, a single worker's queue with cancel and
 * clear, and a URL with no handler.
 */
package com.galbevel.tracemusic.core.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbevel.tracemusic.TestSupport;
import com.galbevel.tracemusic.core.model.Track;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    /**
     * Filled from Random seeded with 1 in startServer, so the stored file can be compared byte for
     * byte.
     */
    private final byte[] body = new byte[40000];
    private final AtomicInteger mediaHits = new AtomicInteger();
    /**
     * A thread per exchange keeps a slow reply from blocking others; shutdownNow in stopServer
     * interrupts a sleeping slow handler.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private final List<String> events = new ArrayList<String>();
    private HttpServer server;
    private String base;
    private File folder;

    /**
     * Each entry is the callback kind and the last URL segment, with progress adding the percent
     * and completion adding the CacheResult, e.g. "completed a Downloaded".
     */
    private final CacheListener recorder = new CacheListener() {
        @Override
        public void onCacheItemRemoved(CacheItem item) {
            events.add("removed " + name(item));
        }

        @Override
        public void onCacheItemCancelled(CacheItem item) {
            events.add("cancelled " + name(item));
        }

        @Override
        public void onCacheItemProgress(CacheItem item, int percent, long current, long total, long elapsed,
                long rate) {
            events.add("progress " + name(item) + " " + percent);
        }

        @Override
        public void onCacheItemCompleted(CacheItem item, CacheResult result) {
            events.add("completed " + name(item) + " " + result);
        }

        @Override
        public void onCacheItemFailed(CacheItem item, String error) {
            events.add("failed " + name(item));
        }
    };

    @Before
    public void startServer() throws IOException {
        new Random(1).nextBytes(body);
        // Port 0 picks a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/", exchange -> {
            mediaHits.incrementAndGet();
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // 1% of the reply every 50 ms, until the client lets go
        server.createContext("/slow/", exchange -> {
            // 100 writes of 1000 bytes against the declared 100000, so each write is 1 percent and
            // the full reply would take about 5 seconds.
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 100000);
            OutputStream out = exchange.getResponseBody();
            try {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag when shutdownNow interrupts the sleep; the exchange
                // is still closed in finally.
                Thread.currentThread().interrupt();
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(serverThreads);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The same folder the store is opened on, so its listing shows which files the store left
        // behind.
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "MusicCache");
    }

    @After
    public void stopServer() {
        server.stop(0);
        serverThreads.shutdownNow();
    }

    @Test
    public void downloadIsStoredAndIndexSurvivesReopen() throws IOException {
        CacheStore store = open(2);
        CacheItem a = item("/media/a");
        store.add(a);
        TestSupport.await(() -> events.contains("completed a Downloaded"));
        assertArrayEquals(body, Files.readAllBytes(new File(store.getPath(a)).toPath()));

        // After close the store is no longer ready, and a new store over the same folder must
        // rebuild its contents from the index alone.
        store.close();
        assertFalse(store.isReady());
        CacheStore reopened = open(2);
        CacheItem again = item("/media/a");
        // A fresh item for the same URL is found in the reopened index, and its track reports
        // offline.
        assertTrue(reopened.contains(again) && track(again).isOffline());
        assertEquals(1, reopened.getCount());

        // a stored item is reported complete without a new download, an evicted one is fetched again
        reopened.add(again);
        TestSupport.await(() -> events.contains("completed a Stored"));
        // Still one hit: the "Stored" completion came without a request.
        assertEquals(1, mediaHits.get());
        File file = new File(reopened.getPath(again));
        // Evicting deletes the file, so the next add fetches again, bringing hits to 2 and a
        // second "Downloaded".
        reopened.evict(again);
        assertFalse(file.exists());
        reopened.add(again);
        TestSupport.await(() -> Collections.frequency(events, "completed a Downloaded") == 2);
        assertEquals(2, mediaHits.get());
        reopened.delete(again);
        assertFalse(file.exists());
    }

    @Test
    public void oneWorkerQueuesAndTrackStopsItsDownload() {
        // One worker: a downloads while b and c wait.
        CacheStore store = open(1);
        CacheItem a = item("/slow/a");
        CacheItem b = item("/slow/b");
        CacheItem c = item("/media/c");
        store.add(a);
        store.add(b);
        store.add(c);
        // The first 1000 of 100000 bytes gives 1 percent.
        TestSupport.await(() -> events.contains("progress a 1"));
        assertTrue(track(a).isDownloading() && !track(a).isQueued());
        assertTrue(track(b).isQueued() && !track(b).isDownloading());

        // the worker goes on with the next item; clear cancels the running and the queued ones
        track(a).cancelDownload();
        TestSupport.await(() -> events.contains("cancelled a") && events.contains("progress b 1"));
        // c is queued behind b and never started, which is why /media/ gets no hit.
        store.clear();
        TestSupport.await(() -> events.contains("cancelled b") && events.contains("cancelled c"));

        assertEquals(0, mediaHits.get());
        assertEquals(0, store.getCount());
        // Only index.json is left, so cancelled downloads leave no partial files.
        assertEquals(Arrays.asList("index.json"), Arrays.asList(folder.list()));
        // Cancellation is reported on its own, never as a completion or a failure.
        assertFalse(events.stream().anyMatch(e -> e.startsWith("completed") || e.startsWith("failed")));
    }

    @Test
    public void missingUrlReportsFailure() {
        CacheStore store = open(1);
        // No context serves /missing/, so HttpServer answers 404; the item is named x.
        CacheItem missing = item("/missing/x");
        store.add(missing);
        TestSupport.await(() -> events.contains("failed x"));

        assertFalse(store.contains(missing) || store.isComplete(missing) || track(missing).isDownloading());
        assertEquals(0, store.getCount());
        // folder.list() gives null for a missing folder, so this also expects the folder to exist
        // while holding no file, not even the index.
        assertArrayEquals(new String[0], folder.list());
    }

    /**
     * Builds a store over the test folder with the given number of parallel downloads and opens
     * it; every test needs it ready before adding items.
     */
    private CacheStore open(int parallelDownloads) {
        CacheStore store = new CacheStore(RuntimeEnvironment.getApplication(), folder.getPath(), parallelDownloads);
        store.open();
        assertTrue(store.isReady());
        return store;
    }

    /**
     * Each item gets its own Track under the "Track" key, which track reads back, and the shared
     * recorder as its listener.
     */
    private CacheItem item(String path) {
        Hashtable<String, Object> values = new Hashtable<String, Object>();
        values.put("Track", new Track());
        CacheItem item = new CacheItem(base + path, values, false);
        item.setListener(recorder);
        return item;
    }

    private static Track track(CacheItem item) {
        return (Track) item.getValues().get("Track");
    }

    /**
     * Text after the last slash, e.g. base + "/slow/a" gives "a".
     */
    private static String name(CacheItem item) {
        return item.getUrl().substring(item.getUrl().lastIndexOf('/') + 1);
    }
}
