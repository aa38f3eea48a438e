package com.bralefen.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo.vplayer.PlayerActivity;

/**
 * A tap on a recording plays it in the player screen (its path in "PATH"); in edit mode the tap
 * selects or unselects it instead, and the delete bar shows the new count.
 */
class VideoItemClickListener implements AdapterView.OnItemClickListener {

    private final ActivityVideoList activity;

    VideoItemClickListener(ActivityVideoList activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoListAdapter adapter = activity.adapter;
        if (adapter == null || position >= activity.videos.size()) return;
        if (adapter.editing) {
            activity.checked[position] = !activity.checked[position];
            activity.selectedCount += activity.checked[position] ? 1 : -1;
            ActivityVideoList.access$3500(activity);
            adapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("PATH", activity.videos.get(position).path);
            activity.startActivity(intent);
        }
    }
}
