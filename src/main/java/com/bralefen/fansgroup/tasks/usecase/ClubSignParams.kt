/*
 * Anchor and club ids for a sign request, held only as properties.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Params

class ClubSignParams(
    val anchorId: String,
    val clubId: String
) : Params()
