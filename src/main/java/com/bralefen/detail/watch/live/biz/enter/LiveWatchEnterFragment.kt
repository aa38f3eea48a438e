/*
 * Hosts a TuhaoEnterView that shows entry banners and chat entries for a live room, and keeps it
 * in step with the room's state. Callers pass beans through addEnter and the chat methods, which
 * forward them to the view. addEnter holds back or drops entries until
 * LiveRoomViewsState.loadedFlag is set. After the view is created, coroutines hide it while the
 * global state reports clear or record, and resize it from RoomRenderArea rects;
 * bindRenderTextureView applies the same rects to the bound texture view. The listener,
 * render-area holder and click callback are found by walking up the parent fragments to the
 * activity, then cached on first use.
 */
package com.bralefen.detail.watch.live.biz.enter

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.engine.logfile.LogManager
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.watch.live.biz.LiveGlobalStateManager
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.event.LiveRoomViewsState
import com.bralefen.gift.MountsManager
import com.bralefen.gift.view.TuhaoEnterView
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.kotlin.extension.updateWidth
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.views.RenderTextureView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LiveWatchEnterFragment : BaseFragment() {

    interface Listener {
        fun canShowEnter(): Boolean
    }

    /**
     * Set in onCreateView and null before that, so any call on it before the view exists does
     * nothing.
     */
    private var enterView: TuhaoEnterView? = null
    private var renderTextureView: RenderTextureView? = null
    /**
     * Each lookup runs on first access and its result, null included, is kept for the fragment's
     * lifetime, so a first access before attachment caches null for good.
     */
    private val listenerDelegate = lazy { findListener() }
    private val renderAreaHolderDelegate = lazy { findRenderAreaHolder() }
    private val proomCallbackDelegate =
        lazy { findProomCallback() }

    /**
     * When the host's canShowEnter returns true, only the current user's own entry is shown. When
     * it returns false, or no host listener exists, every entry is shown. For example, with
     * canShowEnter true and a bean whose uid differs from the user's, the banner is skipped.
     */
    private val tuhaoEnterListener = object : TuhaoEnterView.Listener {
        override fun shouldShowEnter(bean: AuchorBean?): Boolean {
            val canShow = getListener()?.canShowEnter() ?: false
            val isSelfEnter = TextUtils.equals(UserUtilsLite.getUid(), bean?.uid)
            return if (canShow) {
                isSelfEnter
            } else {
                true
            }
        }
    }

    private val mountListener = object : MountsManager.OnMountAnimListener {
        override fun onAnimStart() {}

        override fun onAnimEnd() {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = TuhaoEnterView(requireContext())
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        enterView = view

        // Clicking a banner passes its bean to the ProomActionCallback found above this fragment,
        // if there is one.
        view.setTuhaoEnterClickListener {
            onEnterBeanVisible(it)
        }
        view.setListener(tuhaoEnterListener)
        return view
    }

    override fun onDestroy() {
        renderTextureView = null
        // The view is cleared before it is released, and the texture view reference is dropped so
        // that later render area changes no longer resize it.
        enterView?.clear()
        enterView?.release()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The view is paused from onStop until the next onStart.
        enterView?.setPaused(false)
    }

    override fun onStop() {
        super.onStop()
        enterView?.setPaused(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers and the layout listener rely on enterView, which onCreateView has already
        // set.
        observeGlobalState(viewLifecycleOwner.lifecycleScope)
        observeRenderArea()
        setupEnterLayoutListener()
    }

    /**
     * 添加一条进场信息；自己进场时若js未就绪则延迟重试。
     */
    fun addEnter(c: AuchorBean) {
        // vehicle_enable becomes true when the bean carries a mounts id or, failing that, a
        // mounts_voice id; empty or missing ids leave it false.
        if (UserUtils.isSelf(c)) {
            var hasVehicle = false
            if (!TextUtils.isEmpty(
                    c.equipments?.activity?.mounts?.id
                )
            ) {
                hasVehicle = true
            } else if (!TextUtils.isEmpty(
                    c.equipments?.activity?.mounts_voice?.id
                )
            ) {
                hasVehicle = true
            }
            c.vehicle_enable = hasVehicle
            // The user's own entry is retried every 1000 ms until the flag is set, and each retry
            // recomputes vehicle_enable. The retry runs in the fragment's lifecycleScope, so it is
            // cancelled when the fragment is destroyed.
            if (!LiveRoomViewsState.loadedFlag.get()) {
                LogManager.getInstance().log(LiveRoomViewsState.logTag, "自己进场，js未回调，等")
                lifecycleScope.launch {
                    delay(1000)
                    addEnter(c)
                }
                return
            }
        } else {
            // 他人进场时若js未就绪则直接丢弃
            if (!LiveRoomViewsState.loadedFlag.get()) {
                LogManager.getInstance().log(LiveRoomViewsState.logTag, "他人进场，js未回调，扔")
                return
            }
        }
        enterView?.showTuhaoEnter(c)
    }

    /**
     * 观察全局状态，清屏或录屏状态变化时通知进场视图。
     */
    private fun observeGlobalState(scope: LifecycleCoroutineScope) {
        repeatOnResumed(Lifecycle.State.RESUMED) {
            LiveGlobalStateManager.getState().collect {
                // The view is hidden while either clear or record is true, and shown again once
                // both are false.
                val shouldShow = it.clear || it.record
                enterView?.setVisible(!shouldShow)
            }
        }
    }

    /**
     * 跟随 RenderArea 变化调整视图尺寸与偏移。
     */
    private fun observeRenderArea() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // A missing holder, or a holder whose renderAreaState is null, means nothing is
            // collected.
            val holder = getRenderAreaHolderOrNull() ?: return@repeatOnResumed
            holder.renderAreaState?.collect {
                // Other render area types are ignored, so the last applied size stays in place.
                if (it !is RoomRenderArea) {
                    return@collect
                }
                onRoomRenderAreaChanged(it.adjustedRect)
            }
        }
    }

    fun bindRenderTextureView(renderTextureView: RenderTextureView) {
        this.renderTextureView = renderTextureView
        enterView?.setTargetSurface(renderTextureView.getTargetSurface())
        // The current rect is applied at once, so the new texture view gets its width without
        // waiting for the next render area emission.
        onRoomRenderAreaChanged(currentRoomRect())
    }
    private fun onRoomRenderAreaChanged(rect: Rect?) {
        if (rect == null) {
            return
        }
        // The texture view's width follows the rect; for example, a rect from left 0 to right 1080
        // makes it 1080 px wide. The banner view receives the whole rect.
        renderTextureView?.updateWidth(rect.width())
        enterView?.setRenderRect(rect)
    }

    /**
     * 布局变化时，将缩放中心更新为视图垂直中点。
     */
    private fun setupEnterLayoutListener() {
        enterView?.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val height = bottom - top
            // Only a change of bounds moves the pivot. For example, a new height of 200 puts
            // pivotY at 100, so setEnterScale shrinks the view toward its vertical middle.
            if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                return@addOnLayoutChangeListener
            }
            enterView?.pivotY = height / 2.0f
        }
    }

    /**
     * 向上查找实现 Listener 的父 Fragment，找不到时取 Activity。
     */
    private fun findListener(): Listener? {
        var fragment = this.parentFragment
        while (fragment != null && fragment !is Listener) {
            fragment = fragment.parentFragment
        }
        // The activity is used only when no parent fragment implements Listener; the two finders
        // below follow the same pattern.
        return (fragment as? Listener) ?: (activity as? Listener)
    }

    /**
     * 向上查找实现 GetRenderAreaHolder 的父 Fragment，找不到时取 Activity。
     */
    private fun findRenderAreaHolder(): RenderAreaHolder? {
        var fragment = this.parentFragment
        while (fragment != null && fragment !is GetRenderAreaHolder) {
            fragment = fragment.parentFragment
        }
        return ((fragment as? GetRenderAreaHolder) ?: (activity as? GetRenderAreaHolder))?.getRenderAreaHolder()
    }

    /**
     * 向上查找实现 H5PluginManager.ProomActionCallback 的父 Fragment，找不到时取 Activity。
     */
    private fun findProomCallback(): H5PluginManager.ProomActionCallback? {
        var fragment = this.parentFragment
        while (fragment != null && fragment !is H5PluginManager.ProomActionCallback) {
            fragment = fragment.parentFragment
        }
        return (fragment as? H5PluginManager.ProomActionCallback)
            ?: (activity as? H5PluginManager.ProomActionCallback)
    }

    private fun getListener(): Listener? {
        return listenerDelegate.value
    }

    private fun getRenderAreaHolderOrNull(): RenderAreaHolder? {
        return renderAreaHolderDelegate.value
    }

    private fun getProomCallback(): H5PluginManager.ProomActionCallback? {
        return proomCallbackDelegate.value
    }

    /**
     * 统一 RenderArea 当前矩形获取方式。
     */
    private fun currentRoomRect(): Rect? {
        // Null when there is no holder, no state, or a state that is not a RoomRenderArea.
        return (getRenderAreaHolderOrNull()?.renderAreaState?.value as? RoomRenderArea)?.adjustedRect
    }

    fun showChatEntry(chatBean: AuchorBean, isMe: Boolean) {
        enterView?.showChat(chatBean, isMe)
    }

    fun refreshChatEntry(chatBean: AuchorBean, isMe: Boolean) {
        enterView?.refreshChat(chatBean, isMe)
    }

    fun updateChatEntry(chatBean: AuchorBean, isMe: Boolean) {
        enterView?.updateChat(chatBean, isMe)
    }

    /** Queues the entry banner of a newbie (the helper pushes one for your own first entry). */
    fun pushChatEntry(chatBean: AuchorBean, isMe: Boolean) {
        enterView?.showNewbieEnter(chatBean, isMe)
    }

    fun setEnterScale(small: Boolean) {
        // Small mode scales to 0.78 and normal mode to 1.0. A pivotX of 0 keeps the left edge
        // fixed, while the layout listener supplies pivotY.
        val ratio = if (small) {
            0.78f
        } else {
            1.0f
        }
        listOfNotNull(enterView).forEach { view ->
            view.scaleX = ratio
            view.scaleY = ratio
            view.pivotX = 0f
        }
    }

    fun clearEnterView() {
        enterView?.clear()
    }

    private fun onEnterBeanVisible(bean: AuchorBean?) {
        // Nothing happens when no parent fragment or activity implements the callback.
        getProomCallback()?.onUserClick(bean)
    }

    companion object {
        fun newInstance(): LiveWatchEnterFragment {
            val args = Bundle()
            return LiveWatchEnterFragment().apply {
                arguments = args
            }
        }
    }
}
