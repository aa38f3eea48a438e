package com.bralefen.fansgroup.charge

import com.bralefen.kotlin.Failure

/** A fans-group request the server refused with a message to show. */
class MessageFailure(val message: String) : Failure.FeatureFailure()
