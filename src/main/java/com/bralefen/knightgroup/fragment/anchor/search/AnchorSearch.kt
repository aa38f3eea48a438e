/*
 * Plain search result adding nothing to its base; AnchorViewHolder displays it.
 */
package com.bralefen.knightgroup.fragment.anchor.search

class AnchorSearch(avatar: String, name: String, isTopAnchor: Boolean, id: String) :
    SealedAnchorSearch(avatar, name, isTopAnchor, id)
