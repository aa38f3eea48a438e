/*
 * Shows up to two PK anchors as circular avatars and lets the viewer pick which one a gift goes
 * to. setAuthorList copies the given list, makes sure an entry is selected (falling back to the
 * anchor passed in, matched by uid), then restyles both slots. Tapping an avatar flips the
 * selected flags and calls setAuthorList again on a copy of the list. The selected slot records
 * currentAuthor and sendToView, which bindGiftModel and clearGiftModel use to rewrite the "send
 * to" label. The host hears about selection and detail taps through CallBack, and following an
 * anchor goes through UserNetHelper and hides that slot's follow button on success.
 */
package com.bralefen.detail.gift.views

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.model.GiftCustomRepeatBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean
import com.prinono.zego.bean.LinkPkGetPkInfoBean

/**
 * 礼物 pk场次
 */
class GiftAuthorListView(context: Context, attributeSet: AttributeSet)
    : RelativeLayout(context, attributeSet) {

    init {
        // Inflation must come first because Kotlin runs init blocks and property initializers in
        // declaration order, and the non-null findViewById fields below would fail on an empty
        // layout.
        View.inflate(context, R.layout.gift_auchor_layout, this)
    }

    /**
     * Views for the first slot, index 0 of pkInfoList; the group starting at selectLayout2 mirrors
     * it for index 1.
     */
    private val selectLayout1: View = findViewById(R.id.gift_port_pk_select_layout)
    private val selectIcon1: SimpleDraweeView = findViewById(R.id.pk_select_icon)
    private val selectText1: TextView = findViewById(R.id.pk_select_text)
    private val followButton1: Button = findViewById(R.id.pk_follow)
    private val detailButton1: Button = findViewById(R.id.pk_detail)

    private val selectLayout2: View = findViewById(R.id.gift_port_pk_select_layout2)
    private val selectIcon2: SimpleDraweeView = findViewById(R.id.pk_select_icon2)
    private val selectText2: TextView = findViewById(R.id.pk_select_text2)
    private val followButton2: Button = findViewById(R.id.pk_follow2)
    private val detailButton2: Button = findViewById(R.id.pk_detail2)

    /**
     * Working copy of the PK entries; their selected and followed flags are changed in place by
     * the click handlers and the follow callback.
     */
    val pkInfoList = java.util.ArrayList<LinkPkGetPkInfoBean.ContextBean.PkinfoBean>()

    fun setAuthorList(authorList: List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean>, author: AuchorBean) {

        // The click handlers pass ArrayList(pkInfoList), a copy, because passing pkInfoList itself
        // would leave it empty after clear() and before addAll.
        pkInfoList.clear()
        pkInfoList.addAll(authorList)

        var selected = false
        for (bean in pkInfoList) {
            if (bean.selected) {
                selected = true
                break
            }
        }
        // Only when no entry is already flagged, every entry whose uid equals author.uid is
        // marked; with uids A and B and author B, the second slot is chosen. If nothing matches,
        // both slots render unselected.
        if (!selected) {//默认选中传入的主播
            for (bean in pkInfoList) {
                if (TextUtils.equals(bean.uid, author.uid)) {
                    bean.selected = true
                    currentAuthor = bean.auchorBean
                }
            }
        }

        // With zero or one entry no slot is restyled, so the views keep whatever state they had
        // before.
        if (pkInfoList.size > 1) {

            pkInfoList.forEachIndexed { index, pkinfoBean ->
                val roundingParams = RoundingParams().also {
                    it.setRoundAsCircle(true)
                    it.setBorderWidth(DisplayUtils.dip2px(2f).toFloat())
                }
                when (index) {
                    0 -> {
                        FrescoImageLoader.getInstance().loadImage(selectIcon1, pkinfoBean.auchorBean?.avatar)
                        selectIcon1.setOnClickListener {
                            // Selection is exclusive between the two slots. Calling setAuthorList
                            // again redraws both from the new flags, and the selected branch fires
                            // onSelected again. sendToView is set first so the rebind calls in
                            // that redraw already target this slot's label.
                            pkInfoList[0].selected = true
                            pkInfoList[1].selected = false
                            currentAuthor = pkinfoBean.auchorBean
                            sendToView = selectText1
                            setAuthorList(ArrayList(pkInfoList), author)
                        }
                        selectIcon1.isSelected = pkinfoBean.selected
                        // This refresh reads sendToView as it stands, before this slot's selected
                        // branch below assigns it.
                        if (giftModel == null) {
                            clearGiftModel()
                        } else {
                            bindGiftModel(giftModel!!)
                        }
                        detailButton1.setOnClickListener {
                            mCallBack?.onShowDetail(pkinfoBean.auchorBean)
                        }
                        // The selected slot gets a border, a dark rounded background, the label
                        // and the detail button. The follow button shows only while the anchor is
                        // not yet followed.
                        if (pkinfoBean.selected) {
                            currentAuthor = pkinfoBean.auchorBean
                            sendToView = selectText1
                            mCallBack?.onSelected(pkinfoBean)
                            roundingParams.setBorderColor(if (pkinfoBean.no == 1) context.resources.getColor(R.color.text_pink_bingbing) else Color.parseColor(""))
                            selectIcon1.hierarchy?.roundingParams = roundingParams
                            selectLayout1.background = context.resources.getDrawable(R.drawable.rounded_circle_ten_black)
                            selectText1.visibility = View.VISIBLE
                            detailButton1.visibility = View.VISIBLE
                            if (pkinfoBean.followed) {
                                followButton1.visibility = View.GONE
                            } else {
                                followButton1.visibility = View.VISIBLE
                                followButton1.setOnClickListener {
                                    followUser(pkinfoBean, pkinfoBean.uid, pkinfoBean.liveid, followButton1)
                                }
                            }
                        } else {
                            // The unselected slot gets a transparent border and no background, and
                            // all of its label and buttons are hidden.
                            roundingParams.setBorderColor(context.resources.getColor(R.color.transparent))
                            selectIcon1.hierarchy?.roundingParams = roundingParams
                            selectLayout1.background = null
                            selectText1.visibility = View.GONE
                            followButton1.visibility = View.GONE
                            detailButton1.visibility = View.GONE
                        }
                    }
                    1 -> {
                        FrescoImageLoader.getInstance().loadImage(selectIcon2, pkinfoBean.auchorBean?.avatar)
                        selectIcon2.setOnClickListener {
                            pkInfoList[0].selected = false
                            pkInfoList[1].selected = true
                            currentAuthor = pkinfoBean.auchorBean
                            sendToView = selectText2
                            setAuthorList(ArrayList(pkInfoList), author)
                        }
                        selectIcon2.isSelected = pkinfoBean.selected
                        if (giftModel == null) {
                            clearGiftModel()
                        } else {
                            bindGiftModel(giftModel!!)
                        }

                        // Follow visibility is set here before the selected check, and the
                        // unselected branch hides it again, so in the end the button shows only on
                        // the selected slot.
                        if (pkinfoBean.followed) {
                            followButton2.visibility = View.GONE
                        } else {
                            followButton2.visibility = View.VISIBLE
                            followButton2.setOnClickListener {
                                followUser(pkinfoBean, pkinfoBean.uid, pkinfoBean.liveid, followButton2)
                            }
                        }

                        detailButton2.setOnClickListener {
                            mCallBack?.onShowDetail(pkinfoBean.auchorBean)
                        }

                        if (pkinfoBean.selected) {
                            currentAuthor = pkinfoBean.auchorBean
                            sendToView = selectText2
                            roundingParams.setBorderColor(if (pkinfoBean.no == 1) context.resources.getColor(R.color.text_pink_bingbing) else Color.parseColor(""))
                            selectIcon2.hierarchy?.roundingParams = roundingParams
                            mCallBack?.onSelected(pkinfoBean)
                            selectLayout2.background = context.resources.getDrawable(R.drawable.rounded_circle_ten_black)
                            selectText2.visibility = View.VISIBLE
                            detailButton2.visibility = View.VISIBLE

                            if (pkinfoBean.followed) {
                                followButton2.visibility = View.GONE
                            } else {
                                followButton2.visibility = View.VISIBLE
                                followButton2.setOnClickListener {
                                    followUser(pkinfoBean, pkinfoBean.uid, pkinfoBean.liveid, followButton2)
                                }
                            }
                        } else {
                            roundingParams.setBorderColor(context.resources.getColor(R.color.transparent))
                            selectIcon2.hierarchy?.roundingParams = roundingParams
                            selectLayout2.background = null
                            selectText2.visibility = View.GONE
                            followButton2.visibility = View.GONE
                            detailButton2.visibility = View.GONE
                        }
                    }
                }
            }
        }

    }

    /**
     * True when either avatar carries the selected state set by setAuthorList.
     */
    fun hasSelectedIcon(): Boolean {
        return when {
            selectIcon1.isSelected -> {
                true
            }
            selectIcon2.isSelected -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * On success it hides the given button and marks the bean followed, so later redraws keep the
     * button hidden and updateSendToText allows 8 characters of the name instead of 4. On failure
     * it only toasts the returned message.
     */
    private fun followUser(bean: LinkPkGetPkInfoBean.ContextBean.PkinfoBean, uid: String, liveid: String, view: View) {
        UserNetHelper.Companion.follow(uid, liveid, "", object : ModelRequestListener<BaseBean> {
            override fun onFailure(httpError: HttpError, errno: Int, msg: String, response: BaseBean) {
                ToastUtils.showToast(BaseApplication.getContext(), msg)
            }

            override fun onResponse(response: BaseBean) {
                view.visibility = View.GONE
                bean.followed = true
            }

            override fun onAsyncResponse(response: BaseBean) {

            }

        })
    }

    /**
     * Keeps the model so each later setAuthorList pass binds it again, then refreshes the label.
     */
    fun bindGiftModel(giftModel: GiftModel) {

        this.giftModel = giftModel
        var price = giftModel.priceScore.toLong()
        if ((repeatBean?.number ?: 0L) > 1L) {
            price *= repeatBean!!.amount
        }
        val penaltyGift = giftModel.isUnPenaltyGift
        updateSendToText()
    }

    /**
     * The label is the "send to" string, two spaces, and currentAuthor's name cut by
     * getVerifiedNameSubString to 8 when that slot's entry is followed, otherwise to 4. When
     * sendToView is null, nothing is written.
     */
    private fun updateSendToText() {
        if (sendToView == selectText1) {
            sendToView?.text = StringUtils.getString(R.string.gift_send_to) + "  " + currentAuthor?.getVerifiedNameSubString(if (pkInfoList[0].followed) 8 else 4)
        } else if (sendToView == selectText2) {
            sendToView?.text = StringUtils.getString(R.string.gift_send_to) + "  " + currentAuthor?.getVerifiedNameSubString(if (pkInfoList[1].followed) 8 else 4)
        }
    }

    /**
     * Label of the selected slot; it stays null until a slot is selected or tapped.
     */
    private var sendToView: TextView? = null
    private var giftModel: GiftModel? = null
    /**
     * Set through setRepeatBean and read only in bindGiftModel.
     */
    private var repeatBean:GiftCustomRepeatBean? = null

    fun setRepeatBean(repeatBean: GiftCustomRepeatBean) {
        this.repeatBean = repeatBean
    }

    /**
     * setAuthorList calls this when no model is bound; the label is still rewritten from
     * currentAuthor.
     */
    fun clearGiftModel() {
        giftModel = null
        updateSendToText()
    }

    /**
     * AuchorBean of the selected entry, used for the label's name.
     */
    private var currentAuthor: AuchorBean? = null
    /**
     * Set by the host; every call goes through ?., so events are dropped while it is null.
     */
    var mCallBack: CallBack? = null

    /** Told which PK anchor is picked as the gift's receiver, and when an anchor's detail is asked for. */
    interface CallBack {
        /**
         * Fired on every redraw for the selected entry, not only on taps, so it can repeat for the
         * same entry.
         */
        fun onSelected(pkinfoBean: LinkPkGetPkInfoBean.ContextBean.PkinfoBean)

        /**
         * Receives the slot's auchorBean, which can be null.
         */
        fun onShowDetail(auchorBean: AuchorBean?)
    }

}
