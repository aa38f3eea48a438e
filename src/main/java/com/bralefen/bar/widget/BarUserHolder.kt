/*
 * Binds one user's page in a ViewPager: the avatar, the secret or topic text, a voice bubble sized
 * by clip length, and heart or star icons that can spawn a stream of floating bitmaps.
 * changeContent switches the page between its active and inactive look, reloads the avatar and,
 * when active, installs MediaPlayer listeners on the shared voicePlayer and may start playback.
 * Playback state lives in three places that togglePlayback keeps in step: the per-holder
 * isVoicePlaying flag, the injected voicePlayer, and BarVoicePlayer.current(). A companion set of
 * suids, shared by every holder, gates whether playback may start for a user.
 */
package com.bralefen.bar.widget

import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Message
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.engine.logfile.LogManagerLite
import com.bralefen.bar.BarConstant
import com.bralefen.bar.R
import com.bralefen.bar.bean.Users
import com.bralefen.bar.manager.BarResManager
import com.bralefen.bar.view.BarUserIconFloatView
import com.bralefen.bar.widget.helper.BarBitmapHelper
import com.bralefen.base.WeakHandler
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpUtils
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.utils.ViewUtilsLite

/**
 * The initial isActive only decides how the first avatar load lays out the texts; changeContent
 * overwrites it afterwards.
 */
class BarUserHolder(viewPager: ViewPager, view: View, user: Users.User, private val userClickListener: BarUserListener, val position: Int, private var isActive: Boolean = false, private val voicePlayer: BarVoicePlayer) : View.OnClickListener, WeakHandler.IHandler {
    private val floatView: BarUserIconFloatView = view.findViewById(R.id.bar_surface)
    val rootView = view
    private val secretNameText: TextView = view.findViewById(R.id.user_secret_num__name_tv)
    private val topicText: TextView = view.findViewById(R.id.user_topic_tv)
    private val userIcon: ImageView = view.findViewById(R.id.user_iv)
    private val topicBg: View = view.findViewById(R.id.user_topic_bg)
    private val heartIcon: ImageView = view.findViewById(R.id.heart_icon)
    private val highlightIcon: ImageView = view.findViewById(R.id.highlight_icon)
    private val voiceBg: RelativeLayout = view.findViewById(R.id.bar_user_play_voice_bg)
    private val playingVoiceIcon: ImageView = view.findViewById(R.id.bar_playing_voice)
    private val voiceLengthText: TextView = view.findViewById(R.id.bar_play_voice_length)
    private val playVoiceAction: ImageView = view.findViewById(R.id.bar_play_voice_action)
    private val omitText: TextView = view.findViewById(R.id.bar_user_omit_txt)
    //缓存起来
    private val heartBitmap: Bitmap
    private val highlightBitmap: Bitmap
    /**
     * Every runnable posted here is dropped by bindStatus, changeContent, cancelPendingUpdates or
     * view detach, which is what ends the float loop.
     */
    private val handler: WeakHandler = WeakHandler(this)
    val user = user
    // The page's entry as the listener and the left-out mark take it (a bare user is an online entry).
    private val res = Users.Res().apply { type = 1; onLineInfo = user }
    private val tag = "BarUserHolder"
    /**
     * Decides which branch togglePlayback takes; changeContent forces it before calling
     * togglePlayback to pick the stop or start path.
     */
    private var isVoicePlaying = false

    companion object {
        /**
         * Held in the companion, so every holder in the process sees the same set; while a user's
         * suid is present, togglePlayback and startVoiceIfIdle will not start that user's voice.
         */
        private val playingSuids = HashSet<String>()

        /**
         * Returns the set object itself, so changes made by a caller affect every holder.
         */
        fun getPlayingSuids(): HashSet<String> {
            return playingSuids
        }
    }

    init {
        // The listener receives the type-1 entry wrapping the user, so a left-out mark set by
        // changeContent travels with the click.
        userIcon.setOnClickListener { userClickListener.onUserClick(res) }
        playVoiceAction.setOnClickListener(this)
        secretNameText.text = getShowSecretName()
        // Without this, a float loop started by bindStatus would keep posting every 250 ms after
        // the page leaves the window.
        floatView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View?) {
                cancelPendingUpdates()
            }

            override fun onViewAttachedToWindow(v: View?) {
            }
        })
        topicText.text = user.topic
        topicText.visibility = if (TextUtils.isEmpty(user.topic)) View.GONE else View.VISIBLE
        rootView.findViewById<View>(R.id.voice_btn)?.setOnClickListener(this)
        rootView.findViewById<View>(R.id.voice_click_hot)?.setOnClickListener(this)
        heartBitmap = BitmapUtilsLite.decodeResourceBitmap(topicText.context, R.drawable.bar_user_heart_float)
        highlightBitmap = BitmapUtilsLite.decodeResourceBitmap(topicText.context, R.drawable.bar_user_highlight_float)
        loadUserBitmap()
        // A null or empty duration shows "0″"; any other text is shown as-is with the seconds mark
        // appended.
        voiceLengthText.text = if (TextUtils.isEmpty(user.voice_duration)) "0″" else user.voice_duration + "″"

        // Non-numeric text becomes 0; nothing caps the value, so "90" gives 1.5 and a width of 0.6
        // + 0.6 = 120% of the maximum.
        val voiceTime = (user.voice_duration?.toFloatOrNull() ?: 0f) / 60f

        // The bubble width grows linearly from 60% of the maximum at zero seconds to the full
        // maximum at 60 seconds. For example, "30" gives voiceTime 0.5, so the width is 0.6 + 0.2
        // = 80% of the maximum (the topic width). A null duration counts as 0.
        val maxVoiceBgWidth = view.resources.getDimensionPixelOffset(R.dimen.bar_users_topic_width)
        val voiceBgWidth = maxVoiceBgWidth * 0.4f * voiceTime + maxVoiceBgWidth * 0.6f
        // Only the width tracks the clip length; the height stays at 18 dp.
        ViewUtilsLite.setViewSize(voiceBg, voiceBgWidth.toInt(), DisplayUtils.dip2px(18f))
    }

    fun getCurrentUser(): Users.User = user

    private fun isInPlayingSet(): Boolean {
        return playingSuids.contains(user.suid)
    }

    private fun updatePlayingSet(isReplay: Boolean) {
        if (isReplay) {
            playingSuids.add(user.suid)
        } else {
            playingSuids.remove(user.suid)
        }
    }


    /**
     * The path comes from the user's virtual, gender and wine_rate fields; isActive is read when
     * the callback runs, not when the load starts, so the most recent changeContent decides the
     * layout.
     */
    private fun loadUserBitmap() {
        val vip = BarResManager.getInstance().getVirtualPath(user.virtual, user.gender, user.wine_rate.toString())
        BarBitmapHelper.getInstance().loadBitmap(vip, object : BarBitmapHelper.BarLoadBitmapTaskCallBack(userIcon, vip, user.gender, user.wine_rate.toString()) {
            override fun onBitmapLoaded(filePath: String, bitmap: Bitmap?) {
                // Skips all view updates once the hosting activity is finishing.
                if (Utils.isActivityFinishing(userIcon.context)) {
                    return
                }
                // A recycled bitmap is only logged; it is still passed to setImageBitmap below.
                bitmap?.takeIf { it.isRecycled }?.let {
                    LogManagerLite.getInstance().log("mLeftUserIv-filePath:$filePath,bitmap:$bitmap")
                }
                // Active shows the topic background and hides the omitted-text label; inactive
                // does the reverse.
                topicBg.visibility = if (isActive) {
                    omitText.visibility = View.INVISIBLE
                    View.VISIBLE
                } else {
                    omitText.visibility = View.VISIBLE
                    View.INVISIBLE
                }
                userIcon.setImageBitmap(bitmap)
                userIcon.visibility = View.VISIBLE
                // Topic and secret name need both non-empty text and an active page to be visible.
                topicText.visibility = if (TextUtils.isEmpty(user.topic).not() && isActive) View.VISIBLE else View.GONE
                secretNameText.visibility = if (TextUtils.isEmpty(secretNameText.text.toString()).not() && isActive) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * An unlock nickname wins; otherwise the secret count is shown, capped as "999+", so 1500
     * secrets prints the 999+ text and 0 gives an empty string. The parameter only receives the
     * visibility change; gravity always goes to the secret-name view.
     */
    private fun getShowSecretName(secretNameText: TextView = this.secretNameText): String {
        var secretName = ""
        val lockInfo = user.lock_info
        if (lockInfo != null && !TextUtils.isEmpty(lockInfo.unlock_nickname)) {
            this.secretNameText.gravity = Gravity.START
            secretName = lockInfo.unlock_nickname ?: ""
            secretNameText.visibility = if (TextUtils.isEmpty(lockInfo.unlock_nickname)) View.GONE else View.VISIBLE
        } else {
            this.secretNameText.gravity = Gravity.START
            if (user.total_secret > 0) {
                secretNameText.visibility = View.VISIBLE
                secretName = if (user.total_secret > 999) "Ta有999+个秘密" else "Ta有${user.total_secret}个秘密"
            } else {
                secretNameText.visibility = View.GONE
                secretName = ""
            }
        }
        return secretName
    }

    /**
     * Cancels earlier runnables and floats, restores the default right margins (25 dp heart, 30 dp
     * star) and hides both icons. Star takes precedence over heart, so at most one icon shows; if
     * star_info or heart_info is present, its flag must be non-null or !! throws.
     */
    private fun bindStatus(user: Users.User, needScroll: Boolean = false) {
        handler.removeCallbacksAndMessages(null)
        floatView.clearFloats()
        ViewUtilsLite.setMargins(heartIcon, 0, DisplayUtils.dip2px(-13.2f), DisplayUtils.dip2px(25f), 0)
        ViewUtilsLite.setMargins(highlightIcon, 0, DisplayUtils.dip2px(-13.2f), DisplayUtils.dip2px(30f), 0)
        heartIcon.visibility = View.INVISIBLE
        highlightIcon.visibility = View.INVISIBLE
        if (user.star_info != null && user.star_info?.is_star!!) {
            highlightIcon.visibility = View.VISIBLE
            // Scrolling moves the icon to a 5 dp margin and adds one float every 250 ms until the
            // handler is cleared; x is the float view's width minus 5 dp minus half the icon
            // width, lining the float up with the icon's centre.
            if (needScroll) {
                ViewUtilsLite.setMargins(highlightIcon, 0, DisplayUtils.dip2px(-13.2f), DisplayUtils.dip2px(5f), 0)
                handler.post(object : Runnable {
                    override fun run() {
                        floatView.addFloat(highlightBitmap, floatView.width - DisplayUtils.dip2px(5f) - highlightIcon.width / 2)
                        handler.postDelayed(this, 250)
                    }
                })
            }
        } else if (user.heart_info != null && user.heart_info?.is_hearted!!) {
            heartIcon.visibility = View.VISIBLE
            if (needScroll) {
                ViewUtilsLite.setMargins(heartIcon, 0, DisplayUtils.dip2px(-13.2f), DisplayUtils.dip2px(5f), 0)
                handler.post(object : Runnable {
                    override fun run() {
                        floatView.addFloat(heartBitmap, floatView.width - DisplayUtils.dip2px(5f) - heartIcon.width / 2)
                        handler.postDelayed(this, 250)
                    }
                })
            }
        }
    }

    override fun onClick(v: View?) {
        // All three voice controls route to the same full toggle that touches both players and the
        // shared set.
        if (v?.id == R.id.bar_play_voice_action || v?.id == R.id.voice_click_hot || v?.id == R.id.voice_btn) {
            togglePlayback(true, true)
        }
    }

    /**
     * When playing, a replay stops the current player and adds the suid to the set, then the icons
     * reset. When idle, a replay removes the suid and pauses the current player; playback starts
     * only if the suid is absent. So a tap while idle starts the voice, and a tap while playing
     * stops it and marks the suid, keeping startVoiceIfIdle from restarting it.
     */
    private fun togglePlayback(toggleTask: Boolean = false, rePlay: Boolean = false) {
        if (isVoicePlaying) {
            if (rePlay) {
                BarVoicePlayer.current()?.stop()
                updatePlayingSet(rePlay)
            }
            playVoiceAction.setImageResource(R.drawable.bar_play_voice)
            playingVoiceIcon.setImageResource(R.drawable.bar_play_voice_3)
            if (toggleTask) {
                voicePlayer.stop()
            }
            isVoicePlaying = false
        } else {
            if (rePlay) {
                updatePlayingSet(false)
                BarVoicePlayer.current()?.pause()
            }
            if (isInPlayingSet().not()) {
                startVoicePlayback()
            } else if (toggleTask) {
                voicePlayer.stop()
            }
        }
    }

    /**
     * Runnables are cleared first so a float loop from the previous state cannot outlive the
     * switch.
     */
    fun changeContent(actived: Boolean = false, leftOutRange: Boolean = false) {
        handler.removeCallbacksAndMessages(null)
        isActive = actived
        // The left-out mark is only ever set here, never cleared, and it hides the whole page.
        if (leftOutRange) {
            res.markAsLeftOutOfRange = leftOutRange
            LivingLog.d(tag, "adapterposition $position topic ${user.topic}")
            rootView.visibility = View.INVISIBLE
        }
        loadUserBitmap()
        if (actived) {
            // Listeners are installed on each activation, replacing those of the previous active
            // page on the shared voicePlayer. On completion the current player is stopped and
            // restarted only if voice is enabled.
            voicePlayer.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                BarVoicePlayer.current()?.stop()
                if (userClickListener.isVoiceEnabled()) {
                    BarVoicePlayer.current()?.start()
                }
                resetVoiceUi()
            })
            // Pauses the current player so the prepared clip plays alone.
            voicePlayer.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                BarVoicePlayer.current()?.pause()
                it?.start()
            })
            // Returning false leaves the error unhandled, so MediaPlayer also calls the completion
            // listener above.
            voicePlayer.setOnErrorListener(MediaPlayer.OnErrorListener { mp, what, extra ->
                resetVoiceUi()
                if (userClickListener.isVoiceEnabled()) {
                    BarVoicePlayer.current()?.start()
                }
                ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况")
                false
            })
            secretNameText.text = getShowSecretName()
            secretNameText.visibility = if (TextUtils.isEmpty(secretNameText.text)) View.GONE else View.VISIBLE
            topicText.visibility = if (TextUtils.isEmpty(user.topic)) View.GONE else View.VISIBLE
            voiceBg.visibility = View.VISIBLE
            omitText.visibility = View.GONE
            // Forcing the flag false sends togglePlayback to its start branch; with rePlay false
            // the set is left alone, so a marked suid still blocks autoplay.
            if (userClickListener.isVoiceAutoPlay()) {
                isVoicePlaying = false
                togglePlayback(true, false)
            }
            bindStatus(user, true)
        } else {
            topicBg.visibility = View.INVISIBLE
            getShowSecretName(omitText)
            omitText.visibility = View.VISIBLE
            secretNameText.visibility = View.GONE
            topicText.visibility = View.GONE
            voiceBg.visibility = View.GONE
            floatView.clearFloats()
            // Forcing the flag true sends togglePlayback to its stop branch, which resets the
            // icons without stopping voicePlayer or touching the set.
            isVoicePlaying = true
            bindStatus(user, false)
            togglePlayback(false, false)
        }
    }

    /**
     * Changes only the flag and the icons; neither player is stopped here.
     */
    private fun resetVoiceUi() {
        isVoicePlaying = false
        playVoiceAction.setImageResource(R.drawable.bar_play_voice)
        playingVoiceIcon.setImageResource(R.drawable.bar_play_voice_3)
    }

    /**
     * Status 3 gets a toast and stops both players. For any other status the playing UI is set
     * before the network check, so an offline device shows it only until resetVoiceUi reverts it.
     */
    private fun startVoicePlayback() {
        if (user.voice_status != 3) {
            isVoicePlaying = true
            playVoiceAction.setImageResource(R.drawable.bar_pause_voice)
            val animationDrawable = playVoiceAction.context.resources.getDrawable(R.drawable.bar_voice_playing_anim) as AnimationDrawable
            animationDrawable.start()
            playingVoiceIcon.setImageDrawable(animationDrawable)

            //检查网络
            if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
                ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况", false)
                voicePlayer.stop()
                resetVoiceUi()
                return
            }
            voicePlayer.play(user.voice)
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), "Ta的语音涉嫌违规，语音内容已被删除")
            resetVoiceUi()
            voicePlayer.stop()
            BarVoicePlayer.current()?.stop()
        }
    }

    /**
     * Stops only this holder's player; BarVoicePlayer.current() and the shared set are left
     * untouched.
     */
    fun stopVoicePlayback() {
        voicePlayer.stop()
        resetVoiceUi()
    }

    /**
     * Checks only the shared set, not isVoicePlaying, so a call while already playing starts the
     * clip again.
     */
    fun startVoiceIfIdle() {
        if (!isInPlayingSet()) {
            startVoicePlayback()
        }
    }

    /**
     * Ends any float loop started by bindStatus.
     */
    fun cancelPendingUpdates() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Reports whether the shared voicePlayer is playing, whichever holder started it.
     */
    fun isVoiceReady(): Boolean = voicePlayer.isPlaying()

    /**
     * Nothing is sent as a message; the handler is used only to post runnables.
     */
    override fun handleMessage(msg: Message?) {

    }
}
