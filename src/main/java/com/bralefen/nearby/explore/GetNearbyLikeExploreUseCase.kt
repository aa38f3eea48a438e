/*
 * Builds the nearby-like explore list by fetching a page of feeds and a page of nearby users
 * through ConcurrentDataLoader and turning them into NearbyLikeExplore items. run handles the
 * first page (empty offset): it resets both offsets and, when location permission is granted,
 * requests feeds and users together. Later pages request users only, starting from the stored
 * userOffset rather than anything in the params. loadLiveFeeds pages the feed list separately,
 * starting from the feedOffset the first page stored, and its loading flag allows one such request
 * at a time. The first page's items are kept in exploreList, and mergeUsers filters later user
 * pages against it by uid, while requestLike sends a like and ignores the outcome.
 */
package com.bralefen.nearby.explore

import com.engine.utils.JSONUtils
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.IParser
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.focusDataParseFun
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.main.feed.rlw.CommonPageModel
import com.bralefen.nearby.explore.entity.NearbyLikeUsersResultBean
import com.bralefen.network.ConcurrentDataLoader
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

class GetNearbyLikeExploreUseCase : UseCase<CommonPageModel<NearbyLikeExplore>, NearbyLikeExploreParam>() {

    companion object {
        /**
         * Users per page, as a query-string value; the feed request asks for 10 instead.
         */
        private const val PAGE_SIZE = "20"
    }


    /**
     * Parses each feed response into FocusData through the shared focusDataParseFun, so results
     * carry offset, more and feeds.
     */
    private val liveFeedParser = object : IParser<FocusData> {
        override fun parse(jsonObject: JSONObject): FocusData {
            return focusDataParseFun(jsonObject)
        }
    }

    /**
     * Maps the user response onto NearbyLikeUsersResultBean by serialising the JSONObject back to
     * a string and binding it with JSONUtils.
     */
    private val nearbyUserParser = object : IParser<NearbyLikeUsersResultBean> {
        override fun parse(jsonObject: JSONObject): NearbyLikeUsersResultBean {
            return JSONUtils.fromJson(NearbyLikeUsersResultBean::class.java, jsonObject.toString())
        }
    }


    /**
     * Next feed page position as returned by the server; it can become null from a response, so
     * every reader falls back to "0".
     */
    private var feedOffset: String? = "0"

    /**
     * Next user page position; paging calls to run read this instead of any offset in the params.
     */
    private var userOffset = 0

    /**
     * Taken from each feed response's more flag; once false, loadLiveFeeds returns without
     * requesting.
     */
    private var hasMoreFeeds = true

    private var hasMoreUsers = true

    /**
     * Items from the last first-page load. They are returned by reference in that page's model and
     * serve as the uid baseline for later pages.
     */
    private var exploreList: MutableList<NearbyLikeExplore> = ArrayList()

    /**
     * True while a loadLiveFeeds request is running; both its success and failure callbacks reset
     * it.
     */
    private var loading = false

    /**
     * The name may be null; it is passed through as the ranking name together with a page size of
     * 10 and the given offset.
     */
    private fun buildFeedRequest(name: String?, offset: String): ModelAdapterRequest<FocusData> {
        val feedRequest = ModelAdapterRequest<FocusData>(0, HttpConstant.FEED.FEEDS_BY_NAME)
        feedRequest.setParser(liveFeedParser)
        feedRequest.addGetParameter("name", name)
        feedRequest.addGetParameter("num", "10")
        feedRequest.addGetParameter("offset", offset)
        return feedRequest
    }

    /**
     * When hasPermission is false, the request carries lat/lng of -180 each; otherwise no
     * coordinates are added here.
     */
    private fun buildUserRequest(offset: Int, hasPermission: Boolean): ModelAdapterRequest<NearbyLikeUsersResultBean> {
        val userRequest = ModelAdapterRequest<NearbyLikeUsersResultBean>(0, HttpConstant.Nearby.NEARBY_LIKE_USERS)
        userRequest.setParser(nearbyUserParser)
        userRequest.addGetParameter("num", PAGE_SIZE)
        userRequest.addGetParameter("offset", offset.toString())
        //没有定位权限时传入无效坐标
        if (!hasPermission) {
            userRequest.addGetParameter("lat", "-180")
            userRequest.addGetParameter("lng", "-180")
        }
        return userRequest
    }

    /**
     * Loads the next feed page and passes the FocusData to onResult only when it parsed. Empty or
     * failed responses just clear loading and give no callback, and calls made during a request or
     * after more turned false return at once.
     */
    fun loadLiveFeeds(params: NearbyLikeExploreParam, onResult:(FocusData)->Unit) {
        if (!hasMoreFeeds || loading) {
            return
        }
        val requailt = arrayOf(buildFeedRequest(params.rankName, feedOffset ?: "0"))
        val result = arrayOf(FocusData::class.java)
        ConcurrentDataLoader().apply {
            setFailedCallback { _, _, _ ->
                loading = false
            }
        }.loadAdapterModels(requailt, result) { datas ->
            loading = false
            if (datas.isEmpty()) {
                return@loadAdapterModels
            }
            val focusData = datas[0]
            if (focusData !is FocusData) {
                return@loadAdapterModels
            }
            // Stored before onResult, and loading is already false, so a loadLiveFeeds call from
            // inside the callback continues from the new offset.
            feedOffset = focusData.offset
            hasMoreFeeds = focusData.more
            onResult(focusData)
        }
        loading = true
    }

    /**
     * 第一次用于加载用户和直播间，之后的分页只用于加载用户
     */
    override fun run(params: NearbyLikeExploreParam, onResult: (Either<Failure, CommonPageModel<NearbyLikeExplore>>) -> Unit) {
        // First page: both offsets restart at zero and the list is rebuilt; any other call takes
        // the else branch and fetches users only.
        if (params.isOffsetEmpty()) {
            feedOffset = "0"
            userOffset = 0
            val requailt: Array<ModelAdapterRequest<*>>
            if (!params.hasPermission()) {
                requailt = arrayOf(buildUserRequest(userOffset, params.hasPermission()))
            } else {
                // Request order must match the class array below. With permission, index 0 is the
                // feed and index 1 the users; without permission, the users alone sit at index 0.
                requailt = arrayOf(
                        buildFeedRequest(params.rankName, feedOffset ?: "0"),
                        buildUserRequest(userOffset, params.hasPermission()))
            }
            val result = if (!params.hasPermission()) {
                arrayOf(NearbyLikeUsersResultBean::class.java)
            } else {
                arrayOf(FocusData::class.java,
                        NearbyLikeUsersResultBean::class.java)
            }
            ConcurrentDataLoader().apply {
                setFailedCallback { _, _, _ ->

                }
            }.loadAdapterModels(requailt, result) { datas ->
                if (datas == null || ConcurrentDataLoader.isAllNull(datas)) {
                    // Reached only when every response is null; if just one is missing, a page is
                    // still built from the other.
                    onResult(Either.Left(Failure.ServerError()))
                    return@loadAdapterModels
                }
                val exploreList = ArrayList<NearbyLikeExplore>()
                if (!params.hasPermission()) {
                    // Without permission, a Location entry leads the list, ahead of any users.
                    exploreList.add(NearbyLikeExplore.Location)
                }
                if (datas.isNotEmpty()) {
                    val first = datas[0]
                    if (first is FocusData) {
                        feedOffset = first.offset
                        hasMoreFeeds = first.more
                        val feeds = first.feeds
                        val liveFeeds = ArrayList<LiveFeed>()
                        feeds?.forEach {
                            if (it is LiveFeed) {
                                liveFeeds.add(it)
                            }
                        }
                        // The live entry needs at least two live rooms. For example, three feeds
                        // with one LiveFeed add nothing, while two LiveFeeds add one LiveFeeds
                        // entry holding both.
                        if (liveFeeds.size >= 2) {
                            exploreList.add(NearbyLikeExplore.LiveFeeds(liveFeeds, first.nearby_like_title))
                        }
                    }

                }
                // For example, [FocusData, users] picks datas[1], and [users] alone picks
                // datas[0].
                val userResult = if (datas.size > 1 && datas[1] is NearbyLikeUsersResultBean) {
                    datas[1] as NearbyLikeUsersResultBean
                } else if (datas.isNotEmpty() && datas[0] is NearbyLikeUsersResultBean) {
                    datas[0] as NearbyLikeUsersResultBean
                } else {
                    null
                }
                if (userResult != null) {
                    userOffset = userResult.offset
                    hasMoreUsers = userResult.more
                    userResult.list?.forEach {
                        exploreList.add(NearbyLikeExplore.User(it))
                    }
                    // The field is refilled in place and that same list goes into the page model,
                    // so the caller's list and this baseline are one object.
                    this@GetNearbyLikeExploreUseCase.exploreList.clear()
                    this@GetNearbyLikeExploreUseCase.exploreList.addAll(exploreList)
                    onResult(
                            Either.Right(CommonPageModel<NearbyLikeExplore>(userResult.more, userResult.offset.toString(), this@GetNearbyLikeExploreUseCase.exploreList))
                    )
                } else {
                    // Without user data, a final page (more=false, offset "0") holds only the
                    // Location and/or live entries, and the stored list and user offset stay
                    // unchanged.
                    onResult(
                            Either.Right(CommonPageModel<NearbyLikeExplore>(false, "0", exploreList))
                    )
                }
            }

        } else {
            //加载用户的分页请求
            val requailt = arrayOf(buildUserRequest(userOffset, params.hasPermission()))
            val result = arrayOf(NearbyLikeUsersResultBean::class.java)
            ConcurrentDataLoader().apply {
                setFailedCallback { _, _, _ ->

                }
            }.loadAdapterModels(requailt, result) { datas ->
                val exploreList = ArrayList<NearbyLikeExplore>()
                // An empty result, or a first element of another type below, is reported as
                // ServerError.
                if (datas.isEmpty()) {
                    onResult(Either.Left(Failure.ServerError()))
                    return@loadAdapterModels
                }
                val userResult = datas[0]
                if (userResult !is NearbyLikeUsersResultBean) {
                    onResult(Either.Left(Failure.ServerError()))
                    return@loadAdapterModels
                }
                userOffset = userResult.offset
                hasMoreUsers = userResult.more
                userResult.list?.forEach {
                    exploreList.add(NearbyLikeExplore.User(it))
                }
                // Drops any new user whose uid is already in the stored list or repeated within
                // this page, so only unseen users are returned. The stored list is not extended
                // unless it was empty.
                mergeUsers(this.exploreList, exploreList)
                onResult(
                        Either.Right(CommonPageModel<NearbyLikeExplore>(userResult.more, userResult.offset.toString(), exploreList))
                )
            }
        }
    }


    /**
     * Filters toAdd in place. Null inputs or an empty toAdd change nothing, and an empty origin
     * just receives all of toAdd. Otherwise, origin uids {a,b} with toAdd uids [b,c,c] leave toAdd
     * as [c]; non-User items and null uids are always kept.
     */
    fun mergeUsers(origin: MutableList<NearbyLikeExplore>?, toAdd: MutableList<NearbyLikeExplore>?) {
        if (origin == null || toAdd == null || toAdd.size == 0) {
            return
        }
        if (origin.size == 0) {
            origin.addAll(toAdd)
            return
        }
        val oldUids = HashSet<String>()
        origin.forEach {
            if (it is NearbyLikeExplore.User) {
                it.user.uid?.let { it1 -> oldUids.add(it1) }
            }
        }
        val iterator = toAdd.iterator()
        while (iterator.hasNext()) {
            val exploreItem = iterator.next()
            if (exploreItem is NearbyLikeExplore.User) {
                val uid = exploreItem.user.uid
                if (uid != null) {
                    if (oldUids.contains(uid)) {
                        iterator.remove()
                    }else {
                        oldUids.add(uid)
                    }
                }
            }
        }
    }

    /**
     * Sends like_uid=myUid and compare_uid=otherUid; every listener method is empty, so the caller
     * learns nothing of the result. A null or empty otherUid sends nothing.
     */
    fun requestLike(myUid : String, otherUid : String?) {
        if (otherUid.isNullOrEmpty()) {
            return
        }
        val request = ModelRequest<BaseBean>(0, HttpConstant.Nearby.LIKE_USER, object :
                ModelRequestListener<BaseBean?> {
            override fun onAsyncResponse(bean: BaseBean?) {

            }

            override fun onFailure(e: HttpError?, errCode: Int, errMsg: String?, response: BaseBean?) {

            }

            override fun onResponse(response: BaseBean?) {

            }
        })
        request.addGetParameter("like_uid", myUid)
        request.addGetParameter("compare_uid", otherUid)
        HttpClient.executeAsync(request)
    }
}
