/*
 * Tracks open dialogs so they can all be dismissed at once; weak keys let dialogs that are no
 * longer used drop out.
 */
package com.bralefen.fansgroup.view;

import android.app.Dialog;

import java.util.WeakHashMap;

/**
 * @desc 弹框管理类
 */

public class FansGroupDialogManager {

    private static WeakHashMap<Dialog, Object> dialogs = new WeakHashMap<>();

    public static void add(Dialog dialog){
        if (dialog == null) {
            return;
        }

        // After `release`, the next `add` creates a new map.
        if(dialogs == null){
            dialogs = new WeakHashMap<>();
        }

        dialogs.put(dialog, new Object());
    }

    public static void dismissAll(){
        if(dialogs == null){
            return;
        }

        // Dismisses every tracked dialog, then forgets them all.
        for (Dialog dialog : dialogs.keySet()) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    /**
     * After this call, `dismissAll` does nothing until a new dialog is added.
     */
    public static void release(){
        if(dialogs != null){
            dialogs.clear();
        }
        dialogs = null;
    }
}
