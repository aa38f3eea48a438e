/*
 * Kotlin Flow operators that narrow a stream of chat messages to gift messages and thin them out
 * for display. filterGift and filterGiftNew select gifts by type code, but only while the H5
 * activity area is neither visible nor active; filterGift also fills in missing gift data in
 * place. filterEffect splits gifts by effect support, and filterGiftMessage drops filtered,
 * effect-only, repeated and penalty gifts.
 */
package com.bralefen.push.service

import com.engine.logfile.logMessage
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.GiftRelativeInfo
import com.bralefen.chip.ChatChipGift
import com.bralefen.detail.Comment.block.H5ActivityAreaBlock
import com.bralefen.detail.refactor.livefeature.gift.GiftShowManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.onEach

fun Flow<BaseChat>.filterGift(): Flow<ChatGift> {
    // The H5ActivityAreaBlock flags are read as each message arrives, so one flow can pass or drop
    // gifts as those flags change.
    return filter {
        it.type == 30 && !H5ActivityAreaBlock.visible && !H5ActivityAreaBlock.active
    }.filterIsInstance<ChatGift>()
        .filter {
            it.auchorBean != null && it.mReceiver != null && it.mGiftBean != null
        }.onEach {
            // This mutates the gift bean in place, so any other holder of the same object sees
            // these defaults.
            val relativeInfo = it.mGiftBean?.relativeInfo
            if (relativeInfo == null || relativeInfo.isEmpty) {
                it.mGiftBean?.relativeInfo = GiftRelativeInfo.createCompatible()
            }
            if (it.mGiftBean?.property == null) {
                it.mGiftBean?.property = it.mGiftBean?.relativeInfo?.property
            }
        }
}

fun Flow<BaseChat>.filterGiftNew(): Flow<ChatGift> {
    return filter {
        it.type == 415 && !H5ActivityAreaBlock.visible && !H5ActivityAreaBlock.active
    }.filterIsInstance<ChatGift>()
        .filter {
            it.auchorBean != null && it.mReceiver != null
        }
}

fun Flow<BaseChat>.filterChip(): Flow<ChatChipGift> {
    return this.filter { it.type == 144 }.filterIsInstance<ChatChipGift>()
}

fun Flow<ChatGift>.filterEffect(supportEffect: Boolean): Flow<ChatGift> {
    return this.filter {
        val support = it.mGiftBean?.relativeInfo?.isSupportEffectGift
        logMessage("GiftFlowHelper", "filterEffect:support:$support supportEffect:$supportEffect giftid:${it.mGiftBean?.giftid} giftName:${it.mGiftBean?.giftname}")
        // A null support counts as unsupported, so a gift without relative info passes only when
        // supportEffect is false.
        if (supportEffect) {
            return@filter support == true
        } else {
            return@filter support != true
        }
    }
}

fun Flow<ChatGift>.filterGiftMessage() : Flow<ChatGift> {
    // One set per call, shared by every collection of the returned flow and never cleared here.
    val repeatIds = mutableSetOf<String>()
    return filter {
        val ret = !GiftShowManager.getInstance().isGiftFiltered(it, false)
                && !it.isOnlyEffect
        return@filter ret
    }.filter {
        val ret = if (it.mGiftBean?.relativeInfo?.isSupportRepeatSendGift == true) {
            //可重复发送的礼物，同一个repeatId只展示一个
            val ret = !repeatIds.contains(it.mGiftBean?.relativeInfo?.repeatId)
            // A null repeatId is never found in the set, so such gifts always pass.
            repeatIds.add(it.mGiftBean?.relativeInfo?.repeatId ?: "")
            ret
        } else true
        return@filter ret
    }.filter {
        val propertyAndroid = it.mGiftBean?.relativeInfo?.property?.property_android
        // A missing Android property keeps the gift.
        val ret = !(propertyAndroid?.isPenaltyGift == true || propertyAndroid?.isUnPenaltyGift == true)
        return@filter ret
    }
}
