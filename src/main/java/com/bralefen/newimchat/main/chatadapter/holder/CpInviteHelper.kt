/*
 * Binds one CP invite card inside an already-inflated container view. The constructor looks up
 * three text views and four image views by id, so the container must hold all seven. bind sets the
 * texts and starts four Glide loads. The left and right images share one circular bordered
 * transformation, and the background and center images load plainly.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.engine.glide.GlideImageLoader
import com.engine.glide.transformations.BorderTransform
import com.bralefen.im.R
import com.bralefen.imchat.model.CPInviteInfo
import com.bralefen.resources.utils.Resource

class CpInviteHelper(private val container: View) {
    private val titleView: TextView = container.findViewById(R.id.tv_cp_invite_title)
    private val buttonView: TextView = container.findViewById(R.id.tv_cp_invite_button)
    private val contentView: TextView = container.findViewById(R.id.tv_cp_invite_content)
    private val bgImage: ImageView = container.findViewById(R.id.iv_cp_invite_bg)
    private val leftImage: ImageView = container.findViewById(R.id.iv_cp_invite_left)
    private val centerImage: ImageView = container.findViewById(R.id.iv_cp_invite_center)
    private val rightImage: ImageView = container.findViewById(R.id.iv_cp_invite_right)
    fun bind(info: CPInviteInfo) {
        // The -1 placeholder argument is passed the same way to all four loads below.
        GlideImageLoader.getInstance().loadImage(info.bgUrl, bgImage, placeholder = -1)
        titleView.text = info.title
        buttonView.text = info.button
        contentView.text = info.content
        // The steps run in order: center-crop to the view's size, crop that to a circle, then draw
        // the border. The 0xFFFF61AF literal is above Int.MAX_VALUE, so Kotlin types it as Long,
        // and toInt() turns it into the signed ARGB int.
        val transformation = MultiTransformation<Bitmap>(
            CenterCrop(), CircleCrop(),
            BorderTransform(Resource.dp2px(1), 0xFFFF61AF.toInt(), Resource.dp2px(15), Resource.dp2px(15), true)
        )
        GlideImageLoader.getInstance().loadWithTransformation(info.leftUrl, leftImage, transformation, -1)
        GlideImageLoader.getInstance().loadImage(info.centerUrl, centerImage, placeholder = -1)
        GlideImageLoader.getInstance().loadWithTransformation(info.rightUrl, rightImage, transformation, -1)
    }
}
