/*
 * A sealed RecyclerView holder base, so every subclass is known at compile time.
 */
package com.bralefen.live.newlivecover

import android.view.View
import androidx.recyclerview.widget.RecyclerView

sealed class LiveCoverViewHolder(view: View) : RecyclerView.ViewHolder(view)
