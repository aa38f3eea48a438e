package com.bralefen.me.voicerecognition

import androidx.lifecycle.ViewModel

/**
 * The voice signature's recording: the page it is opened from and the scene it reports under,
 * as the opener hands them to [com.bralefen.me.UserRecordVoiceSignActivity].
 */
class VoiceSignViewModel : ViewModel() {
    companion object {
        /** Opened from the tag editor. */
        fun getFromWhere(): String = "tags"

        fun getReportScene(): String = "audio_analyze"

        /** Opened from the "my info" page to record a new signature. */
        fun getFromWhereRecord(): String = "record"

        /** Opened from the "my info" page to edit the recorded signature. */
        fun getFromWhereEdit(): String = "edit"
    }
}
