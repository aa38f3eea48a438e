/*
 * Hands PAG playback data to the fragment listener on the main dispatcher, suspending the caller
 * until the call returns.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.h5plugin.bean.PlayPagData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun playPag(fragment: H5PluginFragment, data: PlayPagData) {
    withContext(Dispatchers.Main) {
        fragment.listener?.onPlayPag(data)
    }
}
