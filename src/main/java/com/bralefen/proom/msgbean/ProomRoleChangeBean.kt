package com.bralefen.proom.msgbean

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.push.bean.BasePushMessage
import org.json.JSONObject

/**
 * The user's role in a party room changed (push type 297; written for the build from the link
 * fragment): role takes the values of PRoomPermission's role.
 */
class ProomRoleChangeBean : BasePushMessage() {
    @JvmField
    var role: Int = PRoomPermission.ROLE_NORMAL

    /** The owner or a manager, as PRoomPermission.isAdmin counts it. */
    fun isPartyAdmin(): Boolean = role == PRoomPermission.ROLE_MANAGER || role == PRoomPermission.ROLE_OWNER

    override fun parse(json: JSONObject?) {
        role = json?.optInt("role", PRoomPermission.ROLE_NORMAL) ?: PRoomPermission.ROLE_NORMAL
    }
}
