package com.bralefen.video

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.detail.watch.dynamic.NewDynamicDetailFragment
import com.bralefen.detail.watch.toDynamicWatch
import com.bralefen.dynamic.DynamicDataLoader
import com.bralefen.dynamic.DynamicDetailBean
import com.bralefen.dynamic.DynamicLoadListener
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.utils.ToastUtils

/**
 * The video feed's detail screen. The command dialog (CommandParseDialog) and
 * ActivityJumpUtils start it with the feed's "relateid": DynamicDataLoader loads that dynamic
 * (FEED/DETAIL) and NewDynamicDetailFragment shows it, with its video or image fragment.
 */
open class VideoDetailActivity : FragmentActivity(), NewDynamicDetailFragment.Listener, DynamicLoadListener {

    private val containerId = R.id.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = containerId })
        val relateId = intent?.getStringExtra("relateid") ?: ""
        DynamicDataLoader(relateId, this).onRefresh(object : RecyclerListViewWrapper.RefreshCallback<DynamicDetailBean, FeedCommentItemList> {
            override fun onRefreshResult(data: DynamicDetailBean?, success: Boolean, hasMore: Boolean) {
                val feed = data?.feed ?: return
                if (isFinishing || isDestroyed) return
                (supportFragmentManager.findFragmentById(containerId) as? NewDynamicDetailFragment)?.let {
                    it.setAsPrimary(true)
                    return
                }
                val fragment = NewDynamicDetailFragment.newInstance(feed.toDynamicWatch(), 0)
                supportFragmentManager.beginTransaction().add(containerId, fragment).commitNowAllowingStateLoss()
                fragment.setAsPrimary(true)
            }

            override fun onLoadMoreResult(data: FeedCommentItemList?, success: Boolean, hasMore: Boolean) {}
        }, false)
    }

    override fun onFeedUnavailable() {
        ToastUtils.showToast(this, "动态已删除")
        finish()
    }

    override fun onLoadFailed() {
        ToastUtils.showToast(this, "加载失败")
        finish()
    }

    override fun onFeedEmpty() = onFeedUnavailable()

    override fun onFeedLoaded() {}

    override fun exit() = finish()

    override fun isSwipeAllowed(): Boolean = false

    override fun dismissGuide() {}

    override fun isGuideShowing(): Boolean = false
}
