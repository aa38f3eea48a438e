package com.bralefen.fansgroup.charge

import com.bralefen.kotlin.Failure

/** A fans-group payment the wallet's balance does not cover. */
class NotEnoughMoneyFailure : Failure.FeatureFailure()
