/*
 * View holder that adds nothing to its base class and only wraps the view.
 */
package com.bralefen.fansgroup.mine

import android.view.View

class NoJoinedGroupViewHolder(view: View) : FansGroupOfMineListItemViewHolder(view)
