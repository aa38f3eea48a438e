package com.bralefen.giftnew

import com.bralefen.bean.AuchorBean
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData

/** A gift event that updates the party room's receivers; the panel takes it only for an author. */
interface UpdateProomUserEvent {
    val isAuthor: Boolean
    val user: AuchorBean?
    val proomGiftAuthorData: ProomGiftAuthorData?
}
