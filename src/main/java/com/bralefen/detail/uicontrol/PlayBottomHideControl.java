/*
 * Holds eight flags for parts of a playback screen's bottom area; only fullscreenIcon can be set
 * here, so the other seven getters return false for the life of the object.
 */
package com.bralefen.detail.uicontrol;

public class PlayBottomHideControl {
    private boolean replayIcon;
    private boolean shareIcon;
    private boolean likeIcon;
    private boolean fullscreenIcon;
    private boolean giftIcon;
    private boolean commentBox;
    private boolean moreButton;
    private boolean progressBar;

    public boolean isReplayIcon() {
        return replayIcon;
    }

    public boolean isShareIcon() {
        return shareIcon;
    }

    public boolean isLikeIcon() {
        return likeIcon;
    }

    public boolean isGiftIcon() {
        return giftIcon;
    }

    public boolean isCommentBox() {
        return commentBox;
    }

    public boolean isMoreButton() {
        return moreButton;
    }

    public boolean isFullscreenIcon() {
        return fullscreenIcon;
    }

    public boolean isProgressBar() {
        return progressBar;
    }

    /**
     * The only writer in this class; isFullscreenIcon returns the last value passed.
     */
    public void setFullscreenIcon(boolean fullscreenIcon) {
        this.fullscreenIcon = fullscreenIcon;
    }
}
