/*
 * One page of nearby-like users, with paging fields for more, offset, count and total.
 */
package com.bralefen.nearby.explore.entity

import com.lidroid.xutils.BaseBean

class NearbyLikeUsersResultBean: BaseBean() {
    var more: Boolean = true // 是否还有更多user


    var offset: Int = 0 // user开始的offset

    var num: Int = 0 // user个数


    var total: Long = 0 // 总user数

    var list: ArrayList<NearbyLikeUserBean>? = null

}
