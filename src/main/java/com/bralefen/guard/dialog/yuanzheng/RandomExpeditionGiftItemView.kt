/*
 * Inflates its own layout and shows one gift's icon, name and price. bind stores the gift, fills
 * the views and sets the selected state. Readers can then get the bound gift through giftInfo,
 * which only bind can change.
 */
package com.bralefen.guard.dialog.yuanzheng

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.glide.GlideImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.R

class RandomExpeditionGiftItemView constructor(
    context: Context,
    attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private val image: ImageView
    private val title: TextView
    private val tip: ImageView
    private val message: TextView
    /**
     * Null until bind is first called.
     */
    var giftInfo: RandomExpeditionGiftInfo? = null
        private set
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_lighthouse_diamon_item, this, true)
        image = findViewById(R.id.gift_icon)
        title = findViewById(R.id.gift_name)
        message = findViewById(R.id.gift_price)
        // The price text gets the shared typeface from GlobalFunctionsLite once, when the view is
        // built.
        message.typeface = GlobalFunctionsLite.getTypeface()
        tip = findViewById(R.id.gift_tip)
    }
    fun bind(giftInfo: RandomExpeditionGiftInfo, isSelected: Boolean){
        this.giftInfo = giftInfo
        this.title.text = giftInfo.name
        GlideImageLoader.getInstance().loadImage(
            giftInfo.icon,
            image,
            GlideImageLoader.ImageFitType.CenterCrop,
            -1,
            -1
        )
        // As a ViewGroup, this view passes the selected state on to its child views, so their
        // selected-state drawables can follow it.
        setSelected(isSelected)
        message.text = giftInfo.price
    }


}
