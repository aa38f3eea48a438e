/*
 * Keeps in-memory state for named gifts. It tracks which receiver uids each gift name belongs to
 * and until when, which uids are selected as receivers, and per-gift flags for categories, uids
 * and hidden state. requestNamedGiftList records the requested uids, fetches the list from the
 * gift host and hands the parsed NamedGiftInfo, or null on failure, to a callback. loadGiftInfo
 * rebuilds the uid-to-gift index from such a result, and hasActiveGift and containsUid read that
 * index. Selection changes go through updateSelectUids, which posts a SwitchReceiversEvent only
 * when the selection differs; reset clears everything, while resetFlags clears only the flags,
 * selectAll and uidsText.
 */
package com.bralefen.giftnew

import com.bralefen.XpackConfig
import com.bralefen.bean.AuchorBean
import com.bralefen.giftnew.data.NamedGiftInfo
import com.bralefen.giftnew.event.SwitchReceiversEvent
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import com.bralefen.proom.bean.ProomUser
import com.engine.utils.EncryptBean
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

object NamedGiftManager {
    /** Java callers reach the object as NamedGiftManager.instance. */
    @JvmField
    val instance: NamedGiftManager = this

    /**
     * Maps each receiver uid to (gift name, end time in seconds) pairs; every loadGiftInfo call
     * rebuilds it from scratch.
     */
    private val giftsByUid = ConcurrentHashMap<String, MutableList<Pair<String, Long>>>()
    /**
     * The three flag maps key on giftName concatenated directly with the category name or uid,
     * e.g. "Rose" and "1001" give "Rose1001"; a missing key reads as false.
     */
    private val categoryFlags = ConcurrentHashMap<String, Boolean>()
    private var selectUids = mutableListOf<String>()
    private var selectAll = false
    private val giftUidFlags = ConcurrentHashMap<String, Boolean>()
    /**
     * Receivers of the latest requestNamedGiftList call, without duplicates; empty until a request
     * is made.
     */
    private val allOnMicUids = mutableListOf<String>()

    var uidsText = ""
    private var hiddenFlags = ConcurrentHashMap<String, Boolean>()

    fun updateSelectUids(uids: List<String>?, isSelectAll: Boolean?) {
        // A null uid list counts as empty, and a null isSelectAll keeps the current selectAll both
        // for the comparison and afterwards.
        val incomingUids = uids?.toList().orEmpty()
        val incomingSelectAll = isSelectAll ?: selectAll
        if (MultiPkNamedGiftSelectionHelper.isSameSelection(
                selectUids,
                selectAll,
                incomingUids,
                incomingSelectAll
            )
        ) {
            // Unchanged selection: the list is not touched and no event is posted.
            return
        }
        selectUids.clear()
        selectUids.addAll(incomingUids)
        // The event carries the selectUids list itself, so later edits to the selection show
        // through it; selectAll is assigned only after the post.
        EventBusManager.getInstance().bus.post(SwitchReceiversEvent("updateSelectUids", selectUids))
        isSelectAll?.let {
            selectAll = it
        }
    }

    fun mapAuchorUids(auchorList: List<AuchorBean>?): List<String>? {
        return auchorList?.map { it.uid }
    }

    fun mapProomUserUids(proomUsers: List<ProomUser>?): List<String>? {
        return proomUsers?.map { it.user.uid }
    }

    /**
     * Empties the selection without posting a SwitchReceiversEvent and without changing selectAll.
     */
    fun clearSelectUids() {
        selectUids.clear()
    }

    fun reset() {
        uidsText = ""
        selectAll = false
        selectUids.clear()
        giftsByUid.clear()
        categoryFlags.clear()
        giftUidFlags.clear()
        allOnMicUids.clear()
        hiddenFlags.clear()
    }

    fun getAllGiftNames(): List<String> {
        // Each name appears once, at its first occurrence, in the map's iteration order.
        return giftsByUid.values.flatten().map { it.first }.distinct()
    }

    fun getAllOnMicUids(): List<String> {
        // Returns the internal list itself, so it reflects later requests and resets.
        return allOnMicUids
    }

    /** Whether a request has named its receivers since the last reset. */
    fun hasRequested(): Boolean {
        return allOnMicUids.isNotEmpty()
    }

    fun isSelectAll(): Boolean {
        return selectAll
    }

    fun requestNamedGiftList(uid: List<String>?,  callback: (namedGiftInfo: NamedGiftInfo?) -> Unit) {
        // Duplicates are removed before filling both the request and allOnMicUids, e.g. [1001,
        // 1002, 1001] sends "1001,1002"; a null list sends an empty receivers value and empties
        // allOnMicUids.
        val uidList = uid?.distinct()
        val uidsStr = uidList?.joinToString(",") ?: ""
        // Receivers are recorded before the request is sent, so hasRequested turns true even if
        // the request then fails.
        allOnMicUids.clear()
        allOnMicUids.addAll(uidList.orEmpty())
        val listener  = object  : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject) {
                val namedGiftInfo = EncryptBean<NamedGiftInfo>().parseString(jsonObject, NamedGiftInfo::class.java)
                callback.invoke(namedGiftInfo)

            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                // Every failure reaches the callback as null, and giftsByUid is left as it was.
                callback.invoke(null)
            }

        }
         val path = "https://${HttpConstant.GIFT_HOST}/Gift/getGiftUserTitle"
        val params = HashMap<String, String>()
        // The URL carries only the f parameter; the receivers go in the secured POST body.
        params["f"] = XpackConfig.getFParam()
            // 组装URL
        val url = HttpUtils.buildUrl(path, params)
            // 创建请求对象
        val  httpRequest: HttpRequest<JSONObject> = SecurityPostJsonRequest(
            url, listener
        )
            // 添加参数
        httpRequest.addSecurityPostParameter("receivers", uidsStr)
            // 执行请求
        HttpClient.executeAsync(httpRequest)
    }

    fun getSelectUids(): List<String> {
        // Returns the internal list itself, which updateSelectUids, clearSelectUids and reset
        // modify in place.
        return selectUids
    }

    fun hasActiveGift(uid: String, giftName: String): Boolean {
        val now = System.currentTimeMillis()
        val entries = giftsByUid[uid]
        entries?.let {
            // A pair counts only when its name matches and its end time in milliseconds is after
            // now, e.g. endTime 100 becomes 100000 ms; a missing endTime loads as 0, so that pair
            // is never active.
            for (pair in it) {
                // end time is stored in seconds
                if (pair.first == giftName && pair.second * 1000 > now) {
                    return true
                }
            }
        }
        return false
    }

    fun hasGiftUidFlag(giftName: String, uid: String): Boolean {
        return giftUidFlags["$giftName$uid"] ?: false
    }

    fun setGiftCategoryFlag(giftName: String, categoryName: String) {
        categoryFlags["$giftName${categoryName}"] = true
    }

    fun hasGiftCategoryFlag(giftName: String, categoryName: String): Boolean {
        return categoryFlags["$giftName${categoryName}"] ?: false
    }

    fun setGiftUidFlag(giftName: String, uid: String) {
        giftUidFlags["$giftName$uid"] = true
    }

    fun containsUid(uid: String): Boolean {
        return giftsByUid.containsKey(uid)
    }

    fun isHidden(giftName: String, categoryName: String): Boolean {
        return hiddenFlags["$giftName$categoryName"] ?: false
    }

    fun clearHiddenFlag(giftName: String, categoryName: String) {
        hiddenFlags.remove("$giftName$categoryName")
    }

    fun setHiddenFlag(giftName: String, categoryName: String) {
        hiddenFlags["$giftName$categoryName"] = true
    }

    /**
     * Unlike reset, this keeps the selected uids, the loaded gifts and the requested receivers.
     */
    fun resetFlags() {
        selectAll = false
        categoryFlags.clear()
        giftUidFlags.clear()
        uidsText = ""
        hiddenFlags.clear()
    }

    fun loadGiftInfo(namedGiftInfo: NamedGiftInfo?) {
        // Clearing comes first, so a null result or an empty list leaves no gifts at all.
        giftsByUid.clear()
        if (namedGiftInfo != null) {
            namedGiftInfo.list?.forEach { giftItem ->
                val giftName = giftItem.giftName.orEmpty()
                val endTime = giftItem.endTime ?: 0L
                val receiver = giftItem.receiver.orEmpty()

                // receiver holds comma-separated uids; e.g. " 1001, 1002,,1001" yields 1001 and
                // 1002, and each gets one (giftName, endTime) pair.
                val uids = receiver.split(",")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct()

                uids.forEach { uid ->
                    val gifts = giftsByUid.getOrPut(uid) { mutableListOf() }
                    // If one uid appears in several items for the same gift, it gets several
                    // pairs, and hasActiveGift needs just one of them to be live.
                    gifts.add(giftName to endTime)
                }
            }
        }
    }
}
