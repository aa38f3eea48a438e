/*
 * Runs a keyword search for anchors and public rooms and publishes the page status and the two
 * result lists as LiveData. search2 sets LOADING, records the key and starts the love search use
 * case. Its callback goes through handleSearchEither, which ignores replies for any key but the
 * latest and then sets ERROR or CONTENT. On success it rebuilds every result with isTopAnchor
 * marked from topAnchorIds. updateTopAnchors replaces those ids and re-marks lists already shown,
 * while setTopAnchorIds only affects later results.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralefen.knightgroup.fragment.anchor.top.SealedAnchor
import com.bralefen.knightgroup.fragment.anchor.top.TopAnchor
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

class KnightAnchorSearchViewModel : ViewModel() {
    enum class PageStatus {
        LOADING,
        ERROR,
        CONTENT
    }

    /**
     * Latest keyword given to search2. While it is null, retry does nothing.
     */
    private var lastKey: String? = null

    private val pageStatus = MutableLiveData<PageStatus>()
    private val authorResults = MutableLiveData<List<SealedAnchorSearch>>()
    private val roomResults = MutableLiveData<List<SealedAnchorSearch>>()
    private val searchUseCase = KnightAnchorSearchUseCase()
    private val loveSearchUseCase = KnightLoveAnchorSearchUseCase()
    /**
     * Ids to mark as top. An item is rebuilt with isTopAnchor true when its id is in this list.
     */
    private var topAnchorIds: List<String> = emptyList()
    private var firstLoad = true

    fun getPageStatus() = pageStatus
    fun getAuthorResults() = authorResults
    fun getRoomResults() = roomResults

    fun updateTopAnchors(topAnchors: List<SealedAnchor>) {
        // Entries that are not TopAnchor are skipped, so [TopAnchor with id "7", any other entry]
        // gives ["7"].
        topAnchorIds = topAnchors.mapNotNull { (it as? TopAnchor)?.id }

        // Re-mark the results already shown against the new top anchor ids
        authorResults.value?.takeIf { it.isNotEmpty() }?.let { list ->
            authorResults.value = list.map {
                // isTopAnchor is a val, so each item is rebuilt, not changed in place.
                // AnchorSearchV2 keeps its type and liveId, and any other subtype comes back as a
                // plain AnchorSearch. Setting value needs the main thread and notifies observers.
                when (it) {
                    is AnchorSearch   -> {
                        AnchorSearch(it.avatar, it.name, topAnchorIds.contains(it.id), it.id)
                    }
                    is AnchorSearchV2 -> {
                        AnchorSearchV2(it.type, it.liveId, it.avatar, it.name, topAnchorIds.contains(it.id), it.id)
                    }
                    else              -> {
                        AnchorSearch(it.avatar, it.name, topAnchorIds.contains(it.id), it.id)
                    }
                }
            }
        }

        roomResults.value?.takeIf { it.isNotEmpty() }?.let { list ->
            roomResults.value = list.map {
                when (it) {
                    is AnchorSearch   -> {
                        AnchorSearch(it.avatar, it.name, topAnchorIds.contains(it.id), it.id)
                    }
                    is AnchorSearchV2 -> {
                        // In this list a null type or liveId is stored as an empty string.
                        AnchorSearchV2(it.type ?: "", it.liveId ?: "", it.avatar, it.name, topAnchorIds.contains(it.id), it.id)
                    }
                    else              -> {
                        AnchorSearch(it.avatar, it.name, topAnchorIds.contains(it.id), it.id)
                    }
                }
            }
        }
    }

    fun retry() {
        lastKey?.let {
            search2(it)
        }
    }

    private fun handleSearchEither(
        vm: KnightAnchorSearchViewModel,
        key: String,
        result: Either<Failure, KnightLoveAnchorSearchResult>
    ) {
        // Drop results of a keyword that is no longer the latest search
        if (vm.lastKey != key) return

        // A Failure goes to onSearchFailure and a result goes to onSearchSuccess.
        result.fold({ onSearchFailure(vm, it) }, { onSearchSuccess(vm, it) })
    }

    /**
     * Only the status changes, so both lists keep what the last success set.
     */
    private fun onSearchFailure(vm: KnightAnchorSearchViewModel, it: Failure) {
        vm.pageStatus.value = PageStatus.ERROR
        Log.d("KnightAnchorSearchViewM", "search() called with: failure = $it")
    }

    /**
     * The status is set to CONTENT before the lists, so an observer of the status can still read
     * the previous lists at that moment. The isTopAnchor flag from the reply is replaced by a
     * check against the current topAnchorIds. Null fields of AnchorSearchV2 become empty strings.
     */
    private fun onSearchSuccess(vm: KnightAnchorSearchViewModel, result: KnightLoveAnchorSearchResult) {
        vm.pageStatus.value = PageStatus.CONTENT
        vm.authorResults.value = result.authorList.map {
            when (it) {
                is AnchorSearch   -> AnchorSearch(
                        it.avatar, it.name, vm.topAnchorIds.contains(it.id), it.id
                )
                is AnchorSearchV2 -> AnchorSearchV2(
                        it.type ?: "", it.liveId ?: "", it.avatar ?: "",
                        it.name ?: "", vm.topAnchorIds.contains(it.id ?: ""), it.id ?: ""
                )
                else              -> {
                    AnchorSearch(
                            it.avatar, it.name, vm.topAnchorIds.contains(it.id), it.id
                    )
                }
            }
        }
        vm.roomResults.value = result.publicRoomList.map {
            when (it) {
                is AnchorSearch   -> {
                    AnchorSearch(
                            it.avatar, it.name, vm.topAnchorIds.contains(it.id), it.id
                    )
                }
                is AnchorSearchV2 -> {
                    AnchorSearchV2(
                            it.type ?: "", it.liveId ?: "", it.avatar ?: "", it.name ?: "", vm.topAnchorIds.contains(it.id ?: ""), it.id ?: ""
                    )
                }
                else              -> {
                    AnchorSearch(
                            it.avatar, it.name, vm.topAnchorIds.contains(it.id), it.id
                    )
                }
            }
        }
    }

    /**
     * lastKey is set before the request starts, so an earlier reply can be recognised as stale.
     * For example, search "a" and then "ab": when the reply for "a" arrives, lastKey is "ab", so
     * that reply is dropped.
     */
    fun search2(key: String) {
        pageStatus.value = PageStatus.LOADING
        lastKey = key
        loveSearchUseCase.execute(KnightLoveAnchorSearchParams(key)) {
            handleSearchEither(this, key, it)
        }
    }

    /**
     * The lists already shown are not re-marked here. Only results that arrive later use these
     * ids.
     */
    fun setTopAnchorIds(ids: List<String>) {
        this.topAnchorIds = ids
    }

    companion object
}
