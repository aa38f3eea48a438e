/*
 * Hosts live stickers in a full-size RelativeLayout built in code and hands that layout to a
 * PlayStickerManager. The manager is created lazily on first use. Its listener reports the
 * layout's current size as the display area. Sticker updates wait until the layout has been
 * measured, while program updates go straight through.
 */
package com.bralefen.detail.watch.live.biz.sticker

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import com.bralefen.base.BaseFragment
import com.bralefen.live.pannel.program.ProgramSyncData
import com.bralefen.live.view.sticker.v2.PlayStickerManager
import com.bralefen.live.view.sticker.v2.StickerSyncData
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.launch

class StickerContainerFragment : BaseFragment() {

    /**
     * The first access must come after onCreateView, because `view` is cast to RelativeLayout
     * here.
     */
    val stickerManager by lazy { PlayStickerManager(view as RelativeLayout, stickerListener) }

    private val stickerListener = object : PlayStickerManager.PlayStickerListener {
        // A single Rect is reused, so each read of displayRect returns the same mutable object,
        // refilled each time.
        private val rect = Rect()

        override val displayRect: Rect
            get() {
                // view!! throws if the size is asked for while the fragment has no view.
                rect.set(0, 0, view!!.width, view!!.height)
                return rect
            }

        override fun onMovingChanged(isMoving: Boolean) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RelativeLayout(requireContext()).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Anything reset throws is swallowed. This includes a failed lazy creation when the
        // manager is first touched here after the view is gone.
        try {
            stickerManager.reset()
        }catch (e: java.lang.Exception){
            e.message
        }
    }

    fun syncProgram(program: ProgramSyncData?, relateId: String?) {
        stickerManager.updateProgram(program, relateId)
    }

    // 等待布局完成后再更新贴纸
    fun syncSticker(stickers: StickerSyncData?) {
        // The loop polls once per frame until layout is done, so displayRect has a real size.
        // Because it runs in lifecycleScope, it stops when the fragment is destroyed.
        lifecycleScope.launch {
            while (!requireView().isLaidOut) {
                awaitFrame()
            }
            stickerManager.updateStickers(stickers)
        }
    }

    companion object {

        fun newInstance(): StickerContainerFragment {
            return StickerContainerFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }
}
