package com.qihoo.qchatkit.bean

import com.qihoo.qchat.model.QHGroupMemberActiveMark

/**
 * One list of the group activity answer (GroupActiveListResultBean): the members it holds.
 */
class GroupActiveListBean {

    var list: List<Member?>? = null

    /** A member of a list: id, name, avatar, the live they are in (empty when none), their mark. */
    class Member {
        var uid: String? = null
        var nickname: String? = null
        var avatar: String? = null
        var liveid: String? = null
        var extends: Extends? = null
    }

    class Extends {
        var active_mark: QHGroupMemberActiveMark? = null
    }
}
