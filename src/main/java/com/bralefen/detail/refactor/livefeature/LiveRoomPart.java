package com.bralefen.detail.refactor.livefeature;

import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.env.AppEnvLite;

/**
 * One part of the legacy room's overlay that LiveBase holds and a room shows, hides or hands its
 * state to (the top and bottom groups, rank, tips, wish, activity, lottery, headline, fans, medal
 * and lucky parts, the follow guide and the comment group; written from LivePRoomBase's calls).
 * It stands over the overlay's view of that part, or over none where the overlay has no such view;
 * then it keeps the state the room gives it and shows nothing.
 */
public class LiveRoomPart {

    private final View view;
    private boolean active = true;
    private boolean proomMode;
    private boolean isAuthor;
    private LiveStateListener stateListener;
    private AuchorBean author;
    private int feedType;
    private String feedId = "";

    public LiveRoomPart(View view) {
        this.view = view;
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVisibility(boolean visible) {
        setVisible(visible);
    }

    /** An inactive part stays hidden whatever it is told. */
    public void setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(active || visibility != View.VISIBLE ? visibility : View.GONE);
        }
    }

    public void setGroupVisibility(int visibility) {
        setVisibility(visibility);
    }

    /** The part's entry shows or not; the second flag says whether it animates (it does not here). */
    public void setShow(boolean show, boolean animate) {
        setVisible(show);
    }

    public void hide() {
        setVisible(false);
    }

    public void dismiss() {
        hide();
    }

    public boolean isShowing() {
        return view != null && view.isShown();
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            hide();
        }
    }

    /** In a party room the part keeps out of the seats (the rank shows the room's rank). */
    public void setProomMode(boolean proomMode) {
        this.proomMode = proomMode;
    }

    /** Where the part reports the room's state (null: it reports nothing). */
    public void setLiveStateListener(LiveStateListener listener) {
        this.stateListener = listener;
    }

    /** Back to a new room's start: no author, no feed, active again. */
    public void reset() {
        author = null;
        feedType = 0;
        feedId = "";
        active = true;
    }

    /** The part lays itself out again over what it holds. */
    public void refresh() {
        if (view != null) {
            view.requestLayout();
        }
    }

    public void setIsAuthor(boolean isAuthor) {
        this.isAuthor = isAuthor;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
    }

    /** The feed that comments go to. */
    public void setFeed(int feedType, String feedId) {
        this.feedType = feedType;
        this.feedId = feedId == null ? "" : feedId;
    }

    /** The hint of the room's comment input. */
    public String getHint() {
        return AppEnvLite.getContext().getString(R.string.edit_input_hint);
    }
}
