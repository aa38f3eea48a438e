package com.bralefen.video.widget

/** What a comment presenter is asked to add; its callers name only the type. */
class AddCommentRequestParam
