/*
 * Shows and edits a live session's chat permission settings: the minimum interval between
 * messages, and one of three mutually exclusive limit orders, where order 2 also carries a user
 * level. The constructor inflates the layout and binds every clickable row to this view.
 * setLiveInfo stores the anchor and live ids and calls loadAuthority, which fetches the settings
 * once and caches them. Later clicks edit that cached bean in place, and applyLimit redraws the
 * selection. The title and interval-hint rows hand the bean to the ClickCallBack instead of
 * editing it.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.bralefen.live.commnet.bean.Limit
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.NumberUtils

class CommentBaseView(context: Activity, isLand: Boolean) : RelativeLayout(context),
    View.OnClickListener {
    private var activity: Activity
    private val isLand: Boolean
    /**
     * Cached settings, null until the first successful load. getAuthorityBean returns this same
     * object, so edits made here are visible to whoever reads it later.
     */
    private var authorityBean: ChatAuthorityBean? = null
    private var anchorUid: String? = null
    private var liveId: String? = null
    private var contentView: View? = null
    private var titleView: TextView? = null
    private var rowView: RelativeLayout? = null
    private var spaceText: TextView? = null
    private var spaceRow: RelativeLayout? = null
    private var spaceHintText: TextView? = null
    private var orderOneLayout: RelativeLayout? = null
    private var orderTwoLayout: RelativeLayout? = null
    private var orderTwoSubLayout: RelativeLayout? = null
    private var orderThreeLayout: RelativeLayout? = null
    private var levelText: TextView? = null
    private var callBack: ClickCallBack? = null
    private var statusLayout: CommentStatusLayout? = null

    fun onRetry() {}
    fun getAuthorityBean(): ChatAuthorityBean? {
        return authorityBean
    }

    /**
     * Loads the settings at most once per view. With a cached bean it only reveals the content.
     * Otherwise it hides the content behind the loading state until the request reports back.
     */
    fun loadAuthority() {
        if (authorityBean != null) {
            contentView?.setVisibility(View.VISIBLE)
            statusLayout?.showContent()
            return
        }
        contentView?.setVisibility(View.GONE)
        statusLayout?.showLoading()
        // Both ids are force-unwrapped, so setLiveInfo must run first; it is also the only caller
        // that sets them.
        CommentSetHTTPRequest().getChatAuthority(
            anchorUid!!,
            liveId!!,
            object : CommentSetHTTPRequest.CommentRequestCallBack<ChatAuthorityBean>() {
                override fun onSuccess(result: ChatAuthorityBean) {
                    setAuthorityBean(result)
                    contentView?.setVisibility(View.VISIBLE)
                    statusLayout?.showContent()
                    // An interval of 0 shows the unlimited label; any other value is shown in
                    // seconds, for example 5 becomes "5秒".
                    if (result.space == 0) {
                        spaceText?.setText("不限制")
                    } else {
                        spaceText?.setText(result.space.toString() + "秒")
                    }
                    // The order layouts start unselected, so this marks the loaded order as
                    // selected rather than toggling it off; the bean's limit must be non-null.
                    applyLimit(result.limit!!)
                }

                override fun onFailure() {
                    statusLayout?.showError()
                }
            })
    }

    fun initViews() {
        titleView = findViewById<TextView>(R.id.tS)
        rowView = findViewById<RelativeLayout>(R.id.yV)
        spaceText = findViewById<TextView>(R.id.zV)
        spaceRow = findViewById<RelativeLayout>(R.id.jU)
        spaceHintText = findViewById<TextView>(R.id.kU)
        orderOneLayout = findViewById<RelativeLayout>(R.id.l0)
        orderTwoLayout = findViewById<RelativeLayout>(R.id.n0)
        orderTwoSubLayout = findViewById<RelativeLayout>(R.id.o0)
        levelText = findViewById<TextView>(R.id.p0)
        orderThreeLayout = findViewById<RelativeLayout>(R.id.hg)
        statusLayout = findViewById<CommentStatusLayout>(R.id.Oc0)
        contentView = findViewById<View>(R.id.Ya)
        titleView?.setOnClickListener(this)
        rowView?.setOnClickListener(this)
        spaceRow?.setOnClickListener(this)
        orderOneLayout?.setOnClickListener(this)
        orderTwoLayout?.setOnClickListener(this)
        orderTwoSubLayout?.setOnClickListener(this)
        orderThreeLayout?.setOnClickListener(this)
        // After a failure the bean is still null, so a retry sends the request again instead of
        // returning early.
        statusLayout?.setOnRetryListener { loadAuthority() }
    }

    fun setLiveInfo(mAuchorUid: String, mLiveId: String) {
        this.anchorUid = mAuchorUid
        this.liveId = mLiveId
        loadAuthority()
    }

    fun setClickCallBack(callBack: ClickCallBack?) {
        this.callBack = callBack
    }

    fun setAuthorityBean(bean: ChatAuthorityBean?) {
        this.authorityBean = bean
    }

    /**
     * Treats limit_order as a toggle: picking the order that is already highlighted clears it and
     * writes 0 back into the bean. For example, with order 2 highlighted, tapping its row sets
     * limit_order to 2, then this sees the row selected, deselects it, stores 0 and hides the
     * level sub-row.
     */
    fun applyLimit(limit: Limit) {
        if (limit.limit_order == 1) {
            if (orderOneLayout?.isSelected()!!) {
                orderOneLayout?.setSelected(false)
                limit.limit_order = 0
            } else {
                orderOneLayout?.setSelected(true)
            }
            orderTwoLayout?.setSelected(false)
            orderThreeLayout?.setSelected(false)
            orderTwoSubLayout?.setVisibility(View.GONE)
        } else if (limit.limit_order == 2) {
            if (orderTwoLayout?.isSelected()!!) {
                orderTwoLayout?.setSelected(false)
                limit.limit_order = 0
                orderTwoSubLayout?.setVisibility(View.GONE)
            } else {
                orderTwoLayout?.setSelected(true)
                orderTwoSubLayout?.setVisibility(View.VISIBLE)
            }
            orderOneLayout?.setSelected(false)
            orderThreeLayout?.setSelected(false)
            // The level label is only refreshed when order 2 is being applied.
            levelText?.setText(limit.limit_level.toString() + "级及以上")
        } else if (limit.limit_order == 3) {
            if (orderThreeLayout?.isSelected()!!) {
                orderThreeLayout?.setSelected(false)
                limit.limit_order = 0
            } else {
                orderThreeLayout?.setSelected(true)
            }
            orderOneLayout?.setSelected(false)
            orderTwoLayout?.setSelected(false)
            orderTwoSubLayout?.setVisibility(View.GONE)
        } else {
            orderOneLayout?.setSelected(false)
            orderTwoLayout?.setSelected(false)
            orderThreeLayout?.setSelected(false)
            orderTwoSubLayout?.setVisibility(View.GONE)
        }
    }

    override fun onClick(v: View?) {
        if (v?.getId() == R.id.tS) {
            // Forces the bean non-null whenever a callback is set, so tapping before a successful
            // load throws.
            callBack?.let { authorityBean!!.let(it::onAuthorityClick) }
        } else if (v?.getId() == R.id.yV) {
            val editView = CommentSetEditView(this@CommentBaseView.activity, this@CommentBaseView.isLand)
            // show() must come first: the dialog creates its input field during its first show,
            // and before that getInputEdit returns null.
            editView.show()
            editView.setMaxValue(100)
            editView.getInputEdit()?.setHint("限制0-100秒")
            editView.getInputEdit()?.setText(authorityBean?.space.toString())
            editView.getInputEdit()?.setInputType(InputType.TYPE_CLASS_NUMBER)
            editView.getInputEdit()?.setSelection((authorityBean?.space ?: null).toString().length)
            editView.setEditControlCallBack(object : CommentSetEditView.EditControlCallBack {
                override fun onTextConfirmed(txt: String?) {
                    val q = NumberUtils.parseIntOr(txt, 0)
                    if (q == 0) {
                        spaceText?.setText("不限制")
                    } else {
                        spaceText?.setText(q.toString() + "秒")
                    }
                    // Only the label and the cached bean change; nothing is sent from here.
                    getAuthorityBean()?.space = q
                }
            })
        } else if (v?.getId() == R.id.jU) {
            callBack?.let { authorityBean!!.let(it::onContentClick) }
        } else if (v?.getId() == R.id.l0) {
            // The bean is updated first, then applyLimit decides whether this tap selects the
            // order or toggles it off.
            getAuthorityBean()?.limit?.limit_order = 1
            applyLimit(getAuthorityBean()?.limit!!)
        } else if (v?.getId() == R.id.n0) {
            getAuthorityBean()?.limit?.limit_order = 2
            applyLimit(getAuthorityBean()?.limit!!)
        } else if (v?.getId() == R.id.o0) {
            val editView = CommentSetEditView (this@CommentBaseView.activity, this@CommentBaseView.isLand)
            editView.show()
            editView.setMaxValue(50)
            editView.getInputEdit()?.setHint("自定义用户等级")
            editView.getInputEdit()?.setText(getAuthorityBean()?.limit?.limit_level.toString())
            editView.getInputEdit()?.setInputType(InputType.TYPE_CLASS_NUMBER)
            editView.getInputEdit()?.setSelection(authorityBean?.limit?.limit_level.toString().length)
            editView.setEditControlCallBack(object : CommentSetEditView.EditControlCallBack {
                override fun onTextConfirmed(txt: String?) {
                    val q = NumberUtils.parseIntOr(txt, 0)
                    // Confirming a level forces order 2 in the bean but does not call applyLimit,
                    // so the highlights stay as they were and only the level label changes.
                    getAuthorityBean()?.limit?.limit_order = 2
                    getAuthorityBean()?.limit?.limit_level = q
                    levelText?.setText(q.toString() + "级及以上")
                }
            })
        } else if (v?.getId() == R.id.hg) {
            getAuthorityBean()?.limit?.limit_order = 3
            applyLimit(getAuthorityBean()?.limit!!)
        }
    }

    interface ClickCallBack {
        fun onContentClick(mCommentData: ChatAuthorityBean)
        fun onAuthorityClick(mCommentData: ChatAuthorityBean)
    }

    init {
        this.activity = context
        this.isLand = isLand

        // The layout is chosen by DisplayUtils.isLandscape(); the isLand argument is only passed
        // on to the edit dialogs.
        if (DisplayUtils.isLandscape()) {
            LayoutInflater.from(context).inflate(R.layout.R3, this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.O3, this)
        }
        // Views are looked up only after inflation has added the layout to this view.
        initViews()
    }
}
