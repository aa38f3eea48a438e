package com.bralefen.thread;

/** Hands work to the main thread (the calls of older modules; see {@link ThreadUtils}). */
public class ThreadHelper {

    /** Posts to the main thread; runs after the current main-thread work. */
    public static void post(Runnable runnable) {
        ThreadUtils.post(runnable);
    }

    public static void postToMain(Runnable runnable) {
        ThreadUtils.post(runnable);
    }

    /** Runs now when on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }
}
