/*
 * Holds the state of a live-cover editing screen and drives three use cases: loading cover info,
 * syncing a list of covers to the server, and uploading an image file. The cover list is published
 * in coverListLiveData as a pair of (previous list, list now shown), and every edit reads the
 * second element, so toggling, removing or replacing does nothing until a load or setCoverItems
 * has set a value. An upload lands at the position of pendingCoverItem, which must be set before
 * uploadCover and is cleared when the upload fails or when a sync callback runs. With
 * keepLocalCovers set, server lists get their check states rebuilt by mergeWithLocal from the
 * local selection and multiCover.
 */
package com.bralefen.live.newlivecover

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.kotlin.Failure
import com.bralefen.manager.PreferenceManager
import com.bralefen.me.picwall.UploadParams
import com.bralefen.me.picwall.UploadUseCase
import com.bralefen.utils.ToastUtils

class LiveCoverViewModel(application: Application) : AndroidViewModel(application) {
    private val infoUseCase = LiveCoverInfoUseCase()
    private var syncUseCase = LiveCoverSyncUseCase()
    private val uploadUseCase = UploadUseCase()

    /**
     * First element is the list before the change, second the list now shown, so observers receive
     * both.
     */
    val coverListLiveData = MutableLiveData<Pair<List<CoverItem>, List<CoverItem>>>()
    val noticeLiveData = MutableLiveData<CoverNotice>()
    val failureLiveData = MutableLiveData<Failure>()
    val oldDetailLiveData = MutableLiveData<List<CoverDetail>>()
    val selectedCountLiveData = MutableLiveData<Int>()
    val syncedListLiveData = MutableLiveData<List<CoverItem>>()
    private var coverItems: List<CoverItem> = emptyList()
    /**
     * Item an upload will replace or insert before; cleared on upload failure and at the start of
     * every syncCovers callback.
     */
    private var pendingCoverItem: CoverItem? = null
    /**
     * When true, server results pass through mergeWithLocal before being shown.
     */
    private var keepLocalCovers: Boolean = false
    /**
     * Set from the server's multiCover == 1 or by setMultiCover; in mergeWithLocal it checks every
     * item and marks it check-all.
     */
    private var multiCover = false
    /**
     * Sent as the second sync parameter by syncCovers; syncSelectedCovers passes true instead.
     */
    private var syncEnabled = false
    private var dirty: Boolean = false

    fun hasPendingCover(): Boolean = pendingCoverItem != null

    fun toggleSelect(multiSelect: Boolean, position: Int, coverItem: CoverItem) {
        val currentList = currentCoverList() ?: return
        val updatedList: List<CoverItem>
        if (multiSelect) {
            // Example: 2 checked and tapping an unchecked item gives 3, which passes; a fourth
            // gives 4, shows the limit toast and returns with the list unchanged. The count is
            // published before the limit check.
            val cnt = currentList.count { it.isChecked }
            val newCnt = if (!coverItem.isChecked) cnt + 1 else cnt - 1
            selectedCountLiveData.setValue(newCnt)
            if (newCnt > 3) {
                ToastUtils.showToast(AppEnvLite.getContext(), "最多只能选择3张照片哦～")
                return
            }
        }
        // The index only gates the update; the item flipped is the one at position.
        val index = currentList.indexOf(coverItem)
        if (index > -1) {
            updatedList = currentList.mapIndexed { i, item ->
                if (position == i) {
                    item.withCheckState(!item.isChecked, false)
                } else {
                    // Single select unchecks every other item; multi-select keeps their states.
                    item.withCheckState(if (multiSelect) item.isChecked else false, false)
                }
            }.toList()
            coverListLiveData.setValue(Pair(currentList, updatedList))
        }
    }

    fun setCoverItems(coverItems: List<CoverItem>) {
        this.coverItems = coverItems
        // The list shown so far becomes the first element.
        coverListLiveData.setValue(Pair(currentCoverList() ?: emptyList(), coverItems))
    }

    fun updateCoverSize(id: String, width: Int, height: Int) {
        // Matches coverImg against the id; does nothing when no item matches.
        findCoverById(id)?.apply {
            setSize(width, height)
        }
    }

    fun loadCoverInfo() {
        infoUseCase.execute(LiveCoverInfoParams("")) {
            it.fold({
                failureLiveData.setValue(Failure.MsgFailure("获取图片信息失败"))
            }, { info ->
                val data = info.response
                val syncList = createCoverItems(data.coverDetail, true, 3)
                multiCover = data.multiCover == 1
                PreferenceManager.setLiveMultiCover(multiCover)
                // The receiver is empty here, so there is no local checked item to match and each
                // result's state comes from multiCover and sameCover.
                val items = if (keepLocalCovers) emptyList<CoverItem>().mergeWithLocal(
                    syncList
                ) else syncList
                coverListLiveData.setValue(Pair(coverListLiveData.value?.second ?: emptyList(), items))
                oldDetailLiveData.setValue(data.oldCoverDetail)
                noticeLiveData.setValue(data.notice)
            })
        }
    }

    fun setMultiCover(multiCover: Boolean) {
        this.multiCover = multiCover
    }

    fun setPendingCoverItem(coverItem: CoverItem?) {
        pendingCoverItem = coverItem
    }

    fun setKeepLocalCovers(keepLocalCovers: Boolean) {
        this.keepLocalCovers = keepLocalCovers
    }

    fun uploadCover(filePath: String?) {
        uploadUseCase.execute(
            UploadParams(
                "live-cover",
                filePath
            )
        ) {
            // The failure is posted with postValue, unlike the other LiveData updates here.
            it.fold({
                pendingCoverItem = null
                failureLiveData.postValue(Failure.MsgFailure("图片上传失败,请稍候重试"))
                FinderEventsManager.reportCoverUpload("false")
            },
                { path ->
                    pendingCoverItem?.apply {
                        FinderEventsManager.reportCoverUpload("true")
                        replaceCoverUrl(this, path)
                    }
                })
        }
    }

    fun selectAll(checkedAll: Boolean) {
        // Both the checked flag and the check-all flag are set to the same value on every item.
        val currentList = coverListLiveData.value?.second ?: return
        coverListLiveData.setValue(
            Pair(currentList,
            currentList.map { item ->
                item.withCheckState(
                    checkedAll,
                    checkedAll
                )
            }.toList())
        )
    }

    fun removeCover(coverItem: CoverItem) {
        val currentList = currentCoverList() ?: return
        val updatedList = currentList.toMutableList()
        // Removes the first equal item; removing the only item leaves an empty list, and
        // syncCovers then returns without a request.
        updatedList.remove(coverItem)
        syncCovers(currentList, updatedList)
    }

    fun syncSelectedCovers() {
        val selectedList = currentCoverList()
            ?.filter { it.isChecked }
            .orEmpty()
        // Nothing checked means no request. Results go to syncedListLiveData, so the displayed
        // list is not replaced.
        if (selectedList.isEmpty()) return
        syncUseCase.execute(LiveCoverSyncParams(selectedList, true)) { result ->
            result.fold({
                failureLiveData.setValue(Failure.MsgFailure("图片迁移失败，请稍候重试"))
            }, {
                val items = createCoverItems(it.response.coverDetail, true, 3)
                syncedListLiveData.setValue(items)
            })
        }
    }

    private fun replaceCoverUrl(operateItem: CoverItem, url: String) {
        val origin = currentCoverList() ?: return
        val newList = (currentCoverList() ?: return).toMutableList()
        val index = newList.indexOf(operateItem)
        // When the item is no longer in the list, nothing is sent and pendingCoverItem stays set.
        if (index < 0) return
        val item = origin[index]
        // A CoverPicture is replaced in place; any other item gets a new picture inserted before
        // it, shifting it one place right.
        if (operateItem is CoverPicture) {
            // Only the URL field of the new detail is filled, with zero sizes; check flags come
            // from the item at that position.
            newList[index] = CoverPicture(CoverDetail("", "", url, "", 0, 0, ""), item.isChecked, item.isCheckAll)
        } else {
            newList.add(index, CoverPicture(CoverDetail("", "", url, "", 0, 0, ""), item.isChecked, item.isCheckAll))
        }
        // Only the first three are sent: a list of 4 after insertion drops its last item.
        syncCovers(origin, newList.take(3), true)
        // Set as soon as the sync request starts, before any result.
        dirty = true
    }

    private fun syncCovers(
        originList: List<CoverItem>,
        list: List<CoverItem>,
        isUpdateImage: Boolean = false,
        checkState: Int = 0
    ) {
        // With an empty list no request is made and pendingCoverItem is not cleared.
        if (list.isEmpty()) return
        val params = LiveCoverSyncParams(list, syncEnabled)
        syncUseCase.execute(params) {
            // Cleared on both failure and success.
            pendingCoverItem = null
            it.fold({ failure ->
                failureLiveData.setValue(Failure.MsgFailure("图片同步失败，请稍候重试"))
            }, { cvInfo ->
                val detailList = createCoverItems(cvInfo.response.coverDetail, true, 3)
                // The sent list is the receiver, so its first checked item decides which server
                // item is checked.
                val ret = if (keepLocalCovers) list.mergeWithLocal(detailList) else detailList
                coverListLiveData.setValue(Pair(originList, ret))
                if (isUpdateImage) {
                    failureLiveData.setValue(Failure.MsgFailure("上传成功"))
                }
                // Every caller here uses the default 0, so neither message is shown.
                when(checkState) {
                    1 -> failureLiveData.setValue(Failure.MsgFailure("你的封面已修改成功，快去开播吧～"))
                    2 -> failureLiveData.setValue(Failure.MsgFailure("你已选择【随机封面测评】，快去开播吧～"))
                }
            })
        }
    }

    private fun currentCoverList(): List<CoverItem>? = coverListLiveData.value?.second

    private fun findCoverById(id: String?): CoverItem? = currentCoverList()?.firstOrNull {
        it.coverImg == id
    }

    // 按本地已选中的封面恢复服务端列表的勾选状态
    private fun List<CoverItem>.mergeWithLocal(httpList: List<CoverItem>): List<CoverItem> {
        // Example: local [A checked, B], server [A', C] with A' sharing A's coverImg: multiCover
        // false checks only A'; multiCover true checks both and marks them check-all.
        val checked = firstOrNull { it.isChecked }
        val sameCover = { coverItem: CoverItem -> coverItem.coverImg == checked?.coverImg }
        return httpList.map { item ->
            item.withCheckState(multiCover || sameCover(item), multiCover)
        }.toList()
    }
}
