/*
 * Callbacks that let a collection item view read the current selection and report clicks.
 */
package com.bralefen.detail.watch.dynamic.collection.protocol

import android.view.View
import com.bralefen.detail.watch.DynamicWatch

interface DynamicCollectionVideoItemListener {
    fun getSelectedRelateId(): String?
    fun onItemClick(dynamic: DynamicWatch?, v: View?)
}
