/*
 * Polls an HTTP sync endpoint for a set of keyed room data items, each tracked by an id and a
 * version, and turns the returned JSON into typed beans. Callers register keys into syncParams
 * through the add and check methods; startSync then schedules a Timer whose task calls request on
 * every tick. A response entry is accepted only when its id matches and its version is newer.
 * Accepted entries are converted by covertToBean, cached in mSyncpullDataCache, pushed to
 * SyncPullObservers, and then posted to MultiSyncListeners on the main thread. parseSyncMessage
 * applies similar rules to pushed JSON, and stopSync tears down timers, tasks, keys, observers and
 * the cache.
 */
package com.prinono.zego

import android.os.Handler
import android.text.TextUtils
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.base.BaseApplication
import com.bralefen.bean.StreamBean
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.bean.link.LinkInfoBean
import com.bralefen.detail.emperor.EmperorWorshipSyncData
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean
import com.bralefen.gift.notice.announcement.LiveAnnouncement
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.lashou.bean.ActivityIconBean
import com.bralefen.live.audience.rank.ContributeRankSyncData
import com.bralefen.live.pannel.program.ProgramSyncData
import com.bralefen.live.view.sticker.v2.StickerSyncData
import com.bralefen.manager.RequestIdPool
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongRequestBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.pk.bean.MultiLinkBean
import com.bralefen.proom.bean.ProomIncome
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.proom.bean.ProomSetting
import com.bralefen.proom.bean.ProomSort
import com.bralefen.proom.bean.ProomUpvote
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.thread.ThreadUtils
import com.prinono.zego.bean.H5WanBean
import com.prinono.zego.bean.HostSyncPullBean
import com.prinono.zego.bean.LinkCompatBean
import com.prinono.zego.bean.LinkMemberSetting
import com.prinono.zego.bean.LinkPkGetPkInfoBean
import com.prinono.zego.bean.RoomH5Bean
import com.prinono.zego.syncpull.SyncPullObserver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONArray
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * desc: PK多人连麦房间信息同步 http拉取
 * */
class MultiSyncPull {
    /**
     * Main-looper handler, so listener callbacks and sync-time updates run on the main thread even
     * though HTTP responses arrive on another thread.
     */
    private val handler = Handler(BaseApplication.getContext().mainLooper)
    /**
     * Registered keys by name; each SyncKey holds its id, last accepted version v and an exist
     * flag, and accepted responses mutate it in place, so versions carry over between polls until
     * the entry is replaced or removed.
     */
    private val syncParams = ConcurrentHashMap<String, SyncKey>()
    private var syncPullTimer: Timer? = null
    private var syncPullTask: TimerTask? = null
    private var syncHttpTask: HttpTask? = null
    /**
     * Task of requestSpecialLastSyncPullData, kept only so stopSync can cancel it.
     */
    private var syncSpecialHttpTask: HttpTask? = null
    /**
     * Listener of the most recent request call; each call replaces it, and stopSync cancels
     * whichever one is held at that moment.
     */
    private var syncRequestListener: MultiSyncRequestListener? = null
    /**
     * Polling period in milliseconds, 5000 by default, replaced by the server's smallest callfreq
     * times 1000.
     */
    private var syncPeriod: Long = 5 * 1000
    /**
     * Initial delay handed to Timer.schedule; it stays 0 here, so the first poll runs as soon as
     * startSync schedules.
     */
    private var syncDelay: Long = 0
    /**
     * Room identifier used to look up room_act_id for the query string; set by startSync and
     * cleared by stopSync.
     */
    private var relateId: String? = null
    /**
     * Set by setStartTime; the duration query parameter is the number of whole seconds since then,
     * or 0 if it was never set.
     */
    private var startTime: Long = 0
    private var syncListerSet = HashSet<MultiSyncListener>()
    /**
     * Latest accepted SyncValue per key, fed by both polling and parseSyncMessage and read through
     * getSyncCacheByKey.
     */
    val mSyncpullDataCache = ConcurrentHashMap<String, SyncValue>()
    /**
     * Observers are called synchronously on whichever thread accepted the data.
     */
    private val observers = CopyOnWriteArraySet<SyncPullObserver>()


    /**
     * Sync key names. covertToBean matches some through these constants and some through literal
     * strings, and several of them, such as KEY_LIVE_GAME, have no branch, so their SyncValue
     * keeps the raw JSON with a null bean.
     */
    companion object {
        const val TAG = "MultiSyncPull"
        const val LINK_ROOM_MEMBER_SETTING = "link_room_member_setting"
        const val PLAY_SONG_REQUEST = "play_song_request"
        const val KEY_LINK_MEMBER_SETTING = "link_member_setting"
        const val KEY_LIVE_GAME = "live_game"
        const val KEY_LIVE_INFO = "live_info"
        const val KEY_LIVE_LAYOUT = "live_layout"
        const val KEY_LIVE_LINK = "live_link"
        const val KEY_LIVE_STREAMS = "live_streams"
        const val KEY_LIVE_STICKER = "live_sticker"
        const val KEY_LIVE_LAYOUT_RN = "live_layout_rn"
        const val KEY_LINK_ROOM = "link_room"
        const val KEY_EXTERNAL_GIFT_SEQUENCE = "outlayGift"
        const val KEY_LIVE_CONTRIBUTE_RANK = "liveContributeRank"
        const val KEY_ANCHOR_PROGRAM_LIST = "anchor_program_list"
        const val EMPEROR_WORSHIP = "emperor_worship"
        const val KEY_PLAY_SONG_PLAYLIST = "play_song_playlist"
        const val KEY_PLAY_SONG_CURRENT = "play_song_singing"
        const val KEY_PLAY_SONG_DISPLAY_STATE = "play_song_display_state"
        const val KEY_PETGAME = "petgame"
        const val KEY_P_LAYOUT = "p_layout"
        const val KEY_P_ROOM = "p_room"
        const val KEY_P_GAME = "p_game"
        const val KEY_P_USER = "p_user"
        const val KEY_P_UPVOTE = "p_like"
        const val KEY_P_SCORES = "p_t_score_beans_day"
        const val KEY_P_RANKS = "p_rank_user2author"
        const val KEY_P_INCOME = "p_income"
        const val KEY_P_NAMING = "p_naming"
        const val KEY_P_AVATAR_FRAME = "p_avatar_frame"
        const val KEY_P_SETTING = "p_setting"
        const val KEY_IMAGEOCCUPY = "imageOccupy"
        const val KEY_ROOM_H5 = "room_h5"
        const val KEY_P_LINK_USER_SORT = "p_link_user_sort"
        const val KEY_P_MULTI_ROOM_SETTING = "p_multi_room_setting"
        const val KEY_P_BOSS = "p_boss"

        // Single shared instance, created on first access under a lock.
        val instance: MultiSyncPull by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MultiSyncPull()
        }
    }

    /**
     * Chooses a bean class by key and parses the data with JSONUtils.fromJson. An empty object or
     * an unmatched key gives null, so callers must fall back to the raw JSONObject kept in
     * SyncValue.
     */
    private fun covertToBean(key: String, data: JSONObject): Any? {
        if (data.length() == 0) {
            return null
        }
        return when (key) {

            "link_room" ->
                JSONUtils.fromJson(MultiLinkBean::class.java, data.toString())

            "link_member_setting" ->
                JSONUtils.fromJson(LinkMemberSetting::class.java, data.toString())

            "liveContributeRank" ->
                JSONUtils.fromJson(ContributeRankSyncData::class.java, data.toString())

            "anchor_program_list" -> {
                JSONUtils.fromJson(ProgramSyncData::class.java, data.toString())
            }


            "compat" -> {
                JSONUtils.fromJson(LinkCompatBean::class.java, data.toString())
            }

            "h5_wan" -> {
                JSONUtils.fromJson(H5WanBean::class.java, data.toString())
            }


            "outlayGift" -> {
                JSONUtils.fromJson(ExternalGiftSequenceBean::class.java, data.toString())
            }
            MultiSyncPull.KEY_P_ROOM -> {
                JSONUtils.fromJson(PRoomBean::class.java, data.toString())
            }
            MultiSyncPull.KEY_P_USER -> {
                JSONUtils.fromJson(ProomUsers::class.java, data.toString())
            }
            MultiSyncPull.KEY_P_UPVOTE -> {
                JSONUtils.fromJson(ProomUpvote::class.java, data.toString())
            }
            "stream" -> {
                JSONUtils.fromJson(StreamBean::class.java, data.toString())
            }
            MultiSyncPull.KEY_P_INCOME -> {
                JSONUtils.fromJson(ProomIncome::class.java, data.toString())
            }
            MultiSyncPull.KEY_P_NAMING -> {
                JSONUtils.fromJson(ProomNaming::class.java, data.toString())
            }
            MultiSyncPull.KEY_P_SETTING -> {
                val setting = JSONUtils.fromJson(ProomSetting::class.java, data.toString())
                // dynamicBackground is true only when settings."4".dynamicBackground is an object;
                // for example {"settings":{"4":{"dynamicBackground":{}}}} gives true, and a
                // missing "4" gives false.
                val bg = data.optJSONObject("settings")?.optJSONObject("4")?.optJSONObject("dynamicBackground")
                setting.dynamicBackground = bg != null
                setting
            }
            MultiSyncPull.KEY_P_LINK_USER_SORT -> {
                JSONUtils.fromJson(ProomSort::class.java, data.toString())
            }
            "link_room_member_setting" -> {
                //主播PK PK房间连麦信息同步
                JSONUtils.fromJson(MultiLinkBean::class.java, data.toString())
            }
            MultiSyncPull.KEY_PLAY_SONG_PLAYLIST -> {
                JSONUtils.fromJson(PlayListBean::class.java, data.toString())
            }
            "link" -> {
                JSONUtils.fromJson(LinkInfoBean::class.java, data.toString())
            }
            "activity_icon_new" -> {
                // Cast so that isNew can be set; only beans from the "activity_icon_new" key are
                // marked new here.
                val icon = JSONUtils.fromJson(
                    ActivityIconBean::class.java, data.toString()
                ) as ActivityIconBean
                icon.isNew = true
                icon
            }
            "link_pk" -> {
                JSONUtils.fromJson(LinkPkGetPkInfoBean::class.java, data.toString())
            }
            MultiSyncPull.EMPEROR_WORSHIP -> {
                JSONUtils.fromJson(EmperorWorshipSyncData::class.java, data.toString())
            }
            MultiSyncPull.PLAY_SONG_REQUEST -> {
                JSONUtils.fromJson(PlaySongRequestBean::class.java, data.toString())
            }
            "room_notice" -> {
                JSONUtils.fromJson(LiveAnnouncement::class.java, data.toString())
            }
            "play_song_singing" -> {
                JSONUtils.fromJson(PlaySongingBean::class.java, data.toString())
            }
            "live_sticker" -> {
                JSONUtils.fromJson(StickerSyncData::class.java, data.toString())
            }
            "link_mic" -> {
                JSONUtils.fromJson(PRoomLinkBean::class.java, data.toString())
            }
            MultiSyncPull.KEY_IMAGEOCCUPY -> {
                JSONUtils.fromJson(VirtualPKInfo.Plugin::class.java, data.toString())
            }
            MultiSyncPull.KEY_ROOM_H5 -> {
                JSONUtils.fromJson(RoomH5Bean::class.java, data.toString())
            }
            "buff_price" -> {
                JSONUtils.fromJson(HostSyncPullBean.BuffPrice::class.java, data.toString())
            }

            else -> {
                null
            }
        }
    }

    /**
     * Merges into the cache before notifying, so an observer that reads getSyncCacheByKey already
     * sees the new value; observers receive only the map passed in, not the whole cache.
     */
    private fun processSyncPullData(valueMap: HashMap<String, SyncValue>) {
        mSyncpullDataCache.putAll(valueMap)
        observers.forEach {
            it.onDataChanged(valueMap)
        }
    }

    /**
     * Runs on the timer thread each period. It builds a fresh response listener and posts every
     * registered key with its current id and version; when no keys are registered it sends
     * nothing.
     */
    internal  fun request() {
        if (syncParams.isEmpty()) {
            return
        }
        syncRequestListener = object : MultiSyncRequestListener() {
            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?,
            ) {
            }

            override fun onAsyncResponse(response: JSONObject?) {
                // cancel is set once stopSync cancels this listener, and a response arriving after
                // that is dropped.
                if (cancel) {
                    return
                }
                response?.apply {
                    val data: JSONObject = this.optJSONObject("data")
                    // Server time, later forwarded to LashouSubscriptManager and wrapped in
                    // MultiSyncData.
                    val time = optLong("time")

                    val listSync = HashMap<String, SyncValue>()
                    val iterator = data.keys()
                    // Tracks the smallest callfreq among accepted keys only; MAX_VALUE means none
                    // was accepted.
                    var minCallfreq = Long.MAX_VALUE
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val infoData = data.optJSONObject(key)
                        val callfreq = infoData.optLong("callfreq")
                        val exist = infoData.optBoolean("exists")
                        val id = infoData.optString("id")
                        val v = infoData.optLong("v")
                        val dataValue = infoData.optJSONObject("data")
                        // Entries for keys that are no longer registered are ignored.
                        val syncKey = syncParams[key] ?: continue
                        // Accepts only a matching id, a nonzero version, a present data object and
                        // a strictly newer version; for example, with a stored v=3, a response v=3
                        // is skipped, while v=4 is accepted and stores 4.
                        if (TextUtils.equals(id, syncKey.id) &&
                            v != 0L && dataValue != null &&
                            syncKey.v < v
                        ) {
                            //save
                            syncKey.v = v
                            // A removal, with exists false and empty data, resets the stored
                            // version to 0, so the next version the server sends is accepted
                            // whatever its number.
                            if (!exist && dataValue.length() == 0) {
                                syncKey.v = 0
                            }
                            // Empty data for a key that was not known to exist has nothing to
                            // report, though the version change above is already stored.
                            if (dataValue.length() == 0 && !syncKey.exist) {
                                continue
                            }
                            // exist is updated only after that skip, so a key that existed reports
                            // its empty removal once and then holds exist false.
                            syncKey.exist = exist
                            if (callfreq < minCallfreq) {
                                minCallfreq = callfreq
                            }
                            // The bean may be null; the raw dataValue travels alongside it.
                            val obj = covertToBean(key, dataValue)
                            listSync[key] = SyncValue(syncKey, dataValue, obj)
                            // Called once per accepted key with the growing map, so observers
                            // receive the earlier keys of this response again with each later one.
                            processSyncPullData(listSync)
                        }
                    }

                    // Listeners are notified only when something was accepted, but the sync time
                    // is posted in both branches.
                    if (listSync.size > 0) {
                        if (cancel) {
                            return
                        }
                        //按返回的最小callfreq(秒)调整拉取周期
                        if (minCallfreq < Long.MAX_VALUE && minCallfreq > 0) {
                            // callfreq is in seconds, so 3 becomes 3000 ms; zero or negative
                            // values leave the period alone. A change restarts polling, which
                            // cancels the current timer and in-flight task and reschedules with
                            // the new period.
                            val newValue = minCallfreq * 1000
                            if (newValue != syncPeriod) {
                                syncPeriod = newValue
                                startSync(relateId)
                            }
                        }
                        // Wraps the same map instance that observers already received.
                        val data = MultiSyncData(time, listSync)
                        handler.post {
                            LashouSubscriptManager.getInstance().updateSyncTime(time)
                            for (sync in syncListerSet) {
                                sync.onMultiSyncResult(data)
                            }
                        }

                    } else {
                        handler.post {
                            LashouSubscriptManager.getInstance().updateSyncTime(time)
                        }
                    }

                }
            }
        }
        val sb = StringBuffer()
        var duration = 0L
        // Whole seconds since setStartTime; for example, 125400 ms elapsed gives duration=125.
        if (startTime != 0L) {
            duration = (System.currentTimeMillis() - startTime) / 1000
        }

        sb.append(HttpConstant.Sync.URL)
        sb.append("?duration=")
        sb.append(duration)
        relateId?.apply {
            // room_act_id is appended only when RequestIdPool returns one for relateId.
            val actId = RequestIdPool.getInstance().getRoomActId(this)
            if (actId != null) {
                sb.append("&room_act_id=$actId")
            }
        }
        val post = JSONObject()
        val paramArr = JSONArray()
        val set = syncParams.entries
        for (entry in set) {
            // Every registered key sends its SyncKey.toJSON, so the server sees the current id and
            // version of each key.
            paramArr.put(entry.value.toJSON())
        }
        post.put("data", paramArr)
        val request: HttpRequest<JSONObject> = JsonPostRequest(
            sb.toString(), syncRequestListener, post.toString()
        )
        // Retries are off; a failed poll is followed only by the next scheduled tick.
        request.setRetry(false)
        // Kept so that startSync and stopSync can cancel the in-flight poll.
        syncHttpTask = HttpClient.executeAsync(request)
    }


    /**
     * Passes externally supplied values to observers without touching the cache or syncParams.
     */
    fun H5SyncPullDataChange(valueMap: HashMap<String, SyncValue>) {
        observers.forEach {
            it.onDataChanged(valueMap)
        }
    }

    /**
     * 新增同步的key和id
     */
    fun addSyncKey(key: String, id: String, v: Long) {
        // Replaces any existing entry unconditionally with exist false; it does not start or
        // restart polling.
        syncParams[key] = SyncKey(key, id, v, false)
    }

    fun addSyncListener(syncListener: MultiSyncListener) {
        syncListerSet.add(syncListener)
    }

    fun addSyncPullObserver(observer: SyncPullObserver) {
        observers.add(observer)
    }

    /**
     * Returns whether the stored entry changed. A different id replaces it with exist false; the
     * same id with a higher v replaces it with exist true; the same id with an equal or lower v
     * returns false. For example, with stored id "a" and v=5, ("a", 7) gives true and ("a", 5)
     * gives false. Polling is not restarted.
     */
    fun checkAndAddSyncKey(key: String, id: String, v: Long): Boolean {
        val cacheKey = syncParams[key]
        if (cacheKey != null) {
            if (!TextUtils.equals(id, cacheKey.id)) {
                //id不同，存input的key
                syncParams[key] = SyncKey(key, id, v, false)
            } else if (cacheKey.v < v) {
                //id相同，v更新，存input的key
                syncParams[key] = SyncKey(key, id, v, true)
            } else {
                return false
            }
        } else {
            //添加key
            syncParams[key] = SyncKey(key, id, v, false)
        }
        return true
    }

    /**
     * When the key is missing or its id differs, it registers the key with v=0 so the next poll
     * returns full data, and it restarts polling; the same id does nothing.
     */
    fun checkAndStartSyncKey(key: String, id: String) {
        if (syncParams.get(key) != null && TextUtils.equals(id, syncParams[key]?.id)) {
        } else {
            syncParams[key] = SyncKey(key, id, 0, false)
            startSync(relateId)
        }
    }

    /**
     * Registers each non-null id through checkAndaddSyncKey and restarts polling once, only if at
     * least one entry changed.
     */
    fun checkAndStartSyncKeys(keyMap: HashMap<String, String>) {
        var checkAndStartsync = false
        for (key in keyMap.keys) {
            val id = keyMap[key]
            if (id != null) {
                if (checkAndaddSyncKey(key, id)) {
                    checkAndStartsync = true
                }
            }
        }
        if (checkAndStartsync) {
            startSync(relateId)
        }
    }

    /**
     * Same registration without a restart; a running timer picks the new keys up on its next tick.
     */
    fun checkAndSyncKeys(keyMap: HashMap<String, String>) {
        keyMap.keys.forEach { key ->
            val id = keyMap[key]
            if (id != null) {
                checkAndaddSyncKey(key, id)
            }
        }
    }

    /**
     * Returns true when the key is new or its id changed; the new entry has v=0 and exist false,
     * so the server returns the current data on the next poll.
     */
    fun checkAndaddSyncKey(key: String, id: String): Boolean {
        if (syncParams.get(key) != null && TextUtils.equals(id, syncParams[key]?.id)) {
            return false
        } else {
            syncParams[key] = SyncKey(key, id, 0, false)
        }
        return true
    }

    /**
     * Adds only keys that are absent; existing entries keep their own id and version even when the
     * id given differs.
     */
    fun checkAndaddSyncKeys(keys: HashSet<String>, id: String, v: Long) {
        for (key in keys) {
            if (syncParams.get(key) == null) {
                syncParams[key] = SyncKey(key, id, v, false)
            }
        }
    }


    fun getSyncCacheByKey(key: String): SyncValue? {
        return mSyncpullDataCache[key]
    }

    /**
     * Copies the values into a new set, but the SyncKey objects are shared and still mutated by
     * later responses.
     */
    fun getSyncKeySet(): Set<SyncKey> {
        return syncParams.values.toSet()
    }


    /**
     * Applies pushed data, laid out per key like the data object of a poll response, to syncParams
     * and the cache, and returns it instead of notifying MultiSyncListeners. Unlike request, an
     * entry whose id differs from the registration, or that has none, is accepted when exists is
     * true and its data is non-empty, and it replaces the registration. Returns null when nothing
     * was accepted.
     */
    fun parseSyncMessage(time: Long, dataJson: JSONObject): MultiSyncData? {
        val listSync = HashMap<String, SyncValue>()
        val iterator = dataJson.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val infoData = dataJson.optJSONObject(key) ?: continue
            val exist = infoData.optBoolean("exists")
            val id: String = infoData.optString("id")
            val v = infoData.optLong("v")
            val dataValue = infoData.optJSONObject("data")
            // Entries without a version or a data object are skipped before any lookup.
            if (v == 0L || dataValue == null) {
                continue
            }
            val syncKey = syncParams[key]
            // Extra logging for the "high_chat_room" key only, including the cached entry and the
            // current thread.
            if(TextUtils.equals(key,"high_chat_room")){
                LogManager.lite().log(
                    "dy_link_layout",
                    "high_chat_room, chat sync, v=$v, " +
                            "id=$id, exists=$exist, data.len=${dataValue.length()}, cached=$syncKey, " +
                            "in thread:${Thread.currentThread()}, data=$dataValue"
                )
            }
            if (TextUtils.equals(id, syncKey?.id)) {
                if (syncKey == null) {
                    continue
                }
                // Same rule as polling: only a strictly newer version is taken.
                if (syncKey.v < v) {
                    //有更新
                    syncKey.v = v
                    if (!exist && dataValue.length() == 0) {
                        syncKey.v = 0
                    }
                    // Skips only empty data for a key that was not known to exist, mirroring the
                    // check in request.
                    if (dataValue.length() != 0 || syncKey.exist) {
                        syncKey.exist = exist
                        val obj = covertToBean(key, dataValue)
                        listSync[key] = SyncValue(syncKey, dataValue, obj)
                        processSyncPullData(listSync)
                    }
                }
            } else {
                //id不同，存input的key
                if (exist && dataValue.length() > 0) {
                    // The new record stores the pushed version with exist true, so later polls
                    // send this id and version.
                    val record = SyncKey(key, id, v, exist)
                    // "compat" is delivered and cached but never registered, so it is not polled.
                    if (!"compat".equals(key)) {
                        syncParams[key] = record
                    }
                    val obj = covertToBean(key, dataValue)
                    listSync[key] = SyncValue(record, dataValue, obj)
                    processSyncPullData(listSync)
                }
            }

        }
        if (listSync.size > 0) {
            return MultiSyncData(time, listSync)
        } else {
            return null
        }
    }

    fun removeAllSyncListener() {
        syncListerSet.clear()
    }

    /**
     * With removeParams false the key stays polled but its cached value is dropped; because the
     * stored version remains, the cache fills again only when the server version rises.
     */
    fun removeSyncKey(key: String, removeParams: Boolean = true) {
        if (removeParams) {
            syncParams.remove(key)
        }
        mSyncpullDataCache.remove(key)
    }

    fun removeSyncListener(syncListener: MultiSyncListener) {
        syncListerSet.remove(syncListener)
    }

    fun removeSyncPullObserver(observer: SyncPullObserver) {
        observers.remove(observer)
    }

    /**
     * One-off request for a caller-supplied key map, using the same URL and body as request, with
     * the caller's listener. This class does not process the response, and the returned task is
     * not stored, so stopSync does not cancel it. A null map returns null without sending
     * anything.
     */
    fun requestOnce(
        syncParams: ConcurrentHashMap<String, SyncKey>?,
        syncRequestListener: MultiSyncRequestListener,
    ): HttpTask? {
        return syncParams?.let {
            var duration = 0L
            if (startTime != 0L) {
                duration = (System.currentTimeMillis() - startTime) / 1000
            }

            val sb = StringBuffer()
            sb.append(HttpConstant.Sync.URL)
            sb.append("?duration=")
            sb.append(duration)
            relateId?.apply {
                val actId = RequestIdPool.getInstance().getRoomActId(this)
                if (actId != null) {
                    sb.append("&room_act_id=$actId")
                }
            }
            val post = JSONObject()
            val paramArr = JSONArray()
            val set = it.entries
            for (entry in set) {
                paramArr.put(entry.value.toJSON())
            }
            post.put("data", paramArr)
            val request: HttpRequest<JSONObject> = JsonPostRequest(
                sb.toString(), syncRequestListener, post.toString()
            )
            request.setRetry(false)
            HttpClient.executeAsync(request)
        }
    }

    /**
     * Fetches one key with v=0, so the server returns its current data whatever the stored
     * version. The result goes only to the caller's listener and is not cached. The task is stored
     * for stopSync, and a second call replaces the reference without cancelling the first.
     */
    fun requestSpecialLastSyncPullData(
        key: String, id: String,
        jsonRequestListener: JsonRequestListener,
    ) {
        var duration = 0L
        if (startTime != 0L) {
            duration = (System.currentTimeMillis() - startTime) / 1000
        }

        val sb = StringBuffer()
        sb.append(HttpConstant.Sync.URL)
        sb.append("?duration=")
        sb.append(duration)
        relateId?.apply {
            val actId = RequestIdPool.getInstance().getRoomActId(this)
            if (actId != null) {
                sb.append("&room_act_id=$actId")
            }
        }
        val post = JSONObject()
        val paramArr = JSONArray()
        paramArr.put(SyncKey(key, id, 0, false).toJSON())
        post.put("data", paramArr)
        val request: HttpRequest<JSONObject> = JsonPostRequest(
            sb.toString(), jsonRequestListener, post.toString()
        )
        request.setRetry(false)
        syncSpecialHttpTask = HttpClient.executeAsync(request)
    }

    /**
     * Acts only when relateId is non-empty and the icon key is already registered; it resets that
     * key to relateId with v=0, so the next poll refetches the icon data.
     */
    fun resetActivitySubscriptVersion(relateId: String?) {
        if (!TextUtils.isEmpty(relateId) && syncParams["activity_icon_new"] != null) {
            syncParams["activity_icon_new"] = SyncKey("activity_icon_new", relateId!!, 0, false)
        }
    }

    fun setStartTime() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Stores relateId at once, then, on a ThreadUtils thread, cancels the in-flight poll, the old
     * timer and the old task before scheduling a new Timer. Every call therefore restarts the
     * schedule, with the first poll after syncDelay.
     */
    fun startSync(relateId: String?) {
        this.relateId = relateId
        ThreadUtils.execute {
            syncHttpTask?.cancel()
            syncHttpTask = null
            syncPullTimer?.cancel()
            syncPullTimer = null
            syncPullTask?.cancel()
            syncPullTask = null
            syncPullTimer = Timer()
            val task = object : TimerTask() {
                override fun run() {
                    request()
                }
            }
            syncPullTask = task
            // Falls back to 5000 ms for a non-positive period, because Timer.schedule rejects a
            // period that is not positive.
            if (syncPeriod <= 0) {
                syncPeriod = 5000
            }
            syncPullTimer?.schedule(task, syncDelay, syncPeriod)
        }
    }

    /**
     * Runs on the caller's thread. It clears keys, observers (after calling their clear) and the
     * cache. Entries in syncListerSet remain until removeAllSyncListener, and syncPeriod keeps its
     * last value.
     */
    fun stopSync() {
        syncPullTimer?.cancel()
        syncPullTimer = null
        syncPullTask?.cancel()
        syncPullTask = null
        syncHttpTask?.cancel()
        syncHttpTask = null
        syncSpecialHttpTask?.cancel()
        syncSpecialHttpTask = null
        syncRequestListener?.cancel()
        syncRequestListener = null
        syncParams.clear()
        observers.forEach {
            it.clear()
        }
        observers.clear()
        mSyncpullDataCache.clear()
        LogManager.lite().log("dy_link_layout", "stopSync")
        relateId = null
    }
    /**
     * Stores the given object itself, so later responses update its version in place.
     */
    fun addSyncKey(syncKey: SyncKey) {
        syncParams[syncKey.key] = syncKey
    }

    /**
     * Suspends until the one-off request answers; a failure resumes with null, so callers see
     * failure and a null body alike.
     */
    suspend fun requestOnce(syncParams: ConcurrentHashMap<String, SyncKey>?): JSONObject? =
        suspendCancellableCoroutine { cont ->
            requestOnce(syncParams, object : MultiSyncRequestListener() {
                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    msg: String?,
                    jsonObject: JSONObject?,
                ) {
                    // isActive prevents resuming a coroutine that was already cancelled or
                    // resumed.
                    if (cont.isActive) {
                        cont.resume(null)
                    }
                }

                // Overrides onResponse, unlike request, which handles onAsyncResponse.
                override fun onResponse(jsonObject: JSONObject?) {
                    if (cont.isActive) {
                        cont.resume(jsonObject)
                    }
                }
            })
        }

}
