/*
 * Shows a room-entry guide card as a snackbar view, filled from the first feed of a
 * NewUserLiveData. The init block reads the max width and elevation from the Material
 * SnackbarLayout attributes and inflates the content layout into this view. When this layout is
 * itself inflated, onFinishInflate finds the child views, sizes the card and loads its fixed
 * images. bindData uses the lateinit views set there, so it must run after inflation; it fills the
 * texts, avatars and tag and wires the accept and close buttons. dismissView notifies the guide
 * listener and detaches the view from its parent.
 */
package com.bralefen.snackbar.bar

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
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
import com.engine.glide.GlideImageLoader
import com.google.android.material.R as MaterialR
import com.bralefen.basecomponent.R
import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.snackbar.DialogPopOutHoleBean
import com.bralefen.snackbar.SnackBarBaseActivity
import com.bralefen.utils.DisplayUtils

class PRoomPartyLinkSnackBarLayout(mContext: Context, attrs: AttributeSet?) :
    EnterRoomSnackBar.SnackbarLayout(mContext, attrs) {

    private lateinit var tvTitle: TextView
    private lateinit var ivClose: ImageView
    private lateinit var tvNick: TextView
    private lateinit var tvInfo: TextView
    private lateinit var tvAtNick: TextView
    private lateinit var ivAvatarLeft: ImageView
    private lateinit var tvTag: TextView
    private lateinit var ivAvatarRight: ImageView
    private lateinit var tvAccept: ImageView
    private lateinit var ivBg: ImageView
    private lateinit var ivLink: ImageView
    /**
     * Pixel max width from the styled attribute, or -1 when the attribute is absent.
     */
    private val maxWidth: Int


    init {
        val array: TypedArray = context.obtainStyledAttributes(
            attrs, MaterialR.styleable.SnackbarLayout
        )
        maxWidth = array.getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_android_maxWidth, -1)
        // Elevation is set only when the attribute is present; otherwise the view keeps its
        // default elevation.
        val elevationExist = array.hasValue(MaterialR.styleable.SnackbarLayout_elevation);
        if (elevationExist) {
            ViewCompat.setElevation(
                this, array.getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_elevation, 0).toFloat()
            )
        }
        // The TypedArray must be recycled after its last read.
        array.recycle()
        isClickable = true
        // Passing this as root attaches the content layout's views as children of this view.
        LayoutInflater.from(context).inflate(R.layout.layout_proom_party_link_snackbar_content, this)
        // 1 is View.IMPORTANT_FOR_ACCESSIBILITY_YES.
        ViewCompat.setImportantForAccessibility(this, 1)

        setGravity(Gravity.CENTER_HORIZONTAL);
    }


    private var userType: String? = null
    override fun bindData(userLiveData: NewUserLiveData?, userType: String?) {
        super.bindData(userLiveData, userType)
        this.userLiveData = userLiveData
        this.userType = userType
        // Only the first feed is used; entryData is null when the data or feeds are null, the list
        // is empty, or that feed has no room_entry_guidance.
        val entryData = if (userLiveData?.feeds != null && userLiveData.feeds!!
                .isNotEmpty()
        ) userLiveData.feeds!![0].room_entry_guidance else null

        // Without guidance the view removes itself, and no view is filled or wired.
        if (entryData == null) {
            dismissView()
            return
        }
        // Any auto_entry value other than 1 leaves autoEntry false, which blocks onDefaultClick.
        autoEntry = entryData.auto_entry == 1
        tvTitle.text = entryData.title
        tvAtNick.text = entryData.at_nickname
        tvNick.text = entryData.anchor_nickname

        entryData.run {
            val url2: String? = text2
            val url3: String? = text3
            // Each non-empty extra text gets a spaced bar in front, so text1 "A", text2 "B" and an
            // empty text3 give "A    |    B". A null text1 counts as "".
            val url2Full: String? = if (!TextUtils.isEmpty(url2)) "    |    $url2" else ""
            val url3Full: String? = if (!TextUtils.isEmpty(url3)) "    |    $url3" else ""
            tvInfo.text = (text1 ?: "") + url2Full + url3Full
        }

        // The avatars come from users at positions 0 and 1. A missing user or avatar passes an
        // empty URL.
        GlideImageLoader.getInstance()
            .loadImage(
                entryData.users?.getOrNull(0)?.avatar ?: "", ivAvatarLeft
            )
        GlideImageLoader.getInstance()
            .loadImage(entryData.users?.getOrNull(1)?.avatar ?: "", ivAvatarRight)

        // The tag also comes from the first user, and the tag view is hidden when the tag is
        // empty.
        val anchorTag: String = entryData.users?.getOrNull(0)?.tag ?: ""
        if (!TextUtils.isEmpty(anchorTag)) {
            tvTag.setVisibility(View.VISIBLE)
            tvTag.text = anchorTag
        } else {
            tvTag.setVisibility(View.GONE)
        }

        // Each bind replaces the click listeners set by an earlier bind.
        tvAccept.setOnClickListener { onAcceptClick() }
        // Close runs closeRoom, then onCloseClick, then dismissView, which notifies the guide
        // listener and then detaches the view.
        ivClose.setOnClickListener {
            closeRoom()
            onCloseClick()
            dismissView()
        }
    }

    override fun onAcceptClick() {
        super.onAcceptClick()
    }

    override fun onCloseClick() {
        super.onCloseClick();
    }

    override fun updateGuideListener(listener: DialogPopOutHoleBean.EnterRoomGuideListener?) {
        super.updateGuideListener(listener)
    }


    override fun updateCountdown(countdownTime: Int) {
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The layout listener is told only when the bounds actually changed.
        if (changed && layoutChangeListener != null) {
            layoutChangeListener?.onLayoutChange(this, left, top, right, bottom)
        }
    }

    override fun dismissView() {
        // The listener is notified even when the view has no ViewGroup parent to be removed from.
        guideListener?.onGuideDismissed()
        if (parent is ViewGroup) {
            (parent as ViewGroup).removeView(this)
        }
    }

    /**
     * 默认点击事件
     */
    override fun onDefaultClick() {
        // A default click goes on only when the guidance asked for auto entry and the view is
        // still attached.
        if (autoEntry && isAttachedToWindow) {
            super.onDefaultClick()
        }
    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        rootLayout = findViewById<ConstraintLayout>(R.id.z)

        // Width follows the shorter screen edge
        val dm = SnackBarBaseActivity.getCurrentView().context.resources.displayMetrics;
        // The display metrics come from the view returned by
        // SnackBarBaseActivity.getCurrentView(), not from this view's own context.
        var w = dm.widthPixels
        val h = dm.heightPixels
        // For example, 1080x2340 in portrait and 2340x1080 in landscape both give w = 1080.
        if (w > h) {
            w = h
        }
        // The cast expects rootLayout to sit inside a LinearLayout; the card width becomes the
        // shorter edge minus 20dp converted to pixels.
        val params = rootLayout?.layoutParams as LinearLayout.LayoutParams;
        params.width = w - DisplayUtils.dip2px(20F);
        rootLayout?.layoutParams = params;

        tvTitle = findViewById(R.id.m0)
        tvAtNick = findViewById(R.id.Q)
        tvNick = findViewById(R.id.f0)
        tvInfo = findViewById(R.id.Y)
        tvTag = findViewById(R.id.k0)
        ivClose = findViewById(R.id.l)
        tvAccept = findViewById(R.id.d)

        ivAvatarLeft = findViewById(R.id.f)
        ivAvatarRight = findViewById(R.id.g)
        ivBg = findViewById(R.id.h)
        // The background and link icon are fixed drawables, loaded once here and not in bindData.
        GlideImageLoader.getInstance().loadResource(R.drawable.bg_party_link_snackbar, ivBg)
        ivLink = findViewById(R.id.r)
        GlideImageLoader.getInstance().loadResource(R.drawable.ic_party_link, ivLink)

    }


    /**
     * Stays false until bindData reads auto_entry.
     */
    private var autoEntry: Boolean = false
    private var userLiveData: NewUserLiveData? = null
}
