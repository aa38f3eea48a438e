package com.bralefen.fansgroup.core

import com.bralefen.fansgroup.beanv2.FansGroupPriceBean

/**
 * The state of the fans group's charge button: whether the user is in the group, with the join
 * prices it offers.
 */
data class ChargeStateWithPrice(val joined: Boolean, val prices: List<FansGroupPriceBean>)
