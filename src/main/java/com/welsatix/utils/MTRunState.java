package com.welsatix.utils;

/**
 * Run states of the engine renders: 0 not started, 1 starting, 2 initialised, 4 running, 5 paused,
 * 6 stopped. A render is running while it is starting, initialised or running; it is initialised
 * from starting until it stops, paused included.
 */
public final class MTRunState {
    private static final int STARTING = 1;
    private static final int INITED = 2;
    private static final int RUNNING = 4;
    private static final int PAUSED = 5;
    private static final int STOPPED = 6;

    private MTRunState() {
    }

    public static boolean isRunning(int state) {
        return state == STARTING || state == INITED || state == RUNNING;
    }

    public static boolean isInit(int state) {
        return isRunning(state) || state == PAUSED;
    }

    public static boolean isPause(int state) {
        return state == PAUSED;
    }

    public static boolean isStop(int state) {
        return state == STOPPED;
    }
}
