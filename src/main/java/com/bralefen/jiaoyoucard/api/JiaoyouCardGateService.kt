/*
 * Declares the contract that decides whether a caller may use a card benefit.
 */
package com.bralefen.jiaoyoucard.api

import com.bralefen.jiaoyoucard.api.model.JiaoyouCardGateContext
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardGateResult

interface JiaoyouCardGateService {
    fun evaluate(context: JiaoyouCardGateContext): JiaoyouCardGateResult
}
