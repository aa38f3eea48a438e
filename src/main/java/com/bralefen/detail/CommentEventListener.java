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
}
