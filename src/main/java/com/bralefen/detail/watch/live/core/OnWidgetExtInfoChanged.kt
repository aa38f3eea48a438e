/*
 * Supplies a shared flow of WidgetStateAction events to observers of widget state.
 */
package com.bralefen.detail.watch.live.core

import kotlinx.coroutines.flow.SharedFlow

interface OnWidgetExtInfoChanged {
    fun widgetStateFlow(): SharedFlow<WidgetStateAction>
}
