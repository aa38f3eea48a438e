/*
 * A singleton service bound to the club page endpoint, with a flag query value appended, whose
 * JSON responses bossClubEntityParser turns into page entities.
 */
package com.bralefen.bossclub.main

import com.bralefen.XpackConfig
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.main.entity.page.BossClubPageEntity

object BossClubPageService : BossClubService<BossClubPageEntity, PageServiceParams>(
    "/BossClub/getPageClubInfo?f=" + XpackConfig.getFlag(),
    ::bossClubEntityParser
)
