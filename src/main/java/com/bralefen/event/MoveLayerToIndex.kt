/*
 * Holds a layer name and an integer index as one BaseBean value.
 */
package com.bralefen.event

import com.lidroid.xutils.BaseBean

data class MoveLayerToIndex(val name : String, val index: Int) : BaseBean()
