/*
 * Pairs a request that puts one anchor value into the PaymentParam map under the key anchor with a
 * list of PrivilegeEntity records as result.
 */
package com.bralefen.fansgroup.privilege

import android.os.Parcelable
import com.bralefen.kotlin.GetServiceE
import com.bralefen.network.PaymentParam
import kotlinx.android.parcel.Parcelize

interface PrivilegesService : GetServiceE<PrivilegesService.Param, List<PrivilegesService.PrivilegeEntity>> {
    data class Param(private val anchor: String) : PaymentParam() {
        init {
            this.paramsMap.put("anchor", anchor)
        }
    }

    @Parcelize
    data class PrivilegeEntity(
        val detail: String,
        val id: Int,
        val level: Int,
        val name: String,
        val pic: String,
        val status: Int,
        val url: String
    ) : Parcelable
}
