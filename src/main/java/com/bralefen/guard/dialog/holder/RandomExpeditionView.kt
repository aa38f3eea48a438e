/*
 * A dialog panel drives a random expedition through three stages: choosing and paying for one of
 * up to three gift tiers, watching an ongoing invasion, and an ended invasion that users can join.
 * Construction inflates the layout, binds the child views, shows the loading view and then
 * requests the invasion info and the scrolling notices. The info result either binds the gift
 * configs in the info stage or requests the invasion detail, which fills the progress list and
 * picks the ongoing or ended stage. Payment, joining and main-thread EventBus chat events then
 * move the stages forward, and each stage swaps the background image and a looping H264 banner
 * drawn into a render surface.
 */
package com.bralefen.guard.dialog.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.detail.gift.GiftSendManager
import com.bralefen.guard.dialog.ExpeditionListListener
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.dialog.yuanzheng.AwardItemDecoration
import com.bralefen.guard.dialog.yuanzheng.OnGongItemData
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionAwardAdapter
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionConfig
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionGiftInfo
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionGiftItemView
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionOnGongDescAdapter
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionOnGongParams
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionOnGongUseCase
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionRewardInfo
import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionUseCase
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionChatMessage
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionEntity
import com.bralefen.guard.dialog.yuanzheng.bean.RandomExpeditionInvadeMessage
import com.bralefen.guard.dialog.yuanzheng.notice.RandomExpeditionNoticeView
import com.bralefen.guard.view.ArenaAwardDetailView
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.resources.R as ResourcesR
import com.bralefen.resources.popup.ALIGN
import com.bralefen.resources.popup.HJViewPopup
import com.bralefen.resources.popup.Position
import com.bralefen.resources.popup.TooltipView
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.video_render.widget.H264Widget
import com.bralefen.views.AutoScrollRecyclerView
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import com.bralefen.views.recyclerview.CustomMarginItemDecoration
import com.bralefen.wallet.WalletManager
import com.prinono.zego.NobleInvisibleHelper

import java.util.ArrayList
import java.util.LinkedList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Built only in code, with the anchor id, the user id and the random type that payment sends. Its
 * own ConstraintLayout is the root for the inflated layout.
 */
@SuppressLint("ViewConstructor")
class RandomExpeditionView(
    context: Context,
    private val authorId: String?,
    private val userId: String?,
    private val randomType: Int
) : ConstraintLayout(context), View.OnClickListener {
    private val tag = this.javaClass.simpleName
    private val giftSendManager = GiftSendManager()
    /**
     * Holds the three gift item views in the order giftItem1, giftItem2, giftItem3. bindConfigList
     * uses the same index to pair each view with its config.
     */
    private val giftItemViews = ArrayList<RandomExpeditionGiftItemView>()
    /**
     * Alpha animation that fades the old banner out. It is cancelled before a new fade starts and
     * on detach.
     */
    private var fadeAnimator: ViewPropertyAnimator? = null
    /**
     * Alpha animation that fades a new banner in. The banner widget is created when this animation
     * starts.
     */
    private var pulseAnimator: ViewPropertyAnimator? = null
    private var listener: ExpeditionListListener? = null
    /**
     * Banner widget that is playing now, or null. Replacing or detaching removes it from
     * VideoRenderEngine first.
     */
    private var widget: H264Widget? = null
    /**
     * Banner shown in the ended stage. The info and ongoing stages use bannerRight.
     */
    private var bannerLeft: String? = null
    private var bannerRight: String? = null
    /**
     * Last banner URL that was played. showBanner skips a URL equal to this, so switching stages
     * that share a banner does not restart it.
     */
    private var lastUrl: String? = null
    private var tooltip: TooltipView? = null
    /**
     * Config of the selected gift tier. bindConfig must set it before sendGift reads its id,
     * amount and invadeNum.
     */
    private lateinit var currentData: RandomExpeditionConfig
    /**
     * Total count for the progress text, taken from the payment config or the invasion detail.
     * Chat events reuse it as the total.
     */
    private var invadeNum = 0

    private val useCase = RandomExpeditionUseCase(userId, authorId)
    /**
     * Number of units sent with each payment. Nothing shown here changes it from 1.
     */
    private var quantity = 1

    private val onGongDescAdapter = RandomExpeditionOnGongDescAdapter()
    private val marginDecoration = CustomMarginItemDecoration(
        Resource.dpToPx(15),
        Resource.dpToPx(8),
        Resource.dpToPx(15),
        0
    )

    private val onGongUseCase = RandomExpeditionOnGongUseCase()

    private var loadingView: ViewLoading? = null
    private var errorView: ViewError? = null


    private var noticeIcon: ImageView? = null
    private var noticeText: TextView? = null

    init {
        // EventBus throws if the same subscriber registers twice, so registration is guarded. It
        // also happens on each attach, so a view that is detached and then reattached keeps
        // getting chat events.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }

        // Inflating into this view as root must happen before the property initializers below,
        // which call findViewById. Kotlin runs initializers and init blocks in declaration order.
        LayoutInflater.from(context).inflate(R.layout.layout2131624605, this, true).also {
            loadingView = findViewById(R.id.viewIdWC)
            loadingView?.setBackgroundColor(Color.TRANSPARENT)
            errorView = findViewById(R.id.viewIdRe)
            errorView?.setBackgroundResource(R.drawable.errorBackground)

            noticeIcon = findViewById(R.id.noticeIcon)
            noticeText = findViewById(R.id.noticeText)
        }
    }

    private val renderView: RenderTextureView = findViewById(R.id.viewIdZM)
    /**
     * Content starts invisible and appears only when showContent runs. A tap on empty content area
     * closes the award detail popup.
     */
    private val contentLayout: ConstraintLayout = findViewById<ConstraintLayout>(R.id.expeditionContent).apply {
        visibility = View.INVISIBLE
        setOnClickListener { hideAwardDetail() }
    }

    /**
     * Placed after contentLayout is assigned because showLoading writes to it. Called from the
     * first init block, it would touch an unassigned property.
     */
    init {
        // 显示loading
        showLoading()
    }

    private val bgImage: ImageView = findViewById(R.id.expeditionBg)
    private val countText: TextView = findViewById(R.id.expeditionCount)
    private val infoIcon: ImageView = findViewById(R.id.expeditionInfoIcon)
    /**
     * A tap on an award item opens the shared award detail view for that reward.
     */
    private val awardAdapter = RandomExpeditionAwardAdapter(context).apply {
        setListener(object : RandomExpeditionAwardAdapter.OnItemClickListener {
            override fun onItemClick(awardInfo: RandomExpeditionRewardInfo) {
                showAwardDetail(awardInfo)
            }
        })
    }
    /**
     * The touch listener only closes the award detail when a finger lifts. It returns false so the
     * list still scrolls and handles item clicks.
     */
    private val awardList: RecyclerView = findViewById<RecyclerView>(R.id.awardList).apply {
        setOnTouchListener { view, event ->
            onAwardTouch(view, event)
        }
        setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        adapter = awardAdapter
        addItemDecoration(AwardItemDecoration())
    }
    /**
     * Clearing first makes sure this view sits at index 0, with the next two views added after it.
     */
    private val firstGiftView = findViewById<RandomExpeditionGiftItemView>(R.id.giftItem1)!!.apply {
        giftItemViews.clear()
        giftItemViews.add(this)
    }
    private val secondGiftView = findViewById<RandomExpeditionGiftItemView>(R.id.giftItem2)!!.apply {
        giftItemViews.add(this)

    }
    private val thirdGiftView = findViewById<RandomExpeditionGiftItemView>(R.id.giftItem3)!!.apply {
        giftItemViews.add(this)
    }
    /**
     * The title doubles as the pay button: onClick routes taps on it to the invisible-mode dialog
     * and then to sendGift.
     */
    private val titleText = findViewById<TextView>(R.id.expeditionTitle).apply {
        setOnClickListener(this@RandomExpeditionView)
    }
    private val ruleText: TextView = findViewById<TextView>(R.id.expeditionRule).apply {
        val simpleString = StringUtils.getString(R.string.expeditionRuleText)
        val ss = SpannableString(simpleString)
        // Only characters 20 through 23 of the rule string are clickable and underlined. A tap
        // opens the expedition list through the listener and hides the award detail.
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.showExpeditionList()
                awardDetailView?.visibility = View.GONE
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }

        }, 20, 24, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        text = ss
        // LinkMovementMethod is what makes the ClickableSpan react to taps.
        movementMethod = LinkMovementMethod.getInstance()
    }
    private var awardDetailView: ArenaAwardDetailView? = findViewById<ArenaAwardDetailView>(R.id.awardDetail).apply {
        setOnClickListener { hideAwardDetail() }
    }
    private var onGongList: AutoScrollRecyclerView? = findViewById<AutoScrollRecyclerView>(R.id.onGongList).apply {
        adapter = onGongDescAdapter
        addItemDecoration(marginDecoration)
    }
    private val actionButton: TextView = findViewById<TextView>(R.id.expeditionAction).apply {
        setOnClickListener(this@RandomExpeditionView)
    }

    private val spacer: Space = findViewById(R.id.viewIdXV)

    private var noticeView: RandomExpeditionNoticeView? = findViewById(R.id.expeditionNotice)

    /**
     * Runs last so that every view the callbacks touch is already bound.
     */
    init {
        fetchInvadeInfo()
        fetchNotices()
    }

    /**
     * Joins the anchor's invasion. Only a response whose data.isSuccess is true acts; a missing
     * flag counts as false and changes nothing. On success the progress list is cleared and its
     * auto scroll stopped, the ongoing stage is shown, and the info is fetched again, which goes
     * on to refill the list from the invasion detail.
     */
    private fun join() {
        VirtualGuardNet.join(authorId!!, object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                val dataObj = response?.optJSONObject("data")
                val isSuccess = dataObj?.optBoolean("isSuccess") ?: false
                if (isSuccess) {
                    onGongDescAdapter.clear()
                    applyState(RandomExpeditionState.INVADE_ONGOING)
                    onGongList?.stopAutoScroll()
                    fetchInvadeInfo()
                }
            }

            override fun onFailure(
                httpError: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {
                // Shows the server message when there is one, otherwise a fixed failure text.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(context, msg)
                } else {
                    ToastUtils.showToast(context, "参与失败")
                }
            }

        })
    }

    /**
     * Shows or removes the ended stage: the progress list, the join button and the spacer. GONE
     * frees their space. When shown, the notice icon is pinned to the top-right corner of the join
     * button.
     */
    private fun setEndVisible(state: Boolean) {
        val visible = if (state) View.VISIBLE else View.GONE
        onGongList?.visibility = visible
        actionButton.visibility = visible
        spacer.visibility = visible
        if (state) {
            val set = ConstraintSet()
            set.clone(contentLayout)
            set.connect(R.id.noticeIcon, ConstraintSet.TOP, R.id.expeditionAction, ConstraintSet.TOP)
            set.connect(R.id.noticeIcon, ConstraintSet.RIGHT, R.id.expeditionAction, ConstraintSet.RIGHT)
            set.applyTo(contentLayout)
        }
    }

    /**
     * Shows or hides the info stage: the tier views, the award list, the title and the rule text.
     * INVISIBLE keeps the layout space. When shown, the notice icon is pinned to the top-right
     * corner of the title.
     */
    private fun setInfoVisible(state: Boolean) {
        val visible = if (state) View.VISIBLE else View.INVISIBLE
        infoIcon.visibility = visible
        awardList.visibility = visible
        firstGiftView.visibility = visible
        secondGiftView.visibility = visible
        thirdGiftView.visibility = visible
        titleText.visibility = visible
        titleText.visibility = visible
        ruleText.visibility = visible
        if (state) {
            val set = ConstraintSet()
            set.clone(contentLayout)
            set.connect(R.id.noticeIcon, ConstraintSet.TOP, R.id.expeditionTitle, ConstraintSet.TOP)
            set.connect(R.id.noticeIcon, ConstraintSet.RIGHT, R.id.expeditionTitle, ConstraintSet.RIGHT)
            set.applyTo(contentLayout)
        }
    }

    /**
     * Shows or hides the progress list for the ongoing stage. Showing it also hides the double-exp
     * notice, so the notice only stays in the other stages.
     */
    private fun setOngoingVisible(state: Boolean) {
        val visible = if (state) View.VISIBLE else View.INVISIBLE
        onGongList?.visibility = visible
        if (state) {
            noticeIcon?.visibility = View.GONE
            noticeText?.visibility = View.GONE
        }
    }

    private fun hideAwardDetail() {
        awardDetailView?.visibility = View.GONE
    }

    private fun onAwardTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && view is RecyclerView) {
            awardDetailView?.visibility = View.GONE
        }
        return false
    }

    /**
     * Pays for the selected tier after checking the user's wallet balance against the tier amount.
     * A short balance opens the no-balance dialog and sends no request.
     */
    private fun sendGift() {
        // 硬币不足
        if (currentData.amount > WalletManager.getBalance(UserUtilsLite.getUserId())) {
            giftSendManager.showNoBalanceDialog(context, R.string.balanceNotEnough)
            return
        }
        VirtualGuardNet.pay(
            currentData.id,
            currentData.amount,
            authorId!!,
            quantity,
            randomType,
            object : JsonRequestListener {
                override fun onFailure(
                    httpError: HttpError?,
                    errno: Int,
                    msg: String?,
                    jsonObject: JSONObject?
                ) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(context, msg)
                    } else {
                        ToastUtils.showToast(context, "支付失败")
                    }
                }

                // A non-null response switches to the ongoing stage and starts the progress at 1
                // of the tier's invadeNum. For example, invadeNum 5 gives the progress string
                // filled with 1 and 5. If data is present, its time, message and level become the
                // first entry of the progress list and the tier tooltip is closed.
                override fun onResponse(response: JSONObject?) {
                    if (response != null) {
                        applyState(RandomExpeditionState.INVADE_ONGOING)
                        setBgImage(ResourcesR.drawable.expeditionOngoingBg)
                        invadeNum = currentData.invadeNum
                        countText.text = StringUtils.getString(R.string.invadeProgress, 1, invadeNum)
                        val dataObj = response.optJSONObject("data")
                        if (dataObj != null) {
                            tooltip?.dismiss()
                            val time = dataObj.optString("time")
                            val message = dataObj.optString("message")
                            val level = dataObj.optInt("level")
                            val t = OnGongItemData(time ?: "", message ?: "", level)
                            onGongList?.let {
                                onGongDescAdapter.addItem(t, it)
                            }
                        }
                    } else {
                        ToastUtils.showToast(context, "支付失败")
                    }
                }
            })
    }

    private fun setGiftSelected(isGift1: Boolean, isGift2: Boolean, isGift3: Boolean) {
        firstGiftView.isSelected = isGift1
        secondGiftView.isSelected = isGift2
        thirdGiftView.isSelected = isGift3
    }

    /**
     * The -1 width and height arguments are passed to GlideImageLoader with the CenterCrop fit.
     */
    private fun setBgImage(resId: Int) {
        GlideImageLoader.getInstance().loadImageResource(
            resId,
            bgImage,
            GlideImageLoader.ImageFitType.CenterCrop,
            -1,
            -1
        )
    }

    /**
     * Each stage hides the other groups before showing its own, and the order matters because the
     * ongoing and ended stages share onGongList. In INVADE_ONGOING, setEndVisible(false) makes the
     * list GONE and setOngoingVisible(true) then shows it again. In INVADE_END the list is made
     * INVISIBLE and setEndVisible(true) then shows it. Reversing either pair would leave the list
     * hidden.
     */
    private fun applyState(state: RandomExpeditionState) {
        when (state) {
            RandomExpeditionState.INVADE_INFO -> {
                setOngoingVisible(false)
                setEndVisible(false)
                setInfoVisible(true)
                setBgImage(ResourcesR.drawable.expeditionInfoBg)
                showBanner(bannerRight)
            }

            RandomExpeditionState.INVADE_ONGOING -> {
                setInfoVisible(false)
                setEndVisible(false)
                setOngoingVisible(true)
                setBgImage(ResourcesR.drawable.expeditionOngoingBg)
                showBanner(bannerRight)
            }

            RandomExpeditionState.INVADE_END -> {
                setInfoVisible(false)
                setOngoingVisible(false)
                setEndVisible(true)
                setBgImage(ResourcesR.drawable.expeditionEndBg)
                showBanner(bannerLeft)
            }
        }
    }

    /**
     * Fades the current banner view to alpha 0. When the fade ends, the old widget is removed and
     * pulseView starts the new URL on the same surface.
     */
    private fun fadeOut(view: View?, duration: Long, url: String, surface: TargetScreenSurface) {
        fadeAnimator?.cancel()
        fadeAnimator = view?.animate()?.alpha(0f)?.setDuration(duration)?.setListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                VideoRenderEngine.removeWidget(widget, true)
                widget = null
                pulseView(view, url, surface)
            }
        })
    }

    /**
     * Left values go to the failure handler and right values to setRandomInvadeInfo.
     */
    private fun handleInvadeInfo(either: Either<Failure, RandomExpeditionEntity>) {
        either.fold(::handleInvadeInfoFailure, ::setRandomInvadeInfo)
    }

    /**
     * Failures show the error view, which reloads when tapped.
     */
    private fun handleInvadeInfoFailure(failure: Failure) {
        showError()
    }

    /**
     * Posted to the UI thread so the use-case callback can call it. It hides content and loading
     * and shows the error view.
     */
    private fun showError() {
        JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
            override fun onComplete(result: Any?) {
                contentLayout.visibility = View.INVISIBLE
                loadingView?.visibility = View.INVISIBLE
                errorView?.visibility = View.VISIBLE
                errorView?.setOnClickListener { fetchInvadeInfo() }
            }
        })
    }

    /**
     * Stores both banners, using "" when one is missing (showBanner ignores empty URLs), and shows
     * the double-exp notice only when its text is non-empty. If an invasion is running, the detail
     * request decides the stage. Otherwise the use case's configs are bound and the info stage is
     * shown.
     */
    private fun setRandomInvadeInfo(entity: RandomExpeditionEntity) {
        JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
            override fun onComplete(result: Any?) {
                bannerLeft = entity.invadeBannerLeft ?: ""
                bannerRight = entity.invadeBannerRight ?: ""

                if (!TextUtils.isEmpty(entity.doubleExpNotice)) {
                    noticeText?.text = entity.doubleExpNotice
                    noticeIcon?.visibility = View.VISIBLE
                    noticeText?.visibility = View.VISIBLE
                } else {
                    noticeIcon?.visibility = View.GONE
                    noticeText?.visibility = View.GONE
                }
                if (entity.invade) {// 入侵中
                    requestInvadeDetail()
                } else {
                    bindConfigList(useCase.configs)
                    applyState(RandomExpeditionState.INVADE_INFO)
                    showContent()
                }
            }

        })
    }

    /**
     * alphaBy(1f) raises alpha by 1 from wherever it is now. Callers first bring it to 0, either
     * through setAlpha or through fadeOut, so it ends at 1 over 2000 ms. The new H264 widget fills
     * the whole surface in CLIP mode and is added as the animation starts.
     */
    private fun pulseView(view: View?, url: String, surface: TargetScreenSurface) {
        pulseAnimator?.cancel()

        pulseAnimator = view?.animate()?.alphaBy(1f)?.setDuration(2000)?.setListener(object :
            AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                val newWidget = H264Widget(url)
                VideoRenderEngine.addWidget(
                    newWidget,
                    surface,
                    Rect(0, 0, surface.getWidth(), surface.getHeight()),
                    DisplayMode.CLIP
                )
                widget = newWidget
            }
        })
    }

    /**
     * Closes any open tooltip. The new one is posted so that it is placed after the gift view has
     * been laid out.
     */
    private fun showTooltip(selectGiftView: RandomExpeditionGiftItemView) {
        tooltip?.dismiss()
        selectGiftView.post {
            showPopup(selectGiftView)
        }
    }

    /**
     * The tooltip sits above the gift view and shows that tier's message. It can be as wide as the
     * screen and closes by itself after 5000 ms.
     */
    private fun showPopup(view: RandomExpeditionGiftItemView) {
        tooltip = HJViewPopup.create(view)
            .text(view.giftInfo?.message)
            .backgroundColor(resources.getColor(ResourcesR.color.tooltipBackground))
            .delay(0L)
            .align(ALIGN.CENTER)
            .autoDismiss(true, 5000L)
            .position(Position.TOP)
            .maxWidth(DisplayUtils.getScreenWidth())
            .textSize(1, 12f)
            .show(this, false)
    }

    /**
     * showContent, showError and showLoading each show exactly one of content, loading and error
     * and hide the other two.
     */
    private fun showContent() {
        contentLayout.visibility = View.VISIBLE
        loadingView?.visibility = View.INVISIBLE
        errorView?.visibility = View.INVISIBLE
    }

    /**
     * The loading view stays up until showInvadeDetailMessage runs. A failure shows the error view.
     */
    private fun requestInvadeDetail() {
        val params = RandomExpeditionOnGongParams(authorId!!)
        showLoading()
        onGongUseCase.execute(params, ::handleInvadeMessage)
    }

    private fun handleInvadeMessage(either: Either<Failure, RandomExpeditionInvadeMessage>) {
        either.fold(::handleInvadeMessageFailure, ::showInvadeDetailMessage)
    }

    private fun handleInvadeMessageFailure(failure: Failure) {
        showError()
    }

    /**
     * Runs on the UI thread. It appends every past progress entry, picks the ongoing or ended
     * stage from endInvade, and writes the progress as currentNum of invadeNum. The total is kept
     * so that later chat events can reuse it.
     */
    private fun showInvadeDetailMessage(message: RandomExpeditionInvadeMessage) {
        JobWorker.submitOnUiThread(object : JobWorker.Task<Any?>() {
            override fun onComplete(result: Any?) {
                showContent()
                message.onGongingMessageList.forEach {
                    val t = OnGongItemData(it.time ?: "", it.message ?: "", it.level)
                    onGongList?.let { recycler -> onGongDescAdapter.addItem(t, recycler) }
                }

                if (!message.endInvade) {
                    applyState(RandomExpeditionState.INVADE_ONGOING)
                } else {
                    applyState(RandomExpeditionState.INVADE_END)
                }
                countText.text = StringUtils.getString(
                    R.string.invadeProgress,
                    message.currentNum,
                    message.invadeNum
                )
                invadeNum = message.invadeNum
                showContent()
            }

        })
    }

    private fun showLoading() {
        contentLayout.visibility = View.INVISIBLE
        loadingView?.visibility = View.VISIBLE
        errorView?.visibility = View.INVISIBLE
    }

    /**
     * An empty awardInfo clears the previous award list.
     */
    fun bindConfig(config: RandomExpeditionConfig) {
        // The field is assigned here as well as in onClick, so bindConfigList also leaves a tier
        // ready to pay.
        currentData = config
        // Returns the award list to its first item, so a new tier does not open partway through
        // the list.
        awardList.scrollToPosition(0)
        GlideImageLoader.getInstance().loadImage(
            config.topImage,
            bgImage,
            GlideImageLoader.ImageFitType.CenterCrop,
            -1,
            -1
        )
        this.countText.text = ""
        // The title text is built from the tier amount and its button message.
        this.titleText.text =
            StringUtils.getString(R.string.payButtonText, config.amount.toString(), config.buttonMessage)
        awardAdapter.setDatas(config.awardInfo)
    }

    /**
     * The list must hold one to three configs: giftItemViews has three slots and the first config
     * is read directly. The first tier is marked selected, gets the tooltip and becomes
     * currentData. The gift click listeners are only attached here.
     */
    fun bindConfigList(randomExpeditionConfigList: List<RandomExpeditionConfig>) {
        randomExpeditionConfigList.forEachIndexed { index, randomExpeditionConfig ->
            val info = RandomExpeditionGiftInfo(
                randomExpeditionConfig.name,
                randomExpeditionConfig.icon,
                randomExpeditionConfig.amount.toString(),
                randomExpeditionConfig.message
            )
            if (index == 0) {
                giftItemViews[index].bind(info, true)
                showTooltip(firstGiftView)
            } else {
                giftItemViews[index].bind(info, false)
            }
        }
        bindConfig(randomExpeditionConfigList[0])
        firstGiftView.setOnClickListener(this)
        secondGiftView.setOnClickListener(this)
        thirdGiftView.setOnClickListener(this)
    }

    fun setDismissListener(dismissListener: ExpeditionListListener) {
        listener = dismissListener
    }

    /**
     * Shows the loading view and asks the use case for the invasion info. The error view also
     * calls this to retry.
     */
    fun fetchInvadeInfo() {
        showLoading()
        useCase.execute(null, ::handleInvadeInfo)
    }

    fun showAwardDetail(awardInfo: RandomExpeditionRewardInfo) {
        awardDetailView?.run {
            setContent(awardInfo.icon, awardInfo.name, awardInfo.message)
            visibility = View.VISIBLE
        }
    }

    /**
     * Plays a URL only if it is non-empty and differs from lastUrl. For example, with lastUrl "a",
     * a call with "a" does nothing, while "b" fades out the old widget before pulsing in the new
     * one. With no widget yet, alpha is set to 0 and the pulse starts directly.
     */
    fun showBanner(url: String?) {
        if ((TextUtils.isEmpty(lastUrl) || !TextUtils.equals(lastUrl, url)) && !url.isNullOrEmpty()) {
            val surface = renderView.getTargetSurface()
            if (widget != null) {
                fadeOut(renderView, 2000, url, surface)
            } else {
                renderView.setAlpha(0f)
                pulseView(renderView, url, surface)
            }
            lastUrl = url
        }
    }

    /**
     * Any click first closes the award detail. Each gift id selects the config at the matching
     * index, 0 to 2, which relies on the use case holding at least that many configs.
     */
    override fun onClick(v: View?) {
        awardDetailView?.visibility = View.GONE
        v?.run {
            when (id) {
                R.id.giftItem1 -> {
                    setGiftSelected(true, false, false)
                    val config = useCase.configs[0]
                    currentData = config
                    bindConfig(config)
                    showTooltip(firstGiftView)
                }
                R.id.giftItem2 -> {
                    setGiftSelected(false, true, false)
                    val config = useCase.configs[1]
                    currentData = config
                    bindConfig(config)
                    showTooltip(secondGiftView)

                }
                R.id.giftItem3 -> {
                    setGiftSelected(false, false, true)
                    val config = useCase.configs[2]
                    currentData = config
                    bindConfig(config)
                    showTooltip(thirdGiftView)

                }
                R.id.expeditionTitle -> {
                    // Both OK and Ignore in the invisible-mode dialog go on to payment; Cancel
                    // does nothing.
                    NobleInvisibleHelper.getInstance()
                        .showDialog(this@RandomExpeditionView.context, object : NobleInvisibleHelper.InvisibleDialogCallBack {
                            override fun onInvisibleDialogOK() {
                                sendGift()
                            }

                            override fun onInvisibleDialogIgnore() {
                                sendGift()
                            }

                            override fun onInvisibleDialogCancel() {
                            }

                        })
                }
                R.id.expeditionAction -> {
                    join() //参与
                }
            }
        }
    }

    /**
     * The matching unregister in onDetachedFromWindow keeps the subscription tied to the window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    /**
     * Besides unregistering, detaching removes the banner widget from the render engine, cancels
     * both banner animations and stops the list auto scroll.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        widget?.let {
            VideoRenderEngine.removeWidget(it, true)
            widget = null
        }
        fadeAnimator?.cancel()
        pulseAnimator?.cancel()
        onGongList?.stopAutoScroll()
    }

    /**
     * Chat events arrive on the main thread. Each adds a progress entry, with the list passed as
     * null, and then restarts auto scroll. The event's invadeNum fills the first slot of the
     * progress text and the stored total fills the second. invadeEnd switches to the ended stage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(invadeMessage: RandomExpeditionChatMessage) {
        val t = OnGongItemData(
            invadeMessage.time ?: "",
            invadeMessage.message ?: "",
            invadeMessage.level
        )
        onGongList?.let {
            onGongDescAdapter.addItem(t, null)// 更新数据
            it.startAutoScroll(it)
        }
        countText.text = StringUtils.getString(
            R.string.invadeProgress,
            invadeMessage.invadeNum,
            invadeNum
        )
        if (invadeMessage.invadeEnd) { // 结束
            applyState(RandomExpeditionState.INVADE_END)
        }
    }

    /**
     * Collects the non-empty strings from the data array and passes them to the notice view only
     * when at least one is left. Failures are ignored, so the notice view keeps whatever it had.
     */
    fun fetchNotices() {
        VirtualGuardNet.getNotices(object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                if (response != null) {
                    val array = response.optJSONArray("data")
                    val list = LinkedList<String>().apply {
                        if (array!= null) {
                            for (index in 0 until array.length()) {
                                val str = array.optString(index)
                                if (!str.isNullOrEmpty()) {
                                    add(str)
                                }
                            }
                        }
                    }
                    if (list.isNotEmpty()) {
                        noticeView?.setNotices(list)
                    }
                }
            }

            override fun onFailure(
                httpError: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {

            }

        })
    }

    companion object {
        private var currentState: RandomExpeditionState = RandomExpeditionState.INVADE_INFO

    }
}
