/*
 * The author and public room lists of a successful search, never null because the use case fills
 * in empty lists.
 */
package com.bralefen.knightgroup.fragment.anchor.search

data class KnightLoveAnchorSearchResult(
    val authorList: List<SealedAnchorSearch>,
    val publicRoomList: List<SealedAnchorSearch>
)
