package com.bralefen.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a {@link Task}'s doInBackground on a worker pool and hands its result to onComplete on the
 * main thread. submit uses the general pool, submit_IO the pool for disk and network work,
 * submitOnUiThread runs the whole task on the main thread.
 */
public class JobWorker {

    /**
     * One job: doInBackground gives the result that onComplete receives. A task handed to another
     * executor as a Runnable does its job on that executor and completes on the main thread.
     */
    public static class Task<T> implements Runnable {
        public T doInBackground() {
            return null;
        }

        public void onComplete(T result) {
        }

        @Override
        public void run() {
            final T result = doInBackground();
            MAIN.post(() -> onComplete(result));
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final ExecutorService CPU = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), factory("job-worker"));

    private static final ExecutorService IO = Executors.newCachedThreadPool(factory("job-io"));

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static <T> void submit(Task<T> task) {
        submit(task, true);
    }

    /** With completeOnUiThread false, onComplete runs on the worker thread right after the job. */
    public static <T> void submit(final Task<T> task, final boolean completeOnUiThread) {
        run(CPU, task, completeOnUiThread);
    }

    public static <T> void submit_IO(Task<T> task) {
        run(IO, task, true);
    }

    /** Runs plain work on the pool for disk and network work. */
    public static Future<?> submit_IO(Runnable runnable) {
        return IO.submit(runnable);
    }

    public static <T> void submitOnUiThread(final Task<T> task) {
        MAIN.post(() -> task.onComplete(task.doInBackground()));
    }

    public static void execute(Runnable runnable) {
        CPU.execute(runnable);
    }

    private static <T> void run(ExecutorService pool, final Task<T> task, final boolean completeOnUiThread) {
        pool.execute(() -> {
            final T result = task.doInBackground();
            if (completeOnUiThread) {
                MAIN.post(() -> task.onComplete(result));
            } else {
                task.onComplete(result);
            }
        });
    }
}
