/*
 * Runs doInBackground on a fresh single-thread executor and hands its result, or a cancellation,
 * to callbacks on the main looper. execute marks the task RUNNING, calls onPreExecute on the
 * caller's thread, then queues the work and a delivery step on that one thread. The delivery step
 * therefore runs only after the work ends. publishProgress and cancel share the cancelled flag
 * with the delivery step, so a cancelled task gets onCancelled posted instead of onPostExecute or
 * progress updates.
 */
package com.lanlatix.bridge.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTaskResultExecutor<Params, Progress, Result> {
    public enum Status {
        FINISHED, PENDING, RUNNING
    }

    /**
     * Bound to the main looper, so every posted callback runs on the main thread whatever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    private ExecutorService executor;
    private Future<Result> resultFuture;
    private Result result;
    private Status status = Status.PENDING;

    protected void onPreExecute() {
        /*Intentionally empty*/
    }

    protected abstract Result doInBackground(Params params);

    protected void onPostExecute(Result param) {
        /*Intentionally empty*/
    }

    protected void onProgressUpdate(Progress progress) {
        /*Intentionally empty*/
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
        /*Intentionally empty*/
    }

    public final Future<Result> execute(Params params) {
        status = Status.RUNNING;
        onPreExecute();

        try {
            executor = Executors.newSingleThreadExecutor();

            Callable<Result> callable = () -> doInBackground(params);
            resultFuture = executor.submit(callable);
            // On a single thread this runs only after doInBackground returns, so the get() in
            // deliverResult does not wait on a still-running task.
            executor.submit(deliverResult());
        } finally {
            if (executor != null) {
                // shutdown stops new submissions but still runs both queued tasks; each execute
                // call builds its own executor.
                executor.shutdown();
            }
        }

        return resultFuture;
    }

    @SuppressWarnings("Convert2Lambda")
    private Runnable deliverResult() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (!beenCancelled()) {
                        result = resultFuture.get();
                        handler.post(() -> onPostExecute(result));
                    } else {
                        handler.post(() -> AsyncTaskResultExecutor.this.onCancelled());
                    }
                    // Set on the worker thread, before the posted callback has run on the main
                    // thread. If doInBackground throws, the exception is logged, no callback is
                    // posted and the status stays RUNNING.
                    status = Status.FINISHED;
                } catch (InterruptedException | ExecutionException e) {
                    Log.e("Exception while trying to get result ", e.getMessage());
                }
            }
        };
    }

    public final void publishProgress(final Progress progress) {
        if (!beenCancelled()) {
            handler.post(() -> onProgressUpdate(progress));
        }
    }

    public final void cancel(boolean interruptRunningThreads) {
        // The flag is set before the future is cancelled, so a delivery step that checks it
        // afterwards posts onCancelled.
        cancelled.set(true);
        if (resultFuture != null) {
            resultFuture.cancel(interruptRunningThreads);
        }
    }

    public final boolean beenCancelled() {
        return cancelled.get();
    }

    public final Status getStatus() {
        return status;
    }
}
