/*
 * Change kind for a message; toMessageAction maps unknown strings to delete.
 */
package com.bralefen.main.activedialog.manager

sealed class MessageAction {
    object ACTION_ADD : MessageAction()
    object ACTION_UPDATE : MessageAction()
    object ACTION_DELETE : MessageAction()
}
