/*
 * Exposes a Flow of ViewAction values for collectors to observe.
 */
package com.bralefen.detail.watch.live.biz.h5.dy

import kotlinx.coroutines.flow.Flow

interface ViewActionHolder {

    val viewActions: Flow<ViewAction>
}
