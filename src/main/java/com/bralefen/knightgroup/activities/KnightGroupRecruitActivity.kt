package com.bralefen.knightgroup.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bralefen.knightgroup.fragment.recruit.GroupRecruitViewModel
import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruit
import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruitViewHolder.GroupRecruitViewHolder
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.views.titleBarPage

/**
 * The page where the user applies to join a knight group (the H5 page's "applyJoinKN"): its title
 * bar over the recruiting groups of GroupRecruitViewModel, a row each (GroupRecruitViewHolder);
 * a row's button opens the group's page, where the user applies.
 */
class KnightGroupRecruitActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "守护团招募")
        val wrapper = RecyclerListViewWrapper<List<SealedGroupRecruit>, List<SealedGroupRecruit>>(this)
        root.addView(wrapper, LinearLayout.LayoutParams(-1, -1))
        setContentView(root)
        val viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(GroupRecruitViewModel::class.java)
        val adapter = object : ListAdapter<SealedGroupRecruit>(wrapper, this) {
            override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder =
                GroupRecruitViewHolder.create(parent).apply {
                    listener = object : GroupRecruitViewHolder.Listener {
                        override fun onItemClick(group: SealedGroupRecruit.GroupRecruitItem, position: Int) {
                            KnightGroupOtherActivity.launch(this@KnightGroupRecruitActivity, group.clubId)
                        }
                    }
                }

            override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
                val item = items[position]
                if (holder is GroupRecruitViewHolder && item is SealedGroupRecruit.GroupRecruitItem) holder.bind(item)
            }
        }
        wrapper.setup(wrapper.CleverLoadingLinearLayoutManager(this), adapter,
            object : RecyclerListViewWrapper.RefreshListener<List<SealedGroupRecruit>, List<SealedGroupRecruit>> {
                override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<SealedGroupRecruit>, List<SealedGroupRecruit>>, fromCache: Boolean) {
                    viewModel.refresh()
                }

                override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<SealedGroupRecruit>, List<SealedGroupRecruit>>) {
                    viewModel.loadMore()
                }
            }, null)
        viewModel.getPageList().observe(this) { page ->
            if (page.type == PageListType.APPEND) {
                wrapper.loadMoreComplete(page.data ?: emptyList(), true, page.hasMore)
            } else {
                wrapper.refreshComplete(viewModel.getItems(), true, page.hasMore)
            }
        }
        viewModel.getPageFailure().observe(this) { failure ->
            if (failure.type == PageListType.APPEND) {
                wrapper.loadMoreComplete(null, false, true)
            } else {
                wrapper.refreshComplete(null, false, false)
            }
        }
        wrapper.refresh()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, KnightGroupRecruitActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
