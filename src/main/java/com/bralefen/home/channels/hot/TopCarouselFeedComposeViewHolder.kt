package com.bralefen.home.channels.hot

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.bralefen.baseui.R
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.composeFontFamily
import com.bralefen.composeui.hjTheme
import com.bralefen.composeui.main.list.LiveGrid
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The top carousel of the hot list ([HotCarouselList]): its rooms in a row, each reported exposed
 * when shown and opened by a tap.
 */
class TopCarouselFeedComposeViewHolder(
    composeView: ComposeView,
    private val listener: Listener
) : HotViewHolder(composeView) {

    interface Listener {
        fun onCarouselClick(data: HotCarouselList, index: Int)

        fun onCarouselExposed(data: HotCarouselList, index: Int)
    }

    private val carousel = MutableStateFlow<HotCarouselList?>(null)

    init {
        composeView.setContent {
            val data = carousel.collectAsState().value ?: return@setContent
            val feeds = data.feed.carouselFeeds.orEmpty()
            hjTheme {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.fillMaxWidth().padding(6.dp)
                ) {
                    itemsIndexed(feeds) { index, feed ->
                        LaunchedEffect(data, index) { listener.onCarouselExposed(data, index) }
                        val focus = feed as? BaseFocusFeed
                        LiveGrid(
                            cover = focus?.image,
                            coverPlaceholder = R.drawable.play_place_holder,
                            anchorName = focus?.title?.takeIf { it.isNotEmpty() } ?: focus?.author?.nickname ?: "",
                            heatValue = focus?.current_heat ?: 0L,
                            modifier = Modifier.width(140.dp).clickable { listener.onCarouselClick(data, index) },
                            heatFont = composeFontFamily(),
                        )
                    }
                }
            }
        }
    }

    override fun bind(position: Int, item: HotItem) {
        carousel.value = item as? HotCarouselList
    }
}
