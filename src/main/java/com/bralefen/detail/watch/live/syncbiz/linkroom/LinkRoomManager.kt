/*
 * Turns a shared sync map into link state for one live room, as StateFlows that start eagerly in
 * the given scope. The link id, guard value and member settings are read straight from syncFlow
 * for liveId. linkState is written only inside observeLinkId, so it stays NO_LINK until that
 * method is called. After that, each non-empty link id switches collection to that room's member
 * flow. linkModes joins linkState with roomSetting into a per-uid map, rebuilt whenever either one
 * changes.
 */
package com.bralefen.detail.watch.live.syncbiz.linkroom

import android.text.TextUtils
import com.bralefen.detail.manager.ChangeClearnessManager
import com.bralefen.detail.watch.live.syncbiz.LinkRoom
import com.bralefen.detail.watch.live.syncbiz.LinkRoomSettingSync
import com.bralefen.detail.watch.live.syncbiz.NO_LINK
import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.bralefen.detail.watch.live.syncbiz.SealedLinkRoomSetting
import com.bralefen.detail.watch.live.syncbiz.filterGuardState
import com.bralefen.detail.watch.live.syncbiz.linkIdState
import com.bralefen.detail.watch.live.syncbiz.linkMemberFlow
import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LinkRoomManager(
    private val liveId: String,
    private val syncFlow: StateFlow<Map<KeyOfSyncKey, SyncValue>>,
    private val scope: CoroutineScope
) : LinkRoomHolder {

    companion object;

    /**
     * The initial empty string is also the value that observeLinkId treats as having no link.
     */
    override val linkRoomId: StateFlow<String> = syncFlow.linkIdState(liveId)
        .stateIn(scope, SharingStarted.Eagerly, "")
    /**
     * This is the only writable source behind linkState, and only observeLinkId sets it.
     */
    private val mutableLinkState = MutableStateFlow<SealedLink>(NO_LINK)
    override val linkState: StateFlow<SealedLink> = mutableLinkState
    val roomSetting: StateFlow<SealedLinkRoomSetting> = roomSettingFlow(syncFlow, scope, liveId)

    override val syncValue: StateFlow<SyncValue?> = syncFlow.filterGuardState(liveId)
        .stateIn(scope, SharingStarted.Eagerly, null)

    override val linkModes: StateFlow<Map<String, LinkModeEntity>> =
        combine(linkState, roomSetting) { linkState, settingWrapper ->
            val setting = (settingWrapper as? LinkRoomSettingSync)
            when (linkState) {
                is LinkRoom -> {
                    // If two members share a uid, associate keeps the later one.
                    linkState.linkMembers.associate {
                        val uid = it.uid
                        // A member without a setting counts as video mode.
                        val mode = it.setting?.mode ?: "video"
                        val openVideo = it.isOpenVideo()
                        val openAudio = it.isOpenAudio()
                        val isVideoForbidden = setting?.isVideoForbidden(uid!!) ?: false
                        val isAudioForbidden = setting?.isAudioForbidden(uid!!) ?: false

                        uid to LinkModeEntity(
                            mode,
                            openVideo,
                            openAudio,
                            isVideoForbidden,
                            isAudioForbidden
                        )
                    }
                }

                // Having no link gives an empty map, so no uid keeps a stale mode.
                NO_LINK -> {
                    emptyMap()
                }
            }

        }.stateIn(scope, SharingStarted.Eagerly, emptyMap())

    fun observeLinkId() {
        scope.launch {
            // collectLatest cancels the previous id's member collection when the id changes. For
            // example, going from "a" to "b" stops room "a" from writing; going from "a" to ""
            // sets NO_LINK.
            linkRoomId.collectLatest { id ->
                ChangeClearnessManager.getInstance().setFlagged(!TextUtils.isEmpty(id))
                //无连线
                if (id.isEmpty()) {
                    mutableLinkState.value = NO_LINK
                } else {
                    //有连线
                    syncFlow.linkMemberFlow(id).collectLatest {
                        mutableLinkState.value = it
                    }
                }
            }
        }
    }

}
