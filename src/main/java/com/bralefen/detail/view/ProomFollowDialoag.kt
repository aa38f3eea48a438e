package com.bralefen.detail.view

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.main.activedialog.bean.ProomFollowGuideBean
import com.bralefen.user.net.UserNetHelper
import com.engine.glide.GlideImageLoader

/**
 * The public room's follow guide: the user it suggests (avatar, nickname, signature) and a follow
 * button, which follows that user from this room and closes the guide. (Written from another list
 * with what the live room's follow guide needs.)
 */
class ProomFollowDialoag(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var bean: ProomFollowGuideBean? = null

    init {
        setContentView(R.layout.dialog_proom_follow)
        setCanceledOnTouchOutside(true)
        findViewById<Button>(R.id.proom_follow_button).setOnClickListener { follow() }
    }

    fun bindData(bean: ProomFollowGuideBean?) {
        this.bean = bean
        val user = bean?.follow ?: bean?.followList?.firstOrNull { it != null }
        findViewById<TextView>(R.id.proom_follow_nickname).text = user?.nickname.orEmpty()
        findViewById<TextView>(R.id.proom_follow_signature).text = user?.signature.orEmpty()
        GlideImageLoader.getInstance().loadImage(user?.avatar, findViewById<ImageView>(R.id.proom_follow_avatar))
    }

    private fun follow() {
        val guide = bean
        val user = guide?.follow ?: guide?.followList?.firstOrNull { it != null }
        val uid = user?.uid
        if (!uid.isNullOrEmpty()) {
            UserNetHelper.followUser(uid, guide?.roomId, guide?.from)
        }
        dismiss()
    }
}
