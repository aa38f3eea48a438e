/*
 * Suspends while collecting the view model's reply counts into a CommentNumCollector bound to this
 * fragment.
 */
package com.bralefen.detail.watch.dynamic

internal suspend fun NewDynamicDetailFragment.collectCommentNum() {
    viewModel.replies
        .collect(CommentNumCollector(/* fragment = */ this))
}
