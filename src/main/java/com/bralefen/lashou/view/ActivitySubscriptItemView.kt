/*
 * A FrameLayout for one activity icon that tries to show an RN page built from the icon's rnInfo
 * and otherwise hands a Tangram template to ActivitySubscriptTangramLoader. updateView is the
 * entry point: it inflates the RN layout unless a page is already attached, then bindView builds
 * the props and either skips an unchanged page, loads a new one, or falls back to the template
 * when props or the view are missing or loading throws. rnView, rnProps, isRnAttached and
 * rnErrorReported together record what is loaded and whether an error was already logged. A click
 * needs a logged-in user; it opens the icon URL through openAction and then notifies the
 * InnerViewPagerClickListener.
 */
package com.bralefen.lashou.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.rn.buildCommonParams
import com.bralefen.base.rn.view.HjRNView
import com.bralefen.bean.chat.ChatActivityIcon
import com.bralefen.env.AppEnvLite
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.lashou.bean.LashouSubscriptTangramBean
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.prinono.zego.bean.Icon_list
import com.prinono.zego.bean.LiveRoomConfigBean

/**
 * Displays one lashou activity entry either as RN badge or Tangram fallback.
 */
internal class ActivitySubscriptItemView(
    context: Context,
    private val icon: Icon_list,
    val authorId: String?,
    val liveId: String?,
    private val roomId: String?
) : FrameLayout(context), View.OnClickListener {

    companion object {
        private val LAYOUT_BY_TYPE = mapOf(
            1000 to R.layout.activity_subscript_item_1000,
            1001 to R.layout.activity_subscript_item_1001,
            1002 to R.layout.activity_subscript_item_1002,
            1003 to R.layout.activity_subscript_item_1003,
            1004 to R.layout.activity_subscript_item_rn
        )
    }

    /**
     * Starts from the icon and is replaced whenever updateView receives a bean; the Tangram
     * fallback always renders this value.
     */
    private var subscriptBean: LashouSubscriptTangramBean =
        LiveRoomConfigBean.convertIconList2UserIcon(icon)
    private var rnView: HjRNView? = null
    private var loadingView: View? = null
    private var rnProps: ActivityBadgeRnProps? = null
    /**
     * Set only after loadPage returns without throwing, and cleared by releaseRn and on the
     * fallback path.
     */
    var isRnAttached = false
        private set
    /**
     * Limits logging to one message until the next successful load resets it, so repeated rebinds
     * of a broken configuration do not flood the log.
     */
    private var rnErrorReported = false
    private val subscriptManager = LashouSubscriptManager.getInstance()
    private val tangramLoader = ActivitySubscriptTangramLoader(this)

    private var innerClickListener: InnerViewPagerClickListener? = null

    interface InnerViewPagerClickListener {
        fun onActivityIconSelected(currentIcon: Icon_list?)
    }

    /**
     * Removing all children discards any earlier Tangram or RN content, so both view references
     * are looked up again from the new layout.
     */
    private fun inflateRnView() {
        removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.activity_subscript_item_rn, this, true)
        tag = 1004
        rnView = findViewById(R.id.rn_view)
        loadingView = findViewById(R.id.loading_view)
    }

    /**
     * Reloading is skipped only when a page is attached, its root view still exists, and the page
     * name, bundle key and full props all match; a released view therefore always reloads.
     */
    private fun isSameRnProps(nextProperties: ActivityBadgeRnProps): Boolean {
        val currentView = rnView ?: return false
        return isRnAttached &&
                !currentView.isRootViewNull() &&
                currentView.getPageName() == nextProperties.pageName &&
                currentView.getJsPackageName() == nextProperties.bundleKey &&
                rnProps == nextProperties
    }

    /**
     * Only the reason code and the exception class name are logged, not the message.
     */
    private fun logRnError(reason: String, exception: Exception) {
        if (!rnErrorReported) {
            rnErrorReported = true
            logMessage(
                "ActivityItem",
                "rn_badge $reason type=${exception.javaClass.simpleName}"
            )
        }
    }

    /**
     * Returns null when the icon has no rnInfo or its configuration is invalid; either case leads
     * bindView to the Tangram fallback.
     */
    private fun buildRnProps(
        icon: Icon_list,
        authorId: String?,
        liveId: String?,
        roomId: String?
    ): ActivityBadgeRnProps? {
        val rnInfo = icon.rnInfo ?: return null
        return try {
            ActivityBadgeRnProps.fromRnInfo(
                rnInfo = rnInfo,
                hostProperties = mapOf(
                    "activityId" to icon.activity_id.toString(),
                    "authorId" to authorId,
                    "liveId" to liveId,
                    "roomId" to roomId,
                    "userid" to UserUtilsLite.getUserId()
                ),
                environmentKeys = buildCommonParams().keys
            )
        } catch (exception: IllegalArgumentException) {
            logRnError("invalid_configuration", exception)
            null
        }
    }

    fun notifyListener() {
        innerClickListener?.onActivityIconSelected(icon)
    }

    fun handleChatActivityIcon(chatActivityIcon: ChatActivityIcon) {
        // Forwards the event only to the item whose activity id matches it.
        if (chatActivityIcon.activityId == icon.activity_id) {
            rnView?.sendActivityIcon(chatActivityIcon)
        }
    }

    fun activityIdText(): String = icon.activity_id.toString()

    fun matchesActivityId(activityId: Int): Boolean = icon.activity_id == activityId

    /**
     * Scheme URLs open in the H5 container; other actions are routed by action_type, 0 to an H5
     * page with live parameters, 1 to a dialog-style subscript page, and any other value does
     * nothing.
     */
    fun openAction(action: String, supportGo2Live: Boolean) {
        if (TextUtils.isEmpty(action)) return
        if (StringUtilsLite.isSchemeUrl(action)) {
            // onClick passes false, so a clicked scheme link that contains goto/live always shows
            // the toast instead of navigating.
            if (!supportGo2Live && action.contains("goto/live")) {
                ToastUtils.showToast(
                    BaseApplication.getContext(),
                    StringUtils.getString(R.string.live_jump_unsupported),
                    true
                )
                return
            }
            JumpUtils.H5Inner.create(action)
                .setShowTitle(false)
                .startFrom(AppEnvLite.getCurrentContext())
        } else {
            val currentIcon = icon ?: return
            when (currentIcon.action_type) {
                0 -> {
                    JumpUtils.H5Inner.create(action)
                        .setLiveId(liveId)
                        .setAuthorId(authorId)
                        .setRoomId(roomId)
                        .start()
                }

                1 -> {
                    val builder = JumpUtils.SubscriptH5Inner.create(action)
                    builder.setLiveId(liveId)
                        .setRoomId(roomId)
                        .setAuthorId(authorId)
                    val hostContext = context
                    builder.setLandscape(DisplayUtils.isLandscape())
                    // The full-screen flag is copied from the host Activity's window; for a
                    // non-Activity context the builder keeps its default.
                    if (hostContext is Activity) {
                        builder.setFullScreen(
                            (hostContext.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
                                    == WindowManager.LayoutParams.FLAG_FULLSCREEN
                        )
                    }
                    builder.setDialogStyle(true)
                    // A near-zero ratio means the popup uses its absolute height
                    if (currentIcon.popup_hw < 0.01) {
                        builder.setHeight(currentIcon.popup_height)
                        builder.setUseHeightRatio(false)
                    } else {
                        builder.setHeight(currentIcon.popup_hw)
                        builder.setUseHeightRatio(true)
                    }
                    builder.start()
                }

                else -> Unit
            }
        }
    }

    /**
     * After this, updateView reinflates the layout because isRnAttached is false.
     */
    fun releaseRn() {
        rnView?.release()
        rnView = null
        isRnAttached = false
        rnProps = null
    }

    fun bindView(itemView: ViewGroup) {
        // The listener is attached before any branch, so clicks work for both the RN and the
        // Tangram rendering.
        itemView.setOnClickListener(this@ActivitySubscriptItemView)
        val activityProperties = buildRnProps(icon, authorId, liveId, roomId)
        val currentRnView = rnView
        if (activityProperties != null && currentRnView != null) {
            try {
                currentRnView.visibility = View.VISIBLE
                // An unchanged page returns here and stays visible without being reloaded.
                if (isSameRnProps(activityProperties)) {
                    return
                }
                currentRnView.loadPage(
                    activityProperties.pageName,
                    activityProperties.toBundle(),
                    activityProperties.bundleKey,
                    true
                )
                // Updated only after loadPage succeeds, so a throwing load leaves the earlier
                // state to be cleared on the fallback path.
                rnProps = activityProperties
                isRnAttached = true
                rnErrorReported = false
                return
            } catch (exception: Exception) {
                logRnError("initialization_failed", exception)
            }
        }

        // Fallback: the RN view is hidden and released but stays assigned, unlike in releaseRn,
        // and the template is drawn into itemView.
        rnProps = null
        isRnAttached = false
        rnView?.visibility = View.INVISIBLE
        loadingView?.visibility = View.GONE
        rnView?.release()
        tangramLoader.loadTemplate(
            1004,
            itemView,
            subscriptBean
        )
    }

    fun setInnerViewPagerClickListener(listener: InnerViewPagerClickListener?) {
        innerClickListener = listener
    }

    override fun onClick(v: View?) {
        // A user who is not logged in is sent to the login screen when the context is an Activity,
        // and the listener is not notified.
        if (!UserUtilsLite.isLoggedIn()) {
            (context as? Activity)?.let { ActivityJumpUtils.jumpLoginActivity(it) }
            return
        }

        val actionUrl = icon.url
        openAction(actionUrl, false)
        innerClickListener?.onActivityIconSelected(icon)
    }

    /** A card's web link is being opened: the listener hears of the icon as on a click. */
    fun onWebAction() {
        innerClickListener?.onActivityIconSelected(icon)
    }

    /**
     * Gives Java callers a no-argument overload.
     */
    @JvmOverloads
    fun updateView(tangramBean: LashouSubscriptTangramBean? = null) {
        // A null argument keeps the previous bean.
        tangramBean?.let { subscriptBean = it }
        // An attached page is kept in place so bindView can detect unchanged props and skip the
        // reload.
        if (!isRnAttached) {
            inflateRnView()
        }
        bindView(this)
    }
}
