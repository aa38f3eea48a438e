package com.bralefen.live.manager

import android.text.TextUtils
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.personparty.info.PersonalPrepareInfo
import com.bralefen.personparty.info.PersonalPrepareInfoV2

/**
 * What the anchor has chosen on the prepare-live screen, kept until the live starts: the room
 * group (game or voice mode), the topic, the background and the platform the live is shared to.
 * The share key is also kept in the preferences, so the next prepare screen starts with it; the
 * cloud control tells whether sharing to QQ zone is offered ("1": yes).
 */
class PrepareManager private constructor() {

    private var topic: String? = null

    /** The topic chosen for the room, or null. */
    fun currentTopic(): String? = topic

    /** The cloud control's switch of the QQ-zone share entry. */
    fun setShareShowQQ(value: String?) {
        PreferenceManagerLite.putStringPref(KEY_SHARE_SHOW_QQ, value ?: "")
    }

    companion object {
        private const val KEY_SHARE_SHOW_QQ = "start_live_share_show_qq"
        private const val KEY_SHARE = "prepare_live_share_key"

        @JvmField
        val instance = PrepareManager()

        private var selectedRoomGroup: PersonalPrepareInfoV2.RoomGroupBean? = null
        private var backgroundBean: PersonalPrepareInfo.PersonalBackgroundBean? = null

        @JvmStatic
        fun getSelectedRoomGroup(): PersonalPrepareInfoV2.RoomGroupBean? = selectedRoomGroup

        @JvmStatic
        fun setSelectedRoomGroup(group: PersonalPrepareInfoV2.RoomGroupBean?) {
            selectedRoomGroup = group
        }

        /** The chosen background, or null for the default one. */
        @JvmStatic
        fun getBackgroundBean(): PersonalPrepareInfo.PersonalBackgroundBean? = backgroundBean

        /** The key of the platform the live is shared to ("" for none). */
        @JvmStatic
        fun getSelectedShareKey(): String = PreferenceManagerLite.getStringPref(KEY_SHARE) ?: ""

        @JvmStatic
        fun setShareKey(key: String?) {
            PreferenceManagerLite.putStringPref(KEY_SHARE, key ?: "")
        }

        @JvmStatic
        fun isQzoneEnabled(): Boolean =
            TextUtils.equals(PreferenceManagerLite.getStringPref(KEY_SHARE_SHOW_QQ), "1")
    }
}
