/*
 * A parcelable response bean carrying new and old cover detail lists, a multiCover value, a notice
 * and the last cover.
 */
package com.bralefen.live.newlivecover

import android.os.Parcelable
import com.lidroid.xutils.BaseBean
import kotlinx.android.parcel.Parcelize

@Parcelize
class LiveCoverData : BaseBean(), Parcelable {

    var coverDetail: List<CoverDetail>? = null
    var oldCoverDetail: List<CoverDetail>? = null
    var multiCover = 0
    var notice: CoverNotice? = null
    var lastCover: String? = null
}
