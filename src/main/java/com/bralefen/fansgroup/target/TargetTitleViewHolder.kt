/*
 * Shows a fan group target title row: the desc text plus three fixed avatar slots. create inflates
 * the row layout, and the constructor looks up the title view and the three avatar views once.
 * bind then sets the text and loads each avatar slot.
 */
package com.bralefen.fansgroup.target

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.fansgroup.R
import com.bralefen.views.CircleImageView

class TargetTitleViewHolder(view: View) : TargetViewHolder(view) {

    private val titleView: TextView = view.findViewById(R.id.title)
    private val avatarViews = listOf<CircleImageView>(
        view.findViewById(R.id.avatar1),
        view.findViewById(R.id.avatar2),
        view.findViewById(R.id.avatar3)
    )

    private fun setTitle(desc: String) {
        titleView.text = desc
    }

    private fun loadAvatars(avatars: List<String>) {
        val size = avatars.size
        // URLs past the third are ignored. With two URLs, slots 0 and 1 load them and slot 2 gets
        // the default image. Every slot is loaded on each bind, so a reused row never keeps an old
        // picture.
        avatarViews.forEachIndexed { index, view ->
            if (index < size) {
                GlideImageLoader.getInstance().loadImage(avatars[index], view)
            } else {
                // Slots without an avatar show the default image
                GlideImageLoader.getInstance().loadResource(R.drawable.default_avatar, view)
            }
        }
    }

    fun bind(titleData: FansGroupTargetTitle) {
        setTitle(titleData.desc)
        loadAvatars(titleData.avatars)
    }

    companion object {
        fun getLayoutId() = R.layout.item_fans_group_target_title

        fun create(parent: ViewGroup): TargetTitleViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Passing false keeps the view detached; the parent only supplies layout params.
            val view = inflater.inflate(getLayoutId(), parent, false)
            return TargetTitleViewHolder(view)
        }
    }
}
