package com.galbevel.tracemusic.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so they do not queue behind one another.
 */
public class BackgroundTask {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
