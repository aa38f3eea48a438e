package com.bralefen.main.exploretag;

import android.view.View;

import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.main.feed.stagged.StaggeredViewListener;

/**
 * The staggered lists of the explore tags, as far as the topic page names them: what their rows
 * tell when a feed or an activity is tapped.
 */
public class ExploreTagStaggeredAdapter {

    /** A feed was tapped ({@link StaggeredViewListener}), or an activity, which opens its url. */
    public interface Listener extends StaggeredViewListener {
        void onActivityClick(View view, ActivityInfo activity, String url);
    }
}
