/*
 * Holds the state of one remote media slot and hands it to a DyMediaRenderBySyncView through the
 * DyMediaContainer API. parseProps fills every field from the initial JSON. updateProps applies
 * partial JSON updates, and onPropChanged applies single bound values by name. Seat, camera and
 * uid bindings are registered on DyContext under the current seat. Changes to uid, sn, usign,
 * either mute flag, or the uid-to-seat binding raise the shared dirty flag, which consumers read
 * through getDirtyFlag. Size and position are kept in this object's own fields and change only
 * through the container setters.
 */
package com.bralefen.dylayout.virtual.views

import android.text.TextUtils
import android.view.View
import com.engine.logfile.LogManager
import com.bralefen.dylayout.render.DyMediaRenderBySyncView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.protocol.DyMediaContainer
import com.bralefen.dylayout.virtual.views.protocol.DyMediaRenderListener
import com.bralefen.live.layout.bean.FpsInfo
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class DyMediaExpressionView(dyContext: DyContext, jsonObject: JSONObject) : DyView(dyContext,
    jsonObject
), DyMediaContainer {
    /**
     * Camera index from props. Only values above 0 are bound to the seat in DyContext, so the
     * default 0 means no camera binding.
     */
    private var camera = 0
    /**
     * Seat key, "-1" when props carry none. Camera and uid bindings are both registered under this
     * key, so it must be current before those binds run.
     */
    private var seat = "-1"
    private var uid: String? = null
    private var video = 2
    /**
     * Only ever set to true in this class, never cleared here. getDirtyFlag hands out this same
     * instance, so a consumer can test and reset it atomically.
     */
    private var dirty = AtomicBoolean(false)
    private var relayJson: JSONObject? = null
    /**
     * Cached apart from relayJson so that a relay update can be compared with the previous usign.
     */
    private var usign: String? = null
    private var sn: String? = null
    private var pullUrl: String? = null
    private var encode: String? = null
    private var zoomable = false
    private var bigger = false
    var streamInfo: FpsInfo? = null
        private set
    private var full = false
    private var mediaFull = false
    private var childView: DyView? = null
    var audioView: DyAudioView? = null
        private set
    private var muteAudio = false
    private var muteAudioOther = false
    private var listener: DyMediaRenderListener? = null

    /**
     * Geometry starts at 0 and changes only through the DyMediaContainer setters below, not
     * through the base view.
     */
    private var width = 0
    private var height = 0
    private var x = 0
    private var y = 0


    fun isMediaFull(): Boolean {
        return mediaFull
    }

    fun isMuteAudio(): Boolean {
        return muteAudio
    }

    fun isMuteAudioOther(): Boolean {
        return muteAudioOther
    }

    fun getPullUrl(): String? {
        return pullUrl
    }

    fun getSeat(): String {
        return seat
    }

    fun getSn(): String? {
        return sn
    }

    fun getUsign(): String? {
        return usign
    }

    fun getChildView(): DyView? {
        return childView
    }


    override fun createRenderView(): IRenderView? {
        return DyMediaRenderBySyncView(getDyContext(), this, getParentView())
    }

    /**
     * Full parse: every field is read with a default, so absent keys reset it (seat "-1", video 2,
     * camera 0, false flags, null usign). streamInfo alone keeps its old value when "stream" is
     * absent.
     */
    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        seat = propJson.optString("seat", "-1")
        video = propJson.optInt("video", 2)
        relayJson = propJson.optJSONObject("relay")
        // A missing relay or usign key leaves null here, which getMediaUsign reports as "".
        usign = relayJson?.optString("usign", null)
        camera = propJson.optInt("camera", 0)
        if (camera > 0) {
            getDyContext().bindCameraSeat(camera, seat)
        }
        zoomable = DyUtils.parseBoolean(propJson.optString("zoomable", "0"), false)
        bigger = DyUtils.parseBoolean(propJson.optString("bigger", "0"), false)
        setFull(propJson.optBoolean("full", false))
        mediaFull = propJson.optBoolean("media_full", false)
        val fpsJson = propJson.optJSONObject("stream")
        if (fpsJson != null) {
            streamInfo = FpsInfo(fpsJson)
        }
        LogManager.getInstance().writeLog("dy_layout", "mediaview create visibility = ${View.INVISIBLE}")
    }

    /**
     * Applies one bound data value by name. Names not listed get only the base handling and the
     * log line.
     */
    override fun onPropChanged(prop: String, valuePrimitive: String?) {
        super.onPropChanged(prop, valuePrimitive)
        LogManager.getInstance().writeLog("DyMediaExpressionView", "updateDataValue:prop:$prop :value:$valuePrimitive")
        when (prop) {
            "uid" -> {
                // dirty is raised only on a real uid change. A non-empty uid is re-bound to the
                // current seat on every update, even an identical one.
                if (!TextUtils.equals(getUid(), valuePrimitive)) {
                    setUid(valuePrimitive)
                    dirty.set(true)
                }
                val uidTmp = getUid()
                if (!uidTmp.isNullOrEmpty()) {
                    getDyContext().bindUidSeat(uidTmp, seat)
                }
            }
            "sn" -> {
                if (!TextUtils.equals(sn, valuePrimitive)) {
                    dirty.set(true)
                    sn = valuePrimitive
                }
            }
            "pullUrl" -> {
                if (!TextUtils.equals(pullUrl, valuePrimitive)) {
                    pullUrl = valuePrimitive
                }
            }
            "relay" -> {
                // Null or empty relay text keeps the old relay; non-empty text must be valid JSON
                // or the JSONObject constructor throws. A missing usign gives "" here, so a relay
                // without usign that follows usign "u1" sets usign to "" and marks dirty.
                if (valuePrimitive?.length ?: 0 > 0) {
                    relayJson = JSONObject(valuePrimitive)
                    val usignTmp = relayJson?.optString("usign")
                    if (!TextUtils.equals(usign, usignTmp)) {
                        usign = usignTmp
                        dirty.set(true)
                    }
                }
            }
            "encode" -> {
                if (!TextUtils.equals(encode, valuePrimitive)) {
                    encode = valuePrimitive
                }
            }
            "muteAudioOther" -> {
                // The flag is compared as text. With muteAudioOther false, the value "false"
                // changes nothing, while "true" stores true and marks dirty. toBoolean is true
                // only for "true" in any letter case, so null stores false.
                if (!TextUtils.equals(muteAudioOther.toString(), valuePrimitive)) {
                    muteAudioOther = valuePrimitive.toBoolean()
                    dirty.set(true)
                }
            }
            "muteAudio" -> {
                if (!TextUtils.equals(muteAudio.toString(), valuePrimitive)) {
                    muteAudio = valuePrimitive.toBoolean()
                    dirty.set(true)
                }
            }
        }
    }

    /**
     * Partial update: only keys present in propJson are touched, so absent ones keep their values.
     * Unlike parseProps, "full" is not read here.
     */
    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        var needNotify = false
        if (propJson.has("seat")) {
            seat = propJson.optString("seat", "-1")
            needNotify = true
        }
        if (propJson.has("video")) {
            video = propJson.optInt("video", 2)
        }
        // seat is applied first above, so when both keys arrive together the camera is bound to
        // the new seat. A camera of 0 or less is only stored.
        if (propJson.has("camera")) {
            camera = propJson.optInt("camera", 0)
            if (camera > 0) {
                getDyContext().bindCameraSeat(camera, seat)
            }
            needNotify = true
        }
        // A seat or camera change re-binds the uid to the seat and marks dirty only once a
        // non-empty uid is known. For example, seat "3" arriving before any uid binds nothing
        // until the uid prop arrives and binds it.
        if (needNotify) {
            val uidTmp = getUid()
            if (!uidTmp.isNullOrEmpty()) {
                getDyContext().bindUidSeat(uidTmp, seat)
                dirty.set(true)
            }
        }
        if (propJson.has("zoomable")) {
            zoomable = DyUtils.parseBoolean(propJson.optString("zoomable", "0"), false)
        }
        if (propJson.has("bigger")) {
            bigger = DyUtils.parseBoolean(propJson.optString("bigger", "0"), false)
        }
        val fpsJson = propJson.optJSONObject("stream")
        if (fpsJson != null) {
            streamInfo = FpsInfo(fpsJson)
        }
        if (propJson.has("media_full")) {
            mediaFull = propJson.optBoolean("media_full", false)
        }
    }

    fun getCamera(): Int {
        return camera
    }

    fun getDirtyFlag(): AtomicBoolean {
        return dirty
    }

    fun getEncode(): String? {
        return encode
    }

    fun setFull(full: Boolean) {
        this.full = full
    }

    fun setUid(uid: String?) {
        this.uid = uid
    }

    /**
     * Each check is separate, so every field keeps the most recently created matching child.
     * Children that match neither check are still returned unchanged.
     */
    override fun createChildView(childJson: JSONObject): DyBaseView? {
        val childView = super.createChildView(childJson)
        if (childView is DyView && childView.isMediaChild()) {
            this.childView = childView
        }
        if (childView is DyAudioView) {
            this.audioView = childView
        }
        return childView
    }


    override fun isLocalMedia(): Boolean {
        return false
    }

    override fun getWidth(): Int {
        return width
    }

    override fun getHeight(): Int {
        return height
    }

    override fun getXLoc(): Int {
        return x
    }

    override fun getYLoc(): Int {
        return y
    }

    override fun getMediaView(): DyBaseView {
        return this
    }

    override fun isFull(): Boolean {
        return full
    }

    /**
     * Muted when either flag is set. Both flags change only through the mute props in
     * onPropChanged.
     */
    override fun isAudioMuted(): Boolean {
        return muteAudioOther || muteAudio
    }

    override fun getUid(): String? {
        return uid
    }

    override fun getMediaSn(): String? {
        return sn
    }

    /**
     * Null values are reported to the container API as empty strings.
     */
    override fun getMediaPullUrl(): String {
        return pullUrl ?: ""
    }

    override fun getMediaUsign(): String {
        return usign ?: ""
    }

    override fun getMediaEncode(): String {
        return encode ?: ""
    }

    override fun getListener(): DyMediaRenderListener? {
        return listener
    }

    override fun setWidth(width: Int) {
        this.width = width
    }

    override fun setHeight(height: Int) {
        this.height = height
    }

    override fun setXLoc(x: Int) {
        this.x = x
    }

    override fun setYLoc(y: Int) {
        this.y = y
    }

    override fun setListener(listener: DyMediaRenderListener?) {
        this.listener = listener
    }


    companion object
}
