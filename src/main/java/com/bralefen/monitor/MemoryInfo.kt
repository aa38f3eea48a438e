/*
 * Holds Java, native and total memory figures with the live context they were taken in. toParams
 * builds the same context parameters as CpuInfo, and the memory figures themselves are not put
 * into that map.
 */
package com.bralefen.monitor

import com.bralefen.user.UserUtilsLite

/**
 * 内存情况
 */
data class MemoryInfo(
    val java: Long,//java所占内存
    val native: Long,//native所占内存
    val total: Long,//java和native的内存
    private val isLink: Boolean,//是否在连线
    private val relateId: String?,//信息流id
    private val proomId: String?,//房间id
    private val authorUid: String?//主播id
) {
    fun toParams(): Map<String, String> {
        // A non-empty room id wins over isLink, so proomId "r1" with isLink true gives 3.
        val liveType = when {
            !proomId.isNullOrEmpty() -> {
                3//房间
            }
            isLink -> {
                2//连麦
            }
            else -> {
                1//观看
            }
        }
        return mutableMapOf<String, String>().apply {
            relateId?.let {
                put("relateId", it)
            }
            put("liveType", "$liveType")

            authorUid?.let {
                put("authorUid", it)
            }
            proomId?.let {
                put("proomId", it)
            }
            put("uid", UserUtilsLite.getUserIdOrYouKeId())
        }
    }
}
