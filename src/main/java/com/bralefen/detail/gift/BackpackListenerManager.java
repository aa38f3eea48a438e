package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.giftnew.manager.center.backpack.repeat.BackpackRepeatHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The backpack panels that want to hear how the use of an item went (see BackpackManager). */
public class BackpackListenerManager {

    private static final List<BackpackManager.BackpackItemUseListener> LISTENERS = new CopyOnWriteArrayList<>();
    /** The repeat helper of the backpack bar last shown, which counts its repeat runs. */
    private static BackpackRepeatHelper repeatHelper;

    public static void setRepeatHelper(BackpackRepeatHelper helper) {
        repeatHelper = helper;
    }

    /** A repeat run has been reported to the server: its counts changed, so the panels reload. */
    public static void notifyRepeatEnd() {
        for (BackpackManager.BackpackItemUseListener l : LISTENERS) {
            l.onRefresh();
        }
    }

    public static void addListener(BackpackManager.BackpackItemUseListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(BackpackManager.BackpackItemUseListener listener) {
        LISTENERS.remove(listener);
    }

    static void notifyUseSuccess(int reason, BackpackItem item, String useNumber, boolean lastOne, int ddl, String checkHashCode) {
        for (BackpackManager.BackpackItemUseListener l : LISTENERS) {
            l.onUseSuccess(reason, item, useNumber, lastOne, ddl, checkHashCode);
        }
    }

    static void notifyUseFailed(int reason, BackpackItem item, int errno, String error, String json, boolean isSubmit) {
        for (BackpackManager.BackpackItemUseListener l : LISTENERS) {
            l.onUseFailed(reason, item, errno, error, json, isSubmit);
        }
    }

    static void notifyRepeatUse(BackpackUseBean bean, BackpackItem item, String dataId, boolean isSubmit) {
        for (BackpackManager.BackpackItemUseListener l : LISTENERS) {
            l.onRepeatUse(bean, item, dataId, isSubmit);
        }
    }
}
