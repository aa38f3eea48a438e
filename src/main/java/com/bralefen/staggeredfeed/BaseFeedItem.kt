package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.dispatch.recyclers.TopFeedGridViewHolder
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.utils.DisplayUtils
import com.bralefen.feed.list.formatHeat
import com.bralefen.feeds.grid.FeedGridViewHolder

/**
 * Fields are parceled in declaration order, so adding one means changing both the Parcel
 * constructor and writeToParcel.
 */
data class BaseFeedItem(
    val relatedId: String,
    val coverImage: String,
    val corner_full: String,
    val heatCount: Long,
    val authorName: String,
    val cornerImage: String,
    val cornerText: String,
    val title: String,
    val useBottomTitle: Boolean = false,
    val rtop: String,
    val width: Int = 0,
    val height: Int = 0,
    val authorId: String,
    var sn: String? = null,
    var channel: String? = null,
    var usign: String? = null,
    var tjdot: String? = null,
    var isGame: Boolean = false,
    var isPublicRoom: Boolean = false,
    var location: String = "",
    var school: String = ""
) : StaggeredFeedItem(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseFeedItem> = object : Parcelable.Creator<BaseFeedItem> {
            override fun createFromParcel(source: Parcel) = BaseFeedItem(source)
            override fun newArray(size: Int) = arrayOfNulls<BaseFeedItem>(size)
        }
    }

    /**
     * Reads must match writeToParcel order exactly. Booleans arrive as 1/0 ints, and only sn,
     * channel, usign and tjdot may be null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        1 == source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        1 == source.readInt(),
        source.readString()!!,
        source.readString()!!
    )

    /**
     * Non-null strings written here are read back with !!, so order and nullability must match the
     * Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(relatedId)
        dest.writeString(coverImage)
        dest.writeString(corner_full)
        dest.writeLong(heatCount)
        dest.writeString(authorName)
        dest.writeString(cornerImage)
        dest.writeString(cornerText)
        dest.writeString(title)
        dest.writeInt((if (useBottomTitle) 1 else 0))
        dest.writeString(rtop)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeString(authorId)
        dest.writeString(sn)
        dest.writeString(channel)
        dest.writeString(usign)
        dest.writeString(tjdot)
        dest.writeInt((if (isGame) 1 else 0))
        dest.writeInt((if (isPublicRoom) 1 else 0))
        dest.writeString(location)
        dest.writeString(school)
    }

    override fun describeContents() = 0
}

/** The cell of a focus feed: its cover, corner pictures, heat, author, title and location. */
fun toBaseFeedItem(feed: BaseFocusFeed): BaseFeedItem = BaseFeedItem(
    relatedId = feed.relateid ?: "",
    coverImage = feed.image ?: "",
    corner_full = feed.corner_full ?: "",
    heatCount = feed.current_heat,
    authorName = feed.author?.nickname ?: "",
    cornerImage = feed.corner_small ?: "",
    cornerText = "",
    title = feed.title ?: "",
    rtop = feed.rtop ?: "",
    width = feed.width,
    height = feed.height,
    authorId = feed.author?.uid ?: "",
    tjdot = feed.tjdot,
    location = feed.location ?: "",
)

/**
 * What a feed grid cell shows of [item]: a followed live ([isFocus]) shows its title above the
 * author's name, another feed its corner text. [type] is the kind of list the cell is in; the cell
 * looks alike in each.
 */
fun toGridViewModel(item: BaseFeedItem, isFocus: Boolean, type: Int): FeedGridViewHolder.FeedGridViewModel =
    FeedGridViewHolder.FeedGridViewModel(
        cover = item.coverImage,
        coverMask = item.corner_full,
        rTopText = item.rtop,
        rightCornerText = formatHeat(item.heatCount),
        leftCornerText = item.authorName,
        leftCornerImage = item.cornerImage,
        leftCornerTextAbove = if (isFocus) item.title else item.cornerText,
        leftCornerTextAbove1 = item.location,
        isHideCity = false,
        isCity = false,
        width = item.width,
        height = item.height,
    )

/**
 * The grid cell of [item] in a channel list: like a feed cell; [showTabTag] shows the title above
 * the author's name, [position] is the kind of list (as [toGridViewModel]'s type).
 */
fun toGridModel(item: BaseFeedItem, showTabTag: Boolean, position: Int): FeedGridViewHolder.FeedGridViewModel =
    toGridViewModel(item, showTabTag, position)

/** A top carousel's live as a feed item (TopCarouselChannelFeed): the same fields as a focus feed's cell. */
fun LiveFeed.mapFeedToModel(): BaseFeedItem = toBaseFeedItem(this)

/**
 * The top carousel's cell of this item: a topic carousel shows the title above the author, another
 * the corner text; [showConfig] leaves out the author, heat or location. [spanCount] cells share the
 * screen's width; the height keeps the cover's shape (square when the feed gives none).
 */
fun BaseFeedItem.mapFeedGridViewModel(
    isTopic: Boolean = false,
    showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG,
    spanCount: Int,
): TopFeedGridViewHolder.TopFeedGridViewModel {
    val cellWidth = DisplayUtils.getScreenWidth() / spanCount
    return TopFeedGridViewHolder.TopFeedGridViewModel(
        cover = coverImage,
        coverMask = corner_full,
        rTopText = rtop,
        rightCornerText = if (showConfig.showHeat) formatHeat(heatCount) else "",
        leftCornerText = if (showConfig.showName) authorName else "",
        leftCornerImage = cornerImage,
        leftCornerTextAbove = if (isTopic) title else cornerText,
        leftCornerTextAbove1 = if (showConfig.showLocation) location else "",
        isHideCity = !showConfig.showLocation,
        isCity = false,
        width = cellWidth,
        height = if (width > 0 && height > 0) cellWidth * height / width else cellWidth,
    )
}
