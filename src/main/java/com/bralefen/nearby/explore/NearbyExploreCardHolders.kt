package com.bralefen.nearby.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.engine.glide.GlideImageLoader

/**
 * A card of the nearby discovery list (layout nearby_explore_card): a cover and a line of text;
 * the subclasses bind their item and hand a tap to the list's listener.
 */
abstract class NearbyExploreCardHolder(view: View) : SealedNearbyExploreViewHolder(view) {
    protected val cover: ImageView = view.findViewById(R.id.nearby_explore_cover)
    protected val title: TextView = view.findViewById(R.id.nearby_explore_title)
    protected var ids: List<String> = emptyList()

    override fun getStatisticIds(): List<String> = ids

    protected fun show(item: SealedNearbyExploreItem, image: String?, text: String?) {
        ids = item.ids()
        GlideImageLoader.getInstance().loadImage(image, cover)
        title.text = text.orEmpty()
    }

    companion object {
        fun inflate(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(R.layout.nearby_explore_card, parent, false)
    }
}

/** The live's title, and the anchor's city where the card shows it. */
private fun SealedNearbyExploreItem.NearbyLive.text(): String? =
    if (showCity && !feed.location.isNullOrEmpty()) "${feed.title.orEmpty()} ${feed.location}" else feed.title

class LiveSmallViewHolder(view: View, private val listener: NearbyExploreAdapter.Listener) : NearbyExploreCardHolder(view) {
    fun bind(item: SealedNearbyExploreItem.LiveSmall, position: Int) {
        show(item, item.live.feed.image, item.live.text())
        itemView.setOnClickListener { listener.onLiveSmallClick(it, item, position) }
    }

    companion object {
        fun create(parent: ViewGroup, listener: NearbyExploreAdapter.Listener) = LiveSmallViewHolder(inflate(parent), listener)
    }
}

class LiveBigViewHolder(view: View, private val listener: NearbyExploreAdapter.Listener) : NearbyExploreCardHolder(view) {
    fun bind(item: SealedNearbyExploreItem.LiveBig, position: Int) {
        show(item, item.live.feed.image, item.live.text())
        itemView.setOnClickListener { listener.onLiveBigClick(it, item, position) }
    }

    companion object {
        fun create(parent: ViewGroup, listener: NearbyExploreAdapter.Listener) = LiveBigViewHolder(inflate(parent), listener)
    }
}

class PictureViewHolder(view: View, private val listener: NearbyExploreAdapter.Listener) : NearbyExploreCardHolder(view) {
    fun bind(item: SealedNearbyExploreItem.Picture) {
        show(item, item.feed.images?.firstOrNull()?.image, item.feed.title)
        itemView.setOnClickListener { listener.onPictureClick(it, item) }
    }

    companion object {
        fun create(parent: ViewGroup, listener: NearbyExploreAdapter.Listener) = PictureViewHolder(inflate(parent), listener)
    }
}

class AdsViewHolder(view: View, private val listener: NearbyExploreAdapter.Listener) : NearbyExploreCardHolder(view) {
    fun bind(item: SealedNearbyExploreItem.Ads) {
        show(item, item.background, null)
        itemView.setOnClickListener { listener.onAdClick(it, item) }
    }

    companion object {
        fun create(parent: ViewGroup, listener: NearbyExploreAdapter.Listener) = AdsViewHolder(inflate(parent), listener)
    }
}
