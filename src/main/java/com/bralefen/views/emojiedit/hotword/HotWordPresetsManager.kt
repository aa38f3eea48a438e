/*
 * Keeps a list of preset phrases for the hot-word bar and turns it into Hotword items for a
 * HotWordPresetsCallback. The list arrives from requestPresets, from a preset audit push, or from
 * edits in HotWordPresetsDialog through presetsCallback, and each path goes through
 * setPresetsData, which stores it, refreshes a showing dialog and notifies the callback.
 * loadPresetsIfEnabled asks the callback whether presets are on, records the answer in
 * SettingConstants and only then loads. The companion functions build and start the preset
 * requests, each with type 2, and leave the result to the caller's listener.
 */
package com.bralefen.views.emojiedit.hotword

import android.app.Activity
import com.engine.utils.JSONUtils
import com.bralefen.bean.PreMesData
import com.bralefen.bean.PreMesListData
import com.bralefen.livespan.spankind.globle.SettingConstants
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushPresetAuditBean
import com.bralefen.utils.StringUtils
import com.bralefen.views.emojiedit.hotword.settings.HotWordPresetsDialog
import java.util.Random
import kotlin.jvm.JvmStatic

/**
 * 热词预置语管理者
 *
 */
class HotWordPresetsManager private constructor() {
    /**
     * Last list received; null until loaded and after reset.
     */
    private var presetsData: PreMesListData? = null

    private var callback: HotWordPresetsCallback? = null

    private var dialog: HotWordPresetsDialog? = null

    /**
     * Bridge handed to the dialog: its edits flow back through setPresetsData and its reads see
     * the stored list.
     */
    private val presetsCallback: HotWordPresetsDialog.PresetsCallback =
        object : HotWordPresetsDialog.PresetsCallback {
            override fun onPresetsChanged(presetsData: PreMesListData?) {
                setPresetsData(presetsData)
            }

            override fun getPresetsData(): PreMesListData? {
                return this@HotWordPresetsManager.getPresetsData()
            }
        }

    interface HotWordPresetsCallback {
        fun isEnabled(): Boolean
        fun onHotWordsChanged(hotWords: List<Hotword>?)
    }

    companion object {
        /**
         * Each read builds a new manager, so stored data, dialog and callback belong to the
         * returned object only.
         */
        @JvmStatic
        val instance: HotWordPresetsManager
            get() = HotWordPresetsManager()

        fun requestPresetsByContent(content: String?, listener: ModelRequestListener<PreMesListData>?) {
            val request = ModelRequest(
                0, HttpConstant.ImPresetCopywriter.BY_CONTENT,
                listener
            )
            request.addGetParameter("content", content)
            request.addGetParameter("type", "2")

            HttpClient.executeAsync(request)
        }

        /**
         * 根据ID获取热词预设语
         * @param mesId String?
         * @param listener ModelRequestListener<PreMesListData>
         */
        fun requestPresetById(mesId: String?, listener: ModelRequestListener<PreMesListData>?) {
            val request = ModelRequest(
                0, HttpConstant.ImPresetCopywriter.BY_ID,
                listener
            )
            request.addGetParameter("mesId", mesId)
            request.addGetParameter("type", "2")

            HttpClient.executeAsync(request)
        }

        /**
         * 替换热词预设语
         * @param mesId String?
         * @param content String?
         * @param listener ModelRequestListener<PreMesListData>
         */
        fun requestPresetReplace(mesId: String?, content: String?, listener: ModelRequestListener<PreMesListData>?) {
            val request = ModelRequest(
                0, HttpConstant.ImPresetCopywriter.REPLACE,
                listener
            )
            request.addGetParameter("oldMesId", mesId)
            request.addGetParameter("content", content)
            request.addGetParameter("type", "2")

            HttpClient.executeAsync(request)
        }

        /**
         * 获取热词预设语列表
         */
        fun requestPresetList(listener: ModelRequestListener<PreMesListData>) {
            // The map is empty, so the URL comes from the list endpoint alone and type is added
            // afterwards as a GET parameter.
            val maps: java.util.HashMap<String?, String?> = java.util.HashMap()
            val url = HttpUtils.buildUrl(HttpConstant.ImPresetCopywriter.LIST, maps)
            val request = ModelRequest<PreMesListData>(url, listener)
            request.addGetParameter("type", "2")

            HttpClient.executeAsync(request)
        }
    }

    private fun setPresetsData(presetsData: PreMesListData?) {
        this.presetsData = presetsData
        // The dialog is updated only while it is showing.
        dialog?.takeIf {
            it.isShowing
        }?.updatePresetsData(presetsData)
        // Null data or null entries only shorten the result, down to an empty list, so the
        // callback never receives null.
        val hotWords: ArrayList<Hotword> = arrayListOf()
        presetsData?.preMes?.forEach {
            if (it == null) return@forEach
            val hotWord = Hotword()
            hotWord.setWord(it.content)
            // The full content stays as the word, while the label passes through
            // StringUtils.truncate with a limit of 8.
            hotWord.setDisplayWord(StringUtils.truncate(it.content, 8, true))
            hotWords.add(hotWord)
        }
        callback?.onHotWordsChanged(hotWords)
    }

    private fun requestPresets() {
        val listener = object : ModelRequestListener<PreMesListData> {
            override fun onAsyncResponse(response: PreMesListData?) {
            }

            // Failures are ignored, leaving the previous list in place.
            override fun onFailure(
                error: HttpError?,
                errno: Int,
                msg: String?,
                response: PreMesListData?
            ) {
            }

            override fun onResponse(response: PreMesListData?) {
                // A null response clears the stored list and sends an empty list to the callback.
                setPresetsData(response)
            }
        }
        requestPresetList(listener)
    }

    fun getPresetsData() = presetsData

    /**
     * 热词预设语是否开启
     * @return Boolean
     */
    fun isPresetsEnabled(): Boolean {
        // False when no callback is set.
        return callback?.isEnabled() ?: false
    }

    /**
     * 解析Push携带的预设语内容
     * @param push BasePushMessage?
     */
    fun handlePushPresets(push: BasePushMessage?) {
        // Only preset audit pushes with a data object are handled; other pushes leave the list
        // unchanged.
        if (push !is PushPresetAuditBean) return
        val jsonData = push.dataJSON ?: return
        val pushPresets = JSONUtils.fromJson(PreMesListData::class.java, jsonData.toString())
        setPresetsData(pushPresets)
    }

    fun refreshPresets() {
    }

    /** 从预设语中随机取出一条 */
    fun getRandomPreset(): String? {
        // Returns an empty string, not null, when nothing is loaded or the list is empty; a picked
        // entry's content may still be null.
        val presets = presetsData ?: return ""
        val preData: List<PreMesData>? = presets.preMes
        if (preData.isNullOrEmpty()) return ""
        val size = preData.size
        val random = Random()
        // nextInt(size) picks uniformly from 0 to size-1, e.g. 0, 1 or 2 for three presets.
        val randomIndex = random.nextInt(size)
        return preData[randomIndex].content
    }

    /**
     * 按开关标识拉取热词预设语
     */
    fun loadPresetsIfEnabled() {
        // The flag is written before the check, so it turns false whenever the callback says
        // presets are off or no callback is set.
        SettingConstants.hotWordPresetsEnabled = isPresetsEnabled()
        if (SettingConstants.hotWordPresetsEnabled) {
            requestPresets()
        }
    }

    /**
     * 清理缓存
     */
    fun reset() {
        // Clears the flag, the list and the dialog reference without notifying the callback or
        // dismissing a showing dialog; the callback stays set.
        SettingConstants.hotWordPresetsEnabled = false
        presetsData = null
        dialog = null
    }

    fun setCallback(callback: HotWordPresetsCallback?) {
        this.callback = callback
    }

    /**
     * 显示预设语弹窗
     * @param activity Activity?
     */
    fun showPresetsDialog(activity: Activity?) {
        if (activity == null) return
        // The dialog is built once and reused until reset drops it; the bridge is attached only at
        // creation.
        if (dialog == null) {
            dialog = HotWordPresetsDialog.newInstance(activity)
            dialog?.setPresetsCallback(presetsCallback)
        }
        dialog?.show()
    }

}
