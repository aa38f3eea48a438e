package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.os.Bundle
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
        // Every call is null-safe, so a null previewDialog makes this a no-op.
        previewDialog?.arguments = dataBundle
        previewDialog?.setOnVirtualLiveSelectListener(VirtualLiveModeListener(fragment))
        previewDialog?.setOpenBeauty(false)
        // On dismiss the reference is cleared, leaving previewDialog null.
        previewDialog?.dialog?.setOnDismissListener { _ ->
            previewDialog?.dismissAllowingStateLoss()
            previewDialog = null
        }
        previewDialog?.show(childFragmentManager, "previewlink")
    }

    /**
     * A refused permission shows no dialog.
     */
    override fun onFail() {}
}
