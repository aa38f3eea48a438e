package com.bralefen.views.emojiedit.hotword.settings

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bralefen.bean.PreMesData
import com.bralefen.bean.PreMesListData
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.emojiedit.hotword.HotWordPresetsManager

/**
 * The hot-word presets list. It shows the presets its callback holds; a tap on a preset asks the
 * server for a replacement of that preset and hands the new list back through the callback.
 */
class HotWordPresetsDialog private constructor(private val activity: Activity) : Dialog(activity) {

    interface PresetsCallback {
        fun onPresetsChanged(presetsData: PreMesListData?)
        fun getPresetsData(): PreMesListData?
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity): HotWordPresetsDialog = HotWordPresetsDialog(activity)
    }

    private var presetsCallback: PresetsCallback? = null
    private val listView = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    fun setPresetsCallback(callback: PresetsCallback?) {
        presetsCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scroll = ScrollView(activity)
        scroll.addView(listView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        setContentView(scroll)
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun onStart() {
        super.onStart()
        updatePresetsData(presetsCallback?.getPresetsData())
    }

    /** Shows the presets of data (none for null). */
    fun updatePresetsData(data: PreMesListData?) {
        listView.removeAllViews()
        val padding = DisplayUtils.dip2px(activity, 12f)
        data?.preMes?.forEach { preset ->
            if (preset == null) return@forEach
            val item = TextView(activity)
            item.text = preset.content
            item.setPadding(padding, padding, padding, padding)
            item.setOnClickListener { replace(preset) }
            listView.addView(item)
        }
    }

    private fun replace(preset: PreMesData) {
        HotWordPresetsManager.requestPresetReplace(preset.mesId, preset.content, object : ModelRequestListener<PreMesListData> {
            override fun onAsyncResponse(response: PreMesListData?) {
            }

            override fun onResponse(response: PreMesListData?) {
                presetsCallback?.onPresetsChanged(response)
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: PreMesListData?) {
                if (!msg.isNullOrEmpty()) {
                    ToastUtils.showToast(activity, msg, false)
                }
            }
        })
    }
}
