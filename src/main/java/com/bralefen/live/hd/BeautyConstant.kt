package com.bralefen.live.hd

import android.util.SparseArray
import com.bralefen.baseui.R
import com.bralefen.live.effect.FilterView

/**
 * The beauty panel's tables: the filters of the normal mode (QhFilter*) and of the byte-effect
 * mode (ByteFilter*), and the byte-effect shaping items (codes below 500), each with the
 * preference key its value is kept under and its default.
 */
object BeautyConstant {

    /** A filter: [fileName] is its file under the filter folder, [type] the filter type the renderer takes. */
    class FilterInfo(val id: String, val name: String, val fileName: String, val type: Int, val icon: Int,
                     val defaultValue: Float = 0f) {
        val path: String get() = fileName
        val filterType: Int get() = type
    }

    private val qhFilters = listOf(
        FilterInfo("none", "原图", "", 0, R.drawable.ic_beauty_reset),
        FilterInfo("natural", "自然", "natural.png", 1, R.drawable.ic_beauty_smooth),
        FilterInfo("fresh", "清新", "fresh.png", 2, R.drawable.ic_beauty_whiten),
        FilterInfo("warm", "暖阳", "warm.png", 3, R.drawable.ic_beauty_bright_eye),
        FilterInfo("cool", "冷调", "cool.png", 4, R.drawable.ic_beauty_sharpen)
    )

    private val byteFilters = listOf(
        FilterInfo("byte_none", "原图", "", 0, R.drawable.ic_beauty_reset),
        FilterInfo("byte_natural", "自然", "Filter_natural", 0, R.drawable.ic_beauty_smooth, 0.5f),
        FilterInfo("byte_fresh", "清新", "Filter_fresh", 0, R.drawable.ic_beauty_whiten, 0.5f),
        FilterInfo("byte_warm", "暖阳", "Filter_warm", 0, R.drawable.ic_beauty_bright_eye, 0.5f)
    )

    @JvmField
    val QhFilterIds: Array<String> = qhFilters.map { it.id }.toTypedArray()

    /** The old saved filter index (preference "filter_select_index") and the filter id it stands for. */
    @JvmField
    val QhFilterOldIndexMap = SparseArray<String>().apply {
        QhFilterIds.forEachIndexed { index, id -> put(index, id) }
    }

    @JvmField
    val ByteFilterIds: Array<String> = byteFilters.map { it.id }.toTypedArray()

    /** The shaping items of the byte-effect panel (codes below 500) and their preference keys. */
    @JvmField
    val byteBeautyKeys = SparseArray<String>().apply {
        for (code in 6..23) put(code, "byte_beauty_key_$code")
    }

    /** The shaping items' defaults: untouched. */
    @JvmField
    val byteBeautyDefaults = SparseArray<Float>().apply {
        for (code in 6..23) put(code, 0f)
    }

    @JvmStatic
    fun getFilterItem(id: String?): FilterInfo? = qhFilters.firstOrNull { it.id == id }

    @JvmStatic
    fun getQhFilterItem(id: String?): FilterInfo? = getFilterItem(id)

    /** The position of the filter in the normal panel, 0 for an unknown id. */
    @JvmStatic
    fun getFilterIndex(id: String?): Int = qhFilters.indexOfFirst { it.id == id }.coerceAtLeast(0)

    @JvmStatic
    fun generateNormalFilterItems(): List<FilterView.FilterItem> =
        qhFilters.mapIndexed { index, f -> FilterView.FilterItem(index, f.id, f.fileName, f.name, f.icon) }

    /** The byte-effect filter of this id, or the first ("none") for an unknown id. */
    @JvmStatic
    fun getByteFilterItem(id: String?): FilterInfo = byteFilters.firstOrNull { it.id == id } ?: byteFilters[0]

    @JvmStatic
    fun getByteFilterIndex(id: String?): Int = byteFilters.indexOfFirst { it.id == id }.coerceAtLeast(0)

    @JvmStatic
    fun getByteBeautyKey(code: Int): String = byteBeautyKeys.get(code) ?: "byte_beauty_key_$code"

    @JvmStatic
    fun getByteBeautyDefault(code: Int): Float = byteBeautyDefaults.get(code) ?: 0f
}
