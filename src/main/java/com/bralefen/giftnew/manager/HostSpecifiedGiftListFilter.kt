/*
 * Holds a gift filter configuration fetched per anchor and applies it in place to a GiftListBean.
 * Each filter pass first restores the categories it edited last time, then removes and inserts
 * gifts from the filter's reduce and add lists. It then drops categories that the room, the cached
 * game list or the wallet does not allow, and for list type 4 it also drops activity gifts that
 * the IM rule excludes. requestGiftFilterList posts the request, and the default CallBack stores
 * the response only when its anchor is still the current one. All state sits in singleton fields:
 * the bound list holder is kept as a weak reference, and discount changes from
 * FirstSendGiftDiscountManager reach it as per-gift change notifications.
 */
package com.bralefen.giftnew.manager

import androidx.compose.runtime.internal.StabilityInferred
import com.engine.logfile.LogManager
import com.engine.utils.EncryptBean
import com.bralefen.XpackConfig
import com.bralefen.base.BaseApplication
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.list.Category
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.imchat.model.ImActivityGiftRuleBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpClientNative
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import com.bralefen.network.Request.SecurityPostModelRequest
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Logger
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.WalletManager
import com.lidroid.xutils.BaseBean
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

@StabilityInferred(parameters = 0)
object HostSpecifiedGiftListFilter {
    /**
     * Category ids edited by the last pass, keyed by list type. The next pass rebuilds these
     * categories from their raw gift id list before filtering again, so reductions and insertions
     * never pile up across passes.
     */
    private val categoryIdsByListType =
        hashMapOf<Int, ArrayList<String>>()

    /**
     * Weak, so the holder is not kept alive by this singleton; every use goes through get() and
     * does nothing once the holder is gone.
     */
    var giftListBeanRef: WeakReference<IGetGiftListBean>? = null
        private set

    /**
     * Last response accepted by CallBack.onResponse. While it is null, no gifts are added or
     * reduced, and every limit category fails the room_show_category check and is removed.
     */
    var filterBean: FilterBean? = null

    /**
     * Set to true only when a fetched IM rule differs from the stored one, and cleared only by
     * reset().
     */
    var activityGiftShowChanged = AtomicBoolean(false)
        private set

    /**
     * Consulted only for list type 4; while it is null, no activity gifts are removed.
     */
    var imActivityGiftRule: ImActivityGiftRuleBean? = null

    /**
     * Anchor of the latest filter request. A CallBack built for another anchor ignores its
     * response.
     */
    var anchorUid: String? = null
        private set

    init {
        // Registered once, when the object is first initialised; the listener receives the ids
        // whose discount state changed.
        FirstSendGiftDiscountManager.setListener { giftIds ->
            dispatchGiftItemsChanged(giftIds)
        }
    }

    /**
     * An empty set returns early. Otherwise each id is forwarded to the bound holder, and nothing
     * happens if the holder has been collected.
     */
    private fun dispatchGiftItemsChanged(giftIds: Set<String>) {
        if (giftIds.isEmpty()) {
            return
        }
        val giftListBean = giftListBeanRef?.get()
        giftIds.forEach { giftId ->
            giftListBean?.notifyGiftItemChanged(giftId)
        }
    }

    @JvmOverloads
    fun filterGiftList(
        listType: Int,
        giftListBean: GiftListBean?,
        scene: String = ""
    ) {
        // The whole pass holds the class lock, so two passes cannot interleave their edits to the
        // shared categoryIdsByListType map or to one bean.
        synchronized(HostSpecifiedGiftListFilter::class.java) {
            LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter", "sixin------filter-start:" + giftListBean?.category?.size)
            LogManager.getInstance().writeLog(GiftManagerCache.TAG, "filter start,${GiftManagerCache.getInstance().getGameCategoryIds()},giftList = ${giftListBean?.category}")
            var isResultChanged = false
            // Category lookup by id. If the bean is null, every lookup below yields null and each
            // step is skipped.
            val processCategoryIdList = giftListBean?.categoryMap
            // 恢复上次过滤时改动过的目录
            categoryIdsByListType[listType]?.forEach { categoryId ->
                val category = processCategoryIdList?.get(categoryId) ?: return@forEach
                // Restore step: the category's models and map are rebuilt in the order of its raw
                // gift id list. Ids with no cached model for this list type are left out.
                category.giftModels.clear()
                category.mGiftModelMap.clear()
                category.gift.forEach { giftId ->
                    if (giftId!!.isBlank() || giftId.isEmpty()) {
                        return@forEach
                    }
                    val giftModel =
                        GiftManagerCache.getInstance().getGiftModel(listType, giftId)?: return@forEach
                    // The last selected gift is marked again only when its gift id and category id
                    // both match the stored JSON and the user is logged in.
                    val lastSelectedGift = GiftManagerCache.getInstance().getLastSelectedGift(listType)
                    if (giftModel.giftid == lastSelectedGift?.optString("giftID")
                        && category.category_id == lastSelectedGift?.optString("categoryID")
                        && UserUtilsLite.isLogin()
                    ) {
                        giftModel.setSelected(true)
                    }
                    // PK free gifts get their progress reset and are moved to the end of
                    // pkFreeGiftModel; removing first keeps a single entry.
                    if (giftModel.isPKFreeGift) {
                        giftModel.resetPKFreeProgress()
                        giftListBean?.pkFreeGiftModel?.remove(giftModel)
                        giftListBean?.pkFreeGiftModel?.add(giftModel)
                    }
                    category.giftModels.add(giftModel)
                    category.mGiftModelMap[giftId] = giftModel
                    isResultChanged = true
                }
            }
            // Cleared here so that the map records only the categories this pass changes below.
            categoryIdsByListType.remove(listType)
            // For each filter category, all reductions run before any additions, and categories
            // absent from the bean are skipped.
            filterBean?.list?.forEach item@{ filterItem ->
                filterItem.category?.forEach category@{ filterItemCategory ->
                    val category =
                        processCategoryIdList?.get(filterItemCategory.category_id) ?: return@category
                    var bChange = false
                    // Each reduce entry removes only the first model with that id from the list
                    // and from the map. A null model list skips the whole category.
                    filterItemCategory.reduce?.forEach reduceGift@{ reduceItem ->
                        val iterator = category.giftModels?.listIterator() ?: return@category
                        while (iterator.hasNext()) {
                            if (iterator.next().giftid == reduceItem.giftid) {
                                iterator.remove()
                                category.mGiftModelMap.remove(reduceItem.giftid)
                                isResultChanged = true
                                bChange = true
                                break
                            }
                        }
                    }
                    // An add applies only when the gift is not already in the category, the bean's
                    // giftSet contains it, and a cached model exists.
                    filterItemCategory.add?.forEach addItem@{ addItem ->
                        if (!category.mGiftModelMap.containsKey(addItem.giftid)
                            && giftListBean?.giftSet?.contains(addItem.giftid) == true
                        ) {
                            val giftModel =
                                GiftManagerCache.getInstance().getGiftModel(listType, addItem.giftid) ?: return@addItem
                            // Insertion index: a non-negative sort is used, and null or negative
                            // values mean append. With 5 models, sort 2 inserts at index 2, while
                            // sort 7 and sort -1 both append.
                            val sort = if (addItem.sort != null && addItem.sort!! >= 0) {
                                addItem.sort
                            } else {
                                category.giftModels?.size ?: 0
                            }
                            val lastSelectedGift = GiftManagerCache.getInstance().getLastSelectedGift(listType)
                            if (giftModel.giftid == lastSelectedGift?.optString("giftID")
                                && filterItemCategory.category_id == lastSelectedGift?.optString("categoryID")
                                && UserUtilsLite.isLogin()
                            ) {
                                giftModel.setSelected(true)
                            }
                            if (sort!! >= (category.giftModels?.size ?: 0)) {
                                category.giftModels?.add(giftModel)
                                if (giftModel.isPKFreeGift) {
                                    giftModel.resetPKFreeProgress()
                                    giftListBean?.pkFreeGiftModel?.remove(giftModel)
                                    giftListBean?.pkFreeGiftModel?.add(giftModel)
                                }
                            } else {
                                category.giftModels?.add(sort, giftModel)
                                if (giftModel.isPKFreeGift) {
                                    giftModel.resetPKFreeProgress()
                                    giftListBean?.pkFreeGiftModel?.remove(giftModel)
                                    giftListBean?.pkFreeGiftModel?.add(giftModel)
                                }
                            }
                            category.mGiftModelMap[addItem.giftid] = giftModel
                            isResultChanged = true
                            bChange = true
                        }
                    }
                    // Changed categories are recorded so the next pass restores them. A blank
                    // category id is not recorded, so that category is not restored.
                    if (bChange) {
                        var categoryIds = categoryIdsByListType[listType] ?: ArrayList()
                        filterItemCategory.category_id?.let {
                            if (!it.isBlank() && it.length > 0) {
                                categoryIds.add(it)
                            }
                        }
                        categoryIdsByListType[listType] = categoryIds
                    }
                }
            }

            // Categories are collected here and removed after the loop, because removing them
            // inside the forEach over the same list would disturb its iteration.
            val removeCategoryList = ArrayList<Category>()
            giftListBean?.category?.forEach { category ->
                LogManager.getInstance().writeLog(
                    "HostSpecifiedGiftListFilter",
                    "filter--category:" + category?.name + "  mFilterConfig:" + (filterBean != null)
                            + " room_limit_type:" + category?.room_limit?.room_limit_type +
                            ",user_limit_type:" + category?.user_limit?.user_limit_type
                )
                var isRemove = false
                // A limit category stays only if the filter's room_show_category lists its id.
                if (category.isLimitCategory()) {
                    if (filterBean?.room_show_category?.contains(category.category_id) != true) {
                        removeCategoryList.add(category)
                        isRemove = true
                        LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","filter------removedCategoryList.add other:" + category.category_id + "  " + category?.name)
                    }
                }
                // Each category is added at most once, because isRemove is set only by the limit
                // branch and types 4 and 2 exclude each other. A type 4 category stays only if the
                // cache's game category ids contain it.
                if (!isRemove && category.category_type == 4) {
                    val gameCategorys = GiftManagerCache.getInstance().getGameCategoryIds()
                    if (gameCategorys != null && gameCategorys.contains(category.category_id)) {
                        LogManager.getInstance().writeLog(GiftManagerCache.TAG, "add: ${category.category_id}   ${category.name}")
                    } else {
                        removeCategoryList.add(category)
                        LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","filter------removedCategoryList.add danmu game :" + category.category_id + "  " + category?.name + "," + removeCategoryList.size)
                        LogManager.getInstance().writeLog(GiftManagerCache.TAG, "remove: ${category.category_id}   ${category.name}")
                    }
                }
                // A type 2 category stays only when the wallet reports the tab as shown for the
                // current uid.
                if (!isRemove && category.category_type == 2) {
                    val isShowBeikeTab = WalletManager.isShowBeikeTab(UserUtilsLite.getUid())
                    LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","filter------isShowBeikeTab:" + isShowBeikeTab)
                    if (!isShowBeikeTab) {
                        removeCategoryList.add(category)
                        LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","filter------removedCategoryList.add beike :" + category.category_id + "  " + category?.name)
                    }
                }
                // Private-message lists only: activity gifts whose quotaType the rule marks for
                // removal are collected and removed after iterating. Without a rule, nothing is
                // removed.
                if (listType == 4) {
                    val removeActivityGiftList = ArrayList<GiftModel>()
                    category.giftModels?.forEach { model ->
                        if (model.isImActivityGift()) {
                            LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","sixin------isImActivityGift giftId:" + model.giftid + "  giftName:" + model.giftname
                                        + " quotaType:" + model.quotaType)

                            imActivityGiftRule?.let {
                                if (it.isNeedRemoved(model.quotaType)) {
                                    removeActivityGiftList.add(model)
                                    LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","sixin------removeActivityGiftList.add  :" + "${category.category_id}  ${category.name}   giftId:${model.giftid}  giftName:" + model.giftname +
                                                "  deduct_type:" +
                                                model.property?.deduct_type
                                    )
                                }
                            }
                        }

                    }
                    if (removeActivityGiftList.isNotEmpty() ) {
                        category.giftModels?.removeAll(removeActivityGiftList)
                        isResultChanged = true
                    }
                }
            }
            // The bean is touched only when something changed. Removed categories also lose their
            // tips, the cache is told about the removal, and the port list is reprocessed.
            if (isResultChanged || removeCategoryList.isNotEmpty()) {
                LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","sixin------removeActivityGiftList  processPortList")
                if (removeCategoryList.isNotEmpty()) {
                    for (category in removeCategoryList) {
                        giftListBean?.category?.remove(category)
                        LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","filter------" + category.category_id + "  " + category?.name + "  is beRemoved")
                        giftListBean?.removeCategoryTips(category.category_id)
                    }
                    GiftManagerCache.getInstance().onCategoriesRemoved(listType)
                }
                giftListBean?.processPortList(10)
                LogManager.getInstance().writeLog(GiftManagerCache.TAG, "filter over,result = ${giftListBean?.category}")
            }
            // The scene only adds a log line.
            if (scene.isNotEmpty()) {
                LogManager.getInstance().writeLog(GiftManagerCache.TAG, "show gift panel = ${giftListBean?.category},platFrom:$listType")
            }
        }
    }

    /**
     * Refilters the bound holder's bean, but only when the holder's platform equals the bean's
     * platform. It does nothing if the holder is gone or the bean is null.
     */
    fun refreshFilter(){
        giftListBeanRef?.get()?.let {listBeanGetter->
            val platform = listBeanGetter.getPlatform()
            val giftListBean = listBeanGetter.getGiftListBean() ?: return
            if (platform == giftListBean.platform) {
                filterGiftList(platform, giftListBean)
            }
        }
    }

    /**
     *  若callback不为null,则不自定更新已配置的相关礼物信息
     **/
    @JvmOverloads
    fun requestGiftFilterList(
        anchor_uid: String?,
        extraParams: HashMap<String, Any?>?,
        callback: ModelRequestListener<FilterBean>? = null
    ) {
        // Requires login and a non-blank anchor id; otherwise the method returns silently and
        // anchorUid is left unchanged.
        if (!UserUtilsLite.isLogin()) {
            return
        }
        if (anchor_uid == null || anchor_uid.isBlank()) {
            return
        }
        // Set before sending, so any earlier default CallBack for a different anchor discards its
        // late response.
        anchorUid = anchor_uid
        val params = HashMap<String, String>()
        params["f"] = XpackConfig.getChannel()
        val url = HttpUtils.appendParams(HttpConstant.WALLET.GIFT_FILTER_LIST, params)
        val request = SecurityPostModelRequest(
            1,
            url,
            callback ?: CallBack(url, anchorUid!!)
        )
        request.addSecurityPostParameter("anchor_uid", anchor_uid)
        request.addSecurityPostParameter("uid", UserUtilsLite.getUid())
        // When extras are given, platform is always posted, even if its value is null; the room
        // ids are posted only when their keys are present.
        extraParams?.let {
            it.containsKey("platform")
            request.addSecurityPostParameter("platform", it["platform"])
            if (it.containsKey("public_room_id")) {
                request.addSecurityPostParameter("public_room_id", it["public_room_id"])
            }
            if (it.containsKey("room_id")) {
                request.addSecurityPostParameter("room_id", it["room_id"])
            }
        }
        LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","getGiftFilterList--${request.postParameters}")
        HttpClientNative.executeAsync(HttpClient.prepareRequest(request))
    }

    @JvmOverloads
    fun requestGiftFilterListForRoom(
        anchor_uid: String?,
        platform: String,
        proomId: String?,
        feedId: String?,
        callback: ModelRequestListener<FilterBean>?
    ) {
        "proomId:$proomId,anchorId:$anchor_uid,relateid:$feedId"
        // Null or empty room ids and feed ids are left out of the extras, so they are not posted.
        val extraParams = HashMap<String, Any?>()
        extraParams["platform"] = platform
        proomId?.takeIf { it.isNotEmpty() }?.let {
            extraParams["public_room_id"] = it
        }
        feedId?.takeIf { it.isNotEmpty() }?.let {
            extraParams["room_id"] = it
        }
        requestGiftFilterList(anchor_uid, extraParams, callback)
    }

    /**
     * Default listener, bound to the request url and the anchor id that was current when the
     * request was made.
     */
    @StabilityInferred(parameters = 1)
    open class CallBack(
        private val url: String,
        private val authodID: String
    ) :
        ModelRequestListener<FilterBean> {
        override fun onAsyncResponse(response: FilterBean?) {
        }

        override fun onFailure(
            request: HttpError?,
            errno: Int,
            error: String?,
            errorData: FilterBean?
        ) {
            // On failure, a toast shows the url and the error, the discount gifts are replaced
            // with null, and the affected ids are notified. filterBean keeps its previous value.
            ToastUtils.showToast(
                BaseApplication.getContext(), "error: url" + url + " " + error
            )
            LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","CallBack--onFailure errno:" + errno + "  msg:" + error)
            val giftIds = FirstSendGiftDiscountManager.replaceGifts(null)
            dispatchGiftItemsChanged(giftIds)
        }

        override fun onResponse(response: FilterBean?) {
            // A response for an anchor other than the latest request is dropped, and no state
            // changes.
            if (authodID != anchorUid) {
                //内容过期
                return
            }
            // The response is applied in order: filter, discount gifts, unlock info, charge total
            // and user buff. Then the holder's origin list is requested, and finally the discount
            // change ids are dispatched.
            filterBean = response
            val giftIds =
                FirstSendGiftDiscountManager.replaceGifts(response?.user_discount_list)
            HeartBeatGiftManager.updateUnlockInfos(response?.unlock_gift_info_list)
            LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","CallBack--onResponse room_show_category:" + filterBean?.room_show_category)
            response?.charge_summary?.let {
                WalletManager.setChargeTotalAmount(UserUtilsLite.getUid(), it.total_amount)
            }
            Logger.logTagged(UserBuffManager.tag,"getExtraConfig", response?.user_buff_price)
            // The user buff is overwritten even when the response carries none, but the bus event
            // is posted only for a non-null value.
            UserBuffManager.getInstance().userBuffBean = response?.user_buff_price
            response?.user_buff_price?.let {
                EventBusManager.getInstance().getDefaultBus().post(UserBuffManager.getInstance().userBuffBean)
            }
            giftListBeanRef?.get()?.getOriginGiftList()

            dispatchGiftItemsChanged(giftIds)
        }

    }
    /**
     * Falls back to 1 when no holder is bound or when it reports platform 0.
     */
    fun getCurrentPlatform(): Int {
        val platform = giftListBeanRef?.get()?.getPlatform()
        return if (platform == null || platform == 0) 1 else platform
    }

    /** A new list is being bound: an activity-rule change seen so far counts as taken up. */
    fun reset() {
        activityGiftShowChanged.set(false)
    }

    /**
     * Replaces any previously bound holder.
     */
    fun setGiftListBean(iGetGiftListBean: IGetGiftListBean) {
        giftListBeanRef = WeakReference(iGetGiftListBean)
    }

    /**
     * Fetches the IM activity gift rule used for list type 4. Failures are ignored, and the stored
     * rule and flag stay as they were.
     */
    fun requestImActivityGiftRule() {
        val mRequestListener = object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","sixin------getImActivityGiftRule onResponse")
                // 处理成功回调
                response?.let {
                    val bean = EncryptBean<BaseBean>().parseString(it,ImActivityGiftRuleBean::class.java
                    ) as ImActivityGiftRuleBean
                    // A non-zero errno keeps the previous rule and leaves the flag unchanged.
                    if (bean.errno != 0) {
                        return
                    }
                    // The comparison runs against the previous rule before it is overwritten. Once
                    // set, the flag stays true until reset() is called.
                    if (bean.isChanged(imActivityGiftRule)) {
                        activityGiftShowChanged.set(true)
                    }
                    LogManager.getInstance().writeLog("HostSpecifiedGiftListFilter","sixin------getImActivityGiftRule activityGiftShowChanged:" + activityGiftShowChanged.get() + "  activityGiftRule:" + bean)
                    imActivityGiftRule = bean
                }

            }

            override fun onFailure(
                request: HttpError?,
                errno: Int,
                error: String?,
                errorData: JSONObject?
            ) {
            }
        }

        // 1. 准备 URL 参数
        val params = HashMap<String, String>()
        params["f"] = XpackConfig.getChannel()
        val url = HttpUtils.appendParams(HttpConstant.WALLET.IM_ACTIVITY_GIFT_RULE, params)

        // 2. 使用 JsonRequestListener 构造 SecurityPostJsonRequest
        val request = SecurityPostJsonRequest(url, mRequestListener)

        // 3. 添加必要参数
        val token = UserUtilsLite.getToken()
        request.addSecurityPostParameter("token", token)

        // 4. 发送请求
        HttpClient.executeAsync(request)
    }

}
