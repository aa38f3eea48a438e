/*
 * Pairs one Recorder and one AudioPlayer and passes each call straight through, so callers control
 * recording and playback from a single object.
 */
package com.bralefen.audio

class AudioRecorder {

    private val recorder = Recorder()
    private val player = AudioPlayer()


    /**
     * 准备录音，设置好输出目录和回调监听器
     */
    fun prepareRecord(recordPath: String?, recordListener: RecordListener?) {
        // Call this before startRecord, because the output directory set here is where the
        // recording file is created.
        recorder.setListener(recordListener)
        recorder.setOutputDir(recordPath)
    }

    /**
     * 开始录音
     */
    fun startRecord(fileName: String?) {
        recorder.startRecord(fileName)
    }

    /**
     * 结束录音
     */
    fun stopRecord() {
        recorder.stopRecord()
    }
    fun getOutputPath(): String?{
        return recorder.getOutputPath()
    }

    /**
     * 取消录音
     */
    fun cancelRecord() {
        recorder.cancelRecord()
    }

    /**
     * 播放控制
     *
     * @param audioPath 音频文件路径,为空时，直接停止播放
     */
    fun playAudio(audioPath: String) {
        // The player ignores pause and stop for any path except the one last played, and resume
        // with a new path plays it from the start.
        player.play(audioPath)
    }

    /**
     * 暂停播放
     */
    fun pausePlayback(audioPath: String) {
        player.pause(audioPath)
    }

    /**
     * 继续播放
     */
    fun resumePlayback(audioPath: String) {
        player.resume(audioPath)
    }

    /**
     * 关闭播放
     */
    fun stopPlayback(audioPath: String) {
        player.stop(audioPath)
    }

    /**
     * 设置播放监听器
     */
    fun setPlayListener(listerner: PlayListerner?) {
        player.setListener(listerner)
    }

}
