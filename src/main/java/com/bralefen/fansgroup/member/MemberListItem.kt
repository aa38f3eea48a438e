/*
 * Sealed base type for every row kind shown in the member list.
 */
package com.bralefen.fansgroup.member

sealed class MemberListItem
