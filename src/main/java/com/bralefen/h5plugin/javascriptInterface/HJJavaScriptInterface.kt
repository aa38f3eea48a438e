/*
 * Exposes native actions to a web page running in a WebView. Most @JavascriptInterface methods
 * take a JSON envelope of the form {"method","callback","params"}, read params, and hand the
 * request on to the host through javaScriptCallback, onto the EventBus, or to a manager object.
 * Replies to the page go through jsCallback.callbackJS, using the page's callback name and a
 * result from JSBridgeUtil. These methods run on the WebView's bridge thread, so some host calls
 * are moved to the main thread with GlobalScope.launch(Dispatchers.Main), while others are made
 * directly. The instance keeps a little state between calls: the end-link callback name,
 * videoDuration, and the game platform page bridge. destroy releases the game page bridge and the
 * buff listener.
 */
package com.bralefen.h5plugin.javascriptInterface

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.bean.CreateAuthorBeanHelper
import com.bralefen.chip.ChipGiftBean
import com.bralefen.chip.H5FallingInfo
import com.bralefen.detail.Comment.block.H5ActivityAreaBlock
import com.bralefen.detail.manager.game.CocosBilliardsCoordinator
import com.bralefen.detail.manager.game.platformv2.GamePlatformPageBridge
import com.bralefen.detail.manager.game.platformv2.GamePlatformRoomCoordinator
import com.bralefen.dispatch.CloseLiveEvent
import com.bralefen.env.AppEnvLite
import com.bralefen.event.EnterPkModeBean
import com.bralefen.event.ExitPkModeBean
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.event.MoveLayerToIndex
import com.bralefen.giftnew.manager.UserBuffManager
import com.bralefen.guard.model.GuardH5SaveCallbackBusBean
import com.bralefen.guard.model.GuardH5SetFightStatusBusBean
import com.bralefen.guard.model.GuardH5ShowFightDialogBusBean
import com.bralefen.h5plugin.H5PluginListener
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.bottom.BottomNativeBtn
import com.bralefen.h5plugin.info.NativeViewInfo
import com.bralefen.h5plugin.info.NativeViewItemFrameInfo
import com.bralefen.h5plugin.info.NativeViewItemInfo
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.home.bean.JsCloseActivityBean
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpError
import com.bralefen.network.Request.FileRequestListener
import com.bralefen.ppio.PreDownloadFileRequest
import com.bralefen.proom.ProomStateGetter
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.Logger
import com.bralefen.utils.ToastUtils
import com.prinono.zego.bean.audience.H5RoomInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

/**
 * javaScriptCallback receives the parsed host actions. Every use goes through ?., so a call that
 * arrives while it is null is dropped without an error.
 */
class HJJavaScriptInterface(var javaScriptCallback: HjJavaScriptCallback? = null) {

    // 持有一份callBack引用
    @Deprecated("use HjJavaScriptCallback")
    var jsCallback: HJJavaScriptCallBack? = null

    /**
     * When this is non-null, getRoomInfo hands the whole request to it and builds no reply of its
     * own. jsCallback above carries every other reply this class sends to the page.
     */
    @Deprecated("use HjJavaScriptCallback")
    var h5PluginListener: H5PluginListener? = null
    /**
     * Bridge for the game platform page. bindGamePlatformWebView attaches the WebView,
     * gamePlatformCommand feeds it raw messages, onGamePlatformPageStarted detaches its
     * coordinator, and destroy tears it down.
     */
    private val gamePlatformPage = GamePlatformPageBridge()
    /**
     * Captures jsCallback once at call time and returns when it or its activity is null. It then
     * moves to the UI thread, because bridge calls arrive on the WebView's background thread. The
     * generic flag is true from hjGameCommand and false from cocosBilliardsCommand, and each
     * branch passes payload and sink to CocosBilliardsCoordinator.dispatchPayload.
     */
    private fun dispatchCocosCommand(payload: String, generic: Boolean) {
        val callback = jsCallback ?: return
        val activity = callback.getActivity() ?: return
        activity.runOnUiThread {
            // The activity may finish between posting and running, so a finishing or destroyed
            // activity makes the command do nothing.
            if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
            // 回调时jsCallback已被替换则丢弃结果
            val sink: (String, JSONObject) -> Unit = { event, data ->
                if (jsCallback === callback) callback.callbackJS(event, data)
            }
            if (generic) {
                CocosBilliardsCoordinator.dispatchPayload(activity, payload, sink)
            } else {
                CocosBilliardsCoordinator.dispatchPayload(activity, payload, sink)
            }
        }
    }

    /**
     * The host calls this so gamePlatformPage has the WebView it works with.
     */
    fun bindGamePlatformWebView(webView: WebView) {
        gamePlatformPage.attachWebView(webView)
    }

    /**
     * Called by the host at the start of a page load. It detaches the game platform coordinator,
     * so the new page does not reuse the previous page's coordinator.
     */
    fun onGamePlatformPageStarted() {
        gamePlatformPage.detachCoordinator()
    }

    /**
     * Holds the callback name from onProomEndLinkCallBackH5 while the page has asked to be told
     * about end-link clicks, and null otherwise. While it is non-null, onProomEndLinkClick
     * notifies the page and reports the click as intercepted.
     */
    var onProomEndliveClickCallback: String? = null
    /**
     * Host side of the bridge. clearScreen2, closeLive2, disableFunctions, playPag2 and
     * onProomEndlink are launched on the main thread. setScrollDisabled2,
     * setHorizontalScrollDisabled2, moveLayerToIndex2, setNativeView2, updateLinkLayout,
     * reportPageCompletion and onLiveRoomViewsUpdated are called directly on the bridge thread.
     * onLiveRoomViewsUpdated has an empty default, so implementers may leave it out.
     */
    interface HjJavaScriptCallback {
        fun clearScreen2(clear: Boolean)
        fun closeLive2(scheme: String?)
        fun setHorizontalScrollDisabled2(disabled: Boolean)

        fun onProomEndlink()
        fun setScrollDisabled2(disable: Boolean)
        fun playPag2(playPag: PlayPagData)
        fun moveLayerToIndex2(name: String, index: Int)
        fun setNativeView2(info: NativeViewInfo)
        fun disableFunctions(map: HashMap<String, Boolean>)
        fun updateLinkLayout(method: String, callback: String, data: HashMap<String, String>)
        fun reportPageCompletion(params: JSONObject)
        fun notifyActivityEffectHidden()
        fun notifyActivityAreaRestored()
        fun onLiveRoomViewsUpdated(event: LiveRoomViewsEvent) {}
    }

    companion object {
        @JvmStatic
        var interfaceName: String = "android"
        const val TAG = "HJJavaScriptInterface"


        /**
         * log writes a message to the log file only when params.type equals this value. Any other
         * type, including the default 0 when type is absent, is ignored.
         */
        const val FILE_LOG = 1

        /**
         * Shared by all instances through the companion. Only this class can replace it.
         */
        var mLogger: Logger = Logger(TAG)
            private set
    }

    /**
     * Defers the error report through ThreadUtils.post. It reports only when both args and e are
     * present, and it leaves out the "exception" entry when the throwable has no message.
     */
    private fun reportApm(args: String?, e: Throwable?) {
        ThreadUtils.post(Runnable {
            if (args != null && e != null) {
                val error = HashMap<String, String>()
                error["args"] = args
                e.message?.let { error.put("exception", it) }
                ReportManager.reportEvent("js_call_native_error", error, null)
            }
        })
    }

    /**
     * Puts a "JSBridge_" prefix on page-supplied keys, so "theme" is stored as "JSBridge_theme".
     * setValue and getValue both go through this, so their keys always match.
     */
    @Synchronized
    private fun getJSKey(key: String): String {
        return "JSBridge_${key}"
    }

    /**
     * Always hands the host a non-null object. Null args become "{}", and either malformed JSON or
     * a missing params object yields an empty JSONObject. No error is reported to reportApm.
     */
    @JavascriptInterface
    fun H5PageCompletionReport(args: String?) {
        logMessage(TAG, "H5PageCompletionReport,args:$args")
        val params = runCatching<JSONObject> {
            JSONObject(args ?: "{}").optJSONObject("params")
        }.getOrNull() ?: JSONObject()
        javaScriptCallback?.reportPageCompletion(params)
    }

    /**
     * H5日志，type为FILE_LOG时写入日志文件
     */
    @JavascriptInterface
    fun log(args: String?) {
        var callback: String? = null
        "log--" + args
        try {


            // params is not null-checked. A missing params object makes optString throw
            // NullPointerException, which the catch below prints and reports.
            args?.let {
                val json = JSONObject(args)
                callback = json.optString("callback")
                val params = json.optJSONObject("params")
                val log = params.optString("logmsg")
                if (!TextUtils.isEmpty(log)) {
                    val logtype = params.optInt("type")
                    // Only FILE_LOG has a branch, so messages of any other type are read and then
                    // discarded.
                    when (logtype) {
                        FILE_LOG -> {
                            LogManager.getInstance().log(TAG, "H5-LOG: $log")
                        }

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }


    /**
     * Copies a local file into MediaStore under Pictures/bralefen. RELATIVE_PATH and IS_PENDING
     * need Android 10 (Q), which saveImage checks before calling. A missing source file, or a null
     * insert URI, returns without writing anything and without throwing.
     */
    internal fun saveImageToGallery(context: Context, filePath: String, mimeType: String?) {
        // A missing source file ends the save quietly. No exception reaches download, which
        // catches only thrown failures.
        val file = File(filePath)
        if (!file.exists()) {
            "文件不存在: $filePath"
            return
        }

        // The MIME type comes from getMimeType when a type is given, and falls back to JPEG
        // otherwise. IS_PENDING 1 keeps the new entry hidden from other apps until the bytes are
        // written.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE,  if(mimeType != null)  getMimeType(mimeType) else "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, 
                Environment.DIRECTORY_PICTURES  + "/bralefen")
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }

        val contentResolver = context.contentResolver
        val uri = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        )

        // A null insert URI skips both the copy and the publish. A null output stream skips only
        // the copy, and the entry is still marked as no longer pending.
        uri?.let { imageUri ->
            contentResolver.openOutputStream(imageUri)?.use { outputStream ->
                FileInputStream(file).use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            // The values are cleared first, so the update changes only IS_PENDING and does not
            // rewrite the name, type or path set at insert.
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            contentResolver.update(imageUri, contentValues, null, null)

            "保存成功: $imageUri"
        }
    }

    /**
     * The match ignores case, so "PNG" gives image/png. Anything unlisted, such as "bmp" or the
     * empty string saveImage passes when fileType is missing, becomes image/jpeg.
     */
    private  fun getMimeType(fileType: String): String {
        return when (fileType.lowercase()) {
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
    }


    /**
     * 保存图片到相册，仅支持Android 10及以上
     */
    @JavascriptInterface
    fun saveImage(args: String?) {
        LogManager.getInstance().log(TAG, "saveImage-JavascriptInterface-" + args)
        try {
            args?.let {
                // Below Android 10 the user sees a toast and the page gets no reply, because the
                // MediaStore path used by saveImageToGallery needs RELATIVE_PATH.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val json = JSONObject(args)
                    val callback = json.optString("callback")
                    val params = json.optJSONObject("params")
                    params?.let {
                        // optString returns "" for absent keys, so a missing name or type still
                        // produces a file name. For example, fileName "a" and fileType "png" give
                        // "a.png", and both missing give ".".
                        val url = it.optString("url")
                        val fileName = it.optString("fileName")
                        val fileType = it.optString("fileType")
                        // Rejecting separators keeps the download inside the H5 image cache
                        // directory. A name like "x/y" gets code 90000 with the invalid-name
                        // message and is never downloaded.
                        if (fileName.contains(File.separator) || fileType.contains(File.separator)) {
                            jsCallback?.callbackJS(
                                callback,
                                JSBridgeUtil.buildResult(
                                    90000,
                                    AppEnvLite.getContext().resources.getString(R.string.save_image_invalid_file_name),
                                    null
                                )
                            )
                        } else {
                            download(
                                callback,
                                url,
                                "$fileName.$fileType",
                                fileType
                            )
                        }
                    }
                } else
                    ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().resources.getString(R.string.save_image_unsupported_system))
            }



        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    // 先下载到缓存目录，再写入相册，完成后删除缓存文件
    fun download(callback: String?, url: String, fileName: String, fileType: String?) {
        // The download goes to a file in the H5 image cache directory. The same path is read back
        // for the gallery copy and deleted afterwards.
        val savePath =
            File(FileUtilsLite.getH5ImageCacheDir(), fileName).absolutePath
        PreDownloadFileRequest().setUrl(url)
            .setFilePath(savePath)
            .setListener(object : FileRequestListener<File> {
                // The downloaded File argument is not used. The copy reads from savePath, and
                // success is reported as code 0, while a thrown exception is reported as code
                // 90000.
                override fun onAsyncResponse(f: File?) {
                    try {
                        saveImageToGallery(
                            AppEnvLite.getContext(), savePath,
                             fileType
                        )
                        jsCallback?.callbackJS(
                            callback,
                            JSBridgeUtil.buildResult(
                                0,
                                AppEnvLite.getContext().resources.getString(R.string.save_image_success),
                                null
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        jsCallback?.callbackJS(
                            callback,
                            JSBridgeUtil.buildResult(
                                90000,
                                AppEnvLite.getContext().resources.getString(R.string.save_image_failed),
                                null
                            )
                        )
                    }
                    // The cache copy is removed after both success and failure, so nothing remains
                    // in the cache directory.
                    FileUtilsLite.deleteRecursive(savePath)
                }

                // Left empty. This listener acts only through onAsyncResponse and onFailure.
                override fun onResponse(response: File?) {
                }

                // On download failure the user sees a toast, any partial file is deleted, and the
                // page gets code 90000 with the same message.
                override fun onFailure(e: HttpError?) {
                    ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().resources.getString(R.string.save_image_download_failed))
                    FileUtilsLite.deleteRecursive(savePath)
                    jsCallback?.callbackJS(
                        callback, JSBridgeUtil.buildResult(
                            90000,
                            AppEnvLite.getContext().resources.getString(R.string.save_image_download_failed),
                            null
                        )
                    )

                }
            }).start()
    }

    /**
     * {"method":"getRoomInfo","callback":"callback","params":{}}
     * 获取直播间信息
     */
    @JavascriptInterface
    fun getRoomInfo(args: String?) {
        LogManager.getInstance().log(TAG, "getRoomInfo-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val callback = json.optString("callback")
                // With h5PluginListener set, the listener answers the page. Otherwise a room info
                // object is built here, with the same user bean as both author and user.
                if (h5PluginListener != null) {
                    h5PluginListener?.getRoomInfo(callback)
                } else {
                    val roomInfo = H5RoomInfo()

                    val userInfo = CreateAuthorBeanHelper.createFromUser(false)
                    roomInfo.authorInfo = userInfo
                    roomInfo.userInfo = userInfo
                    // The first livingType label is used only when the user is in a proom and the
                    // app is not the lite version. Every other case gets the second label.
                    if (ProomStateGetter.getInstance().isInProom() && !AppEnvLite.isLiteVersion())
                        roomInfo.livingType = "交友房"
                    else
                        roomInfo.livingType = "秀场"
                    // buildResultString gives JSON text, which is parsed back into a JSONObject
                    // because callbackJS takes an object.
                    val msg = JSBridgeUtil.buildResultString(0, null, roomInfo)
                    jsCallback?.callbackJS(callback, JSONObject(msg))
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }


    /**
     * {"method":"showToast","callback":"callback","params":{"msg":"","duration":0}}
     * 显示提示信息
     */
    @JavascriptInterface
    fun showToast(args: String?) {
        LogManager.getInstance().log(TAG, "showToast-" + args)
        try {  args?.let {
            val json = JSONObject(args)
            val callback = json.optString("callback")
            val params = json.optJSONObject("params")
            val msg = params?.optString("msg")
            // An empty or absent msg shows nothing. A duration of 0 or no duration shows a short
            // toast, and any other value, such as 1, shows a long one.
            if (!TextUtils.isEmpty(msg)) {
                if (params.optInt("duration", 0) == 0) {
                ToastUtils.showToast(AppEnvLite.getContext(), msg)
            } else
                ToastUtils.showLongToast(AppEnvLite.getContext(), msg, true)
            }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }

    }
    /**
     * The payload is a raw message, not the usual envelope. It goes to the game platform bridge
     * unparsed, with no catch here.
     */
    @JavascriptInterface
    fun gamePlatformCommand(payload: String) {
        gamePlatformPage.onRawMessage(payload)
    }
    /**
     * Returns its JSON synchronously as the JavaScript call's return value instead of through a
     * callback.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun gamePlatformCapabilities(): String =
        GamePlatformRoomCoordinator.platformInfoJson()
    /**
     * {"method":"setValue","callback":"callback","params":{"key":"key", "value":"value"}}
     * 持久化保存key对应的value
     */
    @JavascriptInterface
    fun setValue(args: String?) {
        LogManager.getInstance().log(TAG, "setValue-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val callback = json.optString("callback")
                val params = json.optJSONObject("params")
                // Without params these calls throw NullPointerException, which is caught and
                // reported. An empty key stores nothing, a missing value is stored as "", and no
                // reply is sent to the page.
                val key = params.optString("key")
                val value = params.optString("value")
                if (!TextUtils.isEmpty( key)) {
                    PreferenceManagerLite.setString(getJSKey(key), value)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }
    /**
     * {"method":"getValue","callback":"callback","params":{"key":"key"}}
     * 获取key对应的持久化value，不存在时返回90001
     */
    @JavascriptInterface
    fun getValue(args: String?) {
        LogManager.getInstance().log(TAG, "getValue-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val callback = json.optString("callback")
                val params = json.optJSONObject("params")

                // Both a non-empty callback name and a params object are needed. Without either,
                // or without a key, the call ends with no reply.
                if (!TextUtils.isEmpty( callback) && params != null) {
                    val key = params.optString("key")
                    if (!TextUtils.isEmpty(key)) {
                        val value =
                            PreferenceManagerLite.getString(getJSKey(key))
                        var data = JSONObject()
                        // A null value from preferences is answered with code 90001 and a data
                        // object holding only the key. A found value is answered with code 0 and
                        // both the key and the value.
                        if (value != null) {
                            data.put("key", key)
                            data.put("value", value)
                            jsCallback?.callbackJS(
                                callback,
                                JSBridgeUtil.buildResult(0, "", data)
                            )
                        } else {
                            data.put("key", key)
                            jsCallback?.callbackJS(
                                callback,
                                JSBridgeUtil.buildResult(90001, "value not found", data)
                            )
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }


    /**
    disableFunction()
     */
    @JavascriptInterface
    fun disableFunction(args: String?) {
        LogManager.getInstance().log(TAG, "disableFunction-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val params = json.optJSONObject("params")
                if (params != null) {
                    val dataMap = HashMap<String, Boolean>()
                    // Each key in params becomes a map entry. optBoolean turns values it cannot
                    // read as a boolean into false, so {"gift":"yes"} maps gift to false.
                    val iter = params.keys()
                    while (iter.hasNext()) {
                        var key = iter.next()
                        try {
                            dataMap[key] = params.optBoolean(key)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // An empty params object sends nothing. Otherwise the host receives the map on
                    // the main thread.
                    if (dataMap.size > 0) {
                        GlobalScope.launch(Dispatchers.Main) { javaScriptCallback?.disableFunctions(dataMap) }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    /**
    updataLinkLayout()
     */
    @JavascriptInterface
    fun updataLinkLayout(args: String?) {
        LogManager.getInstance().log(TAG, "updataLinkLayout-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                // The envelope's method name is passed to the host alongside the callback, so one
                // host method can serve more than one page method.
                val method = json.optString("method")
                val callback = json.optString("callback")
                val params = json.optJSONObject("params")
                if (params != null) {
                    val dataMap = HashMap<String, String>()
                    val iter = params.keys()
                    while (iter.hasNext()) {
                        var key = iter.next()
                        try {
                            // optString turns non-string values into text, so 12 becomes "12".
                            // Entries whose text is empty are left out of the map.
                            val value = params.optString(key)
                            if (!TextUtils.isEmpty(value))
                                dataMap[key] = value.toString()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (dataMap.size > 0)
                        // The host is called directly on the bridge thread, and only when at least
                        // one non-empty value was found.
                        javaScriptCallback?.updateLinkLayout(method, callback, dataMap)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    /**
     * Only logs the arguments and takes no action.
     */
    @JavascriptInterface
    fun registerAdReport(args: String?) {
        LogManager.getInstance().log(TAG, "registerAdReport-JavascriptInterface-" + args)
    }

    /**
     * {"method":"closeLive","callback":"callback","params":{"scheme":""}}
     * 关闭直播
     */
    @JavascriptInterface
    fun closeLive(args: String?) {
        LogManager.getInstance().log(TAG, "closeLive-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val params = json.optJSONObject("params")
                if (params != null) {
                    // A missing scheme becomes "". The host's closeLive2 is launched on the main
                    // thread, while CloseLiveEvent is posted to the bus right away from the bridge
                    // thread, so bus subscribers may see it first.
                    val scheme = params.optString("scheme")
                    GlobalScope.launch(Dispatchers.Main) { javaScriptCallback?.closeLive2(scheme) }
                    val event = CloseLiveEvent()
                    event.message = scheme
                    EventBusManager.getInstance().eventBus.post(event)

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    /**
     * 按tag关闭页面
     */
    @JavascriptInterface
    fun closePageByTag(args: String?) {
        LogManager.getInstance().log(TAG, "closePageByTag-JavascriptInterface-" + args)
        runCatching {
            args?.let {
                val json = JSONObject(args)
                json.optString("callback")
                val params = json.optJSONObject("params")
                if (params != null) {
                    // A page that sends no tag closes the pages matching
                    // JsCloseActivityBean.defaultTag.
                    val tag = params.optString("tag", JsCloseActivityBean.defaultTag)
                    EventBusManager.getInstance().eventBus.post(JsCloseActivityBean(tag))
                }
            }
        }.onFailure {

            it.printStackTrace()
            reportApm(args,
                it
            )

        }



    }

    @JavascriptInterface
    fun transmitUserBuffState(args: String?) {
        mLogger.log()
        runCatching<Unit> {
            args?.let {
                val json = JSONObject(args)
                val callback = json.optString("callback")
                // The current buff state is sent at once as 1 or 0. The listener then reuses the
                // same data object and callback name, so each countdown start or end sends a
                // further reply with 1 or 0. destroy sets the listener back to null.
                val data = JSONObject()
                data.put("userBuffState", if (UserBuffManager.getInstance().isBuffing()) 1 else 0)
                jsCallback?.callbackJS(callback, JSBridgeUtil.buildResult(0, "", data))
                UserBuffManager.getInstance().setBuffStatusListener(
                        object : UserBuffManager.BuffStatusListener {
                            override fun onCountdownStart() {
                                mLogger.log("start")
                                data.put("userBuffState", 1)
                                jsCallback?.callbackJS(callback, JSBridgeUtil.buildResult(0, "", data))
                            }

                            override fun onCountdownEnd() {
                                mLogger.log("end")
                                data.put("userBuffState", 0)
                                jsCallback?.callbackJS(callback, JSBridgeUtil.buildResult(0, "", data))
                            }

                        })
            }
        }.onFailure {
            it.printStackTrace()
            reportApm(args, it)
        }
    }


    /**
     * 设置点击结束连线时是否回调H5
     */
    @JavascriptInterface
    fun onProomEndLinkCallBackH5(args: String?) {
        LogManager.getInstance().log(TAG, "onProomEndLinkCallBackH5-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val callback = json.optString("callback")
                val params = json.optJSONObject("params")
                if (params != null) {
                    // A missing needCallback reads as false and clears the stored callback. A
                    // missing params object leaves it as it was.
                    val needCallback = params.optBoolean("needCallback")
                    if (needCallback) {
                        onProomEndliveClickCallback = callback
                    } else
                        onProomEndliveClickCallback = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    /**
     * 有H5回调时通知H5并拦截点击
     */
    fun onProomEndLinkClick(): Boolean {
        // Called from native code when an end-link click happens. If the page registered a
        // callback, the page is notified with code 0 and the method returns true so the caller can
        // stop its own handling. The name is not cleared, so every later click is intercepted too
        // until the page turns it off.
        LogManager.getInstance().log(TAG, "onProomEndLinkClick")
        var intercent = false
        onProomEndliveClickCallback?.let {
            intercent = true
            jsCallback?.callbackJS(it, JSBridgeUtil.buildResult(0, "", null))
        }
        return intercent
    }

    @JavascriptInterface
    fun proomEndlink(args: String?) {
        LogManager.getInstance().log(TAG, "proomEndlink-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val callback = json.optString("callback")
                // The host's onProomEndlink is launched on the main thread. No reply is sent to
                // the page.
                GlobalScope.launch(Dispatchers.Main) { javaScriptCallback?.onProomEndlink() }

            }

        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }

    }

    /**
     * {"method":"startFallingEffect","callback":"callback","params":{}}
     * 掉落特效
     */
    @JavascriptInterface
    fun startFallingEffect(args: String?) {
        LogManager.getInstance().log(TAG, "startFallingEffect-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val params = json.optJSONObject("params")
                if (params != null) {
                    // A missing appid or ts_id becomes "".
                    val h5FallingInfo = H5FallingInfo()
                    h5FallingInfo.appid = params.optString("appid")
                    h5FallingInfo.tsId = params.optString("ts_id")
                    // fallingInfo is always created, so subscribers receive a non-null object with
                    // default fields even when falling_info is absent.
                    h5FallingInfo.fallingInfo = ChipGiftBean.FallingInfo()
                    val falling_info = params.optJSONObject("falling_info")
                    if (falling_info != null) {
                        val image_list = falling_info.optJSONArray("image_list")
                        // image_list is replaced only when the page sends a non-empty array. Each
                        // entry that is not a String throws ClassCastException and is skipped on
                        // its own, so ["a", 3, "b"] keeps "a" and "b".
                        if (image_list!= null && image_list.length() > 0) {
                            h5FallingInfo.fallingInfo!!.image_list = ArrayList<String?>()
                            for (i in 0..image_list.length() - 1) {
                                try {
                                    val value = image_list.get(i) as String
                                    h5FallingInfo.fallingInfo!!.image_list.add(value)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // optInt and optLong give 0 for any size, count or time the page leaves
                        // out.
                        h5FallingInfo.fallingInfo!!.width = falling_info.optInt("width")
                        h5FallingInfo.fallingInfo!!.height = falling_info.optInt("height")
                        h5FallingInfo.fallingInfo!!.box_sum = falling_info.optInt("box_sum")
                        h5FallingInfo.fallingInfo!!.interval_time_min =
                            falling_info.optLong("interval_time_min")
                        h5FallingInfo.fallingInfo!!.interval_time_max =
                            falling_info.optLong("interval_time_max")
                        h5FallingInfo.fallingInfo!!.falling_time_max =
                            falling_info.optLong("falling_time_max")
                        h5FallingInfo.fallingInfo!!.falling_time_min =
                            falling_info.optLong("falling_time_min")
                    }
                    // The event is posted even when falling_info was missing.
                    EventBusManager.getInstance().eventBus.post(h5FallingInfo)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    /**
     * {"method":"playPag","callback":"callback","params":{}}
     * 播放动画
     */
    @JavascriptInterface
    fun playPag(args: String?) {
        LogManager.getInstance().log(TAG, "playPag-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val callback = json.optString("callback")
                val params = json.optJSONObject("params")
                if (params != null) {
                    val playPag = PlayPagData()
                    // parse decides whether the data can be played. On false nothing is sent to
                    // the host, and no reply goes to the page here.
                    if (playPag.parse(params, callback)) {
                        GlobalScope.launch(Dispatchers.Main) { javaScriptCallback?.playPag2(playPag) }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    /**
     * 进入pk模式
     */
    @JavascriptInterface
    fun enterPkMode(args: String?) {
        LogManager.getInstance().log(TAG, "enterPkMode-" + args)
        runCatching<Unit> {
            args?.let {
                val json = JSONObject(args)
                // optString returns the params object as JSON text, or "" when it is absent.
                // JSONUtils then turns that text into the bean posted to the bus.
                val params = json.optString("params")
                val enterPkModeBean = JSONUtils.fromJson<EnterPkModeBean>(params, EnterPkModeBean::class.java)
                EventBusManager.getInstance().eventBus.post(enterPkModeBean)

            }
        }.onFailure {
            it.printStackTrace()
            reportApm(args, it)
        }
    }

    /**
     * 退出pk模式
     */
    @JavascriptInterface
    fun exitPkMode() {
        // Takes no arguments and always posts a fresh ExitPkModeBean.
        LogManager.getInstance().log(TAG, "exitPkMode")
        EventBusManager.getInstance().eventBus.post(ExitPkModeBean())
    }

    /**
     * {"method":"clearScreen","callback":"callback","params":{"clear":true}}
     * 清屏
     */
    @JavascriptInterface
    fun clearScreen(args: String?) {
        LogManager.getInstance().log(TAG, "clearScreen-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val params = json.optJSONObject("params")
                // The clear key must be present. Without it nothing happens, instead of the screen
                // being restored by the default false.
                if (params?.has("clear") == true) {
                    val clear = params.optBoolean("clear")
                    GlobalScope.launch(Dispatchers.Main) { javaScriptCallback?.clearScreen2(clear) }

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    /**
     * {"method":"moveLayerToIndex","callback":"callback","params":{"name":"","index":0}}
     */
    @JavascriptInterface
    fun moveLayerToIndex(args: String?) {
        LogManager.getInstance().log(TAG, "moveLayerToIndex-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                json.optString("callback")
                val params = json.optJSONObject("params")
                if (params != null) {
                    val name = params.optString("name")
                    // A missing index becomes 0. The host is called directly and a
                    // MoveLayerToIndex event is also posted, so both receive each request.
                    val index = params.optInt("index")
                    javaScriptCallback?.moveLayerToIndex2(name, index)
                    EventBusManager.getInstance().eventBus.post(MoveLayerToIndex(name, index))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    /**
     * {"method":"setNativeView","callback":"callback","params":{"list":[{"key":"","url":"","disable":false,"frame":{"x":0,"y":0,"w":0,"h":0}}]}}
     */
    @JavascriptInterface
    fun setNativeView(args: String?) {
        LogManager.getInstance().log(TAG, "setNativeView-JavascriptInterface-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val callback = json.optString("callback")
                if (callback == null) {
                    return
                }

                // The page's callback name travels with the info, so whoever handles it can reply
                // to the page.
                val info = NativeViewInfo(callback)
                val params = json.optJSONObject("params")
                if (params != null) {
                    val list = params.optJSONArray("list")
                    if (list!= null && list.length() > 0) {
                        // Each entry must be a JSONObject with a frame. Entries without a frame
                        // are dropped, and non-object entries throw ClassCastException, which is
                        // caught for that entry alone.
                        for (i in 0 until list.length()) {
                            try {
                                val value = list.get(i) as JSONObject
                                if (value != null) {
                                    val id = value.optString("key")
                                    val url = value.optString("url")
                                    val disable = value.optBoolean("disable", false)
                                    val frame = value.optJSONObject("frame")
                                    if (frame != null) {
                                        val x = frame.optInt("x")
                                        val y = frame.optInt("y")
                                        val w = frame.optInt("w")
                                        val h = frame.optInt("h")
                                        // All four frame values pass through DisplayUtils.dip2px
                                        // before they are stored, so the page gives sizes in dp
                                        // and the item holds converted values.
                                        val frameInfo = NativeViewItemFrameInfo(
                                            x= DisplayUtils.dip2px(
                                                x
                                            ), y =
                                            DisplayUtils.dip2px(
                                                y
                                            ), width=
                                            DisplayUtils.dip2px(
                                                w
                                            ), height=
                                            DisplayUtils.dip2px(
                                                h
                                            )
                                        )

                                        val item = NativeViewItemInfo(
                                            id,
                                            url,
                                            disable,
                                            frameInfo
                                        )
                                        info.items.add(item)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // info is delivered even when no item survives, in which case its items list is
                // empty. Both the host and the bus receive the same object.
                javaScriptCallback?.setNativeView2(info)
                EventBusManager.getInstance().eventBus.post(info)

            }


        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    /**
     * Empty body. Calls from the page are accepted and ignored.
     */
    @JavascriptInterface
    fun updateGiftChannel(args: String?) {
    }
    @JavascriptInterface
    fun updateLiveRoomViews(args: String?) {
        // A null argument returns before anything is logged.
        args ?: return
        LogManager.getInstance().log(TAG, "updateLiveRoomViews-JavascriptInterface-" + args)
        try {
            val params = JSONObject(args).optJSONObject("params")
            // A missing scene becomes "". A missing list is passed to parseList as null, which
            // decides what events, if any, result.
            val scene = params?.optString("scene", "") ?: ""
            val list = params?.optJSONArray("list")
            val events = LiveRoomViewsEvent.parseList(scene, list)
            // Each parsed event goes to the bus first and then to the host, both on the bridge
            // thread.
            events.forEach { event ->
                EventBusManager.getInstance().eventBus.post(event)
                javaScriptCallback?.onLiveRoomViewsUpdated(event)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }

    @JavascriptInterface
    fun hideActivityEffect(args: String?) {
        LogManager.getInstance().log(TAG, "hideActivityEffect " + args)
        runCatching<Unit> {
            args?.let {
                val json = JSONObject(args)
                val params = json.optJSONObject("params")
                if (params != null) {
                    // A missing hidden flag reads as false.
                    val isHide = params.optBoolean("hidden", false)
                    val scene = params.optString("scene", "")
                    // The "talentPK" scene sets H5ActivityAreaBlock.active, and every other scene
                    // sets H5ActivityAreaBlock.visible. Only talentPK with hidden true posts both
                    // host notifications. For example, {"scene":"talentPK","hidden":true} sets
                    // active to true and notifies twice.
                    if (TextUtils.equals(scene, "talentPK")) {
                        H5ActivityAreaBlock.active = isHide
                        if (isHide) {
                            ThreadUtils.post(Runnable {
                                javaScriptCallback?.notifyActivityEffectHidden()
                                javaScriptCallback?.notifyActivityAreaRestored()}
                            )
                        }
                    } else {
                        H5ActivityAreaBlock.visible =isHide
                    }
                    LogManager.getInstance().log("H5ActivityAreaBlock", "hideActivityEffect set " + H5ActivityAreaBlock.visible + " activityBlockGiftEnter set " + H5ActivityAreaBlock.active)
                }
            }
        }.onFailure {
            it.printStackTrace()
            reportApm(args, it)
        }
    }

    /**
     * {"method":"setScrollDisabled","callback":"callback","params":{"disabled":true}}
     */
    @JavascriptInterface
    fun setScrollDisabled(args: String?) {
        LogManagerLite.getInstance().log(TAG, "secScrollDisabled,args:$args")
        // Null args, bad JSON, or a missing params object or disabled key all end as false. So a
        // malformed call turns scrolling back on.
        val disabled = args?.let {
            runCatching {
                JSONObject(it).optJSONObject("params")
                    ?.optBoolean("disabled")
            }.getOrNull()
        }
        javaScriptCallback?.setScrollDisabled2(disabled ?: false)
    }

    /**
     * {"method":"setHorizontalScrollDisabled","callback":"callback","params":{"disabled":true}}
     */
    @JavascriptInterface
    fun setHorizontalScrollDisabled(args: String?) {
        // Unlike setScrollDisabled, arguments rejected with IllegalArgumentException leave the
        // host untouched and only log. Other exception types are not caught here.
        val disabled = try {
            HorizontalScrollDisabledArgs.parseDisabled(args)
        } catch (e: IllegalArgumentException) {
            LogManagerLite.getInstance().log(TAG, "setHorizontalScrollDisabled: invalid arguments")
            return
        }
        javaScriptCallback?.setHorizontalScrollDisabled2(disabled)
    }

    @JavascriptInterface
    fun setChooseFileParams(args: String?) {
        LogManager.getInstance().log(TAG, "setChooseFileParams-" + args)
        try {
            args?.let {
                val json = JSONObject(args)
                val params = json.optJSONObject("params")
                // A missing params object sets videoDuration to null, while params without
                // videoDuration sets it to 0.
                videoDuration = params?.optInt("videoDuration")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reportApm(args, e)
        }
    }
    /**
     * Starts at 0. It holds the last value from setChooseFileParams for code that reads it later.
     */
    var videoDuration: Int? = 0

    /**
     * Returns JSON from getUnsupportedStatusJson synchronously as the call's return value.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun cocosBilliardsCapabilities(): String =
        CocosBilliardsCoordinator.getUnsupportedStatusJson()

    @JavascriptInterface
    fun cocosBilliardsCommand(payload: String) {
        // Runs the same dispatch as hjGameCommand with generic set to false.
        dispatchCocosCommand(payload, generic = false)
    }

    /**
     * Returns the capability JSON synchronously for the generic game command channel.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun hjGameCapabilities(): String =
        CocosBilliardsCoordinator.getCapabilitiesJson()

    @JavascriptInterface
    fun hjGameCommand(payload: String) {
        dispatchCocosCommand(payload, generic = true)
    }

    /**
     * Releases the game platform bridge and clears the buff listener, so countdown events stop
     * producing replies from transmitUserBuffState.
     */
    fun destroy() {
        gamePlatformPage.destroy()
        UserBuffManager.getInstance().setBuffStatusListener(null)
    }

    @JavascriptInterface
    fun updateFightInfo(callback:String?){
        "HJJavaScriptInterface updateFightInfo callback: $callback"
        // The argument is the callback name itself, not an envelope. A null name posts nothing.
        callback?.let {
            EventBusManager.getInstance().eventBus.post(GuardH5SaveCallbackBusBean(callback))
        }
    }
    @JavascriptInterface
    fun setFightStatus(status:String){
        "HJJavaScriptInterface setFightStatus: $status"
        // The raw status string is posted as-is, with no parsing or checks.
        EventBusManager.getInstance().eventBus.post(GuardH5SetFightStatusBusBean(status))
    }
    @JavascriptInterface
    fun showFightDialog(fightStatus:String){
        "HJJavaScriptInterface showFightDialog: $fightStatus"
        // The raw fight status string is posted as-is, with no parsing or checks.
        EventBusManager.getInstance().eventBus.post(GuardH5ShowFightDialogBusBean(fightStatus))
    }

    @JavascriptInterface
    fun configBottomNativeBtn(args: String?) {
        "configBottomNativeBtn() called with: args = $args"
        // The whole argument string, not only params, is turned into the bean. A null result posts
        // nothing, and there is no catch around this method.
        var bean = JSONUtils.fromJson(BottomNativeBtn::class.java, args)
        if(bean != null) {
            EventBusManager.getInstance().eventBus.post(bean)
        }
    }
}
