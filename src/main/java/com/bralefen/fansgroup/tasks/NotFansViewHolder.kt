/*
 * Holds the not-fans list row and only supplies its layout resource.
 */
package com.bralefen.fansgroup.tasks

import android.view.View
import com.bralefen.fansgroup.R

class NotFansViewHolder(view: View) : TaskListItemViewHolder(view) {

    companion object {
        val layoutRes = R.layout.item_not_fans
    }

}
