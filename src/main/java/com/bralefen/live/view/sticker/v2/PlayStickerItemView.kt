package com.bralefen.live.view.sticker.v2

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * One synced sticker on the audience side: its image, its text over it, placed at the item's
 * position (already scaled to the container by PlayStickerManager). The scale is the text size.
 */
class PlayStickerItemView(context: Context) : FrameLayout(context) {
    var itemData: StickerSyncData.StickerSyncItemData? = null
        private set

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    private val textView = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        addView(imageView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(textView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun bind(item: StickerSyncData.StickerSyncItemData, scale: Float) {
        val oldImage = itemData?.image
        itemData = item
        if (!TextUtils.equals(oldImage, item.image) || imageView.drawable == null) {
            if (TextUtils.isEmpty(item.image)) {
                imageView.setImageDrawable(null)
            } else {
                Glide.with(imageView).load(item.image).into(imageView)
            }
        }
        textView.text = item.text ?: ""
        textView.textSize = scale
        val pos = item.position
        val lp = RelativeLayout.LayoutParams(
            ((pos?.width() ?: 0f).toInt()).coerceAtLeast(0),
            ((pos?.height() ?: 0f).toInt()).coerceAtLeast(0))
        lp.leftMargin = (pos?.left ?: 0f).toInt()
        lp.topMargin = (pos?.top ?: 0f).toInt()
        layoutParams = lp
    }

    fun update(item: StickerSyncData.StickerSyncItemData, scale: Float) {
        bind(item, scale)
    }
}
