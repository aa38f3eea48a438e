package com.bralefen.detail;

import com.bralefen.comment.StuCommentItem;

import java.util.List;

/**
 * What a live room's session ({@link FocusManager}) tells its screen: comments, gifts, likes,
 * viewers coming and going, the heat and the countdown. A screen takes the events it shows.
 */
public interface CommentEventListener {
    default void onCommentReceived(int code, StuCommentItem item) {
    }

    default void onCommentPosted(int code, StuCommentItem item) {
    }

    default void onCommentAdded(int code, StuCommentItem item) {
    }

    default void onGiftSent(int code, String id, int count) {
    }

    default void onLikeSent(int code, int count) {
    }

    default void onUsersLeft(int code, List<String> uids, int total) {
    }

    default void onUserCountChanged(int count, int total) {
    }

    default void onAudienceChange(int audience, int total) {
    }

    default void onHeatChange(int heat, int increment) {
    }

    default void onToggle(int code, boolean frontCamera) {
    }

    default void onCutdownFinished(int roomId, int syncFrame, int second) {
    }

    /** The old player screen's events: the room's comment count, its stream ready, its user list and viewers. */
    default void onCommentCountChanged(int code, int count) {
    }

    default void onStreamReady(int code, int currentPosition, int videoState) {
    }

    default void onUserListUpdated(int code, List<String> users, int count) {
    }

    default void onViewerCountChanged(int code, int count) {
    }

    /** A comment the viewer sent, a comment liked, the network's state, the live's state. */
    default void onCommentSent(int code, StuCommentItem item) {
    }

    default void onCommentLiked(int code, StuCommentItem item) {
    }

    default void onNetworkResult(int code, boolean isOk) {
    }

    default void onLiveStateChanged(int code, int state) {
    }
}
