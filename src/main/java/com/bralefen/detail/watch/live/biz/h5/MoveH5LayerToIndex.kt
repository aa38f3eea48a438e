/*
 * Delivers a new H5 layer index to the fragment listener on the main dispatcher; it is skipped
 * when there is no listener.
 */
package com.bralefen.detail.watch.live.biz.h5

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun moveH5LayerToIndex(fragment: H5PluginFragment, index: Int) {
    withContext(Dispatchers.Main) {
        fragment.listener?.onLayerIndexChanged(index)
    }
}
