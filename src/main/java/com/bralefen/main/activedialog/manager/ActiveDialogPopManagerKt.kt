/*
 * Maps server values to enums: scene 2 gives LIVE_POP and any other scene gives UNLIVE_POP, while
 * any action other than add or update counts as delete.
 */
package com.bralefen.main.activedialog.manager

fun toActivePopType(scene: Int): ActivePopType {
    return when (scene) {
        2 -> ActivePopType.LIVE_POP
        else -> ActivePopType.UNLIVE_POP
    }
}

fun toMessageAction(action: String): MessageAction {
    return when (action) {
        "add" -> MessageAction.ACTION_ADD
        "update" -> MessageAction.ACTION_UPDATE
        else -> MessageAction.ACTION_DELETE
    }
}
