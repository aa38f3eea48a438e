/*
 * Shows one AnchorSearchV2 row with the same avatar, name and add-button rules as
 * AnchorViewHolder, plus a live tag. bind caches the item; listeners attached once in init read it
 * at click time. A tap on the avatar goes to onItemClick and a tap on the add button goes to
 * onAddClick of the adapter's listener. Both holders inflate the same layout, so that layout must
 * contain the live tag view.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.knightgroup.R

/**
 * Holder for [AnchorSearchV2] items.
 */
internal class AnchorViewHolderV2(
    view: View,
    private val listener: KnightAnchorSearchAdapter.Listener
) :
    SealedAnchorViewHolder(view) {

    private var searchItem: AnchorSearchV2? = null
    private val avatarView: ImageView = view.findViewById(R.id.j)
    private val nameView: TextView = view.findViewById(R.id.r1)
    private val liveTag: View = view.findViewById(R.id.g0)
    private val addButton: TextView = view.findViewById(R.id.a)

    override fun bind(sealedAnchorSearch: SealedAnchorSearch) {
        // A non-V2 item makes bind return early, leaving the previous contents on screen.
        val searchItemTemp = sealedAnchorSearch as? AnchorSearchV2 ?: return
        this.searchItem = searchItemTemp
        // Unlike AnchorViewHolder, no placeholder drawable is passed here.
        GlideImageLoader.Companion.getInstance().loadImage(
            searchItemTemp.avatar,
            avatarView
        )
        nameView.text = searchItemTemp.name
        if (searchItemTemp.isTopAnchor) {
            addButton.isEnabled = false
            addButton.text = "已添加"
        } else {
            addButton.isEnabled = true
            addButton.text = "添加"
        }
        // An empty liveId or "0" counts as not live: "0" hides the tag, while "123" shows it.
        // Visibility is set in both branches so that a recycled row does not keep a stale tag.
        if (TextUtils.isEmpty(searchItemTemp.liveId) || TextUtils.equals(
                searchItemTemp.liveId,
                "0"
            )
        ) {
            liveTag.visibility = View.GONE
        } else {
            liveTag.visibility = View.VISIBLE
        }
    }

    companion object {
        fun getLayoutId(): Int {
            return R.layout.C
        }

        fun create(
            parent: ViewGroup,
            listener: KnightAnchorSearchAdapter.Listener
        ): AnchorViewHolderV2 {
            return AnchorViewHolderV2(LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false), listener)
        }

        private fun onAddClick(holder: AnchorViewHolderV2, view: View) {
            holder.searchItem?.let { holder.listener.onAddClick(view, it) }
        }

        /**
         * Like onAddClick, this does nothing until an item has been bound.
         */
        private fun onItemClick(holder: AnchorViewHolderV2, view: View) {
            holder.searchItem?.let { holder.listener.onItemClick(view, it) }
        }
    }

    init {
        // Only the avatar triggers item clicks, not the whole row.
        avatarView.setOnClickListener { onItemClick(this, it) }
        addButton.setOnClickListener { onAddClick(this, it) }
    }
}
