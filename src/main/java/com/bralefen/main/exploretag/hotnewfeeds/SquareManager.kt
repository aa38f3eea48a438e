/*
 * Holds one app-wide Boolean shared flow; only this object can replace it.
 */
package com.bralefen.main.exploretag.hotnewfeeds

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 发现频道管理类
 */
object SquareManager {

    var flow: MutableSharedFlow<Boolean> = MutableSharedFlow()
        private set
}
