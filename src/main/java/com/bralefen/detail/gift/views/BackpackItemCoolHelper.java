/*
 * Runs a once-a-second check of backpack item cooldowns for one BackpackPagerView, which it holds
 * through a weak reference. Each tick reads the view's BackpackData, moves a cool time forward and
 * asks cdCoolItemsNew for items that have finished cooling. When any have, the current panel's
 * items are reloaded through JobWorker.submitOnUiThread. BackpackPagerView.bindData starts the
 * timer and stopCooling ends it. Separately, a static weakly held listener receives per-item
 * completion through notifyCoolComplete.
 */
package com.bralefen.detail.gift.views;

import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.utils.JobWorker;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 每秒检查一次背包物品的冷却，有物品冷却完成时刷新当前面板
 */
public class BackpackItemCoolHelper extends com.bralefen.giftnew.manager.center.backpack.panel.BackpackItemCoolHelper {
    private Timer coolTimer;
    private TimerTask coolTask;
    /**
     * Cool time returned by getCoolTime. It only moves forward: it takes the larger of itself and
     * BackpackData.time, and gains one after each tick that found finished items. It is atomic
     * because the timer thread writes it.
     */
    private final AtomicLong coolTime = new AtomicLong();
    private volatile WeakReference<BackpackPagerView> viewRef;
    /**
     * Static, so every helper shares one completion listener; it is held weakly, so the listener
     * can be garbage-collected.
     */
    private static volatile WeakReference<BackpackItemCoolCompleteListener> listenerRef;

    BackpackItemCoolHelper(BackpackPagerView view) {
        if (view == null) {
            return;
        }
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * Precondition: the constructor must have received a view that is still reachable, because the
     * weak reference is dereferenced here without a check.
     */
    void startCooling() {
        BackpackData backpackData = viewRef.get().getBackpackData();
        if (backpackData != null) {
            // Example: a stored 100 with a data time of 95 stays 100; a data time of 120 raises it
            // to 120.
            coolTime.set(Math.max(coolTime.get(), backpackData.time));
        }

        // A cancelled Timer cannot accept new tasks and a TimerTask cannot be scheduled twice, so
        // both are replaced on every call. Repeated calls therefore leave exactly one running
        // timer.
        if (coolTimer != null) {
            coolTimer.cancel();
            coolTimer = null;
        }
        if (coolTask != null) {
            coolTask.cancel();
            coolTask = null;
        }

        if (coolTimer == null) {
            coolTimer = new Timer();
            coolTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's background thread. If the view has been collected or the
                    // data is missing, the tick does nothing but the timer keeps running.
                    if (viewRef == null || viewRef.get() == null) {
                        return;
                    }
                    BackpackData backpackData = viewRef.get().getBackpackData();
                    if (backpackData == null) {
                        return;
                    }

                    coolTime.set(Math.max(coolTime.get(), backpackData.time));

                    List<BackpackItem> coolCompleteItems = backpackData.cdCoolItemsNew(BackpackItemCoolHelper.this);

                    if (coolCompleteItems != null && !coolCompleteItems.isEmpty()) {
                        // The panel reload touches views, so it goes through
                        // JobWorker.submitOnUiThread instead of running on the timer thread.
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

                            @Override
                            public void onComplete(Object data) {
                                if (viewRef == null || viewRef.get() == null) {
                                    return;
                                }
                                viewRef.get().scrollListToTop();
                            }
                        });
                        // Adding one after a completion makes the next tick's cool time differ
                        // even when BackpackData.time has not changed.
                        coolTime.incrementAndGet();
                    }
                }
            };
        }

        // The first tick runs immediately, then one runs every 1000 ms.
        coolTimer.schedule(coolTask, 0, 1000);
    }

    public void stopCooling() {
        if (coolTimer != null) {
            coolTimer.cancel();
        }
        if (coolTask != null) {
            coolTask.cancel();
        }
        coolTimer = null;
        coolTask = null;
    }

    @Override
    public long getCoolTime() {
        return coolTime.get();
    }


    /**
     * A null listener is ignored and any current listener stays in place; a new listener clears
     * the old reference and replaces it.
     */
    public static void setCompleteListener(BackpackItemCoolCompleteListener listener) {
        if (listener == null) {
            return;
        }
        if (listenerRef != null) {
            listenerRef.clear();
        }
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Does nothing when no listener was set, or when the listener has been collected or cleared.
     */
    public static void notifyCoolComplete(BackpackItem item) {
        BackpackItemCoolCompleteListener backpackItemCoolCompleteListener = null;
        if (listenerRef != null) {
            backpackItemCoolCompleteListener = listenerRef.get();
        }
        if (backpackItemCoolCompleteListener == null) {
            return;
        }
        backpackItemCoolCompleteListener.onCoolComplete(item);
    }

    /**
     * Clears the referent but keeps the reference object, so later notifications get null and
     * return.
     */
    public static void clearCompleteListener() {
        if (listenerRef != null) {
            listenerRef.clear();
        }
    }


    public interface BackpackItemCoolCompleteListener {
        void onCoolComplete(BackpackItem item);
    }
}
