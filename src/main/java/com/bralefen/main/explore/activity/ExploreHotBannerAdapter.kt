package com.bralefen.main.explore.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.engine.glide.GlideImageLoader
import com.bralefen.main.home.bean.CardInfo

/**
 * The pages of a card banner: each card's image, its corners rounded by the radius the cards come
 * with. An infinite loop lays the cards out 401 times over (PrepareBannerView starts at round 200
 * and wraps before the last page); otherwise each card is one page.
 */
class ExploreHotBannerAdapter(private val context: Context, private val infiniteLoop: Boolean) : PagerAdapter() {

    private var cards: List<CardInfo> = emptyList()
    private var radius = 0
    private var listener: Listener? = null

    /** The card at a real position (0 until the card count), or null past the cards. */
    fun getCard(position: Int): CardInfo? = cards.getOrNull(position)

    /** Takes the cards and their corner radius and redraws the pages. */
    fun setCards(cards: List<CardInfo>, radius: Int) {
        this.cards = cards
        this.radius = radius
        notifyDataSetChanged()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun getCount(): Int = if (infiniteLoop) cards.size * 401 else cards.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        GlideImageLoader.getInstance().loadRoundImage(cards[position % cards.size].image, image, radius)
        container.addView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    /** What a banner's host is told; its hosts add their own calls. */
    interface Listener
}
