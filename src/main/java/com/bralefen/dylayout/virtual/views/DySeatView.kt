/*
 * A seat node in the layout tree. It reads seat settings from JSON props and builds empty, audio
 * and video state children from "prop.states". It tracks the seated user through a "seatInfo" prop
 * change and reports seat settings to the context's seat props observer and to an attached
 * DyMediaRenderListener. The flow is parseChildren, then parseStates, then createChildView, which
 * records each typed child. parseProps and parseExtraProps then update the fields and send
 * notifications. The media getters read from the parsed user. A root view given to setRootView
 * takes precedence over the audio child for avatar lookup, visibility and clicks.
 */
package com.bralefen.dylayout.virtual.views

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import com.engine.utils.JSONUtils
import com.bralefen.dylayout.render.DyImageRenderView
import com.bralefen.dylayout.render.DySeatRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.protocol.DyMediaRenderListener
import com.bralefen.dylayout.virtual.views.protocol.DyProomSeatContainer
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.proom.bean.ProomUser
import org.json.JSONObject
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean

class DySeatView(dyContext: DyContext, jsonObject: JSONObject) : DyView(dyContext, jsonObject), DyProomSeatContainer {
    /**
     * Stays "-1" until parseProps reads "seat"; it is passed to the observer, the listener, the
     * video child and bindUidSeat.
     */
    var seatId: String = "-1"
        private set
    var isAsHost = false
        private set
    var isAsGuest = true
        private set
    var video = 0
        private set
    var isZoomable = false
        private set
    var isBigger = false
        private set
    private var cloudGame: String = ""
    var targetId: String = ""
        private set
    private var hideLoadingCover: String = ""
    private var disableClickOnMic = false
    /**
     * Read from "full"; it sets the video child's visibility both in parseProps and when that
     * child is created.
     */
    override var isFull = false
    var streamInfo: FpsInfo? = null
        private set
    override var user: ProomUser? = null
    override var uid: String? = null
    var isFocused = false
    var isLocked = false
    var emptyView: DySeatEmptyView? = null
        private set
    var audioView: DySeatAudioView? = null
        private set
    var rootView: DyBaseView? = null
        private set
    /**
     * Anim views supplied by setRootView; they are driven together with the audio child's own anim
     * view.
     */
    private var fallbackViews: List<DyAudioAnimView> = emptyList()
    var videoView: DySeatVideoView? = null
        private set
    /**
     * Only ever set to true, in onPropChanged, when a new seatInfo carries the same uid as the one
     * already held.
     */
    private var isSelf = AtomicBoolean(false)
    override var listener: DyMediaRenderListener? = null
        set(value) {
            field = value
            // Replays the current seat settings to a newly attached listener so it does not wait
            // for the next parse; assigning null notifies nobody.
            value?.onSeatUpdate(seatId, video, isZoomable, isBigger, cloudGame, disableClickOnMic)
        }
    /**
     * updateRender stores left, top and right here; bottom is only handed to the listener.
     */
    override var volume = 0
    override var left = 0
    override var top = 0
    override var right = 0

    // Looks for the avatar image inside the given view tree
    private fun findAvatarView(view: DyBaseView): View? {
        // The search is depth-first and the first match in child order wins; a node that is
        // neither an image nor a DyView ends that branch with null.
        if (view is DyImageView && view.id.startsWith("touxiang")) {
            return view.getImageView()
        }
        if (view is DyView) {
            for (dyBaseView in view.children) {
                val found = findAvatarView(dyBaseView)
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    private fun parseStates(tObj: JSONObject) {
        // Each state key is optional and a missing one is skipped; the audio child is also handed,
        // with its JSON, to the context's audio wave bindings when those exist.
        val emptyJson = tObj.optJSONObject(CHILD_EMPTY)
        if (emptyJson != null) {
            createChildView(emptyJson)
        }
        val audioJson = tObj.optJSONObject(CHILD_AUDIO)
        if (audioJson != null) {
            val audioChild = createChildView(audioJson)
            val bindings = dyContext.audioWaveLayoutBindings
            bindings?.attachViews(audioJson, this, audioChild)
        }
        val videoJson = tObj.optJSONObject("video")
        if (videoJson != null) {
            createChildView(videoJson)
        }
    }

    private fun collectAudioAnims(): Set<DyAudioAnimView> {
        // An identity-backed set drives the audio child's anim view only once even if it also
        // appears in fallbackViews, while distinct views that compare equal stay separate entries.
        val set: MutableSet<DyAudioAnimView> = Collections.newSetFromMap(IdentityHashMap())
        val audioAnimView = audioView?.getAudioAnimView()
        if (audioAnimView != null) {
            set.add(audioAnimView)
        }
        set.addAll(fallbackViews)
        return set
    }

    fun setSpeaking(isSpeaking: Boolean) {
        for (dyAudioAnimView in collectAudioAnims()) {
            dyAudioAnimView.setSpeaking(isSpeaking)
        }
    }

    fun getAvatarRect(): Rect? {
        // Unlike getAvatarView, this looks only at the audio child's direct children and also
        // requires a DyImageRenderView; with no audio child or no match it returns null.
        val list = audioView?.children ?: return null
        for (dyBaseView in list) {
            if (dyBaseView is DyImageView && dyBaseView.id.startsWith("touxiang") && dyBaseView.renderView is DyImageRenderView) {
                val imageView = dyBaseView.getImageView()
                if (imageView != null) {
                    val rect = Rect()
                    // The rect is filled in global screen coordinates of the visible part of the
                    // image.
                    imageView.getGlobalVisibleRect(rect)
                    return rect
                }
            }
        }
        return null
    }

    fun getAvatarView(): View? {
        // A root view from setRootView wins; the audio child is only the fallback.
        val dyBaseView = rootView ?: audioView
        return if (dyBaseView != null) findAvatarView(dyBaseView) else null
    }

    override fun createRenderView(): IRenderView {
        return DySeatRenderView(dyContext, this, parentView)
    }

    override fun parseProps(pObj: JSONObject) {
        // Boolean strings go through DyUtils with per-key defaults (asGuest defaults to true, the
        // others to false), while disableClickOnMic and full are read as JSON booleans.
        seatId = pObj.optString("seat", "-1")
        isAsHost = DyUtils.parseBoolean(pObj.optString(PROP_AS_HOST, "0"), false)
        isAsGuest = DyUtils.parseBoolean(pObj.optString(PROP_AS_GUEST, "1"), true)
        video = pObj.optInt("video", 0)
        isZoomable = DyUtils.parseBoolean(pObj.optString(PROP_ZOOM, "0"), false)
        isBigger = DyUtils.parseBoolean(pObj.optString(PROP_BIGGER, "0"), false)
        cloudGame = pObj.optString(PROP_CLOUDGAME, "")
        targetId = pObj.optString(PROP_TARGETID, "")
        hideLoadingCover = pObj.optString("hideLoadingCover", "")
        disableClickOnMic = pObj.optBoolean(PROP_DISABLE_CLICK_ON_MIC, false)
        isFull = pObj.optBoolean("full", false)
        val streamJson = pObj.optJSONObject("stream")
        // streamInfo is replaced only when "stream" is present; otherwise the previous value is
        // kept.
        if (streamJson != null) {
            streamInfo = FpsInfo(streamJson)
        }
        // If the video child does not exist yet, these calls do nothing and createChildView
        // applies the same isFull and seatId when the child is made.
        videoView?.setVisible(isFull)
        videoView?.setSeatId(seatId)
        dyContext.seatPropsObserver.updateSeatProps(seatId, video, isZoomable, isBigger, cloudGame, disableClickOnMic)
        notifyListener()
    }

    fun bindUser(user: ProomUser) {
        val dyBaseView = rootView
        // A separate root view gets a plain click handler that reports the user to the context; if
        // it has no render view, nothing is bound. Without one, the audio child does the binding.
        if (dyBaseView != null && dyBaseView !== audioView) {
            val view = dyBaseView.renderView?.view
            view?.setOnClickListener { dyContext.onUserClick(user) }
        } else {
            audioView?.bindClickListener(user)
        }
    }

    fun setVisible(visible: Int) {
        val dyBaseView = rootView ?: audioView
        dyBaseView?.applyVisibility(visible)
    }

    override fun isCloudGame(): Boolean {
        // Only the exact string "1" counts as a cloud game seat.
        return cloudGame == "1"
    }

    override fun getEncode(): String? {
        return user?.cdn_stream?.encode
    }

    override fun onPropChanged(propKey: String, propValue: String?) {
        super.onPropChanged(propKey, propValue)
        if (PROP_SEAT_INFO == propKey) {
            // Null or empty seat info clears user and uid and returns early, with no context
            // callbacks; the video child keeps the last uid and user it was given.
            if (TextUtils.isEmpty(propValue)) {
                user = null
                uid = null
                return
            }
            // If parsing yields null, the early return below leaves user null but uid at its
            // previous value.
            user = JSONUtils.fromJson(ProomUser::class.java, propValue)
            val proomUser = user ?: return
            if (TextUtils.equals(uid, proomUser.uid)) {
                isSelf.set(true)
            }
            uid = proomUser.uid
            videoView?.setCurrentUid(uid)
            videoView?.setCurrentUser(proomUser)
            // With an empty uid the video child is still updated, but the seat is not bound in the
            // context and no user change is reported.
            if (uid.isNullOrEmpty()) {
                return
            }
            dyContext.bindUidSeat(uid!!, seatId)
            dyContext.onSeatUserChanged(seatId, proomUser)
        }
    }

    /** A layout pass placed the seat: its edges are kept and the listener is told. */
    fun updateRender(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        this.left = left
        this.top = top
        this.right = right
        listener?.onLayoutChanged(this, changed, left, top, right, bottom)
    }

    fun notifyListener() {
        listener?.onSeatUpdate(seatId, video, isZoomable, isBigger, cloudGame, disableClickOnMic)
    }

    override fun parseExtraProps(tObj: JSONObject) {
        // Only keys present in the object change anything. asHost and asGuest updates send no
        // notification. Any of video, zoomable or bigger triggers one observer and one listener
        // call; for example {"zoomable":"1"} sets isZoomable to true and notifies each once.
        super.parseExtraProps(tObj)
        if (tObj.has(PROP_AS_HOST)) {
            isAsHost = DyUtils.parseBoolean(tObj.optString(PROP_AS_HOST, "0"), false)
        }
        if (tObj.has(PROP_AS_GUEST)) {
            isAsGuest = DyUtils.parseBoolean(tObj.optString(PROP_AS_GUEST, "1"), true)
        }
        var changed = false
        if (tObj.has("video")) {
            video = tObj.optInt("video", 0)
            changed = true
        }
        if (tObj.has(PROP_ZOOM)) {
            isZoomable = DyUtils.parseBoolean(tObj.optString(PROP_ZOOM, "0"), false)
            changed = true
        }
        if (tObj.has(PROP_BIGGER)) {
            isBigger = DyUtils.parseBoolean(tObj.optString(PROP_BIGGER, "0"), false)
            changed = true
        }
        if (changed) {
            dyContext.seatPropsObserver.updateSeatProps(seatId, video, isZoomable, isBigger, cloudGame, disableClickOnMic)
            listener?.onSeatUpdate(seatId, video, isZoomable, isBigger, cloudGame, disableClickOnMic)
        }
        val streamJson = tObj.optJSONObject("stream")
        if (streamJson != null) {
            streamInfo = FpsInfo(streamJson)
        }
    }

    override fun isVideoBlocked(): Boolean {
        // A missing user counts as blocked; otherwise video is blocked unless it is both allowed
        // and open.
        if (user?.isProomAllowVideo() != true) {
            return true
        }
        return user?.isProomOpenVideo() != true
    }

    override fun asBaseView(): DyBaseView {
        return this
    }

    override fun createChildView(jObj: JSONObject): DyBaseView? {
        // Typed children are kept in their fields and added to children; a later state of the same
        // type replaces the field. Other kinds are returned without being recorded here.
        val child = super.createChildView(jObj)
        if (child is DySeatVideoView) {
            videoView = child
            child.setVisible(isFull)
            // The seat id is applied now in case props were parsed before this child existed.
            videoView?.setSeatId(seatId)
            children.add(child)
        }
        if (child is DySeatAudioView) {
            audioView = child
            children.add(child)
        }
        if (child is DySeatEmptyView) {
            emptyView = child
            children.add(child)
        }
        return child
    }

    override fun getUsign(): String? {
        return user?.relay?.usign
    }

    override fun getSn(): String? {
        return user?.sn
    }

    override fun isAudioBlocked(): Boolean {
        if (user?.isProomAllowAudio() != true) {
            return true
        }
        return user?.isProomOpenAudio() != true
    }

    override fun parseChildren(jsonObj: JSONObject) {
        // The seat's state children under prop.states are built before the generic children are
        // parsed.
        val statesJson = jsonObj.optJSONObject("prop")?.optJSONObject("states")
        if (statesJson != null) {
            parseStates(statesJson)
        }
        super.parseChildren(jsonObj)
    }

    override fun getMode(): String {
        // Returns "" when there is no user or the user has no mode.
        return user?.mode ?: ""
    }

    override fun getPullUrl(): String? {
        return user?.cdn_stream?.pull_url
    }

    fun setRootView(rootView: DyBaseView, audioAnimViews: List<DyAudioAnimView>) {
        this.rootView = rootView
        fallbackViews = audioAnimViews
        // The identity check keeps repeated calls with the same root view from adding it twice;
        // fallbackViews is replaced on every call.
        if (children.none { it === rootView }) {
            children.add(rootView)
        }
    }

    fun setAudioAllowed(hasPermission: Boolean) {
        // Uses the same deduplicated fan-out as setSpeaking.
        for (dyAudioAnimView in collectAudioAnims()) {
            dyAudioAnimView.setAudioAllowed(hasPermission)
        }
    }

    companion object {
        private const val PROP_SEAT_INFO = "seatInfo"
        private const val PROP_AS_HOST = "asHost"
        private const val PROP_AS_GUEST = "asGuest"
        private const val PROP_ZOOM = "zoomable"
        private const val PROP_BIGGER = "bigger"
        private const val PROP_CLOUDGAME = "cloudGame"
        private const val PROP_TARGETID = "targetId"
        private const val PROP_DISABLE_CLICK_ON_MIC = "disableClickOnMic"
        private const val CHILD_EMPTY = "empty"
        private const val CHILD_AUDIO = "audio"
    }
}
