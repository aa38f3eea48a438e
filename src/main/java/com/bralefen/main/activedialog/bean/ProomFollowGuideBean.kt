/*
 * Groups one followed user, a list of others, and room and trigger details; watchTime starts at
 * zero and is set after construction.
 */
package com.bralefen.main.activedialog.bean

import com.lidroid.xutils.BaseBean

class ProomFollowGuideBean(
    var follow: ProomFollowBean?,
    var followList: List<ProomFollowBean?>?,
    var roomId: String?,
    var userType: String?,
    var triggerType: String?,
    var from: String?,

    ) : BaseBean() {
    var watchTime: Long = 0
}
