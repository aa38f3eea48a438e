package com.bralefen.fansgroup.core

import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.charge.GetChargeParams
import com.bralefen.fansgroup.charge.GetChargeServiceImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The fans-group join prices (Club/priceList), kept for the pages that offer a join. Until a load
 * succeeds the default price stands; a failed load keeps what was there.
 */
object ClubPriceManager {

    @Volatile
    var prices: List<FansGroupPriceBean> = listOf(FansGroupPriceBean.PRICE_BEAN)
        private set

    suspend fun refreshPrice() {
        val loaded = suspendCancellableCoroutine<List<FansGroupPriceBean>?> { continuation ->
            GetChargeServiceImpl().run(GetChargeParams(""), { either ->
                either.fold({ continuation.resume(null) }) { continuation.resume(it) }
            }) { it }
        }
        if (!loaded.isNullOrEmpty()) {
            prices = loaded
        }
    }
}
