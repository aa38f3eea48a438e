/*
 * Handles action icon clicks from an ActionFeedView by opening the icon's url through
 * JumpUtils.H5Inner, using the clicked view's context; one shared object serves every listener
 * registration.
 */
package com.bralefen.main.exploretag.hotnewfeeds

import android.view.View
import com.bralefen.bean.ActionIcon
import com.bralefen.main.feed.stagged.grid.ActionFeedView
import com.bralefen.utils.JumpUtils

object ActionFeedListenerImpl : ActionFeedView.Listener {

    /**
     * Visibility of icons is ignored here, so showing icons has no effect.
     */
    override fun onVisibleActionIconsShown(visibleActionIconList: MutableList<ActionIcon>?) {}

    override fun onActionIconClicked(actionIcon: ActionIcon?, position: Int, v: View?) {
        actionIcon?.run {
            // Nothing opens when the icon or the view is null, because the view supplies the
            // context.
            v?.let {
                JumpUtils.H5Inner.create(url).open(it.context)
            }
        }
    }
}
