/*
 * Paging request for a club's member list; a start of 0 marks the first page.
 */
package com.bralefen.fansgroup.member

import com.bralefen.kotlin.Params

class GetMemberServiceParams(val anchorUid: String,
                             val clubId: String,
                             val start: Int,
                             val length: Int,
                             val showSuperOnly: Boolean) : Params() {
    fun isFirstPage() = start == 0
}
