/*
 * Converts a server-side joined-club record into the JoinedFansGroup model that the joined list
 * displays. The main conversion pulls each field, filling missing text with empty strings and
 * missing numbers with defaults, and builds the group chat and level label on the way. Private
 * helpers turn the group id and status text into a GroupChat and turn the expiry text into a Date.
 */
package com.bralefen.fansgroup.joined

import android.annotation.SuppressLint
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.beanv3.JoinedClubInfo
import com.bralefen.fansgroup.chat.GroupChat
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.user.UserUtilsLite
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Returns null when the record has no clubId, so callers drop it. Otherwise the level defaults to
 * 1 for the stage lookup, and isSuper only feeds the label.
 */
internal fun JoinedClubInfo.toJoinedFansGroup(isSuper: Boolean): JoinedFansGroup? {
    val clubId = this.clubId ?: return null
    val isLevelMax = (upgradeScoreGap == 0L)
    val liveId = this.liveId.orEmpty()
    val authorId = this.authorId.orEmpty()
    val clubAvatar = this.clubAvatar.orEmpty()
    val stage = ClubInfo.getStageConfig(clubLevel?.toInt() ?: 1)
    val signDays = this.signDays
    val clubName = this.clubName.orEmpty()
    val levelScore = this.levelScore
    val expireDate = parseExpireDate(this.expireTime.orEmpty())

    // This is the current user's avatar, not the club's.
    val avatarUrl = UserUtilsLite.getUserAvatar()
    val upgradeScoreGap = this.upgradeScoreGap
    // totalScore is filled from the same levelScore value.
    val totalScore = this.levelScore
    val targetLevelScore = this.targetLevelScore
    val groupChat = groupId.toGroupChat(groupStatus.toGroupStatusCode())
    val labelData = FansGroupLevelLabelV2.LabelData(
        level = level,
        clubName = if (isVipUser) vipName.orEmpty() else clubName,
        isVipUser = isVipUser,
        isSuperFansGroup = isSuper,
        clubStatus = status
    )
    // A missing member count is shown as 1.
    val memberCount = clubMember?: 1
    // Any status other than 0 counts as auto-renew being on.
    val autoCharge = autoRenewStatus != 0
    return JoinedFansGroup(
        liveId,
        clubId,
        authorId,
        clubAvatar,
        stage,
        signDays,
        clubName,
        levelScore,
        expireDate,
        groupChat,
        labelData,
        memberCount,
        avatarUrl,
        upgradeScoreGap,
        totalScore,
        targetLevelScore,
        hasAutoCharge = autoCharge,
    )
}

private fun String?.toGroupChat(groupStatusCode: Int): GroupChat? {
    // A null or non-numeric id gives no GroupChat. For example, "123" becomes GroupChat(123, "",
    // "", code).
    return this?.toLongOrNull()?.let {
        GroupChat(it, "", "", groupStatusCode)
    }
}

// Maps the server's group status text to the status code used by GroupChat.
private fun String?.toGroupStatusCode(): Int {
    // Null or any unrecognised text falls back to 2, the same code as "out".
    return when (this) {
        "in" -> 1
        "out" -> 2
        "wait" -> 3
        else -> 2
    }
}

@SuppressLint("ConstantLocale")
private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
/**
 * Any parse failure, including the empty text used for a missing expiry, yields the current time
 * instead of throwing.
 */
private fun parseExpireDate(dateText: String): Date {
    return try {
        dateFormat.parse(dateText)
    } catch (e: Exception) {
        Date()
    }
}
