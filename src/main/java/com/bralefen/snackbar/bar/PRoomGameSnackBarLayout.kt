/*
 * Shows a game-room entry prompt inside the EnterRoomSnackBar.SnackbarLayout host. The constructor
 * reads Material SnackbarLayout attributes and inflates the content layout, onFinishInflate sizes
 * the root and looks up the child views, and bindData fills them from the first feed's
 * room_entry_guidance. bindData writes to the lateinit views, so it must run after
 * onFinishInflate. The autoEntry flag, set in bindData, controls both the default click and the
 * countdown label, and both stay inactive until guidance with auto_entry == 1 is bound.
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

import com.engine.glide.GlideImageLoader
import com.google.android.material.R as MaterialR
import com.bralefen.basecomponent.R
import com.bralefen.bean.feed.NewUserLiveData
import com.bralefen.snackbar.DialogPopOutHoleBean
import com.bralefen.snackbar.SnackBarBaseActivity
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite

class PRoomGameSnackBarLayout(mContext: Context, attrs: AttributeSet?) : EnterRoomSnackBar.SnackbarLayout(mContext, attrs) {

    private lateinit var tvTitle: TextView
    private lateinit var tvGame: TextView
    private lateinit var tvMsg: TextView
    private lateinit var tvAccept: TextView
    private lateinit var ivIcon: ImageView
    private lateinit var ivClose: ImageView
    /**
     * True only when the bound guidance has auto_entry == 1; it stays false before bindData and
     * when guidance is missing.
     */
    private var autoEntry: Boolean = false
    private var liveData: NewUserLiveData? = null
    private var userType2: String? = null
    /**
     * Taken from android:maxWidth in the constructor, -1 when the attribute is absent.
     */
    private val maxWidth: Int
    /**
     * Holds the original button label so updateCountdown builds each tick from it and not from
     * text that already has an earlier count in it.
     */
    private var buttonText: String = ""


    init {
        val array = context.obtainStyledAttributes(attrs, MaterialR.styleable.SnackbarLayout)
        maxWidth = array.getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_android_maxWidth, -1)
        // Elevation is set only when the attribute is present, so the view's default elevation is
        // otherwise left alone.
        if (array.hasValue(MaterialR.styleable.SnackbarLayout_elevation)) {
            ViewCompat.setElevation(this, array.getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_elevation, 0).toFloat())
        }
        array.recycle()
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.layout_proom_game_snackbar_content, this)
        ViewCompat.setImportantForAccessibility(this, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES)
        gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun onDefaultClick() {
        // The base default click runs only for auto-entry guidance and only while the view is
        // attached, so a call arriving after removal does nothing.
        if (autoEntry && isAttachedToWindow) {
            super.onDefaultClick()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        rootLayout = findViewById<View>(R.id.cl_root) as ConstraintLayout
        // Metrics come from the context of SnackBarBaseActivity's current view, not from this
        // view's own context.
        val dm = SnackBarBaseActivity.getCurrentView().context.resources.displayMetrics
        var width = dm.widthPixels
        val height = dm.heightPixels
        // Size the bar from the shorter screen side
        if (width > height) {
            width = height
        }
        (rootLayout?.layoutParams as LinearLayout.LayoutParams).apply {
            // Example: a 1080x2340 portrait screen and a 2340x1080 landscape screen both give
            // 1080, and then 20dp in pixels is subtracted.
            this.width = width - DisplayUtils.dpToPx(20f)
            rootLayout?.layoutParams = this
        }
        tvTitle = findViewById(R.id.tv_title)
        tvGame = findViewById(R.id.tv_game)
        tvMsg = findViewById(R.id.tv_msg)
        tvAccept = findViewById(R.id.tv_accept)
        ivIcon = findViewById(R.id.iv_icon)
        ivClose = findViewById(R.id.iv_close)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun dismissView() {
        // The listener is told first; when the parent is not a ViewGroup, only the notification
        // happens. bindData also calls this when there is no guidance.
        guideListener?.onGuideDismissed()
        if (parent is ViewGroup) {
            (parent as ViewGroup).removeView(this)
        }
    }

    override fun bindData(data: NewUserLiveData?, userType: String?) {
        super.bindData(data, userType)
        this.liveData = data
        this.userType2 = userType
        // Only the first feed is read, so null data, null or empty feeds, or a null guidance
        // removes the bar instead of showing it.
        val guidance = if (data?.feeds?.isNotEmpty() == true) {
            data.feeds[0].room_entry_guidance
        } else null
        if (guidance == null) {
            dismissView()
            return
        }
        this.autoEntry = guidance.auto_entry == 1
        this.tvTitle.setText(guidance.title + "  |  ")
        this.tvGame.text = guidance.game_name
        this.tvMsg.text = guidance.sub_title
        // A null btn_text becomes an empty label, and updateCountdown reuses this stored value.
        this.buttonText = guidance.btn_text ?: ""
        this.tvAccept.text = this.buttonText
        this.tvAccept.setOnClickListener {
            this.onAcceptClick()
        }
        GlideImageLoader.getInstance()
            .loadImage(guidance.image, this.ivIcon)
        this.ivClose.setOnClickListener {
            // The countdown is cancelled before the close callback and the removal.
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
            // Example: with buttonText "Join" and second 5, both are formatted into
            // snackbar_accept_countdown. Without autoEntry, the plain button text stays.
            val content = StringUtilsLite.getString(R.string.snackbar_accept_countdown, buttonText, second.toString())
            this.tvAccept.text = content
        }
    }
}
