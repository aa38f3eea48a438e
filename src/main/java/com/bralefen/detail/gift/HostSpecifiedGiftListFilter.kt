/*
 * Keeps one anchor's gift filter rules and applies them to the gift list shown in a GiftView. A
 * filter comes either from the signed POST in fetchAnchorFilter, whose CallBack keeps it only if
 * that anchor is still current, or from applyGiftExtraConfig. Both then call refreshGiftList,
 * which finds the bound view and runs applyFilterToGiftList on its list. Each pass first rebuilds
 * the categories the previous pass changed from their original gift ids, then removes and inserts
 * gifts, so filters never stack. The anchor id, filter, view reference and pending category ids
 * are shared singleton state, and only applyFilterToGiftList takes the class lock.
 */
package com.bralefen.detail.gift

import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostModelRequest
import com.bralefen.user.UserUtils
import com.bralefen.utils.ToastUtils
import com.prinono.zego.bean.GiftExtraConfig
import java.lang.ref.WeakReference

object HostSpecifiedGiftListFilter {
    private var anchorId: String? = null
    private var filter: FilterBean? = null
    /**
     * Held weakly so this object does not keep the view alive; once it is cleared, refreshGiftList
     * does nothing.
     */
    private var giftViewRef: WeakReference<GiftView>? = null

    // Per platform: ids of categories changed by the filter, rebuilt from their original gift ids on the next pass
    private val pendingCategoryIds: MutableMap<Int, ArrayList<String>> = HashMap()

    fun setGiftViewRef(giftView: WeakReference<GiftView>?) {
        this.giftViewRef = giftView
    }

    fun getGiftViewRef(): WeakReference<GiftView>? {
        return this.giftViewRef
    }

    fun setAnchorId(anchor: String?) {
        anchorId = anchor
    }

    fun getAnchorId(): String? {
        return anchorId
    }

    fun setFilter(filters: FilterBean?) {
        filter = filters
    }

    fun getFilter(): FilterBean? {
        return filter
    }

    /**
     * Returns the backing map itself, not a copy, so callers see changes made by later filter
     * passes.
     */
    fun getPendingCategoryIds(): Map<Int, ArrayList<String>> {
        return pendingCategoryIds
    }

    /**
     * Writes the same field as setGiftViewRef but wraps the view itself.
     */
    fun bindGiftView(giftView: GiftView) {
        giftViewRef = WeakReference(giftView)
    }

    /**
     * Blank or null ids are ignored and leave the stored anchor unchanged. A valid id becomes the
     * current anchor before the request is sent, so an older request still in flight is dropped by
     * CallBack.
     */
    fun fetchAnchorFilter(anchorId: String?) {
        if (anchorId.isNullOrBlank()) {
            return
        }
        HostSpecifiedGiftListFilter.anchorId = anchorId
        val param = HashMap<String, String>()
        param["f"] = "android_new"
        val url = HttpUtils.buildUrl(HttpConstant.WALLET.ANCHOR_GIFT_FILTER, param)
        // Captured for CallBack, which compares it with anchorId when the response arrives.
        val finalAnchorId = HostSpecifiedGiftListFilter.anchorId!!

        val modelRequestListener: ModelRequestListener<FilterBean> = CallBack(url, finalAnchorId)

        val post = SecurityPostModelRequest(1, url, modelRequestListener)
        post.addPostParameter("anchor_uid", anchorId)
        post.addPostParameter("uid", UserUtils.getUserId())
        HttpClientNative.executeAsync(HttpClient.prepareRequest(post))
    }

    /**
     * i is the platform key, both for pendingCategoryIds and for the last selected gift lookup.
     * The list's categories are changed in place, and listBean may be null, in which case nothing
     * is found or changed.
     */
    fun applyFilterToGiftList(i: Int, listBean: GiftListBean?) {
        synchronized(HostSpecifiedGiftListFilter::class.java) {
            var hasChange = false
            val categoryMap =
                listBean?.categoryMap
            // Restore categories changed by a previous pass to their original gifts
            val automaticCategoryIds = pendingCategoryIds[i]
            if (automaticCategoryIds != null) {
                for (categoryId in automaticCategoryIds) {
                    val category: com.bralefen.detail.gift.model.list.Category? = categoryMap?.get(categoryId)
                    if (category == null) {
                        continue
                    }
                    // Both the list and the map are emptied, then refilled from category.gift, so
                    // gifts removed by the last pass come back and gifts it added are gone.
                    category.giftModels.clear()
                    category.mGiftModelMap.clear()
                    val gift = category.gift
                    for (endId in gift) {
                        if (endId.isNullOrBlank() || endId.isEmpty()) {
                            continue
                        }
                        val gm: GiftModel? = GiftManagerCache.getInstance().getGiftModel(endId)
                        if (gm != null) {
                            // The last selected gift is marked again only when both its gift id
                            // and its category id match, and only for a logged-in user.
                            val selectGift = GiftManagerCache.getInstance().getLastSelectedGift(i)
                            if (gm.giftid == selectGift?.optString("giftID") && category.category_id == selectGift?.optString("categoryID")) {
                                if (UserUtils.isLoggedIn()) {
                                    gm.isSelected = true
                                }
                            }
                            // A PK free gift has its progress reset and moves to the end of
                            // pkFreeGiftModel. Removing it first keeps it from appearing twice.
                            if (gm.isPKFreeGift()) {
                                gm.resetPKFreeProgress()
                                listBean?.pkFreeGiftModel?.remove(gm)
                                listBean?.pkFreeGiftModel?.add(gm)
                            }
                            category.giftModels.add(gm)
                            category.mGiftModelMap[endId] = gm
                            hasChange = true
                        }
                    }
                }
            }
            // Cleared after restoring. It is refilled below only with the categories this pass
            // changes.
            pendingCategoryIds.remove(i)
            val fl = filter?.list
            if (fl != null) {
                fl.forEach {
                    val categories = it.category
                    if (categories != null) {
                        for (lCategory in categories) {
                            val category = categoryMap?.get(lCategory.category_id)
                            if (category == null) {
                                continue
                            }
                            val giftModelList = category.giftModels ?: continue
                            var giftModels: MutableListIterator<GiftModel> = giftModelList.listIterator()
                            if (giftModels == null) {
                                continue
                            }
                            var needSynProtPackage = false
                            val reduces = lCategory.reduce
                            if (reduces != null) {
                                // Only the first gift with a matching id is removed for each
                                // reduce entry.
                                for (gift in reduces) {
                                    // Each entry in reduces searches the whole list from the start.
                                    giftModels = giftModelList.listIterator()
                                    while (giftModels.hasNext()) {
                                        if (giftModels.next().giftid == gift.giftid) {
                                            giftModels.remove()
                                            hasChange = true
                                            needSynProtPackage = true
                                            category.mGiftModelMap.remove(gift.giftid)
                                            break
                                        }
                                    }
                                }
                            }
                            val adds = lCategory.add
                            if (adds != null) {
                                for (addGift in adds) {
                                    // A gift already in the category is skipped, and so is one
                                    // that is missing from the list's giftSet.
                                    if (!category.mGiftModelMap.containsKey(addGift.giftid)) {
                                        if (!(listBean?.giftSet?.contains(addGift.giftid)
                                                ?: false)) {
                                            continue
                                        }
                                        val gm = GiftManagerCache.getInstance().getGiftModel(addGift.giftid)
                                        if (gm != null) {
                                            // A missing or negative sort appends the gift
                                            val index =
                                                if (addGift.sort != null && addGift.sort!! >= 0) addGift.sort!!
                                                else (category.giftModels?.size ?: 0)
                                            val selectGift = GiftManagerCache.getInstance().getLastSelectedGift(i)
                                            if (gm.giftid == selectGift?.optString("giftID") && lCategory.category_id == selectGift?.optString("categoryID")) {
                                                if (UserUtils.isLoggedIn()) gm.isSelected = true
                                            }
                                            // With 5 gifts, sort 7 gives 7 >= 5 and the gift is
                                            // appended, while sort 2 inserts it at index 2. A null
                                            // sort is read as 0 here, so with 5 gifts it takes the
                                            // else branch with index 5, which also appends.
                                            if ((addGift.sort
                                                    ?: 0) >= (category.giftModels?.size ?: 0)
                                            ) {
                                                category.giftModels?.add(gm)
                                                if (gm.isPKFreeGift()) {
                                                    gm.resetPKFreeProgress()
                                                    listBean?.pkFreeGiftModel?.remove(gm)
                                                    listBean?.pkFreeGiftModel?.add(gm)
                                                }
                                            } else {
                                                category.giftModels?.add(index, gm)
                                                if (gm.isPKFreeGift()) {
                                                    gm.resetPKFreeProgress()
                                                    listBean?.pkFreeGiftModel?.remove(gm)
                                                    listBean?.pkFreeGiftModel?.add(gm)
                                                }
                                            }
                                            category.mGiftModelMap[addGift.giftid] = gm
                                            hasChange = true
                                            needSynProtPackage = true
                                        }
                                    }
                                }

                            }
                            // Recorded so the next pass restores this category before the filter
                            // is applied again.
                            if (needSynProtPackage) {
                                var cids = pendingCategoryIds[i]
                                if (cids == null) {
                                    cids = ArrayList()
                                }
                                val categoryId = lCategory.category_id
                                if (!categoryId.isNullOrBlank() && !categoryId.isEmpty()) {
                                    cids.add(categoryId)
                                }
                                pendingCategoryIds[i] = cids
                            }
                        }
                    }
                }
            }
            // The list is processed again only if a restore, removal or insertion actually changed
            // something.
            if (hasChange && null != listBean) {
                listBean.processPortList(10)
            }
        }
    }

    /**
     * Does nothing if the view is gone, has no pager or has no list bean.
     */
    fun refreshGiftList() {
        val view = giftViewRef?.get()
        if (view != null) {
            val i = view.platform
            val protPackage = view.giftPagerView
            if (null != protPackage) {
                val listBean = protPackage.getGiftListBean()
                if (null != listBean) {
                    // The pager's list belongs to another platform, so applying this platform's
                    // pending ids to it would touch the wrong categories.
                    if (i != listBean.platform) {
                        return
                    }
                    applyFilterToGiftList(i, listBean)
                }
            }
        }
    }

    /**
     * Replaces any filter that was fetched with one built from a copy of the config's list, then
     * applies it at once.
     */
    fun applyGiftExtraConfig(giftExtraConfig: GiftExtraConfig) {
        val bean = FilterBean()
        bean.list = ArrayList(giftExtraConfig.list)
        filter = bean
        refreshGiftList()
    }

    /**
     * Does not refresh the list. Categories already changed stay changed until the next
     * applyFilterToGiftList call restores them and, with no filter set, applies nothing.
     */
    fun clearFilter() {
        filter = null
    }

    /**
     * Handles the response to one fetchAnchorFilter call. url is kept only for the failure toast.
     */
    class CallBack(val url: String, val authodID: String) :
        ModelRequestListener<FilterBean> {
        fun handleFilterResult(filterBean: FilterBean?) {
            // Ignore responses for an anchor that is no longer current
            if (anchorId != authodID) {
                return
            }
            filter = filterBean
            refreshGiftList()
        }

        /**
         * Async responses are ignored. Only onResponse stores the filter and refreshes the list.
         */
        fun handleAsyncFilter(filterBean: FilterBean?) {}

        fun handleFailure(
            e: HttpError?,
            responseCode: Int,
            error: String?,
            filterBean: FilterBean?
        ) {
            // Shows the request url and the error text to the user. The filter stays unchanged.
            ToastUtils.showToast(BaseApplication.getContext(), "error: url$url $error")
        }

        override fun onAsyncResponse(response: FilterBean?) {
            handleAsyncFilter(response)
        }

        override fun onFailure(e: HttpError?, responseCode: Int, error: String?, response: FilterBean?) {
            handleFailure(e, responseCode, error, response)
        }

        override fun onResponse(response: FilterBean?) {
            handleFilterResult(response)
        }

    }
}
