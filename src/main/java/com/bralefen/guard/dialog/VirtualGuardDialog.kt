package com.bralefen.guard.dialog

import android.app.Activity
import android.app.Dialog
import com.bralefen.guard.GuardManager
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.guard.dialog.holder.VirtualGuardListener
import com.bralefen.guard.dialog.holder.VirtualPKView
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.virtualimage.view.VirtualImageTextureView

/**
 * The guard panel that the room's guard pendant opens: the author's guard seat as its PK page
 * (who holds it, the battle gifts and the send button), loaded from VirtualPK/GUARD_TAB. The page
 * closes it after a send; the room's listener gives the watch time and request id it reports.
 */
class VirtualGuardDialog(
    activity: Activity,
    private val liveId: String,
    private val authorId: String,
    private val guard: GuardAdapterBean?,
    private val array: VirtualImageTextureView.PngVirtualArray?,
    private val endTime: Long,
    private val host: GuardManager.OnGuardManagerListener?
) : Dialog(activity), VirtualGuardListener {

    val pkView = VirtualPKView(activity)
    private var task: HttpTask? = null

    init {
        setContentView(pkView)
        pkView.guardListener = this
    }

    override fun onStart() {
        super.onStart()
        task = VirtualGuardNet.getGuardTab(liveId, authorId, object : ModelRequestListener<TabItem> {
            override fun onAsyncResponse(bean: TabItem?) {
            }

            override fun onResponse(tab: TabItem?) {
                if (tab == null || !isShowing) return
                pkView.bindData(false, tab, liveId, authorId, guard?.uid, guard)
                pkView.bindVirtualImage(tab.occupyMessage)
                pkView.updateVirtual(array, endTime, guardAdapterBean = guard)
            }

            override fun onFailure(e: HttpError, errno: Int, msg: String, tab: TabItem?) {
            }
        })
    }

    override fun onStop() {
        super.onStop()
        task?.cancel()
    }

    override fun onInvisibleCallBack() {
        host?.onInvisibleCallBack()
    }

    override fun onSendStateChanged(state: Int, tab: TabItem?) {
    }

    override fun onSendGiftSuccess() {
    }

    override fun getWatchTime(): Long = host?.getWatchTime() ?: 0L

    override fun getRequestId(): String = host?.getRequestId() ?: ""
}
