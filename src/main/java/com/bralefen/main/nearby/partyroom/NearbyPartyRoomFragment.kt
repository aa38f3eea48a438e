package com.bralefen.main.nearby.partyroom

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.R
import com.bralefen.main.exploretag.nearby.CityIconManager
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomResultBean
import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed
import com.bralefen.utils.ActivityJumpUtils
import java.lang.ref.WeakReference

/**
 * Written for the build: the first commit lacks it. The nearby party rooms (NearbyPartyRoomAdapter,
 * pages of NearbyPartyRoomDataLoader) under a button that opens NearbyPartyRoomCreateDialog; a tap
 * on a room opens it.
 */
class NearbyPartyRoomFragment : Fragment(), NearbyPartyRoomAdapter.Listener {

    lateinit var listWrapper: RecyclerListViewWrapper<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val create = TextView(context)
        create.setText(R.string.partyroom_create)
        create.gravity = Gravity.CENTER
        create.setTextColor(Color.WHITE)
        create.setBackgroundColor(Color.rgb(0xFF, 0x4F, 0x7B))
        create.minHeight = (44 * context.resources.displayMetrics.density).toInt()
        create.setOnClickListener { activity?.let { NearbyPartyRoomCreateDialog.create(it).show() } }
        root.addView(create)
        listWrapper = RecyclerListViewWrapper(context)
        val adapter = NearbyPartyRoomAdapter(context, AdapterLoadingView.Listener { _, _, _, _ -> }, this)
        listWrapper.setup(LinearLayoutManager(context), adapter, NearbyPartyRoomDataLoader(), null)
        root.addView(listWrapper, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listWrapper.refresh()
    }

    override fun onResume() {
        super.onResume()
        shown = WeakReference(this)
    }

    override fun onPause() {
        if (shown?.get() === this) shown = null
        super.onPause()
    }

    override fun onPartyRoomClick(feed: PartyRoomLiveFeed, position: Int, from: String) {
        ActivityJumpUtils.gotoPublicLivingRoom(context, feed.partyRoom?.liveid, position)
    }

    override fun onLocationResult(location: CityIconManager.CityIconBean?, isSuccess: Boolean) {
        if (isSuccess) listWrapper.refresh()
    }

    companion object {
        private var shown: WeakReference<NearbyPartyRoomFragment>? = null

        /** The server is busy and made no room: the shown list is reloaded, so an open room can be joined. */
        @JvmStatic
        fun onCreateRoomRefused(context: Context?) {
            shown?.get()?.takeIf { it.isAdded }?.listWrapper?.refresh()
        }
    }
}
