/*
 * Report destination: isReady gates sending, and the reporter treats a send return of 0 as
 * success.
 */
package com.bralefen.live.dance

interface DanceMetricsSender {
    fun isReady(): Boolean
    fun send(scnInfos: Map<*, *>, metrics: Map<*, *>): Int
}
