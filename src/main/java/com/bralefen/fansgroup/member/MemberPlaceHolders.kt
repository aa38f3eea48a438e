package com.bralefen.fansgroup.member

/** The row that heads the leader's section of the member list. */
object LeaderPlaceHolder : MemberListItem()

/** The row that heads the plain members of the list. */
object MembersTitlePlaceHolder : MemberListItem()

/** The empty-state row shown when a club has a leader but no other members. */
object NoMemberPlaceHolder : MemberListItem()
