/*
 * Raw board response holding a count and a list of items, not all of which are necessarily shown.
 * findItem searches the list by activity id. Parcelling writes and reads only count, so list does
 * not survive a parcel round trip.
 */
package com.bralefen.pk.competition

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.feed.BaseStoreData

/**
 * 后端返回的数据，注意未必是显示的item
 */
class BattleReportBoardEntity : BaseStoreData {
    var count: Int = 0
    var list: List<BattleReportBoardItemEntity>? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        count = parcel.readInt()
    }

    /**
     * Returns the first item whose activity_id equals the argument. Returns null when list is null
     * or nothing matches. A null argument matches an item whose activity_id is null.
     */
    fun findItem(activity_id: String?): BattleReportBoardItemEntity? {
        list?.apply {
            firstOrNull {
                it.activity_id == activity_id
            }.let {
                return it
            }
        }
        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BattleReportBoardEntity> {
            override fun createFromParcel(parcel: Parcel): BattleReportBoardEntity {
                return BattleReportBoardEntity(parcel)
            }

            override fun newArray(size: Int): Array<BattleReportBoardEntity?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        val BATTLE_BOARD_PK = "380"
    }
}
