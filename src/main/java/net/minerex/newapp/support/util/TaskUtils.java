package net.minerex.newapp.support.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks in parallel rather than one after another.
 */
public class TaskUtils {

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
