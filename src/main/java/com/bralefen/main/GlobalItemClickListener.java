package com.bralefen.main;

import android.view.View;
import android.widget.AdapterView;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.profile.ta.PersonalActivity;

/** A tap on a feed row opens its author's page. */
class GlobalItemClickListener implements AdapterView.OnItemClickListener {
    private final GlobalFragment fragment;

    GlobalItemClickListener(GlobalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof BaseFocusFeed && ((BaseFocusFeed) item).author != null && fragment.getActivity() != null) {
            PersonalActivity.start(fragment.getActivity(), ((BaseFocusFeed) item).author.uid, "", 0);
        }
    }
}
