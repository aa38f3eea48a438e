package com.bralefen.main.focus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bralefen.bean.feed.FocusData
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.focus.guesslike.GuessLikeParams
import com.bralefen.main.focus.guesslike.GuessLikeService

/**
 * Written for the build: the first commit lacks it. The guess-you-like lives (GuessLikeAdapter): pages
 * of Feed/getGuessLives, the next page from the offset the last one gave.
 */
class GuessLikeFragment : Fragment(), RecyclerListViewWrapper.RefreshListener<List<GuessLikeItem>, List<GuessLikeItem>> {

    private var offset = ""
    lateinit var listWrapper: RecyclerListViewWrapper<List<GuessLikeItem>, List<GuessLikeItem>>
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listWrapper = RecyclerListViewWrapper(inflater.context)
        val adapter = GuessLikeAdapter(object : GuessLikeAdapter.Listener {
            override fun onItemClick(view: View, position: Int) {}
        }, AdapterLoadingView.Listener { _, _, _, _ -> }, inflater.context)
        listWrapper.setup(LinearLayoutManager(inflater.context), adapter, this, null)
        return listWrapper
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listWrapper.refresh()
    }

    override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<GuessLikeItem>, List<GuessLikeItem>>, fromCache: Boolean) {
        offset = ""
        load { items, ok, more -> callback.onRefreshResult(items, ok, more) }
    }

    override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<GuessLikeItem>, List<GuessLikeItem>>) {
        load { items, ok, more -> callback.onLoadMoreResult(items, ok, more) }
    }

    private fun load(result: (List<GuessLikeItem>?, Boolean, Boolean) -> Unit) {
        GuessLikeService.execute(GuessLikeParams(offset)) { either ->
            either.fold({ result(null, false, false) }, { data: FocusData ->
                offset = data.offset ?: ""
                result(data.feeds.orEmpty().map { GuessLikeItem.Lives(it) }, true, data.more)
            })
        }
    }

    companion object {
        /** The key of the list's statistics and of the feeds handed to the watch pager. */
        const val PAGE_KEY = "guess_like"
    }
}
