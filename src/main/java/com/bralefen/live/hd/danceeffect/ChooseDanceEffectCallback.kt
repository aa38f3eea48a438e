package com.bralefen.live.hd.danceeffect

import com.bralefen.live.hd.DanceeffectDragLayout

/** Told which dance effect the anchor turned on or off in the dance effect sidebar. */
interface ChooseDanceEffectCallback {
    fun onDanceEffectChosen(action: DanceeffectDragLayout.Action?, isSelected: Boolean)
}
