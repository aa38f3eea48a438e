/*
 * Shows one AnchorSearch row: avatar, name and an add button. The button is disabled and labelled
 * "added" when the item is already a top anchor. bind stores the current item, and the click
 * listener, set once in init, reads that stored item at click time and passes it to the adapter's
 * listener.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.knightgroup.R

/**
 * Holder for [AnchorSearch] items.
 */
internal class AnchorViewHolder(
    view: View,
    private val listener: KnightAnchorSearchAdapter.Listener
) :
    SealedAnchorViewHolder(view) {

    /**
     * Last item bound; null until the first bind, and add clicks are ignored while it is null.
     */
    private var searchItem: AnchorSearch? = null
    private val avatarView: ImageView = view.findViewById(R.id.j)
    private val nameView: TextView = view.findViewById(R.id.r1)
    private val addButton: TextView = view.findViewById(R.id.a)

    override fun bind(sealedAnchorSearch: SealedAnchorSearch) {
        // Items of another subtype make bind return at once, so the views keep whatever the
        // previous bind put there.
        val searchItemTemp = sealedAnchorSearch as? AnchorSearch ?: return
        this.searchItem = searchItemTemp
        // The placeholder drawable comes from the base component module's resources.
        GlideImageLoader.Companion.getInstance().loadImage(
            searchItemTemp.avatar,
            avatarView,
            com.bralefen.basecomponent.R.drawable.c
        )
        nameView.text = searchItemTemp.name
        // Both branches set enabled and text, because a recycled holder otherwise keeps the button
        // state of its previous item.
        if (searchItemTemp.isTopAnchor) {
            addButton.isEnabled = false
            addButton.text = "已添加"
        } else {
            addButton.isEnabled = true
            addButton.text = "添加"
        }
    }

    companion object {
        fun getLayoutId(): Int {
            return R.layout.C
        }

        fun create(
            parent: ViewGroup,
            listener: KnightAnchorSearchAdapter.Listener
        ): AnchorViewHolder {
            return AnchorViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false), listener)
        }

        /**
         * Reads searchItem when the click happens rather than capturing it at setup, so a recycled
         * holder reports the item currently bound.
         */
        private fun onAddClick(holder: AnchorViewHolder, view: View) {
            holder.searchItem?.let { holder.listener.onAddClick(view, it) }
        }
    }

    init {
        // init runs after the property initializers above, so addButton is already looked up when
        // the listener is attached.
        addButton.setOnClickListener { onAddClick(this, it) }
    }
}
