/*
 * Loads a paged wall of items from the server, keeps the paging position, the flag for more pages
 * and the items loaded so far in this view model, and publishes each outcome through flows that
 * the screen collects. A refresh or prepareData replaces the stored items and publishes the user's
 * own declaration, while loadMore adds the next page to them. Save, delete and poke requests
 * report back through the saving, result and pageList flows. createRestore and restoreState copy
 * the three paging values out and back in without touching the server.
 */
package com.bralefen.expansionwall.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.expansionwall.entity.ExpansionWallItem
import com.bralefen.expansionwall.entity.ExpansionWalls
import com.bralefen.expansionwall.entity.MyExpansionWallEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

class ExpansionWallViewModel(application: Application) : AndroidViewModel(application) {

    private val tag = "ExpansionWallViewModel"

    /**
     * Holds myDeclaration from the latest successful refresh or prepareData, and stays null until
     * one of them succeeds.
     */
    private val mutableDeclaration = MutableStateFlow<ExpansionWallItem?>(null)
    val declaration = mutableDeclaration

    private val mutableMyEntity = MutableStateFlow<MyExpansionWallEntity?>(null)
    val myEntity = mutableMyEntity

    /**
     * Has no replay or buffer, so a delete outcome emitted while nothing collects is dropped, and
     * while a collector is present the emit waits for it.
     */
    private val mutableResult = MutableSharedFlow<Boolean>()
    val result = mutableResult

    /**
     * Null until the first save, then true after a success and false after a failure; because a
     * StateFlow skips equal values, two saves with the same outcome notify collectors only once.
     */
    private val mutableSaving = MutableStateFlow<Boolean?>(null)
    val saving = mutableSaving

    /**
     * With up to 10 buffered pages, an emit suspends only inside its own launched coroutine while
     * a slow collector falls behind; with no collector the page is dropped.
     */
    val pageList = MutableSharedFlow<PageList<ExpansionWallItem>>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    val pageFailure = MutableSharedFlow<PageFailure>(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    private val mutableEditData = MutableStateFlow<EditWallData?>(null)
    val editData = mutableEditData

    private val mutableCounter = MutableSharedFlow<Int>()

    /**
     * Only loadMore reads this page size.
     */
    private var pageSize: Int = 20

    /**
     * Taken from the server's response rather than counted locally, so it follows whatever offset
     * the server returns.
     */
    private var offset: Int = 0

    var hasMore: Boolean = false
        private set

    private var items: List<ExpansionWallItem> = emptyList()

    fun createRestore(): ExpansionWallRestore {
        return ExpansionWallRestore(offset, hasMore, items)
    }

    fun isItemsEmpty(): Boolean {
        return items.isEmpty()
    }

    /**
     * Requests the page that starts at the current offset and adds the result after the stored
     * items.
     */
    fun loadMore() {
        val flag = offset
        ExpansionWallListService(WallsParam(flag, pageSize)) {
            onLoadMoreResult(it)
        }
    }

    private fun onLoadMoreResult(
        either: Either<Failure, ExpansionWalls>
    ) {
        either.fold(
            { onLoadMoreFailure(it) },
            { onLoadMoreSuccess(it) },
        )
    }

    private fun onLoadMoreFailure(fail: Failure) = viewModelScope.launch {
        pageFailure.emit(PageFailure(PageListType.APPEND, fail))
    }

    /**
     * Paging state is updated before the coroutine is launched, so `items` already holds the new
     * page when collectors get the APPEND list, which carries only that page.
     */
    private fun onLoadMoreSuccess(loadResult: ExpansionWalls) {
        applyLoadResult(loadResult, false)
        viewModelScope.launch {
            pageList.emit(PageList(loadResult.list, loadResult.more, PageListType.APPEND))
        }
    }

    /**
     * Asks for the first 20 items every time, whatever the current offset or pageSize.
     */
    fun refresh() {
        val flag = offset
        val tag = "refresh()"
        StringBuilder().apply {
            append(tag)
            append(" called with: ")
            append(flag)
        }
        ExpansionWallListService(WallsParam(0, 20)) {
            onRefreshResult(it)
        }
    }

    private fun onRefreshResult(
        either: Either<Failure, ExpansionWalls>,
    ) {
        either.fold(
            { onRefreshFailure(it) },
            { onRefreshSuccess(it) }
        )
    }

    private fun onRefreshFailure(fail: Failure) = viewModelScope.launch {
        pageFailure.emit(PageFailure(PageListType.REFRESH, fail))
    }

    /**
     * Replaces the stored items, publishes the declaration and emits the first page as REFRESH.
     */
    private fun onRefreshSuccess(loadResult: ExpansionWalls) {
        applyLoadResult(loadResult, true)
        updateMyExpansionWall(loadResult)
        viewModelScope.launch {
            pageList.emit(
                PageList(
                    loadResult.list, loadResult.more, PageListType.REFRESH
                )
            )
        }
    }

    private fun updateMyExpansionWall(walls: ExpansionWalls) = viewModelScope.launch {
        mutableDeclaration.emit(walls.myDeclaration)
    }

    /**
     * Example: 20 items are stored and a page of 20 comes back with offset 40, so an append leaves
     * 40 items and an offset of 40. A null list counts as empty, so a refresh that returns none
     * clears the items.
     */
    private fun applyLoadResult(walls: ExpansionWalls, isRefresh: Boolean) {
        offset = walls.offset
        hasMore = walls.more
        val rawList = walls.list ?: emptyList()
        items = if (isRefresh) rawList else items.plus(rawList)
    }

    /**
     * Overwrites the paging state without emitting anything, so the caller has to redraw from the
     * restore itself.
     */
    fun restoreState(
        restore: ExpansionWallRestore,
    ) {
        this.offset = restore.offset
        this.hasMore = restore.more
        this.items = restore.feeds
    }

    /**
     * Suspends until the first page answers and returns null on failure. On success it changes
     * state as a refresh does but emits no pageList, and returns the page as a restore. The
     * isActive checks keep a cancelled caller from being resumed.
     */
    suspend fun prepareData(): ExpansionWallRestore? {
        return suspendCancellableCoroutine {
            ExpansionWallListService(WallsParam(0, 20)) { result ->
                result.fold(
                    { _ ->
                        if (it.isActive) {
                            it.resume(null)
                        }
                    },
                    { walls ->
                        applyLoadResult(walls, true)
                        updateMyExpansionWall(walls)
                        if (it.isActive) {
                            it.resume(
                                ExpansionWallRestore(
                                    walls.offset,
                                    walls.more,
                                    walls.list ?: emptyList()
                                )
                            )
                        }
                    }
                )
            }
        }
    }

    fun saveExpansion(id: Int, content: String) {
        viewModelScope.launch {
            val param = SaveParam(
                id = id,
                content = content
            )
            // The result reaches the saving flow through handleEither.
            SaveExpansionService(param) {
                handleEither(it)
            }
        }
    }

    /**
     * Turns a failed save into false and a successful one into true on the saving flow.
     */
    private fun handleEither(
        either: Either<Failure, Unit>,
    ) {
        either.fold(
            {
                viewModelScope.launch {
                    mutableSaving.emit(false)
                }
            },
            {
                viewModelScope.launch {
                    mutableSaving.emit(true)
                }
            }
        )
    }

    fun updateEditWallData(
        content: String,
        typeString: String,
        selectId: Int,
        tagList: List<String>,
        exampleList: List<String>
    ) {
        // Bundles the edit form's values so that collectors of editData receive them as one item.
        viewModelScope.launch {
            val data = EditWallData(content, typeString, selectId, tagList, exampleList)
            mutableEditData.emit(data)
        }
    }

    /**
     * Fetches the entity for this id. On success it publishes it to myEntity and returns it; on
     * failure it returns null and leaves myEntity unchanged. The entity is published only while
     * the caller is still waiting.
     */
    suspend fun chooseType(id: Int): MyExpansionWallEntity? {
        return suspendCancellableCoroutine { continuation ->
            MyExpansionWallService(Param(id)) { either ->
                either.fold(
                    { _ ->
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    },
                    { entity ->
                        if (continuation.isActive) {
                            viewModelScope.launch {
                                mutableMyEntity.emit(entity)
                            }
                            continuation.resume(entity)
                        }
                    }
                )
            }
        }
    }

    /**
     * Sends the id as a POST parameter and reports only true or false on result; the stored items
     * are not changed here.
     */
    fun deleteExpansion(id: Int) {
        val listener = object : JsonRequestListener {
            override fun onFailure(
                e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?
            ) {
                viewModelScope.launch {
                    mutableResult.emit(false)
                }
            }

            override fun onResponse(json: JSONObject?) {
                viewModelScope.launch {
                    mutableResult.emit(true)
                }
            }
        }
        val url = "https://${HttpConstant.HOST}/ExpansionWall/DeleteDeclaration"
        // 1 = POST
        val request = JsonRequest(1, url, listener)
        request.addPostParameter("id", "$id")
        HttpClient.executeAsync(request)
    }

    fun pokeUser(context: Context, id: Int) {
        val listener = object : JsonRequestListener {
            override fun onFailure(
                e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?
            ) {
                // Shows the server's message when there is one, otherwise a fixed text.
                ToastUtils.showToast(context, msg ?: "打招呼失败")
                "code = $errno "
            }

            override fun onResponse(json: JSONObject?) {
                viewModelScope.launch {
                    ToastUtils.showToast(context, "戳一戳消息已发送")
                    // The list before the change is copied so the DIFF consumer can compare the
                    // old list with the new one.
                    val oldList = mutableListOf<ExpansionWallItem>()
                    oldList.addAll(items)
                    // Every item whose id matches is copied with isPoked set, and all other items
                    // stay the same instances.
                    val newList = items.map {
                        when (it.id == id) {
                            true -> it.copy(isPoked = true)
                            else -> it
                        }
                    }.toList()
                    // The new list is stored before the emit, so later loads and restores include
                    // the poked state.
                    items = newList
                    // Sends the whole list, with the current hasMore, as a DIFF page and not as an
                    // append.
                    pageList.emit(
                        PageList(newList, hasMore, PageListType.DIFF, oldList)
                    )
                }
            }
        }
        val url = "https://${HttpConstant.HOST}/ExpansionWall/PokeUser"
        // 0 = GET
        val request = JsonRequest(0, url, listener)
        // The id goes in the query string under declaration_id.
        request.addGetParameter("declaration_id", "$id")
        HttpClient.executeAsync(request)
    }
}
