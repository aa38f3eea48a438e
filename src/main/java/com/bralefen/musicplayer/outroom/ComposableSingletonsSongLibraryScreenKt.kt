package com.bralefen.musicplayer.outroom

import androidx.compose.runtime.Composable
import com.bralefen.composeui.widget.LoadMoreState

// Centered message shown while the song library is loading.
internal val LoadingCenterMessage: @Composable () -> Unit = {
    CenterMessage("正在加载中")
}

// Footer of the paged song list; the Boolean argument is not used.
internal val LoadMoreFooter: @Composable (LoadMoreState, Boolean, () -> Unit) -> Unit = { loadMoreState, _, retry ->
    when (loadMoreState) {
        LoadMoreState.Loading -> LoadMoreMessage("正在加载中")
        is LoadMoreState.Error -> LoadMoreMessage("加载失败，点击重试", retry)
        // Idle and End show no footer, and only Error offers a retry tap.
        LoadMoreState.Idle, LoadMoreState.End -> {}
    }
}
