package com.bralefen.fansgroup.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Keeps the charge button's state: not joined, at the prices [ClubPriceManager] holds.
 */
class ChargeStatusManager {
    private val state = MutableStateFlow(ChargeStateWithPrice(false, ClubPriceManager.prices))

    fun chargeStateFlow(): Flow<ChargeStateWithPrice> = state
}
