package com.bralefen.proom.virtualview.props

import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import org.json.JSONObject

/**
 * The props of one virtual view of a party room's layout, read from its JSON
 * ({"type", "id", "layout", "style", ...}); [update] takes the keys of a later change.
 */
open class ProomDyViewProps(json: JSONObject) {
    val type: String = json.optString("type", "")
    var id: String = json.optString("id", "")
    var layoutBean: ProomDyLayoutBean? = json.optJSONObject("layout")?.let { ProomDyLayoutBean(it) }
    var style: JSONObject? = json.optJSONObject("style")

    fun viewId(): String = id

    fun getViewId(): String = id

    fun layoutBean(): ProomDyLayoutBean? = layoutBean

    open fun update(json: JSONObject) {
        if (json.has("layout")) {
            layoutBean = json.optJSONObject("layout")?.let { ProomDyLayoutBean(it) }
        }
        if (json.has("style")) {
            style = json.optJSONObject("style")
        }
    }

    protected fun flag(json: JSONObject, key: String, defValue: Boolean): Boolean =
        DyUtils.parseBoolean(json.optString(key, ""), defValue)
}

/** A view that holds others ("child" in its JSON). */
open class ProomDyViewGroupProps(json: JSONObject) : ProomDyViewProps(json)

/** A seat: its id, whether it is locked, and the roles that may take it. */
class ProomDySeatProps(json: JSONObject) : ProomDyViewGroupProps(json) {
    private var seatId = json.optInt("seat", -1)
    private var locked = flag(json, "lock", false)

    fun seatId(): Int = seatId

    fun isLocked(): Boolean = locked

    override fun update(json: JSONObject) {
        super.update(json)
        if (json.has("seat")) seatId = json.optInt("seat", -1)
        if (json.has("lock")) locked = flag(json, "lock", false)
    }
}

/** What an empty seat shows; a click on it asks for the seat (position, type, action). */
class ProomDySeatEmptyProps(json: JSONObject) : ProomDyViewGroupProps(json) {
    private val position = json.optInt("seat", -1)
    private val seatType = json.optString("seatType", "")
    private val action = json.optString("action", "")
    private var asHost = flag(json, "asHost", false)
    private var asGuest = flag(json, "asGuest", true)

    fun seatPosition(): Int = position

    fun seatType(): String = seatType

    fun seatAction(): String = action

    fun setAsHost(asHost: Boolean) {
        this.asHost = asHost
    }

    fun setAsGuest(asGuest: Boolean) {
        this.asGuest = asGuest
    }

    fun isAsHost(): Boolean = asHost

    fun isAsGuest(): Boolean = asGuest
}

/** A seat taken by a user on audio; "follow" holds the props of its follow button. */
class ProomDySeatAudioProps(json: JSONObject) : ProomDyViewGroupProps(json) {
    private val follow = json.optJSONObject("follow")

    fun followProps(): JSONObject? = follow
}

/** A seat taken by a user on video; its layout places the video inside the seat. */
class ProomDySeatVideoProps(json: JSONObject) : ProomDyViewGroupProps(json)

/** The room's anchor list (its host on top, the other anchors below). */
class ProomDyAnchorListProps(json: JSONObject) : ProomDyViewProps(json)
