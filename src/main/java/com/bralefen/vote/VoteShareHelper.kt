@file:JvmName("VoteShareHelperKt")

package com.bralefen.vote

import com.bralefen.h5.H5UrlConstants

/** The vote's share page: its id, its author and the sharing user. */
fun buildVoteShareUrl(relateId: String?, authorId: String?, loginUid: String?): String =
    "${H5UrlConstants.VOTE_SHARE}?relateid=$relateId&author=$authorId&userid=$loginUid"

/** The vote's share text: its title, then its options. */
fun buildVoteShareDesc(title: String?, options: List<String>): String =
    (listOfNotNull(title) + options.mapIndexed { i, option -> "${i + 1}. $option" }).joinToString("\n")
