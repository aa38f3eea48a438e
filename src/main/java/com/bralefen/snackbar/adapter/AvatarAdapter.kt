/*
 * Shows a row of avatars for users entering a room in a RecyclerView and marks hosts with a badge.
 * The caller replaces the whole list through updateChats, which redraws every row. A tap on any
 * row passes that user's uid to the callback given to the constructor.
 */
package com.bralefen.snackbar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.basecomponent.R
import com.bralefen.bean.RoomEnterUserBean

class AvatarAdapter(toPersonal: (String) -> Unit) :
    RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {

    private val toPersonalCallback = toPersonal

    private val TAG = "AvatarAdapter"

    /**
     * The adapter's own copy of the users on screen; updateChats is the only method that writes to
     * it.
     */
    private val chats = mutableListOf<RoomEnterUserBean>()

    inner class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var avatarView: ImageView? = itemView.findViewById(R.id.enter_user_avatar)
        private var hostBadge: ImageView? = itemView.findViewById(R.id.enter_host_badge)

        fun bind(user: RoomEnterUserBean) {
            // Both views are looked up as nullable, so a layout without either id just skips that
            // step.
            avatarView?.let {
                GlideImageLoader.getInstance().load(
                    user.avatar,
                    it
                )
            }

            // Only is_host equal to 1 shows the badge. GONE also frees the badge's space, and
            // setting it on every bind stops a recycled row from keeping an old badge.
            hostBadge?.visibility = if (user.is_host == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // A missing uid is passed as an empty string.
            itemView.setOnClickListener { toPersonalCallback(user.uid.orEmpty()) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_room_enter_avatar, parent, false)
        return AvatarViewHolder(view)
    }

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        holder.bind(chats[position])
    }

    override fun getItemCount(): Int = chats.size

    /**
     * Copying into the adapter's own list means later changes to the caller's list do not appear
     * until the next call. An empty list clears the row.
     */
    fun updateChats(newChats: List<RoomEnterUserBean>) {
        chats.clear()
        chats.addAll(newChats)
        notifyDataSetChanged()
    }
}
