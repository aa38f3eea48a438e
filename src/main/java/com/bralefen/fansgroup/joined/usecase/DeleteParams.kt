/*
 * Carries the FansType whose expired groups are all deleted.
 */
package com.bralefen.fansgroup.joined.usecase

import com.bralefen.fansgroup.FansType

data class DeleteParams(val type: FansType)
