/*
 * Sealed base type for the holders bound by the fans-group list adapter.
 */
package com.bralefen.fansgroup.mine

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

sealed class FansGroupOfMineListItemViewHolder(view: View) : FeedViewHolder(view)
