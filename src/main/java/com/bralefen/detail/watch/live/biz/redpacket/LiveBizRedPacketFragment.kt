/*
 * Hosts a RedPacketGroup inside a live-watch screen, feeding it the current LiveFeed and relaying
 * its callbacks outward. The feed comes from the nearest ancestor LiveFeedContainer, and events go
 * to the nearest ancestor RedPacketFragmentListener; each ancestor is looked up lazily by walking
 * the parent chain and falling back to the activity. In onViewCreated the relate id and author are
 * bound before the group is initialised, then any share red packet is shown and clear mode is
 * switched off. The public methods delegate straight to the group, and onDestroy releases it.
 */
package com.bralefen.detail.watch.live.biz.redpacket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.cloudcontrol.isAuditBlockOpen
import com.bralefen.detail.Comment.PackageManager
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.watch.live.biz.LiveBizBaseCommonListener
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.prinono.zego.RedPacketSubscriptCallback
import com.prinono.zego.RedPacketSubscriptCallbackImpl
import com.prinono.zego.subscript.WatchSubscriptFragment

class LiveBizRedPacketFragment : BaseFragment(), HasDefaultViewModelProviderFactory {

    companion object {
        /**
         * The landscape flag is stored in the arguments under "key_landscape", so the fragment
         * should be built through this factory rather than the bare constructor.
         */
        fun newInstance(landScape: Boolean): LiveBizRedPacketFragment {
            val args = Bundle()
            args.putBoolean("key_landscape", landScape)
            val fragment = LiveBizRedPacketFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created on first access; createPackageManager calls requireActivity, so that first access
     * must happen while the fragment is attached or it throws.
     */
    private val redPacketGroupLazy = lazy { createRedPacketGroup() }
    private val redPacketGroup get() = redPacketGroupLazy.value

    private val packageManagerLazy = lazy { createPackageManager() }
    private val packageManager get() = packageManagerLazy.value

    // 订阅角标 Fragment，审核模式下不取
    private val watchSubscriptFragment: WatchSubscriptFragment?
        get() {
            // Returning null here makes getSubscriptCallback yield null, which happens when the
            // fragment is not added, is detached, or the audit block is open.
            if (!isAdded || isDetached || isAuditBlockOpen()) {
                return null
            }
            return parentFragmentManager.findFragmentById(R.id.KQ) as? WatchSubscriptFragment
        }

    /**
     * Each lookup runs once and its result, including null, is cached for the life of the
     * fragment.
     */
    private val listenerLazy = lazy { findRedPacketListener() }
    private val fragmentListener get() = listenerLazy.value

    private val feedContainerLazy = lazy { findFeedContainer() }
    private val feedContainer get() = feedContainerLazy.value

    private val liveFeedLazy = lazy { findLiveFeed() }
    private val liveFeed get() = liveFeedLazy.value

    /**
     * Every call is null-safe, so with no listener found, events are silently dropped and isProom
     * reports false. The adapter fills in values the group does not supply: isGame is always false
     * for dialogs, and onUserInfo passes "" as its fourth argument.
     */
    private var redPacketListener: RedPacketGroup.OnRedPacketListener = object : RedPacketGroup.OnRedPacketListener {
        override fun onRedPacketDismiss() {
            fragmentListener?.onRedPacketDismiss()
        }

        override fun setRotateLock(rotateLock: Boolean) {
            fragmentListener?.setRotateLock(rotateLock)
        }

        override fun showNotice(notice: WorldRedPacketItemBean) {
            fragmentListener?.showNotice(notice)
        }

        override fun showRedPacketDialog(hiddenOther: Boolean, titleStr: String, itemBean: WorldRedPacketItemBean?, redPacketInfo: RenqiRedPacketInfo?, isRenqi: Boolean) {
            fragmentListener?.showRedPacketDialog(hiddenOther, titleStr, itemBean, redPacketInfo, isRenqi, false)
        }

        override fun onUserInfo(user: AuchorBean) {
            fragmentListener?.onUserInfo(user.uid, user.displayUid, user.verifiedName, "", user)
        }

        override fun onRedPacketEnd() {
            fragmentListener?.onRedPacketEnd()
        }

        override fun onRedPacketItem(itemBean: WorldRedPacketItemBean) {
            fragmentListener?.onRedPacketItem(itemBean)
        }

        override fun isProom(): Boolean {
            return fragmentListener?.isProom() == true
        }
    }

    private fun bindAuthor(author: AuchorBean) {
        redPacketGroup.setAuthor(author)
    }

    private fun bindRelateId(relateId: String) {
        redPacketGroup.setRelateId(relateId)
    }

    private fun initRedPacketGroup() {
        // The subscript callback is wrapped in a lambda handed to RedPacketSubscriptCallbackImpl
        // instead of resolving the subscript fragment now.
        redPacketGroup.init(
            requireActivity(), RedPacketSubscriptCallbackImpl {
                getSubscriptCallback()
            }, packageManager, null
        )
        redPacketGroup.setOnRedPacketListener(redPacketListener)
        redPacketGroup.setChipGiftAnimationListener(findChipAnimationListener())
    }

    fun resetRedPacket() {
        redPacketGroup.reset()
    }

    fun expandRedPacket() {
        redPacketGroup.expand(true)
    }

    fun showRedPacketFrom(from: String) {
        // Only the exact string "hb_widget" takes the widget path; any other value, including "",
        // is passed to showRedPacket as the source.
        if (from == "hb_widget") {
            redPacketGroup.showWidgetRedPacket()
        } else {
            redPacketGroup.showRedPacket(requireActivity(), from)
        }
    }

    /**
     * 是否清屏
     */
    fun setClearMode(isClearMode: Boolean) {
        redPacketGroup.setClearMode(isClearMode)
    }

    /**
     * 展示世界红包
     */
    fun showWorldRedPacket(mGetPocketWorldRedPKGBean: GetPocketWorldRedPKGBean) {
        redPacketGroup.showWorldRedPacket(mGetPocketWorldRedPKGBean)
    }

    /**
     * 添加人气红包
     */
    fun showRenqiRedPacket(renqiRedPacketInfo: RenqiRedPacketInfo?) {
        redPacketGroup.addRenqiRedPacket(activity, renqiRedPacketInfo, false)
    }

    fun bindAuthorUid() {
        // Passes null when the feed or its author is missing.
        redPacketGroup.updateAuthorUid(liveFeed?.author?.uid)
    }

    /**
     * 红包栏未处理时，交给外部按房间类型处理
     */
    fun notifyRelateAuthor() {
        // Falls back only when the group reports it did not handle the case. For example, if the
        // group returns false and isProom is true, onRedPacketRelated(relateId, authorId) is
        // called; otherwise showRelatedRedPacket(false, relateId, authorId) is called. authorId
        // becomes "" when getAuthorId returns null, and nothing happens when there is no listener.
        if (!redPacketGroup.handleRelateAuthor()) {
            val authorId = fragmentListener?.getAuthorId() ?: ""
            if (fragmentListener?.isProom() == true) {
                fragmentListener?.onRedPacketRelated(fragmentListener?.relateId, authorId)
            } else {
                fragmentListener?.showRelatedRedPacket(false, fragmentListener?.relateId, authorId)
            }
        }
    }

    fun dismissRedPacket() {
        redPacketGroup.dismiss()
    }

    /**
     *  直播开启的时候，有可能有分享红包，要显示在界面上
     */
    fun showShareRedPacket() {
        // Both checks must pass: the flag alone is not enough without the info object.
        if (liveFeed?.hasShareRedpacket() == true && liveFeed?.share_redpacket_info != null) {
            redPacketGroup.showShareRedPacket(liveFeed?.share_redpacket_info)
        }
    }

    /**
     * 聊天信息上面的红包
     */
    fun onChatRedPacket(chatBean: BaseChat) {
        redPacketGroup.handleChat(chatBean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.O6, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // Touching redPacketGroup here creates the group if it was never used; release runs before
        // onDestroy.
        redPacketGroup.release()
        redPacketGroup.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 装载数据
        bindRelateId(liveFeed?.relateid ?: "")
        liveFeed?.author?.let {
            bindAuthor(it)
        }

        // Group View 初始化
        initRedPacketGroup()

        showShareRedPacket()
        setClearMode(false)

        initView(view)
    }

    fun updateRedPacketStatus(status: Long) {
        // The author uid and relate id come from the feed and are null when it is missing.
        redPacketGroup.updateStatus(status, liveFeed?.author?.uid, liveFeed?.relateid)
    }

    private fun initView(view: View) {

    }

    private fun getSubscriptCallback(): RedPacketSubscriptCallback? {
        return watchSubscriptFragment?.redPacketCallback
    }

    private fun createRedPacketGroup(): RedPacketGroup {
        return RedPacketGroup()
    }

    private fun createPackageManager(): PackageManager {
        return PackageManager(requireActivity(), false)
    }

    private fun findChipAnimationListener(): RedPacketGroup.ChipGiftAnimationListener? {
        // Uses plain let, not ?.let, so the block also runs when there is no parent; the loop is
        // then skipped and the elvis operator falls back to the activity. The walk stops at the
        // first ancestor implementing the interface, and the result is null if neither that
        // ancestor nor the activity implements it.
        return parentFragment.let {
            var p = it
            while (p != null && p !is RedPacketGroup.ChipGiftAnimationListener) {
                p = p.parentFragment
            }
            p as? RedPacketGroup.ChipGiftAnimationListener
        } ?: activity as? RedPacketGroup.ChipGiftAnimationListener
    }

    private fun findRedPacketListener(): RedPacketFragmentListener? {
        // Same ancestor walk as findChipAnimationListener, here looking for
        // RedPacketFragmentListener.
        return parentFragment.let {
            var p = it
            while (p != null && p !is RedPacketFragmentListener) {
                p = p.parentFragment
            }
            p as? RedPacketFragmentListener
        } ?: activity as? RedPacketFragmentListener
    }

    private fun findFeedContainer(): LiveFeedContainer? {
        // Same ancestor walk, looking for the LiveFeedContainer that supplies the feed.
        return parentFragment.let {
            var p = it
            while (p != null && p !is LiveFeedContainer) {
                p = p.parentFragment
            }
            p as? LiveFeedContainer
        } ?: activity as? LiveFeedContainer
    }

    private fun findLiveFeed(): LiveFeed? {
        // Null when no container is found, and that null is cached by liveFeedLazy.
        return feedContainer?.getLiveFeed()
    }

    fun hasRedPacket(): Boolean {
        return redPacketGroup.hasRedPacket()
    }

    /**
     * Implemented by the hosting fragment or activity, which receives every red packet event the
     * group raises.
     */
    interface RedPacketFragmentListener : LiveBizBaseCommonListener {
        val relateId: String?
        fun getAuthorId(): String?
        fun showNotice(notice: WorldRedPacketItemBean)
        fun setRotateLock(rotateLock: Boolean)
        fun showRedPacketDialog(
            hiddenOther: Boolean,
            titleStr: String,
            itemBean: WorldRedPacketItemBean?,
            redPacketInfo: RenqiRedPacketInfo?,
            isRenqi: Boolean,
            isGame: Boolean
        )

        fun showRelatedRedPacket(isGame: Boolean, relatedId: String?, authorId: String?)

        fun onRedPacketRelated(relateId: String?, authorId: String?)
        fun onRedPacketDismiss()
        fun isProom(): Boolean
        fun onRedPacketEnd()
        fun onRedPacketItem(itemBean: WorldRedPacketItemBean)
    }
}
