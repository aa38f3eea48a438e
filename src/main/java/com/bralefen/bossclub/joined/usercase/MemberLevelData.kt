package com.bralefen.bossclub.joined.usercase

/**
 * A member's level in a boss club: the level and its name (shown on the member's label), the
 * member's score and the score at which the next level begins.
 */
class MemberLevelData {
    var level: Int = 1
    var name: String = ""
    var score: Long = 0L
    var nextScore: Long = 0L

    /** The score still missing to the next level (negative once it is passed). */
    fun nextLevelScore(): Long = nextScore - score
}
