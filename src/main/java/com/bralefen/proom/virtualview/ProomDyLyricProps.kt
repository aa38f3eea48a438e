package com.bralefen.proom.virtualview

import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import com.bralefen.proom.virtualview.props.ProomDyViewProps
import org.json.JSONObject

/** The lyric view's props: whose song it follows, its text sizes (sp) and colours, its rows. */
class ProomDyLyricProps(json: JSONObject) : ProomDyViewProps(json) {
    private var uid = json.optString("uid", "")
    private var requestId = json.optString("request_id", "")
    private var highlightTextSize = json.optDouble("highlightTextSize", 16.0)
    private var highlightTextSizeScaled = ProomLayoutUtils.scaleTextSize(highlightTextSize)
    private var highlightTextColor = json.optJSONObject("highlightTextColor")?.let { ProomDyColorBean(it) }
        ?: ProomDyColorBean.defaultHighlightColor()
    private var normalTextSize = json.optDouble("normalTextSize", 14.0)
    private var normalTextSizeScaled = ProomLayoutUtils.scaleTextSize(normalTextSize)
    private var normalTextColor = json.optJSONObject("normalTextColor")?.let { ProomDyColorBean(it) }
        ?: ProomDyColorBean.defaultNormalColor()
    private var numberOfRows = json.optInt("numberOfRows", 2)

    fun getUid(): String = uid
    fun setUid(uid: String) { this.uid = uid }
    fun getRequestId(): String = requestId
    fun setRequestId(id: String) { requestId = id }
    fun getHighlightTextSize(): Double = highlightTextSize
    fun setHighlightTextSize(size: Double) { highlightTextSize = size }
    fun getHighlightTextSizeScaled(): Float = highlightTextSizeScaled
    fun setHighlightTextSizeScaled(size: Float) { highlightTextSizeScaled = size }
    fun getHighlightTextColor(): ProomDyColorBean = highlightTextColor
    fun setHighlightTextColor(color: ProomDyColorBean) { highlightTextColor = color }
    fun getNormalTextSize(): Double = normalTextSize
    fun setNormalTextSize(size: Double) { normalTextSize = size }
    fun getNormalTextSizeScaled(): Float = normalTextSizeScaled
    fun setNormalTextSizeScaled(size: Float) { normalTextSizeScaled = size }
    fun getNormalTextColor(): ProomDyColorBean = normalTextColor
    fun setNormalTextColor(color: ProomDyColorBean) { normalTextColor = color }
    fun getNumberOfRows(): Int = numberOfRows
    fun setNumberOfRows(rows: Int) { numberOfRows = rows }
}
