/*
 * Fetches card data and settings from the banner page endpoint. run gives the card params and
 * CardSettingParser to HttpGetHelper.requestModel, which delivers either the parsed result or a
 * failure to onResult.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpGetHelper
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpConstant

class HotFeedsCardSettingsUseCase : UseCase<CardsWithSettings, CardParams>() {

    companion object {
        private val bannerPageUrl = "https://${HttpConstant.API_HOST}/banner/page"
    }

    override fun run(params: CardParams, onResult: (Either<Failure, CardsWithSettings>) -> Unit) {
        HttpGetHelper.requestModel(
                bannerPageUrl, params, CardSettingParser, onResult, { it }, CardsWithSettings::class.java
        )
    }

}
