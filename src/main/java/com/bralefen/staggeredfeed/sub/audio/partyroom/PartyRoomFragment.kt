package com.bralefen.staggeredfeed.sub.audio.partyroom

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.feed.rlw.MvvmRlwFragment
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.InjectHelper
import com.bralefen.feeds.banner.BannerItem

/**
 * One party-room list of a party category (rank key and type) under the sub tabs of
 * PartyRoomWithSubtabFragment: its rooms come from PartyRoomViewModel, a room's click opens it as
 * the staggered lists open theirs.
 */
class PartyRoomFragment :
    MvvmRlwFragment<BaseFeed, PartyRoomAdapter, LinearLayoutManager, PartyRoomViewModel>() {

    private var fragmentVisible = false

    override fun createViewModel(): PartyRoomViewModel =
        ViewModelProvider(this)[PartyRoomViewModel::class.java]

    override fun createAdapter(): PartyRoomAdapter {
        val args = requireArguments()
        val category = FeedCategory(args.getString(KEY_TITLE) ?: "", args.getString(KEY_RANK) ?: "", type = args.getString(KEY_TYPE) ?: "")
        val listener = object : PartyRoomAdapter.Listener {
            override fun onFeedItemClick(view: View, position: Int, audio: LiveFeed) {
                InjectHelper.listenerFactory?.createListener(view.context)?.openFeed(
                    args.getString(KEY_FIRST_SOURCE) ?: "", category, 0, getViewModel().getItems(), audio,
                    args.getString(KEY_RANK) ?: "", args.getString(KEY_SECOND_SOURCE) ?: "", position, view.context, null
                )
            }

            override fun onBannerExposure(item: BannerItem, position: Int) {
            }
        }
        return PartyRoomAdapter(listener, getListWrapper(), requireContext(), args.getString(KEY_FIRST_SOURCE), this)
    }

    override fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(requireContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        fragmentVisible = args.getBoolean(KEY_SHOW)
        getViewModel().setTagName(args.getString(KEY_RANK))
        getViewModel().setSubTagName(args.getString(KEY_SOURCE))
    }

    /** Told by the sub-tab page when the party tab is shown or left. */
    fun setFragmentVisible(visible: Boolean) {
        fragmentVisible = visible
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_SOURCE = "source"
        private const val KEY_RANK = "rank_key"
        private const val KEY_TYPE = "rank_type"
        private const val KEY_FIRST_SOURCE = "first_source"
        private const val KEY_SECOND_SOURCE = "second_source"
        private const val KEY_SHOW = "fragment_show"

        @JvmStatic
        fun newInstance(
            title: String?, source: String?, rankKey: String?, rankType: String?,
            firstSource: String?, secondSource: String?, fragmentShow: Boolean,
        ): PartyRoomFragment = PartyRoomFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_SOURCE, source)
                putString(KEY_RANK, rankKey)
                putString(KEY_TYPE, rankType)
                putString(KEY_FIRST_SOURCE, firstSource)
                putString(KEY_SECOND_SOURCE, secondSource)
                putBoolean(KEY_SHOW, fragmentShow)
            }
        }
    }
}
