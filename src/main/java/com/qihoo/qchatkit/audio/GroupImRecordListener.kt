package com.qihoo.qchatkit.audio

/**
 * What a group voice recording reports: the time recorded so far (ms), a recording that is done
 * (its length in ms and its file), one that was too short, and a failure.
 */
interface GroupImRecordListener {
    fun recordProcess(time: Long)

    fun recordFinish(time: Long, recordFile: String)

    fun recordShort()

    fun recordError()
}
