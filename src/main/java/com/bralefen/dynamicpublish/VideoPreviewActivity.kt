/*
 * Full-screen video preview: it reads a play URL and a cover URL from the launching Intent, shows
 * the cover with a big play button, and drives a BralefenPlayView. Player callbacks report the
 * first frame, progress and completion. Progress fills the time labels and a 0–100 seek bar, and
 * completion returns the screen to its cover state. Tapping the video toggles a control bar that
 * hides itself 2 seconds after the last interaction while playing. A long press offers to save the
 * video, downloaded on a background pool to a file named from the URL's MD5. The playing and
 * playReady flags, shared by the lifecycle callbacks, decide whether resuming continues playback
 * or prepares the player again.
 */
package com.bralefen.dynamicpublish

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.engine.glide.GlideImageLoader
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.FileRequestListener
import com.bralefen.play.BralefenPlayView
import com.bralefen.ppio.PreDownloadFileRequest
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.MD5Util
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog
import java.io.File

class VideoPreviewActivity : Activity() {
    private var playUrl: String? = null
    private var coverUrl: String? = null
    /**
     * Set true only in onPlayFirstFrame and cleared by resetPlayer and onDestroy; resumePlayback
     * uses it to choose between resume and a full release plus prepare.
     */
    private var playReady = false
    /**
     * Tracks the requested state set by resumePlayback, pausePlayback and resetPlayer; the
     * auto-hide runnable and the play button both read it.
     */
    private var playing = false
    private var controlsShown = false
    /**
     * Bound to the looper of the thread running construction, which for an Activity is the main
     * thread; player callbacks post their view updates through it.
     */
    private val handler = Handler(Looper.myLooper()!!)

    // Hides the control bar again while the video is playing
    private val hideControlsRunnable = Runnable {
        // While paused the runnable does nothing, so the control bar stays on screen until
        // playback resumes.
        if (playing) {
            controlLayout.visibility = View.GONE
            controlsShown = false
        }
    }

    // Hides the loading view once the cover image is shown
    private val coverRequestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide handle the failure itself, and the loading view is left
            // as it is.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            loadingView.visibility = View.GONE
            return false
        }
    }
    /**
     * Delay in milliseconds before showControls' scheduled hide runs.
     */
    private val hideDelayMillis = 2000L

    lateinit var controlLayout: RelativeLayout
    lateinit var bralefenPlayView: BralefenPlayView
    lateinit var videoCoverView: ImageView
    lateinit var bigPlayBtn: ImageView
    lateinit var playBtn: ImageView
    lateinit var timeView: TextView
    lateinit var durationView: TextView
    lateinit var seekBar: SeekBar
    lateinit var loadingView: RelativeLayout
    lateinit var closeView: ImageView

    /**
     * Read from the player on every access, so the seek mapping always uses its current duration.
     */
    val videoDuration: Int
        get() = bralefenPlayView.getDuration()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_preview)
        try {
            playUrl = intent.getStringExtra("playurl")
            coverUrl = intent.getStringExtra("playcover")
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
        if (TextUtils.isEmpty(playUrl)) finish()

        controlLayout = findViewById(R.id.control_layout)
        bralefenPlayView = findViewById(R.id.bralefen_play_view)
        videoCoverView = findViewById(R.id.video_cover)
        bigPlayBtn = findViewById(R.id.big_play_btn)
        playBtn = findViewById(R.id.play_btn)
        timeView = findViewById(R.id.time_view)
        durationView = findViewById(R.id.duration_view)
        seekBar = findViewById(R.id.seek_bar)
        loadingView = findViewById(R.id.loading_view)
        closeView = findViewById(R.id.close_view)

        // The cover uses a default drawable as placeholder; coverRequestListener hides the loading
        // view once the image is ready.
        GlideImageLoader.getInstance().loadImageWithListener(
            coverUrl,
            videoCoverView,
            GlideImageLoader.ImageFitType.CenterCrop,
            com.qihoo.qchatkit.R.drawable.default_image,
            coverRequestListener
        )

        closeView.setOnClickListener { finish() }
        loadingView.visibility = View.GONE
        showPlayViews()
        bralefenPlayView.setOnLongClickListener {
            // Returns false, so the long press is not reported as consumed.
            playUrl?.let { showSaveDialog(it) }
            false
        }
        bralefenPlayView.setOnClickListener {
            // Posting the runnable hides the bar at once while playing; while paused it is a
            // no-op, so a tap leaves the controls visible.
            if (controlsShown) {
                handler.post(hideControlsRunnable)
            } else {
                showControls()
            }
        }
        bigPlayBtn.setOnClickListener {
            resumePlayback()
            hidePlayViews()
            showControls()
        }
        playBtn.setOnClickListener {
            if (playing) {
                pausePlayback()
            } else {
                resumePlayback()
            }
            // Each tap restarts the 2-second auto-hide timer.
            showControls()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress is a percentage of the duration, e.g. progress 25 with a duration
                    // of 8000 gives 25 * 8000 / 100 = 2000; multiplying first keeps integer
                    // precision.
                    val time = progress * videoDuration / 100
                    seekTo(time)
                    showControls()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // onResume runs after onCreate while playReady is still false, so its resumePlayback
        // releases this first prepare and prepares again.
        preparePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // resetPlayer runs after the release and also restores the cover, the labels and the
        // flags.
        releasePlayer()
        resetPlayer()
        loadingView.visibility = View.VISIBLE
        playReady = false
    }

    override fun onPause() {
        super.onPause()
        // Clearing playing here also keeps the control bar from auto-hiding while the screen is in
        // the background.
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        resumePlayback()
        hidePlayViews()
        showControls()
    }

    private fun showControls() {
        controlsShown = true
        controlLayout.visibility = View.VISIBLE
        // Removing any pending hide first keeps at most one scheduled, so each call pushes the
        // hide 2 seconds past the latest interaction.
        handler.removeCallbacks(hideControlsRunnable)
        handler.postDelayed(hideControlsRunnable, hideDelayMillis)
    }

    private fun hidePlayViews() {
        videoCoverView.visibility = View.GONE
        bigPlayBtn.visibility = View.GONE
    }

    private fun showPlayViews() {
        videoCoverView.visibility = View.VISIBLE
        bigPlayBtn.visibility = View.VISIBLE
    }

    private fun showSaveDialog(url: String) {
        // Confirmation sheet anchored to the bottom; confirm dismisses it and starts the download,
        // cancel only dismisses.
        val dialog = ExitGroupChatDialog(this)
        dialog.setConfirmText("保存到相册")
        dialog.setExitDialogDismissListener(object : ExitGroupChatDialog.ExitDialogDismissListener() {
            override fun onCLickOk() {
                dialog.dismiss()
                downloadVideoAsync(url)
            }

            override fun onClickCancel() {
                dialog.dismiss()
            }
        })
        val window = dialog.window
        window!!.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    private fun downloadVideoAsync(url: String) {
        // The existence check and the request start both run on AsyncTask's shared thread pool,
        // off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val path = getVideoFilePath(url)
            // A file already at the URL's target path counts as saved, so no second download
            // starts.
            if (File(path).exists()) {
                ToastUtils.showToast(this@VideoPreviewActivity, StringUtilsLite.getString(com.bralefen.baseui.R.string.video_saved))
            } else {
                downloadVideo(url)
            }
        }
    }

    private fun downloadVideo(url: String) {
        val path = getVideoFilePath(url)
        val httpListener = object : FileRequestListener<File> {
            override fun onAsyncResponse(response: File?) {}
            override fun onResponse(response: File?) {
                // Success is reported only if the returned file exists; the target path is then
                // passed to FileUtilsLite.scanMediaFile.
                if (response != null && response.exists()) {
                    FileUtilsLite.scanMediaFile(path)
                    ToastUtils.showToast(this@VideoPreviewActivity, StringUtilsLite.getString(com.bralefen.baseui.R.string.video_saved))
                }
            }

            override fun onFailure(e: HttpError?) {
                ToastUtils.showToast(this@VideoPreviewActivity, StringUtilsLite.getString(com.bralefen.baseui.R.string.video_save_failed))
            }
        }
        if (!TextUtils.isEmpty(url)) {
            PreDownloadFileRequest()
                .setUrl(url)
                .setFilePath(path)
                .setListener(httpListener)
                .start()
        }
    }

    private fun getVideoFilePath(url: String): String {
        // The same URL always maps to the same file, which lets downloadVideoAsync detect an
        // earlier save.
        return FileUtilsLite.getPrimaryFolderDir() + File.separator + "video_" + MD5Util.md5(url) + ".mp4"
    }

    fun preparePlayer() {
        // A missing network only shows a toast; the player is still configured and asked to play.
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(com.qihoo.qchatkit.R.string.red_bag_network_exception))
        }

        // The listener is installed again on every prepare, replacing the previous one.
        bralefenPlayView.setOnPlayStateListener(object : BralefenPlayView.OnPlayStateListener {
            override fun onBufferingStart() {}

            override fun onBufferingStop() {}

            override fun onPlayCompelete() {
                // Completion resets on the handler's thread, leaving the cover and big play button
                // visible with playReady false.
                handler.post(Runnable {
                    resetPlayer()
                })
            }

            override fun onPlayFirstFrame() {
                handler.post(Runnable {
                    playBtn.setImageResource(com.qihoo.qchatkit.R.drawable.video_icon_small_pause)
                })
                // After the first frame, resumePlayback can resume directly instead of preparing
                // again.
                playReady = true
                hidePlayViews()
                showControls()
            }

            override fun onProgress(total: Int, progress: Int) {
                handler.post(Runnable {
                    timeView.text = formatTime(progress.toLong())
                    durationView.text = formatTime(total.toLong())
                    // Integer percent, e.g. progress 50000 of total 200000 gives 25; a total of 0
                    // would make this division throw inside the posted runnable.
                    val percent = progress * 100 / total
                    seekBar.progress = percent
                })
            }

            override fun onSeekCompelete() {}

            override fun onError(what: Int, extra: Int) {}

            override fun onVideoSizeChanged(width: Int, height: Int) {}
        })
        bralefenPlayView.play(playUrl)
    }

    fun pausePlayback() {
        playing = false
        // Shows the play icon, so the next playBtn tap resumes.
        playBtn.setImageResource(com.qihoo.qchatkit.R.drawable.video_icon_small_play)
        bralefenPlayView.pause()
    }

    fun resumePlayback() {
        playing = true
        // Not ready yet (first start, or after completion or destroy), so the player is released
        // and prepared from the URL again.
        if (playReady) {
            playBtn.setImageResource(com.qihoo.qchatkit.R.drawable.video_icon_small_pause)
            bralefenPlayView.resume()
            loadingView.visibility = View.GONE
        } else {
            releasePlayer()
            preparePlayer()
        }
    }

    fun releasePlayer() {
        bralefenPlayView.release()
    }

    private fun resetPlayer() {
        // Returns every piece of playback UI to the cover state; the next play goes through
        // preparePlayer because playReady is false.
        playing = false
        playReady = false
        seekBar.progress = 0
        timeView.text = "00:00"
        playBtn.setImageResource(com.qihoo.qchatkit.R.drawable.video_icon_small_play)
        showPlayViews()
        releasePlayer()
    }

    fun seekTo(duration: Int) {
        // The player receives the same target both as the seek request and as its stored seek
        // position.
        bralefenPlayView.seekTo(duration)
        bralefenPlayView.setSeekPosition(duration)
    }

    fun formatTime(time: Long): String {
        // Splits whole seconds of a millisecond value, e.g. 3725000 gives hour 1, minute 2, second
        // 5, so "01:02:05", while 65000 gives "01:05" because hours are shown only when nonzero.
        val second = (time / 1000).toInt() % 60
        val minute = (time / 1000).toInt() / 60 % 60
        val hour = (time / 1000).toInt() / 3600
        return if (hour > 0) {
            String.format("%02d:%02d:%02d", hour, minute, second)
        } else {
            String.format("%02d:%02d", minute, second)
        }
    }

    companion object {
        private const val TAG = "VideoPreviewActivity"
    }
}
