/*
 * Bottom bar view that shows the current emperor's avatar, verified name and buff text. It
 * inflates view_gift_emperor_buff and caches its three child views in initView. bind then copies a
 * GiftEmperorBuffData into those views.
 */
package com.bralefen.giftnew.manager.top.emperor

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.CustomConstraint

class GiftEmperorBuffView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr) {

    private var nameView: TextView? = null
    private var buffView: TextView? = null
    private var avatarView: ImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.view_gift_emperor_buff
    }

    override fun initView() {
        nameView = findViewById(R.id.emperor_name)
        buffView = findViewById(R.id.emperor_buff_text)
        avatarView = findViewById(R.id.emperor_avatar)
    }

    fun bind(buffData: GiftEmperorBuffData) {
        // Only an explicit true passes. False or null returns early and leaves whatever was bound
        // last on screen.
        if (buffData.isEmperorBuffStart != true) {
            return
        }
        // Each child stays null until initView has found it, so a bind before that updates
        // nothing.
        avatarView?.run {
            GlideImageLoader.getInstance().displayImage(
                buffData.emperorAuthor?.author?.avatar,
                this
            )
        }
        buffView?.run {
            this.text = buffData.emperorAuthor?.emperorBuffText
        }
        nameView?.run {
            this.text = buffData.emperorAuthor?.author?.verifiedName
        }
    }
}
