package com.bralefen.fansgroup

/**
 * Kind of fans-group membership. [value] is what the server sends and expects in a "type"
 * parameter: members with type 2 are super members (see MineMemberInfo.isSuper), the others
 * common ones.
 */
enum class FansType(val value: Int) {
    COMMON(1),
    SUPER(2)
}
