/*
 * Pages a list of nearby people. refresh() asks GetNearbyPeopleUseCase for the first page and
 * loadMore() for the next page. Each publishes a PageList on success or a PageFailure on error
 * through LiveData. The filter and locationGranted flag are read from nearbyContext on every
 * access, so replacing nearbyContext takes effect at once. items and offset change only when a
 * success arrives for the filter that is still current.
 */
package com.bralefen.main.nearby.people

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilter

class NearbyPeopleViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * 数据
     */
    var nearbyContext = NearbyContext(NearbyPeopleFilter.createDefault(),false)
    /**
     * Rows already published: a refresh replaces them and loadMore appends to them.
     */
    private var items: MutableList<SealedNearbyPeople> = mutableListOf()
    /**
     * Cursor from the last accepted response; only loadMore sends it.
     */
    private var offset = "0"
    val pageLiveData = MutableLiveData<PageList<SealedNearbyPeople>>()
    val failureLiveData = MutableLiveData<PageFailure>()

    private val nearbyFilter: NearbyPeopleFilter get() = nearbyContext.filter
    private val contextFlag: Boolean get() = nearbyContext.locationGranted

    /**
     * 获取数据用例
     */
    private val useCase = GetNearbyPeopleUseCase()

    /**
     * 生成请求实体
     * @param isRefresh 是否是刷新
     */
    private fun buildParams(isRefresh: Boolean): GetNearbyPeopleParams {
        // A refresh sends no offset and no loaded entities. The next-page request sends both, and
        // filterIsInstance leaves out the NearbyPermission row.
        val params = if (isRefresh) {
            GetNearbyPeopleParams(
                    GetNearbyPeopleServiceParams(gender = nearbyFilter.gender, status = nearbyFilter.status),
                    listOf()
            )
        } else {
            GetNearbyPeopleParams(
                    GetNearbyPeopleServiceParams(offset = offset, gender = nearbyFilter.gender, status = nearbyFilter.status),
                    snapshotItems().filterIsInstance<NearbyPeople>().map {
                        it.entity
                    }
            )
        }

        return params
    }

    /**
     * 刷新
     */
    fun refresh() {
        val filter = nearbyFilter
        useCase.execute(buildParams(true)) { it ->
            it.fold(
                    {
                        failureLiveData.value = PageFailure(true, it)
                    },
                    {
                        // Identity check: if nearbyContext changed while the request ran, the
                        // result belongs to an older filter and is dropped.
                        if(filter !== nearbyFilter)return@fold
                        offset = it.offset
                        val list = mutableListOf<SealedNearbyPeople>()
                        // The permission row goes first only when location is not granted and the
                        // page has people, so an empty result shows no prompt.
                        if(!contextFlag && it.list.isNotEmpty()){
                            list.add(NearbyPermission)
                        }

                        list += it.list.map {near ->
                            NearbyPeople(near)
                        }
                        val snapshotList = list.toList()
                        // items gets its own copy, so a later addAll cannot change the list
                        // already published.
                        items = snapshotList.toMutableList()
                        pageLiveData.value = PageList(snapshotList, it.more, true)
                    }
            )
        }
    }

    /**
     * 加载下一页数据
     */
    fun loadMore() {
        val filter = nearbyFilter
        useCase.execute(buildParams(false)) { it ->
            it.fold(
                    {
                        failureLiveData.value = PageFailure(false, it)
                    },
                    {
                        if(filter !== nearbyFilter)return@fold
                        offset = it.offset
                        val list = it.list.map {
                            NearbyPeople(it)
                        }

                        items.addAll(list)
                        // Only the new page is sent, with isRefresh false, so observers add it to
                        // the rows they already show.
                        pageLiveData.value = PageList(list, it.more, false)
                    }
            )
        }
    }

    /**
     * 获取Items的不可变的快照
     */
    fun snapshotItems(): List<SealedNearbyPeople> {
        // Returns a copy, so later loads do not change a list a caller holds.
        return items.toList()
    }

    companion object
}
