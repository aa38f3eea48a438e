/*
 * Copies the use-case params onto service params, keeping the anchor id and offset as they are.
 */
package com.bralefen.fansgroup.mine.usecase

import com.bralefen.fansgroup.mine.service.QuitGroupService

fun QuitFansGroupParams.buildServiceParams() = QuitGroupService.Params(
    anchorId,
    offset
)
