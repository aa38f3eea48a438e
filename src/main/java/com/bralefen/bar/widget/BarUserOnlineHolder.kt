/*
 * Renders one user's card in the bar list and switches it between a selected, expanded state and a
 * compact unselected state through changeContent, which init also calls once views are bound. The
 * selected state wires playback listeners on the per-card voicePlayer, may start the user's voice,
 * starts floating badge animation and fades in tags; the unselected state detaches click handling,
 * stops playback and hides the extra content. Voice state is shared across cards through
 * BarVoicePlayer.current() and a set of paused suids reached through BarBaseUserHolder. Repeating
 * badge runnables posted on the WeakHandler are cleared on every state change, every badge update
 * and when the float view detaches.
 */
package com.bralefen.bar.widget

import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.engine.logfile.LogManagerLite
import com.bralefen.bar.BarConstant
import com.bralefen.bar.R
import com.bralefen.bar.bean.Users
import com.bralefen.bar.manager.BarResManager
import com.bralefen.bar.manager.BarStateManager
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
 * 吧用户的大卡片，包括这个卡片内容的显示
 */
class BarUserOnlineHolder(view: View, res: Users.Res, userClickListener: BarUserListener, position: Int, isFocused: Boolean = false, private val voicePlayer: BarVoicePlayer) : BarBaseUserHolder(view, res, userClickListener, position, isFocused), View.OnClickListener, WeakHandler.IHandler {
    private val logTag = "BarUserHolder"
    private val surfaceView = view.findViewById<BarUserIconFloatView>(R.id.bar_surface)
    private val secretNameView = view.findViewById<TextView>(R.id.user_secret_num_name_tv)
    private val topicView = view.findViewById<TextView>(R.id.user_topic_tv)
    private val userIcon = view.findViewById<ImageView>(R.id.user_iv)
    private val topicBg = view.findViewById<View>(R.id.user_topic_bg)
    private val heartIcon = view.findViewById<ImageView>(R.id.heart_icon)
    private val highlightIcon = view.findViewById<ImageView>(R.id.highlight_icon)
    private val voiceBg = view.findViewById<ImageView>(R.id.bar_user_play_voice_bg)
    private val playingVoice = view.findViewById<ImageView>(R.id.bar_playing_voice)
    private val voiceLength = view.findViewById<TextView>(R.id.bar_play_voice_length)
    private val playVoiceAction = view.findViewById<ImageView>(R.id.bar_play_voice_action)
    private val omitText = view.findViewById<TextView>(R.id.bar_user_omit_txt)
    private val tagView1 = view.findViewById<TextView>(R.id.user_item_tag1)
    private val tagView2 = view.findViewById<TextView>(R.id.user_item_tag2)
    private val tagView3 = view.findViewById<TextView>(R.id.user_item_tag3)
    private val talkWithTa = view.findViewById<View>(R.id.talk_with_ta)
    private val userLayout = view.findViewById<View>(R.id.bar_user_layout)
    private val onlineCards = view.findViewById<TextView>(R.id.bar_online_cards)
    /**
     * Tracks what this card's play button shows, not what the player is doing; isPlayingVoice asks
     * voicePlayer instead.
     */
    private var isVoicePlaying = false

    /**
     * Used only to post the repeating badge runnables, so any pending ones can be dropped with
     * removeCallbacksAndMessages(null).
     */
    private val handler = WeakHandler(this)
    private lateinit var heartBitmap: Bitmap
    private lateinit var highlightBitmap: Bitmap
    /**
     * Taken from res when the holder is built; every later read goes through this property.
     */
    var user: Users.User? = res.user

    init {
        bindClickListener(userLayout)

        itemView.setOnClickListener(this)
        topicBg.setOnClickListener(this)
        playVoiceAction.setOnClickListener(this)

        secretNameView.text = buildSecretText()

        // Leaving the window stops the self-rescheduling badge runnables, which would otherwise
        // keep adding floats to a detached view every 250 ms.
        surfaceView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View?) {
                onRecycled()
            }

            override fun onViewAttachedToWindow(v: View?) {}
        })

        topicView.text = user?.topic
        topicView.visibility = if (TextUtils.isEmpty(user?.topic)) View.GONE else View.VISIBLE

        // Decoded once per holder and reused by every badge tick instead of decoding per float.
        heartBitmap = BitmapUtilsLite.decodeResourceBitmap(topicView.context, R.drawable.bar_user_heart_float)
        highlightBitmap = BitmapUtilsLite.decodeResourceBitmap(topicView.context, R.drawable.bar_user_highlight_float)

        loadUserBitmap()

        // An empty duration shows "0″"; otherwise the raw duration string gets the seconds mark
        // appended.
        voiceLength.text = if (TextUtils.isEmpty(user?.voice_duration)) "0″" else user?.voice_duration.toString() + "″"

        // 语音背景宽度随语音时长（按 60 秒计）变化
        val barTopicTextWidth = (user?.voice_duration?.toFloat() ?: 0f) / 60
        // The shared constant is reassigned from the dimension resource on every holder creation
        // before being used as the base width H.
        BarConstant.DEFAULT_BAR_HEIGHT = AppEnvLite.getContext().resources.getDimensionPixelOffset(R.dimen.bar_users_topic_width).toFloat()
        // Width is 0.5H plus 0.4H scaled by duration/60: 30 s gives 0.5 + 0.4 × 0.5 = 0.7H, 60 s
        // gives 0.9H, no duration gives 0.5H. Durations above 60 s are not clamped.
        var width = BarConstant.DEFAULT_BAR_HEIGHT * 0.5f +
                BarConstant.DEFAULT_BAR_HEIGHT * 0.4f * barTopicTextWidth
        ViewUtilsLite.setViewSize(voiceBg, width.toInt(), DisplayUtils.dip2px(18f))

        // Applies the initial selected or unselected layout and listeners after all views are
        // sized.
        changeContent(isFocused(), false)
    }

    /**
     * Returns the text and also sets the target view's visibility as a side effect. An unlock
     * nickname wins over the secret count; with no nickname a count of 0 or less yields an empty
     * string and hides the view, and 1500 yields the capped 999+ text.
     */
    private fun buildSecretText(view: TextView = secretNameView): String {
        return if (user?.lock_info != null && !TextUtils.isEmpty(user?.lock_info?.unlock_nickname)) {
            secretNameView.gravity = Gravity.START
            val name = user?.lock_info?.unlock_nickname ?: ""
            view.visibility = if (TextUtils.isEmpty(user?.lock_info?.unlock_nickname)) View.GONE else View.VISIBLE
            name
        } else {
            secretNameView.gravity = Gravity.START
            val total = user?.total_secret ?: 0
            when {
                total > 0 -> {
                    view.visibility = View.VISIBLE
                    if (total > 999) {
                        "Ta有999+个秘密"
                    } else {
                        "Ta有${total}个秘密"
                    }
                }
                else -> {
                    view.visibility = View.GONE
                    ""
                }
            }
        }
    }

    /**
     * Clears any running badge animation first, so repeated calls never stack runnables. Star
     * status takes precedence over heart: when the user is a star the method returns before the
     * heart is examined, so at most one badge shows.
     */
    private fun updateBadges(user: Users.User?, animateMode: Boolean = false) {
        handler.removeCallbacksAndMessages(null)
        surfaceView.clearFloats()

        heartIcon.visibility = View.INVISIBLE
        highlightIcon.visibility = View.INVISIBLE

        val starInfo = user?.star_info
        if (starInfo != null && starInfo.is_star) {
            highlightIcon.visibility = View.VISIBLE
            if (animateMode) {
                ViewUtilsLite.alignTo(highlightIcon, R.id.user_topic_bg)
                // In animate mode the runnable adds one float and reposts itself every 250 ms
                // until a removeCallbacksAndMessages call stops it.
                handler.post(object : Runnable {
                    override fun run() {
                        // The star float starts 5 dp further left than the heart float, centred on
                        // the icon's half width from the surface's right edge.
                        surfaceView.addFloat(highlightBitmap, surfaceView.width - DisplayUtils.dip2px(5f) - highlightIcon.width / 2)
                        handler.postDelayed(this, 250L)
                    }
                })
            } else {
                // Unanimated badges sit next to the omitted-text label shown in the compact state.
                ViewUtilsLite.alignTo(highlightIcon, R.id.bar_user_omit_txt)
            }
            return
        }

        val heartInfo = user?.heart_info
        if (heartInfo != null && heartInfo.is_hearted) {
            heartIcon.visibility = View.VISIBLE
            if (animateMode) {
                ViewUtilsLite.alignTo(heartIcon, R.id.user_topic_bg)
                handler.post(object : Runnable {
                    override fun run() {
                        surfaceView.addFloat(heartBitmap, surfaceView.width - heartIcon.width / 2)
                        handler.postDelayed(this, 250L)
                    }
                })
            } else {
                ViewUtilsLite.alignTo(heartIcon, R.id.bar_user_omit_txt)
            }
        }
    }

    /**
     * Only the play button and the avatar or talk button are handled; other clicks on the card
     * fall through with no action.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.bar_play_voice_action -> toggleVoicePlayback(true, true)
            R.id.user_iv, R.id.talk_with_ta -> {
                getUserClickListener()?.onUserClick(getRes())
            }
        }
    }

    /**
     * foreUpdate also stops this card's own player; unSelectLastTag means a user click, which
     * changes the shared player and the paused-suid record. A click while playing stops the shared
     * player and records the suid, so autoPlayVoice will skip this user; a click while stopped
     * removes the record and pauses the shared player, so isSuidRecorded is then false and
     * playVoice always runs.
     */
    private fun toggleVoicePlayback(foreUpdate: Boolean = false, unSelectLastTag: Boolean = false) {
        if (isVoicePlaying) {
            // 点击时，当前正在播放的语音需要暂停
            if (unSelectLastTag) {
                BarVoicePlayer.current()?.stop()
                updateSuidRecord(unSelectLastTag)
            }

            playVoiceAction.setImageResource(R.drawable.bar_play_voice)
            playingVoice.setImageResource(R.drawable.bar_play_voice_3)
            if (foreUpdate) {
                voicePlayer.stop()
            }

            isVoicePlaying = false
        } else {
            // 点击时，当前选中语音应该播放
            if (unSelectLastTag) {
                updateSuidRecord(false)
                BarVoicePlayer.current()?.pause()
            }

            if (!isSuidRecorded()) {
                playVoice()
            } else {
                // Reached only for a recorded suid without a click, so the voice stays silent and
                // the player is stopped when forced.
                if (foreUpdate) {
                    voicePlayer.stop()
                }
            }
        }
    }

    /**
     * Every call first drops pending badge runnables so the old state's animation does not outlive
     * the switch.
     */
    override fun changeContent(selected: Boolean, markAsLeftOutOfRange: Boolean) {
        handler.removeCallbacksAndMessages(null)
        setFocused(selected)
        // INVISIBLE hides the card but keeps its layout space, and the flag on res persists after
        // this call.
        if (markAsLeftOutOfRange) {
            getRes().markAsLeftOutOfRange = markAsLeftOutOfRange
            LivingLog.debug(logTag, "adapterposition $position topic ${user?.topic}")
            itemView.visibility = View.INVISIBLE
        }
        loadUserBitmap()
        if (selected) {
            itemView.setOnClickListener(this)
            userIcon.setOnClickListener(this)
            talkWithTa.setOnClickListener(this)
            refresh()

            // Listeners are installed only on selection. On completion the shared player is
            // restarted from a stopped state only when the listener allows voice.
            voicePlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer?) {
                    BarVoicePlayer.current()?.stop()
                    if (getUserClickListener().isVoiceEnabled()) {
                        BarVoicePlayer.current()?.start()
                    }
                    resetVoiceState()
                }
            })

            // Pauses the shared player right before this card's clip starts so the two never sound
            // together.
            voicePlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mediaPlayer: MediaPlayer?) {
                    BarVoicePlayer.current()?.pause()
                    mediaPlayer?.start()
                }
            })

            voicePlayer.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
                    resetVoiceState()
                    if (getUserClickListener().isVoiceEnabled()) {
                        BarVoicePlayer.current()?.start()
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况")
                    // Returning false lets MediaPlayer also call the completion listener after an
                    // error.
                    return false
                }
            })

            secretNameView.text = buildSecretText()
            secretNameView.visibility = if (TextUtils.isEmpty(secretNameView.text.toString())) View.GONE else View.VISIBLE
            topicView.visibility = if (TextUtils.isEmpty(user?.topic)) View.GONE else View.VISIBLE
            voiceBg.visibility = View.VISIBLE
            omitText.visibility = View.GONE

            // When the listener reports auto play off, the flag is forced false so
            // toggleVoicePlayback takes its play branch, which plays unless the suid is recorded.
            if (!getUserClickListener().isVoiceAutoPlay()) {
                isVoicePlaying = false
                toggleVoicePlayback(true)
            }
            updateBadges(user, true)
            showTags()
        } else {
            itemView.setOnClickListener(null)
            userIcon.setOnClickListener(null)
            talkWithTa.setOnClickListener(null)
            topicBg.visibility = View.INVISIBLE
            // Fills the compact label with the same nickname or secret-count text and visibility
            // rules.
            buildSecretText(omitText)
            omitText.visibility = View.VISIBLE
            secretNameView.visibility = View.GONE
            topicView.visibility = View.GONE
            voiceBg.visibility = View.GONE
            surfaceView.clearFloats()
            // Forcing the flag true makes the following toggle take its stopping branch regardless
            // of the previous state, resetting icons and stopping voicePlayer.
            isVoicePlaying = true
            updateBadges(user, false)
            toggleVoicePlayback(true)
            hideTags()
        }
    }

    /**
     * Resets only the flag and icons; callers stop the player themselves where needed.
     */
    private fun resetVoiceState() {
        isVoicePlaying = false
        playVoiceAction.setImageResource(R.drawable.bar_play_voice)
        playingVoice.setImageResource(R.drawable.bar_play_voice_3)
    }

    private fun playVoice() {
        // Any voice_status other than 3 attempts playback; status 3 shows the removal toast and
        // stops both this and the shared player.
        if (user?.voice_status != 3) {
            // Icons switch to the playing animation before the network check, so an offline result
            // must reset them again.
            isVoicePlaying = true
            playVoiceAction.setImageResource(R.drawable.bar_pause_voice)
            val animationDrawable = playVoiceAction.context.resources.getDrawable(R.drawable.bar_voice_playing_anim) as AnimationDrawable
            animationDrawable.start()
            playingVoice.setImageDrawable(animationDrawable)
            if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
                ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况", false)
                voicePlayer.stop()
                resetVoiceState()
                return
            }
            voicePlayer.play(user?.voice)
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), "Ta的语音涉嫌违规，语音内容已被删除")
            resetVoiceState()
            voicePlayer.stop()
            BarVoicePlayer.current()?.stop()
        }
    }

    override fun handleMessage(msg: Message?) {}

    /**
     * Only a focused card shows the remaining card count, wrapped in parentheses.
     */
    override fun refresh() {
        if (isFocused()) {
            val stateManager = BarStateManager.getInstance()
            onlineCards.text = "(" + stateManager.formatRemaining(stateManager.getCardNum()) + ")"
        }
    }

    override fun stopVoice() {
        voicePlayer.stop()
        resetVoiceState()
    }

    override fun autoPlayVoice() {
        // Starts playback without a click, skipping users whose voice was paused by hand.
        if (!isSuidRecorded()) {
            playVoice()
        }
    }

    override fun onRecycled() {
        handler.removeCallbacksAndMessages(null)
    }

    override fun isPlayingVoice(): Boolean {
        return voicePlayer.isPlaying()
    }

    // 记录中的用户（手动暂停过语音）不再自动播放语音
    private fun isSuidRecorded(): Boolean {
        // The set is accessed through the class rather than an instance, so a pause recorded by
        // one card holds for every card showing the same suid.
        return BarBaseUserHolder.getPausedVoiceSuids().contains(user?.suid)
    }

    /**
     * Adding needs a non-null user; removal with a null suid simply finds nothing to remove.
     */
    private fun updateSuidRecord(add: Boolean) {
        if (add) {
            user?.let {
                BarBaseUserHolder.getPausedVoiceSuids().add(it.suid)
            }
        } else {
            BarBaseUserHolder.getPausedVoiceSuids().remove(user?.suid)
        }
    }


    /**
     * A null user leaves the avatar unloaded. The file path is built from the user's virtual,
     * gender and wine_rate values.
     */
    private fun loadUserBitmap() {
        val user = this.user ?: return
        val filePath = BarResManager.getInstance().getVirtualPath(user.virtual, user.gender, user.wine_rate.toString())
        BarBitmapHelper.getInstance().loadBitmap(filePath, object : BarBitmapHelper.BarLoadBitmapTaskCallBack(userIcon, filePath, user.gender, user.wine_rate.toString()) {
            override fun onBitmapLoaded(filePath: String, bitmap: Bitmap?) {
                // Views are left untouched once the hosting activity is finishing.
                if (Utils.isActivityFinishing(userIcon.context)) {
                    return
                }

                // A recycled bitmap is only logged and is still set on the image view below.
                if (bitmap != null && bitmap.isRecycled) {
                    LogManagerLite.getInstance().log("mLeftUserIv-filePath:$filePath,bitmap:$bitmap")
                }

                // The load finishes asynchronously and selection may have changed meanwhile.
                // Visibility is recomputed from the current isFocused(), not from the state at
                // request time.
                val selected = isFocused()
                omitText.visibility = if (selected) View.INVISIBLE else View.VISIBLE
                topicBg.visibility = if (selected) View.VISIBLE else View.INVISIBLE
                userIcon.setImageBitmap(bitmap)
                userIcon.visibility = View.VISIBLE
                topicView.visibility = if (TextUtils.isEmpty(this@BarUserOnlineHolder.user?.topic) || !isFocused()) View.GONE else View.VISIBLE
                secretNameView.visibility = if (TextUtils.isEmpty(secretNameView.text.toString()) || !isFocused()) View.GONE else View.VISIBLE
                talkWithTa.visibility = if (isFocused()) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    /**
     * Only the first three tags are shown; a longer list stops at index 3 and an empty list
     * changes nothing.
     */
    fun showTags() {
        val list = user?.tags ?: return

        for (i in list.indices) {
            when (i) {
                0 -> {
                    tagView1.text = list[i]
                    animateTag(i, tagView1)
                }

                1 -> {
                    tagView2.text = list[i]
                    animateTag(i, tagView2)
                }

                2 -> {
                    tagView3.text = list[i]
                    animateTag(i, tagView3)
                }

                else -> break
            }
        }
    }

    fun animateTag(index: Int, view: View) {
        val tag = AnimationUtils.loadAnimation(view.context, R.anim.bar_tag_alpha)
        // Each tag starts 2 s after the previous one: index 0 at 0 ms, index 1 at 2000 ms, index 2
        // at 4000 ms.
        tag.startOffset = (index * 2000).toLong()
        view.startAnimation(tag)
        view.visibility = View.VISIBLE
    }

    /**
     * Clears running fades as well as hiding, so a delayed tag animation cannot play after the
     * card is deselected.
     */
    fun hideTags() {
        if (user?.tags != null) {
            tagView1.clearAnimation()
            tagView1.visibility = View.GONE
            tagView2.clearAnimation()
            tagView2.visibility = View.GONE
            tagView3.clearAnimation()
            tagView3.visibility = View.GONE
        }
    }
}
