package com.bralefen.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bralefen.R;
import com.bralefen.core.model.video.VideoItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Takes the recordings that VideoListRunnable deleted (what 0, obj the items) off the list and
 * clears the selection; an emptied list shows the empty text and leaves edit mode.
 */
class VideoListHandler extends Handler {

    private final WeakReference<ActivityVideoList> activity;

    VideoListHandler(ActivityVideoList activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        ActivityVideoList a = activity.get();
        if (a == null || a.isFinishing() || msg.what != 0) return;
        a.videos.removeAll((List<VideoItem>) msg.obj);
        a.checked = new boolean[a.videos.size()];
        a.selectedCount = 0;
        a.deleteButton.setEnabled(true);
        ActivityVideoList.access$3500(a);
        if (a.videos.isEmpty()) {
            a.adapter.editing = false;
            a.editButton.setText(R.string.video_list_edit);
            a.editButton.setVisibility(View.GONE);
            a.emptyView.setVisibility(View.VISIBLE);
            a.hideDeleteBar(300);
        }
        a.adapter.notifyDataSetChanged();
    }
}
