/*
 * Shows a clickable gift-wall entrance inside the gift panel, with up to two item slots and a
 * skinnable background, for whichever receiver is currently chosen. After setEventSubject
 * registers it as an observer, onGiftEvent updates the receiver, a few flags (gift selected,
 * author changed, backpack open), the empty holder's height and the view's own visibility.
 * Assigning anchorBean a receiver whose uid differs calls requestGiftWallData, which stores the
 * response (or null on failure) in giftWallBean and rebinds the slots and background. A click
 * opens the bean's half or full jump URL, then asks the panel to hide and reports the click.
 */
package com.bralefen.giftnew.manager.top

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.giftnew.GiftReceiverLegacyMapper
import com.bralefen.giftnew.data.GiftWallEntranceBean
import com.bralefen.giftnew.data.GiftWallEntranceBean.GiftWallItem
import com.bralefen.giftnew.event.CloseMessagePopEvent
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEvent.TYPE
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.proom.ProomStateGetter
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import jp.wasabeef.glide.transformations.CropTransformation

class GiftWallEntrance @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : CustomConstraint(context, attrs, defStyle), GiftEventObserver, View.OnClickListener {
    /**
     * Null until setEventSubject is called; onClick then posts nothing to the panel.
     */
    private var eventSubject: GiftEventSubject? = null
    /**
     * Latest gift wall response, or null after a failed request; read by onClick and by
     * bindGiftWallInfoToViews.
     */
    var giftWallBean: GiftWallEntranceBean? = null
    var anchorBean: AuchorBean? = null
        set(value) {
            // only a different author reloads the gift wall
            val sameAuthor = TextUtils.equals(value?.uid, field?.uid)
            field = value
            if (!sameAuthor) {
                requestGiftWallData()
            }
        }
    /**
     * Set by SELECTED_GIFT and cleared by UNSELECT_GIFT; passed to isSubmitEnabled.
     */
    private var giftSelected = false
    /**
     * True only after GIFT_AUTHOR_VIEW_SELECT_AUTHOR_CHANGE carried 0.
     */
    private var authorChanged = false
    /**
     * Only changes which label the click report uses.
     */
    private var privateMessage = false
    /**
     * While true, PROOM_SELECT_USER events are ignored.
     */
    private var backpackOpen = false
    /**
     * Last height from SHOW_MULTI_MODE_GIFT, added on top of the gift view height.
     */
    private var multiModeHeight = 0
    fun setPrivateMessage(value: Boolean) {
        privateMessage = value
    }

    /**
     * Example: giftViewHeight 300 with multiModeHeight 80 gives a holder 380 high; with no
     * multi-mode event yet it stays 300.
     */
    fun updateGiftViewHeight(giftViewHeight: Int) {
        val lp = vEmptyHolder.layoutParams as? ConstraintLayout.LayoutParams
        lp?.height = giftViewHeight + multiModeHeight
        vEmptyHolder.layoutParams = lp
        requestLayout()
    }

    /**
     * A null event matches no branch and does nothing; several branches assign anchorBean, which
     * can start a reload through its setter.
     */
    override fun onGiftEvent(event: GiftEvent?) {
        when (event?.type) {
            TYPE.SHOW_MULTI_MODE_GIFT -> {
                val height = event.data as? Int
                height?.let {
                    multiModeHeight = it
                    val emptyLp = vEmptyHolder.layoutParams as? ConstraintLayout.LayoutParams
                    // This overwrites any height set by updateGiftViewHeight, e.g. 80 becomes 80
                    // plus 10dp converted to pixels; non-Int data is ignored.
                    emptyLp?.height = it + DisplayUtils.dp2px(10f)
                    vEmptyHolder.layoutParams = emptyLp
                }
            }
            // Multipk data is mapped with its selection state first, a plain bean is taken as is;
            // any other data type is ignored.
            TYPE.UPDATE_RECEIVER_GIFT_AUTHOR -> {
                val data = event.data
                if (data is MultipkGiftAuthorSelectData) {
                    data.let {
                        anchorBean = GiftReceiverLegacyMapper.toReceiverBean(data.getAuthorBean(), data.isSelected())
                        // With no usable receiver relative to the current user the entrance hides;
                        // otherwise it shows only when sending is not enabled.
                        if (GiftReceiverLegacyMapper.isReceiversEmpty(anchorBean, UserUtilsLite.getUserId())) {
                            visibility = GONE
                            return
                        }
                        visibility = if (!GiftReceiverLegacyMapper.isSubmitEnabled(this@GiftWallEntrance.anchorBean, ProomStateGetter.getInstance().isProom(), giftSelected, true)) {
                            View.VISIBLE
                        } else {
                            GONE
                        }
                    }
                } else if (data is AuchorBean) {
                    anchorBean = data
                    if (GiftReceiverLegacyMapper.isReceiversEmpty(anchorBean, UserUtilsLite.getUserId())) {
                        visibility = GONE
                        return
                    }
                    visibility = if (!GiftReceiverLegacyMapper.isSubmitEnabled(anchorBean, ProomStateGetter.getInstance().isProom(), giftSelected, false)) {
                        View.VISIBLE
                    } else {
                        GONE
                    }
                } else return
            }
            TYPE.SET_MULTIMEMBER -> {
                val data = event.data
                // True hides the entrance, false shows it; non-Boolean data changes nothing.
                if (data is Boolean) {
                    visibility = if (data) {
                        GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }
            TYPE.SELECTED_GIFT -> {
                // Visibility is decided before giftSelected is set, and shouldShowReceiverTip does
                // not take that flag.
                visibility = if (!GiftReceiverLegacyMapper.shouldShowReceiverTip(anchorBean, ProomStateGetter.isSingleLive(), ProomStateGetter.getInstance().isProom(), authorChanged)) {
                    View.VISIBLE
                } else {
                    GONE
                }
                giftSelected = true
            }
            TYPE.UNSELECT_GIFT -> {
                visibility = if (GiftReceiverLegacyMapper.isGiftAuthorEnabled(anchorBean, ProomStateGetter.isSingleLive(), ProomStateGetter.getInstance().isProom(), authorChanged)) {
                    View.VISIBLE
                } else {
                    GONE
                }
                giftSelected = false
            }
            TYPE.GIFT_AUTHOR_VIEW_SELECT_AUTHOR_CHANGE -> {
                val data = event.data as? Int
                data?.let {
                    // Any other Int sets the flag false; non-Int data leaves it as it was.
                    authorChanged = it == 0
                }
            }
            TYPE.SHOW_GIFT_PROGRESS_VIEW -> {
                // Raises this view above its siblings so the gift progress view does not cover it.
                bringToFront()
            }
            TYPE.CLICK_OPEN_BACKPACK -> {
                backpackOpen = true
            }
            TYPE.CLICK_CLOSE_BACKPACK -> {
                backpackOpen = false
            }
            TYPE.PROOM_SELECT_USER -> {
                // Ignored outside proom, for non-bean data and while the backpack is open;
                // otherwise hidden when the receiver has a fakeUid and shown whether or not a gift
                // is selected.
                if (!ProomStateGetter.getInstance().isProom()) return
                if (event.data is AuchorBean) {
                    if (backpackOpen) return
                    anchorBean = event.data as? AuchorBean
                    if (!TextUtils.isEmpty(anchorBean?.fakeUid)) {
                        visibility = GONE
                    } else if (!giftSelected) {
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.VISIBLE
                    }
                } else return
            }
            TYPE.PROOM_CLEAR_SELECT -> {
                // Hides only; the receiver and loaded wall stay.
                visibility = GONE
            }
            TYPE.PROOM_UPDATE_SELECT_USER -> {
                val data = event.data
                // Non-bean data clears the receiver; shown unless isFakeUidOther holds for the
                // current user.
                anchorBean = data as? AuchorBean
                val ready = !GiftReceiverLegacyMapper.isFakeUidOther(anchorBean, UserUtilsLite.getUserId())
                visibility = if (ready) {
                    View.VISIBLE
                } else {
                    GONE
                }
            }
            TYPE.PROOM_SELECT_ALL -> {
                val data = event.data
                // Only a true payload hides; anything else leaves both receiver and visibility
                // unchanged.
                if ((data as? Boolean) == true) {
                    visibility = GONE
                }
            }
            TYPE.SET_LIVE_AUTHOR -> {
                // Handled only outside proom, so isProom passed below is always false here; a null
                // author changes nothing.
                if (ProomStateGetter.getInstance().isProom()) return
                val author = event.data as? AuchorBean
                author?.let {
                    anchorBean = author
                    val ready = !GiftReceiverLegacyMapper.isReceiverMissing(author, ProomStateGetter.getInstance().isProom(), UserUtilsLite.getUserId())
                    visibility = if (ready) {
                        View.VISIBLE
                    } else {
                        GONE
                    }
                }
            }
            TYPE.MULTIPK_UPDATE_SELECT_USER -> {
                val data = event.data
                if (data is MultipkGiftAuthorSelectData) {
                    data.let {
                        // A missing author or a null mapped receiver stops here; otherwise the
                        // entrance is shown whether or not a gift is selected.
                        val author = data.getAuthorBean() ?: return
                        anchorBean = GiftReceiverLegacyMapper.toReceiverBean(author, data.isSelected())
                        anchorBean ?: return
                        if (!giftSelected) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.VISIBLE
                        }
                    }
                } else {
                    return
                }
            }
            TYPE.MULTIPK_CLEAR_SELECT_USER -> {
                // Clearing the receiver sends no request, and giftWallBean keeps the last
                // response.
                visibility = GONE
                anchorBean = null
            }
            TYPE.MULTIPK_SELECT_ALL -> {
                val data = event.data
                // A true payload hides but keeps the receiver; any other payload hides and clears
                // it.
                if ((data as? Boolean) == true) {
                    visibility = GONE
                    return
                }
                anchorBean = null
                visibility = GONE
            }
            else -> {}
        }
    }

    override fun getLayoutId() = R.layout.layout_gift_wall_entrance

    /**
     * Assigned in initView; reading one before that throws UninitializedPropertyAccessException.
     */
    lateinit var clContainer: ConstraintLayout
    lateinit var ivEntranceBg: ImageView
    lateinit var vEmptyHolder: View
    lateinit var ivItemBg1: ImageView
    lateinit var tvItemTextName1: TextView
    lateinit var tvItemTextNum1: TextView
    lateinit var ivItemBg2: ImageView
    lateinit var tvItemTextName2: TextView
    lateinit var tvItemTextNum2: TextView
    override fun initView() {
        clContainer = findViewById(R.id.cl_container)
        ivEntranceBg = findViewById(R.id.iv_entrance_bg)
        vEmptyHolder = findViewById(R.id.v_empty_holder)
        ivItemBg1 = findViewById(R.id.iv_item_bg1)
        tvItemTextName1 = findViewById(R.id.tv_item_text_name1)
        tvItemTextNum1 = findViewById(R.id.tv_item_text_num1)
        ivItemBg2 = findViewById(R.id.iv_item_bg2)
        tvItemTextName2 = findViewById(R.id.tv_item_text_name2)
        tvItemTextNum2 = findViewById(R.id.tv_item_text_num2)
        // Only the background image takes clicks, so onClick fires only from it.
        ivEntranceBg?.setOnClickListener(this)
    }

    fun bindItemView(index: Int, item: GiftWallItem?) {
        // Index 0 fills the first slot and every other index the second, so with three wall items
        // the second slot ends up with the third.
        val bgView = if (index == 0) ivItemBg1 else ivItemBg2
        bgView.visibility = View.VISIBLE
        val nameView = if (index == 0) tvItemTextName1 else tvItemTextName2
        nameView.visibility = View.VISIBLE
        nameView.text = item?.name
        val numView = if (index == 0) tvItemTextNum1 else tvItemTextNum2
        numView.visibility = View.VISIBLE
        val num = item?.lightNum
        val total = item?.totalNum
        // Counts render as lit over total, e.g. 3 lit of 10 shows "3/10".
        numView.text = "${num}/${total}"
    }

    private fun bindGiftWishItem(giftWallEntranceBean: GiftWallEntranceBean?) {
        // The first wish item always takes the second slot, replacing any wall item there; a null
        // or empty list, or a null first entry, leaves the slot unchanged.
        giftWallEntranceBean?.giftWishList?.let {
            if (it.isNotEmpty()) {
                val giftWallItem = it[0]
                if (giftWallItem != null) {
                    ivItemBg2?.visibility = View.VISIBLE
                    tvItemTextName2?.visibility = View.VISIBLE
                    tvItemTextName2?.text = giftWallItem.name
                    tvItemTextNum2?.visibility = View.VISIBLE
                    tvItemTextNum2?.text = "${giftWallItem.lightNum}/${giftWallItem.totalNum}"
                }
            }
        }
    }

    override fun onClick(v: View?) {
        val wishWallBtn =
            if (context is WatchesList2Activity) {
                giftWallBean?.jumpUrlHalf ?: ""
            } else {
                giftWallBean?.jumpUrlFull ?: ""
            }
        if (wishWallBtn.isNullOrEmpty()) return
        // The flag is appended with an ampersand, so it joins the URL's existing query string.
        val jumpRequest = JumpUtils.H5Inner.create("$wishWallBtn&transparent=true")
        jumpRequest.start(context)
        // Asks the gift panel to hide; the string is the event's source tag.
        eventSubject?.postEvent(GiftEvent.create(TYPE.HIDE_GIFT_VIEW, "GiftWallEntrance---onClick"))

        // 收起私信弹窗
        EventBusManager.getInstance().getBus().post(CloseMessagePopEvent())
        // The first label is the private-message one when setPrivateMessage(true) was called,
        // otherwise a gift-panel label suffixed by room kind, checking proom first, then single
        // live, then the default; the second label only distinguishes proom from everything else.
        FinderEventsManager.reportGiftWallEntranceClick("${if (privateMessage) "私信礼物面板" else "礼物面板_${if (ProomStateGetter.getInstance().isProom()) "交友" else if (ProomStateGetter.isSingleLive()) "个播" else "秀场"}"}",
            "${if (ProomStateGetter.getInstance().isProom()) "交友" else "秀场"}")
    }

    fun setEventSubject(eventSubject: GiftEventSubject?) {
        this.eventSubject = eventSubject
        // Registers this view so it starts receiving onGiftEvent.
        this.eventSubject?.addObserver(this)
    }

    fun requestGiftWallData() {
        // Without a receiver nothing is requested and the current slots stay as they are.
        if (anchorBean == null) return
        val requestListener = object : ModelRequestListener<GiftWallEntranceBean> {
            override fun onResponse(response: GiftWallEntranceBean?) {
                giftWallBean = response
                bindGiftWallInfoToViews()
            }

            // On failure the previous giftWallBean is dropped and the views are rebound empty.
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: GiftWallEntranceBean?) {
                giftWallBean = null
                bindGiftWallInfoToViews()
            }

            // Left empty; results are handled only in onResponse and onFailure.
            override fun onAsyncResponse(bean: GiftWallEntranceBean?) {
            }

        }
        val params: MutableMap<String, String> = HashMap()
        // A receiver without uid is sent as an empty author value.
        params["author"] = anchorBean?.uid ?: ""
        params["getIcon"] = "false"
        val url = HttpUtils.buildUrl(HttpConstant.WALLET.GIFT_WALL_INFO, params)
        HttpClient.executeAsync(ModelRequest(1, url, requestListener))
    }

    private fun bindGiftWallInfoToViews() {
        // Both slots are hidden first because bindItemView only ever shows views. The first stays
        // hidden only when the wall list is empty. The second stays hidden only when the wall list
        // has fewer than two items and there is no wish item.
        ivItemBg1.visibility = View.GONE
        tvItemTextName1.visibility = View.GONE
        tvItemTextNum1.visibility = View.GONE
        ivItemBg2.visibility = View.GONE
        tvItemTextName2.visibility = View.GONE
        tvItemTextNum2.visibility = View.GONE
        giftWallBean?.giftWallList?.forEachIndexed { index, giftWallItem -> bindItemView(index, giftWallItem) }
        bindGiftWishItem(giftWallBean)
        // Deferred with post so the crop uses the image view's width and height at that later
        // point rather than at bind time.
        post {
            // Falls back to the bundled drawable when there is no skin URL; otherwise the skin URL
            // is loaded.
            val bgUrl = if (TextUtils.isEmpty(giftWallBean?.giftWallBgSkinGiftPanelUrl)) {
                R.drawable.bg_gift_wall_entrance
            } else {
                giftWallBean?.giftWallBgSkinGiftPanelUrl
            }
            // The bitmap is cropped to the view's size keeping its top, then only the two bottom
            // corners are rounded by 5dp.
            GlideImageLoader.getInstance().loadBitmap(bgUrl, ivEntranceBg.context, MultiTransformation<Bitmap>(
                CropTransformation(ivEntranceBg.width, ivEntranceBg.height, CropTransformation.CropType.TOP),
                GranularRoundedCorners(0f, 0f, DisplayUtils.dp2px(5f).toFloat(), DisplayUtils.dp2px(5f).toFloat())
            ), object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    ivEntranceBg.setImageBitmap(resource)
                }

                // Does nothing, so the last bitmap stays on the image view after the request is
                // cleared.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }
}
