@file:JvmName("GetFansGroupOfMineUseCaseKt")

package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.beanv2.MyJoinedClubInfo
import com.bralefen.fansgroup.mine.usecase.GetFansGroupOfMineUseCase
import com.bralefen.fansgroup.mine.usecase.toGroupItem as toDatedGroupItem

/**
 * Builds one list row per joined club; the anchor name comes from the nested club. The row is
 * built as mine/usecase builds it, so a club whose expire time does not parse gives null.
 */
fun toGroupItem(clubInfo: MyJoinedClubInfo): GroupItem? =
        clubInfo.toDatedGroupItem(GetFansGroupOfMineUseCase.dateFormat)
