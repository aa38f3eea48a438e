/*
 * Opens the preview dialog once the permission request succeeds: the bean goes in as the "data"
 * argument, mode picks go to a VirtualLiveModeListener, beauty is turned off, and the dialog is
 * shown with the fragment's child manager. Failure does nothing, and a null previewDialog skips
 * every step.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bralefen.base.permission.PermissionManager
import com.bralefen.pk.bean.PreviewLiveH5Bean

/**
 * 持有 fragment 引用：权限通过后配置并显示 `previewDialog`。
 */
class PreviewLinkPermissionCallback(
    private val bean: PreviewLiveH5Bean,
    private val fragment: MultiLinkMicFragment
) : PermissionManager.PermissionRequstCallBack() {

    override fun onSuccess(): Unit = fragment.run {
        val dataBundle = Bundle()
        dataBundle.putParcelable("data", bean)
        previewDialog?.arguments = dataBundle
        previewDialog?.setOnVirtualLiveSelectListener(VirtualLiveModeListener(fragment))
        previewDialog?.setOpenBeauty(false)
        // Once the dialog is destroyed the reference is cleared, leaving previewDialog null.
        val shownDialog = previewDialog
        shownDialog?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && previewDialog === shownDialog) {
                previewDialog = null
            }
        })
        previewDialog?.show(childFragmentManager, "previewlink")
    }

    override fun onFail() {}
}
