/*
 * Renders one offline user's card in the bar list and switches it between a focused and an
 * unfocused look. The constructor wires the views, decodes the badge bitmaps, sizes the voice bar
 * from the voice duration, and then calls changeContent. changeContent is the central switch. When
 * focused, it enables clicks, installs MediaPlayer callbacks on the shared voicePlayer, and shows
 * the secret text, topic, voice bar, tags and a repeating badge float. When unfocused, it hides
 * these and stops the voice. Playback state lives in voicePlaying and in a paused-suid set shared
 * through BarBaseUserHolder, and every handler callback is cleared on content change, on badge
 * update and on detach.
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
import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.LogManagerLite
import com.facebook.drawee.view.SimpleDraweeView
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
 * 离线用户卡片
 */
class BarUserOfflineHolder(view: View, res: Users.Res, userClickListener: BarUserListener, position: Int,
                           isFocused: Boolean = false, voicePlayer: BarVoicePlayer)
    : BarBaseUserHolder(view, res, userClickListener, position, isFocused), View.OnClickListener, WeakHandler.IHandler {

    /**
     * Used only by the debug log in changeContent.
     */
    private val logTag = "BarUserHolder"

    /**
     * Decoded once in init and handed to iconFloatView every 250 ms while the card is focused and
     * the user has a star or heart.
     */
    private val heartBitmap: Bitmap
    private val highlightBitmap: Bitmap

    /**
     * Floating badges are drawn into this view, and its detach from the window triggers
     * onRecycled.
     */
    private val iconFloatView = view.findViewById(R.id.bar_surface) as BarUserIconFloatView
    private val secretNameText = view.findViewById(R.id.user_secret_num_name_tv) as TextView
    private val topicText = view.findViewById(R.id.user_topic_tv) as TextView
    private val userIcon = view.findViewById(R.id.user_iv) as ImageView
    private val topicBg = view.findViewById<View>(R.id.user_topic_bg)
    private val heartIcon = view.findViewById(R.id.heart_icon) as ImageView
    private val highlightIcon = view.findViewById(R.id.highlight_icon) as ImageView
    private val voiceBg = view.findViewById(R.id.bar_user_play_voice_bg) as ImageView
    //跳动的语音ICON
    private val playingVoiceIcon = view.findViewById(R.id.bar_playing_voice) as ImageView
    private val voiceLengthText = view.findViewById(R.id.bar_play_voice_length) as TextView
    private val playVoiceAction = view.findViewById(R.id.bar_play_voice_action) as ImageView
    private val omitText = view.findViewById(R.id.bar_user_omit_txt) as TextView
    private val tag1Text = view.findViewById(R.id.user_item_tag1) as TextView
    private val tag2Text = view.findViewById(R.id.user_item_tag2) as TextView
    private val tag3Text = view.findViewById(R.id.user_item_tag3) as TextView
    private val quitDescText = view.findViewById(R.id.user_item_quitdesc) as TextView
    private val userLayout = view.findViewById<View>(R.id.bar_user_layout)
    private val talkWithTa = view.findViewById<View>(R.id.talk_with_ta)
    private val bLikeIcon: SimpleDraweeView = view.findViewById(R.id.bar_onffline_like) as SimpleDraweeView
    /**
     * Supplied from outside rather than created here, and changeContent sets its completion,
     * prepared and error listeners each time this card becomes focused.
     */
    private val voicePlayer: BarVoicePlayer
    /**
     * Tracks only the playing look of this card; toggleVoicePlayback branches on it, while
     * isPlayingVoice asks voicePlayer instead.
     */
    private var voicePlaying = false
    /**
     * Used only to post self-rescheduling runnables, since handleMessage does nothing.
     */
    private val handler = WeakHandler(this)

    /**
     * Taken from res.user in init; when null, loadUserIcon returns early and every other access
     * yields null.
     */
    var user: Users.User? = null


    init {
        val likeDrawable = BarResManager.getInstance().getResPath("bar_like_icon")
        FrescoImageLoader.getInstance().loadImage(bLikeIcon, FrescoImageLoader.create(likeDrawable))

        user = res.user

        bindClickListener(userLayout)

        // onClick acts only on the talk_with_ta, user_iv and bar_play_voice_action ids, so clicks
        // from views with other ids do nothing there.
        itemView.setOnClickListener(this)
        topicBg.setOnClickListener(this)
        playVoiceAction.setOnClickListener(this)

        secretNameText.text = buildSecretText()

        // Detaching cancels the pending float runnables, so the 250 ms loops stop once the card
        // leaves the window.
        iconFloatView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            override fun onViewDetachedFromWindow(v: View?) {
                onRecycled()
            }

            override fun onViewAttachedToWindow(v: View?) {

            }
        })

        topicText.text = user?.topic

        topicText.visibility = if (TextUtils.isEmpty(user?.topic)) View.GONE else View.VISIBLE

        // Decoded before changeContent runs, because updateBadgeAnimation feeds these bitmaps to
        // the float view.
        heartBitmap = BitmapUtilsLite.decodeResourceBitmap(topicText.context, R.drawable.bar_user_heart_float)
        highlightBitmap = BitmapUtilsLite.decodeResourceBitmap(topicText.context, R.drawable.bar_user_highlight_float)

        this.voicePlayer = voicePlayer

        loadUserIcon()

        // A null or empty duration shows "0″"; otherwise the duration string gets ″ appended, e.g.
        // "12″".
        voiceLengthText.text = if (TextUtils.isEmpty(user?.voice_duration)) "0″" else user?.voice_duration.toString() + "″"

        val totalSeconds = user?.voice_duration?.toFloat() ?: 0.0f

        val voiceWidthRate = totalSeconds / 60
        // Writes a shared global from a dimension resource on every construction, so every holder
        // sees the same value.
        BarConstant.DEFAULT_BAR_HEIGHT = AppEnvLite.getContext().resources.getDimensionPixelOffset(R.dimen.bar_users_topic_width).toFloat()
        // Length grows linearly with seconds: with a base of 200 px and 30 s, 200*0.4*0.5 +
        // 200*0.5 = 140 px; 0 s gives 100 px, 60 s gives 180 px, and longer clips keep growing.
        val voiceHeight = (BarConstant.DEFAULT_BAR_HEIGHT * 0.4f * (voiceWidthRate) + BarConstant.DEFAULT_BAR_HEIGHT * 0.5f).toInt()
        ViewUtilsLite.setViewSize(voiceBg, voiceHeight, DisplayUtils.dip2px(18f))

        //如果是离线用户，就显示退出描述
        if (!TextUtils.isEmpty(user?.quit_str)) {
            quitDescText.text = user?.quit_str
            quitDescText.visibility = View.VISIBLE
        }

        // Renders the initial state; passing false for out-of-range keeps the item visible.
        changeContent(this.isFocused(), false)

    }

    /**
     * The set is shared by all holders through BarBaseUserHolder, so a pause on one card
     * suppresses replay on any card for the same suid.
     */
    private fun isSuidRecorded(): Boolean {
        return BarBaseUserHolder.getPausedVoiceSuids().contains(user?.suid)
    }

    /**
     * Adds the suid only for a non-null user; removal runs even when the user is null.
     */
    private fun recordSuid(shouldRecord: Boolean) {
        if (shouldRecord) {
            user?.let {
                BarBaseUserHolder.getPausedVoiceSuids().add(it.suid)
            }
        } else {
            BarBaseUserHolder.getPausedVoiceSuids().remove(user?.suid)
        }
    }

    /**
     * Builds the icon key from virtual, gender and wine_rate. Because init and changeContent both
     * call this, a new card requests its icon twice.
     */
    private fun loadUserIcon() {

        if (user == null) {
            return
        }

        val iconKey = BarResManager.getInstance().getVirtualPath(user?.virtual, user?.gender, user?.wine_rate.toString())

        val barBitmapHelper = BarBitmapHelper.getInstance()

        val barLoadBitmapTaskCallBack = object : BarBitmapHelper.BarLoadBitmapTaskCallBack(userIcon, iconKey, user?.gender, user?.wine_rate.toString()) {

            override fun onBitmapLoaded(filePath: String, bitmap: Bitmap?) {

                // The load can finish after the screen is gone, so nothing is touched once the
                // context is destroyed.
                if (Utils.isContextDestroyed(userIcon.context)) {
                    return
                }

                // A recycled bitmap is only logged and is still set on the view below.
                if (bitmap != null && bitmap.isRecycled) {
                    LogManagerLite.getInstance().log("mLeftUserIv-filePath:" + filePath + ",bitmap:" + bitmap)
                }

                // Focus is read when the bitmap arrives, not when it was requested, so the
                // visibilities follow the latest changeContent.
                topicBg.visibility = if (isFocused()) {
                    omitText.visibility = View.INVISIBLE
                    View.VISIBLE
                } else {
                    omitText.visibility = View.VISIBLE
                    View.INVISIBLE
                }
                userIcon.setImageBitmap(bitmap)
                userIcon.visibility = View.VISIBLE

                topicText.visibility = if (TextUtils.isEmpty(user?.topic) || !isFocused()) View.GONE else View.VISIBLE
                secretNameText.visibility = if (TextUtils.isEmpty(secretNameText.text.toString()) || !isFocused()) View.GONE else View.VISIBLE
                talkWithTa.visibility = if (isFocused()) View.VISIBLE else View.INVISIBLE
            }
        }

        barBitmapHelper.loadBitmap(iconKey, barLoadBitmapTaskCallBack)
    }

    /**
     * Prefers unlock_nickname. Otherwise it reports the secret count, capped at 999: 1500 gives
     * "Ta有999+个秘密", 5 gives "Ta有5个秘密", and 0 returns an empty string and hides the given view.
     */
    private fun buildSecretText(omitTextView: TextView = secretNameText): String {
        var content = ""
        if (user?.lock_info != null && !TextUtils.isEmpty(user?.lock_info?.unlock_nickname)) {
            secretNameText.gravity = Gravity.START
            content = user?.lock_info?.unlock_nickname ?: ""
            omitTextView.visibility = if (!TextUtils.isEmpty(user?.lock_info?.unlock_nickname)) View.VISIBLE else View.GONE
        } else {
            secretNameText.gravity = Gravity.START
            if ((user?.total_secret ?: 0) > 0) {
                omitTextView.visibility = View.VISIBLE
                content = if ((user?.total_secret ?: 0) > 999) {
                    "Ta有999+个秘密"
                } else {
                    "Ta有" + user?.total_secret + "个秘密"
                }
            } else {
                omitTextView.visibility = View.GONE
            }
        }
        return content


    }

    /**
     * Clears earlier runnables and floats first, so only one loop runs at a time. A star wins over
     * a heart. When focused, the icon aligns to the topic background and a runnable adds a float
     * every 250 ms until the handler is cleared; when unfocused, it only aligns to the omit text.
     */
    private fun updateBadgeAnimation(user: Users.User?, changeToFocus: Boolean = false) {
        handler.removeCallbacksAndMessages(null)
        iconFloatView.clearFloats()
        heartIcon.visibility = View.INVISIBLE
        highlightIcon.visibility = View.INVISIBLE
        if (user?.star_info != null && user.star_info!!.is_star) {
            highlightIcon.visibility = View.VISIBLE
            if (changeToFocus) {
                ViewUtilsLite.alignTo(highlightIcon, R.id.user_topic_bg)
                handler.post(object : Runnable {
                    override fun run() {
                        // Floats start 5 dp plus half the icon width left of the view's right
                        // edge; the heart branch omits the 5 dp.
                        iconFloatView.addFloat(highlightBitmap, (iconFloatView.width - DisplayUtils.dip2px(5f) - highlightIcon.width / 2))
                        handler.postDelayed(this, 250)
                    }
                })
            } else {
                ViewUtilsLite.alignTo(highlightIcon, R.id.bar_user_omit_txt)
            }

        } else if (user?.heart_info != null && user.heart_info!!.is_hearted) {
            heartIcon.visibility = View.VISIBLE
            if (changeToFocus) {
                ViewUtilsLite.alignTo(heartIcon, R.id.user_topic_bg)
                handler.post(object : Runnable {
                    override fun run() {
                        iconFloatView.addFloat(heartBitmap, (iconFloatView.width - heartIcon.width / 2))
                        handler.postDelayed(this, 250)
                    }
                })
            } else {
                ViewUtilsLite.alignTo(heartIcon, R.id.bar_user_omit_txt)
            }


        }
    }


    /**
     * Nothing is sent as a message; all handler work is posted runnables.
     */
    override fun handleMessage(msg: Message?) {


    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.talk_with_ta, R.id.user_iv -> {
                val userListener = listener
                userListener?.onUserClick(res)
            }
            R.id.bar_play_voice_action -> {
                // True and true: if playing, stop the current player and record the suid as
                // paused; if idle, clear the record, pause the current player and play.
                toggleVoicePlayback(true, true)
            }
        }
    }

    /**
     * 播放语音状态切换
     * @param shouldRecordSuid 是否要记录该用户已经播放过语音
     */
    private fun toggleVoicePlayback(play: Boolean = false, shouldRecordSuid: Boolean = false) {
        // The playing branch always resets both icons and the flag; play stops this card's own
        // player as well.
        if (voicePlaying) {
            if (shouldRecordSuid) {
                BarVoicePlayer.current()?.stop()
                recordSuid(shouldRecordSuid)
            }
            playVoiceAction.setImageResource(R.drawable.bar_play_voice)
            playingVoiceIcon.setImageResource(R.drawable.bar_play_voice_3)
            if (play) {
                voicePlayer.stop()
            }
            voicePlaying = false
        } else {
            // The suid is cleared before isSuidRecorded is checked, so a user tap always reaches
            // playVoice.
            if (shouldRecordSuid) {
                recordSuid(false)
                BarVoicePlayer.current()?.pause()
            }

            if (!isSuidRecorded()) {
                playVoice()// 播放语音
            } else {
                // Reached only from calls that do not clear the record, where a paused suid stops
                // the player instead of replaying it.
                if (play) {
                    voicePlayer.stop()
                }
            }
        }
    }


    /**
     * Central state switch; constructor and outside callers re-render through here.
     */
    override fun changeContent(isFocused: Boolean, isOutOfRange: Boolean) {

        // Stops any float loop from the previous state before the new one is drawn.
        handler.removeCallbacksAndMessages(null)

        setFocused(isFocused)

        // Marks res and hides the item; nothing in this method makes it visible again.
        if (isOutOfRange) {
            res.markAsLeftOutOfRange = isOutOfRange
            LivingLog.debug(logTag, "adapterposition $position topic " + user?.topic)
            itemView.visibility = View.INVISIBLE
        }

        loadUserIcon()

        if (isFocused) {
            itemView.setOnClickListener(this)
            userIcon.setOnClickListener(this)
            talkWithTa.setOnClickListener(this)
            // On completion, the current player stops and is released only when voice is enabled,
            // then the icons return to idle.
            voicePlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                // 播放结束
                override fun onCompletion(mp: MediaPlayer?) {
                    BarVoicePlayer.current()?.stop()
                    if (listener.isVoiceEnabled()) {
                        BarVoicePlayer.current()?.release()
                    }
                    resetVoiceView()
                }
            })
            // Pauses whatever BarVoicePlayer.current() refers to, then starts the prepared player.
            voicePlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    BarVoicePlayer.current()?.pause()
                    mp?.start()
                }

            })
            voicePlayer.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    resetVoiceView()
                    if (listener.isVoiceEnabled()) {
                        BarVoicePlayer.current()?.release()
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况")
                    // Returning false makes MediaPlayer also call the completion listener above.
                    return false
                }
            })

            secretNameText.text = buildSecretText()
            secretNameText.visibility = if (TextUtils.isEmpty(secretNameText.text.toString())) View.GONE else View.VISIBLE

            //判断用户是否有主题(contents)，没有的话就隐藏此text
            topicText.visibility = if (TextUtils.isEmpty(user?.topic)) View.GONE else View.VISIBLE

            voiceBg.visibility = View.VISIBLE
            omitText.visibility = View.GONE
            // With autoplay off, the flag is forced idle so the toggle below plays unless this
            // suid was paused earlier.
            if (!listener.isVoiceAutoPlay()) {
                voicePlaying = false
                toggleVoicePlayback(true, false)
            }
            //如果是离线用户，就显示退出描述
            if (!TextUtils.isEmpty(user?.quit_str)) {
                quitDescText.text = user?.quit_str
                quitDescText.visibility = View.VISIBLE
            }
            updateBadgeAnimation(user, true)
            showTags()
        }
        else {
            itemView.setOnClickListener(null)
            userIcon.setOnClickListener(null)
            talkWithTa.setOnClickListener(null)
            topicBg.visibility = View.INVISIBLE
            buildSecretText(omitText)
            omitText.visibility = View.VISIBLE
            secretNameText.visibility = View.GONE
            topicText.visibility = View.GONE
            voiceBg.visibility = View.GONE
            iconFloatView.clearFloats()
            // Forcing the flag on makes the toggle below take the playing branch, which stops
            // voicePlayer and resets the icons without touching the suid set.
            voicePlaying = true
            quitDescText.visibility = View.GONE
            updateBadgeAnimation(user, false)
            toggleVoicePlayback(true, false)
            hideTags()
        }
    }

    /**
     * Only the flag and the two icons change; the player itself is left as is.
     */
    private fun resetVoiceView() {
        voicePlaying = false
        playVoiceAction.setImageResource(R.drawable.bar_play_voice)
        playingVoiceIcon.setImageResource(R.drawable.bar_play_voice_3)
    }

    private fun playVoice() {

        // Voice status 3 shows a removal toast and stops both players without playing.
        if (user?.voice_status != null && user?.voice_status == 3) {
            ToastUtils.showToast(AppEnvLite.getContext(), "Ta的语音涉嫌违规，语音内容已被删除")
            resetVoiceView()
            voicePlayer.stop()
            BarVoicePlayer.current()?.stop()
            return
        }

        voicePlaying = true
        playVoiceAction.setImageResource(R.drawable.bar_pause_voice)


        val animResId = R.drawable.bar_voice_playing_anim

        val context = playVoiceAction.context
        // A new AnimationDrawable is fetched and started on each call, and the playing look is set
        // before the network check, which undoes it on failure.
        val animDrawable = context.resources.getDrawable(animResId) as AnimationDrawable
        animDrawable.start()
        playingVoiceIcon.setImageDrawable(animDrawable)

        if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况", false)
            voicePlayer.stop()
            resetVoiceView()
            return
        }

        // Playback of user.voice starts only after the status and network checks pass.
        voicePlayer.play(user?.voice)
    }

    override fun stopVoice() {
        voicePlayer.stop()
        resetVoiceView()
    }

    /**
     * Skips users whose voice was paused by a tap, so a manual pause survives autoplay.
     */
    override fun autoPlayVoice() {
        if (!isSuidRecorded()) {//是否播放过语音
            playVoice()// 播放语音
        }
    }

    /**
     * Clears posted float runnables; the player is not stopped here.
     */
    override fun onRecycled() {
        handler.removeCallbacksAndMessages(null)
    }

    override fun isPlayingVoice(): Boolean {

        // Reads the player, which can differ from voicePlaying after an error or completion.
        return voicePlayer.isPlaying()
    }

    //显示tag
    fun showTags() {

        // At most three tags are shown, and later entries stop the loop. An empty list gives the
        // range 0..-1 and shows none. With fewer than three tags, the unused views keep their
        // earlier text and visibility.
        user?.tags?.let {
            val count = it.size - 1
            for (index in 0..count) {
                when (index) {
                    0 -> {
                        tag1Text.text = it[index]
                        startTagAnimation(index, tag1Text)
                    }
                    1 -> {
                        tag2Text.text = it[index]
                        startTagAnimation(index, tag2Text)
                    }
                    2 -> {
                        tag3Text.text = it[index]
                        startTagAnimation(index, tag3Text)
                    }
                    else -> {
                        break
                    }
                }
            }
        }
    }

    /**
     * 开始动画
     */
    fun startTagAnimation(index: Int, view: View) {
        val alphaAnim = AnimationUtils.loadAnimation(view.context, R.anim.bar_tag_alpha)

        // Staggers the fade: tag 0 starts at once, tag 1 after 2000 ms and tag 2 after 4000 ms.
        alphaAnim.startOffset = (index * 2000).toLong()
        view.startAnimation(alphaAnim)
        view.visibility = View.VISIBLE
    }

    /**
     * 停止动画
     */
    fun hideTags() {
        // Hides all three views only when the user has a tag list; otherwise their state is left
        // unchanged.
        user?.let {
            if (it.tags != null) {
                tag1Text.clearAnimation()
                tag1Text.visibility = View.GONE
                tag2Text.clearAnimation()
                tag2Text.visibility = View.GONE
                tag3Text.clearAnimation()
                tag3Text.visibility = View.GONE
            }
        }

    }
}
