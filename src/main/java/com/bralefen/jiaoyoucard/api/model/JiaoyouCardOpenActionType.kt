/*
 * The kinds of page an open action can target; PrivilegePage is the only one.
 */
package com.bralefen.jiaoyoucard.api.model

enum class JiaoyouCardOpenActionType {
    PrivilegePage,
}
