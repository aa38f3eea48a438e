/*
 * Holds one dynamic entry's id and url, treated as video by default.
 */
package com.bralefen.nearby.explore.entity

import com.lidroid.xutils.BaseBean

class NearbyLikeUserDynamicBean: BaseBean() {
    var url: String? = ""
    var id:String? = ""
    var is_video:Boolean = true
}
