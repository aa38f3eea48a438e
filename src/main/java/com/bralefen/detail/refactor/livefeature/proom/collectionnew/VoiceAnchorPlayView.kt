/*
 * Circular play control for one anchor's voice clip. bindUser stores the user and loads the
 * avatar, and playRecord picks a cached file or the remote URL and passes it to togglePlay, which
 * starts or stops the audio player. playState (0 stopped, 1 playing) and recordPath are the state
 * that start and stop share. Starting swaps the button and icon drawables, shows the progress bar
 * and spins the avatar, and stopping undoes each of these. The player reports progress through the
 * PlayListerner callbacks and calls stopPlaying on completion, so the view resets when a clip
 * ends.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.content.Context
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.VoiceAnchorUser
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.views.CircleProgressBar
import com.bralefen.voice.VoiceDealingManager
import com.bralefen.voicesign.view.PlayListerner
import com.bralefen.voicesign.view.VoiceSignAudioPlayer
import java.io.File

class VoiceAnchorPlayView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr), PlayListerner {

    companion object {
        /**
         * The MediaPlayer argument is unused; completion only resets this view through
         * stopPlaying.
         */
        private fun onPlayerCompletion(view: VoiceAnchorPlayView, mp: MediaPlayer?) {
            view.stopPlaying()
        }
    }

    private var rotateAnimation: RotateAnimation? = null
    private var recordPath: String? = null
    private var playButton: ImageView? = null
    private var avatarView: ImageView? = null
    private var progressBar: CircleProgressBar? = null
    private var stateIcon: ImageView? = null
    /**
     * Kept alongside the player's own isPlaying, so stopPlaying can still reset the view after the
     * player has finished on its own.
     */
    private var playState = 0
    private var user: VoiceAnchorUser? = null
    private val audioPlayer = VoiceSignAudioPlayer()
    private val dealingManager = VoiceDealingManager()
    private var container: RelativeLayout? = null

    init {
        LayoutInflater.from(getContext())
            .inflate(R.layout.voice_anchor_play_view, this, true)
        playButton = findViewById(R.id.voice_play_button)
        avatarView = findViewById(R.id.voice_anchor_avatar)
        progressBar = findViewById(R.id.voice_play_progress)
        stateIcon = findViewById(R.id.voice_play_state_icon)
        playButton = findViewById(R.id.voice_play_button)
        container = findViewById(R.id.voice_play_container)
        //进度监听处理，处理结果
        audioPlayer.setPlayListener(this)
        audioPlayer.setOnCompletionListener { mp ->
            onPlayerCompletion(
                this@VoiceAnchorPlayView,
                mp
            )
        }
    }

    /**
     * Builds a fresh animation on every start: one full turn around the view's centre every 5000
     * ms, at constant speed, repeated until stopRotation cancels it.
     */
    private fun startRotation() {
        rotateAnimation =
            RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation?.setDuration(5000)
        rotateAnimation?.setInterpolator(LinearInterpolator())
        rotateAnimation?.setRepeatCount(Animation.INFINITE)
        rotateAnimation?.setRepeatMode(Animation.RESTART)
        avatarView?.startAnimation(rotateAnimation)
    }

    private fun startPlaying() {
        // This guard stops a second start from restarting a clip that is already playing.
        if (!audioPlayer.isPlaying()) {
            audioPlayer.play(recordPath)
            playState = 1
            playButton?.setBackgroundResource(R.drawable.voice_play_button_playing)
            stateIcon?.setBackgroundResource(R.drawable.voice_play_state_playing)
            progressBar?.visibility = VISIBLE
            startRotation()
        }
    }

    private fun stopRotation() {
        rotateAnimation?.cancel()
    }

    override fun onProgress(total: Int, progress: Int) {
        // Max is reset on every callback so the bar follows whatever total the player reports. A
        // progress above total is ignored, not clamped: with total 3000 and progress 3100, the bar
        // stays where it was.
        progressBar?.setMax(total)
        if (progress <= total) {
            progressBar?.setProgress(progress)
        }
    }

    override fun onTime(time: Int) {}

    fun getPlayState(): Int {
        return playState
    }

    fun getContainer(): RelativeLayout? {
        return container
    }

    /**
     * 切换语音的播放与停止
     */
    fun togglePlay() {
        // There is nothing to play until playRecord has set a path, so a tap before that does
        // nothing.
        if (TextUtils.isEmpty(recordPath)) {
            return
        }
        if (playState != 1) {
            startPlaying()
        } else {
            stopPlaying()
        }
    }

    fun playRecord() {
        // Does nothing when no user is bound or the user has no record_url.
        user?.let { anchorUser ->
            anchorUser.record_url?.let { url ->
                val localRecordPath = VoiceDealingManager.getAudioFilePath(url)
                val file = File(localRecordPath)
                // A cached copy at the path derived from the URL is played directly, with no
                // network check.
                if (file.exists()) {
                    recordPath = localRecordPath
                    togglePlay()
                } else {
                    // With no cached file and no network, the user only sees a toast and the play
                    // state is unchanged.
                    if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
                        ToastUtils.showToast(BaseApplication.getContext(), R.string.network_unavailable)
                        return
                    }
                    // Plays straight from the URL while downloading to the local path, so a later
                    // playRecord finds the file and takes the cached branch.
                    recordPath = url
                    togglePlay()
                    dealingManager.downloadAudio(-1, url, localRecordPath)
                }

            }
        }
    }

    fun bindUser(user: VoiceAnchorUser) {
        this.user = user
        // avatarView is asserted non-null, so this throws if the inflated layout lacks
        // voice_anchor_avatar.
        GlideImageLoader.getInstance().load(
            this.user?.avatar,
            avatarView!!,
            R.drawable.voice_anchor_avatar_placeholder
        )
    }

    /**
     * Acts only while the player reports playing or the view is still in the playing state, so it
     * can be called on any row, playing or not.
     */
    fun stopPlaying() {
        if (audioPlayer.isPlaying() || playState == 1) {
            // Stops with the same path that was passed to play, then resets the drawables, zeroes
            // and hides the progress bar and cancels the spin.
            audioPlayer.stop(recordPath)
            playState = 0
            playButton?.setBackgroundResource(R.drawable.voice_play_button_stopped)
            stateIcon?.setBackgroundResource(R.drawable.voice_play_state_stopped)
            progressBar?.setProgress(0)
            progressBar?.visibility = GONE
            stopRotation()
            LogManager.getInstance().log("stopPlayVoice-----", "stopPlayVoice")
        }
    }
}
