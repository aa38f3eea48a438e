package com.bralefen.host

import android.os.Parcel
import android.os.Parcelable

/*
type	开关类型，auto为自动调整，on 根据规则转换域名，off为使用域名本身
fail_threshold	失败次数阈值
still_fail_threshold	更新后仍然失败的次数阈值
expire	切到on方式后的生效过期时间
domain	开关生效的域名
rule	域名变换规则
 */

data class HttpHostConfig(
    var type: String? = null,

    var fail_threshold: Int? = null,

    var still_fail_threshold: Int? = null,

    var expire: Long? = null,

    val domain: String? = null,

    var rule: Rule? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    // Nothing is written to the parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    /**
     * Values for type: AUTO adjusts by itself, OPEN rewrites the host by rule, CLOSE uses the
     * domain itself.
     */
    companion object {
        const val AUTO = "auto"
        const val OPEN = "on"
        const val CLOSE = "off"
    }
}
