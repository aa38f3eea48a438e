package com.bralefen.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The random expedition's message log list (R.id.onGongList). RandomExpeditionOnGongDescAdapter
 * scrolls it to the newest row through its layout manager; its own auto scrolling
 * (stopAutoScroll, called by RandomExpeditionView) is not here yet.
 */
class AutoScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RecyclerView(context, attrs, defStyle)
