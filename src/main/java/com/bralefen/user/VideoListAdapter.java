package com.bralefen.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.core.model.video.VideoItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The rows of the video list: each recording's name, its time and size, and in edit mode a check
 * box that shows whether the recording is selected for deletion (the screen's checked flags).
 */
class VideoListAdapter extends BaseAdapter {

    private final ActivityVideoList activity;
    boolean editing = false;

    VideoListAdapter(ActivityVideoList activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.videos.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return activity.videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_video_list, parent, false);
        VideoItem item = getItem(position);
        ((TextView) row.findViewById(R.id.text_name)).setText(item.name);
        ((TextView) row.findViewById(R.id.text_info)).setText(String.format(Locale.US, "%s  %.1fM",
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(item.time)),
                item.size / 1048576f));
        CheckBox check = row.findViewById(R.id.check_video);
        check.setVisibility(editing ? View.VISIBLE : View.GONE);
        check.setChecked(activity.checked[position]);
        return row;
    }
}
