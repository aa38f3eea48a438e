package com.bralefen.imchat.api2

import com.bralefen.imchat.api.ContactManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun mergeRecentlyStickToContact(scope: CoroutineScope) {
    if (ImSessionManager.isMergeRecentEnabled) return
    val shouldReload = ContactManager.getInstance().syncStickFromRecentlyContacts()
    // Sessions are reloaded only when sticky contacts changed
    if (shouldReload) scope.launch { ImSessionManager.reloadSessions() }
    // Set even when nothing was reloaded, so later calls return at the guard without restoring
    // again.
    ImSessionManager.enableMergeRecent()
}
