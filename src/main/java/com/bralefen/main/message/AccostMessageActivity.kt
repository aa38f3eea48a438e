package com.bralefen.main.message

import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.bean.ContactBean

/**
 * The accost page that the chat list's accost row opens (for a result): the accost conversations
 * of ContactManager.findAccostContacts, listed and opened as the unfollowed users' page does.
 */
class AccostMessageActivity : UnFollowedMessageActivity() {

    override val pageTitle: String = "搭讪消息"

    override fun contacts(): List<ContactBean> = ContactManager.getInstance().findAccostContacts()
}
