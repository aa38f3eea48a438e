/*
 * Holds the state of a game team-up screen. A first-load request fills the barrage rows, rooms,
 * games, price options, gender and the first anchor page. A filtered list request then pages more
 * anchors by offset. Server callbacks reach companion handlers, which launch on viewModelScope,
 * write private MutableStateFlows and push pages and failures as one-shot events on pageEvents and
 * failureEvents. The flows are merged into three eagerly started StateFlows for data, filter
 * options and selections. pageOffset and hasMore are shared by refresh(), loadMore() and their
 * handlers; chat rooms use a request counter, and barrage send/delete update the pinned and row
 * states.
 */
package com.bralefen.game.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryRoomSource
import com.bralefen.game.entity.BarragesItem
import com.bralefen.game.entity.GameDataUiState
import com.bralefen.game.entity.GameFilterUiState
import com.bralefen.game.entity.GameSeletedUiState
import com.bralefen.game.entity.GameTeamAnchorItem
import com.bralefen.game.entity.GameTeamBaseItem
import com.bralefen.game.entity.GameTeamEntity
import com.bralefen.game.entity.GameTeamListEntity
import com.bralefen.game.entity.Games
import com.bralefen.game.entity.Rooms
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.HotFeedResult
import com.bralefen.home.channels.hot.HotFeedUseCase
import com.bralefen.home.channels.hot.HotSubFeedServiceImpl
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.kotlin.UseCase
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.LiveServiceNetX
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 游戏组队页面 ViewModel。
 */
class GameTeamViewModel2(application: Application, chatRoomSource: HjFeedCategoryRoomSource?) : AndroidViewModel(application) {

    /**
     * The handlers take the view model as a parameter and do all state writes inside
     * model.viewModelScope.launch, so those writes run on the view model's scope and end when it
     * is cancelled.
     */
    companion object {
        /**
         * Sentinel meaning "no filter". It is placed first in non-empty price and segment option
         * lists and is the starting selected price and segment. loadMore turns it into an empty
         * string, so no key is sent for that filter.
         */
        val defaultValue = "不限"

        /**
         * Routes a list response. A failed append emits an APPEND PageFailure and leaves
         * pageOffset and hasMore as they were, so a later loadMore(true) asks for the same offset
         * again. A failed first page goes to onLoadMoreFailure. Success goes to onLoadMoreSuccess
         * with the same flag.
         */
        private fun handleLoadMoreResult(
            model: GameTeamViewModel2,
            loadMore: Boolean,
            either: Either<Failure, GameTeamListEntity>
        ) = either.fold(
            fnL = { failure ->
                if (loadMore) {
                    model.viewModelScope.launch {
                        model.failureEvents.emit(PageFailure(PageListType.APPEND, failure))
                    }
                } else {
                    onLoadMoreFailure(model,failure)
                }
                Unit
            },
            fnR = { loadResult -> onLoadMoreSuccess(model,loadMore,loadResult) }
        )

        /**
         * A failed first-page load replaces the list with a refresh page that holds
         * only the two header cards. It also sets hasMore to false, so loadMore(true) returns
         * early until loadMore() or refresh() runs again.
         */
        private fun onLoadMoreFailure(model: GameTeamViewModel2,failure: Failure) {
            model.viewModelScope.launch {
                // The page is emitted before the fields are reset. If subscribers exist and the
                // 10-slot buffer is full, emit suspends, and until it returns a loadMore call
                // still sees the old offset and hasMore.
                model.emitPage(emptyList(), false, PageListType.REFRESH)
                model.pageOffset = 0
                model.hasMore = false
            }
        }

        /**
         * The flag picks APPEND or REFRESH, and only REFRESH pages get the two header cards from
         * emitPage. A null list becomes an empty page.
         */
        private fun onLoadMoreSuccess(model: GameTeamViewModel2,loadMore: Boolean,loadResult: GameTeamListEntity) {
            model.viewModelScope.launch {
                val listType = if (loadMore) PageListType.APPEND else PageListType.REFRESH

                val listInfo = loadResult.list ?: emptyList()
                val more = loadResult.more
                model.emitPage(listInfo,more,listType)

                // The offset is taken from the server, not computed here. For example, a response
                // with offset 20 and more=true makes the next loadMore(true) send offset=20.
                model.pageOffset = loadResult.offset
                model.hasMore = loadResult.more
            }
        }

        private fun handleRefreshResult(
            model: GameTeamViewModel2,
            either: Either<Failure, GameTeamEntity>
        ) = either.fold(
            fnL = { failure -> onRefreshFailure(model,failure) },
            fnR = { loadResult -> onRefreshSuccess(model,loadResult) }
        )

        /**
         * The empty page is emitted straight to pageEvents instead of through emitPage, so it has
         * no header cards. Its hasMore is whatever refresh() left, which is false unless another
         * call changed it. Barrages, rooms and games keep their previous values.
         */
        private fun onRefreshFailure(model: GameTeamViewModel2,failure: Failure) {
            model.viewModelScope.launch {
                model.pageEvents.emit(PageList(emptyList(),model.hasMore,PageListType.REFRESH))
                model.failureEvents.emit(PageFailure(PageListType.REFRESH,failure))
            }
        }

        /**
         * Stores the scheme, splits the barrages, sets rooms, then games, prices, gender and
         * paging. The anchor page is emitted last so it carries the hasMore value just stored.
         */
        private fun onRefreshSuccess(model: GameTeamViewModel2,loadResult: GameTeamEntity) {
            model.viewModelScope.launch {
                model.orderListScheme = loadResult.orderListScheme ?: ""
                val danmuList = loadResult.barrages
                if (danmuList?.isNotEmpty() == true) {
                    if (danmuList.size >= 2) {
                        // Worked split: 5 items give midPosition 2, so the top row gets items 0–1
                        // and the bottom row gets items 2–4. An odd count puts the extra item in
                        // the bottom row.
                        val midPosition = danmuList.size / 2
                        val list1 = danmuList.subList(0, midPosition)
                        val list2 = danmuList.subList(midPosition, danmuList.size)
                        model.setBarragesTop(list1)
                        model.setBarragesBottom(list2)
                    } else {
                        model.setBarragesTop(danmuList)
                        model.setBarragesBottom(emptyList())
                    }
                } else {
                    model.setBarragesTop(emptyList())
                    model.setBarragesBottom(emptyList())
                }

                // A null list and an empty list both end as an empty rooms state.
                loadResult.rooms?.also { allListInfo ->
                    if (allListInfo.isEmpty()) {
                        model.setRooms(emptyList())
                    } else {
                        model.setRooms(allListInfo)
                    }
                } ?: run {
                    model.setRooms(emptyList())
                }

                val anchorGroups = ArrayList<GameTeamAnchorItem>()
                if (loadResult.anchorList != null) {
                    // The init collector reacts to index changes only. Replacing games here does
                    // not rebuild segment options for an index that is already selected.
                    model.setGames(loadResult.anchorList?.games ?: emptyList())
                    // A null prices list makes this test false, so the options become just ["不限"].
                    // An empty list gives no options at all. ["50","100"] gives ["不限","50","100"].
                    if (loadResult.anchorList?.prices?.isEmpty() == true) {
                        model.priceOptionsState.updateAndGet { emptyList() }
                    } else {
                        val pricesTemp = ArrayList<String>().apply {
                            add(defaultValue)
                            addAll(loadResult.anchorList?.prices ?: emptyList())
                        }
                        model.priceOptionsState.updateAndGet { pricesTemp }
                    }

                    anchorGroups.addAll(loadResult.anchorList?.list ?: emptyList())

                    // The server's gender overwrites the user's selection. "F" and "M" map to a
                    // type, and anything else, including null, maps to UNKNOWN.
                    when(loadResult.anchorList?.gender) {
                        "F" -> model.setSelectedGender(AuchorBean.GENDER_TYPE.FEMALE)
                        "M" -> model.setSelectedGender(AuchorBean.GENDER_TYPE.MALE)
                        else -> model.setSelectedGender(AuchorBean.GENDER_TYPE.UNKNOWN)
                    }

                    model.pageOffset = loadResult.anchorList?.offset ?: 0
                    model.hasMore = loadResult.anchorList?.more ?: false
                } else {
                    model.setGames(emptyList())
                    model.priceOptionsState.updateAndGet { emptyList() }
                    model.setSelectedGender(AuchorBean.GENDER_TYPE.UNKNOWN)

                    model.pageOffset = 0
                    model.hasMore = false
                }

                // Even with no anchors, this REFRESH page holds the two header cards.
                model.emitPage(anchorGroups, model.hasMore, PageListType.REFRESH)
            }
        }

        /**
         * requestId is the counter value captured when the request was sent, and it is compared
         * with the current counter inside the launch. For example, two calls issue ids 1 and 2. If
         * response 1 arrives after call 2, 1 != 2 and it is dropped.
         */
        private fun handleChatRoomsResult(
            model: GameTeamViewModel2,
            requestId: Long,
            either: Either<Failure, HotFeedResult>
        ) {
            model.viewModelScope.launch {
                // Ignore stale responses to prevent older requests from overwriting newer ones.
                if (requestId != model.chatRoomsRequestId) return@launch

                // On failure only the failure's class name is logged, and the previous chat rooms
                // stay on screen.
                either.fold(
                    fnL = { failure ->
                        logMessage(model.logTag,"chatRooms first page failed: ${failure::class.java.simpleName}")
                        // Local state is left unchanged on failure.
                    },
                    fnR = { hotFeedResult ->
                        val items = hotFeedResult.feeds
                        model.chatRoomsState.value = items
                    }
                )
            }
        }
    }

    /**
     * When this is null, or its rank_name is blank, the chat room list is emptied and no request
     * is sent.
     */
    private val roomSource = chatRoomSource

    private val logTag = "GameTeamViewModel2"
    /**
     * Built once per view model and reused by every refreshChatRooms call.
     */
    private val chatRoomsUseCase: UseCase<HotFeedResult, HotFeedParams> = HotFeedUseCase(HotSubFeedServiceImpl)

    // ----------- 私有可变状态 -----------
    private val pageSize = 20
    /**
     * Offset sent with the next anchor request. refresh() and loadMore(false) set it to 0, and
     * successful responses set it to the server's offset.
     */
    private var pageOffset = 0
    /**
     * The only gate for loadMore(true). While it is false, appends return without sending a
     * request.
     */
    private var hasMore = false
    /**
     * Raised on every refreshChatRooms call, so only the newest call's response is applied.
     */
    private var chatRoomsRequestId: Long = 0L
    /**
     * Written only by onRefreshSuccess, where null becomes an empty string.
     */
    var orderListScheme: String = ""
        private set
    /**
     * Changed only through setRefreshing; no request path here sets it.
     */
    private val refreshingState = MutableStateFlow(false)
    /**
     * With replay 0, a page emitted while nothing collects is lost. With collectors, up to 10
     * pages buffer, and then emit suspends the handler coroutine. It is public and mutable, so
     * outside code can emit too.
     */
    val pageEvents = MutableSharedFlow<PageList<GameTeamBaseItem>>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    /**
     * Same delivery rules as pageEvents: it is not replayed and holds up to 10 buffered failures.
     */
    val failureEvents = MutableSharedFlow<PageFailure>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    private val barragesTopState = MutableStateFlow<List<BarragesItem>>(emptyList())
    private val barragesBottomState = MutableStateFlow<List<BarragesItem>>(emptyList())
    /**
     * Null means no pinned barrage. sendDanmu sets it from the server's echoed item.
     */
    private val pinnedBarrageState = MutableStateFlow<BarragesItem?>(null)
    private val roomsState = MutableStateFlow<List<Rooms>>(emptyList())
    private val chatRoomsState = MutableStateFlow<List<BaseFeed>>(emptyList())
    private val gamesState = MutableStateFlow<List<Games>>(emptyList())

    /**
     * The three fixed gender choices. Nothing here changes this list.
     */
    private val genderOptionsState = MutableStateFlow(
        listOf(
            AuchorBean.GENDER_TYPE.UNKNOWN,
            AuchorBean.GENDER_TYPE.FEMALE,
            AuchorBean.GENDER_TYPE.MALE
        )
    )
    private val priceOptionsState = MutableStateFlow<List<String>>(emptyList())
    private val segmentOptionsState = MutableStateFlow<List<String>>(emptyList())
    /**
     * -1 means no game. The init collector and loadMore ignore any value outside games' index
     * range.
     */
    private val selectedGameIndexState = MutableStateFlow(-1)
    private val selectedGenderState = MutableStateFlow(AuchorBean.GENDER_TYPE.UNKNOWN)
    private val selectedPriceState = MutableStateFlow(defaultValue)
    private val selectedSegmentState = MutableStateFlow(defaultValue)

    /**
     * Playback URL, playing flag and time are exposed on their own and are not part of any
     * combined state.
     */
    private val currentUrlState = MutableStateFlow("")
    private val playingState = MutableStateFlow(false)
    private val playingTimeState = MutableStateFlow(0)

    // ----------- 公共暴露状态 -----------
    val refreshing = refreshingState.asStateFlow()
    val barragesTop = barragesTopState.asStateFlow()
    /**
     * The bottom row and chat rooms are private and reach the UI only through dataUiState.
     */
    private val barragesBottom = barragesBottomState.asStateFlow()
    val pinnedBarrage = pinnedBarrageState.asStateFlow()
    val rooms = roomsState.asStateFlow()
    private val chatRooms = chatRoomsState.asStateFlow()
    val games = gamesState.asStateFlow()

    private val genderOptions = genderOptionsState.asStateFlow()
    private val priceOptions = priceOptionsState.asStateFlow()
    private val segmentOptions = segmentOptionsState.asStateFlow()
    val selectedGameIndex = selectedGameIndexState.asStateFlow()
    val selectedGender = selectedGenderState.asStateFlow()
    val selectedPrice = selectedPriceState.asStateFlow()
    val selectedSegment = selectedSegmentState.asStateFlow()
    val currentUrl = currentUrlState.asStateFlow()
    val playing = playingState.asStateFlow()
    val playingTime = playingTimeState.asStateFlow()

    /**
     * The typed combine overloads take at most five flows, so chatRooms joins through a second
     * combine. Eager start keeps the value current with no collectors. Every source is a
     * StateFlow, so a combined value replaces the empty default right away.
     */
    val dataUiState: StateFlow<GameDataUiState> = combine(
        barragesTop,
        barragesBottom,
        pinnedBarrage,
        rooms,
        games
    ) { barragesTop, barragesBottom, pinnedBarrage, rooms, games ->
        GameDataUiState(
            barrages1 = barragesTop,
            barrages2 = barragesBottom,
            addBarrage = pinnedBarrage,
            rooms = rooms,
            games = games
        )
    }.combine(chatRooms) { base, chatRooms ->
        base.copy(chatRooms = chatRooms)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, GameDataUiState())

    /**
     * Option lists for the filter bar. Gender stays fixed, and prices and segments follow the
     * server data and the selected game.
     */
    val filterUiState: StateFlow<GameFilterUiState> = combine(
        genderOptions,
        priceOptions,
        segmentOptions
    ) { genderOptions, priceOptions, segmentOptions ->
        GameFilterUiState(
            sexFlow = genderOptions,
            priceFlow = priceOptions,
            segmentFlow = segmentOptions
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, GameFilterUiState())

    /**
     * The current selections, merged into one value for the UI.
     */
    val seletedUiState: StateFlow<GameSeletedUiState> = combine(
        selectedGameIndex,
        selectedGender,
        selectedPrice,
        selectedSegment
    ) { index, selectedGender, selectedPrice, selectedSegment ->
        GameSeletedUiState(
            gameSeletedIndex = index,
            seletedSex = selectedGender,
            seletedPrice = selectedPrice,
            seletedSegment = selectedSegment
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, GameSeletedUiState())

    /**
     * collect first delivers the current index, -1, which fails the range check. StateFlow skips
     * equal values, so selecting the same index twice does not rebuild the options.
     */
    init {
        // 选中的游戏变化时，刷新其分组选项
        viewModelScope.launch {
            selectedGameIndexState.collect { index ->
                if (index >= 0 && index <= games.value.size -1) {
                    // With games of size 3 and index 2, segment ["A","B"] gives ["不限","A","B"], an
                    // empty segment gives [], and a null segment gives ["不限"]. An out-of-range
                    // index, such as -1 after resetFilters(true), leaves the previous options in
                    // place.
                    if (games.value[index].segment?.isEmpty() == true) {
                        setSegmentOptions(emptyList())
                    } else {
                        val clist = ArrayList<String>().apply {
                            add(defaultValue)
                            addAll(games.value[index].segment ?: emptyList())
                        }
                        setSegmentOptions(clist)
                    }
                }
            }
        }
    }
    /**
     * 将筛选项重置为默认值。
     *
     * @param clear true 时额外重置游戏与性别；价格与分组总会被重置。
     */
    fun resetFilters(clear: Boolean = false) {
        if (clear) {
            setSelectedGameIndex(-1)
            setSelectedGender(AuchorBean.GENDER_TYPE.UNKNOWN)
        }
        // Resetting does not start a load; the caller must call loadMore afterwards.
        setSelectedPrice(defaultValue)
        setSelectedSegment(defaultValue)
    }

    /**
     * Builds the filtered anchor request from the current selections and the stored offset. Empty
     * filter values are left out of the query by GameTeamFeedListParam.
     */
    fun loadMore(isMore: Boolean = false) {

        // Setting hasMore to true before the guard means loadMore(false) always sends a request,
        // starting at offset 0.
        if (!isMore) {
            pageOffset = 0
            hasMore = true
        }
        if (isMore && !hasMore) return
        val gender: String = when (selectedGenderState.value) {
            AuchorBean.GENDER_TYPE.MALE -> {
                "M"
            }

            AuchorBean.GENDER_TYPE.FEMALE -> {
                "F"
            }

            AuchorBean.GENDER_TYPE.UNKNOWN -> {
                ""
            }
        }
        val price: String = if (selectedPriceState.value == defaultValue) {
            ""
        } else {
            selectedPriceState.value
        }
        val segment: String = if (selectedSegmentState.value == defaultValue) {
            ""
        } else {
            selectedSegmentState.value
        }
        // For example, with 3 games, index 3 or -1 gives an empty game name, so no game_name key
        // is sent.
        val gameName: String = if (selectedGameIndex.value >= 0 && selectedGameIndex.value <= games.value.size - 1) {
            games.value[selectedGameIndex.value].name?:""
        } else {
            ""
        }
        val param = GameTeamFeedListParam(
            pageOffset,
            pageSize,
            gender,
            gameName,
            price,
            segment
        )

        // isMore travels with the callback so the handler knows whether to append or replace.
        GameTeamFeedListService.request(param) { response ->
            handleLoadMoreResult(this,isMore,response)
        }
    }

    /**
     * Reloads the whole screen. It starts the chat room request first and clears paging, so
     * loadMore(true) returns early until the success handler stores the server's offset and more
     * flag.
     */
    fun refresh(isFirst: Boolean = false) {
        refreshChatRooms()

        val withoutRoom = if (isFirst) "" else "N"

        pageOffset = 0
        hasMore = false
        val param = GameTeamFeedParam(
            pageOffset,
            pageSize,
            withoutRoom
        )
        GameTeamFeedService.request(param) { response ->
            handleRefreshResult(this,response)
        }
    }

    /**
     * The counter is raised before the rank_name check, so skipping the request also makes any
     * earlier in-flight response stale.
     */
    fun refreshChatRooms() {
        chatRoomsRequestId += 1
        val requestId = chatRoomsRequestId

        val rankName = roomSource?.rank_name
        if (rankName.isNullOrBlank()) {
            chatRoomsState.value = emptyList()
            logMessage(logTag,"Skipping chatRooms request: missing room_source.rank_name")
            return
        }

        // A missing type is sent as an empty string.
        val type = roomSource?.type.orEmpty()
        val params = HotFeedParams(
            tag = rankName,
            type = type,
            isCache = true,
        )

        chatRoomsUseCase.execute(params) { response ->
            handleChatRoomsResult(this,requestId,response)
        }
    }

    class GameTeamFeedParam(
        private val offset: Int,
        private val num: Int,
        private val gender: String
    ) : Params() {
        /**
         * The query map is filled once, from the constructor values. gender is added only when
         * non-empty, and with_room is always "0".
         */
        init {
            map["offset"] = offset.toString()
            map["num"] = num.toString()
            if (!TextUtils.isEmpty(gender)) {
                map["gender"] = gender
            }
            map["with_room"] = "0"
        }

        override fun toString(): String {
            return "GameTeamFeedParam(offset=$offset, num=$num, gender='$gender')"
        }

        /**
         * Equality uses offset, num and gender, the only values that vary in the map, and hashCode
         * uses the same three.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GameTeamFeedParam) return false

            if (offset != other.offset) return false
            if (num != other.num) return false
            if (gender != other.gender) return false

            return true
        }

        /**
         * Worked value: offset 0, num 20 and gender "" give (0*31+20)*31+0 = 620.
         */
        override fun hashCode(): Int {
            var result = offset
            result = 31 * result + num
            result = 31 * result + gender.hashCode()
            return result
        }

    }

    /**
     * Single shared service for the first-load feed. Its parse step turns the response JSON into a
     * GameTeamEntity through JSONUtils.
     */
    object GameTeamFeedService : LiveServiceNetX<GameTeamEntity, GameTeamFeedParam>(
        url = "https://${HttpConstant.FEED_HOST}/feeds/GameTeamFeed",
        parse = {
            JSONUtils.fromJson(GameTeamEntity::class.java,it.toString())
        },
        clazz = GameTeamEntity::class.java,
        method = 0
    )

    /**
     * Each filter string is added only when non-empty, so "no filter" selections send no key. This
     * request has no with_room key.
     */
    class GameTeamFeedListParam(
        private val offset: Int,
        private val num: Int,
        private val gender: String,
        private val gameName: String,
        private val price: String,
        private val segment: String
    ) : Params() {
        init {
            map["offset"] = offset.toString()
            map["num"] = num.toString()
            if (!TextUtils.isEmpty(gender)) {
                map["gender"] = gender
            }
            if (!TextUtils.isEmpty(gameName)) {
                map["game_name"] = gameName
            }
            if (!TextUtils.isEmpty(price)) {
                map["price"] = price
            }
            if (!TextUtils.isEmpty(segment)) {
                map["segment"] = segment
            }
        }

        override fun toString(): String {
            return "GameTeamFeedListParam(offset=$offset, num=$num, gender='$gender', gameName='$gameName', price='$price', segment='$segment')"
        }

        // Compares all six values, in the same order that hashCode combines them.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GameTeamFeedListParam) return false

            if (offset != other.offset) return false
            if (num != other.num) return false
            if (gender != other.gender) return false
            if (gameName != other.gameName) return false
            if (price != other.price) return false
            if (segment != other.segment) return false

            return true
        }

        override fun hashCode(): Int {
            var result = offset
            result = 31 * result + num
            result = 31 * result + gender.hashCode()
            result = 31 * result + gameName.hashCode()
            result = 31 * result + price.hashCode()
            result = 31 * result + segment.hashCode()
            return result
        }
    }

    /**
     * Single shared service for the filtered anchor list, parsed into GameTeamListEntity.
     */
    object GameTeamFeedListService : LiveServiceNetX<GameTeamListEntity, GameTeamFeedListParam>(
        url = "https://${HttpConstant.FEED_HOST}/feeds/GamTeamAnchorList",
        parse = {
            JSONUtils.fromJson(GameTeamListEntity::class.java,it.toString())
        },
        clazz = GameTeamListEntity::class.java,
        method = 0
    )

    /**
     * 发送弹幕。
     */
    fun sendDanmu(content: String, onSuccess: () -> Unit, onFailure: (String?) -> Unit) {
        // getJSONObject throws when "data" or "item" is missing. The catch then skips the pin, and
        // onSuccess still runs. A null response skips the pin without an exception.
        val listener = object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                try {
                    val res = response?.getJSONObject("data")?.getJSONObject("item")
                    if (res != null) {
                        val item = JSONUtils.fromJson(BarragesItem::class.java, res.toString())
                        setPinnedBarrage(item)
                    }
                } catch (e: Exception) {
                    // 解析失败时仍按发送成功处理
                }
                onSuccess.invoke()
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {
                // A null server message is replaced with a default text before it reaches the
                // caller.
                onFailure.invoke(msg ?: "发送失败")
            }
        }

        // The barrage text is sent as the single POST parameter "content".
        val request = JsonRequest(1, HttpConstant.FEED.SEND_BARRAGE, listener)
        request.addPostParameter("content", content)
        HttpClient.executeAsync(request)
    }

    /**
     * 设置置顶弹幕。
     */
    fun setPinnedBarrage(barrage: BarragesItem?) {
        // updateAndGet atomically replaces the value. Its return is ignored, so it acts as a plain
        // assignment; the setters below work the same way.
        pinnedBarrageState.updateAndGet { barrage }
    }

    /**
     * 设置上排弹幕。
     */
    fun setBarragesTop(barrages: List<BarragesItem>) {
        barragesTopState.updateAndGet { barrages }
    }

    /**
     * 设置下排弹幕。
     */
    fun setBarragesBottom(barrages: List<BarragesItem>) {
        barragesBottomState.updateAndGet { barrages }
    }

    /**
     * 设置游戏列表。
     */
    fun setGames(games: List<Games>) {
        gamesState.updateAndGet { games }
    }

    fun setPlayingTime(playingTime: Int) {
        playingTimeState.updateAndGet { playingTime }
    }

    fun setCurrentUrl(url: String) {
        currentUrlState.updateAndGet { url }
    }

    fun setRefreshing(isRefresh: Boolean) {
        refreshingState.updateAndGet { isRefresh }
    }

    /**
     * 设置房间列表。
     */
    fun setRooms(rooms: List<Rooms>) {
        roomsState.updateAndGet { rooms }
    }

    /**
     * 设置游戏分组选项。
     */
    fun setSegmentOptions(segments: List<String>) {
        segmentOptionsState.updateAndGet { segments }
    }

    /**
     * 设置当前选择的游戏索引。
     */
    fun setSelectedGameIndex(index: Int) {
        // An in-range index makes the init collector rebuild the segment options.
        selectedGameIndexState.updateAndGet { index }
    }

    /**
     * 设置价格过滤条件。
     */
    fun setSelectedPrice(price: String) {
        selectedPriceState.updateAndGet { price }
    }

    /**
     * 设置分组过滤条件。
     */
    fun setSelectedSegment(segment: String) {
        selectedSegmentState.updateAndGet { segment }
    }

    /**
     * 设置性别过滤条件。
     */
    fun setSelectedGender(sex: AuchorBean.GENDER_TYPE) {
        // onRefreshSuccess also calls this with the server's gender.
        selectedGenderState.updateAndGet { sex }
    }

    /**
     * 删除指定弹幕。
     */
    fun deletedDanmu(item: BarragesItem, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        // Deletion is confirmed by the server before the local rows change. The pinned barrage is
        // left untouched.
        val listener = object : JsonRequestListener {
            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {
                onFailure.invoke(msg ?: "删除失败")
            }

            override fun onResponse(response: JSONObject?) {
                // onSuccess runs before the rows are updated. In each row, only the first item
                // with a matching id is removed. For example, deleting b from top [a,b] and bottom
                // [c] leaves [a] and [c].
                onSuccess.invoke()
                barragesTopState.update { currentList ->
                    val newList = currentList.toMutableList()
                    val index = newList.indexOfFirst { it.id == item.id }
                    if (index != -1) newList.removeAt(index)
                    newList
                }
                barragesBottomState.update { currentList ->
                    val newList = currentList.toMutableList()
                    val index = newList.indexOfFirst { it.id == item.id }
                    if (index != -1) newList.removeAt(index)
                    newList
                }
            }
        }
        val request = JsonRequest(1, HttpConstant.FEED.DELETE_BARRAGE, listener)
        // The id is sent as a string.
        request.addPostParameter("id", "" + item.id)
        HttpClient.executeAsync(request)
    }

    /**
     * 更新播放状态。
     */
    fun updatePlaying(playing: Boolean) {
        playingState.updateAndGet { playing }
    }

    /**
     * REFRESH pages start with the party-room card and the title card, followed by the anchors.
     * APPEND pages hold only anchors. For example, a REFRESH with 3 anchors gives 5 items, and an
     * empty one gives 2.
     */
    private suspend fun emitPage(
        anchorList: List<GameTeamAnchorItem>,
        hasMore: Boolean,
        action: PageListType
    ) {
        val items = ArrayList<GameTeamBaseItem>().apply {
            if (action != PageListType.APPEND) {
                add(GameTeamBaseItem.GamePartyRoomCardItem())
                add(GameTeamBaseItem.GameTitleCardItem())
            }
            addAll(anchorList)
        }
        pageEvents.emit(
            PageList(
                data = items,
                hasMore = hasMore,
                type = action
            )
        )
    }

}
