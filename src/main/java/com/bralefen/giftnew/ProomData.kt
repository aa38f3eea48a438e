/*
 * Parcelable bundle of a ProomUser list, a nullable isProom flag and an update flag; @Parcelize
 * generates its parceling.
 */
package com.bralefen.giftnew

import android.os.Parcelable
import com.bralefen.proom.bean.ProomUser
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProomData(val proomUsers: List<ProomUser>?, val isProom: Boolean?, val update: Boolean) : Parcelable
