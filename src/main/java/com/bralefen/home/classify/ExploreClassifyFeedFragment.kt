package com.bralefen.home.classify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.HotFeedServiceImpl2
import com.bralefen.home.channels.hot.HotFeedUseCase
import com.bralefen.kotlin.Either
import com.bralefen.main.TabFragListener

/**
 * The feed of one home sub category: the hot feed list for the sub's rank and type, one row per
 * feed with its title (or its author's name). Selecting the tab again loads the first page anew.
 */
class ExploreClassifyFeedFragment : BaseFragment(), TabFragListener {

    /** How the home pager keeps the classified feeds: the pages kept on each side of the current one. */
    data class FeedConfig(val offscreenPageLimit: Int)

    companion object {
        private const val KEY_SUB = "key_sub_category"
        private const val KEY_POSITION = "key_position"

        @JvmStatic
        fun newInstance(sub: HjFeedCategoryItemSub, position: Int): ExploreClassifyFeedFragment =
            ExploreClassifyFeedFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_SUB, sub)
                    putInt(KEY_POSITION, position)
                }
            }

        @JvmStatic
        fun feedConfig(): FeedConfig = FeedConfig(1)
    }

    private val adapter = FeedAdapter()
    private var loading = false

    val subCategory: HjFeedCategoryItemSub? by lazy {
        arguments?.let { BundleCompat.getParcelable(it, KEY_SUB, HjFeedCategoryItemSub::class.java) }
    }

    override fun getTitle(): String = subCategory?.name ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = R.id.classify_feed_list
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@ExploreClassifyFeedFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    override fun onTabReselected() {
        load()
    }

    override fun scrollToTopAndRefresh(flag: Boolean) {
        (view as? RecyclerView)?.scrollToPosition(0)
        load()
    }

    private fun load() {
        val sub = subCategory ?: return
        if (loading) return
        loading = true
        val params = HotFeedParams(tag = sub.rank_name ?: "", type = sub.type ?: "")
        HotFeedUseCase(HotFeedServiceImpl2).execute(params) { result ->
            loading = false
            if (isFragmentInvalid) return@execute
            if (result is Either.Right) {
                adapter.setFeeds(result.b.feeds)
            }
        }
    }

    private class FeedAdapter : RecyclerView.Adapter<FeedHolder>() {
        private val feeds = ArrayList<BaseFeed>()

        fun setFeeds(list: List<BaseFeed>) {
            feeds.clear()
            feeds.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedHolder {
            val text = TextView(parent.context)
            val padding = (12 * parent.resources.displayMetrics.density).toInt()
            text.setPadding(padding, padding, padding, padding)
            text.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return FeedHolder(text)
        }

        override fun onBindViewHolder(holder: FeedHolder, position: Int) {
            val feed = feeds[position] as? BaseFocusFeed
            holder.text.text = feed?.title?.takeIf { it.isNotEmpty() } ?: feed?.author?.nickname ?: ""
            // A live row opens the watch screen on the list's lives, at this one.
            holder.text.setOnClickListener { view ->
                val live = feed as? LiveFeed ?: return@setOnClickListener
                val lives = feeds.filterIsInstance<LiveFeed>()
                view.context.startActivity(
                    ActivityJumpCenter.watchScreenIntent(
                        view.context, "home_feeds", lives.map { it.toLiveWatch() }, "home", "", lives.indexOf(live)
                    )
                )
            }
        }

        override fun getItemCount(): Int = feeds.size
    }

    private class FeedHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
