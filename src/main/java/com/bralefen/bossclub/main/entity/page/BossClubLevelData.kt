package com.bralefen.bossclub.main.entity.page

/**
 * 老板团的等级: the club's level and the score span of that level (the score reached so far,
 * scoreLeft, and the score that completes the level, scoreRight). The club page's title shows it
 * as a progress bar.
 */
class BossClubLevelData {
    var level: Int = 1
    var scoreLeft: Long = 0L
    var scoreRight: Long = 0L
}
