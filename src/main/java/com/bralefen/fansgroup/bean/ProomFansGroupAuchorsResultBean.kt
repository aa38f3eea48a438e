/*
 * Holds a nullable list of member status beans; null means no list was set.
 */
package com.bralefen.fansgroup.bean

import com.lidroid.xutils.BaseBean

class ProomFansGroupAuchorsResultBean : BaseBean() {

    var memberStatusList: ArrayList<ProomFansGroupMemberStatusBean>? = null
}
