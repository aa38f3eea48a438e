package com.bralefen.main.feed;

/** The feed pages' host: the activity that shows them can be asked to switch its tab. */
public class FeedFragment {

    /** An activity that switches to the tab of the given name ("live": the lives). */
    public interface JumpTab {
        void jumpTab(String tab);
    }
}
