package com.bralefen.gift

/**
 * Mount (vehicle) entry animations of a live room. A room part that has to know when a mount's
 * animation runs implements OnMountAnimListener.
 */
class MountsManager {

    interface OnMountAnimListener {
        fun onAnimStart()

        fun onAnimEnd()
    }
}
