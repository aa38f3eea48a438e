package com.bralefen.user;

import android.view.View;

/** The delete bar deletes the selected recordings off the main thread (the screen's refreshTask). */
class DeleteClickListener implements View.OnClickListener {

    private final ActivityVideoList activity;

    DeleteClickListener(ActivityVideoList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedCount == 0) return;
        activity.deleteButton.setEnabled(false);
        new Thread(activity.refreshTask, "VideoListDelete").start();
    }
}
