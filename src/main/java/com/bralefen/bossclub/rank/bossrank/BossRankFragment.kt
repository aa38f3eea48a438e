package com.bralefen.bossclub.rank.bossrank

import android.os.Parcelable
import com.bralefen.base.BaseFragment
import kotlinx.parcelize.Parcelize

/** The boss rank of a club's room; the router shows it with its arguments. */
class BossRankFragment : BaseFragment() {
    companion object {
        @Parcelize
        data class BossRankArgs(val roomId: String) : Parcelable
    }
}
