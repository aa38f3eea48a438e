/*
 * Declares the service that loads an anchor's accompany-gift info, plus the parcelable models it
 * returns. An entity holds a text and a list of award boxes. Each box carries item details, header
 * and footer texts, a light flag, a claim flag and a type string that matches a companion
 * constant. Detail is also the item type of the award service's result list.
 */
package com.bralefen.fansgroup.accompany.service

import android.os.Parcelable
import com.bralefen.kotlin.GetServiceE
import com.bralefen.network.PaymentParam
import kotlinx.android.parcel.Parcelize

interface GetAccompanyGiftService :
    GetServiceE<GetAccompanyGiftService.Param, GetAccompanyGiftService.AccompanyGiftEntity> {
    @Parcelize
    data class AccompanyGiftEntity(
        val text: String,
        val awardDetails: List<AwardDetail>
    ) : Parcelable

    @Parcelize
    data class AwardDetail(
        val details: List<Detail>?,
        /** 底部文案 */
        val footText: String?,
        /**
         * 是否可领取</br>
         * 0 不可领取 1可领取
         */
        val isGetAward: Int,
        /** 亮灯状态，1点亮，0未点亮 */
        val lightStatus: Int,
        /** 背景图 */
        val pic: String,
        /** 头部文案 */
        val titleText: String?,
        /**
         * 宝箱类型
         * 参照 [TYPE_CLOSED]、[TYPE_CAN_OPEN] 等常量
         */
        val type: String,
        /** 点击不可领取时的提示语 */
        val clickToast: String?
    ) : Parcelable {
        /**
         * 是否可领取
         */
        val canGetAward: Boolean
            get() = isGetAward == 1

        /**
         * Known values of type; canGetAward reads isGetAward, not type.
         */
        companion object {
            /** 不可领取的宝箱 */
            const val TYPE_CLOSED = "closed"

            /** 可领取的宝箱 */
            const val TYPE_CAN_OPEN = "canopen"

            /** 不可领取且不显示tag标签的宝箱 */
            const val TYPE_OPENED = "opened"

            /** 不可领取且显示tag标签的宝箱 */
            const val TYPE_WAIT_OPEN = "waitopen"
        }
    }

    /**
     * One reward item: a name, a count and an image.
     */
    @Parcelize
    data class Detail(
        val name: String,
        val num: Int,
        val pic: String
    ) : Parcelable

    data class Param(private val anchor_id: String) : PaymentParam() {
        init {
            // The property is named anchor_id, but it is sent under the same "anchor_uid" key as
            // the award request.
            params()["anchor_uid"] = anchor_id
        }
    }
}
