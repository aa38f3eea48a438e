/*
 * Carries the end result of a fight for a challenger and a defender: each side's index and score
 * before and after, a rank flag, a win effect and a list of fail hints.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.comment.VirtualPKInfo

class ArenaEndInfo : Parcelable {
    var titleList: ArrayList<VirtualPKInfo.FailHint>? = null

    var challengeBeginIndex: Long = 0
    var challengeEndIndex: Long = 0
    var challengeBeginScore: Long = 0
    var challengeEndScore: Long = 0

    var defendBeginIndex: Long = 0
    var defendEndIndex: Long = 0
    var defendBeginScore: Long = 0
    var defendEndScore: Long = 0

    var inRank: Boolean = true
    var winEffect: String? = null

    var winStatus: Boolean = true

    /**
     * The challenger wins when its score did not drop. For example, begin 120 and end 120 gives 0
     * >= 0, which is true; end 110 gives -10, which is false.
     */
    fun isChallengeWin(): Boolean {
        return challengeEndScore - challengeBeginScore >= 0
    }

    /**
     * The defender's result uses the same rule, so a tie counts as a win for this side too.
     */
    fun isDefendWin(): Boolean {
        return defendEndScore - defendBeginScore >= 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }
}
