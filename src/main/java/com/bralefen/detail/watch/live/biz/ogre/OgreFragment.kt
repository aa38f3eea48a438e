/*
 * Hosts 3D gift effects by pointing Ogre3DController at a render surface and turning OgreEvent
 * commands into controller calls. The surface comes from an OgreContainer found among the parent
 * fragments or the activity, or from a RenderTextureView the fragment creates itself. Effect
 * start, end and failure are forwarded to that container, while guard progress and gift results go
 * to a GuardAnimCallback found the same way. The controller is released when the fragment is
 * destroyed.
 */
package com.bralefen.detail.watch.live.biz.ogre

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.BaseFragment
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.gift.anim.AnimCaptureCallback
import com.bralefen.gift.anim.EffectAnimCallback
import com.bralefen.gift.anim.GuardEffectAnimCallback
import com.bralefen.ogre.Ogre3DController
import com.bralefen.video_render.views.RenderTextureView

/**
 * 3D礼物特效
 */
class OgreFragment : BaseFragment() {

    /**
     * Passed to the virtual effect, virtual PK and 3D gift calls in dispatchEvent; nothing in this
     * class sets it.
     */
    private var useOgreFlag = false

    /**
     * Arguments that exist but lack the key give true; a fragment with no arguments at all gives
     * false.
     */
    private val shareScreenLazy = lazy {
        arguments?.getBoolean(KEY_USE_SHARE_SCREEN, true) ?: false
    }
    private val ogre3DControllerLazy = lazy {
        Ogre3DController.getInstance()
    }
    /**
     * Walks up the parent fragments to the nearest implementer and otherwise falls back to the
     * activity; lazy caches the first result, including null.
     */
    private val guardCallbackLazy = lazy {
        var parent = parentFragment
        while (parent != null && parent !is GuardAnimCallback) {
            parent = parent.parentFragment
        }
        parent as? GuardAnimCallback ?: (activity as? GuardAnimCallback)
    }

    /**
     * Empty listener used only for buff effects, so buff start, end and failure never reach the
     * container.
     */
    private val effectCallback: EffectAnimCallback = object : EffectAnimCallback {
        override fun onEffectFailed() {
        }

        override fun onEffectStart() {
        }

        override fun onEffectEnd() {
        }
    }

    /**
     * Same lookup as the guard callback, but for OgreContainer; also cached after the first
     * access.
     */
    private val containerLazy = lazy {
        var parent = parentFragment
        while (parent != null && parent !is OgreContainer) {
            parent = parent.parentFragment
        }
        parent as? OgreContainer ?: (activity as? OgreContainer)
    }

    /**
     * Forwards each effect event to the container and drops it if no container was found.
     */
    private val containerEffectCallback: EffectAnimCallback = object : EffectAnimCallback {
        override fun onEffectStart() {
            container?.onEffectStart()
        }

        override fun onEffectEnd() {
            container?.onEffectEnd()
        }

        override fun onEffectFailed() {
            container?.onEffectFailed()
        }
    }
    /**
     * Used for virtual PK effects; it turns gift start and finish into onGiftResult calls with
     * type 0 or 1.
     */
    private var guardEffectCallback: GuardEffectAnimCallback = object :
        GuardEffectAnimCallback(containerEffectCallback) {
        override fun onGiftStart(chatGift: ChatGift) {
            guardCallback?.onGiftResult(chatGift, 0, true)
        }

        override fun onBeidaProgress(beidaProgress: PKActionItem.PKProgress) {
            guardCallback?.onProgressUpdate(beidaProgress)
        }

        override fun onGiftFinish(chatGift: ChatGift, success: Boolean) {
            guardCallback?.onGiftResult(chatGift, 1, success)
        }
    }

    private val animCaptureCallback: AnimCaptureCallback = object : AnimCaptureCallback {
        override fun onCapture() {
        }
    }

    companion object {
        private const val KEY_USE_SHARE_SCREEN = "key_use_share_screen"

        /**
         * Stores the flag in arguments so that isUseShareScreen reads it back on first access.
         */
        fun create(useShareScreen: Boolean = true): OgreFragment {
            return OgreFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_USE_SHARE_SCREEN, useShareScreen)
                }
            }
        }
    }

    val guardCallback: GuardAnimCallback? by guardCallbackLazy

    val container: OgreContainer? by containerLazy


    val ogre3DController: Ogre3DController
        get() = ogre3DControllerLazy.value

    /**
     * 是否使用共享渲染窗口.
     * 若true则使用容器提供的渲染窗口，否则使用自己渲染窗口
     */
    val isUseShareScreen: Boolean
        get() = shareScreenLazy.value


    /**
     * In shared-screen mode no view is returned and the container's surface is used; otherwise the
     * fragment supplies a full-size RenderTextureView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view: View? = null
        if (isUseShareScreen) {
            // If no container was found, the controller is given a null surface.
            ogre3DController.setTargetSurface(containerLazy.value?.renderSurface)
        } else {
            view = RenderTextureView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is released here, in onDestroy, rather than when the view is torn down.
        ogre3DController.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs only when onCreateView returned a view, which happens only in the non-shared
        // branch, so the view is always the RenderTextureView.
        ogre3DController.setTargetSurface((view as RenderTextureView).getTargetSurface())
    }

    /**
     * The when is exhaustive over the sealed OgreEvent; only virtual PK uses the guard callback,
     * and buff effects use the empty listener.
     */
    fun dispatchEvent(ogreEvent: OgreEvent) {
        when (ogreEvent) {
            is OgreEvent.ShowVirtualEffect -> {
                ogre3DController.showVirtualEffect(
                    ogreEvent.renderInfo,
                    containerEffectCallback,
                    animCaptureCallback,
                    useOgreFlag,
                    false
                )
            }
            is OgreEvent.ShowVirtualPk -> {
                ogre3DController.showVirtualPk(
                    ogreEvent.renderInfo,
                    guardEffectCallback,
                    animCaptureCallback,
                    useOgreFlag,
                    false
                )
            }
            is OgreEvent.Show3DGiftEffect -> {
                ogre3DController.show3DGiftEffect(
                    ogreEvent.renderInfo,
                    containerEffectCallback,
                    animCaptureCallback,
                    useOgreFlag
                )
            }
            is OgreEvent.ShowBuffEffect -> {

                ogre3DController.showBuffEffect(ogreEvent.giftEffectMode, effectCallback, false)

            }
            OgreEvent.StopBuffEvent -> {
                ogre3DController.stopBuffEffect()
            }
            OgreEvent.StopGift -> {
                ogre3DController.stopGift()
            }
        }
    }
}
