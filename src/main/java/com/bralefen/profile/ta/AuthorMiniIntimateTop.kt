/*
 * Relation data with an AuchorBean user and name, relation, minicardEffect and icon strings, all
 * nullable.
 */
package com.bralefen.profile.ta

import androidx.annotation.Keep
import com.bralefen.bean.AuchorBean

@Keep
data class AuthorMiniIntimateTop(
    val relationName: String?,
    val minicardEffect: String?,
    val relation: String?,
    val userInfo: AuchorBean?,
    val relationIcon: String?
)
