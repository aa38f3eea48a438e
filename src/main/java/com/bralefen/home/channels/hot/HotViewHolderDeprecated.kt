package com.bralefen.home.channels.hot

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder of the older hot list: it only carries its item view; its subclasses bind their own
 * views.
 */
open class HotViewHolderDeprecated(itemView: View) : RecyclerView.ViewHolder(itemView)
