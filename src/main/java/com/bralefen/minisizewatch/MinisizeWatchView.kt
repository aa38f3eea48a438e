package com.bralefen.minisizewatch

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.utils.DisplayUtils

/**
 * The small window of a room watched outside its screen: the anchor's avatar, the title (the
 * nickname on a second line) and a close button. bindInfo shows a MinisizeWatchInfo; the close
 * button calls the block handed with it.
 */
class MinisizeWatchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val avatarView = ImageView(context)
    private val titleView = TextView(context)
    private val nicknameView = TextView(context)
    private val closeView = ImageView(context)

    private var info: MinisizeWatchInfo? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val avatarSize = DisplayUtils.dip2px(35f)
        addView(avatarView, LayoutParams(avatarSize, avatarSize))
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            titleView.setSingleLine()
            titleView.ellipsize = TextUtils.TruncateAt.END
            nicknameView.setSingleLine()
            nicknameView.ellipsize = TextUtils.TruncateAt.END
            addView(titleView)
            addView(nicknameView)
        }
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        closeView.setImageResource(R.drawable.icon_close)
        addView(closeView, LayoutParams(DisplayUtils.dip2px(24f), DisplayUtils.dip2px(24f)))
    }

    fun bindInfo(info: MinisizeWatchInfo, onClose: () -> Unit) {
        this.info = info
        titleView.text = info.title
        nicknameView.text = info.nickname
        if (!TextUtils.isEmpty(info.avatar)) {
            GlideImageLoader.getInstance().loadImage(info.avatar, avatarView)
        }
        closeView.setOnClickListener { onClose() }
    }

    /** The window's mode, the state of the shown MinisizeWatchInfo (2: an audio room). */
    fun setMode(mode: Int) {
        info?.setState(mode)
    }
}
