/*
 * Holds the peak per-core CPU percentage for one sampling cycle together with the live context it
 * was taken in, and turns that context into the string parameters sent with the report.
 */
package com.bralefen.monitor

import com.bralefen.user.UserUtilsLite

/**
 * CPU使用占用情况
 */
data class CpuInfo(
    var cpu: Int,//app进程的cpu占用
    private val isLink: Boolean,//是否在连线
    private val relateId: String?,//信息流id
    private val proomId: String?,//房间id
    private val authorUid: String?//主播id
) {
    fun toParams(): MutableMap<String, String> {
        // A non-empty room id wins over the link flag, so proomId "r1" with isLink true gives 3,
        // and proomId "" with isLink true gives 2.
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
            // Only null is skipped here, so an empty proomId is still put into the map even though
            // it gave no room type above.
            proomId?.let {
                put("proomId", it)
            }
            put("uid", UserUtilsLite.getUserIdOrYouKeId())
        }
    }

    override fun toString(): String =
        "CPUInfo(cpu=$cpu, isLink=$isLink, relateId=$relateId, proomId=$proomId, authorUid=$authorUid)"
}
