/*
 * Shows scrolling "fly" banners in a 60dp strip and routes taps on them to the hosting screen.
 * onCreateView builds one FlyView and a FlyManager that drives it. The public show and handle
 * methods filter incoming chat beans and post the ones that pass onto that view's queue. A tapped
 * item opens either a video preview or a profile, through a Listener looked up from the parent
 * fragments or the activity. The manager is stopped and released when the view or the fragment is
 * destroyed.
 */
package com.bralefen.detail.watch.live.biz.fly

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatLevel
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.bean.chat.ChatShareVideo
import com.bralefen.detail.fly.FlyItem
import com.bralefen.detail.fly.FlyItemView
import com.bralefen.detail.fly.FlyManager
import com.bralefen.detail.fly.FlyView
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.MiniCardEvent
import com.bralefen.manager.PreferenceManager
import com.bralefen.share.VideoPreviewActivity
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.qihoo.utils.NetworkUtils

class LiveFlyFragment : BaseFragment() {

    private var flyView: FlyView? = null

    private var flyManager: FlyManager? = null

    /**
     * The lookup runs on first access and its result is cached, including null. In practice it
     * resolves at the first click or level-up, not at construction.
     */
    private val listener by lazy {
        findListener()
    }

    /**
     * Walks up the parent-fragment chain to the nearest Listener and falls back to the host
     * activity. Returns null if neither implements it.
     */
    private fun findListener(): Listener? {
        var parent = parentFragment
        while (parent != null && parent !is Listener) {
            parent = parent.parentFragment
        }
        return (parent as? Listener) ?: activity as? Listener
    }

    private fun dismissDialog(){
        listener?.dismissDialog()
    }

    private fun setupFlyManager() {
        // The manager is built once per created view. Later calls just unpause it and re-attach
        // the click listener.
        if (flyManager == null) {
            // This relies on flyView already being assigned, which onCreateView does just before
            // calling this method.
            val view = flyView!!
            view.setTopLayer(false)
            view.tag ="namal"
            flyManager = FlyManager(mutableListOf<FlyView>().apply { add(view) }, false)
        }

        flyManager?.setPaused(false)
        flyManager?.setOnFlyItemClickListener(itemClickListener)
    }

    private val itemClickListener = object : FlyItemView.OnFlyItemClickListener {
        override fun onFlyItemClick(flyItemView: FlyItemView) {
            val anchor = listener?.getAnchor()
            val roomId = listener?.getRoomId()
            val activity = activity?: return
            val bean: FlyItem = flyItemView.flyItem?:return
            val user = bean.user?:return
            if (bean.type == 84) {
                // 视频飘屏，打开视频预览
                if (!UserUtilsLite.isLogin()) {
                    // A logged-out user is sent to login only when the item's context is an
                    // Activity. Otherwise the click does nothing.
                    if (flyItemView.context is Activity) {
                        ActivityJumpUtils.jumpLoginActivity(flyItemView.context as Activity)
                    }
                    return
                }
                val flyVideoData = VideoPreviewActivity.FlyVideoData()
                flyVideoData.roomId = roomId
                flyVideoData.url = flyItemView.flyItem.videoUrl
                flyVideoData.coverUrl = flyItemView.flyItem.coverUrl
                flyVideoData.videoId = flyItemView.flyItem.videoId
                flyVideoData.author = flyItemView.flyItem.user.getUid()
                flyVideoData.nickname = flyItemView.flyItem.user.getVerifiedName()
                // The origin author fields are filled only when the listener supplies an anchor.
                if (anchor != null) {
                    flyVideoData.originAuthor = anchor.uid
                    flyVideoData.origin_nickname = anchor.getVerifiedName()
                }
                // Connectivity is checked after the preview data is built, so when offline a toast
                // is shown and no preview opens.
                if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.network_unavailable))
                    return
                }
                VideoPreviewActivity.start(activity, flyVideoData)
            } else {
                MiniCardEvent.setSource("飘屏")
                // True only when both uids exist and are equal. For example, user uid "42" with
                // anchor uid "42" gives true, and a null user uid gives false.
                val isHost = user.uid != null && anchor != null && user.uid == anchor.getUid()
                // This mode is checked first, so in it host status plays no role and every user
                // opens the same way.
                if (listener?.isProom() == true) {
                    listener?.openLivingUser(user.uid, user.display_uid, user.getVerifiedName(), "", user, false)
                } else {
                    if (isHost) {
                        val location = anchor?.location ?: ""
                        listener?.openHostProfile(user.uid, user.display_uid, user.getVerifiedName(), user, "", isHost, location)
                    } else {
                        listener?.openUserProfile(user.uid, user.display_uid, user.getVerifiedName(), user, "")
                    }
                }
            }
        }

        // Dismissal needs no handling here.
        override fun onFlyItemDismiss() {

        }
    }


    /**
     * ChatMsg beans go to addChatMsg and every other text goes to addChatText. post defers the add
     * onto the view's UI queue. If the view is gone, nothing is queued. If the manager is released
     * before the runnable runs, the add is skipped because flyManager is read at run time.
     */
    private fun enqueueChat(chatMsgBean: BaseChatText?) {
        if (chatMsgBean == null) return
        if (chatMsgBean is ChatMsg) {
            flyView?.post {
                flyManager?.addChatMsg(chatMsgBean)
            }
        } else {
            flyView?.post {
                flyManager?.addChatText(chatMsgBean)
            }
        }
    }

    /**
     * The view is built in code, and flyView is set before setupFlyManager because that method
     * dereferences it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = FlyView(requireContext())
        view.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(60f))
        // Disabling clipping lets banner items draw outside the 60dp strip.
        view.clipChildren = false
        view.clipToPadding = false
        flyView = view

        setupFlyManager()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Nulling the manager makes the next onCreateView build a fresh one for the new view.
        flyManager?.stop()
        flyManager?.release()
        flyManager = null
        flyView = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // This repeats the onDestroyView cleanup. If that already ran, flyManager is null and
        // these calls are skipped.
        flyManager?.stop()
        flyManager?.release()
        flyManager = null

    }


    /**
     * Share videos are not filtered and are added to the queue whenever the view exists.
     */
    fun showShareVideo(chatMsgBean: ChatShareVideo?) {
        if (chatMsgBean == null) return
        flyView?.post {
            flyManager?.addShareVideo(chatMsgBean)
        }
    }

    fun showGiftMsg(flyMsg: ChatMsg?) {
        if (flyMsg == null) return

        // 礼物 等级飘屏
        if (flyMsg.giftLevel > 0 || flyMsg.giftComment > 0) {
            enqueueChat(flyMsg)
        }
    }

    fun handleChatLevel(chatBean: ChatLevel?) {
        if (chatBean == null) return

        // Type 36 is shown only when the author's level reaches the configured minimum. For
        // example, with a minimum of 10, level 12 flies and level 9 does not.
        if (chatBean.type == 36) {
            chatBean.mAuthorBean?.let {
                if (it.level >= PreferenceManager.getFlyScreenMinLevel()) {
                    enqueueChat(chatBean)
                }

                // This runs regardless of the display threshold. When the author is the current
                // user and the stored level is lower, the stored level is raised and the host
                // dialog is dismissed.
                if (UserUtilsLite.getUserId() == chatBean.mAuthorBean.getUid()) {
                    if (UserUtilsLite.getUserLevel() < chatBean.mAuthorBean.level) {
                        //  当前用户等级提升
                        UserUtils.setUserLevel(chatBean.mAuthorBean.level)
                        dismissDialog()
                    }
                }
            }
        } else {
            //  普通
            if (null != flyManager && chatBean.mAuthorBean != null) {
                enqueueChat(chatBean)
            }
        }
    }

    companion object {

        fun newInstance(): LiveFlyFragment {
            // The arguments bundle is attached but holds no entries.
            val args = Bundle().apply {

            }
            val fragment = LiveFlyFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The host supplies room and anchor data and performs the navigation for tapped banners.
     */
    interface Listener{
        fun dismissDialog()

        fun getRoomId(): String?

        fun getAnchor(): AuchorBean?

        fun openLivingUser(
            uid: String?,
            displayuid: String?,
            username: String?,
            livingJumpId: String?,
            mUserBean: AuchorBean?,
            showGiftIcon: Boolean
        )

        fun isProom(): Boolean

        fun openHostProfile(
            uid: String?,
            displayuid: String?,
            username: String?,
            mUserBean: AuchorBean?,
            livingJumpId: String?,
            isHost: Boolean,
            location: String?
        )

        fun openUserProfile(
            uid: String?,
            displayuid: String?,
            username: String?,
            mUserBean: AuchorBean?,
            livingJumpId: String?
        )
    }

}
