/*
 * Hosts a ChipGiftAnimationContainer view that plays chip-gift animations and ties it to the
 * nearest enclosing LiveChipGiftAnimationContainer. Gifts arrive two ways: callers pass
 * ChatChipGift objects to onChipGift, and H5FallingInfo events come in over the EventBus on the
 * main thread. Both paths reach the container's receiveChipGift after the host's anchor uid and
 * room id are stamped on the bean. The fragment registers with the bus in onCreate and pauses and
 * resumes animations in onStop and onStart. In onDestroy it unregisters, then resets and releases
 * the container.
 */
package com.bralefen.detail.watch.live.biz.chipgift

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.base.BaseFragment
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.chip.ChatChipGift
import com.bralefen.chip.ChipGiftAnimationContainer
import com.bralefen.chip.ChipGiftBean
import com.bralefen.chip.H5FallingInfo
import com.bralefen.manager.EventBusManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@StabilityInferred(parameters = 0)
class ChipGiftAnimationFragment : BaseFragment() {

    private var container: ChipGiftAnimationContainer? = null
    private var liveContainer: LiveChipGiftAnimationContainer? = null

    /**
     * When no host was found, this reports location [0, 0] and size 0x0 instead of null, so the
     * container always gets a value.
     */
    private val chipGiftTargetListener = object : ChipGiftAnimationContainer.ChipGiftTargetListener {
        override fun getTargetLocation(): IntArray {
            val location = liveContainer?.getLocation()
            return location ?: IntArray(2)
        }

        override fun getTargetSize(): Size {
            val size = liveContainer?.getSize()
            return size ?: Size(0, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val chipGiftAnimationContainer = ChipGiftAnimationContainer(requireContext())
        this.container = chipGiftAnimationContainer

        // Walks the parentFragment chain outward and takes the first fragment that implements the
        // interface, else the activity. If neither does, liveContainer stays null and every host
        // call below becomes a no-op.
        val liveParentContainer = generateSequence(parentFragment) { it.parentFragment }
            .firstOrNull { it is LiveChipGiftAnimationContainer } as? LiveChipGiftAnimationContainer
            ?: activity as? LiveChipGiftAnimationContainer
        liveContainer = liveParentContainer

        val anchor = liveParentContainer?.getAnchor()
        chipGiftAnimationContainer.setRoomId(liveContainer?.getRoomId())
        // The from-page value falls back to an empty string when no anchor is available.
        chipGiftAnimationContainer.setFromPage(anchor?.getUid() ?: "")
        // This allows a new animation only when the host is not busy and has nothing pending.
        // Because null != true, it also allows one when there is no host.
        chipGiftAnimationContainer.setPermissionListener {
            liveContainer?.isBusy() != true
                    && liveContainer?.hasPendingAnimation() != true
        }
        chipGiftAnimationContainer.setRedPacketListener(object :
                ChipGiftAnimationContainer.ChipRedPacketClickListener {
            override fun onRedPacketClick(renqiRedPacketInfo: RenqiRedPacketInfo?) {
                liveContainer?.onRedPacketClick(renqiRedPacketInfo)
            }
        })
        chipGiftAnimationContainer.setTargetListener(chipGiftTargetListener)
        return chipGiftAnimationContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isRegistered check keeps onCreate from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onStart() {
        super.onStart()
        container?.resumeAnimations()
    }

    override fun onStop() {
        super.onStop()
        container?.pauseAnimations()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        // The container is reset before it is released.
        container?.reset()
        container?.release()
    }

    fun onChipGift(chipGift: ChatChipGift?) {
        // Elvis binds tighter than <=, so this reads (width ?: 0) <= 0. A width of 0 means the
        // view is not laid out yet, so dispatch waits for post to run after layout. If the
        // container is null, post never runs and the gift is dropped.
        if (container?.width ?: 0 <= 0) {
            container?.post { chipGift.dispatch() }
        } else {
            chipGift.dispatch()
        }
    }

    private fun ChatChipGift?.dispatch(){
        handleChipGift(this)
    }

    private fun handleChipGift(chipGift: ChatChipGift?) {
        // Null gifts are ignored here, after the post check.
        chipGift ?: return
        // The end-of-share-red-packet check wins over the receive check. Anything matching neither
        // is played as an ordinary chip gift.
        when {
            chipGift.isShareRedPacketEnd() -> {
                container?.clearRedPacketViews()
            }

            chipGift.isReceiveShareRedpacket() -> {
                val worthExtra = chipGift.extra
                // A receive event whose extra is not a RenqiRedPacketInfo is silently ignored.
                if (worthExtra is RenqiRedPacketInfo) {
                    container?.receiveShareRedPacket(worthExtra)
                }
            }

            else -> {
                val anchor = liveContainer?.getAnchor()
                val chipRoomId = liveContainer?.getRoomId()
                val chipGiftBean = chipGift.chipGiftBean
                // The uid is overwritten only when an anchor is known, but roomid is always
                // overwritten, possibly with null.
                anchor?.let { chipGiftBean.uid = it.uid }
                chipGiftBean.roomid = chipRoomId
                container?.receiveChipGift(chipGiftBean)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(h5FallingInfo: H5FallingInfo?) {
        val anchor = liveContainer?.getAnchor()
        val chipRoomId = liveContainer?.getRoomId()
        // A null event does nothing. Otherwise a fresh bean is built from the event's app id, ts
        // id and falling info.
        if (h5FallingInfo != null) {
            val chipGiftBean = ChipGiftBean()
            anchor?.let { chipGiftBean.uid = it.uid }
            chipGiftBean.roomid = chipRoomId
            chipGiftBean.appid = h5FallingInfo.getAppId()
            chipGiftBean.ts_id = h5FallingInfo.getTsId()
            chipGiftBean.falling_info = h5FallingInfo.getFallingInfo()
            sendChipGiftBean(chipGiftBean)
        }
    }

    private fun sendChipGiftBean(chipGiftBean: ChipGiftBean?) {
        container?.receiveChipGift(chipGiftBean)
    }

    /**
     * This only asks the container to dismiss its dialogs, and does nothing before onCreateView
     * has run.
     */
    fun clearAnimations() {
        container?.dismissDialogs()
    }

    companion object {

        /**
         * The fragment gets an empty arguments bundle.
         */
        fun newInstance(): ChipGiftAnimationFragment {
            val args = Bundle()
            val fragment = ChipGiftAnimationFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
