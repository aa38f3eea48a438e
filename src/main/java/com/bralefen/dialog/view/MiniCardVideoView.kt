/*
 * Draws a 100dp-tall horizontal strip of square thumbnails from the feeds of a FocusData and
 * reports taps back to the caller. MiniCardVideoView sets up the LazyRow. buildFeedItems filters
 * the feeds and registers one item for each feed it keeps. renderFeedItem draws each thumbnail. A
 * tap passes the feed at that index in the same filtered list to itemClick. Video feeds get an
 * extra badge icon in the top-right corner.
 */
package com.bralefen.dialog.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.R
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.VideoFeed

@Composable
fun MiniCardVideoView(data: FocusData, itemClick: (bean: BaseFeed) -> Unit) {
    LazyRow(
        modifier = Modifier
            .padding(start = 15.dp, top = 8.dp, end = 15.dp, bottom = 0.dp)
            .fillMaxWidth()
            .height(100.dp)
    ) {
        // Passes the LazyRow's LazyListScope receiver so the helper can add items outside this
        // lambda.
        buildFeedItems(data, itemClick,this)
    }
}
private fun buildFeedItems(
    data: FocusData,
    itemClick: (bean: BaseFeed) -> Unit,
    lazyRow: LazyListScope
) {
    val feeds = data.feeds
    // Only feeds of type 4 (video) and type 3 (image) are shown
    val typeFeedList =
        feeds.filter { it.type == 4 || it.type == 3 }

    // The index counts positions in typeFeedList, not in data.feeds, so drawing and clicks use the
    // same filtered list. For example, feeds of types [3, 1, 4] give two items, and index 1 is the
    // video feed.
    lazyRow.items(typeFeedList.size) { index ->
        renderFeedItem(this, index, itemClick,typeFeedList)
    }
}
private fun invokeItemClick(itemClick: (bean: BaseFeed) -> Unit,list: List<BaseFeed>, index: Int){
    itemClick.invoke(list.get(index))
}
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun renderFeedItem(
    lazyItemScope: LazyItemScope,
    index: Int,
    itemClick: (bean: BaseFeed) -> Unit,
    list: List<BaseFeed>
) {
    Box(
        modifier = Modifier
            .size(100.dp)
            .clip(shape = RoundedCornerShape(4.dp))
            .clickable { invokeItemClick(itemClick,list, index) }
    ) {
        // A type-4 feed is cast to VideoFeed and every other kept feed to ImageFeed, so each type
        // code must match its subclass.
        if (list[index].type == 4) {
            GlideImage(
                model = (list[index] as VideoFeed).image,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The badge is declared after the thumbnail in the Box, so it draws on top of it,
            // pinned to the top-end corner with a 4dp inset.
            Image(
                painter = painterResource(id = R.drawable.b4),
                contentDescription = "",
                modifier = Modifier
                    .padding(top = 4.dp, end = 4.dp)
                    .size(16.dp)
                    .align(Alignment.TopEnd)
            )
        } else {
            // Only the first entry of images is shown, so an empty images list throws here.
            GlideImage(
                model = (list[index] as ImageFeed).images[0].image,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
    // Each item adds a 2dp-wide spacer after its thumbnail, including the last item.
    Spacer(modifier = Modifier.width(2.dp))
}
