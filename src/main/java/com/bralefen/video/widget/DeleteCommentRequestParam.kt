package com.bralefen.video.widget

/** What a comment presenter is asked to delete; its callers name only the type. */
class DeleteCommentRequestParam
