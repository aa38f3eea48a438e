/*
 * Records microphone audio to an AAC-encoded MPEG-4 file on an IO worker and holds transient audio
 * focus while recording if music was playing. startRecord claims the atomic flag and submits the
 * setup job; stopRecord and cancelRecord each submit their own IO job that first waits on that
 * start job, then stops the recorder and the progress timer. A Timer posts a progress message
 * every 500 ms through the weak handler, and handleMessage turns messages into listener callbacks,
 * stopping automatically once elapsed time passes 60.5 seconds. A stop ends as finish (duration
 * and path), short (under one second, file deleted) or error; a cancel deletes the file.
 */
package com.qihoo.qchatkit.audio

import android.content.Context
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Message
import android.os.SystemClock
import com.engine.logfile.LogManagerLite
import com.bralefen.base.WeakHandler
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.JobWorker
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 语音录制内部实现
 */

class GroupImAudioRecorder : WeakHandler.IHandler {
    /**
     * Output file of the current take; set by makeRecordFile, cleared by resetRecordState and
     * cancelRecord, and read by handleMessage to deliver a finish result.
     */
    private var audioPath: String? = null
    // 当前录音状态
    private val recording = AtomicBoolean()
    private var mediaRecorder: MediaRecorder? = null
    // 录频开始时间
    private var startTime: Long = 0
    // 已经录制时间
    private var recordTime: Long = 0
    /**
     * Messages sent here are delivered to this object's handleMessage.
     */
    private val handler = WeakHandler(this)
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Set only when pauseMusic actually requested focus, so abortPauseMusic abandons focus at most
     * once per request.
     */
    private var isMusicPause = false
    // The start job; stop and cancel wait for it, so they act on the recorder it set up.
    private var startJob: Future<*>? = null
    var recordListener: GroupImRecordListener? = null

    fun startRecord() {
        // The atomic false-to-true swap lets only one caller begin; a repeated or concurrent start
        // sees true and returns.
        if (!recording.compareAndSet(false, true)) {
            return
        }
        //先释放一次，避免多余
        releaseRecorder()
        // The Future is kept so stopRecord and cancelRecord can block until this setup has
        // finished or failed.
        startJob = JobWorker.submit_IO {
            mediaRecorder = MediaRecorder()
            try {
                pauseMusic()
                makeRecordFile()
                // MediaRecorder needs source, then output format, then encoder settings and output
                // file before prepare and start; another order makes these calls throw.
                mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
                //输出格式
                mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                //采样频率
                mediaRecorder?.setAudioSamplingRate(44100)
                //音频编码格式AAC
                mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                //音频编码 比特率
                mediaRecorder?.setAudioEncodingBitRate(64000)
                mediaRecorder?.setOutputFile(audioPath)
                mediaRecorder?.prepare()
                mediaRecorder?.start()
                // Marks the start in uptime milliseconds; elapsed time everywhere is uptime now
                // minus this value.
                startTime = SystemClock.uptimeMillis()

                startTime()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any setup failure releases the recorder, clears the path and flag and reports an
                // error on the handler thread.
                releaseRecorder()
                recordFail()
            }
        }
    }

    /**
     * 立即录音结束
     */
    fun stopRecord() {
        if (!recording.get()) {
            return
        }
        recording.set(false)
        JobWorker.submit_IO(object : JobWorker.Task<Any?>() {
            override fun doInBackground(): Any? {
                startJob?.get()
                LogManagerLite.getInstance().log("IM-Audio", "stopRecord")
                stopTime()
                try {
                    // MediaRecorder.stop throws when no valid data was captured; the partial file
                    // is then deleted and null is returned, which onComplete turns into an error
                    // message.
                    mediaRecorder?.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                    releaseRecorder()
                    audioPath?.let { FileUtilsLite.deleteRecursive(it) }
                    return null
                }
                // Example: started at 10000 ms and stopped at 10800 ms gives 800, below 1000, so
                // the take counts as too short.
                recordTime = SystemClock.uptimeMillis() - startTime
                if (recordTime < 1000) {
                    // 录音过短
                    audioPath?.let { FileUtilsLite.deleteRecursive(it) }
                    resetRecordState()
                    handler.sendEmptyMessage(MSG_RECORD_SHORT)
                } else {
                    // audioPath and recordTime are left set here so handleMessage can hand them to
                    // recordFinish.
                    handler.sendEmptyMessage(MSG_RECORD_FINISH)
                }
                releaseRecorder()
                return "success"
            }

            override fun onComplete(result: Any?) {
                LogManagerLite.getInstance().log("IM-Audio", "stopRecord onComplete = $result")
                // Null comes only from the failed-stop branch of doInBackground.
                if (result == null) {
                    resetRecordState()
                    handler.sendEmptyMessage(MSG_RECORD_ERROR)
                }
            }
        })
    }

    /**
     * 取消录音
     */
    fun cancelRecord() {
        if (!recording.get()) {
            return
        }
        // The recording flag stays true until this job ends, so a startRecord issued meanwhile
        // returns without starting.
        JobWorker.submit_IO {
            startJob?.get()
            LogManagerLite.getInstance().log("IM-Audio", "cancelRecord")
            stopTime()
            try {
                mediaRecorder?.stop()
            } catch (e: Exception) {
                // A failed stop is ignored because the file is discarded regardless.
                e.printStackTrace()
            }
            releaseRecorder()
            audioPath?.let { FileUtilsLite.deleteRecursive(it) }
            audioPath = null
            recordTime = 0
            handler.sendEmptyMessage(MSG_RECORD_CANCEL)
            recording.set(false)
        }
    }

    /**
     * 开始时间
     */
    private fun startTime() {
        // stopTime nulls both task and timer, so each recording builds fresh ones; a cancelled
        // Timer or TimerTask cannot be scheduled again.
        if (timerTask == null) {
            timerTask = object : TimerTask() {
                public override fun run() {
                    handler.sendEmptyMessage(MSG_RECORDING)
                }
            }
        }
        if (timer == null) {
            timer = Timer()
            // First tick fires at once, then every 500 ms on the Timer's own thread; the task only
            // posts a message so listener work runs through the handler.
            timer?.schedule(timerTask!!, 0, 500)
            LogManagerLite.getInstance().log("IM-Audio", "startTime")
        }
    }

    /**
     * 停止
     */
    private fun stopTime() {
        LogManagerLite.getInstance().log("IM-Audio", "stopTime")
        // Drops ticks already queued so no progress callback arrives after stopping.
        handler.removeMessages(MSG_RECORDING)
        if (timerTask != null) {
            timerTask?.cancel()
            timerTask = null
        }
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * 创建录音文件
     */
    @Throws(IOException::class)
    private fun makeRecordFile() {
        // The file name carries the current millisecond timestamp, giving each take its own file
        // in the audio directory.
        audioPath = FileUtilsLite.getAudioDir() + "tempim_" + System.currentTimeMillis() + ".m4a"
        audioPath?.let {
            val audioFile = File(it)
            if (audioFile.exists()) {
                audioFile.delete()
            }
            audioFile.createNewFile()
        }
    }

    /**
     * 重置录制状态
     */
    private fun resetRecordState() {
        audioPath = null
        recording.set(false)
        recordTime = 0
    }

    /**
     * 释放 recorder
     */
    private fun releaseRecorder() {
        // Does nothing to the recorder when none exists; it also gives back music focus, which is
        // why startRecord calls it before setting up.
        mediaRecorder?.release()
        mediaRecorder = null
        abortPauseMusic()
    }

    /**
     * 暂停后台音乐
     */
    private fun pauseMusic() {
        val am = AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (am.isMusicActive) {
            // Transient focus with no listener is requested only while music plays, so the playing
            // app can pause until focus is abandoned.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            isMusicPause = true
        }
    }

    /**
     * 恢复后台音乐
     */
    private fun abortPauseMusic() {
        val am = AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (isMusicPause) {
            am.abandonAudioFocus(null)
            isMusicPause = false
        }
    }

    /**
     * 录音录出错
     */
    private fun recordFail() {
        resetRecordState()
        handler.sendEmptyMessage(MSG_RECORD_ERROR)
    }

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            MSG_RECORDING -> {
                // Example: a tick at 61000 ms elapsed exceeds 60500, so 60000 is reported and
                // stopRecord runs; the finish callback then carries the duration stopRecord
                // measures itself.
                val recordTime = SystemClock.uptimeMillis() - startTime
                if (recordTime > 60500L) {
                    this.recordTime = 60000L
                    recordListener?.recordProcess(this.recordTime)
                    stopRecord()
                } else {
                    this.recordTime = recordTime
                    recordListener?.recordProcess(recordTime)
                }
            }
            MSG_RECORD_ERROR -> recordListener?.recordError()
            MSG_RECORD_FINISH -> {
                // Finish is reported only while a path is still set.
                audioPath?.let { recordListener?.recordFinish(recordTime, it) }
            }
            MSG_RECORD_SHORT -> recordListener?.recordShort()
        }
    }

    companion object {
        /**
         * 录音中
         */
        const val MSG_RECORDING = 100

        /**
         * 录音完成
         */
        const val MSG_RECORD_FINISH = 101

        /**
         * 录音时间过短
         */
        const val MSG_RECORD_SHORT = 102

        /**
         * 录音出错
         */
        const val MSG_RECORD_ERROR = 103

        /**
         * 录音取消
         */
        const val MSG_RECORD_CANCEL = 104
    }
}
