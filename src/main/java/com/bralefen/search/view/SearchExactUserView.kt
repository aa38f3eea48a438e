/*
 * A search-result row that shows either a user or a room, with one action button that acts as
 * "follow" for users and "collect" for rooms. Callers fill it through bindAnchor or bindProom.
 * These set isUserMode and isProom, and the click listeners installed once in initViews read those
 * flags when a tap happens. Taps open a profile, a live stream or a room, and taps on a user also
 * send a search click report. updateFollowButton and updateCollectButton each return early unless
 * the bound mode matches, so only one of them can restyle the shared button.
 */
package com.bralefen.search.view

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.bean.AnchorProomBean
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.ProomCollectRequest
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.proom.ProomStateGetter
import com.bralefen.resources.R as ResourcesR
import com.bralefen.user.ActivitySearch
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.R as UtilsR
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.LivePowerRoundedView
import com.lidroid.xutils.BaseBean

/**
 * Only the two AttributeSet constructors exist, so creating the view in code needs an attrs
 * argument, which may be null.
 */
class SearchExactUserView : RelativeLayout {
    private var avatarContainer: FrameLayout? = null
    private var goldAvatar: GoldBorderRoundedView? = null
    private var livePowerAvatar: LivePowerRoundedView? = null
    private var nameText: TextView? = null
    private var uidContainer: LinearLayout? = null
    private var uidText: TextView? = null
    private var fansText: TextView? = null
    private var followButton: RelativeLayout? = null
    private var followText: TextView? = null
    private var uidIcon: ImageView? = null

    /**
     * These fields are written by the bind methods and read later by the click listeners, so a tap
     * always acts on whatever was bound last.
     */
    private var proomBean: AnchorProomBean? = null
    private var anchorInfo: AuchorBean? = null
    private var firstSource: String? = null
    private var keyword: String? = null

    /**
     * isUserMode picks follow or collect for the button, and isProom picks what row and avatar
     * taps open. They are separate because a room with an owner ends up with both set to true.
     */
    private var isUserMode = false
    private var isProom: Boolean = false
    /**
     * Read only by openLiveRoom, to choose between the owner's live stream and the public room
     * screen.
     */
    private var businessLevel1: String?=null
    private var businessLevel2: String?=null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    /**
     * Inflates the layout into this view, caches the child views and installs the listeners once.
     * The listeners read fields at tap time, so rebinding never needs them reinstalled.
     */
    private fun initViews() {
        View.inflate(context, R.layout.view_search_exact_user, this)

        avatarContainer = findViewById(R.id.avatar_container)
        goldAvatar = findViewById(R.id.gold_avatar)
        livePowerAvatar = findViewById(R.id.live_power_avatar)
        nameText = findViewById(R.id.name_text)
        uidContainer = findViewById(R.id.uid_container)
        uidText = findViewById(R.id.uid_text)
        fansText = findViewById(R.id.fans_text)
        followButton = findViewById(R.id.follow_button)
        followText = findViewById(R.id.follow_text)
        uidIcon = findViewById(R.id.uid_icon)
        followButton?.setOnClickListener {
            val context = it?.context
            context?.let {
                if (!UserUtilsLite.isLogin()) {
                    // A signed-out tap goes to login instead of acting. The context is cast to a
                    // nullable Activity, so a non-Activity context fails the cast.
                    ActivityJumpUtils.jumpLoginActivity(context as Activity?)
                } else {
                    // The toggle direction comes from anchorInfo.followed. If uid is null, no
                    // request is sent, but the click report below still goes out. The button's
                    // look is not changed here.
                    if (isUserMode) {
                        anchorInfo?.uid?.let { uid ->
                            if (anchorInfo!!.followed) {
                                UserNetHelper.unfollow(uid)
                                FinderEventsManager.reportUnfollow(uid, "", "搜索结果页")
                            } else {
                                UserNetHelper.follow(uid, "0")
                                FinderEventsManager.reportFollow(uid, "", "搜索结果页", "", "", "")
                            }
                        }
                        reportSearchClick(
                            keyword,
                            "user",
                            -1,
                            anchorInfo?.verifiedName,
                            anchorInfo?.getUid()
                        )
                    } else {
                        // Collect mode sends the room id. Only errno 0 counts as success, which
                        // shows a toast and locks the button through updateCollectButton(true).
                        ProomCollectRequest.collect(proomBean?.prid, object :
                            ModelRequestListener<BaseBean> {
                            override fun onAsyncResponse(response: BaseBean?) {}
                            override fun onResponse(response: BaseBean?) {
                                if (response?.errno == 0) {
                                    ToastUtils.showToast(AppEnvLite.getContext(),"收藏成功")
                                    updateCollectButton(true)

                                }
                            }

                            // On failure a toast is shown and the button stays enabled, so the
                            // user can tap again.
                            override fun onFailure(
                                error: HttpError?,
                                errorno: Int,
                                msg: String?,
                                response: BaseBean?
                            ) {
                                ToastUtils.showToast(AppEnvLite.getContext(),"收藏房间失败")
                            }
                        })
                    }
                }
            }
        }
        // For a room, the avatar opens the room. For a user, living == 0 opens the profile, and
        // any other value opens that user's live stream; either case is then reported.
        avatarContainer?.setOnClickListener {
            if (isProom) {
                openLiveRoom()
            } else {
                anchorInfo?.let { info->
                    if (info.living == 0L) {
                        PersonalActivity.start(it.context, anchorInfo?.uid, "search", 0)
                    } else {
                        ActivitySearch.jumpToLive(
                            firstSource,
                            it.context,
                            anchorInfo?.uid,
                            "",
                            "search"
                        )
                    }
                    reportSearchClick(
                        keyword,
                        "user",
                        -1,
                        anchorInfo?.verifiedName,
                        anchorInfo?.getUid()
                    )
                }
            }
        }
        // Unlike the avatar, a tap on the row itself always opens a user's profile, even while
        // that user is live.
        setOnClickListener { view ->
            if (isProom) {
                openLiveRoom()
            } else {
                anchorInfo?.let {
                    PersonalActivity.start(view.context, anchorInfo?.uid, "search", 0)
                    reportSearchClick(
                        keyword,
                        "user",
                        -1,
                        anchorInfo?.verifiedName,
                        anchorInfo?.getUid()
                    )
                }
            }
        }
    }

    /**
     * The count is formatted by NumberUtils.formatYi and shown after a fixed Chinese label.
     */
    private fun updateFansCount(number: Long) {
        fansText?.text = "粉丝: " + NumberUtils.formatYi(number)
    }


    /**
     * Binds a room. If the room carries an owner, the row is delegated to bindAnchor.
     */
    fun bindProom(
        proomBean: AnchorProomBean?,
        source: String?,
        keyword: String?,
        businessLevel1: String?,
        businessLevel2: String?
    ) {
        isProom = true
        this.businessLevel1 = businessLevel1
        this.businessLevel2 = businessLevel2
        this.proomBean = proomBean
        if (proomBean?.user != null) {
            val user: AuchorBean = proomBean.user
            // Copies the room's live state onto its owner, so that the avatar choice in bindAnchor
            // follows the room. This mutates the user object held by proomBean.
            user.living = proomBean.living
            // With an owner attached, the room is shown as that user. isProom is set again after
            // bindAnchor, so taps still open the room, while the button acts as follow rather than
            // collect.
            bindAnchor(user, source, keyword)
            isProom = true
            return
        }
        // With no owner, a throwaway AuchorBean that carries only the room avatar is built,
        // because both avatar views take an AuchorBean.
        isUserMode = false
        firstSource = source
        this.keyword = keyword
        anchorInfo = AuchorBean()
        anchorInfo?.avatar = proomBean?.avatar

        // A null proomBean makes this comparison false, so it falls into the live avatar branch.
        if (proomBean?.living == 0L) {
            goldAvatar?.visibility = View.VISIBLE
            livePowerAvatar?.visibility = View.GONE
            goldAvatar?.setAvatar(anchorInfo, anchorInfo?.avatar, 0, null)
        }else{
            livePowerAvatar?.visibility = View.VISIBLE
            livePowerAvatar?.setAuchor(anchorInfo)
            livePowerAvatar?.setPlaying(true, 1.15f)
            goldAvatar?.visibility = View.GONE
        }
        // The uid row is hidden, and the fans text is reused to show the formatted room id.
        uidContainer?.visibility = View.GONE
        nameText?.text = proomBean?.prname
        fansText?.text =
            StringUtils.getFormattedString(R.string.proom_id_format, proomBean?.prid)
        // A null isCollected is treated as not collected, which leaves Collect enabled.
        updateCollectButton(proomBean?.isCollected ?: false)

    }

    /**
     * Binds a user and clears isProom, so taps lead to the profile or the live stream. bindProom
     * sets isProom again after calling this.
     */
    fun bindAnchor(anchorInfo: AuchorBean?, source: String?, keyword: String?) {
        isUserMode = true
        isProom = false
        this.anchorInfo = anchorInfo
        firstSource = source
        this.keyword = keyword

        // As in bindProom, a null anchorInfo falls into the live avatar branch.
        if (anchorInfo?.living == 0L) {
            goldAvatar?.visibility = View.VISIBLE
            livePowerAvatar?.visibility = View.GONE
            goldAvatar?.setAvatar(anchorInfo, anchorInfo.avatar, 0, null)
        } else {
            livePowerAvatar?.visibility = View.VISIBLE
            livePowerAvatar?.setAuchor(anchorInfo)
            livePowerAvatar?.setPlaying(true, 1.15f)
            goldAvatar?.visibility = View.GONE
        }
        nameText?.text = anchorInfo?.verifiedName
        uidContainer?.visibility = View.VISIBLE
        // With no displayUid, the plain uid (displayUidOrUid) is shown in grey without icon or
        // background. Otherwise the displayUid is highlighted in orange with an icon and its own
        // background.
        if (TextUtils.isEmpty(anchorInfo?.displayUid)) {
            uidText?.text = StringUtils.getFormattedString(
                UtilsR.string.uid_format,
                anchorInfo?.displayUidOrUid
            )
            uidText?.setTextColor(Color.parseColor("#555555"))
            uidIcon?.visibility = View.GONE
            uidContainer?.background = null
        } else {
            uidIcon?.visibility = View.VISIBLE
            uidText?.text = anchorInfo?.displayUid
            uidText?.setTextColor(Color.parseColor("#FF4C26"))
            uidContainer?.setBackgroundResource(R.drawable.bg_display_uid)
        }
        // change = false, so the stored followers count is only displayed, not adjusted.
        updateFollowButton(anchorInfo?.followed ?: false, false)

        //如果是自己，禁用关注按钮
        if (TextUtils.equals(UserUtilsLite.getUserId(), anchorInfo?.uid)) {
            // This runs after updateFollowButton, so it overrides that styling for the user's own
            // account. Rebinding to another user undoes it, because updateFollowButton always sets
            // isEnabled again.
            followButton?.isEnabled = false
            followButton?.setBackgroundResource(R.drawable.bg_follow_disabled)
            followText?.text =
                StringUtils.getFormattedString(R.string.followed)
            followText?.setTextColor(AppEnvLite.getContext().resources.getColor(ResourcesR.color.follow_text_disabled))
        }

    }

    /**
     * Opens the bound room, or shows a network toast when offline. Nothing happens if liveid is
     * null or empty, or if the context is not an Activity.
     */
    fun openLiveRoom() {
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(
                AppEnvLite.getContext(),
                StringUtils.getFormattedString(R.string.network_unavailable)
            )
            return
        }
        if (proomBean?.liveid != null && proomBean?.liveid?.length != 0 && context is Activity) {
            // Rooms of the matching business open through the owner's uid, with a null or empty
            // firstSource passed as an empty string. All others open the public room by liveid.
            if (ProomStateGetter.isProomBusiness(businessLevel1, businessLevel2)) {
                ActivitySearch.jumpToLive(
                    if (TextUtils.isEmpty(firstSource)) "" else firstSource,
                    context,
                    proomBean?.user?.uid, "", "search")
            } else {
                ActivityJumpUtils.gotoPublicLivingRoomFromSearch(
                    firstSource,
                    context as Activity, proomBean?.liveid, -1)
            }
        }
    }

    /**
     * Ignored in user mode. Once collected, the button is disabled and non-clickable, so the room
     * cannot be collected twice from here.
     */
    fun updateCollectButton(isCollected: Boolean) {
        if (isUserMode) return
        if (!isCollected) {
            followButton?.isEnabled = true
            followButton?.isClickable = true
            followButton?.setBackgroundResource(R.drawable.bg_follow_enabled)
            followText?.text = StringUtils.getFormattedString(R.string.collect)
            followText?.setTextColor(AppEnvLite.getContext().resources.getColor(ResourcesR.color.follow_text_enabled))
        } else {
            followButton?.isEnabled = false
            followButton?.isClickable = false
            followButton?.setBackgroundResource(R.drawable.bg_follow_disabled)
            followText?.setTextColor(AppEnvLite.getContext().resources.getColor(ResourcesR.color.follow_text_disabled))
            followText?.text = StringUtils.getFormattedString(R.string.collected)
        }

    }


    /**
     * Ignored in room mode. It stores followed into anchorInfo, so the next tap on the button
     * picks the opposite request.
     */
    fun updateFollowButton(followed: Boolean, change: Boolean = true) {
        if (!isUserMode) return
        anchorInfo?.followed=followed
        if (!followed) {
            followButton?.isEnabled = true
            followButton?.isClickable = true
            followButton?.setBackgroundResource(R.drawable.bg_follow_enabled)
            followText?.text = StringUtils.getFormattedString(R.string.follow)
            followText?.setTextColor(AppEnvLite.getContext().resources.getColor(ResourcesR.color.follow_text_enabled))
            // With change = true, the count moves by one to match the new state. For example, 10
            // followers becomes 11 on follow, and 11 goes back to 10 on unfollow.
            if (change) anchorInfo?.let {
                it.followers--
            }
        } else {
            followButton?.isEnabled = false
            followButton?.isClickable = false
            followButton?.setBackgroundResource(R.drawable.bg_follow_disabled)
            followText?.text = StringUtils.getFormattedString(R.string.followed)
            followText?.setTextColor(AppEnvLite.getContext().resources.getColor(ResourcesR.color.follow_text_disabled))
            if (change) anchorInfo?.let {
                it.followers++
            }
        }
        // A null anchorInfo shows a count of 0.
        updateFansCount(anchorInfo?.followers?.toLong() ?: 0L)
    }

    companion object {
        /**
         * Fires an asynchronous GET to the search click-report endpoint and ignores the response.
         * resid is left out when it is null or empty, and every caller in this class passes
         * position -1.
         */
        fun reportSearchClick(
            keyword: String?,
            type: String?,
            position: Int,
            content: String?,
            resid: String?
        ) {
            val request: HttpRequest<BaseBean> = ModelRequest<BaseBean>(HttpConstant.SEARCH.CLICK_REPORT, null)
            request.addGetParameter("keyword", keyword)
            request.addGetParameter("type", type)
            request.addGetParameter("position", position.toString())
            request.addGetParameter("content", content)
            if (!TextUtils.isEmpty(resid)) {
                request.addGetParameter("resid", resid)
            }
            HttpClient.executeAsync(request)
        }
    }
}
