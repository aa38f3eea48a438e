/*
 * Models the rows of the month room ranking list: a ranked room entry with its display values, or
 * a tip row.
 */
package com.bralefen.bossclub.rank.rankmonth

sealed class SealedProomRankMonth {
    data class ProomRankMonth(
            val index: Int,
            val avatar: String,
            val name: String,
            val score: Long,
            val bossNum: Long,
            val clubLevel: Int,
            val roomId: String
    ) : SealedProomRankMonth() {
        /**
         * Equality, like hashCode below, looks only at avatar, name and roomId, so two rows for
         * the same room that differ in index, score, bossNum or clubLevel compare equal.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other == null || this::class.java != other::class.java -> false
                else -> {
                    other as ProomRankMonth
                    when {
                        avatar != other.avatar -> false
                        name != other.name -> false
                        roomId != other.roomId -> false
                        else -> true
                    }
                }
            }
        }

        override fun hashCode(): Int {
            var result = avatar.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + roomId.hashCode()
            return result
        }
    }

    /**
     * A single shared instance, so all tip rows are the same object.
     */
    object ProomRankMonthTip : SealedProomRankMonth()
}
