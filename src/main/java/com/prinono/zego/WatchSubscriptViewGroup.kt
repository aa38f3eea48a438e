/*
 * Sits between live-room code and an inflated activity subscript view, passing room events such as
 * red packets, chat and push messages, live and author id changes and room config to that inner
 * view. After most events it rechecks LashouSubscriptManager.hasMoreActivities to show or hide the
 * more-activities icon and button. Its own visibility comes from live-state flags read through a
 * LiveStateListener and from XpackConfig. Every child reference starts null and is only filled in
 * onFinishInflate, so forwarding calls made before inflation do nothing.
 */
package com.prinono.zego

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.XpackConfig
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.lashou.bean.ActivityIconBean
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean
import com.bralefen.lashou.bean.LashouSubscriptTangramBean
import com.bralefen.lashou.bean.LiveCustomActivityBean
import com.bralefen.lashou.view.ActivitySubscriptView
import com.bralefen.lashou.view.ActivitySubscriptViewPager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.prinono.zego.bean.LiveRoomConfigBean

class WatchSubscriptViewGroup @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private var subscriptView: ActivitySubscriptView? = null
    private var viewPager: ActivitySubscriptViewPager? = null
    private var moreActivitiesButton: TextView? = null
    private var subscriptIcon: ImageView? = null
    /**
     * Kept here as well as handed to the subscript view, so live id and author id changes reach it
     * directly too.
     */
    private var newShowIconListener: ActivitySubscriptViewPager.OnGetNewShowIconListListener? = null
    /**
     * While this is null, both isHidden and isHiddenInProom return true, so any visibility they
     * set is INVISIBLE.
     */
    private var liveStateListener: LiveStateListener? = null

    fun onWorldRedPacket(worldRedPacketItemBean: WorldRedPacketItemBean) {
        subscriptView?.onWorldRedPacket(worldRedPacketItemBean)
        updateIconVisibility()
    }

    // Hidden when there is no live state yet or the room is in one of the excluding states
    private val isHidden: Boolean
        get() = liveStateListener?.let {
            it.isDestroyed() ||
                    (!it.isLiveStarted() && it.isPreparing()) ||
                    it.isLinking() ||
                    it.isPking() ||
                    it.isWatchLand() ||
                    it.isClearScreen()
        } ?: true

    /**
     * Unlike isHidden, a linking room does not hide the group here, but being inside a proom (per
     * ProomStateGetter) does.
     */
    private val isHiddenInProom: Boolean
        get() = liveStateListener?.let {
            it.isDestroyed() ||
                    (!it.isLiveStarted() && it.isPreparing()) ||
                    it.isPking() ||
                    ProomStateGetter.getInstance().isInProom() ||
                    it.isWatchLand() ||
                    it.isClearScreen()
        } ?: true
// 进入proom过滤条件

    fun showCustomActivity(chatBean: LiveCustomActivityBean?) {
        // Custom activities are also hidden in Xpack mode; INVISIBLE keeps the group's layout
        // space, unlike the GONE used in applyVisibility.
        visibility = if (isHidden || XpackConfig.isXpackMode())
            View.INVISIBLE else View.VISIBLE
        subscriptView?.showCustomActivity(chatBean)
    }


    fun onRenqiRedPacket(packet: RenqiRedPacketInfo?, isHost: Boolean, isStart: Boolean) {
        subscriptView?.onRenqiRedPacket(packet, isHost, isStart)
        updateIconVisibility()
    }

    fun showTangramSubscript(chatBean: LashouSubscriptTangramBean?) {
        // Tangram subscripts use the proom-aware check and ignore Xpack mode.
        visibility = if (isHiddenInProom) View.INVISIBLE else View.VISIBLE
        subscriptView?.showTangramSubscript(chatBean)
        updateIconVisibility()
    }

    fun applyVisibility(show: Boolean): Boolean {
        // Returns true only when the subscript view exists and its applyVisibility returns true;
        // the group then becomes GONE unless show is true and Xpack mode is off. On false, this
        // group's visibility is left as it was.
        return if (subscriptView != null && subscriptView?.applyVisibility(show)!!) {
            visibility = if (show && !XpackConfig.isXpackMode()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            true
        } else {
            false
        }
    }

    fun onLiveIdChanged(liveID: String?) {
        subscriptView?.onLiveIdChanged(liveID)
        newShowIconListener?.onLiveIdChanged(liveID)
    }

    fun onAuthorChanged(authorID: String?) {
        subscriptView?.onAuthorChanged(authorID)
        newShowIconListener?.onAuthorChanged(authorID)
    }

    fun onChatMessage(chatBean: BaseChat?) {
        subscriptView?.onChatMessage(chatBean)
    }

    fun setRoomConfig(liveRoomConfigBean: LiveRoomConfigBean?, show: Boolean): Boolean {
        // The result reflects only the inner setRoomConfig; applyVisibility below runs with the
        // same show flag and its result is ignored.
        val needApply = if (subscriptView != null) subscriptView?.setRoomConfig(liveRoomConfigBean, show)!! else false
        applyVisibility(show)
        updateIconVisibility()
        return needApply
    }

    fun onPushMessage(basePushMessage: BasePushMessage?) {
        subscriptView?.onPushMessage(basePushMessage)
    }

    fun updateSubscriptList(subscriptBeans: List<LashouSubscriptDefaultBean?>?, acitivityIcon: ActivityIconBean?) {
        subscriptView?.updateSubscriptList(subscriptBeans, acitivityIcon)
    }

    fun getSubscriptView(): ActivitySubscriptView? {
        return subscriptView
    }

    fun updateIconVisibility() {
        // The icon becomes INVISIBLE and keeps its space, while refreshSubscriptVisibility makes
        // the button GONE under the same condition.
        subscriptIcon?.visibility = if (LashouSubscriptManager.getInstance().hasMoreActivities()) View.VISIBLE else View.INVISIBLE
        refreshSubscriptVisibility()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        subscriptView = findViewById(R.id.activity_subscript_view)
        viewPager = subscriptView?.findViewById(R.id.activity_subscript_viewpager)
        moreActivitiesButton = findViewById(R.id.more_activities_tv)
        subscriptIcon = findViewById(R.id.subscript_icon)
        // A logged-in user's tap does something only while the more-activities button is visible.
        // Otherwise the user is sent to login, provided the context is an Activity.
        subscriptIcon?.setOnClickListener { view: View? ->
            if (UserUtilsLite.isUserLogin()) {
                if (moreActivitiesButton == null || moreActivitiesButton?.visibility != View.VISIBLE) {
                    return@setOnClickListener
                }
                EventAgentWrapper.onEvent(context, "more_activities_button_click")
                moreActivitiesListener?.onMoreActivitiesClick()
            } else  {
                val activity = context as? Activity ?: return@setOnClickListener
                ActivityJumpUtils.jumpLoginActivity(activity)
            }
        }
        // Starts as true before any manager check; the next updateIconVisibility call replaces it
        // with the manager's actual answer.
        subscriptView?.setHasMoreActivities(true)
    }

    private fun refreshSubscriptVisibility() {
        // Keeps the subscript view's flag and the button's visibility tied to the same manager
        // answer.
        if (LashouSubscriptManager.getInstance().hasMoreActivities()) {
            subscriptView?.setHasMoreActivities(true)
            moreActivitiesButton?.visibility = View.VISIBLE
        } else {
            subscriptView?.setHasMoreActivities(false)
            moreActivitiesButton?.visibility = View.GONE
        }
    }

    fun setRelateId(relateId: String?) {
        subscriptView?.setRelateId(relateId)
    }


    interface Listener {
        fun onMoreActivitiesClick()
    }

    /**
     * With no listener set, a valid tap still records the click event but nothing else happens.
     */
    private var moreActivitiesListener: Listener? = null

    fun setMoreActivitiesListener(listener: Listener?) {
        moreActivitiesListener = listener
    }

    fun refreshState() {
        subscriptView?.refreshState()
        updateIconVisibility()
    }

    fun release() {
        subscriptView?.release()
        // The icon and button are rechecked after release, so their visibility again follows the
        // manager's current answer.
        updateIconVisibility()
    }

    fun setLiveStateListener(liveStateListener: LiveStateListener?) {
        // Stored locally for the hide checks and also passed to the subscript view, which reads
        // the same listener.
        this.liveStateListener = liveStateListener
        subscriptView?.setLiveStateListener(liveStateListener)
    }

    fun setNewShowIconListener(newShowIconListener: ActivitySubscriptViewPager.OnGetNewShowIconListListener?) {
        this.newShowIconListener = newShowIconListener
        subscriptView?.setNewShowIconListener(newShowIconListener)
    }

}
