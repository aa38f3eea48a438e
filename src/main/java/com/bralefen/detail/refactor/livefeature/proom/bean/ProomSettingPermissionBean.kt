/*
 * Wraps a nullable list of setting permission items, which stays null until it is assigned.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class ProomSettingPermissionBean : BaseBean() {
    var list: ArrayList<ProomSettingPermissionItem>? = null
}
