/*
 * Parcelable page of joined clubs, with an expiry flag, a paging offset and a more flag, all
 * nullable.
 */
package com.bralefen.fansgroup.beanv3

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class JoinedClubInfoList(val list: List<JoinedClubInfo>?, val hasExpired: Boolean?, val offset: String?, val more: Boolean?) : Parcelable
