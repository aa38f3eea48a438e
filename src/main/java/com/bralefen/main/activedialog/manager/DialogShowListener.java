package com.bralefen.main.activedialog.manager;

/**
 * Told when a dialog that a live room asked for (active, follow, add-tag dialogs) is shown.
 */
public interface DialogShowListener {
    void onShow();
}
