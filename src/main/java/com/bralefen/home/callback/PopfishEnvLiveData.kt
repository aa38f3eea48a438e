package com.bralefen.home.callback

import androidx.lifecycle.MutableLiveData

/**
 * Whether the "pop fish" environment (the pond of out-of-hole pop-ups) is usable; the active pop-up
 * manager observes it and keeps its pond switch in step. Nothing has reported it yet until a value is
 * posted.
 */
class PopfishEnvLiveData private constructor() : MutableLiveData<Boolean>() {
    companion object {
        private val INSTANCE by lazy { PopfishEnvLiveData() }

        @JvmStatic
        fun getInstance(): PopfishEnvLiveData = INSTANCE
    }
}
