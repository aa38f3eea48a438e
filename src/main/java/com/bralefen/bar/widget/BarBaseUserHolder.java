package com.bralefen.bar.widget;

import android.view.View;

import com.bralefen.bar.bean.Users;

import java.util.HashSet;

/**
 * A page of the bar's user pager: the view it binds (kept as the view's tag), the entry it shows,
 * the group that listens to it and the page's position. The group hands each page change to
 * {@link #changeContent}, a refresh to {@link #refresh}; the holders override the step they need.
 */
public class BarBaseUserHolder {

    /** Users whose voice the user stopped by a tap; shared by every holder, so no auto play restarts it. */
    private static final HashSet<String> pausedVoiceSuids = new HashSet<>();

    protected final View itemView;
    protected Users.Res res;
    protected BarUserListener listener;
    protected int position;
    protected boolean isFocused;

    public BarBaseUserHolder(View view, Users.Res res, BarUserListener listener, int position, boolean isFocused) {
        this.itemView = view;
        this.res = res;
        this.listener = listener;
        this.position = position;
        this.isFocused = isFocused;
        view.setTag(this);
    }

    public static HashSet<String> getPausedVoiceSuids() {
        return pausedVoiceSuids;
    }

    public Users.Res getRes() {
        return res;
    }

    public BarUserListener getUserClickListener() {
        return listener;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
    }

    /** A tap on the user's part of the page opens the user's card through the group. */
    protected void bindClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFocused && listener != null && res != null) {
                    listener.onUserClick(res);
                }
            }
        });
    }

    /** The selected page gets focus=true; a page left behind by more than one gets leftVisibleArea. */
    public void changeContent(boolean focus, boolean leftVisibleArea) {
        isFocused = focus;
    }

    /** The page's user changed (follow state, online state): the page shows it again. */
    public void refresh() {
    }

    public void stopVoice() {
    }

    public void autoPlayVoice() {
    }

    /** The page leaves the pager: pending posts and animations stop. */
    public void onRecycled() {
    }

    public boolean isPlayingVoice() {
        return false;
    }
}
