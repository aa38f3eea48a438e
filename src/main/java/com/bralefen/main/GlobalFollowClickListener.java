package com.bralefen.main;

import android.content.Intent;
import android.view.View;

import com.bralefen.main.focus.allfocus.AllFocusAndRecommendActivity;

/** The action bar's follow button opens the followed users and their recommendations. */
class GlobalFollowClickListener implements View.OnClickListener {
    private final GlobalFragment fragment;

    GlobalFollowClickListener(GlobalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.startActivity(new Intent(fragment.getActivity(), AllFocusAndRecommendActivity.class));
        }
    }
}
