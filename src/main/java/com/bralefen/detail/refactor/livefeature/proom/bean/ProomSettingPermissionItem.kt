/*
 * Pairs a title with a url, both defaulting to empty strings.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import com.lidroid.xutils.BaseBean

class ProomSettingPermissionItem: BaseBean() {
    var title: String? = ""
    var url: String? = ""
}
