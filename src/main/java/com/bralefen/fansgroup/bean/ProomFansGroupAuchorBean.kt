/*
 * Pairs a user with that user's member status; isJoined is false whenever memberStatus is null.
 */
package com.bralefen.fansgroup.bean

import com.bralefen.proom.bean.ProomUser
import com.lidroid.xutils.BaseBean

class ProomFansGroupAuchorBean : BaseBean() {

    var user: ProomUser? = null
    var memberStatus: ProomFansGroupMemberStatusBean? = null

    val isJoined: Boolean
        get() = memberStatus?.isJoined == true
}
