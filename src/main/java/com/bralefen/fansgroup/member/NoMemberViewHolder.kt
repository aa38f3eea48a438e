package com.bralefen.fansgroup.member

import android.view.View

/** The empty-state row of a group that has a leader but no other members. */
internal class NoMemberViewHolder(itemView: View) : AbstractMemberViewHolder(itemView)
