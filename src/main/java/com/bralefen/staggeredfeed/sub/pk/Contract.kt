package com.bralefen.staggeredfeed.sub.pk

import android.os.Bundle
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.staggeredfeed.StaggeredFeedPlugin

/** The PK feed page's presenter (PresenterImpl) and the view it renders into. */
interface Contract {
    interface Presenter {
        fun hasMore(): Boolean
        fun setNames(rankName: String?, bannerName: String?)
        fun setPlugins(plugins: List<StaggeredFeedPlugin>)
        fun restoreState(savedInstanceState: Bundle?, dataValidateTime: Long)
        fun reload(callback: RecyclerListViewWrapper.RefreshCallback<List<PKItem>, List<PKItem>>?, isAuto: Boolean)
        fun buildParams(): PKUseCaseParams
        fun onResume()
        fun onSaveInstanceState(outState: Bundle)
        fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<PKItem>, List<PKItem>>?)
        fun attachView(viewManager: ViewManager)
    }

    interface ViewManager {
        fun attachPresenter(presenter: Presenter)
        fun renderItems(items: List<PKItem>, hasMore: Boolean, success: Boolean)
        fun setLoading(loading: Boolean)
        fun hideLoading()
    }
}
