/*
 * Describes one anchor entry mapped by Gson, and as a GameTeamBaseItem it joins the sealed
 * list-item hierarchy. The nested skill, voice signature and cards are optional and default to
 * null.
 */
package com.bralefen.game.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.bralefen.bean.AuchorBean

@Keep
data class GameTeamAnchorItem(
    val type: Int,
    val uid: Int,
    val nickname: String?,
    val avatar: String?,
    val gender: String?,

    @SerializedName("is_online")
    val isOnline: Boolean,

    @SerializedName("is_live")
    val isLive: Boolean,

    val skill: GameTeamAnchorItemSkill? = null,

    @SerializedName("voice_signature")
    val voiceSignature: VoiceSignature? = null,

    val cards: List<GameTeamCards>? = null,

    ) : GameTeamBaseItem() {

    /**
     * Matches the gender text case-insensitively: "F" or "f" gives FEMALE, and "M" or "m" gives
     * MALE. A null gender or any other value gives UNKNOWN.
     */
    fun getGenderTyle(): AuchorBean.GENDER_TYPE {
        return if (gender.equals("F", true)) {
            AuchorBean.GENDER_TYPE.FEMALE
        } else if (gender.equals("M", true)) {
            AuchorBean.GENDER_TYPE.MALE
        } else {
            AuchorBean.GENDER_TYPE.UNKNOWN
        }
    }
}
