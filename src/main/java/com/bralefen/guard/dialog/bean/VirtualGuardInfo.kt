/*
 * Bean that groups a dialog's tabs into two nullable TabItem lists, one for the left side and one
 * for the right, parcelable through Parcelize.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import com.lidroid.xutils.BaseBean

import kotlinx.android.parcel.Parcelize

@StabilityInferred(parameters = 0)
@Parcelize
class VirtualGuardInfo : BaseBean(),Parcelable {

    var left: List<TabItem>? = null
    var right: List<TabItem>? = null

}
