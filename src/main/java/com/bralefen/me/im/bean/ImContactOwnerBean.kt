/*
 * Holds one owner's id, contact count and contacts; the adapter displays the first two.
 */
package com.bralefen.me.im.bean

import com.bralefen.imchat.bean.ContactBean
import com.lidroid.xutils.BaseBean

class ImContactOwnerBean: BaseBean() {
    var ownerId: String? = "";
    var ownerContactCount: Int = 0;
    var contactList: List<ContactBean>? = null;
}
