/*
 * Shows a horizontal strip of voice anchor cards, each with record text, anchor ID, a follow
 * toggle, a praise button and a voice player. setRecommends hands the adapter its list and display
 * flag and rebinds everything. setListeners should be called before the first holder is built,
 * because each ViewHolder gets its listeners once, at creation. Each holder wires its clicks in
 * bind to login checks and to follow, unfollow or praise requests, and updates its own views when
 * the server answers. Playback for a card is stopped whenever the card leaves the window.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.bean.feed.VoiceAnchorUser
import com.bralefen.detail.refactor.livefeature.proom.bean.PraiseBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.voice.VoicePlayViewCloseEvent
import com.lidroid.xutils.BaseBean

class VoiceFollowAdapter : RecyclerView.Adapter<VoiceFollowAdapter.ViewHolder>() {

    // Room for two and a half items across the screen
    private val itemWidth =
        ((DisplayUtils.getScreenWidth() - DisplayUtils.getDimensionPixelSize(R.dimen.b0) * 3 - DisplayUtils.getDimensionPixelSize(
            com.bralefen.feeds.R.dimen.k
        )) / 2.5).toInt()
    /**
     * Handed to each ViewHolder in onCreateViewHolder, so holders built before setListeners keep
     * the earlier value.
     */
    private var listener: VoiceAnchorView.Listener? = null

    private var listPosition = 0
    private var followCount = 0
    /**
     * setRecommends keeps the caller's list object itself, so changes made to it elsewhere show
     * only after a notify call.
     */
    private var recommends = ArrayList<VoiceAnchorUser>()
    /**
     * Passed to every bind and decides whether the praise layout is shown on each card.
     */
    private var showTitleAndPraise = false
    private var playListener: ViewHolder.PlayListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = recommends[position]
        holder.bind(item, showTitleAndPraise, position)
    }

    /**
     * Sets the card width before returning the holder, so each card is two and a half cards' share
     * of the screen.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.xj, parent, false)
        // The root of layout xj must be a LinearLayout or this cast throws; inflating with the
        // parent and attachToRoot false gives it layout params to resize.
        val layoutView = view as LinearLayout
        val layoutParams = layoutView.layoutParams
        layoutParams.width = itemWidth
        return ViewHolder(layoutView, listener, playListener)
    }

    override fun getItemCount(): Int {
        return recommends.size
    }

    /**
     * Stops a card's audio once it scrolls away or is removed, so sound never keeps playing for a
     * card that cannot be seen.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.stopVoice()
    }

    /**
     * Holds one card's views and keeps its own listeners. All of its network callbacks write
     * straight back into these views and into the bound user object.
     */
    class ViewHolder(itemView: View, listener: VoiceAnchorView.Listener?, playListener: PlayListener?) :
        RecyclerView.ViewHolder(itemView) {
        private var listener: VoiceAnchorView.Listener? = null
        /**
         * Updated on every bind so the item click reports the card's current adapter position, not
         * the one it had when first created.
         */
        private var itemPosition = -1

        private var recordView: TextView? = null
        private var uidView: TextView? = null

        private var followIcon: ImageView? = null
        private var followedView: TextView? = null

        private var praiseLayout: LinearLayout? = null
        private var animationView: LottieAnimationView? = null
        private var starView: TextView? = null
        private var playView: VoiceAnchorPlayView? = null
        private var optionLayout: LinearLayout? = null
        private val playListener: PlayListener?

        init {
            this.listener = listener
            this.playListener = playListener
            recordView = itemView.findViewById<TextView>(R.id.Q80)
            uidView = itemView.findViewById<TextView>(R.id.e70)
            followedView = itemView.findViewById<TextView>(R.id.H30)
            followIcon = itemView.findViewById<ImageView>(R.id.pp)
            starView = itemView.findViewById<TextView>(R.id.D60)
            praiseLayout = itemView.findViewById<LinearLayout>(R.id.aC)
            animationView = itemView.findViewById<LottieAnimationView>(R.id.TC)
            playView = itemView.findViewById<VoiceAnchorPlayView>(R.id.HR)
            optionLayout = itemView.findViewById<LinearLayout>(R.id.PB)
        }

        @SuppressLint("SetTextI18n")
        fun bind(user: VoiceAnchorUser?, showTitleAndPraise: Boolean, position: Int) {
            // A null user returns early, leaving the holder showing whatever it was bound to
            // before.
            user ?: return
            itemPosition = position
            playView?.bindUser(user)
            setRecordContent(user.record_content, user.living)
            // A missing display_uid shows the prefix followed by nothing.
            uidView?.text = "主播ID: ${user.display_uid ?: ""}"
            // Exactly one of the two follow views is visible. The followed text is shown when
            // already following, and the follow icon otherwise.
            if (user.followed) {
                followedView?.visibility = View.VISIBLE
                followIcon?.visibility = View.GONE
            } else {
                followedView?.visibility = View.GONE
                followIcon?.visibility = View.VISIBLE
            }
            // On the signed-in user's own card the options are hidden with INVISIBLE, so the
            // layout keeps its space and card heights stay equal.
            if (TextUtils.equals(user.uid, UserUtilsLite.getUserId())) {
                optionLayout?.visibility = View.INVISIBLE
            } else {
                optionLayout?.visibility = View.VISIBLE
            }
            praiseLayout?.visibility = if (showTitleAndPraise) View.VISIBLE else View.GONE
            val star = NumberUtils.formatPlayCount(user.record_star)
            starView?.text = star
            // Click listeners are set again on every bind and capture this user, so a recycled
            // holder acts on the newly bound anchor.
            followIcon?.setOnClickListener {
                handleFollow(user, itemView, true)
            }
            followedView?.setOnClickListener {
                handleFollow(user, itemView, false)
            }
            praiseLayout?.setOnClickListener {
                praise(user, itemView)
            }
            // The tap is forwarded only for a live anchor with a listener set; tapping a card that
            // is not live does nothing.
            itemView.setOnClickListener {
                val isLiving = user.living
                if (listener != null && isLiving) {
                    listener?.onExposure(user.liveid, itemView, itemPosition)
                }
            }
            // Toggles voice playback; starting one closes any other player first
            playView?.getContainer()?.setOnClickListener {
                // Playback needs a login; without one the login screen opens, or nothing happens
                // if the context is not an Activity.
                if (!UserUtilsLite.isLogin()) {
                    val activity = itemView.context as? Activity ?: return@setOnClickListener
                    ActivityJumpUtils.jumpLoginActivity(activity)
                    return@setOnClickListener
                }
                LogManager.getLogger().log("stopPlayVoice-----", "playState " + (playView?.getPlayState() == 1).toString())
                // A play state of 1 is treated as playing, so the tap stops it; any other state
                // starts this card's record.
                if (playView?.getPlayState() == 1) {
                    playView?.stopPlaying()
                } else {
                    // The listener and the close event are fired before playRecord, so other
                    // players are told to close before this one starts.
                    playListener?.onClose()
                    EventBusManager.getInstance().getBus().post(VoicePlayViewCloseEvent())
                    playView?.playRecord()
                }
            }
        }

        fun getPlayView(): VoiceAnchorPlayView? {
            return playView
        }

        fun stopVoice() {
            playView?.stopPlaying()
        }

        /**
         * For a live anchor, characters 0 to 5 of " 直播中   " are styled: a leading space, the three
         * characters and one space. That gives a white-on-colour badge, and the two remaining
         * spaces stay plain as a gap before the record text.
         */
        private fun setRecordContent(recordContent: String?, living: Boolean) {
            if (living) {
                val finalStr = SpannableString(" 直播中   ${recordContent ?: ""}")
                finalStr.setSpan(
                    ForegroundColorSpan(Color.WHITE),
                    0,
                    5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                finalStr.setSpan(
                    BackgroundColorSpan(
                        itemView.context.resources.getColor(com.bralefen.resources.R.color.q0)
                    ),
                    0,
                    5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                recordView?.text = finalStr
            } else {
                recordView?.text = recordContent
            }
        }

        /**
         * Only a response with errno 0 flips the user to not followed and swaps the views. Another
         * errno on a normal response changes nothing and shows no toast.
         */
        private fun unfollow(user: VoiceAnchorUser) {
            UserNetHelper.unfollow(
                user.uid ?: "",
                object : ModelRequestListener<BaseBean?> {
                    override fun onAsyncResponse(response: BaseBean?) {

                    }

                    override fun onFailure(
                        e: HttpError?,
                        errno: Int,
                        msg: String?,
                        response: BaseBean?
                    ) {
                        ToastUtils.showToast(itemView.context, "取消关注失败", false)
                    }

                    override fun onResponse(response: BaseBean?) {
                        if (response != null && response.errno == 0) {
                            // Writing back into the user object keeps a later rebind of this card
                            // in step with the new state.
                            user.followed = false
                            followedView?.visibility = View.GONE
                            followIcon?.visibility = View.VISIBLE
                            ToastUtils.showToast(itemView.context, "取消关注", false)
                        }
                    }
                })
        }

        /**
         * Mirrors unfollow: an errno of 0 marks the user followed and shows the followed text. The
         * two empty strings are passed as they stand.
         */
        private fun follow(user: VoiceAnchorUser) {
            UserNetHelper.follow(
                user.uid ?: "",
                "",
                "",
                object : ModelRequestListener<BaseBean> {
                    override fun onAsyncResponse(bean: BaseBean) {

                    }

                    override fun onFailure(
                        e: HttpError?,
                        errno: Int,
                        msg: String?,
                        response: BaseBean?
                    ) {
                        ToastUtils.showToast(
                            itemView.context,
                            StringUtils.getString(R.string.H3),
                            false
                        )
                    }

                    override fun onResponse(response: BaseBean?) {
                        if (response != null && response.errno == 0) {
                            user.followed = true
                            followedView?.visibility = View.VISIBLE
                            followIcon?.visibility = View.GONE
                            ToastUtils.showToast(itemView.context, "关注成功", false)
                        }
                    }

                })
        }

        /**
         * An anchor without a uid is ignored, and a signed-out user is sent to login if the
         * context is an Activity. Only then does isClickFollow choose between follow and unfollow.
         */
        private fun handleFollow(user: VoiceAnchorUser, v: View?, isClickFollow: Boolean) {
            if (TextUtils.isEmpty(user.uid)) {
                return
            }
            if (!UserUtilsLite.isLogin()) {
                val activity = v?.context as? Activity ?: return
                ActivityJumpUtils.jumpLoginActivity(activity)
                return
            }
            if (isClickFollow) {
                follow(user)
            } else {
                unfollow(user)
            }
        }

        /**
         * onClose is called from a card's play tap just before that card starts playing.
         */
        interface PlayListener {
            fun onClose()
        }

        /**
         * Uses the same uid and login guards as handleFollow, then posts uid and relateid to the
         * praise endpoint. On success it plays the animation and shows the server's current_star.
         * user.record_star is not changed, so a later bind shows the value it still holds.
         */
        private fun praise(user: VoiceAnchorUser, v: View?) {
            if (TextUtils.isEmpty(user.uid)) {
                return
            }
            if (!UserUtilsLite.isLogin()) {
                val activity = v?.context as? Activity ?: return
                ActivityJumpUtils.jumpLoginActivity(activity)
                return
            }
            val request = ModelRequest<PraiseBean>(
                1,
                HttpConstant.LIVE.PRAISE, object : ModelRequestListener<PraiseBean> {
                    override fun onAsyncResponse(bean: PraiseBean?) {

                    }

                    override fun onResponse(response: PraiseBean?) {
                        // A null response returns silently, with no animation and no toast.
                        response ?: return
                        val current = response.current_star
                        animationView?.playAnimation()
                        starView?.text = NumberUtils.formatPlayCount(current)
                        ToastUtils.showToast(
                            v?.context,
                            "成功赠送主播声鉴票，去交友电台看播可领取更多哦！",
                            false
                        )
                    }

                    override fun onFailure(
                        e: HttpError?,
                        errno: Int,
                        msg: String?,
                        response: PraiseBean?
                    ) {
                        // Shows the server's message when there is one, otherwise the fixed
                        // failure text.
                        ToastUtils.showToast(v?.context, msg ?: "集赞失败", false)
                    }
                }
            )
            request.addPostParameter("uid", user.uid ?: "")
            request.addPostParameter("relateid", user.relateid ?: "")
            HttpClient.executeAsync(request)
        }
    }

    /**
     * Replaces the list and flags, then calls notifyDataSetChanged, so every visible card is
     * rebound rather than only the changed items.
     */
    fun setRecommends(
        recommends: ArrayList<VoiceAnchorUser>,
        positionInList: Int,
        followCount: Int,
        showTitleAndPraise: Boolean
    ) {
        this.recommends = recommends
        listPosition = positionInList
        this.followCount = followCount
        this.showTitleAndPraise = showTitleAndPraise
        notifyDataSetChanged()
    }

    /**
     * Only stores the listeners and does not notify, so only holders created after this call
     * receive them.
     */
    fun setListeners(
        listener: VoiceAnchorView.Listener?, playListener: ViewHolder.PlayListener
    ) {
        this.listener = listener
        this.playListener = playListener
    }
}
