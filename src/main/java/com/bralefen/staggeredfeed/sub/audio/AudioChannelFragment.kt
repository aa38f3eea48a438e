package com.bralefen.staggeredfeed.sub.audio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bralefen.base.BaseFragment
import com.bralefen.bean.exposure
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.staggeredfeed.InjectHelper

/**
 * The audio channel: the feeds of its rank in two columns (cards across both) through
 * [AudioChannelAdapter]; its [viewModel] loads the pages and a party card's other tabs. A room's
 * click opens it as the staggered lists open theirs.
 */
class AudioChannelFragment : BaseFragment(), AudioChannelAdapter.Listener {

    var viewModel: AudioChannelViewModel? = null
        private set

    var adapter: AudioChannelAdapter? = null
        private set

    private val firstSource: String get() = arguments?.getString(KEY_FIRST_SOURCE).orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[AudioChannelViewModel::class.java].apply {
            rankName = arguments?.getString(KEY_RANK).orEmpty()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerListViewWrapper<List<BaseFeed>, List<BaseFeed>>(inflater.context)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val wrapper = view as RecyclerListViewWrapper<List<BaseFeed>, List<BaseFeed>>
        val model = viewModel ?: return
        val listAdapter = AudioChannelAdapter(this, wrapper, requireContext(), firstSource, this)
        adapter = listAdapter
        wrapper.setup(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), listAdapter,
            object : RecyclerListViewWrapper.RefreshListener<List<BaseFeed>, List<BaseFeed>> {
                override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<BaseFeed>, List<BaseFeed>>, fromCache: Boolean) {
                    model.refresh()
                }

                override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<BaseFeed>, List<BaseFeed>>) {
                    model.loadMore()
                }
            }, null)
        model.getPageList().observe(viewLifecycleOwner) { page ->
            if (page.type == PageListType.APPEND) {
                wrapper.loadMoreComplete(page.data ?: emptyList(), true, page.hasMore)
            } else {
                wrapper.refreshComplete(model.getItems(), true, page.hasMore)
            }
        }
        model.getPageFailure().observe(viewLifecycleOwner) { failure ->
            if (failure.type == PageListType.APPEND) {
                wrapper.loadMoreComplete(null, false, true)
            } else {
                wrapper.refreshComplete(null, false, false)
            }
        }
        wrapper.refresh()
    }

    override fun onFeedClick(view: View, position: Int, audio: LiveFeed, secondSource: String?) {
        val rank = viewModel?.rankName.orEmpty()
        InjectHelper.listenerFactory?.createListener(view.context)?.openFeed(
            firstSource, FeedCategory(firstSource, rank, type = ""), 0, viewModel?.getItems() ?: emptyList(), audio,
            rank, secondSource.orEmpty(), position, view.context, null
        )
    }

    override fun onBannerClick(item: BannerItem, position: Int) {
    }

    override fun onBannerExposure(item: BannerItem, position: Int) {
        item.exposure(position)
    }

    companion object {
        private const val KEY_RANK = "rank_name"
        private const val KEY_FIRST_SOURCE = "first_source"

        @JvmStatic
        fun newInstance(rankName: String?, firstSource: String?): AudioChannelFragment = AudioChannelFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_RANK, rankName)
                putString(KEY_FIRST_SOURCE, firstSource)
            }
        }
    }
}
