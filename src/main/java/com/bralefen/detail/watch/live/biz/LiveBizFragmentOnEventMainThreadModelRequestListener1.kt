/*
 * Handles the reply to a user-profile request made for an OpenUserProfileDialogEvent, and shows
 * the profile only through onResponse, because async responses and failures do nothing.
 */
package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.event.OpenUserProfileDialogEvent
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

class LiveBizFragmentOnEventMainThreadModelRequestListener1
internal constructor(
    private val event: OpenUserProfileDialogEvent, private val fragment: LiveBizFragment
) : ModelRequestListener<AuchorBean> {

    override fun onAsyncResponse(bean: AuchorBean?) {
    }

    override fun onFailure(
        e: HttpError?,
        errno: Int,
        msg: String?,
        response: AuchorBean?
    ) {
    }

    override fun onResponse(response: AuchorBean?) {
        // Drops a null bean or one whose uid differs from the event's uid, so a reply for another
        // user never opens a profile.
        response?.takeIf {
            TextUtils.equals(it.getUid(), event.uid)
        }?.let {
            fragment.profileGroup.showProfile(it.uid, it.display_uid, it.getVerifiedName(), it, null)
        }
    }
}
