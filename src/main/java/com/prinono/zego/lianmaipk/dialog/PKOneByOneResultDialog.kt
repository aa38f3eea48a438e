/*
 * Shows a result dialog for a one-on-one PK, built from the res_dialog section of a
 * LinkPkGetPkInfoBean. onCreate inflates the layout, then initView finds three cards (winning
 * anchor, losing anchor, winning fan) that share the same child ids, and initData fills them with
 * avatars, nicknames, labels and amounts. Border colors and label backgrounds are picked by which
 * side the winner is on, as reported by LianmaiPkUtil.isFirstPlayer, not by win or loss alone. The
 * fan card starts visible and is removed only when there is no winning fan.
 */
package com.prinono.zego.lianmaipk.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.prinono.zego.bean.LinkPkGetPkInfoBean
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil

/**
 * pkInfo may be null; every read from it is null-safe, so a missing section only leaves the
 * matching views blank.
 */
class PKOneByOneResultDialog(context: Context, private val pkInfo: LinkPkGetPkInfoBean?) : Dialog(context, R.style.r7) {
    private var winnerAnchorView: View? = null
    private var loserAnchorView: View? = null
    private var winnerUserView: View? = null
    private var winnerUserDivider: View? = null
    private var closeBtn: TextView? = null

    private var winnerAvatar: SimpleDraweeView? = null
    private var winnerLabel: TextView? = null
    private var winnerName: TextView? = null
    private var winnerScore: TextView? = null

    private var loserAvatar: SimpleDraweeView? = null
    private var loserLabel: TextView? = null
    private var loserName: TextView? = null
    private var loserScore: TextView? = null

    private var winnerUserAvatar: SimpleDraweeView? = null
    private var winnerUserLabel: TextView? = null
    private var winnerUserName: TextView? = null
    private var winnerUserScore: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mg)
        // Outside touches are ignored here and the back key is swallowed by onBackPressed, so
        // inside the dialog only the close button dismisses it.
        setCanceledOnTouchOutside(false)

        // initView must run first: initData writes through the view fields, and while they are
        // still null every ?. call would silently do nothing.
        initView()
        initData()
    }

    /**
     * Empty override, so the back key does not cancel the dialog.
     */
    override fun onBackPressed() {}

    /**
     * Each card reuses the ids c6l, c6m, c6o and c6k, so the child lookups are scoped to each
     * card's own view to get separate widgets.
     */
    private fun initView() {
        winnerAnchorView = findViewById(R.id.dw_)
        loserAnchorView = findViewById(R.id.blb)
        winnerUserView = findViewById(R.id.afd)
        winnerUserDivider = findViewById(R.id.afe)
        winnerUserDivider?.visibility = View.VISIBLE // 默认显示分割线
        winnerUserView?.visibility = View.VISIBLE // 默认显示胜方粉丝

        closeBtn = findViewById(R.id.c5d)
        closeBtn?.setOnClickListener { dismiss() }
        winnerAvatar = winnerAnchorView?.findViewById(R.id.c6l)
        winnerLabel = winnerAnchorView?.findViewById(R.id.c6m)
        winnerName = winnerAnchorView?.findViewById(R.id.c6o)
        winnerScore = winnerAnchorView?.findViewById(R.id.c6k)

        loserAvatar = loserAnchorView?.findViewById(R.id.c6l)
        loserLabel = loserAnchorView?.findViewById(R.id.c6m)
        loserName = loserAnchorView?.findViewById(R.id.c6o)
        loserScore = loserAnchorView?.findViewById(R.id.c6k)

        winnerUserAvatar = winnerUserView?.findViewById(R.id.c6l)
        winnerUserLabel = winnerUserView?.findViewById(R.id.c6m)
        winnerUserName = winnerUserView?.findViewById(R.id.c6o)
        winnerUserScore = winnerUserView?.findViewById(R.id.c6k)
    }

    private fun initData() {
        // Any null link in the chain yields null, which later becomes empty text and a null url
        // passed to loadImage.
        val winnerAnchor = pkInfo?.context?.gift_info?.res_dialog?.winner_anchor
        val loserAnchor = pkInfo?.context?.gift_info?.res_dialog?.loser_anchor
        val winnerUser = pkInfo?.context?.gift_info?.res_dialog?.winner_user

        val resLeftBg: Int
        val resRightBg: Int
        val leftBorderColor : Int
        val rightBorderColor : Int
        // Colors follow the side, not the result: when isFirstPlayer is true for the winner's uid,
        // the winner card gets wt with a2o and the loser gets wq with a2n; otherwise the pairs
        // swap, so each side keeps its look whoever wins.
        if (LianmaiPkUtil.isFirstPlayer(pkInfo, winnerAnchor?.uid)) {
            leftBorderColor = context.resources.getColor(R.color.wt)
            rightBorderColor = context.resources.getColor(R.color.wq)
            resLeftBg = R.drawable.a2o
            resRightBg = R.drawable.a2n
        } else {
            leftBorderColor = context.resources.getColor(R.color.wq)
            rightBorderColor = context.resources.getColor(R.color.wt)
            resLeftBg = R.drawable.a2n
            resRightBg = R.drawable.a2o
        }

        // The params are read, edited and written back; the assignment is what makes the hierarchy
        // apply the new border. If the avatar has no rounding params, the border color step is
        // skipped.
        val leftRoundingParams = winnerAvatar?.hierarchy?.roundingParams
        leftRoundingParams?.setBorderColor(leftBorderColor)
        winnerAvatar?.hierarchy?.roundingParams = leftRoundingParams
        winnerLabel?.setBackgroundResource(resLeftBg)

        val rightRoundingParams = loserAvatar?.hierarchy?.roundingParams
        rightRoundingParams?.setBorderColor(rightBorderColor)
        loserAvatar?.hierarchy?.roundingParams = rightRoundingParams
        loserLabel?.setBackgroundResource(resRightBg)

        // 胜方粉丝头像沿用胜利主播的圆角参数
        winnerUserAvatar?.hierarchy?.roundingParams = leftRoundingParams
        // The fan avatar above received the same leftRoundingParams object, so it shows the
        // winner's border color, and if the winner avatar had no params the fan avatar's are set
        // to null.
        winnerUserLabel?.setBackgroundResource(resLeftBg)

        FrescoImageLoader.getInstance().loadImage(winnerAvatar, winnerAnchor?.avatar,"user_avatar")
        FrescoImageLoader.getInstance().loadImage(loserAvatar, loserAnchor?.avatar,"user_avatar")
        FrescoImageLoader.getInstance().loadImage(winnerUserAvatar, winnerUser?.avatar,"user_avatar")

        winnerName?.text = winnerAnchor?.nickname
        loserName?.text = loserAnchor?.nickname
        winnerUserName?.text = winnerUser?.nickname

        winnerLabel?.text = "胜利主播"
        loserLabel?.text = "失败主播"
        winnerUserLabel?.text = "胜方粉丝"

        winnerScore?.text = winnerAnchor?.amount
        loserScore?.text = loserAnchor?.amount
        winnerUserScore?.text = winnerUser?.amount

        // TextUtils.equals treats a null uid as unequal to "0", so a fan with a null uid stays
        // visible; only a missing fan or uid "0" hides the divider and the card that initView left
        // visible.
        if (winnerUser == null || TextUtils.equals(winnerUser.uid, "0")) {
            // 没有胜方粉丝时不显示
            winnerUserDivider?.visibility = View.GONE
            winnerUserView?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Only constructs the dialog; showing it is left to the caller.
         */
        fun create(context: Context,bean: LinkPkGetPkInfoBean?): PKOneByOneResultDialog {
            return PKOneByOneResultDialog(context, bean)
        }
    }
}
