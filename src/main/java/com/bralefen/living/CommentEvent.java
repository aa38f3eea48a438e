package com.bralefen.living;

import com.bralefen.comment.StuCommentItem;

/** A change of the chat list: a comment added (shown or hidden) or removed. */
final class CommentEvent {
    final boolean added;
    final boolean hidden;
    final StuCommentItem comment;

    CommentEvent(boolean added, boolean hidden, StuCommentItem comment) {
        this.added = added;
        this.hidden = hidden;
        this.comment = comment;
    }
}
