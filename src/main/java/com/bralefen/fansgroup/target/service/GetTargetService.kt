/*
 * Declares the request and reply types for fetching a fan group's task list. Param copies
 * anchor_uid and uid into the inherited params map as it is built. TargetEntity holds the parsed
 * reply: detail and warning text, top users and per-task entries. All reply types are Parcelable
 * so they can be passed between Android components.
 */
package com.bralefen.fansgroup.target.service

import android.os.Parcelable
import com.bralefen.kotlin.GetServiceE
import com.bralefen.network.PaymentParam
import kotlinx.android.parcel.Parcelize

interface GetTargetService : GetServiceE<GetTargetService.Param, GetTargetService.TargetEntity> {
    data class Param(private val anchor_uid: String, private val uid: String) : PaymentParam() {
        /**
         * The init block runs at construction, so both ids are already in params before any
         * request uses this Param.
         */
        init {
            params.put("anchor_uid", anchor_uid)
            params.put("uid", uid)
        }
    }

    @Parcelize
    data class TargetEntity(
        val taskDetail: String?,
        val taskwarn: String?,
        val top: List<TopEntity>?,
        val tasks: List<TargetTaskEntity>?
    ) : Parcelable

    @Parcelize
    data class TopEntity(val name: String, val pic: String, val uid: String) : Parcelable
    @Parcelize
    data class TargetTaskEntity(val id: String?,
                                val cnum: Long,
                                val picurl: String?,
                                val button: String?,
                                val status: Int,
                                val title: String?,
                                val total: Long,
                                val type: String?,
                                val disable: Boolean,
                                val prizeText: String?,
                                val awardType: Int) : Parcelable {

        /**
         * True only when awardType is 0; any other value counts as having an award.
         */
        val hasNoAward: Boolean
            get() {
                return awardType == NO_AWARD
            }

        companion object {
            const val NO_AWARD = 0
            /**
             * The Int TYPE_ constants and the String TYPE_ constants form separate sets that share
             * a prefix.
             */
            const val TYPE_COMPLETE = 1
            const val TYPE_UNCOMPLETE = 0
            const val TYPE_AWARD_GETTED = 2
            const val TYPE_GIFT = "gift"
            const val TYPE_USER = "user"
            const val TYPE_FOLLOW = "follow"
            const val TYPE_FAN = "fan"
            const val TYPE_SUPER = "superFans"
        }
    }
}
