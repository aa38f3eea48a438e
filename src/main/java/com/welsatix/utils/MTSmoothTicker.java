package com.welsatix.utils;

/**
 * Times a repeated task: begin() and end() bracket one run; the averages are over the last
 * `count` runs, in milliseconds: how long a run takes, and the gap from one begin to the next.
 */
public class MTSmoothTicker {
    private final long[] mTakes;
    private final long[] mGaps;
    private int mTakeCount = 0;
    private int mGapCount = 0;
    private long mBegin = -1;

    public MTSmoothTicker(int count) {
        mTakes = new long[Math.max(1, count)];
        mGaps = new long[Math.max(1, count)];
    }

    public void begin() {
        long now = System.currentTimeMillis();
        if (mBegin >= 0) {
            mGaps[mGapCount++ % mGaps.length] = now - mBegin;
        }
        mBegin = now;
    }

    public void end() {
        if (mBegin >= 0) {
            mTakes[mTakeCount++ % mTakes.length] = System.currentTimeMillis() - mBegin;
        }
    }

    private static long average(long[] values, int count) {
        int n = Math.min(count, values.length);
        if (n == 0) {
            return 0;
        }
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += values[i];
        }
        return sum / n;
    }

    public long getAvgTakTime() {
        return average(mTakes, mTakeCount);
    }

    public long getAvgGapTime() {
        return average(mGaps, mGapCount);
    }
}
