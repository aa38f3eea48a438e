/*
 * Parcelable, mutable container of cover-page data: popup strings, title, target, notice and a
 * CoverDetail list, all nullable and null by default.
 */
package com.bralefen.live.newlivecover

import android.os.Parcelable
import com.bralefen.finish.NewFinishBean
import kotlinx.android.parcel.Parcelize

@Parcelize
class CoverNew(
    var showPop: String? = null,

    var coverPop: String? = null,

    var target: NewFinishBean.Target? = null,

    var title: String? = null,

    var notice: CoverNotice? = null,

    var list: List<CoverDetail>? = null
) : Parcelable
