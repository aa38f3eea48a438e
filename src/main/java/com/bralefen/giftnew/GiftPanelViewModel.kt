/*
 * Holds the gift panel's UI state as separate flows that the panel collects, and each update
 * method replaces one flow's value wholesale. Gift progress, title and virtual states are not
 * stored here but handed to a private GiftWallEntrancePositionManager. Its positionFlow is
 * re-exposed so collectPanelPosition can forward positions to the gift view. The emperor author is
 * derived from a chat buff and cleared when the buff ends. resetAll restores nearly every flow,
 * while clearPanelState clears only the current gift selection.
 */
package com.bralefen.giftnew

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.giftnew.data.NamedGiftInfo
import com.bralefen.giftnew.event.NotifyEmperorBuffEndEvent
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData
import com.bralefen.giftnew.manager.top.emperor.EmperorAuthor
import com.bralefen.giftnew.observer.GiftProgressState
import com.bralefen.giftnew.observer.GiftTitleState
import com.bralefen.giftnew.observer.GiftVirtualState
import com.bralefen.lashou.view.buff.ChatBuffBean
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GiftPanelViewModel(
    application: Application,
) : AndroidViewModel(application) {
    companion object

    val extraTitleState: MutableStateFlow<GiftExtraTitleBean?> = MutableStateFlow(null)
    val orientationState = MutableStateFlow(OrientationChange(false, false))
    val backpackItemState: MutableStateFlow<BackpackItem?> = MutableStateFlow(null)
    val giftModelState: MutableStateFlow<GiftModel?> = MutableStateFlow(null)
    val followMapState: MutableStateFlow<Map<String, Boolean>> = MutableStateFlow(emptyMap())
    val multipkAuthorState: MutableStateFlow<MultipkGiftAuthorData?> = MutableStateFlow(null)
    /**
     * Starts at -100 rather than null, and resetAll restores the same -100, so collectors see one
     * value at creation and after a reset.
     */
    val positionState: MutableStateFlow<Int?> = MutableStateFlow(-100)
    val namedGiftInfoState: MutableStateFlow<NamedGiftInfo?> = MutableStateFlow(null)
    val textState: MutableStateFlow<String?> = MutableStateFlow(null)
    val proomInfoState: MutableStateFlow<ProomInfo?> = MutableStateFlow(null)
    val flagState: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    val countState: MutableStateFlow<Int?> = MutableStateFlow(null)
    val indexState: MutableStateFlow<Int?> = MutableStateFlow(null)
    val typeState: MutableStateFlow<Int?> = MutableStateFlow(null)
    val panelTypeState: MutableStateFlow<GiftPanelType?> = MutableStateFlow(null)
    val emperorAuthorState: MutableStateFlow<EmperorAuthor?> = MutableStateFlow(null)
    /**
     * A SharedFlow with a replay of one has no initial value, so collectors get nothing until the
     * first emit and then only the latest author. resetAll leaves it untouched.
     */
    val giftAuthorFlow: MutableSharedFlow<AuchorBean?> = MutableSharedFlow(replay = 1)
    val giftSubTabFlow: MutableStateFlow<Int?> = MutableStateFlow(null)

    /**
     * Private so the progress, title and virtual inputs can only arrive through the onGift*
     * methods below.
     */
    private val entrancePositionManager: GiftWallEntrancePositionManager = GiftWallEntrancePositionManager()

    val positionFlow = entrancePositionManager.positionFlow

    /**
     * Stores a copy made by toMap, so later changes to the caller's map do not reach collectors.
     * As with any StateFlow, a map equal to the current one emits nothing.
     */
    fun updateFollowMap(followMap: Map<String, Boolean>) {
        "updateFollowMap:${followMap}"
        followMapState.update {
            followMap.toMap()
        }
    }

    fun updateExtraTitle(giftExtraTitleBean: GiftExtraTitleBean?) {
        extraTitleState.update {
            giftExtraTitleBean
        }
    }

    fun updateType(type: Int) {
        typeState.update {
            type
        }
    }

    fun updateMultipkAuthor(multipkGiftAuthorData: MultipkGiftAuthorData) {
        multipkAuthorState.update {
            multipkGiftAuthorData
        }
    }

    fun updateNamedGiftInfo(namedGiftInfo: NamedGiftInfo?) {
        "updateNamedGiftInfo:${namedGiftInfo}"
        namedGiftInfoState.update {
            namedGiftInfo
        }
    }

    /**
     * Copies both flags onto the current value, so an OrientationChange equal to the stored one
     * causes no emission.
     */
    fun updateOrientation(orientationChange: OrientationChange) {
        "updateOrientation-----${orientationChange}"
        orientationState.update {
            it.copy(
                landscape = orientationChange.landscape,
                videoLand = orientationChange.videoLand
            )
        }
    }

    fun updateProomInfo(proomInfo: ProomInfo) {
        proomInfoState.update {
            proomInfo
        }
    }

    fun updateGiftModel(giftModel: GiftModel?) {
        giftModelState.update {
            giftModel
        }
    }
    fun updatePanelType(panelType: GiftPanelType?){
        panelTypeState.update {
            panelType
        }
    }

    /**
     * The event's contents are ignored, and any buff-end event clears the emperor author.
     */
    fun onEmperorBuffEnd(emperorBuffEndEvent: NotifyEmperorBuffEndEvent) {
        emperorAuthorState.update {
            null
        }
    }

    fun onGiftProgress(giftProgressState: GiftProgressState) {
        entrancePositionManager.setProgressState(giftProgressState)
    }

    fun onGiftTitle(giftTitle: GiftTitleState) {
        entrancePositionManager.setTitleState(giftTitle)
    }

    /**
     * Sets an EmperorAuthor only when buff_biz_type equals "1" and the buff carries an author. For
     * example, a null buff, a type of "2", or a missing auchor all clear the state. The panel text
     * may still be null while an author is set.
     */
    fun updateEmperorAuthor(buff: ChatBuffBean?) {
        val auchor = buff?.auchor
        val property = buff?.property
        val ber = property?.buff_room_effect
        val text = ber?.king_buff_gift_panel_text

        emperorAuthorState.update {
            if(property?.buff_biz_type == "1" && auchor != null) EmperorAuthor(text, auchor) else null
        }
    }

    fun onGiftVirtual(giftVirtual: GiftVirtualState) {
        entrancePositionManager.setVirtualState(giftVirtual)
    }

    /**
     * Leaves orientationState, namedGiftInfoState and giftAuthorFlow as they are. The follow map
     * becomes a fresh empty HashMap, which still compares equal to the initial emptyMap.
     */
    fun resetAll(){
        extraTitleState.value = null
        backpackItemState.value = null
        giftModelState.value = null
        followMapState.value = HashMap()
        multipkAuthorState.value = null
        textState.value = null
        proomInfoState.value = null
        flagState.value = null
        countState.value = null
        indexState.value = null
        positionState.value = -100
        typeState.value = null
        panelTypeState.value = null
        emperorAuthorState.value = null
        giftSubTabFlow.value = null
    }

    /**
     * Clears only the selected gift, its type, the backpack item and the panel type. Follow map,
     * titles, orientation and author state survive.
     */
    fun clearPanelState() {
        giftModelState.value = null
        typeState.value = null
        backpackItemState.value = null
        panelTypeState.value = null
    }

    fun updateBackpackItem(backpackItem: BackpackItem?) {
        backpackItemState.update {
            backpackItem
        }
    }

    /**
     * HashMap overload that stores the same toMap copy as the Map version, so both emit
     * identically.
     */
    fun updateFollowMap(followMap: HashMap<String, Boolean>) {
        "updateFollowMap:${followMap}"
        followMapState.update {
            followMap.toMap()
        }
    }
}
