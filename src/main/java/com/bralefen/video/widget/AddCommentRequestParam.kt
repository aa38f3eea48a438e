package com.bralefen.video.widget

/** A comment to add under the feed relateId: its text, and the comment it answers (empty for none). */
class AddCommentRequestParam(val relateId: String, val content: String, val replyId: String = "")
