/*
 * Mutable record of one saved sync value: key, id, version, data and two timestamps.
 */
package com.bralefen.detail.watch.live.sync

class SyncDAO {
    var startTime: Long = 0

    var key: String? = ""

    var syncId: String = ""

    var data: String = ""

    var version: Long = 0

    var time: Long = 0

    companion object
}
