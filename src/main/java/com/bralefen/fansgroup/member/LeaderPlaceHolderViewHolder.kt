/*
 * Member row holder that adds nothing to its sealed base class.
 */
package com.bralefen.fansgroup.member

import android.view.View

internal class LeaderPlaceHolderViewHolder(itemView: View) : AbstractMemberViewHolder(itemView)
