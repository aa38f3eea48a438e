package com.bralefen.bossclub.privilege.mine

import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.main.RoomInfo
import kotlinx.android.parcel.Parcelize

/**
 * A member's own privileges in a boss club. The club page hands it [MinePrivilegeArgs]: the room,
 * the member's avatar and label, and for how many days no gift was sent.
 */
class MinePrivilegeFragment : Fragment() {

    @Parcelize
    data class MinePrivilegeArgs(
        val roomInfo: RoomInfo,
        val avatar: String,
        val label: BossClubLabelView.BossClubLabel,
        val unSendGiftDay: Int
    ) : Parcelable
}
