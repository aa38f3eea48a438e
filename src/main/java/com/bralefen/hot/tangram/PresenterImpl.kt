/*
 * Presenter for a template-driven hot feed page. loadData fetches the first page with an empty
 * cursor. checkTemplates then loads the templates named in that result and only afterwards hands
 * templates and data to the view. parseFeeds indexes feed_type 1 entries into liveFeeds by
 * relateid and feed_type 13 banners into bannerItems by image, and these maps back feeds,
 * postNotLike and reportFeedExposure. bind must run before loading or statistics calls because the
 * names are lateinit, and attachView before any result callback uses viewManager.
 */
package com.bralefen.hot.tangram

import com.bralefen.bean.exposure
import com.bralefen.bean.injectLiveFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.feeds.banner.BannerItemImage
import com.bralefen.feeds.banner.BaseBannerInfo
import com.bralefen.home.notlike.NotLikeParams
import com.bralefen.home.notlike.PostNotLikeUseCase
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.tangram.template.GetTemplateParams
import com.bralefen.utils.LivingLog
import org.json.JSONArray
import org.json.JSONObject

class PresenterImpl(private val getTangramHotUseCase: GetTangramHotUseCase,
                    private val getTemplateUseCase: GetTemplateUseCase,
                    private val postNotLikeUseCase: PostNotLikeUseCase)
    : Contract.Presenter {
    override fun createStatistic(): TangramLiveStatistic {
        return TangramLiveStatistic(displayName, categoryName, -1)
    }

    override val feeds: Map<String, LiveFeed>
        get() =liveFeeds

    override fun refresh() {
        loadData()
    }

    override fun onPageShow() {
        statisticRouter.setTagEnabled(categoryName,true)
    }

    lateinit var viewManager: Contract.ViewManager
    private var hotResult: GetTangramHotResult? = null
    override fun getCount(): Int {
        // hotResult is set only in the template callback, so the count stays 0 until a first page
        // and its templates have both loaded.
        val count = hotResult?.data?.length() ?: 0
        return count
    }
    override fun onDestroy() {
        statisticRouter.unregister(categoryName)
    }

    private var firstButtonName: String? = null
    /**
     * Continues from the cursor kept by the previous load, then replaces it with the new one.
     */
    override fun loadMore(onLoad: (JSONArray?, Boolean) -> Unit) {
        getTangramHotUseCase.execute(GetTangramHotParams(cursor, categoryName, bannerName),

                {
                    // On failure the callback receives a null array with hasMore set to true.
                    it.fold({ onLoad(null, true) }, {
                        this.cursor = it.cursor
                        // Only the first group's "items" goes to the callback: data
                        // [{items:[a,b]},{items:[c]}] yields [a,b]. Empty data, a non-object first
                        // entry or any exception yields an empty JSONArray instead.
                        val array = it.data.let {
                            if (it.length() > 0) {
                                it
                            } else {
                                null
                            }
                        }?.let {
                            try {
                                val first = it.get(0)
                                if (first is JSONObject) {
                                    first
                                } else {
                                    null
                                }?.let {
                                    it.optJSONArray("items")
                                }
                            } catch (e: Exception) {
                                null
                            }
                        } ?: JSONArray()
                        // Every group is parsed into the maps without clearing them, so feeds from
                        // all loaded pages accumulate.
                        parseFeeds(it.data)
                        onLoad(array, it.hasMore)
                    })
                })
    }

    /**
     * Walks each group's "items" array and skips entries that are not objects. Feed types other
     * than 1 and 13 are ignored.
     */
    private fun parseFeeds(jsonArray: JSONArray?) {
        val length = jsonArray?.length() ?: 0
        for (i in 0 until length) {
            val jsonObject = jsonArray?.optJSONObject(i)
            val array = jsonObject?.optJSONArray("items")
            val length1 = array?.length() ?: 0
            for (j in 0 until length1) {
                val feedJson = array?.optJSONObject(j) ?: continue
                val feedType = feedJson.optInt("feed_type")
                when (feedType) {
                    1 -> {
                        clickEventFeed(feedJson)?.let {
                            // A later feed with the same relateid replaces the earlier one.
                            liveFeeds[it.relateid] = it
                        }
                    }
                    13 -> {
                        val image = feedJson.optString("image")
                        val target = feedJson.optString("target")
                        val adParam = feedJson.optString("ad_param")
                        val title = feedJson.optString("title")
                        val index = feedJson.optInt("index")

                        // Banners missing an image or target are dropped. Because banners are
                        // keyed by image, two banners sharing an image keep only the last.
                        val isIllegal = image.isNullOrEmpty() || target.isNullOrEmpty()
                        if (!isIllegal) {

                            bannerItems[image] = BannerItemImage(BaseBannerInfo(image, target, adParam, title, "", firstButtonName, ""))


                        }
                    }
                }
            }
        }
        // Runs over every stored feed, including those from earlier pages, not only the ones just
        // parsed.
        liveFeeds.values.injectLiveFeed(firstButtonName, "", null, 0)
    }

    override fun attachView(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
    }

    override fun onResume() {
        // Reloads only when nothing has been shown yet or the last result was empty. A failed
        // template load also leaves hotResult null.
        val shouldRefresh = hotResult == null || hotResult?.data?.length() == 0
        if (shouldRefresh) {
            loadData()
        }
    }

    private fun loadData() {
        LivingLog.d("tangram.PresenterImpl", "loadData")
        // Resets the statistics for this category, since the page restarts from its first page.
        statisticRouter.reset(categoryName)
        getTangramHotUseCase.execute(GetTangramHotParams("", categoryName, bannerName), {
            it.fold({ viewManager.showError() }, {
                cursor = it.cursor
                // Starts the template request before the maps are cleared and refilled. Only its
                // callback stores hotResult and pushes data to the view.
                checkTemplates(it)
                liveFeeds.clear()
                bannerItems.clear()
                parseFeeds(it.data)
            })
        })
    }

    private fun checkTemplates(result: GetTangramHotResult) {
        LivingLog.d("tangram.PresenterImpl", "checkTemplates")
        val templateParams = result.templateFileInfo
        val par = GetTemplateParams(templateParams.name, templateParams.version)
        LivingLog.d("tangram.PresenterImpl", "GetTemplateParams:" + par)
        getTemplateUseCase.execute(par) {
            // On template failure hotResult keeps its previous value and the view shows an error.
            it.fold({ viewManager.showError() }, { templates ->
                hotResult = result
                viewManager.registerTemplates(templates)
                viewManager.setData(result.data)
            })
        }
    }

    private var cursor: String = ""
    /**
     * Also forwards the first-button name to the hot use case so its requests can use it.
     */
    override fun bind(firstButtonName: String?, categoryName: String, bannerName: String, displayName: String) {
        this.firstButtonName = firstButtonName
        this.categoryName = categoryName
        this.bannerName = bannerName
        this.displayName = displayName
        getTangramHotUseCase.updateFirstButtonName(firstButtonName)
    }

    lateinit var categoryName: String
    lateinit var bannerName: String
    lateinit var displayName: String
    private var statisticRouter: DisplayStatisticRouter = DisplayStatisticRouter
    /**
     * Exposure ids are recorded per category, which is why unregister and reset use categoryName.
     */
    override fun onExposure(tjdot: String) {
        LivingLog.d("tangram.PresenterImpl", "onExposure "  + tjdot)
        statisticRouter.onItemAttached(categoryName, tjdot)
    }

    override fun postNotLike(extras: JSONObject?) {
        if (extras == null) return
        // Only extras that clickEventFeed turns into a feed are posted. Success is ignored and
        // failure notifies the view.
        clickEventFeed(extras)?.let {
            // authorid becomes an empty string when the feed has no author or uid.
            postNotLikeUseCase.execute(NotLikeParams(liveid = it.relateid, authorid = it.author?.uid.orEmpty()),
                    { either ->
                        either.fold({ viewManager.onNotLikeFailed() }, {})
                    })
        }

    }


    private val liveFeeds = mutableMapOf<String, LiveFeed>()
    private val bannerItems = mutableMapOf<String, BannerItem>()

    override fun reportFeedExposure(jsonObject: JSONObject) {
        try {
            // Exposure is reported only when the item's entry is found in a map filled by
            // parseFeeds and it allows reporting.
            when (jsonObject.optInt("feed_type")) {
                1 -> {
                    val feedJson = jsonObject.optJSONObject("feed") ?: return
                    val relateId = feedJson.optString("relateid") ?: return

                    // Feeds are looked up by the nested feed's relateid, matching the keys set in
                    // parseFeeds.
                    val feed = liveFeeds[relateId] ?: return

                    if (feed.isAllowReport()) {
                        feed.reportExposure()
                        feed.exposure()
                    }
                }
                13 -> {

                    val image = jsonObject.optString("image")

                    // The banner's index is passed 1-based, so index 0 is reported as 1.
                    val back = jsonObject.optInt("index") + 1

                    // Banners are matched by image, the same key used in parseFeeds.
                    val bannerItem = bannerItems[image] ?: return

                    if (bannerItem.isAllowReport()) {
                        bannerItem.reportExposure()
                        bannerItem.exposure(back)
                    }

                }
            }
        } catch (t: Throwable) {
            // Any error while reporting is printed and does not propagate to the caller.
            t.printStackTrace()
        }
    }

    companion object

}
