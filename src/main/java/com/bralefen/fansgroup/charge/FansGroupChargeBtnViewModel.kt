/*
 * Holds the charge state with price from a given ChargeStatusManager, as a Flow.
 */
package com.bralefen.fansgroup.charge

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bralefen.fansgroup.core.ChargeStateWithPrice
import com.bralefen.fansgroup.core.ChargeStatusManager
import kotlinx.coroutines.flow.Flow

class FansGroupChargeBtnViewModel(
    chargeStatusManager: ChargeStatusManager,
    app: Application
) : AndroidViewModel(app) {
    /**
     * Read once at construction; later reads return this same Flow instance.
     */
    val chargeStateFlow: Flow<ChargeStateWithPrice> = chargeStatusManager.chargeStateFlow()
}
