package com.bralefen.detail.equipment

import android.content.Context
import android.util.AttributeSet
import com.bralefen.main.feed.RecyclerListViewWrapper

/**
 * The paged list of the user's own equipment that the equipment and fans-label panel shows.
 */
class MyEquipmentRecyclerViewWrapper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerListViewWrapper<List<Any>, List<Any>>(context, attrs)
