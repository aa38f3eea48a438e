/*
 * Holds the state of one remote media slot for a DyMediaRenderView through the DyMediaContainer
 * API. parseProps reads the initial JSON and updateProps applies partial updates, both registering
 * camera and uid bindings on DyContext under the current seat. onPropChanged stores bound values
 * by name without change checks. The dirty flag is raised only for a uid change or a seat/camera
 * rebinding. The relay JSON is kept whole, and its usign is read each time the container asks for
 * it.
 */
package com.bralefen.dylayout.virtual.views

import android.text.TextUtils
import android.view.View
import com.engine.logfile.LogManager
import com.bralefen.dylayout.render.DyMediaRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.protocol.DyMediaContainer
import com.bralefen.dylayout.virtual.views.protocol.DyMediaRenderListener
import com.bralefen.live.layout.bean.FpsInfo
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class DyMediaView(dyContext: DyContext, jsonObject: JSONObject) : DyView(dyContext,
    jsonObject
), DyMediaContainer {
    private var camera = 0
    private var seat = "-1"
    private var uid: String? = null
    private var video = 2
    /**
     * Raised only by a uid change or a seat/camera rebinding. Updates to sn, pullUrl, relay and
     * encode change state without marking it.
     */
    private var dirty = AtomicBoolean(false)
    private var relayJson: JSONObject? = null
    private var sn: String? = null
    private var snH265: String? = null
    private var pullUrl: String? = null
    private var encode: String? = null
    private var zoomable = false
    private var bigger = false
    private var streamInfo: FpsInfo? = null
    private var full = false
    private var mediaFull = false
    private var childView: DyView? = null
    private var audioView: DyAudioView? = null
    private var listener: DyMediaRenderListener? = null

    private var width = 0
    private var height = 0
    private var x = 0
    private var y = 0

    fun getChildView(): DyView? {
        return childView
    }

    fun getAudioView(): DyAudioView? {
        return audioView
    }

    fun getStreamInfo(): FpsInfo? {
        return streamInfo
    }


    /**
     * The super<DyMediaContainer> qualifier selects the interface's applyLayoutBounds
     * implementation for this view.
     */
    fun setLayoutBounds(visible: Boolean, x: Int, y: Int, width: Int, height: Int) {
        super<DyMediaContainer>.applyLayoutBounds(visible, x, y, width, height)
    }


    override fun createRenderView(): IRenderView? {
        return DyMediaRenderView(getDyContext(), this, getParentView())
    }

    /**
     * Full parse with defaults for absent keys. usign is not extracted here, because getMediaUsign
     * reads it from relayJson on demand.
     */
    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        seat = propJson.optString("seat", "-1")
        video = propJson.optInt("video", 2)
        relayJson = propJson.optJSONObject("relay")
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
     * Apart from uid, values are stored as received, with no comparison against the old value.
     */
    override fun onPropChanged(prop: String, valuePrimitive: String?) {
        super.onPropChanged(prop, valuePrimitive)
        when (prop) {
            "uid" -> {
                // The comparison runs before setUid so that it sees the previous uid. Swapping the
                // two steps would never detect a change.
                if (!TextUtils.equals(getUid(), valuePrimitive)) {
                    dirty.set(true)
                }
                setUid(valuePrimitive)
                val uidTmp = getUid()
                if (!uidTmp.isNullOrEmpty()) {
                    getDyContext().bindUidSeat(uidTmp, seat)
                }
            }
            "sn" -> {
                sn = valuePrimitive
            }
            "sn_h265" -> {
                snH265 = valuePrimitive
            }
            "pullUrl" -> {
                pullUrl = valuePrimitive
            }
            "relay" -> {
                // Null or empty relay text keeps the previous relay. Non-empty text must be valid
                // JSON or the constructor throws.
                if (valuePrimitive?.length ?: 0 > 0) {
                    relayJson = JSONObject(valuePrimitive)
                }
            }
            "encode" -> {
                encode = valuePrimitive
            }
        }
    }

    /**
     * Partial update: absent keys keep their values, and "full" is not read here.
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
        // seat is applied first, so the camera binds to the new seat when both keys arrive
        // together.
        if (propJson.has("camera")) {
            camera = propJson.optInt("camera", 0)
            if (camera > 0) {
                getDyContext().bindCameraSeat(camera, seat)
            }
            needNotify = true
        }
        // Rebinding needs a non-empty uid. Otherwise a seat change waits for the uid prop, which
        // binds on arrival.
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

    fun isMediaFull(): Boolean {
        return mediaFull
    }

    fun getSeat(): String {
        return seat
    }

    fun setFull(full: Boolean) {
        this.full = full
    }

    fun setUid(uid: String?) {
        this.uid = uid
    }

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
     * Always reports unmuted, since this class reads no mute props.
     */
    override fun isAudioMuted(): Boolean {
        return false
    }

    override fun getUid(): String? {
        return uid
    }

    override fun getMediaSn(): String? {
        return sn
    }

    override fun getMediaPullUrl(): String {
        return pullUrl ?: ""
    }

    /**
     * Both a null relay and a relay without usign yield "", because org.json's optString returns
     * "" for a missing key.
     */
    override fun getMediaUsign(): String {
        return relayJson?.optString("usign") ?: ""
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
