/*
 * Carries a user id and an integer status code; isJoined is true only when status equals
 * STATUS_JOINED, so every other code counts as not joined.
 */
package com.bralefen.fansgroup.bean

import com.lidroid.xutils.BaseBean

class ProomFansGroupMemberStatusBean : BaseBean() {

    var uid: String? = ""
    var status: Int = 0

    val isJoined: Boolean
        get() = status == STATUS_JOINED

    companion object {

        /**
         * 已加入
         */
        private const val STATUS_JOINED = 1

        private const val STATUS_LIGHT_OFF = 4

        /**
         * 未加入
         */
        private const val STATUS_UN_JOINED = 0
    }
}
