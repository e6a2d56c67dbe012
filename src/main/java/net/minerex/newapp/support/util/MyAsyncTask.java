package net.minerex.newapp.support.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An AsyncTask of the app's own, for picture uploads: doInBackground runs on a small pool of its
 * own (so uploads do not queue behind other AsyncTasks), the other callbacks on the main thread.
 * execute returns the task so that it can be kept and cancelled later.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

    public enum Status {PENDING, RUNNING, FINISHED}

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MyAsyncTask #" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private Thread mWorker;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    /** Must be called on the main thread, once; throws IllegalStateException otherwise. */
    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (mStatus != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = Status.RUNNING;
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    synchronized (MyAsyncTask.this) {
                        mWorker = Thread.currentThread();
                    }
                    if (!isCancelled()) {
                        result = doInBackground(params);
                    }
                } finally {
                    synchronized (MyAsyncTask.this) {
                        mWorker = null;
                        Thread.interrupted();
                    }
                    final Result r = result;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            finish(r);
                        }
                    });
                }
            }
        });
        return this;
    }

    /**
     * Marks the task cancelled, so that onCancelled runs instead of onPostExecute; with
     * mayInterruptIfRunning the worker thread is interrupted. False if it already finished or was
     * cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (mStatus == Status.FINISHED || !mCancelled.compareAndSet(false, true)) {
            return false;
        }
        synchronized (this) {
            if (mayInterruptIfRunning && mWorker != null) {
                mWorker.interrupt();
            }
        }
        return true;
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final Status getStatus() {
        return mStatus;
    }

    /** From doInBackground: runs onProgressUpdate on the main thread unless cancelled. */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }
}
