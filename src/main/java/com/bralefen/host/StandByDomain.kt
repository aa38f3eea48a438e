package com.bralefen.host

import android.os.Parcel
import android.os.Parcelable

/*
     global: {  // 全局规则
         type: "auto", //开关类型，auto为自动调整，on 根据规则转换域名，off为使用域名本身
         fail_threshold: 5,  // 失败次数阈值
         still_fail_threshold: 10, // 更新后仍然失败的次数阈值
         expire: 24*3600, // 切到on方式后的生效过期时间
         rule: {"from": "xxx.origin.example", "to": "xxx.standby.example"} // 域名变换规则
     },
     special: [
         {
             domain: "xxx[\\d_]\\.origin\\.example", // 开关生效的域名，基于正则
             conf: {
                 type: "auto",
                 fail_threshold: 3,
                 still_fail_threshold: 10,
                 expire: 24*3600,
                 rule: {"from": "xxx.origin.example", "to": "xxx.standby.example"}
             }
         }
     ],
     gray_uid: ["100"]  // 灰度uid
*/

data class StandByDomain(
    val global: HttpHostConfig = HttpHostConfig(),
    val special: List<SpecialHostConfig>? = null,
    val gray_uid: List<String>? = null
) : Parcelable {
    /**
     * global defaults to an HttpHostConfig whose fields are all null. special and gray_uid have no
     * such default and stay null, not empty, when absent, so readers must handle null lists.
     */
    override fun describeContents(): Int = 0

    // Nothing is written to the parcel
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
