package com.bralefen.proom.virtualview.adapter

import android.view.View
import android.widget.ImageView
import com.bralefen.R
import com.bralefen.h5plugin.bean.EmoticonInfo
import com.bralefen.proom.bean.ProomUser
import com.bralefen.views.GoldBorderRoundedView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.engine.glide.GlideImageLoader

/**
 * The rows of a party room's anchor list: each anchor's avatar and name, a mark while the anchor
 * speaks and the emoticon the anchor last sent.
 */
class AuchorRvAdapter : BaseQuickAdapter<ProomUser, BaseViewHolder>(R.layout.item_proom_auchor) {

    private val speaking = HashSet<String>()
    private val emoticons = HashMap<String, String?>()

    override fun convert(holder: BaseViewHolder, item: ProomUser) {
        val uid = item.getUserId() ?: ""
        holder.getView<GoldBorderRoundedView>(R.id.proom_auchor_avatar).setAuchor(item.user, false)
        holder.setText(R.id.proom_auchor_name, item.user?.nickname)
        holder.setGone(R.id.proom_auchor_speaking, !speaking.contains(uid))
        val emoticon = emoticons[uid]
        val emoticonView = holder.getView<ImageView>(R.id.proom_auchor_emoticon)
        emoticonView.visibility = if (emoticon.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!emoticon.isNullOrEmpty()) {
            GlideImageLoader.getInstance().loadImage(emoticon, emoticonView)
        }
    }

    fun updateSpeaking(uid: String, speak: Boolean) {
        val changed = if (speak) speaking.add(uid) else speaking.remove(uid)
        if (changed) {
            notifyRow(uid)
        }
    }

    /** The emoticon [info] that [uid] sent, shown on that anchor's row. */
    fun showEmoticon(uid: String?, info: EmoticonInfo) {
        uid ?: return
        emoticons[uid] = info.emoticon?.animation
        notifyRow(uid)
    }

    fun bindEmoticon(uid: String?, info: EmoticonInfo) = showEmoticon(uid, info)

    private fun notifyRow(uid: String) {
        val index = data.indexOfFirst { it.sameUser(uid) }
        if (index >= 0) {
            notifyItemChanged(index + headerLayoutCount)
        }
    }
}
