package com.bralefen.detail.gift;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.ranges.IntRange;

/**
 * Refreshes the gift lists held in memory when the server announces a new gift list (chat message
 * 418). Each viewer waits a random number of seconds within the announced range, so that the
 * rooms' viewers do not all ask at once; a later announcement replaces a refresh still waiting.
 */
public class GiftListRefreshScheduler {
    private static final String FROM = "gift_list_refresh";

    private static volatile GiftListRefreshScheduler instance;

    public static GiftListRefreshScheduler getInstance() {
        if (instance == null) {
            synchronized (GiftListRefreshScheduler.class) {
                if (instance == null) {
                    instance = new GiftListRefreshScheduler();
                }
            }
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final Runnable refresh = this::refreshHeldLists;

    private GiftListRefreshScheduler() {
    }

    /** Schedules one refresh after a random delay of range.first to range.last seconds. */
    public void scheduleRefresh(IntRange range) {
        int first = range.getFirst();
        int last = range.getLast();
        if (first < 0 || last < first) {
            return;
        }
        long delaySeconds = first + (long) random.nextInt(last - first + 1);
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, delaySeconds * 1000L);
    }

    /** Fetches again the list of every platform held in memory (its listeners are told). */
    private void refreshHeldLists() {
        List<Integer> platforms = new ArrayList<>(GiftBaseCache.LISTS.keySet());
        for (Integer platform : platforms) {
            GiftManagerCache.getInstance().updateGiftList(FROM, platform, null);
        }
    }
}
