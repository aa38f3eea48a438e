/*
 * Holds one tangram update: activity id, icon data, template URL and end time.
 */
package com.prinono.zego

import androidx.annotation.Keep

@Keep
data class UpdateTangramBean(
    val activity_id:Int?,
    val iconData: String?,
    val templateUrl: String?,
    val end_time: Int
)
