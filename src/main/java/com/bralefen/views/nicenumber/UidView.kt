package com.bralefen.views.nicenumber

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.bralefen.bean.AuchorBean

/**
 * A user's id as a view: UidCompose inside a ComposeView, fed from the user's display uid and its
 * display_uid_info (the mode, the level images and colour, the image size and the marquee length).
 * A mystery-online user or one without an id hides the view.
 */
class UidView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private class Bound(val bean: AuchorBean, val from: From)

    private val bound = mutableStateOf<Bound?>(null)

    init {
        addView(ComposeView(context).apply {
            setContent {
                val current = bound.value ?: return@setContent
                val bean = current.bean
                val info = bean.display_uid_info
                if (info == null) {
                    UidCompose(from = current.from, accountId = bean.displayUidOrUid, uid = bean.displayUid)
                } else {
                    UidCompose(
                        from = current.from,
                        accountId = bean.displayUidOrUid,
                        uid = bean.displayUid,
                        upgradeJson = info.display_uid_level_id_icon ?: "",
                        levelData = info.display_uid_level_image ?: "",
                        levelColor = info.display_uid_color ?: "",
                        mode = info.display_type,
                        width = info.display_uid_level_image_width,
                        height = info.display_uid_level_image_height,
                        tagCharLength = info.default_len,
                    )
                }
            }
        })
    }

    fun bindUid(bean: AuchorBean?, from: From) {
        if (bean == null || bean.isMysteryOnline || bean.displayUidOrUid.isNullOrEmpty()) {
            visibility = View.GONE
            bound.value = null
            return
        }
        visibility = View.VISIBLE
        bound.value = Bound(bean, from)
    }
}
