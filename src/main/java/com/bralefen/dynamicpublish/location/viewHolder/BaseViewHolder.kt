package com.bralefen.dynamicpublish.location.viewHolder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the location and share lists; each row type finds its own views in itemView. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
