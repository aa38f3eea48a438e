/*
 * Hosts the live room's H5 web-app plugin layer and passes nearly every call to one H5WatchGroup
 * that lives as long as the fragment. Callbacks from the web page arrive through mH5Listener and
 * go to a Listener found on a parent fragment or the activity, sometimes after a hop onto a
 * coroutine. onViewCreated has to bind the views and set every group listener before the first
 * resume(false). It then starts collectors on the view lifecycle scope for render areas, push
 * messages, view actions, dynamic-view events and PK state. createTime from onCreate and syncTime
 * from the sync pulls together drive the page-completion metric.
 */
package com.bralefen.detail.watch.live.biz.h5

import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.bralefen.R
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatWebAppChange
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.view.ScrollController
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.biz.NativeViewClick
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.h5.dy.DyViewHolder
import com.bralefen.detail.watch.live.biz.h5.dy.ViewActionHolder
import com.bralefen.detail.watch.live.biz.h5.giftplatform.H5GiftPlatform
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import com.bralefen.detail.watch.live.biz.h5.pkmethods.MultiPkMethodsDispatcher
import com.bralefen.detail.watch.live.biz.h5.pkmethods.ShowGiftBean
import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.h5plugin.H5Listener
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.bean.JSBridgeBean
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.bean.PlayVideoData
import com.bralefen.h5plugin.bean.WebAppData
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean
import com.bralefen.h5plugin.info.NativeViewInfo
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.kotlin.extension.visible
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.manager.PreferenceManager
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.views.H5PluginWebView
import com.prinono.zego.bean.H5WanBean
import com.prinono.zego.bean.RoomH5Bean
import com.prinono.zego.manager.ChangeLayoutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

@StabilityInferred(parameters = 0)
class H5PluginFragment : Fragment(), WatchMoreDialogListener {
    @Volatile
    private var viewScope: CoroutineScope? = null

    /**
     * Created with the fragment rather than the view, so it outlives a view recreation until
     * onDestroy releases it.
     */
    internal val h5WatchGroup = H5WatchGroup()

    /**
     * Resolved on first use and then cached, including a null result, so with no implementer
     * onNativeViewInfo silently drops every info.
     */
    private val nativeViewInfoDispatcher by lazy {
        findParentListener<NativeViewInfoDispatcher>()
    }

    /**
     * Lazily resolved once; a null result is cached, and since every use goes through ?. each
     * forwarded call then becomes a no-op.
     */
    internal val listener by lazy {
        findParentListener<Listener>()
    }

    /**
     * requireArguments throws without arguments and !! throws if the key is absent; newInstance
     * always stores this key.
     */
    private val liveWatch by lazy {
        BundleCompat.getParcelable(requireArguments(), KEY_LIVE_WATCH, LiveWatch::class.java)!!
    }

    /**
     * Null when no parent or activity offers a GetRenderAreaHolder, and then both
     * getRenderAreaRect and handleRenderArea fall back to no rect.
     */
    private val renderAreaHolder by lazy {
        val holder = findParentListener<GetRenderAreaHolder>()
        holder?.getRenderAreaHolder()
    }

    private val isLandVideo by lazy { arguments?.getBoolean(KEY_IS_LAND_VIDEO) ?: false }

    /**
     * The adapter handed to h5WatchGroup.setH5Listener; most methods forward straight to listener,
     * and a few first switch to a coroutine or route elsewhere.
     */
    private val mH5Listener = object : H5Listener {
        override fun getH5Url(): String? {
            return listener?.getH5Url()
        }

        override fun onHotAreasChanged(hotList: ArrayList<Rect>?) {
            listener?.onHotAreasChanged(hotList)
        }

        override fun onPlayVideo(webView: WebView?, callback: String?, data: PlayVideoData?) {
            listener?.onPlayVideo(webView, callback, data)
        }

        override fun onChatText(chatText: BaseChatText?) {
            listener?.onChatText(chatText)
        }

        // Reads only the current value of the render-area state, returning null unless that value
        // is a RoomRenderArea.
        override fun getRenderAreaRect(): Rect? {
            val holder = renderAreaHolder
            val renderArea = holder?.renderAreaState?.value
            return (renderArea as? RoomRenderArea)?.adjustedRect
        }

        override fun onDismiss() {
        }

        override fun playPag(playPag: PlayPagData) {
            // Launched on the fragment's lifecycleScope, so the listener runs on the main thread
            // after the bridge call has returned and is skipped once the fragment is destroyed.
            lifecycleScope.launch {
                listener?.onPlayPag(playPag)
            }
        }

        override fun onBottomChanged(method: String?, callback: String?, bottom: Int) {
            listener?.onBottomChanged(method, callback, bottom)
        }

        override fun onDisableChanged(disable: Boolean) {
            listener?.onDisableChanged(disable)
        }

        override fun setHorizontalScrollDisabled(disabled: Boolean) {
            // Uses the view scope rather than lifecycleScope, so after onDestroyView the call
            // returns here; Dispatchers.Main puts the listener call on the main thread.
            val scope = viewScope ?: return
            scope.launch(Dispatchers.Main) {
                listener?.onHorizontalScrollDisabled(disabled)
            }
        }

        override fun onRoomViewsEvent(liveRoomViewsEvent: LiveRoomViewsEvent) {
            listener?.onRoomViewsEvent(liveRoomViewsEvent)
        }

        override fun onWebViewReady(webView: H5PluginWebView?) {
            listener?.onWebViewReady(webView)
        }

        override fun onPageShow() {
            listener?.onPageShow()
        }

        override fun onPageRefresh() {
            listener?.onPageRefresh()
        }

        override fun onPageHide() {
            listener?.onPageHide()
        }

        override fun moveH5LayerToIndex(name: String, index: Int) {
            // Only the index reaches the listener; the layer name is not passed on.
            lifecycleScope.launch {
                listener?.onLayerIndexChanged(index)
            }
        }

        override fun setClear(clear: Boolean) {
        }

        // Reports the h5_page_completion_new event with the page's arguments as tags plus two
        // durations, and reports nothing unless both createTime and syncTime have been set; any
        // exception is swallowed.
        override fun onPageCompletion(args: JSONObject) {
            try {
                // optString with a "" default turns non-string values into text and lets missing
                // or empty values be skipped by the isNotEmpty check.
                val pageCompletionExtra = mutableMapOf<String, String>()
                args.keys().forEach {
                    val value = args.optString(it, "")
                    if (value.isNotEmpty()) {
                        pageCompletionExtra[it] = value
                    }
                }
                // Zero marks "not yet set": createTime stays 0 before onCreate and syncTime stays
                // 0 until a sync pull, and either one returns without reporting.
                val createTime = createTime
                if (createTime <= 0) {
                    return
                }
                val syncTime = syncTime
                if (syncTime <= 0) {
                    return
                }
                // Assigned after the copy loop, so a page argument with the same key is
                // overwritten by this fixed value.
                pageCompletionExtra["enterType"] = "滑动"
                // Example: created at 1000 ms, synced at 1500 ms, completion at 2300 ms gives
                // duration 1300 and durationFromLoad 800; elapsedRealtime is monotonic, so
                // wall-clock changes don't skew either value.
                val duration = SystemClock.elapsedRealtime() - createTime
                val durationFromLoad = SystemClock.elapsedRealtime() - syncTime
                val metricData = mapOf<String, Double>(
                    "duration" to duration.toDouble(),
                    "durationFromLoad" to durationFromLoad.toDouble()
                )
                ReportManager.report(
                    "h5_page_completion_new",
                    pageCompletionExtra,
                    metricData
                )
            } catch (e: Exception) {
            }
        }

        // The comment-game listener is looked up once through the lazy below, and calls are
        // dropped when none exists.
        override fun callCommentGame(method: String?, callback: String?, params: JSONObject?) {
            getCommentGameListener()?.onCommentGameCall(method, callback, params)
        }

        override fun updateSwitches(map: HashMap<String, Boolean>) {
        }

        override fun changeLayout(method: String, callback: String, map: HashMap<String, String>) {
            // Only the map goes to ChangeLayoutManager; method and callback are not passed on, and
            // results go through a ChangeLayoutListener bound to this fragment.
            ChangeLayoutManager.instance.getLayout(map, ChangeLayoutListener(this@H5PluginFragment))
        }

        override fun onPageLoaded() {
            listener?.onPageLoaded()
        }

        override fun onNativeViewInfo(nativeViewInfo: NativeViewInfo) {
            nativeViewInfoDispatcher?.dispatchNativeViewInfo(nativeViewInfo)
        }

        override fun onEnableChanged(enable: Boolean) {
            listener?.onEnableChanged(enable)
        }

        override fun openScheme(scheme: String?) {
        }

        // The property's default JVM getter would be getCommentGameListener, which clashes with
        // the function below, so the getter is renamed.
        @get:JvmName("commentGameListenerValue")
        private val commentGameListener by lazy {
            findParentListener<H5CommentGameListener>()
        }

        private fun getCommentGameListener(): H5CommentGameListener? {
            return commentGameListener
        }
    }

    fun bindWatchItem(v: View?, bean: WebAppWatchLiveItemBean?) {
        h5WatchGroup.onWebAppItemClick(v, bean)
    }

    fun unbindWatchItem() {
        // No step of this tree's H5WatchGroup does this.
    }

    /**
     * Removing a key's data maps to the group's popup-dismiss handling for that key.
     */
    fun removeKeyData(key: String?) {
        h5WatchGroup.onPopupDismiss(key)
    }

    fun clearGroup() {
        h5WatchGroup.clearPlugin()
    }

    fun updateData(addData: Boolean, result: String?) {
        // No step of this tree's H5WatchGroup does this.
    }

    fun loadWebApp(mWebAppData: WebAppData) {
        h5WatchGroup.updateWebAppData(mWebAppData)
    }

    /**
     * Only DyLayoutOverEvent causes a re-pull and other events are ignored; a null flow means
     * nothing is collected.
     */
    private fun handleDyView(lifecycleScope: LifecycleCoroutineScope, dyViewFlow: SharedFlow<DyViewEvent>?) {
        repeatOnResumed(Lifecycle.State.CREATED) {
            dyViewFlow?.collect { event ->
                if (event == DyViewEvent.DyLayoutOverEvent) pullInfo()
            }
        }
    }

    /**
     * Starts three collectors on the given scope; all run until that scope ends, and only the job
     * of the pull collector is returned.
     */
    private fun handleH5WatchGroupState(
        lifecycleScope: LifecycleCoroutineScope,
        watchGroupDispatcher: H5WatchGroupListenerDispatcher
    ): Job {
        lifecycleScope.launch {
            watchGroupDispatcher.giftPlatformFlow.collect { giftPlatform ->
                listener?.onGiftPlatformChanged(giftPlatform)
            }
        }
        lifecycleScope.launch {
            // Each emission is a pair that is destructured into the JSON payload and the flag
            // saying whether a click caused it.
            watchGroupDispatcher.jsonDataFlow.collect { (jsonData: JSONObject, handleByClick: Boolean) ->
                listener?.onJsonData(jsonData, handleByClick)
            }
        }
        return lifecycleScope.launch {
            watchGroupDispatcher.pullFlow.collect {
                pullInfo()
            }
        }
    }

    /**
     * If no parent or activity exposes a PushFlowHolder, the block returns without collecting; the
     * cast after the filter always succeeds because only ChatWebAppChange passes.
     */
    private fun handleMessageChannel(lifecycleScope: LifecycleCoroutineScope) {
        repeatOnResumed(Lifecycle.State.CREATED) {
            val pushFlow = findParentListener<PushFlowHolder>()?.getPushFlow() ?: return@repeatOnResumed
            pushFlow.filter {
                it is ChatWebAppChange
            }.collect { message ->
                handleChatWebAppChange(message as ChatWebAppChange)
            }
        }
    }

    private fun handleViewAction(lifecycleScope: LifecycleCoroutineScope) {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // The collector is rebuilt each time the block runs and is bound to this fragment;
            // without a ViewActionHolder nothing is collected.
            val viewAction = findParentListener<ViewActionHolder>()?.viewActions ?: return@repeatOnResumed
            viewAction.collect(ViewActionCollector(this@H5PluginFragment))
        }
    }

    /**
     * The JS hook passed to createDispatcher; it handles only allowLink and linkNativeBtn, and any
     * other method, or a null or empty one, does nothing.
     */
    private fun handleJsCallback(method: String?, callback: String?, params: JSONObject?) {
        if (method.isNullOrEmpty()) {
            return
        }
        if (method == "allowLink") {
            // allowLink is answered only once the plugin is ready, with no callback id and the
            // listener's isAllowLink, which is false when there is no listener.
            if (h5WatchGroup.isPluginReady()) {
                try {
                    val allowLink = JSONObject()
                    allowLink.put("allowLink", listener?.isAllowLink() ?: false)
                    h5WatchGroup.sendToH5("allowLink", null, JSBridgeUtil.buildResult(0, "", allowLink))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return
        }

        if (method == "linkNativeBtn") {
            try {
                val feed = findParentListener<LiveFeedContainer>()?.getLiveFeed()
                val author = listener?.getAuchorBean()
                // The privilege is reported only when both the anchor and the feed are known; any
                // exception from this lookup is swallowed.
                if (author != null && feed != null) {
                    listener?.onLinkPrivilegeChanged(author.charm_linked, feed.allLink())
                }
            } catch (e: Exception) {
            }
            return
        }
    }

    private fun pullInfo() {
        // The page pulls the room's web apps again.
        h5WatchGroup.resume(true)
    }

    internal fun applyRect(rect: Rect?) {
        h5WatchGroup.updateRect(rect)
    }

    fun sendCallback(method: String?, callback: String?, result: JSONObject?) {
        h5WatchGroup.sendToH5(method, callback, result)
    }

    /**
     * Implemented by a parent fragment or the activity and found by findParentListener; the
     * fragment pushes page and PK events to it and asks it for room state such as the uid, the
     * anchor and link permission.
     */
    interface Listener {
        fun onShowGift(showGiftBean: ShowGiftBean)
        fun onBottomChanged(method: String?, callback: String?, bottom: Int)
        fun onAnchorChanged(auchorBean: AuchorBean)
        fun onRoomViewsEvent(liveRoomViewsEvent: LiveRoomViewsEvent)
        fun onPageRefresh()
        fun onPlayVideo(webView: WebView?, callback: String?, data: PlayVideoData?)
        fun onPageShow()
        fun onPageHide()
        fun onEnableChanged(enable: Boolean)
        fun onDisableChanged(disable: Boolean)
        fun onGiftPlatformChanged(it: H5GiftPlatform?)
        fun onPkReset()
        fun onUiControlChanged(h5UiControl: H5UiControl)
        fun onMultiPkChanged(isMultiPk: Boolean)
        fun onJsonData(jsonData: JSONObject, handleByClick: Boolean)
        fun getDyViewFlow(): SharedFlow<DyViewEvent>?
        fun onLinkPrivilegeChanged(hadLianMaiPrivilege: Boolean, allLink: Boolean)
        fun isProom(): Boolean
        fun isAllowLink(): Boolean
        fun getAuchorBean(): AuchorBean?
        fun isLinking(): Boolean
        fun onPlayPag(playPag: PlayPagData)
        fun onHotAreasChanged(hotList: ArrayList<Rect>?)
        fun getH5Url(): String?
        fun onJsBridgeCall(jsBridgeBean: JSBridgeBean)
        fun getCurrentUid(): String?
        fun onHorizontalScrollDisabled(disabled: Boolean)
        fun onShowLinkBtn(showLink: Boolean)
        fun onSupportLinkChanged(supportLink: Boolean)
        fun onLayerIndexChanged(index: Int)
        fun onWebViewReady(webView: H5PluginWebView?)
        fun onConfigUpdate(config: String, params: JSONObject?)
        fun onPageLoaded()
        fun onChatText(chatText: BaseChatText?)
    }

    fun handleChatWebAppChange(chatWebAppChange: ChatWebAppChange) {
        // Example: in a proom with type 105 the current uid is passed, or "" if unknown; any other
        // type, a non-proom room or a missing listener (so isProom() == true is false) passes
        // null.
        if (listener?.isProom() == true && chatWebAppChange.type == 105) {
            val currentUid = listener?.getCurrentUid() ?: ""
            h5WatchGroup.onChatWebAppChange(chatWebAppChange, currentUid)
        } else {
            h5WatchGroup.onChatWebAppChange(chatWebAppChange, null)
        }
    }

    fun sendIntimacy(intimacyToH5JSON: JSONObject) {
        h5WatchGroup.sendMessage(intimacyToH5JSON)
    }

    fun sendSizeEvent(event: String?, width: Int, height: Int) {
        h5WatchGroup.updateDimension(event, width, height)
    }

    fun syncPullMsg(h5WanBean: H5WanBean) {
        // syncTime is stamped when the call arrives, not when it is delivered; withResumed
        // suspends until the fragment is RESUMED, and the wait is cancelled if the fragment is
        // destroyed first.
        syncTime = SystemClock.elapsedRealtime()
        lifecycleScope.launch {
            lifecycle.withResumed {
                h5WatchGroup.onLinkSyncPull(h5WanBean)
            }
        }
    }

    fun syncPullRoomH5(roomH5Bean: RoomH5Bean) {
        // Same timing rule as syncPullMsg: stamp now, and hand the room bean to the group only
        // once resumed.
        syncTime = SystemClock.elapsedRealtime()
        lifecycleScope.launch {
            lifecycle.withResumed {
                h5WatchGroup.onRoomH5Bean(roomH5Bean)
            }
        }
    }

    fun clearKey(key: String?) {
        h5WatchGroup.onPopupShow(key)
    }

    fun notifyWatchGroup(relateid: String?, uid: String?, showDialog: Boolean) {
        // Dropped while the dispatcher is null, which is before onViewCreated or when no
        // SyncDataFlowHolder was found.
        watchGroupDispatcher?.clickKnight(relateid, uid, showDialog)
    }

    override fun onWatchMoreShow() {
        // No step of this tree's H5WatchGroup does this.
    }

    companion object {
        /**
         * Lets outside code run the private re-pull.
         */
        fun triggerPull(fragment: H5PluginFragment) = fragment.pullInfo()

        /**
         * The only place the arguments are built; liveWatch relies on KEY_LIVE_WATCH being
         * present.
         */
        fun newInstance(isLandVideo: Boolean, liveWatch: LiveWatch): H5PluginFragment {
            val fragment = H5PluginFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_IS_LAND_VIDEO, isLandVideo)
            bundle.putParcelable(KEY_LIVE_WATCH, liveWatch)
            fragment.arguments = bundle
            return fragment
        }

        private const val KEY_IS_LAND_VIDEO = "key_is_land_video"

        private const val KEY_LIVE_WATCH = "key_live_watch"
    }

    private var createTime: Long = 0

    private var syncTime: Long = 0

    private var rootView: View? = null

    /**
     * Set only in onViewCreated and only when a SyncDataFlowHolder exists; a later view recreation
     * assigns it again.
     */
    private var watchGroupDispatcher: H5WatchGroupListenerDispatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restamped on every onCreate, so the completion duration counts from the latest creation.
        createTime = SystemClock.elapsedRealtime()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_h5_plugin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set first so that bridge callbacks arriving during setup can already reach
        // setHorizontalScrollDisabled.
        viewScope = viewLifecycleOwner.lifecycleScope
        rootView = view.findViewById(R.id.h5_plugin_root)
        rootView?.visible()

        handleRenderArea()

        // Views and every listener are attached before resume(false) below, so the group starts
        // with its callbacks in place.
        h5WatchGroup.bindViews(requireActivity(), view as ViewGroup)
        h5WatchGroup.setH5Listener(mH5Listener)
        h5WatchGroup.setWatchGroupCallback(findParentListener<H5WatchGroup.H5WatchGroupCallback>())
        h5WatchGroup.setStatusListener(findParentListener<H5WatchGroup.H5StatusListener>())
        h5WatchGroup.setExternalGiftListener(findParentListener<H5WatchGroup.H5ExternalGiftSequenceListener>())
        h5WatchGroup.setProomActionCallback(findParentListener<H5PluginManager.ProomActionCallback>())
        h5WatchGroup.setViewsFrameHelper(findParentListener<GetViewsFrameHelper>())
        val h5DataFlowHolder = findParentListener<SyncDataFlowHolder>()
        // This local is the PK-methods dispatcher and shadows the field of the same name; the
        // field is assigned only through this.watchGroupDispatcher.
        val watchGroupDispatcher = MultiPkMethodsDispatcher(
            { listener?.onShowGift(it) },
            { listener?.onAnchorChanged(it) },
        )
        // PK state collection starts whether or not a sync data holder exists.
        handlePkState(viewLifecycleOwner.lifecycleScope, watchGroupDispatcher)
        if (h5DataFlowHolder != null) {
            val dyViewHolder = findParentListener<DyViewHolder>()
            // The lambdas let the dispatcher push sync strings to the plugin (JSONObject throws
            // JSONException on text that is not valid JSON), route JS calls to handleJsCallback,
            // and forward bridge and config calls to the listener.
            this.watchGroupDispatcher = createDispatcher(
                activity,
                liveWatch.relateId,
                listener?.getCurrentUid() ?: "",
                liveWatch.authorId,
                h5DataFlowHolder,
                watchGroupDispatcher,
                dyViewHolder,
                viewLifecycleOwner.lifecycleScope,
                { newSync -> h5WatchGroup.sendPluginMessage(JSONObject(newSync)) },
                { method, callback, params -> handleJsCallback(method, callback, params) },
                { jsBridge -> listener?.onJsBridgeCall(jsBridge) },
                { config, params -> listener?.onConfigUpdate(config, params) }
            )
            handleH5WatchGroupState(viewLifecycleOwner.lifecycleScope, this.watchGroupDispatcher!!)
            h5WatchGroup.setWatchGroupListener(this.watchGroupDispatcher)
        }
        // The scroll controller is wired only when the manager reports scroll views as enabled.
        if (H5PluginManager.isScrollViewEnabled()) {
            h5WatchGroup.setScrollController(findParentListener<ScrollController>())
        }
        h5WatchGroup.resume(false)

        // Waits for the fragment to reach RESUMED before binding the feed, is cancelled if the
        // view goes first, and skips binding when no LiveFeedContainer returns a feed.
        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.withResumed {
                val feed = findParentListener<LiveFeedContainer>()?.getLiveFeed() ?: return@withResumed
                bindFeed(feed)
            }
        }

        // run passes the view's lifecycleScope as this to each handler.
        viewLifecycleOwner.lifecycleScope.run {
            handleMessageChannel(this)
            handleViewAction(this)
            handleDyView(this, listener?.getDyViewFlow())
        }
    }

    /**
     * Forwards UI control, PK reset and multi-PK game status to the listener; all three collectors
     * end with the given scope, and only the game-status job is returned.
     */
    private fun handlePkState(
        lifecycleScope: LifecycleCoroutineScope,
        dispatcher: MultiPkMethodsDispatcher
    ): Job {
        lifecycleScope.launch {
            dispatcher.uiControlFlow.collect {
                listener?.onUiControlChanged(it)
            }
        }
        lifecycleScope.launch {
            dispatcher.events.collect {
                listener?.onPkReset()
            }
        }
        return lifecycleScope.launch {
            dispatcher.gameStatusFlow.collect {
                listener?.onMultiPkChanged(it)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        h5WatchGroup.onStart()
    }

    override fun onResume() {
        super.onResume()
        h5WatchGroup.onResume()
    }

    override fun onPause() {
        super.onPause()
        h5WatchGroup.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The group is released here rather than in onDestroyView because it lives as long as the
        // fragment; the proom callback is cleared after release.
        h5WatchGroup.release()
        h5WatchGroup.setProomActionCallback(null)
    }

    override fun onDestroyView() {
        // Cleared before super so setHorizontalScrollDisabled stops launching into a scope that is
        // being torn down.
        viewScope = null
        super.onDestroyView()
    }

    fun refreshGroup() {
        h5WatchGroup.hideUserSelect()
    }

    fun resetGroup() {
        h5WatchGroup.resetState()
    }

    fun notifyWatchChanged() {
        // No step of this tree's H5WatchGroup does this.
    }

    fun stopGroup() {
        h5WatchGroup.stopPlugin()
    }

    fun isGroupShowing(): Boolean {
        return h5WatchGroup.isShowing()
    }

    private fun handleRenderArea() {
        // Every emitted render area updates the group's rect, and an area that is not a
        // RoomRenderArea clears it to null.
        repeatOnResumed(Lifecycle.State.CREATED) {
            val renderAreaFlow = renderAreaHolder?.renderAreaState ?: return@repeatOnResumed
            renderAreaFlow.collect { renderArea ->
                applyRect((renderArea as? RoomRenderArea)?.adjustedRect)
            }
        }
    }

    fun closeGroup() {
        // No step of this tree's H5WatchGroup does this.
    }

    fun bindWebViewCallback() {
        // Resolves through the same parent-then-activity lookup. It passes null if nobody
        // implements ValueCallback.
        // No step of this tree's H5WatchGroup does this.
    }

    override fun canWatchMore(): Boolean {
        // The watch-more dialog may show play only when the group reports it can.
        return h5WatchGroup.canShowPlay()
    }

    fun setTxQuality(txQuality: Int) {
        h5WatchGroup.setMode(txQuality)
    }

    fun setRecording(record: Boolean) {
        // No step of this tree's H5WatchGroup does this.
    }

    fun updateCountDown(countDownId: String?, total: Long) {
        h5WatchGroup.sendTimedEvent(countDownId, total)
    }

    /**
     * Example: a click with key "k" and callback "cb" sends buildResult(0, "", {"key":"k"}) with
     * "cb" as both method and callback.
     */
    fun onNativeClick(nativeClick: NativeViewClick) {
        val result = JSONObject()
        result.put("key", nativeClick.key)
        sendCallback(nativeClick.callback, nativeClick.callback, JSBridgeUtil.buildResult(0, "", result))
    }

    fun setGroupVisible(show: Boolean) {
        h5WatchGroup.setVisible(show)
    }

    /**
     * Example: not clear, link button wanted, logged in, not linking and plugin ready gives true;
     * any one failing gives false, and a missing listener counts as not linking.
     */
    fun updateLinkBtn(isClear: Boolean, isShowLinkBtn: Boolean) {
        val allowLink: Boolean
        val group = h5WatchGroup.isPluginReady()
        val isLinking = listener?.isLinking() == true
        if (!isClear && isShowLinkBtn && UserUtilsLite.isLogin() && !isLinking && group) {
            listener?.onShowLinkBtn(true)
            allowLink = true
        } else {
            listener?.onShowLinkBtn(false)
            allowLink = false
        }
        // The listener hears the same value first as the link button's visibility and then as link
        // support; the page gets it only when the plugin is ready.
        listener?.onSupportLinkChanged(allowLink)
        try {
            if (h5WatchGroup.isPluginReady()) {
                val result = JSONObject()
                result.put("allowLink", allowLink)
                h5WatchGroup.sendToH5("allowLink", null, JSBridgeUtil.buildResult(0, "", result))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendLinkNativeBtn() {
        // Sends nothing until the plugin is ready; the payload always marks the viewer as not the
        // author.
        if (h5WatchGroup.isPluginReady()) {
            try {
                val picture = JSONObject()
                picture.put("uid", UserUtilsLite.getUserId())
                picture.put("liveId", liveWatch.relateId)
                picture.put("isAuthor", false)
                h5WatchGroup.sendToH5("linkNativeBtn", null, JSBridgeUtil.buildResult(0, "", picture))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // The room's feed: the anchor, the live and whether comments are open; then the plugin starts.
    internal fun bindFeed(feed: LiveFeed) {
        // The last flag is the inverse of isPrivacy, so a private feed passes false; resume(false)
        // then runs again with the live info set.
        h5WatchGroup.setLiveInfo(UserUtils.getMyAuthor(), feed.author, feed.relateid, feed.publicroom, !feed.isPrivacy())
        h5WatchGroup.resume(false)
    }

    // A click on the sound-effect entry: no step of this tree's H5WatchGroup answers it.
    internal fun releaseGroup() {
    }

    fun sendResult(result: JSONObject?) {
        h5WatchGroup.sendMessage(result)
    }
}

/**
 * Finds the nearest parent fragment implementing [T], falling back to the hosting activity.
 */
private inline fun <reified T> Fragment.findParentListener(): T? {
    // Walks up the parent-fragment chain and stops at the nearest match, so a matching parent wins
    // over a matching grandparent or the activity; if no fragment matches, the activity is tried
    // and null is returned when it doesn't match either.
    var parent = parentFragment
    while (parent != null && parent !is T) {
        parent = parent.parentFragment
    }
    return parent as? T ?: activity as? T
}
