package com.bralefen.user;

import android.view.View;

import com.bralefen.R;

import java.util.Arrays;

/**
 * The edit button switches the list between playing and selecting: entering shows the delete bar
 * and the check boxes, leaving hides them and drops the selection.
 */
class EditClickListener implements View.OnClickListener {

    private final ActivityVideoList activity;

    EditClickListener(ActivityVideoList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VideoListAdapter adapter = activity.adapter;
        if (adapter == null) return;
        adapter.editing = !adapter.editing;
        if (adapter.editing) {
            activity.editButton.setText(R.string.video_list_cancel);
            activity.showDeleteBar(300);
        } else {
            activity.editButton.setText(R.string.video_list_edit);
            Arrays.fill(activity.checked, false);
            activity.selectedCount = 0;
            ActivityVideoList.access$3500(activity);
            activity.hideDeleteBar(300);
        }
        adapter.notifyDataSetChanged();
    }
}
