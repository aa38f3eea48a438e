package com.bralefen.detail.watch.dynamic

/**
 * Returns only when the flow completes or the coroutine is cancelled.
 */
internal suspend fun NewDynamicDetailFragment.collectCommentNum() {
    viewModel.commentNumFlow()
        .collect(CommentNumCollector(/* fragment = */ this))
}
