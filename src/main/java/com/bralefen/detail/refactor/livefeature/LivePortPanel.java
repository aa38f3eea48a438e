package com.bralefen.detail.refactor.livefeature;

import android.view.View;

/**
 * One overlay part of a portrait live room (gift panel, combo, comments, medals, rocket, the
 * room's controls) as {@link LivePortVideo} shows and hides it: each call sets the visibility of
 * the view it was made over. A part whose view the room's layout lacks does nothing.
 */
public class LivePortPanel {
    private final View view;

    public LivePortPanel(View view) {
        this.view = view;
    }

    public void setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public boolean isShown() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void show(boolean shown) {
        setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setShown(boolean shown) {
        show(shown);
    }

    public void setHidden(boolean hidden) {
        show(!hidden);
    }

    /** A cleared screen hides the part. */
    public void onClearScreen(boolean cleared) {
        show(!cleared);
    }

    public void showComments(boolean shown) {
        show(shown);
    }

    public void showMedal(boolean shown) {
        show(shown);
    }

    public void showControls(boolean shown) {
        show(shown);
    }

    /** Only the video shows (AR mode or a cleared screen): the controls go. */
    public void setOnlyVideo(boolean onlyVideo, boolean arMode) {
        show(!onlyVideo);
    }

    public void onVideoRenderChanged(boolean isNpipeline) {
    }

    public void setComboVisibility(int visibility) {
        setVisibility(visibility);
    }

    /** The running gift combo ends and its view goes. */
    public void endCombo() {
        show(false);
    }

    public void clear() {
        show(false);
    }

    public void refresh() {
    }
}
