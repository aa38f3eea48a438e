package com.bralefen.dylayout

import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.pk.bean.MultiLinkBean
import org.json.JSONObject

/**
 * What one sync result changed in a room's dynamic layout: the link room (whether it came and
 * exists, its anchors and the keys it holds), a newly built root view, the keys whose values
 * changed with their data, and how the layout is to be updated ([getOperate]: 1 the whole layout
 * anew, 2 only the changed keys).
 */
class DySyncChangedData {
    private var layoutId: String? = null
    private var hasLinkRoom = false
    private var linkRoomExist = false
    private var multiLinkBean: MultiLinkBean? = null
    private var operate = 0
    private var linkRoomKeys: Collection<String> = emptySet()
    private var rootView: DyRootView? = null
    private val changedKeys = LinkedHashSet<String>()
    private val changedData = HashMap<String, JSONObject?>()
    @Volatile
    private var changing = false

    fun setLayoutId(id: String?) { layoutId = id }
    fun getLayoutId(): String? = layoutId

    fun setHasLinkRoom(has: Boolean) { hasLinkRoom = has }
    fun hasLinkRoom(): Boolean = hasLinkRoom

    fun setLinkRoomExist(exist: Boolean) { linkRoomExist = exist }
    fun isLinkRoomExist(): Boolean = linkRoomExist

    fun setMultiLinkBean(bean: MultiLinkBean?) { multiLinkBean = bean }
    fun getMultiLinkBean(): MultiLinkBean? = multiLinkBean

    /** The link room's state goes to the layout when the result brought one. */
    fun needSyncLinkRoom(): Boolean = hasLinkRoom

    fun setLinkRoomKeys(keys: Collection<String>) { linkRoomKeys = keys }
    fun getLinkRoomKeys(): Collection<String> = linkRoomKeys

    fun setOperate(operate: Int) { this.operate = operate }
    fun getOperate(): Int = operate

    fun setRootView(view: DyRootView?) { rootView = view }
    fun getRootView(): DyRootView? = rootView

    fun addChangedKey(key: String) { changedKeys.add(key) }
    fun getChangedKeys(): Set<String> = changedKeys

    fun putChangedData(key: String, data: JSONObject?) { changedData[key] = data }
    fun getChangedData(): Map<String, JSONObject?> = changedData

    fun setChanging(changing: Boolean) { this.changing = changing }
    fun isChanging(): Boolean = changing
}
