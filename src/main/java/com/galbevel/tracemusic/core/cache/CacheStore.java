package com.galbevel.tracemusic.core.cache;

import android.content.Context;
import android.os.Handler;

import com.galbevel.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Files downloaded from urls, kept in one folder. An index file in that folder records each
 * stored url (by a key from the url) with the date stored, the date last used and whether it is
 * complete. Added items are queued and downloaded by a fixed number of background workers; what
 * becomes of an item is reported to its listener on the main thread.
 * <p/>
 * evict drops the stored file but keeps its entry (not complete), so the url can be fetched
 * again; delete forgets the entry and its file.
 */
public class CacheStore {

    private static final String TAG = "CacheStore";
    private static final String INDEX_FILE = "index.json";

    private static class Entry {
        long stored;
        long used;
        boolean complete;
    }

    private interface Call {
        void to(CacheListener listener);
    }

    private final File folder;
    private final int parallelDownloads;
    private final Handler handler;

    private final HashMap<String, Entry> entries = new HashMap<String, Entry>();
    private final LinkedList<CacheItem> queue = new LinkedList<CacheItem>();
    private final HashSet<CacheItem> running = new HashSet<CacheItem>();

    private boolean ready;
    // counts the opens, so that the workers of an earlier open stop
    private int generation;

    public CacheStore(Context context, String path, int parallelDownloads) {
        this.folder = new File(path);
        this.parallelDownloads = parallelDownloads;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Creates the folder, loads the index and starts the download workers.
     */
    public synchronized void open() {
        folder.mkdirs();
        loadIndex();
        ready = true;
        final int current = ++generation;
        for (int i = 0; i < parallelDownloads; i++) {
            Thread worker = new Thread(() -> work(current), TAG + "-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Stops the workers and cancels the running downloads; queued items wait for the next open.
     */
    public synchronized void close() {
        ready = false;
        running.clear();
        notifyAll();
    }

    public synchronized boolean isReady() {
        return ready;
    }

    /**
     * A stored complete item is only touched and reported complete; any other is queued.
     */
    public void add(CacheItem item) {
        item.store = this;
        synchronized (this) {
            Entry entry = entries.get(key(item));
            if (entry == null || !entry.complete) {
                queue.add(item);
                notifyAll();
                return;
            }
            entry.used = System.currentTimeMillis();
            saveIndex();
        }
        report(item, listener -> listener.onCacheItemCompleted(item, CacheResult.Stored));
    }

    /**
     * Whether the item is stored complete and its file is there; links the item to this store.
     */
    public synchronized boolean contains(CacheItem item) {
        item.store = this;
        return isComplete(item) && file(item).exists();
    }

    /**
     * The file of a complete item, or null.
     */
    public synchronized String getPath(CacheItem item) {
        return isComplete(item) ? file(item).getAbsolutePath() : null;
    }

    /**
     * The date the item was stored, or null when the index does not know it.
     */
    public synchronized Date getDate(CacheItem item) {
        Entry entry = entries.get(key(item));
        return entry != null ? new Date(entry.stored) : null;
    }

    public synchronized boolean isComplete(CacheItem item) {
        Entry entry = entries.get(key(item));
        return entry != null && entry.complete;
    }

    public synchronized void touch(CacheItem item) {
        Entry entry = entries.get(key(item));
        if (entry != null) {
            entry.used = System.currentTimeMillis();
            saveIndex();
        }
    }

    public void evict(CacheItem item) {
        synchronized (this) {
            Entry entry = entries.get(key(item));
            if (entry == null || !entry.complete) {
                return;
            }
            entry.complete = false;
            file(item).delete();
            saveIndex();
        }
        report(item, listener -> listener.onCacheItemRemoved(item));
    }

    public void delete(CacheItem item) {
        synchronized (this) {
            if (entries.remove(key(item)) == null) {
                return;
            }
            file(item).delete();
            saveIndex();
        }
        report(item, listener -> listener.onCacheItemRemoved(item));
    }

    /**
     * Cancels the queued and running downloads and removes everything stored.
     */
    public void clear() {
        ArrayList<CacheItem> dropped;
        synchronized (this) {
            dropped = new ArrayList<CacheItem>(queue);
            queue.clear();
            running.clear();
        }
        for (CacheItem item : dropped) {
            report(item, listener -> listener.onCacheItemCancelled(item));
        }
        resetIndex();
    }

    /**
     * Forgets every entry of the index, and deletes their files so none is left unknown.
     */
    public synchronized void resetIndex() {
        for (String key : entries.keySet()) {
            new File(folder, key).delete();
        }
        entries.clear();
        saveIndex();
    }

    /**
     * The number of complete items.
     */
    public synchronized int getCount() {
        int count = 0;
        for (Entry entry : entries.values()) {
            if (entry.complete) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isQueued(CacheItem item) {
        return queue.contains(item);
    }

    public synchronized boolean isDownloading(CacheItem item) {
        return running.contains(item);
    }

    public void removeFromQueue(CacheItem item) {
        synchronized (this) {
            if (!queue.remove(item)) {
                return;
            }
        }
        report(item, listener -> listener.onCacheItemRemoved(item));
    }

    /**
     * Stops a running download; its worker reports the cancel when it next finds the item gone
     * (after its current read).
     */
    public synchronized void cancel(CacheItem item) {
        running.remove(item);
    }

    private void work(int current) {
        while (true) {
            CacheItem item;
            synchronized (this) {
                while (ready && generation == current && queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!ready || generation != current) {
                    return;
                }
                item = queue.removeFirst();
                running.add(item);
            }
            download(item);
        }
    }

    /**
     * Downloads into a temporary file in the folder, which is moved into place when complete.
     */
    private void download(CacheItem item) {
        File part = null;
        String error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(item.getUrl()).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            }
            long total = connection.getContentLength();
            long start = System.currentTimeMillis();
            part = File.createTempFile(key(item), ".part", folder);
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                long current = 0;
                int percent = -1;
                int count;
                while (isDownloading(item) && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    current += count;
                    int now = total > 0 ? (int) (current * 100 / total) : 0;
                    if (now != percent || total <= 0) {
                        percent = now;
                        long elapsed = System.currentTimeMillis() - start;
                        long rate = current * 1000 / Math.max(elapsed, 1);
                        final int p = percent;
                        final long c = current;
                        report(item, listener -> listener.onCacheItemProgress(item, p, c, total, elapsed, rate));
                    }
                }
            }
        } catch (IOException e) {
            error = e.toString();
        }
        finish(item, part, error);
    }

    private void finish(CacheItem item, File part, String error) {
        boolean cancelled;
        synchronized (this) {
            cancelled = !running.remove(item);
            if (!cancelled && error == null) {
                if (part.renameTo(file(item))) {
                    Entry entry = new Entry();
                    entry.stored = System.currentTimeMillis();
                    entry.used = entry.stored;
                    entry.complete = true;
                    entries.put(key(item), entry);
                    saveIndex();
                    part = null;
                } else {
                    error = "cannot move " + part;
                }
            }
        }
        if (part != null) {
            part.delete();
        }
        if (cancelled) {
            report(item, listener -> listener.onCacheItemCancelled(item));
        } else if (error != null) {
            String message = error;
            AppLog.error(TAG, item.getUrl() + ": " + message);
            report(item, listener -> listener.onCacheItemFailed(item, message));
        } else {
            report(item, listener -> listener.onCacheItemCompleted(item, CacheResult.Downloaded));
        }
    }

    /**
     * Posts the call to the item's listener (if it has one) on the main thread.
     */
    private void report(CacheItem item, Call call) {
        handler.post(() -> {
            CacheListener listener = item.getListener();
            if (listener != null) {
                call.to(listener);
            }
        });
    }

    private File file(CacheItem item) {
        return new File(folder, key(item));
    }

    private static String key(CacheItem item) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(item.getUrl().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadIndex() {
        entries.clear();
        File index = new File(folder, INDEX_FILE);
        if (!index.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(index);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject values = json.getJSONObject(key);
                Entry entry = new Entry();
                entry.stored = values.getLong("stored");
                entry.used = values.getLong("used");
                entry.complete = values.getBoolean("complete");
                entries.put(key, entry);
            }
        } catch (IOException | JSONException e) {
            AppLog.error(TAG, "index not read: " + e);
        }
    }

    private void saveIndex() {
        try {
            JSONObject json = new JSONObject();
            for (String key : entries.keySet()) {
                Entry entry = entries.get(key);
                JSONObject values = new JSONObject();
                values.put("stored", entry.stored);
                values.put("used", entry.used);
                values.put("complete", entry.complete);
                json.put(key, values);
            }
            OutputStream out = new FileOutputStream(new File(folder, INDEX_FILE));
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (IOException | JSONException e) {
            AppLog.error(TAG, "index not saved: " + e);
        }
    }
}
