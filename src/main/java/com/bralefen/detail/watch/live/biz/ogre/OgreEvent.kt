/*
 * Commands passed to OgreFragment.dispatchEvent, which maps each one to a single Ogre3DController
 * call; the gift variants carry render info and the buff variant carries an effect model.
 */
package com.bralefen.detail.watch.live.biz.ogre

import com.bralefen.detail.gift.RenderGiftInfo
import com.bralefen.detail.gift.model.GiftEffectModel

sealed class OgreEvent {

    data class ShowVirtualEffect(val renderInfo: RenderGiftInfo) : OgreEvent()

    data class ShowVirtualPk(val renderInfo: RenderGiftInfo) : OgreEvent()

    data class Show3DGiftEffect(val renderInfo: RenderGiftInfo) : OgreEvent()

    data class ShowBuffEffect(val giftEffectMode: GiftEffectModel) : OgreEvent()

    object StopBuffEvent : OgreEvent()

    object StopGift : OgreEvent()
}
