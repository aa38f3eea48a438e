/*
 * Wires an ImRecordView's touch actions to a GroupImAudioRecorder and shows the recorder's results
 * in that view. A long click starts recording, release stops it and cancel discards it; down only
 * tells the callback to get ready. init must run before use, since it installs the action listener
 * and registers this manager as the recorder's listener.
 */
package com.qihoo.qchatkit.audio

import android.view.View
import com.bralefen.baseui.R
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils
import com.bralefen.imchat.audio.ImAudioActionListener
import com.bralefen.imchat.audio.view.ImRecordView

/**
 * 语音录制管理类
 */

class GroupImRecorderManager : GroupImRecordListener {
    private val audioRecorder = GroupImAudioRecorder()
    private var recordView: ImRecordView? = null
    private var voiceCancelView: View? = null
    private var receiverId: Long = 0
    var recorderCallback: GroupImRecordCallback? = null


    fun init(recordView: ImRecordView, voiceCancelView: View, receiverId: Long) {
        this.recordView = recordView
        this.voiceCancelView = voiceCancelView
        recordView.setAudioActionListener(object : ImAudioActionListener {
            override fun actionDown() {
                recorderCallback?.onReadyRecord()
            }

            override fun actionMove(out: Boolean) {}
            override fun actionUp() {
                audioRecorder.stopRecord()
                // The cancel hint is hidden whether the gesture ends in release or cancel.
                voiceCancelView.visibility = View.GONE
            }

            override fun actionCancel() {
                audioRecorder.cancelRecord()
                voiceCancelView.visibility = View.GONE
            }

            override fun actionLongClick() {
                audioRecorder.startRecord()
            }
        })
        audioRecorder.recordListener = this
        this.receiverId = receiverId
    }

    override fun recordError() {
        // An error only ends the recording display; unlike a short take, no toast is shown.
        recordView?.showRecording(false)
    }

    override fun recordFinish(time: Long, recordFile: String) {
        recordView?.showRecording(false)
        // The view is reset before the callback receives the duration in milliseconds and the file
        // path.
        recorderCallback?.onFinishRecord(time, recordFile)

    }

    override fun recordProcess(time: Long) {
        recordView?.setTime(time)
    }

    override fun recordShort() {
        recordView?.showRecording(false)
        ToastUtils.showShort(AppEnvLite.getContext(), R.string.im_record_too_short)
    }


}
