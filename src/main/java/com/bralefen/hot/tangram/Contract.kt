package com.bralefen.hot.tangram

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.tangram.template.Template
import org.json.JSONArray
import org.json.JSONObject

/** The hot page drawn from tangram templates: what its presenter does and what its view shows. */
interface Contract {

    interface Presenter {
        /** The live feeds of the loaded pages, by relateid. */
        val feeds: Map<String, LiveFeed>

        fun bind(firstButtonName: String?, categoryName: String, bannerName: String, displayName: String)

        fun attachView(viewManager: ViewManager)

        fun createStatistic(): TangramLiveStatistic

        fun refresh()

        fun onResume()

        fun onPageShow()

        fun onDestroy()

        /** The number of rows of the shown page. */
        fun getCount(): Int

        /** The next page's rows and whether more may follow. */
        fun loadMore(onLoad: (JSONArray?, Boolean) -> Unit)

        fun onExposure(tjdot: String)

        fun reportFeedExposure(jsonObject: JSONObject)

        fun postNotLike(extras: JSONObject?)
    }

    interface ViewManager {
        fun showError()

        fun registerTemplates(templates: Set<Template>)

        fun setData(data: JSONArray)

        fun onNotLikeFailed()
    }
}
