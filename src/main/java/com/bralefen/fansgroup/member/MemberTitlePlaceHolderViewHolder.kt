/*
 * Holder for the member-title row; the adapter binds no data to it.
 */
package com.bralefen.fansgroup.member

import android.view.View

internal class MemberTitlePlaceHolderViewHolder(itemView: View) : AbstractMemberViewHolder(itemView) {
}
