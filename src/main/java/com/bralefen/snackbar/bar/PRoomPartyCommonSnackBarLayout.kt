/*
 * Shows a party-room invitation prompt in the same EnterRoomSnackBar.SnackbarLayout host. It adds
 * a background and accept-button style chosen by room type, three invitation text segments and a
 * horizontal list of user avatars. The constructor inflates the content, onFinishInflate sizes the
 * root and wires the avatar RecyclerView, and bindData fills everything from the first feed's
 * room_entry_guidance. The autoEntry flag set during binding controls the default click and the
 * countdown label. onLayout passes bound changes on to the base layoutChangeListener.
 */
package com.bralefen.snackbar.bar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.engine.glide.GlideImageLoader
import com.google.android.material.R as MaterialR
import com.bralefen.basecomponent.R
import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.snackbar.DialogPopOutHoleBean
import com.bralefen.snackbar.OverlapItemDecoration
import com.bralefen.snackbar.SnackBarBaseActivity
import com.bralefen.snackbar.adapter.AvatarAdapter
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.OverlapRecyclerView

class PRoomPartyCommonSnackBarLayout(mContext: Context, attrs: AttributeSet?) : EnterRoomSnackBar.SnackbarLayout(mContext, attrs) {

    private lateinit var tvMsg1: TextView
    private lateinit var tvMsg2: TextView
    private lateinit var tvMsg3: TextView
    private lateinit var tvAccept: TextView
    private var avatarList: OverlapRecyclerView? = null
    private lateinit var ivClose: ImageView
    private lateinit var ivBg: ImageView
    /**
     * Read from android:maxWidth, -1 when the attribute is absent.
     */
    private val maxWidth: Int
    private var autoEntry: Boolean = false

    private var avatarAdapter: AvatarAdapter? = null

    /**
     * These are compared with guidance.room_type in bindData. "29" and "28" select their own
     * drawables, and any other value, including "26" or null, gets the defaults.
     */
    private val roomTypeFirst = "29"
    private val roomTypeSecond = "28"
    private val roomTypeThird = "26"

    private var liveData: NewUserLiveData? = null
    private var userType3: String? = null
    /**
     * Holds the fixed accept label so each countdown tick is formatted from it.
     */
    private var acceptText: String = ""

    init {
        val array = context.obtainStyledAttributes(attrs, MaterialR.styleable.SnackbarLayout)
        maxWidth = array.getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_android_maxWidth, -1)
        if (array.hasValue(MaterialR.styleable.SnackbarLayout_elevation)) {
            ViewCompat.setElevation(this, array.getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_elevation, 0).toFloat())
        }
        array.recycle()
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.layout_proom_party_common_snackbar_content, this)
        ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES)
        gravity = Gravity.CENTER_HORIZONTAL

    }

    override fun onDefaultClick() {
        // Passes the default click to the base only when auto-entry is on and the view is still
        // attached.
        if (autoEntry && isAttachedToWindow) {
            super.onDefaultClick()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        rootLayout = findViewById<View>(R.id.cl_root) as ConstraintLayout
        // Example: a 1080x2340 screen, in either orientation, gives a root width of 1080 minus
        // 20dp in pixels.
        val dm = SnackBarBaseActivity.getCurrentView().context.resources.displayMetrics
        var width = dm.widthPixels
        val height = dm.heightPixels
        // Size the bar from the shorter screen side
        if (width > height) {
            width = height
        }
        (rootLayout?.layoutParams as LinearLayout.LayoutParams).apply {
            this.width = width - DisplayUtils.dpToPx(20f)
            rootLayout?.layoutParams = this
        }
        tvMsg1 = findViewById(R.id.tv_msg1)
        tvMsg2 = findViewById(R.id.tv_msg2)
        tvMsg3 = findViewById(R.id.tv_msg3)
        tvAccept = findViewById(R.id.tv_accept)
        avatarList = findViewById(R.id.rv_avatar)
        ivClose = findViewById(R.id.iv_close)
        ivBg = findViewById(R.id.iv_bg)
        avatarAdapter = AvatarAdapter { }
        avatarList?.adapter = avatarAdapter
        // The layout manager uses the base hostContext and is horizontal and not reversed, so
        // avatars run left to right.
        avatarList?.layoutManager = LinearLayoutManager(hostContext, LinearLayoutManager.HORIZONTAL, false)
        // The 10dp offset goes to OverlapItemDecoration, and setupOverlap is called only after the
        // adapter, the layout manager and the decoration are attached.
        val offset = Resource.dpToPx(10)
        avatarList?.addItemDecoration(OverlapItemDecoration(offset))
        avatarList?.setupOverlap()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The listener is called only when the bounds actually changed, not on every layout pass.
        if (changed) {
            layoutChangeListener?.onLayoutChange(this, l, t, r, b)
        }
    }

    override fun dismissView() {
        guideListener?.onGuideDismissed()
        if (parent is ViewGroup) {
            (parent as ViewGroup).removeView(this)
        }
    }

    override fun bindData(data: NewUserLiveData?, userType: String?) {
        super.bindData(data, userType)
        this.liveData = data
        this.userType3 = userType
        // Only the first feed is used. Missing data, feeds or guidance removes the bar.
        val guidance = if (data?.feeds?.isNotEmpty() == true) {
            data.feeds[0].room_entry_guidance
        } else null
        if (guidance == null) {
            dismissView()
            return
        }
        this.autoEntry = guidance.auto_entry == 1
        val type = guidance.room_type
        val bgImageId: Int
        val acceptIconId: Int
        // Example: room_type "28" picks bg_party_snackbar_28 and bg_party_accept_28, while "26" or
        // an unknown type falls to the default pair. Both ids are always assigned before use.
        when (type) {
            roomTypeFirst -> {
                bgImageId = R.drawable.bg_party_snackbar_29
                acceptIconId = R.drawable.bg_party_accept_29
            }
            roomTypeSecond -> {
                bgImageId = R.drawable.bg_party_snackbar_28
                acceptIconId = R.drawable.bg_party_accept_28
            }
            else -> {
                bgImageId = R.drawable.bg_party_snackbar_default
                acceptIconId = R.drawable.bg_party_accept_default
            }
        }
        GlideImageLoader.getInstance().loadResource(bgImageId, this.ivBg)
        this.tvAccept.setBackgroundResource(acceptIconId)
        // The accept label is a constant and does not come from the guidance. It is stored for
        // updateCountdown.
        this.acceptText = "一起玩"
        this.tvAccept.text = this.acceptText
        this.tvAccept.setOnClickListener {
            this.onAcceptClick()
        }
        // A missing invite_text or segment gives empty text, so each bind overwrites all three
        // segments.
        this.tvMsg1.text = guidance.invite_text?.prefix ?: ""
        this.tvMsg2.text = guidance.invite_text?.mid ?: ""
        this.tvMsg3.text = guidance.invite_text?.suffix ?: ""
        // A null users list leaves the adapter's existing avatars untouched.
        guidance.users?.let { users ->
            avatarAdapter?.updateChats(users)
        }
        this.ivClose.setOnClickListener {
            // The countdown stops before the close callback and the removal from the parent.
            this.cancelCountdown()
            this.onCloseClick()
            this.dismissView()
        }
    }

    override fun onAcceptClick() {
        super.onAcceptClick()
    }

    override fun onCloseClick() {
        super.onCloseClick()
    }

    override fun updateGuideListener(listener: DialogPopOutHoleBean.EnterRoomGuideListener?) {
        super.updateGuideListener(listener)
    }

    override fun updateCountdown(second: Int) {
        if (autoEntry) {
            // Example: acceptText and second 3 are formatted into snackbar_accept_countdown.
            // Without auto-entry, the label is not changed.
            val content = StringUtilsLite.getString(R.string.snackbar_accept_countdown, acceptText, second.toString())
            this.tvAccept.text = content
        }
    }
}
