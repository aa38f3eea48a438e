/*
 * Records microphone audio to an AAC .m4a file in a set output directory using one MediaRecorder.
 * An AtomicBoolean flag gates start, stop and cancel on the calling thread. The MediaRecorder work
 * runs in tasks handed to JobWorker, and these tasks lock on the Recorder. Stopping keeps the file
 * and reports its path, while cancelling deletes it.
 */
package com.bralefen.audio

import android.content.Context
import android.media.AudioManager
import android.media.MediaRecorder
import com.engine.logfile.LogManagerLite
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.JobWorker
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 录制音频
 */
class Recorder {

    private var recorder: MediaRecorder? = null
    private var outputDir: String? = null
    private var outputPath: String? = null
    private var listener: RecordListener?= null
    private val recording = AtomicBoolean(false)
    /**
     * This tracks whether focus was taken, so abandonAudioFocus gives up only focus that this
     * class requested.
     */
    private var hasAudioFocus = false

    fun setListener(listener: RecordListener?){
        this.listener = listener
    }

    fun getOutputPath():String?{
        return outputPath
    }

    fun getListener(): RecordListener? {
        return listener
    }

    fun setOutputDir(outputDir: String?) {
        this.outputDir = outputDir
    }

    /**
     * 开始录音
     */
    fun startRecord(fileName: String?) {
        // Calls are ignored while a recording is in progress. The flag is set before setup so that
        // stop and cancel can see it; handleError clears it on failure.
        if(!recording.compareAndSet(false, true)){
            return
        }
        // 出现上次没结束的录音，直接关闭
        releaseRecorder()
        JobWorker.submit_IO {
            synchronized(this@Recorder) {
                // A stop or cancel that came before this task ran leaves nothing to start.
                if (!recording.get()) {
                    return@submit_IO
                }
                recorder = MediaRecorder()
                try {
                    requestAudioFocus()
                    createOutputFile(fileName)
                    // The source must be set before the format and the format before the encoder,
                    // and all of these calls must come before prepare. This records at 44.1 kHz
                    // with AAC at 64 kbps in an MPEG-4 container.
                    recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
                    recorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    recorder?.setAudioSamplingRate(44100)
                    recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    recorder?.setAudioEncodingBitRate(64000)
                    recorder?.setOutputFile(outputPath)
                    recorder?.prepare()
                    recorder?.start()
                    listener?.recordStart()
                }catch (e: Exception){
                   e.printStackTrace()
                    releaseRecorder()
                    // On any setup failure the recorder is released, the flag and outputPath are
                    // cleared and recordError is reported, so a later startRecord can begin again.
                    handleError()
                }
            }
        }
    }
    fun cancelRecord() {
        //未在录制，直接返回
        if (!recording.get()) {
            return
        }
        JobWorker.submit_IO {
            LogManagerLite.getInstance().log("AudioRecorder", "cancelRecord")
            synchronized(this@Recorder) {
                // stop throws if no valid audio was recorded; the exception is caught so the
                // release and file deletion still run.
                try { recorder?.stop() } catch (e: Exception) { e.printStackTrace() }
                releaseRecorder()
                // Once this task runs, the partial file is gone and getOutputPath returns null.
                outputPath?.let { FileUtilsLite.deleteRecursive(it) }
                outputPath = null
                recording.set(false)
            }
        }
    }
    private fun resetState(){
        outputPath = null
        recording.set(false)
    }
    fun stopRecord() {
        //未在录制，直接返回
        if (!recording.get()) {
            return
        }
        // The flag is cleared before the task is submitted, so a second stopRecord returns early.
        // A start task that has not yet run also exits without creating a recorder.
        recording.set(false)
        JobWorker.submit_IO(object: JobWorker.Task<Any>() {
            override fun doInBackground(): Any? {
                LogManagerLite.getInstance().log("AudioRecorder", "stopRecord")
                synchronized(this@Recorder) {
                    try { recorder?.stop() } catch (e: Exception) { e.printStackTrace() }
                    releaseRecorder()
                }
                return "success"
            }
            override fun onComplete(result: Any?) {
                LogManagerLite.getInstance().log("AudioRecorder", "stopRecord onComplete = " + result)
                getListener()?.recordFinish(0, getOutputPath())
                if (result == null) {
                   resetState()
                }
            }
        })

    }
    private fun handleError(){
        resetState()
        listener?.recordError()

    }

    private fun createOutputFile(fileName: String?) {
        // A fileName of "voice" gives "voice" followed by the millisecond count and ".m4a"; a null
        // fileName puts the text "null" in front.
        val name = fileName + System.currentTimeMillis() + ".m4a"
        val file = File(outputDir, name)
        //文件是否存在
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        outputPath = file.absolutePath
    }

    private fun requestAudioFocus(){
        val audioManager = AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val isPlaying = audioManager.isMusicActive
        // Transient focus is requested only while music is playing, which asks other players to
        // pause during the recording.
        if (isPlaying) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            hasAudioFocus = true
        }
    }

    private fun abandonAudioFocus() {
        val audioManager = AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(null)
            hasAudioFocus = false
        }
    }

    /**
     * 释放资源，放弃音频焦点
     */
    private fun releaseRecorder() {
        recorder?.release()
        recorder = null
        abandonAudioFocus()
    }

}
