package com.qihoo.qchatkit.audio

/**
 * What GroupImRecorderManager tells its screen: the record button was pressed (a recording may
 * follow), and a recording is done (its length in ms and its file).
 */
interface GroupImRecordCallback {
    fun onReadyRecord()

    fun onFinishRecord(time: Long, recordFile: String)
}
