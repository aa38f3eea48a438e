/*
 * Shows world chat messages in a RecyclerView, using a right-side layout when the sender's uid
 * equals the current user's id and a left-side layout otherwise. replaceChats swaps in a whole new
 * list and redraws every row. Both holders fill in nickname, emoji-processed content and avatar
 * the same way. Tapping an avatar or nickname passes the sender's uid to toPersonal.
 */
package com.bralefen.main.exploretag.worldchat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.imchat.face.facehelper.EmojiHelper
import com.bralefen.user.UserUtilsLite
import com.bralefen.views.worldchat.bean.WorldChatListItemBean

class SquareWorldChatAdapter(val toPersonal: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = "SquareWorldChatAdapter"

    /**
     * View type for messages from other users; onCreateViewHolder gives any other type the
     * right-side layout.
     */
    private var leftViewType = 0
    private val rightViewType = 1

    /**
     * Owned by the adapter and changed only in replaceChats, which copies the caller's items in
     * rather than keeping the caller's list.
     */
    private val chats = mutableListOf<WorldChatListItemBean>()

    override fun getItemCount(): Int {
        return chats.size
    }

    // Messages sent by the current user are shown on the right side.
    override fun getItemViewType(position: Int): Int {
        if (chats[position].sender?.uid == UserUtilsLite.getUserId()) {
            return rightViewType
        }
        return leftViewType
    }

    fun replaceChats(newChats: List<WorldChatListItemBean>) {

        // Clearing first makes sure no rows from the previous list survive next to the new ones.
        chats.clear()
        chats.addAll(newChats)

        // No diff is computed, so every visible row is rebound after a replacement.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The holder's class, fixed when it was created, decides the bind; both paths show the
        // same fields.
        if (holder is LeftChatViewHolder) {
            holder.bind(chats[position])
        } else if (holder is RightChatViewHolder) {
            holder.bind(chats[position])
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // For example, type 0 inflates the left layout, and type 1 or any other value inflates the
        // right one.
        if (viewType == leftViewType) {
            return LeftChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_square_world_chat_left, parent, false))
        } else {
            return RightChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_square_world_chat_right, parent, false))
        }

    }

    inner class LeftChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The listener is attached once per holder; the chat is looked up at click time because
         * the holder is reused for different positions.
         */
        private var avatarView: ImageView? = itemView.findViewById<ImageView>(R.id.world_chat_avatar)?.apply {

            setOnClickListener(::onAvatarClick)
        }

        private var nicknameView: TextView? = itemView.findViewById<TextView>(R.id.world_chat_nickname)?.apply {

            setOnClickListener(::onNicknameClick)
        }
        private var contentView: TextView? = itemView.findViewById<TextView>(R.id.world_chat_content)

        private fun onAvatarClick(view: View) {

            // getOrNull ignores the click when the position is NO_POSITION (-1) or no longer in
            // the list after a replacement.
            val chat = chats.getOrNull(bindingAdapterPosition) ?: return
            // A missing sender or uid sends an empty string to toPersonal instead of skipping the
            // call.
            toPersonal(chat.sender?.uid ?: "")
        }

        private fun onNicknameClick(view: View) {

            val chat = chats.getOrNull(bindingAdapterPosition) ?: return
            toPersonal(chat.sender?.uid ?: "")

        }

        fun bind(chat: WorldChatListItemBean) {

            nicknameView?.text = chat.sender?.nickname

            // Content is passed through EmojiHelper so emoji codes show as emoji.
            contentView?.text = (EmojiHelper.getInstance().buildEmojiTextW(chat.content))

            avatarView?.apply {

                // The avatar is loaded on every bind, so a reused row shows the new sender's
                // image.
                GlideImageLoader.getInstance().loadImage(
                    chat.sender?.avatar,
                    this
                )

            }

        }

    }

    inner class RightChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looks up the same view ids as the left holder, only in the right-side layout.
         */
        private var avatarView: ImageView? = itemView.findViewById<ImageView>(R.id.world_chat_avatar)?.apply {

            setOnClickListener(::onAvatarClick)
        }

        private var nicknameView: TextView? = itemView.findViewById<TextView>(R.id.world_chat_nickname)?.apply {

            setOnClickListener(::onNicknameClick)
        }
        private var contentView: TextView? = itemView.findViewById<TextView>(R.id.world_chat_content)

        private fun onAvatarClick(view: View) {

            val chat = chats.getOrNull(bindingAdapterPosition) ?: return
            toPersonal(chat.sender?.uid ?: "")
        }

        private fun onNicknameClick(view: View) {

            val chat = chats.getOrNull(bindingAdapterPosition) ?: return
            toPersonal(chat.sender?.uid ?: "")

        }

        fun bind(chat: WorldChatListItemBean) {

            nicknameView?.text = chat.sender?.nickname

            contentView?.text = (EmojiHelper.getInstance().buildEmojiTextW(chat.content))

            avatarView?.apply {

                GlideImageLoader.getInstance().loadImage(
                    chat.sender?.avatar,
                    this
                )

            }

        }

    }

}
