/*
 * Builds one list item for a user with a title, a topic, a voice clip and a follow button. The
 * init block binds the views, fills in the text, sizes the voice bar from the clip length and
 * applies the starting focus state. When focused, changeContent shows the content, sets the
 * MediaPlayer listeners on voicePlayer and may auto-play the clip; when unfocused, it hides the
 * content and stops playback through updatePlayState. Playback state is held in isPlaying together
 * with the paused-id set from BarBaseUserHolder, which is checked before a clip starts. A follow
 * tap calls UserNetHelper.followUser, and on success info.followed is set and the button image is
 * refreshed.
 */
package com.bralefen.bar.widget

import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bar.BarConstant
import com.bralefen.bar.R
import com.bralefen.bar.bean.Users
import com.bralefen.bar.manager.BarResManager
import com.bralefen.bar.widget.helper.BarBitmapHelper
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.bean.UserBean
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.ViewUtilsLite

class BarUserFollowHolder(view: View, res: Users.Res, userClickListener: BarUserListener, position: Int, isFocused : Boolean = false,
                          private val voicePlayer: BarVoicePlayer) : BarBaseUserHolder(view,res,userClickListener,position,isFocused), View.OnClickListener {

    private val tag = "BarUserHolder"

    private val nameText: TextView
    private val topicText: TextView

    private val userImage: ImageView
    private val topicBackground: View
    private val voiceBackground: ImageView
    private val voiceAnimImage: ImageView
    private val voiceLength: TextView
    private val voiceAction: ImageView


    private val omitText: TextView
    private val followButton: SimpleDraweeView
    private val userLayout: View

    /**
     * This is this holder's own record of playback. startVoicePlayback sets it true, and
     * setVoiceStopped and the playing branch of updatePlayState set it false. It is never read
     * back from voicePlayer.
     */
    private var isPlaying = false
    /**
     * Taken once from res.JJInfo. When it is null, the text stays empty, the voice length shows
     * 0″, follow taps do nothing and the follow button is never refreshed.
     */
    var info: Users.JJInfo? = null

    init {
        nameText = view.findViewById(R.id.user_secret_num_name_tv) as TextView
        topicText = view.findViewById(R.id.user_topic_tv) as TextView

        userImage = view.findViewById(R.id.user_iv) as ImageView
        topicBackground = view.findViewById(R.id.user_topic_bg)
        voiceBackground = view.findViewById(R.id.bar_user_play_voice_bg) as ImageView

        voiceAnimImage = view.findViewById(R.id.bar_playing_voice) as ImageView
        voiceLength = view.findViewById(R.id.bar_play_voice_length) as TextView
        voiceAction = view.findViewById(R.id.bar_play_voice_action) as ImageView

        omitText = view.findViewById(R.id.bar_user_omit_txt) as TextView
        followButton = view.findViewById(R.id.bar_user_follow) as SimpleDraweeView

        userLayout = view.findViewById(R.id.bar_user_layout)
        bindClickListener(userLayout)

        info = res.JJInfo
        val defaultBitmap = BarResManager.getInstance().defaultPath

        BarBitmapHelper.getInstance().loadBitmap(defaultBitmap, object : BarBitmapHelper.BarLoadBitmapTaskCallBack(userImage,  defaultBitmap) {
            override fun onBitmapLoaded(filePath: String, bitmap: Bitmap) {
                if (userImage != null) {
                    userImage.setImageBitmap(bitmap)
                }
            }
        })

        // onClick acts only on the voice action and follow ids. Taps on other views match no
        // branch of its when.
        itemView.setOnClickListener(this)
        topicBackground.setOnClickListener(this)

        voiceAction.setOnClickListener(this)

        nameText.text = info?.title
        topicText.text = info?.content
        topicText.visibility = if (TextUtils.isEmpty(info?.content)) View.GONE else View.VISIBLE
        // For example, "12" is shown as 12″, and an empty or null duration is shown as 0″.
        voiceLength.text = if(TextUtils.isEmpty(info?.voice_duration)) "0″" else info?.voice_duration.toString() +  '″'

        // voice_duration must be numeric text in seconds, because toFloat throws
        // NumberFormatException otherwise.
        val length = if(TextUtils.isEmpty(info?.voice_duration)) 0.0f else info?.voice_duration?.toFloat()
        var weight = length!!/60f //60s
        var context = AppEnvLite.getContext()!!.resources

        // Overwrites the shared BarConstant.DEFAULT_BAR_HEIGHT with a width dimension each time a
        // holder is built.
        BarConstant.DEFAULT_BAR_HEIGHT = context.getDimensionPixelOffset(R.dimen.bar_users_topic_width).toFloat()
        // width = H*0.5 + H*0.4*weight. With H=200px, a 30s clip gives 100+40=140px and a 60s clip
        // gives 180px. Nothing caps the value, so a 120s clip gives 260px. The height is fixed at
        // 18dp.
        var width = BarConstant.DEFAULT_BAR_HEIGHT * 0.5f + BarConstant.DEFAULT_BAR_HEIGHT * 0.4f * weight
        ViewUtilsLite.setViewSize(voiceBackground, width.toInt(), DisplayUtils.dpToPx(18f))

        changeContent(this.isFocused,false)
    }

    /**
     * A clip whose voice_id is in BarBaseUserHolder.getPausedVoiceSuids() does not go through startVoicePlayback again.
     */
    private fun isVoiceCached() : Boolean{
        return BarBaseUserHolder.getPausedVoiceSuids().contains(info?.voice_id)
    }

    /**
     * true adds this clip's voice_id to the shared paused set, but only when info is non-null.
     * false removes it.
     */
    private fun updateVoiceCache(flag : Boolean){
        if(flag){
            info?.let { BarBaseUserHolder.getPausedVoiceSuids().add(it.voice_id) }
        }else {
            BarBaseUserHolder.getPausedVoiceSuids().remove(info?.voice_id)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            /**
             * 播放
             */
            R.id.bar_play_voice_action -> updatePlayState(true, true)
            /**
             * 关注
             */
            R.id.bar_user_follow -> {
                if (info != null) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_Follow")
                    // Only onResponse acts. On failure the follow button stays as it was and can
                    // be tapped again.
                    UserNetHelper.followUser(info!!.uid, "", "bar", object : ModelRequestListener<UserBean> {

                        override fun onFailure(e: HttpError?, errno: Int, msg: String?, userBean: UserBean?) {
                        }

                        override fun onAsyncResponse(userBean: UserBean?) {
                        }

                        override fun onResponse(userBean: UserBean?) {
                            // Copied to a local so that the null check and the write use the same
                            // value.
                            val followInfo = info
                            if (followInfo != null) {
                                followInfo.followed = true
                                refresh()
                            }
                        }
                    })
                }
            }
        }
    }

    // Toggles between the playing and stopped states of this holder's voice
    private fun updatePlayState(playVoice: Boolean = false, needPause: Boolean = false) {
        if (isPlaying) {
            if (needPause) {
                val loadedPlayer = BarVoicePlayer.current()
                if (loadedPlayer != null) {
                    loadedPlayer.release()
                }

                // needPause is true on this path, so this always adds the clip to the paused set.
                updateVoiceCache(needPause)
            }
            voiceAction.setImageResource(R.drawable.bar_play_voice)
            voiceAnimImage.setImageResource(R.drawable.bar_play_voice_3)
            if (playVoice) {
                voicePlayer.stop()
            }
            isPlaying = false
        } else {
            // This also pauses whatever BarVoicePlayer.current() returns, before this clip starts.
            if(needPause){
                updateVoiceCache(false)
                val loadedPlayer = BarVoicePlayer.current()
                if(loadedPlayer != null){
                    loadedPlayer.pause()
                }
            }

            // After the removal at 258, cached can only be true on calls with needPause false,
            // that is auto-play and refocus.
            val cached = isVoiceCached()
            if (!cached) {
                startVoicePlayback()
            } else {
                if (playVoice) {
                    voicePlayer.stop()
                }
            }
        }
    }



    /**
     * When isLeftVisibleArea is true, res is marked out of range, the position and topic are
     * logged, and the item becomes INVISIBLE. The focus flag still chooses the layout afterwards.
     */
    override fun changeContent(focus : Boolean, isLeftVisibleArea : Boolean) {
        isFocused = focus
        if(isLeftVisibleArea){
            res!!.markAsLeftOutOfRange = isLeftVisibleArea
            LivingLog.log(tag,"adapterposition $position topic ${info?.content}")
            itemView.visibility = View.INVISIBLE
        }
        if (focus) {
            itemView.setOnClickListener(this)

            topicBackground.visibility = View.VISIBLE

            followButton.visibility = View.VISIBLE

            refreshFollowButton()
            // These listeners are set on voicePlayer every time the item gains focus, so the
            // holder focused most recently provides them.
            voicePlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {

                override fun onCompletion(mediaPlayer: MediaPlayer?) {
                    // Releases the current player. If voice is enabled, it then stops whatever
                    // current() returns after the release. The icons are reset last.
                    var loadedPlayer = BarVoicePlayer.current()
                    if(loadedPlayer != null){
                        loadedPlayer.release()
                    }
                    if (listener!!.isVoiceEnabled()) {
                        loadedPlayer = BarVoicePlayer.current()
                        if (loadedPlayer != null) {
                            loadedPlayer.stop()
                        }
                    }

                    setVoiceStopped()
                }
            })
            voicePlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mediaPlayer: MediaPlayer?) {
                    // Pauses the current player before starting the one that has just prepared.
                    val player = BarVoicePlayer.current()
                    if(player != null){
                        player.pause()
                    }
                    mediaPlayer?.start()
                }
            })

            voicePlayer.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mediaPlayer: MediaPlayer?, i: Int, i1: Int): Boolean {
                    setVoiceStopped()
                    if (listener!!.isVoiceEnabled()) {
                        val player = BarVoicePlayer.current()
                        player?.stop()
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(),"网络出现异常，请检查网络情况")
                    // If voicePlayer registers this on a MediaPlayer, returning false lets that
                    // player go on to call the completion listener.
                    return false
                }
            })

            nameText.text = info?.title
            nameText.visibility = if (TextUtils.isEmpty(info?.title)) View.GONE else View.VISIBLE
            topicText.visibility = if (TextUtils.isEmpty(info?.content)) View.GONE else View.VISIBLE

            voiceBackground.visibility = View.VISIBLE
            omitText.visibility = View.GONE

            // With auto-play on, isPlaying is forced false, so updatePlayState takes the stopped
            // branch for this clip.
            if(listener!!.isVoiceAutoPlay()) {
                isPlaying = false
                // playVoice is true and needPause is false, so the clip starts unless its id is in
                // the paused set. If it is, voicePlayer is stopped instead.
                updatePlayState(true, false)
            }

        } else {
            itemView.setOnClickListener(null)
            // The follow listener is restored by refreshFollowButton when the item is focused
            // again.
            followButton.setOnClickListener(null)

            followButton.visibility = View.INVISIBLE

            topicBackground.visibility = View.INVISIBLE
            omitText.visibility = View.VISIBLE
            nameText.visibility = View.GONE
            topicText.visibility = View.GONE
            voiceBackground.visibility = View.GONE

            // Forcing isPlaying true sends updatePlayState into its playing branch: the icons
            // reset, voicePlayer stops and the flag is cleared. Because needPause is false, the
            // paused set is not touched and the current player is not released.
            isPlaying = true
            updatePlayState(true, false)


        }
    }

    /**
     * Changes only the flag and the icons. The player is left as it is.
     */
    private fun setVoiceStopped() {
        isPlaying = false
        voiceAction.setImageResource(R.drawable.bar_play_voice)
        voiceAnimImage.setImageResource(R.drawable.bar_play_voice_3)
    }

    /**
     * The pause icon and the animation start before the network check. If there is no network, a
     * toast is shown, the player is stopped and the icons are reset. Otherwise info?.voice is
     * played, which is null when info is null.
     */
    private fun startVoicePlayback() {
        isPlaying = true
        voiceAction.setImageResource(R.drawable.bar_pause_voice)
        val resources = voiceAction.context.resources
        val anim = resources.getDrawable(R.drawable.bar_voice_playing_anim) as AnimationDrawable
        anim.start()
        voiceAnimImage.setImageDrawable(anim)
        val netWorkAvailable = HttpUtils.isNetworkConnected(AppEnvLite.getContext())
        if (!netWorkAvailable) {
            ToastUtils.showToast(AppEnvLite.getContext(),"网络出现异常，请检查网络情况", false)
            voicePlayer.stop()
            setVoiceStopped()
        } else {
            voicePlayer.play(info?.voice)
        }
    }

    /**
     * Only the follow button is refreshed. The text and voice views are not.
     */
    override fun refresh() {
        refreshFollowButton()
    }

    /**
     * If the user is followed, the followed image is shown and taps are removed. Otherwise the
     * follow image is shown and taps go to onClick. When info is null, the button keeps its
     * earlier state.
     */
    fun refreshFollowButton(){
       if(info != null){
           if (info!!.followed) {
               FrescoImageLoader.getInstance().loadImage(followButton, FrescoImageLoader.toImageUrl(BarResManager.getInstance().getResPath("bar_user_followed")))
               followButton.setOnClickListener(null)

           } else {
               FrescoImageLoader.getInstance().loadImage(followButton, FrescoImageLoader.toImageUrl(BarResManager.getInstance().getResPath("bar_user_follow")))

               followButton.setOnClickListener(this)
           }
       }
    }

    override fun stopVoice() {
        voicePlayer.stop()
        setVoiceStopped()
    }

    /**
     * Reads voicePlayer rather than the isPlaying flag, so the two can disagree.
     */
    override fun isPlayingVoice() : Boolean = voicePlayer.isPlaying()

    /**
     * Starts playback only for clips that are not in BarBaseUserHolder.getPausedVoiceSuids().
     */
    override fun autoPlayVoice(){
        // isPlaying is not checked, so calling this during playback starts the clip again.
        if(!isVoiceCached()) {
            startVoicePlayback()
        }
    }
    /**
     * Leaves voicePlayer and the listeners set on it unchanged.
     */
    override fun onRecycled() {
    }

}
